package atg.repository.search.config.admin;

import atg.nucleus.GenericService;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A ranking property whose value is a variable, such as $field, rather than a property of the
 * ranked items. It names the property it ranks (propertyName, propertyPath) and maps each value
 * the variable can take to the resource that displays it.
 * <p>
 * Subclasses that compute the values override {@link #getValueResourceMap()}.
 */
public class GenericVariableRankingProperty extends GenericService {

  private String mPropertyName;

  private String mPropertyPath;

  private boolean mTaxonomyFlag;

  private String[] mLocaleKeys;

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

  /** Each possible value of the variable, mapped to the resource that displays it. */
  public Map getValueResourceMap() {
    return mValueResourceMap;
  }

  public void setValueResourceMap(Map pValueResourceMap) {
    mValueResourceMap = pValueResourceMap;
  }
}
