package atg.search;

/**
 *  Base checked exception for exception caused due to Search Administration functionality.
 *  For extended exception for implementations it is preferable to use
 *  more specific checked exception or unchecked runtime exception.
 *  
 *  
 */
public class  
  SearchAdminException
  extends Exception 
{
  @SuppressWarnings("hiding")
  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/SearchAdminException.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------
  /** Constructs a SearchAdminException with an error message set at null
   */
  public SearchAdminException () {
    // Message and cause are both null.
    super();
  }

  //---------------------------------------------------------------
  /** Constructs a SearchAdminException with an error message
   */
  public SearchAdminException (String pErrorMsg) {
    super(pErrorMsg);
  }

  //---------------------------------------------------------------
  /** 
   *  Instantiate a SearchAdminException with the given error message
   *  and a nested exception.
   * @param pErrorMsg the error message
   * @param throwable the nested exception
   */
  public SearchAdminException (String pErrorMsg, Throwable throwable) {
    super(pErrorMsg,throwable);
  }

  //---------------------------------------------------------------
  /** 
   *  Instantiate a SearchAdminException with the given nested
   *  exception.
   */
  public SearchAdminException (Throwable throwable) {
    // With only a cause, the message is cause.toString(), or null when the cause is null.
    super (throwable);
  }

} // SearchAdminException
