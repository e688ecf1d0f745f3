// Stand-in for the host platform's atg.server.rmi.RmiServer, written from this project's calls.
package atg.server.rmi;

import atg.nucleus.GenericRMIService;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.dynamo.Configuration;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Runs the server's RMI registry (component /atg/dynamo/server/RmiServer). The registry
 * listens on the RMI port of the Configuration (/atg/dynamo/Configuration), on the loopback
 * address unless the Configuration names a bind address. Remote services are exported on the
 * same port and bound under their absolute name without the leading "/", which is the name
 * that java.rmi.Naming looks up for "rmi://host:port/absolute/name".
 */
public class RmiServer extends GenericService {
  public static final String CONFIGURATION_PATH = "/atg/dynamo/Configuration";

  private boolean mEnabled = true;
  private Configuration mConfiguration;
  private Registry mRegistry;
  private AddressSocketFactory mSocketFactory;
  /** services that asked to be bound, by absolute name */
  private final Map<String, GenericRMIService> mServices = new LinkedHashMap<>();

  public boolean getEnabled() {
    return mEnabled;
  }

  public void setEnabled(boolean pEnabled) {
    mEnabled = pEnabled;
  }

  /** @return the Configuration at /atg/dynamo/Configuration */
  private Configuration getConfiguration() {
    if (mConfiguration == null) {
      Object config = resolveName(CONFIGURATION_PATH);
      if (config instanceof Configuration) mConfiguration = (Configuration) config;
    }
    return mConfiguration;
  }

  /** @return the registry port: the Configuration's RMI port, else the RMI default 1099 */
  public int getPort() {
    Configuration config = getConfiguration();
    return config != null ? config.getRmiPort() : Registry.REGISTRY_PORT;
  }

  /** @return the address to listen on and to reach: the Configuration's rmiBindAddress, else loopback */
  public String getHostName() {
    Configuration config = getConfiguration();
    String address = config != null ? config.getRmiBindAddress() : null;
    return address != null ? address : InetAddress.getLoopbackAddress().getHostAddress();
  }

  @Override
  public void doStartService() throws ServiceException {
    super.doStartService();
    if (!getEnabled()) {
      if (isLoggingInfo()) logInfo("disabled; no RMI registry started");
      return;
    }
    List<GenericRMIService> pending;
    synchronized (this) {
      try {
        mSocketFactory = new AddressSocketFactory(getHostName());
        mRegistry = LocateRegistry.createRegistry(getPort(), mSocketFactory, mSocketFactory);
      } catch (RemoteException e) {
        throw new ServiceException("Unable to start the RMI registry on " + getHostName() + ":" + getPort(), e);
      }
      pending = new ArrayList<>(mServices.values());
    }
    if (isLoggingInfo()) logInfo("RMI registry listening on " + getHostName() + ":" + getPort());
    for (GenericRMIService service : pending) {
      exportService(service);
      bind(service);
    }
  }

  @Override
  public void doStopService() throws ServiceException {
    List<GenericRMIService> services;
    synchronized (this) {
      services = new ArrayList<>(mServices.values());
    }
    for (GenericRMIService service : services) {
      unbind(service.getAbsoluteName());
      service.unexportRemote();
    }
    synchronized (this) {
      if (mRegistry != null) {
        try {
          UnicastRemoteObject.unexportObject(mRegistry, true);
        } catch (NoSuchObjectException e) {
          if (isLoggingDebug()) logDebug("registry already unexported", e);
        }
        mRegistry = null;
      }
    }
    super.doStopService();
  }

  /** Exports pService on the registry's port and address; nothing happens before start. */
  public void exportService(GenericRMIService pService) {
    AddressSocketFactory factory;
    synchronized (this) {
      factory = mRegistry != null ? mSocketFactory : null;
    }
    if (factory == null) return;
    try {
      pService.exportRemote(getPort(), factory, factory);
    } catch (RemoteException e) {
      if (isLoggingError()) logError("Unable to export " + pService.getAbsoluteName(), e);
    }
  }

  /** Binds pService under its absolute name now, or when the registry starts. */
  public void addExportedService(GenericRMIService pService) {
    String path = pService.getAbsoluteName();
    if (path == null) {
      if (isLoggingError()) logError("Cannot bind a service without an absolute name: " + pService);
      return;
    }
    synchronized (this) {
      mServices.put(path, pService);
    }
    bind(pService);
  }

  /** Unbinds pService and forgets it. */
  public void removeExportedService(GenericRMIService pService) {
    String path = pService.getAbsoluteName();
    synchronized (this) {
      if (path == null || mServices.get(path) != pService) return;
      mServices.remove(path);
    }
    unbind(path);
  }

  /** @return whether the registry holds a binding for the component path pPath */
  public boolean isComponentPathBound(String pPath) {
    Registry registry = getRegistry();
    if (registry == null || pPath == null) return false;
    try {
      return Arrays.asList(registry.list()).contains(bindingName(pPath));
    } catch (RemoteException e) {
      return false;
    }
  }

  /** @return the registry name of a component path (the path without its leading "/") */
  private static String bindingName(String pPath) {
    return pPath.startsWith("/") ? pPath.substring(1) : pPath;
  }

  private synchronized Registry getRegistry() {
    return mRegistry;
  }

  private void bind(GenericRMIService pService) {
    Registry registry = getRegistry();
    if (registry == null || !pService.isExported()) return;
    try {
      registry.rebind(bindingName(pService.getAbsoluteName()), pService);
      if (isLoggingDebug()) logDebug("bound " + pService.getAbsoluteName());
    } catch (RemoteException e) {
      if (isLoggingError()) logError("Unable to bind " + pService.getAbsoluteName(), e);
    }
  }

  private void unbind(String pPath) {
    Registry registry = getRegistry();
    if (registry == null || pPath == null) return;
    try {
      registry.unbind(bindingName(pPath));
    } catch (NotBoundException e) {
      if (isLoggingDebug()) logDebug(pPath + " was not bound");
    } catch (RemoteException e) {
      if (isLoggingError()) logError("Unable to unbind " + pPath, e);
    }
  }

  /**
   * Listens on one address and connects clients to it (or, for the wildcard address, to the
   * host named in the stub). Equal factories let the registry and the services share a port.
   */
  static class AddressSocketFactory implements RMIServerSocketFactory, RMIClientSocketFactory, Serializable {
    private static final long serialVersionUID = 1L;
    private final String mAddress;

    AddressSocketFactory(String pAddress) {
      mAddress = pAddress;
    }

    public ServerSocket createServerSocket(int pPort) throws IOException {
      return new ServerSocket(pPort, 50, InetAddress.getByName(mAddress));
    }

    public Socket createSocket(String pHost, int pPort) throws IOException {
      InetAddress address = InetAddress.getByName(mAddress);
      return address.isAnyLocalAddress() ? new Socket(pHost, pPort) : new Socket(address, pPort);
    }

    @Override
    public boolean equals(Object pOther) {
      return pOther instanceof AddressSocketFactory
        && Objects.equals(mAddress, ((AddressSocketFactory) pOther).mAddress);
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(mAddress);
    }
  }
}
