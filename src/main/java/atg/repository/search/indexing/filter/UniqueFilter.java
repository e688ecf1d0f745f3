package atg.repository.search.indexing.filter;

import atg.repository.search.indexing.PropertyValuesFilter;
import atg.repository.search.indexing.ValueAndSecurity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This object filters a list of values returning the distinct list of values.
 * The order of first occurrence is maintained; for duplicate values the last
 * {@link ValueAndSecurity} with that value is kept.
 */
public class UniqueFilter implements PropertyValuesFilter {

  /**
   * Identifies the version of this class
   */
  public static String  CLASS_VERSION         = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/filter/UniqueFilter.java#3 $$Change: 1174377 $";

  
  /**
   * @return true
   */
  public boolean applyAfterFormatting() {return true;}
  

  /** 
   * Filter a list of values basically removing duplicates. This preserves
   * the order of the values as they existed in pValues.
   */
  public ValueAndSecurity[] filter(String pPropertyName, ValueAndSecurity[] pValues) {
    // Arrays shorter than two are returned as the same instance.
    if ( (pValues != null) && (pValues.length >= 2)) {
      @SuppressWarnings("unchecked")
      Map mapUnique = new LinkedHashMap();
      for (int i = 0; i < pValues.length; i++) {
        // A repeated key keeps its first position but takes the later entry, e.g. [a1, b, a2]
        // gives [a2, b]. Keys compare by equals.
        mapUnique.put(pValues[i].getValue(), pValues[i]);
      }
      // The empty array only fixes the element type of the result.
      return (ValueAndSecurity[])mapUnique.values().toArray(ValueAndSecurity.EMPTY_ARRAY);
    }
    return pValues;
  }
}
