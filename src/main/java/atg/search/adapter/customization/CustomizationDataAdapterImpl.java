package atg.search.adapter.customization;

import atg.core.i18n.LayeredResourceBundle;
import atg.nucleus.GenericService;
import atg.search.adapter.exception.CustomizationItemNotFoundException;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This implementation supports localization of the
 * <code>getDisplayName()</code> property. This implementation uses
 * the resource bundle name and resource key identified by the
 * <code>resourceBundleName</code> and
 * <code>displayNameResource</code> properties. The resource bundle
 * must be in the classpath of the implemented class.
 */
public abstract class CustomizationDataAdapterImpl
  extends GenericService
  implements CustomizationDataAdapter {

  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/customization/CustomizationDataAdapterImpl.java#3 $$Change: 1174377 $";

  private String mResourceBundleName;
  private String mDisplayNameResource;

  /**
   * If not null then a ResourceBundle is retrieved
   * using this name as the basename and is used for localized
   * version of various displance strings.
   * Otherwise, no localization is performed by the
   * <code>getLocalizedDisplayName</code> method. 
   * @beaninfo description: Base name of resource bundle used for localized versions of display fields
   * @return ResourceBundle base name
   **/
  public String getResourceBundleName() {
    return mResourceBundleName;
  }

  /**
   * @param pResourceBundleName
   **/
  public void setResourceBundleName(String pResourceBundleName) {
    mResourceBundleName = pResourceBundleName;
  }

  /**
   * Key name within resource bundle that specifies the display name
   * of this destination.
   * @beaninfo description: Key within resource bundle used for the display name
   * @return ResourceBundle key name
   **/
  public String getDisplayNameResource() {
    return mDisplayNameResource;
  }

  /**
   * @param pDisplayNameResource
   **/
  public void setDisplayNameResource(String pDisplayNameResource) {
    mDisplayNameResource = pDisplayNameResource;
  }

  /**
   * Returns a list of all top level Customizations exposed by the 
   * Customization Repository.
   *
   * @return collection of objects of type CustomizationItem
   */
  public abstract List enumerateCustomizationItems ();

  /**
   * Returns a list of all top level Customizations of the given type
   * exposed by the Customization Repository.
   *
   * @param pCustomizationType the customization type to filter on or
   * null to indicate no filtering by type
   * @return collection of objects of the given Customization Item type
   */
  public abstract List enumerateCustomizationItemsByType ( 
    CustomizationType pCustomizationType);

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
  public abstract CustomizationItem getCustomizationItem (
    CustomizationType pItemType, String pCustomizationItemId)
      throws CustomizationItemNotFoundException;

  /**
   * Returns a list of CustomizationTypes that are supported by this 
   * customization repository.
   *
   * @return collection of String objects that are Customization Types
   */
  public abstract Collection getSupportedCustomizationTypes ();

  /**
   * Returns the delivered display name of this data adapter.
   *
   * @return String the display name of the search source.
   */
  public abstract String getDisplayName(); 

  /**
   * Returns the locallized display name of this destination, but only
   * if resourceBundleName and displayNameResource were set, returns
   * null otherwise.
   *
   * @param pLocale The locale to be used in retrieving the distination's
   *   localized display name
   * @return String A localized version of the display name of the search source; 
   * may be null
   */
  public String getLocalizedDisplayName ( Locale pLocale ) {
    // Both properties are required. If either is null, no bundle lookup is attempted and the
    // caller gets null rather than the unlocalized getDisplayName value.
    if ((getResourceBundleName() == null) || (getDisplayNameResource() == null)) return null;
    ResourceBundle bundle = null;
    try {
      // A missing bundle throws MissingResourceException. It is only logged, and bundle stays null
      // so the next check returns null.
      bundle = LayeredResourceBundle.getBundle(getResourceBundleName(), pLocale);
    } catch (MissingResourceException exc) {
      if (isLoggingWarning()) 
        logWarning("No resource bundle found named: " + getResourceBundleName());
    }
    // Reached only when the bundle lookup failed. Missing bundle and missing key both end in null,
    // so the two cases look the same to callers.
    if (bundle == null) return null;
    try {
      // getString throws MissingResourceException for an absent key, and the method turns that
      // into null. The result is null for an unset property, a missing bundle or a missing key.
      return bundle.getString(getDisplayNameResource());
    } catch (MissingResourceException exc) {
      if (isLoggingWarning()) 
        logWarning(getName() + " - No resource found in resource bundle for key: " 
                   + getDisplayNameResource());
      return null;
    }
  }

  /* ========== implementation of CustomizationDataAdapter ========== */
  /**
   * Returns a list of all CustomizationItem that should be auto applied by the index process for
   * the given type and projectId.
   * By default, this method does nothing and returns Collections.EMPTY_LIST.
   * @param pCustomizationType
   * @param pProjectId
   */
  public List enumerateAutoApplyCustomizationItemsByTypeAndProject(
      CustomizationType pCustomizationType, String pProjectId) 
  throws CustomizationItemNotFoundException {
    // Collections.EMPTY_LIST is shared and immutable; callers must not add to it. Subclasses that
    // support auto-apply override this method.
    return Collections.EMPTY_LIST;
  }
  
  /**
   * Default is false; only subclasses that override this report auto-apply-all.
   */
  @Override
  public boolean isAutoApplyAll() {
    return false;
  }

}
