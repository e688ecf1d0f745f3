// Stand-in for the host platform's atg.core.exception.ItemNotFoundException, written from this project's calls.
package atg.core.exception;

/** Thrown when a named item (such as a bean property) cannot be found. */
public class ItemNotFoundException extends ContainerException {
  private static final long serialVersionUID = 1L;

  public ItemNotFoundException(String pMessage) { super(pMessage); }
  public ItemNotFoundException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
