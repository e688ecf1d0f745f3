package atg.repository.search.indexing.formatter;

import atg.repository.search.indexing.PropertyFormatter;
import atg.repository.search.indexing.specifier.OutputProperty;
import atg.repository.search.indexing.specifier.PropertyTypeEnum;

import java.util.Date;

/**
 * Default Implementation of the PropertyFormatter.
 */
public class PropertyFormatterImpl implements PropertyFormatter {

    //-------------------------------------
    /**
     * The class version string
     */
    public static String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/" +
        "src/classes/atg/repository/search/indexing/formatter/" +
        "PropertyFormatterImpl.java#3 $$Change: 1174377 $";

    //-------------------------------------
    //-------------------------------------
    /**
     * Formats a given value.
     *
     * @param pPropertyName the name of the property, null if not a property
     * @param pOutputPropertyName the name of the output property as configured
     * @param pType the type of the value, null if a custom type.
     * @param pValue the original value.
     * @return The formatted String.
     */
    protected String format (String pPropertyName,
                             String pOutputPropertyName,
                             PropertyTypeEnum pType,
                             Object pValue) {
        // Null objects return an empty string.
        if (null == pValue) {
            return "";
        }
        // Integer & Date field types need a lot of work..
        if (pType == OutputProperty.PROP_TYPE_INTEGER || pType == OutputProperty.PROP_TYPE_DATE) {
            // Dates are converted into a time second value
            if (pValue instanceof Date) {
                // Dates become whole seconds since the epoch; integer division drops the
                // milliseconds, so getTime() 1234567 gives 1234.
                pValue = new Long (((Date)pValue).getTime() / 1000);
            } else if (pValue instanceof Number) {
                // Any other Number is cut to a long, so 3.9 is written as "3" and a BigInteger
                // beyond the long range wraps.
                pValue = new Long (((Number)pValue).longValue());
            }
        }
        // Values of other types, and integer or date values that are neither Date nor Number, use
        // their own toString.
        return pValue.toString();
    }

    //-------------------------------------
    /**
     * Formats the given String into a format indexable by this indexing
     * plugin.
     *
     * @param pPropertyName the name of the property, null if not a property
     * @param pOutputPropertyName the name of the output property as configured
     * @param pValue the original value.
     * @return The formatted String.
     */
    @Override
    public String formatText (String pPropertyName, String pOutputPropertyName, Object pValue) {
        // Text is always tagged as unknown, so the integer and date conversions never apply here
        // and a Date keeps its Date.toString form.
        return format (pPropertyName, pOutputPropertyName, OutputProperty.PROP_TYPE_UNKNOWN, pValue);
    }

    //-------------------------------------
    /**
     * Formats a given value, tagged with the give type.
     *
     * @param pPropertyName the name of the property, null if not a property
     * @param pOutputPropertyName the name of the output property as configured
     * @param pType the type of the value, null if a custom type.
     * @param pValue the original value.
     * @return The formatted String.
     */
    @Override
    public String formatMeta (String pPropertyName, String pOutputPropertyName, PropertyTypeEnum pType, Object pValue) {
        // The caller's type decides the conversion; a null type matches neither constant, so the
        // value is formatted with toString.
        return format (pPropertyName, pOutputPropertyName, pType, pValue);
    }
}
