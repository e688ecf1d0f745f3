// Stand-in for the host platform's atg.core.util.LocalHostTest, written from this project's calls.
package atg.core.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

/** Tells whether a host name designates the machine this JVM runs on. */
public class LocalHostTest {

  /**
   * True if some address of pHost is a loopback or wildcard address or belongs to one of this
   * machine's network interfaces. Name resolution is tried up to pMaxTries times.
   * @throws UnknownHostException if pHost cannot be resolved
   */
  public boolean isLocalHost(String pHost, int pMaxTries) throws UnknownHostException {
    InetAddress[] addresses = resolve(pHost, Math.max(1, pMaxTries));
    for (InetAddress address : addresses) {
      if (address.isLoopbackAddress() || address.isAnyLocalAddress())
        return true;
      try {
        if (NetworkInterface.getByInetAddress(address) != null)
          return true;
      }
      catch (SocketException e) {
        // the interface list cannot be read: this address does not count as local
      }
    }
    return false;
  }

  private InetAddress[] resolve(String pHost, int pTries) throws UnknownHostException {
    UnknownHostException last = null;
    for (int i = 0; i < pTries; i++) {
      try {
        return InetAddress.getAllByName(pHost);
      }
      catch (UnknownHostException e) {
        last = e;
      }
    }
    throw last;
  }
}
