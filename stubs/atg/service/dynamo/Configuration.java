// Stand-in for the host platform's atg.service.dynamo.Configuration, written from this project's calls.
package atg.service.dynamo;

import atg.nucleus.GenericService;

/**
 * Server-wide settings, registered at /atg/dynamo/Configuration.
 * rmiBindAddress null means the RMI registry listens on the loopback address only.
 */
public class Configuration extends GenericService {
  /** Port that the server's RMI registry listens on. */
  private int mRmiPort = 8860;
  private String mRmiBindAddress;

  public int getRmiPort() {
    return mRmiPort;
  }

  public void setRmiPort(int pRmiPort) {
    mRmiPort = pRmiPort;
  }

  public String getRmiBindAddress() {
    return mRmiBindAddress;
  }

  public void setRmiBindAddress(String pRmiBindAddress) {
    mRmiBindAddress = pRmiBindAddress;
  }
}
