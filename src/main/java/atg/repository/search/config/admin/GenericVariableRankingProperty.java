package atg.repository.search.config.admin;

import atg.nucleus.GenericService;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * A ranking property whose value is a variable, such as $field, rather than a property of the
 * ranked items. It names the property it ranks (propertyName, propertyPath) and lists the
 * values the variable can take, each with the resource that displays it: a key into the
 * resource bundle named by resourceBundleName, or the display text itself.
 * <p>
 * Subclasses that compute the values override {@link #getValueResourceMap()}.
 */
public class GenericVariableRankingProperty extends GenericService {

  private String mPropertyName;

  private String mPropertyPath;

  private boolean mTaxonomyFlag;

  private String[] mLocaleKeys;

  private String mResourceBundleName;

  private Map mValueResourceMap = new LinkedHashMap();

  /** The name of the ranking property. */
  public String getPropertyName() {
    return mPropertyName;
  }

  public void setPropertyName(String pPropertyName) {
    mPropertyName = pPropertyName;
  }

  /** The path of the ranked property, or of the variable, such as "field". */
  public String getPropertyPath() {
    return mPropertyPath;
  }

  public void setPropertyPath(String pPropertyPath) {
    mPropertyPath = pPropertyPath;
  }

  /** True if the values form a taxonomy (a hierarchy) rather than a flat list. */
  public boolean isTaxonomyFlag() {
    return mTaxonomyFlag;
  }

  public void setTaxonomyFlag(boolean pTaxonomyFlag) {
    mTaxonomyFlag = pTaxonomyFlag;
  }

  /** The locales, as locale keys such as "en_US", the display names are offered in. */
  public String[] getLocaleKeys() {
    return mLocaleKeys;
  }

  public void setLocaleKeys(String[] pLocaleKeys) {
    mLocaleKeys = pLocaleKeys;
  }

  /** The resource bundle holding the value resources, or null if they are display texts. */
  public String getResourceBundleName() {
    return mResourceBundleName;
  }

  public void setResourceBundleName(String pResourceBundleName) {
    mResourceBundleName = pResourceBundleName;
  }

  /**
   * Each possible value of the variable, mapped to the resource that displays it. Never null.
   */
  public Map getValueResourceMap() {
    return mValueResourceMap;
  }

  public void setValueResourceMap(Map pValueResourceMap) {
    mValueResourceMap = (pValueResourceMap == null) ? new LinkedHashMap() : pValueResourceMap;
  }

  /** The possible values of the variable. */
  public Set getValues() {
    Map map = getValueResourceMap();
    return (map == null) ? Collections.EMPTY_SET : map.keySet();
  }

  /**
   * Returns the display name of a value in the given locale: the value's resource looked up in
   * the resource bundle, or the resource itself when there is no bundle or the bundle does not
   * hold it. A value without a resource displays as itself.
   * @param pValue the value
   * @param pLocale the locale, or null for the default locale
   * @return the display name, or null for a null value
   */
  public String getValueDisplayName(Object pValue, Locale pLocale) {
    if (pValue == null) {
      return null;
    }
    Map map = getValueResourceMap();
    Object resource = (map == null) ? null : map.get(pValue);
    if (resource == null) {
      return pValue.toString();
    }
    String text = resource.toString();
    if (mResourceBundleName != null) {
      try {
        ResourceBundle bundle = ResourceBundle.getBundle(mResourceBundleName,
                                                         (pLocale == null) ? Locale.getDefault() : pLocale);
        return bundle.getString(text);
      }
      catch (MissingResourceException e) {
        if (isLoggingDebug()) {
          logDebug("No resource " + text + " in bundle " + mResourceBundleName + "; displaying it as is.");
        }
      }
    }
    return text;
  }

  /**
   * Returns every possible value with its display name in the given locale.
   * @param pLocale the locale, or null for the default locale
   * @return value to display name, in the order of {@link #getValueResourceMap()}
   */
  public Map getValueDisplayNames(Locale pLocale) {
    Map result = new LinkedHashMap();
    for (Object value : getValues()) {
      result.put(value, getValueDisplayName(value, pLocale));
    }
    return result;
  }
}
