package atg.repository.search.indexing;

/**
 * This exception class is used to indicate a problem in the indexing process.
 * 
 */
public class IndexingException extends Exception
{
  /**
   * A checked exception: callers must catch it or declare it.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/IndexingException.java#3 $$Change: 1174377 $";

  
  /**
   *  Constructs this <CODE>IndexingException</CODE>
   *  with the specified detail message.
   *
   *  @param pMessage the detail message
   **/
  public IndexingException (String pMessage)
  {
    // The cause stays null unless set later with initCause.
    super(pMessage);
  }
  
  
  //-------------------------------------
  /**
   *  Constructs this <CODE>IndexingException</CODE>
   *  with the specified original cause of this exception.
   *
   *  @param pCause the root cause for this exception.
   **/
  public IndexingException (Throwable pCause)
  {
    // Per Throwable, the message becomes cause.toString() when the cause is non-null, and null
    // otherwise.
    super(pCause);
  }

  
  //-------------------------------------
  /**
   *  Constructs this <CODE>IndexingException</CODE>
   *  with the specified detail message and original cause
   *  of this exception.
   *
   *  @param pMessage the detail message
   *  @param pCause The original cause of the exception.  May be
   *  <CODE>null</CODE>.
   **/
  public IndexingException (String pMessage, Throwable pCause)
  {
    // A null cause means the cause is nonexistent or unknown.
    super(pMessage, pCause);
  }
}
