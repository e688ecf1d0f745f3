package atg.search.adapter.customization;

import atg.naming.NameContextElement;
import atg.search.adapter.exception.CustomizationItemNotFoundException;

import java.util.Collection;
import java.util.List;

/**
 * Implementations of this class provide operations on customization
 * data in the source repository.
 */
public interface CustomizationDataAdapter extends NameContextElement {

  /**
   * Two implementations are in this package. CustomizationDataAdapterImpl is an abstract local
   * base. CustomizationDataAdapterProxy forwards each call over RMI. When disabled, the proxy
   * returns empty lists, false, or a "Disabled" display name, and throws
   * CustomizationItemNotFoundException from getCustomizationItem. Remote failures surface as
   * RuntimeException from the enumerate, supported-types, display-name and auto-apply-all methods.
   * The auto-apply enumeration and item lookup instead throw CustomizationItemNotFoundException,
   * so callers must handle both kinds.
   */
  public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/customization/CustomizationDataAdapter.java#3 $$Change: 1174377 $";

  /**
   * Returns a list of all top level Customizations exposed by the 
   * Customization Repository.
   *
   * @return enumerator of objects of type CustomizationItem.
   */
  List enumerateCustomizationItems ();

  /**
   * Returns a list of all top level Customizations of the given type
   * exposed by the Customization Repository.
   *
   * @param pCustomizationType the customization type to filter on or
   * null to indicate no filtering by type
   * @return enumerator of objects of type CustomizationItem.
   */
  List enumerateCustomizationItemsByType (CustomizationType pCustomizationType);

  /**
   * This method enumerate all  CustomizationItem that should be auto applied by the index process for
   * the given customization type and project id.
   * 
   */
  List enumerateAutoApplyCustomizationItemsByTypeAndProject(
      CustomizationType pCustomizationType, String pProjectId) 
  throws CustomizationItemNotFoundException;

  /**
   * return if all the autoamtic customiztion should be applied
   */
  boolean isAutoApplyAll();
  
  /**
   * Obtains the CustomizationItem with the given id.
   *
   * @param pItemType identifies the type of the item being requested,
   * must not be null
   * @param pCustomizationItemId identifies the item being requested
   * @return a CustomizationItem representing the customization item
   * for the given id within the customization repository 
   * @exception CustomizationItemNotFoundException if the requested 
   * item cannot be found, this happens only if no CustomizationItem 
   * is found
   */
  CustomizationItem getCustomizationItem (CustomizationType pItemType, String pCustomizationItemId)
      throws CustomizationItemNotFoundException;

  /**
   * Returns a list of CustomizationTypes that are supported by this 
   * customization repository.
   *
   * @return collection of String objects that are Customization Types
   */
  Collection getSupportedCustomizationTypes();

  /**
   * Returns the delivered display name of this data adapter.
   *
   * @return String in an arbitrary known or comprehensible language, may be used to facilitate debugging
   */
  String getDisplayName();

}
