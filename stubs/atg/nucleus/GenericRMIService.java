// Stand-in for the host platform's atg.nucleus.GenericRMIService, written from this project's calls.
package atg.nucleus;

import atg.server.rmi.RmiServer;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

/**
 * A component that is also a remote object. On start it is exported with
 * UnicastRemoteObject.exportObject (through the RmiServer, which supplies port and socket
 * factories) and the RmiServer binds it under its absolute name; on stop it is unbound
 * and unexported.
 */
public class GenericRMIService extends GenericService implements Remote {
  /** Where the server's RmiServer component lives. */
  public static final String RMI_SERVER_PATH = "/atg/dynamo/server/RmiServer";

  private boolean mExported;

  public GenericRMIService() throws RemoteException {
    super();
  }

  public synchronized boolean isExported() {
    return mExported;
  }

  /** Exports this object on pPort with the given socket factories, unless already exported. */
  public synchronized void exportRemote(int pPort, RMIClientSocketFactory pClientFactory,
                                        RMIServerSocketFactory pServerFactory) throws RemoteException {
    if (mExported) return;
    UnicastRemoteObject.exportObject(this, pPort, pClientFactory, pServerFactory);
    mExported = true;
  }

  /** Withdraws this object from the RMI runtime; calls in progress are cut off. */
  public synchronized void unexportRemote() {
    if (!mExported) return;
    try {
      UnicastRemoteObject.unexportObject(this, true);
    } catch (NoSuchObjectException e) {
      if (isLoggingDebug()) logDebug("was not exported", e);
    }
    mExported = false;
  }

  private RmiServer findRmiServer() {
    Object server = resolveName(RMI_SERVER_PATH);
    return server instanceof RmiServer ? (RmiServer) server : null;
  }

  @Override
  public void doStartService() throws ServiceException {
    super.doStartService();
    RmiServer server = findRmiServer();
    if (server == null) {
      if (isLoggingDebug()) logDebug("no " + RMI_SERVER_PATH + "; not exported");
      return;
    }
    if (server.getEnabled()) {
      // exported now if the server runs, else when it starts; then bound under our name
      server.exportService(this);
      server.addExportedService(this);
    }
  }

  @Override
  public void doStopService() throws ServiceException {
    RmiServer server = findRmiServer();
    if (server != null) server.removeExportedService(this);
    unexportRemote();
    super.doStopService();
  }
}
