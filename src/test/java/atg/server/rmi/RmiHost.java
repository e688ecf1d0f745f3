package atg.server.rmi;

import atg.nucleus.GenericRMIService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.service.dynamo.Configuration;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * One side of the remote tests, as the host sets it up: a Configuration whose RMI port is a free
 * loopback port, and the RmiServer at its standard path.
 */
public class RmiHost {
  /** @return a new Nucleus holding pPathsAndComponents (path, component, ...) after its RmiServer */
  public static Nucleus create(Object... pPathsAndComponents) throws IOException, ServiceException {
    Nucleus nucleus = new Nucleus();
    addRmiServer(nucleus);
    for (int i = 0; i < pPathsAndComponents.length; i += 2)
      nucleus.addComponent((String) pPathsAndComponents[i], pPathsAndComponents[i + 1]);
    return nucleus;
  }

  /** Registers the Configuration, on a free port, and the RmiServer in pNucleus. */
  public static RmiServer addRmiServer(Nucleus pNucleus) throws IOException, ServiceException {
    Configuration configuration = new Configuration();
    configuration.setRmiPort(freePort());
    pNucleus.addComponent(RmiServer.CONFIGURATION_PATH, configuration);
    RmiServer server = new RmiServer();
    pNucleus.addComponent(GenericRMIService.RMI_SERVER_PATH, server);
    return server;
  }

  public static int freePort() throws IOException {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  /** @return the RMI URL of the component at pPath on the RmiServer of pNucleus */
  public static String url(Nucleus pNucleus, String pPath) {
    RmiServer server = (RmiServer) pNucleus.resolveName(GenericRMIService.RMI_SERVER_PATH);
    return "rmi://" + server.getHostName() + ":" + server.getPort() + pPath;
  }

  public static int port(Nucleus pNucleus) {
    return ((RmiServer) pNucleus.resolveName(GenericRMIService.RMI_SERVER_PATH)).getPort();
  }
}
