package atg.repository.search.indexing.filter;

import atg.core.util.StringUtils;
import atg.repository.search.indexing.PropertyValuesFilter;
import atg.repository.search.indexing.ValueAndSecurity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

/**
 * This object filters a list of values returning the distinct set of words. The
 * order of first occurrence is maintained and the words are represented in lower
 * case.
 * <p>
 * This filter does not differentiate between the values it receives and the
 * {@link atg.repository.search.indexing.specifier.SecurityConstraints} for all
 * the values and thus will only set the security constraints of the first item.
 */
public class UniqueWordFilter implements PropertyValuesFilter.ReversiblePropertyValuesFilter {

  /**
   * Identifies the version of this class
   */
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/filter/UniqueWordFilter.java#3 $$Change: 1174377 $";

  /**
   * Default split regular expression. Default value is an empty space.
   */
  private String mSplitRegex = " ";

  /**
   * Pattern gotten from the regex defined by mSplitRegex
   */
  private Pattern mRegexPattern;

  /**
   * Limit passed to the split operation.
   */
  private int mRegexLimit = 0;

  /**
   * Default constructor using default regular expression.
   */
  public UniqueWordFilter() {
    this(" ");
  }

  /**
   * Constructor to use a custom regular expression
   */
  public UniqueWordFilter(String pRegex) {
    setSplitRegex(pRegex);
  }

  /**
   * sets the split regular expression, this should be a valid regular expression.
   * If the property is blank or is null we will use the
   * default regular expression.
   */
  public void setSplitRegex(String pRegex) {
    mSplitRegex = pRegex;
    // A null or blank regex falls back to a single space.
    if (StringUtils.isBlank(mSplitRegex))
      mSplitRegex = " ";

    // The pattern is recompiled on every set, so an invalid regex throws here.
    setPattern(Pattern.compile(mSplitRegex));
  }

  /**
   * Gets the split regular expression
   */
  public String getSplitRegex() {
    return mSplitRegex;
  }

  /**
   * Gets the pattern holding the regular expression
   */
  public Pattern getPattern() {
    return mRegexPattern;
  }

  /**
   * Sets the pattern used to split the values
   */
  public void setPattern(Pattern pPattern) {
    // Setting the pattern directly leaves splitRegex unchanged, so the two can disagree.
    mRegexPattern = pPattern;
  }

  /**
   * get the limit used to split the string
   */
  public int getRegexLimit() {
    return mRegexLimit;
  }

  /**
   * Set the limit used to split the string
   */
  public void setLimit(int pLimit) {
    // With 0, trailing empty words are discarded. A negative limit keeps them, and a positive one
    // caps the number of pieces.
    mRegexLimit = pLimit;
  }

  /**
   * @return true
   */
  public boolean applyAfterFormatting() {
    return true;
  }

  /**
   * Filter a list of string values making them unique. Words are case
   * insensitive.
   */
  public ValueAndSecurity[] filter(String pPropertyName, ValueAndSecurity[] pValues) {
    if ( (pValues != null) && (pValues.length >= 1)) {
      LinkedHashSet<String> unique = new LinkedHashSet<String>();
      for (ValueAndSecurity vas : pValues)
        if (vas.getValue() != null)
          for (String s : getPattern().split(vas.getValue().toString(), getRegexLimit()))
            unique.add(s.toLowerCase());
      String value = null;
      // A value made only of separators splits to nothing with limit 0, so unique can be empty and
      // the value is then null.
      if (unique.size() > 0) {
        StringBuilder builder = null;
        for (String s : unique) {
          if (builder != null)
            builder.append(" ");
          else
            builder = new StringBuilder((unique.size() * 2) - 1);
          builder.append(s);
        }
        value = builder.toString();
      }
      // The single result carries the first value's security constraints and scheme.
      return new ValueAndSecurity[]{new ValueAndSecurity(value, pValues[0].getSecurityConstraints(), pValues[0].getScheme())};
    }
    return pValues;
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
      if (valueCur.getValue() != null) {
        String[] values = null;
        // This splits at a space to match the join in filter, not at the split regex.
        values = StringUtils.splitStringAtCharacter(valueCur.getValue().toString(), ' ');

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
