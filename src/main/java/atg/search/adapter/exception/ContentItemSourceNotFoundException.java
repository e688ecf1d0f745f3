package atg.search.adapter.exception;

/**
 * This exception is thrown by an adapter when a content item source cannot
 * be found.
 */
public class ContentItemSourceNotFoundException extends AdapterException {

  /**
   * Its superclass is AdapterException, so handlers for AdapterException also catch this
   * exception. Each constructor only passes its arguments up unchanged.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/exception/ContentItemSourceNotFoundException.java#3 $$Change: 1174377 $";

  //---------------------------------------
  /**
   * The default constructor, which constructs this exception with no error
   * message.
   */
  public ContentItemSourceNotFoundException() {
    super();
  }
  
  //---------------------------------------
	/**
	 * This constructor simply sets the error message.
	 * 
	 *  @param pMessage the message describing the error.
	 */
  public ContentItemSourceNotFoundException(String pMessage) {
    super(pMessage);
  }

  //---------------------------------------
	/**
	 * This constructor sets the error message and the cause of the exception.
	 * 
	 * @param pMessage Error message for the exception.
   * @param pCause Exception that caused this to be thrown.
	 */
  public ContentItemSourceNotFoundException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }

  //---------------------------------------
  /**
   * This constructor sets the cause exception, and no error message. 
   * 
   * @param pCause Exception that caused this to be thrown.
   */
  public ContentItemSourceNotFoundException(Throwable pCause) {
    // Only a cause is given here. Any message comes from how AdapterException handles a cause
    // alone.
    super(pCause);
  }
  
}
