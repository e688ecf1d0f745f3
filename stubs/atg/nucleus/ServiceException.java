// Stand-in for the host platform's atg.nucleus.ServiceException, written from this project's calls.
package atg.nucleus;

/** Thrown when a component fails to start or stop. */
public class ServiceException extends Exception {
  private static final long serialVersionUID = 1L;

  public ServiceException(String pMessage) {
    super(pMessage);
  }

  public ServiceException(Throwable pCause) {
    super(pCause);
  }

  public ServiceException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
