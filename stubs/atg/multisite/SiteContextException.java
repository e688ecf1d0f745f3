// Stand-in for the host platform's atg.multisite.SiteContextException, written from this project's calls.
package atg.multisite;

/** Thrown when a site or its context cannot be determined. */
public class SiteContextException extends Exception {
  public SiteContextException(String pMessage) {
    super(pMessage);
  }

  public SiteContextException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
