package atg.search.adapter.exception;

import atg.core.exception.ContainerException;

/**
 * This exception is thrown by an adapter when a CustomizationItem cannot
 * be found.
 */
public class CustomizationItemNotFoundException extends ContainerException {

  /**
   * Its direct superclass is ContainerException, not AdapterException as for
   * ContentItemSourceNotFoundException.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/exception/CustomizationItemNotFoundException.java#3 $$Change: 1174377 $";

  /**
	 * Gets Customization Item id.
	 *  
	 * @beaninfo description: Customization Item Id
	 * 
	 * @return Customization Item Id
	 */
	private String mCustomizationItemId;
	/**
	 * The id can be replaced after construction, and getMessage reads it on every call.
	 */
	public String getCustomizationItemId () { 
		return mCustomizationItemId; 
	}
	/**
	 * Sets Customization Item id.
	 * 
	 * @param pCustomizationItemId
	 */
  public void setCustomizationItemId (String pCustomizationItemId) {
	  mCustomizationItemId = pCustomizationItemId;
  }

	//---------------------------------------
  /**
   * This constructor sets the error message, the cause and the customization
   * item id.
   * 
   * @param pMessage the message describing the error.
   * @param pCause original exception to be logged
   * @param pCustomizationItemId customization item id
   */
  public CustomizationItemNotFoundException(String pMessage, Throwable pCause, String pCustomizationItemId) {
    // Only this constructor sets the id. The others leave it null unless setCustomizationItemId is
    // called.
    super(pMessage, pCause);
    setCustomizationItemId(pCustomizationItemId);
  }

  //---------------------------------------
  /**
   * This constructor sets the error message and the cause.
   * 
   * @param pMessage the message describing the error.
   * @param pCause original exception to be logged
   */
  public CustomizationItemNotFoundException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }

  //---------------------------------------
  /**
   * This constructor simply sets the cause.
   * 
   * @param pCause exception to be logged.
   */
  public CustomizationItemNotFoundException(Throwable pCause) {
    super(pCause);
  }
  
  //---------------------------------------
  /**
   * This constructor simply sets the error message.
   * 
   * @param pMessage the message describing the error.
   */
  public CustomizationItemNotFoundException(String pMessage) {
    super(pMessage);
  }

  //-------------------------------------
  public String getMessage ()
  {
    // The id is always appended, even when null. For example, message "lookup failed" with id
    // "ci7" gives "lookup failed, customizationItemId=ci7", and with no id it ends in
    // "customizationItemId=null".
    return super.getMessage () + ", customizationItemId=" + getCustomizationItemId();
  }
}
