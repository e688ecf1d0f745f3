package atg.repository.search.indexing.config;

/**
 * this search update exception indicates that a problem of some form has
 * occurred while updating object properties for indexing.
 * 
 */
public class SearchUpdateException extends java.lang.Exception {

  /** class version string */
  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/config/SearchUpdateException.java#3 $$Change: 1174377 $";

  /**
   * Creates exception with message only.
   * @param pMessage
   */
  public SearchUpdateException(String pMessage) {
    // The message is stored as given, and no cause is set.
    super(pMessage);
  }

  /**
   * Creates exception with causal exception only.
   * @param pCause
   */
  public SearchUpdateException(Throwable pCause) {
    // Under java.lang.Exception, the message is taken from the cause's toString(), or is null when
    // the cause is null.
    super(pCause);
  }

  /**
   * Creates exception with message and causal exception.
   * @param pMessage
   * @param pCause
   */
  public SearchUpdateException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
