// Stand-in for the host platform's atg.beans.PropertyNotFoundException, written from this project's calls.
package atg.beans;

/** Thrown when a dynamic bean has no property of the requested name. */
public class PropertyNotFoundException extends Exception {
  private static final long serialVersionUID = 1L;

  public PropertyNotFoundException(String pMessage) { super(pMessage); }
  public PropertyNotFoundException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
