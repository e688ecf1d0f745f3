package atg.repository.search.indexing;

/**
 * This exception is thrown when the submitter target for a context could not be determined.
 */
public class SubmitterTargetUnavailableException extends IndexingException {
  //--------------------------------------------------------------------------
  // constants
  //--------------------------------------------------------------------------

  /**
   * Contains version information
   */
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/SubmitterTargetUnavailableException.java#3 $$Change: 1174377 $";
  
  //--------------------------------------------------------------------------
  // constructors
  //--------------------------------------------------------------------------

  /**
   * Constructs a SubmitterTargetUnavailableException with the specified nested Throwable.
   */
  public SubmitterTargetUnavailableException (Throwable pCause) {
    // A subclass of IndexingException, so handlers for IndexingException also receive it. All
    // three constructors only delegate to the parent class.
    super(pCause);
  }

  /**
   * Constructs a SubmitterTargetUnavailableException with the specified message.
   */
  public SubmitterTargetUnavailableException (String pMessage) {
    super(pMessage);
  }

  /**
   * Constructs a SubmitterTargetUnavailableException with the specified message and nested Throwable.
   */
  public SubmitterTargetUnavailableException (String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
