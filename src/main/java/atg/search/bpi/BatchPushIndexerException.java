package atg.search.bpi;

//--------------------------------------------------------------------------
// class: BatchPushIndexerException
/**
 * Exception class for Batch Push Indexer.
 */
//--------------------------------------------------------------------------
public class BatchPushIndexerException extends Exception {
	/** Class version string */
	public static String CLASS_VERSION =
		"$Id: //product/DAF/version/11.2/Search/Index/src/bpi/atg/search/bpi/BatchPushIndexerException.java#3 $$Change: 1174377 $";

  /**
   * Constructor.
   * @param pMsg Exception message.
   */
  public BatchPushIndexerException(String pMsg) {
    // Message only, with no cause.
    super(pMsg);
  }

  /**
   * Constructor.
   * @param pThrowable Source exception.
   */
  public BatchPushIndexerException(Throwable pThrowable) {
    // Per Throwable(Throwable), the message becomes the cause's toString(), or null when the cause
    // is null.
    super(pThrowable);
  }

  /**
   * Constructor.
   * @param pMsg Exception message.
   * @param pThrowable Source exception.
   */
  public BatchPushIndexerException(String pMsg, Throwable pThrowable) {
    // Keeps both the message and the cause.
    super(pMsg, pThrowable);
  }

}
