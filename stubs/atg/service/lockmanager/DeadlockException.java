// Stand-in for the host platform's atg.service.lockmanager.DeadlockException, written from this project's calls.
package atg.service.lockmanager;

/** Thrown when granting a lock could never succeed because of locks the thread already holds. */
public class DeadlockException extends LockManagerException {
  public DeadlockException(String pMessage) {
    super(pMessage);
  }
}
