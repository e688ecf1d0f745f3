package atg.search.adapter.exception;

/**
 * Thrown by a search adapter when it cannot do what it was asked: a content or customization
 * source fails, a loader command cannot be converted or fails, or a remote adapter cannot be
 * reached. A checked exception.
 */
public class AdapterException extends Exception {

  private static final long serialVersionUID = 1L;

  /** An exception with no message and no cause. */
  public AdapterException() {
    super();
  }

  /**
   * @param pMessage the message describing the error
   */
  public AdapterException(String pMessage) {
    super(pMessage);
  }

  /**
   * @param pMessage the message describing the error
   * @param pCause the exception that caused this one, may be null
   */
  public AdapterException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }

  /**
   * The message becomes the cause's toString(), or null without a cause.
   * @param pCause the exception that caused this one
   */
  public AdapterException(Throwable pCause) {
    super(pCause);
  }
}
