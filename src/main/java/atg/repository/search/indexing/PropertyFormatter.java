package atg.repository.search.indexing;

import atg.repository.search.indexing.specifier.PropertyTypeEnum;

/**
 * This interface is used to format the output of a property value that has been extracted
 * by the PropertyAccessor. This interface formats the property value into a String. The
 * PropertyAccessor allows for Collections, RepositoryItems, etc to be passed around
 * (including collections of collections, etc). It is up to the PropertyFormatter
 * to do the final conversion to String, and handle these types.
 *
 */
public interface PropertyFormatter  {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/PropertyFormatter.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Public methods
  //-------------------------------------
  /**
   * This method formats the output of a TEXT type property. The formatted string
   * should be returned. No conversions should be applied to the input string.
   * This function may return null if the property value is null.
   *
   * @param pPropertyName The property name for the TEXT property
   * @param pSchemeName The default scheme (locale) to apply for the output
   * @param pInputValue The text input value to be formatted
   * @return The formatted value as a String
   */
  public String formatText(String pPropertyName, String pSchemeName,
                           Object pInputValue);

  /**
   * This method formats the output of a META type property. The formatted string
   * should be returned. No conversions should be applied to the input string.
   * This function may return null if the property value is null.
   *
   * @param pPropertyName The property name for the META property
   * @param pSchemeName The default scheme (locacle for a date, for example) to apply
   *        for the output (used for dates, for example)
   * @param pPropertyType The type of the property (normally a date)
   * @param pInputValue The input value to be formatted into a String
   * @return The formatted value as a String
   */
  public String formatMeta(String pPropertyName, String pSchemeName,
                           PropertyTypeEnum pPropertyType, Object pInputValue);
}
