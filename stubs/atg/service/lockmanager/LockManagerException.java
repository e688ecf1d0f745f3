// Stand-in for the host platform's atg.service.lockmanager.LockManagerException, written from this project's calls.
package atg.service.lockmanager;

/** Thrown when a lock cannot be acquired or released. */
public class LockManagerException extends Exception {
  public LockManagerException(String pMessage) {
    super(pMessage);
  }

  public LockManagerException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
