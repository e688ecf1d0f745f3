// Stand-in for the host platform's atg.service.lockmanager.TimeExceededException, written from this project's calls.
package atg.service.lockmanager;

/** Thrown when a lock is not granted within the requested time. */
public class TimeExceededException extends LockManagerException {
  public TimeExceededException(String pMessage) {
    super(pMessage);
  }
}
