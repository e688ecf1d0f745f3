package atg.repository.search.indexing.filter;

import atg.repository.search.indexing.PropertyValuesFilter;
import atg.repository.search.indexing.ValueAndSecurity;
import atg.sgmlparser.parsers.HtmlToTextConverter;
import atg.sgmlparser.parsers.HtmlToTextConverterError;

import java.util.LinkedList;
import java.util.List;

/**
 * HtmlFilter filters HTML out of the values passed in. Each converted value
 * keeps the security constraints and scheme of its original value.
 * <p>
 * If the property {@link #setUseProblematicInput(boolean) useProblematicInput}
 * is true, when HTML filtering fails, the unfiltered value is used; otherwise
 * the value is dropped.
 */
public class HtmlFilter implements PropertyValuesFilter {
  /**
   * Identifies the version of this class
   */
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/filter/HtmlFilter.java#3 $$Change: 1174377 $";


  /**
   * Whether values that fail HTML conversion are kept unfiltered.
   */
  private boolean mUseProblematicInput = false;

  
  /**
   * Sets the useProblematicInput property. The default value for it is false.
   */
  public void setUseProblematicInput(boolean pUse) {mUseProblematicInput = pUse;}

  
  /**
   * Get set value for the useProblematicInput property.
   */
  public boolean isUseProblematicInput() {return mUseProblematicInput;}

  
  /**
   * @return true since this filter must be applied after formatting.
   */
  public boolean applyAfterFormatting() {return true;}

  
  /**
   * Filter HTML from the values in pValueAndSecurities value objects
   * <p>
   * Filter HTML out of the strings. The strings should have been formatted before
   * applying this filter, {@link #applyAfterFormatting()} returns true and thus
   * the strings should already be objects of type {@link ValueAndSecurity}.
   * 
   * @param pPropertyName the property name to filter
   * @param pValueAndSecurities the values to filter
   * @return the HTML filtered values
   */
  public ValueAndSecurity[] filter(String pPropertyName, ValueAndSecurity[] pValueAndSecurities) {
    if ((pValueAndSecurities == null) || (pValueAndSecurities.length == 0))
      return pValueAndSecurities;

    List<ValueAndSecurity> res = new LinkedList<ValueAndSecurity>();
    // One converter serves every value in this call, and a new one is built on each call.
    HtmlToTextConverter converter = new HtmlToTextConverter();
    converter.initializeForMinimalisim();
    for (ValueAndSecurity vas : pValueAndSecurities) {
      // Null values are dropped whatever useProblematicInput says, so the result can be shorter
      // than the input.
      if (vas.getValue() != null) {
        try {
          // Only the converted text is new; the security constraints and scheme are carried over
          // from the source value.
          res.add(new ValueAndSecurity(converter.htmlToText(vas.getValue().toString()), vas.getSecurityConstraints(),
              vas.getScheme()));
        } catch (HtmlToTextConverterError error) {
          // On a conversion error the original object is kept as is; otherwise the value is
          // silently dropped.
          if (isUseProblematicInput())
            res.add(vas);
        }
      }
    }
    return res.toArray(new ValueAndSecurity[res.size()]);
  }
}
