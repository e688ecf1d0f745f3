package atg.repository.search.indexing;

/**
 * This type of indexing exception indicates that the indexing engine couldn't process
 * a document and that as a result, indexing should be retried at a later time.
 * 
 */
public class DocSubmitterBusyIndexingException extends IndexingException {
  
  //----------------------------------------------------------
  /**
   * The class version string.
   */
  //----------------------------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/DocSubmitterBusyIndexingException.java#3 $$Change: 1174377 $";

  /**
   * Constructor.
   * @param pMessage the exception's localized message.
   */
  public DocSubmitterBusyIndexingException(String pMessage) {
    // Message only; no cause is attached.
    super(pMessage);
  }

  /**
   * Constructor.
   * @param pCause the error that caused this exception.
   */
  public DocSubmitterBusyIndexingException(Throwable pCause) {
    // Keeps the underlying failure. As a subtype of IndexingException, it can be caught on its own
    // to retry later.
    super(pCause);
  }

  /**
   * Constructor.
   * @param pMessage the exception's localized message.
   * @param pCause the error that caused this exception.
   */
  public DocSubmitterBusyIndexingException(String pMessage, Throwable pCause) {
    // Message and cause together.
    super(pMessage, pCause);
  }

}
