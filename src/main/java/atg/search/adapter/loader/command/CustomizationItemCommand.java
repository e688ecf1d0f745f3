package atg.search.adapter.loader.command;

import atg.search.adapter.customization.CompareCustomCommandResult;
import atg.search.adapter.customization.CustomizationType;
import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.utils.HashUtil;

/**
 * Command that represents an item from a CustomProperties indexing or
 * delete list.  The command stores the customization item type, it's
 * customized item type, and the adapter ID that process the item.
 */
public abstract class CustomizationItemCommand extends BaseLoaderCommand {

  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/CustomizationItemCommand.java#3 $$Change: 1174377 $";
   
  //------------------------------------------------------------

  // member variables
  private String            mCustomizationAdapterId;
  private String            mCustomizationId;
  private CustomizationType mCustomizationType;

  /** Timestamp used to perform arbitration between commands */
  private long mTimestamp;

  /**
   * Returns the timestamp on the command.
   */
  public long getTimestamp() {
    return mTimestamp;
  }

  /**
   * Sets the timestamp on the command.
   */
  public void setTimestamp(long pTimestamp) {
    mTimestamp = pTimestamp;
  }

  /**
   * Creates an uninitialized CustomizationItemCommand.
   */
  public CustomizationItemCommand() {
  }

//-------------------------------------
// properties
//-------------------------------------

  /**
   * Gets the source adapter id of the customization on this command.
   */
  public String getCustomizationAdapterId() {
    return mCustomizationAdapterId;
  }

  /**
   * Sets the source adapter id of the customization on this command.
   */
  public void setCustomizationAdapterId(String pCustomizationAdapterId) {
    mCustomizationAdapterId = pCustomizationAdapterId;
  }

  /**
   * Returns the customization id.
   */
  public String getCustomizationId() {
    return mCustomizationId;
  }

  /**
   * Sets the customization id.
   */
  public void setCustomizationId(String pCustomizationId) {
    mCustomizationId = pCustomizationId;
  }

  /**
   * Gets the customization type that this command adds or deletes.
   */
  public CustomizationType getCustomizationType() {
    return mCustomizationType;
  }

  /**
   * Sets the customization type that this command adds or deletes.
   */
  public void setCustomizationType(CustomizationType pCustomizationType) {
    mCustomizationType = pCustomizationType;
  }

  /**
   * Returns null.
   */
  public SearchEngineRequest getSearchEngineRequest() {
    // Subclasses that carry a request override this; otherwise toString omits the request.
    return null;
  }

  /**
   * If pObj is a CustomizationItemCommand, then the command's
   * customizationType, customizationAdapterId and customizationId are
   * compared. If pObj is not a CustomizationItemCommand then
   * Object.equals(pObj) is called.
   */
  public boolean equals(Object pObj) {

    if (pObj == null)
      return false;

    if (pObj instanceof CustomizationItemCommand) {

      CustomizationItemCommand otherCommand = (CustomizationItemCommand) pObj;

      // The result is false if any of the three fields is null. Subclass type is not compared, so
      // an AddTopic and an AddLanguages with the same three fields are equal.
      return (getCustomizationAdapterId() != null &&
	      getCustomizationId() != null &&
	      getCustomizationType() != null &&
	      getCustomizationType().equals(otherCommand.getCustomizationType()) &&
	      getCustomizationAdapterId().equals(otherCommand.getCustomizationAdapterId()) &&
	      getCustomizationId().equals(otherCommand.getCustomizationId()));

    }
    else {
      // BaseLoaderCommand does not override equals, so any other object type is compared by
      // identity.
      return super.equals(pObj);
    }

  }

  /**
   * Computes the hash code.
   */
  public int hashCode() {
    // Uses only the fields that equals compares, so commands that are equal get the same hash.
    return HashUtil.hashCode(getCustomizationAdapterId()) +
	   HashUtil.hashCode(getCustomizationType()) + 
	   HashUtil.hashCode(getCustomizationAdapterId()) +
	   HashUtil.hashCode(getCustomizationId());
  }

  /**
   * Returns true if this CustomizationItemCommand has the given customization
   * type, ID and adapter ID.
   *
   * @param pCustType - the type of customization
   * @param pCustId - the ID of the customization
   * @param pCustAdapterId - the adapter ID of the customization
   */
  public boolean equals(CustomizationType pCustType, String pCustId, String pCustAdapterId) {
    
    // A null adapter id matches only a null argument, and a non-null one must equal the argument.
    if (getCustomizationAdapterId() == null && pCustAdapterId != null) {
      return false;
    }
    else if (getCustomizationAdapterId() != null && !getCustomizationAdapterId().equals(pCustAdapterId)) {
      return false;
    }

    // Unlike the adapter id, a null customization id or type never matches.
    return (getCustomizationId() != null &&
	    getCustomizationType() != null &&
	    getCustomizationType().equals(pCustType) &&
	    getCustomizationId().equals(pCustId));

  }

  /**
   * Returns null.  Subclasses should override this method.
   */
  protected CompareCustomCommandResult compareTo(
			    CustomizationItemCommand pCommand, 
			    boolean pReverse) {
    return null;
  }

  /**
   * Compares the recency of this command with respect to pCommand.
   *
   * Subclasses should override compareTo(CustomizationItemCommand, boolean)
   * to provide interpretation of their member variables.  Values for
   * pReverse have no effect if that method returns null.
   *
   * @return A CompareCustomCommandResult object representing the result of compareing this command
   * Value is null if pCommand is considered not to be comparable to this 
   * command.
   */
  public final CompareCustomCommandResult compareTo(CustomizationItemCommand pCommand) {
    // Passes pReverse as false; the base method returns null, meaning not comparable, unless a
    // subclass overrides the two-argument form.
    return compareTo(pCommand, false);
  }

  /**
   * Returns a CompareCustomCommandResult that considers this command to
   * always be more recent than other commands.  Useful for when a property
   * does not support recency.
   */
  public final CompareCustomCommandResult getReverseCommandResult() {
    // Passes a null command, so subclass overrides must handle a null pCommand when pReverse is
    // true.
    return compareTo(null, true);
  }

}
