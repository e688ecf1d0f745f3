package atg.repository.search.indexing.filter;

import atg.core.util.StringUtils;
import atg.repository.search.indexing.PropertyValuesFilter;
import atg.repository.search.indexing.ValueAndSecurity;
import atg.repository.search.indexing.specifier.SecurityConstraints;

import java.util.ArrayList;
import java.util.List;

/**
 * This object filters a list of values concatenating into one string.  The
 * values are separated with a character (by default <code>' '</code>) and
 * if required, the values will be quoted.  This functionality is implemented with the Java 
 * {@link atg.core.util.StringUtils#joinStringsWithQuoting(Object[], char) StringUtils.joinStringsWithQuoting(Object[],char)} 
 * method.
 * <p>
 * This filter does not differentiate between the values it receives and the
 * {@link SecurityConstraints} for all the values and thus will only set the
 * {@link SecurityConstraints} of the first item (if any).
 */
public class ConcatFilter implements PropertyValuesFilter.ReversiblePropertyValuesFilter {

  /**
   * Identifies the version of this class
   */
  public static String  CLASS_VERSION         = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/filter/ConcatFilter.java#3 $$Change: 1174377 $";

  /**
   * The separator used to join strings
   */
  private char mSeparator = ' ';


  /**
   * Sets the separator used to join strings, the default is ' '
   * @param pSeparator separator
   */
  public void setSeparator(char pSeparator) {mSeparator = pSeparator;}

  
  /**
   * Get the separator used to join strings
   */
  public char getSeparator() {return mSeparator;}
  
  
  /**
   * Set to true, filtered strings are escaped with quoting. default: true
   */
  private boolean mEscapeWithQuoting = true;
  
  public void setEscapeWithQuoting(boolean pEscapeWithQuoting) {mEscapeWithQuoting = pEscapeWithQuoting;}
  public boolean getEscapeWithQuoting() {return mEscapeWithQuoting;}
  
  
  /**
   * @return true
   */
  public boolean applyAfterFormatting() {return true;}

  
  /**
   * Filter a list of string values by joining them into a single string
   */
  public ValueAndSecurity[] filter(String pPropertyName, ValueAndSecurity[] pValues) {    
    // Null or empty input still yields exactly one value: an empty string with null security and
    // null scheme.
    String strResult = new String();
    SecurityConstraints security = null;
    String strScheme = null;
    StringBuffer strbufResult = new StringBuffer();
    if ((pValues != null) && (pValues.length > 0)) {
      // Only the first value's security constraints and scheme survive; those of the others are
      // lost.
      security = pValues[0].getSecurityConstraints();
      strScheme = pValues[0].getScheme();
      String[] strValues = new String[pValues.length];
      for (int i=0; i < pValues.length; i++) {
        // Values must be Strings, since any other type fails this cast.
        strValues[i] = (String) pValues[i].getValue(); 
        if (!mEscapeWithQuoting) {
          // The separator goes only between values, e.g. "a","b" with ' ' gives "a b".
          if (i != 0)
            strbufResult.append(mSeparator);

          strbufResult.append(pValues[i].getValue());
        }       
      }
      // Quoting allows a value containing the separator to be split back as one value by
      // reverseFilter.
      if (mEscapeWithQuoting)
        strResult = StringUtils.joinStringsWithQuoting(strValues, mSeparator);
      else 
        strResult = strbufResult.toString();
    }
    return new ValueAndSecurity[]{new ValueAndSecurity(strResult, security, strScheme)};
  }


  /**
   * Split the list items in pValueAndSecurities into multiple ValueAndSecurity objects
   */
  public ValueAndSecurity[] reverseFilter(String pPropertyName, ValueAndSecurity[] pValueAndSecurities) {
    // is pValueAndSecurities == null, then return null
    if (pValueAndSecurities == null)
      return null;

    List<ValueAndSecurity> listResult = new ArrayList<ValueAndSecurity>();

    for (ValueAndSecurity valueCur : pValueAndSecurities) {
      // Entries with a null value produce no output at all.
      if (valueCur.getValue() != null) {
        String[] values = null;
        
        // The split mode must match the mode used when the string was joined; changing
        // escapeWithQuoting in between splits quoted values differently.
        if (mEscapeWithQuoting)
          values = StringUtils.splitStringAtCharacterWithQuoting(valueCur.getValue().toString(), mSeparator);
        else 
          values = StringUtils.splitStringAtCharacter(valueCur.getValue().toString(), mSeparator);

        // Each piece becomes a copy of its source entry, so every split value keeps the security
        // constraints and scheme of the joined string it came from.
        for (String strValue : values) {
          ValueAndSecurity vasCopy = valueCur.createCopy();
          vasCopy.setValue(strValue);
          listResult.add(vasCopy);
        }
      }
    }

    return listResult.toArray(new ValueAndSecurity[0]);
  }
}
