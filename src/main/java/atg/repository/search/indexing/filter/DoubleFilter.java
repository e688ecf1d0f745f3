package atg.repository.search.indexing.filter;

import atg.repository.search.indexing.PropertyValuesFilter;
import atg.repository.search.indexing.ValueAndSecurity;

/**
 * This filter is used to double the number of values for a property. Each
 * value appears twice in a row in the result.
 */
public class DoubleFilter implements PropertyValuesFilter {

  /**
   * Identifies the version of this class
   */
  public static String    CLASS_VERSION         = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/filter/DoubleFilter.java#3 $$Change: 1174377 $";
  
  /**
   * @return false
   */
  public boolean applyAfterFormatting() {return false;}

  /**
   * Double the number of values in pValues
   */
  public ValueAndSecurity[] filter(String pPropertyName, ValueAndSecurity[] pValues) {
    // Null or empty input is returned as the same instance.
    if ((pValues == null) || (pValues.length == 0))
      return pValues;
    // The same references are stored twice, not copies; e.g. [a, b] becomes [a, a, b, b].
    ValueAndSecurity[] result = new ValueAndSecurity[pValues.length * 2];
    int idxResult = 0;
    for (int i = 0; i < pValues.length; i++) {
      result[idxResult++] = pValues[i];
      result[idxResult++] = pValues[i];
    }
    return result;
  }
}
