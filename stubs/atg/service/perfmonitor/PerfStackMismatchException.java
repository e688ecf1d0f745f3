// Stand-in for the host platform's atg.service.perfmonitor.PerfStackMismatchException, written from this project's calls.
package atg.service.perfmonitor;

/**
 * Thrown when an ended operation is not the one most recently started on the thread. Unchecked:
 * some callers end operations without catching it.
 */
public class PerfStackMismatchException extends RuntimeException {
  public PerfStackMismatchException(String pMessage) {
    super(pMessage);
  }
}
