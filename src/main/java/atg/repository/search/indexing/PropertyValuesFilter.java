package atg.repository.search.indexing;

/**
 * Objects that implements this interface can be used in IndexingOutputConfig
 * as filters for property values.  The filter() method should eliminate any
 * values that should not pass thru the specified annotated pipeline.
 * filter() can return null to eliminate all values.
 * The SecurityConstraints will always have the out-of-box format.
 * <p>
 * To use, the following should be added to an IndexingOutputConfig:
 * </p>
 * <pre>
 *   <property name="propertyFilter" value="*APROPERTYFILTER"/>
 * </pre>
 * <br>
 * <br>
 * For the property remapping example, when remapping a Text
 * property to a Meta property, the reverseFilter value would get called
 * with the Meta property value types inputs formatted to Text, using the
 * Meta property's scheme.  This enables the text value we output to the
 * index to be valid for consideration under its original interpretation
 * with the Text pipeline.
 * <pre>
 * Example:  we have an indexing-output property:
 *              properties Text maptoprop myArray:hereName
 *           where myArray[hereName] contains
 *              02-07-1999 hereName.hereId
 *           with scheme ascending-date.
 * 
 *           and furthermore, in the config there are 2 PropertyFilters:
 *             events1 = maptoprop:myArray:hereName
 *             events2 = maptoprop
 *                          (this 2nd filter never sees values from the DRP accessor)
 *
 *       (1) The DRP impl returns the value twice for this example,
 *           under 2 different property names.
 *           For looking up the annotated pipeline options, these
 *           are mapped to the original property name:  myArray:hereName
 *
 *       (2) The DRP value handles trying to remap the property
 *           to the meta property "maptoprop".
 *
 *       (3) The Loader then calls filter() with "myArray:hereName",
 *           requesting values of type Text, which gives us an
 *           original value of 02071999.hereName.hereId, since
 *           we are reversing the meta property value type's formatting.
 *
 *       (4) This reverse-filtered value gets added to the vector
 *           of values for the replacement property which is indexed
 *           and the index-rev property is specified with scheme "ascending-date".
 *
 *       (5) All the replacement values are then collected into a single
 *           vector and sent to the output through the normal routine.
 *
 *       (6) Since this is a Meta type property, they are next sent
 *           to the remapper to massage the values, in this case
 *           returning events1 and null for events2, throwing away
 *           that value, which is just fine and we don't output it.
 * </pre>
 *
 */

public interface PropertyValuesFilter
{
  /**
   * Fields declared in an interface are implicitly final. An implementation of filter() may return
   * null to drop every value. Names of the form "myArray:hereName" carry the real property before
   * the ':'. Input arrays arrive in the out-of-box format, and applyAfterFormatting() decides
   * whether filtering runs on formatted values.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/PropertyValuesFilter.java#3 $$Change: 1174377 $";


  /**
   * Apply the filter to pInputValues.  The first part
   * of the property name (before ':') is the real property
   * (before using PropertyCopier).  pInputValues will
   * be in the out-of-box format.
   */
  public ValueAndSecurity[] filter (String pPropertyName, ValueAndSecurity[] pInputValues);


  /**
   * If applyAfterFormatting() is true, this tells 
   * whether to "use" the new values, or old values
   * with the new SecurityConstraints.
   * @see #applyAfterFormatting
   */
  public boolean applyAfterFormatting ();


  /**
   * A PropertyValuesFilter with the ability to reverse-filter
   * meta property values so they can be treated as text.
   * @see #reverseFilter
   */
  public interface ReversiblePropertyValuesFilter
  extends PropertyValuesFilter
  {
    /**
     * This is used for the case we remap a Text property
     * to a Meta property.  Called with the Meta property
     * value types.  pInputValues will be in the out-of-box
     * format.
     */
    public ValueAndSecurity[] reverseFilter (String pPropertyName, ValueAndSecurity[] pInputValues);
  } // ReversiblePropertyValuesFilter

} // PropertyValuesFilter
