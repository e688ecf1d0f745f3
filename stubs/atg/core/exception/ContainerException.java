// Stand-in for the host platform's atg.core.exception.ContainerException, written from this project's calls.
package atg.core.exception;

/** Checked base exception that may carry a cause. */
public class ContainerException extends Exception {
  private static final long serialVersionUID = 1L;

  public ContainerException(String pMessage) { super(pMessage); }
  public ContainerException(Throwable pCause) { super(pCause); }
  public ContainerException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
