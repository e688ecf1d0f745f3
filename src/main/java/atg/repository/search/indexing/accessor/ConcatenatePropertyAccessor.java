package atg.repository.search.indexing.accessor;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.annotation.Service;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.search.indexing.Context;
import atg.repository.search.indexing.PropertyAccessorImpl;
import atg.repository.search.indexing.specifier.PropertyTypeEnum;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * This property accessor is responsible for taking a set of repository property values and
 * concatenating them together into a single value to be indexed. 
 * <p>
 * <b>Note:</b><br>
 * Once the property has been setup to use the ConcatenatePropertyAccessor via the 
 * propertyAccessor property in the bean definition work flow, the propertyAccessor property
 * associated with the MVEL property definition must point to this ConcatenatePropertyAccessor bean.
 * 
 * <h1>Example Xml File:</h1>
 * <pre>
 *  &lt;bean name="..." class="atg.search.repository.indexing.IndexServiceEngine"&gt;
 *    &lt;!-- SNIP --&gt;
 *    &lt;property name="documentBuilder"&gt;
 *      &lt;bean class="atg.search.repository.indexing.specifier.IndexingConfigByEvent"&gt;
 *        &lt;property name="itemToIndex"&gt;
 *          &lt;bean class="atg.search.repository.indexing.specifier.OutputItemSpecifier" &gt;
 *            &lt;property name="itemName"&gt;
 *              &lt;value&gt;test&lt;/value&gt;
 *            &lt;/property&gt;
 *            &lt;property name="itemRepository"&gt;
 *              &lt;value&gt;/atg/test/TestRepository&lt;/value&gt;
 *            &lt;/property&gt;
 *            &lt;!-- SNIP --&gt;
 *            &lt;property name="keyPropertyManager"&gt;
 *              &lt;bean class="atg.search.repository.indexing.specifier.OutputKeyProperty"&gt;
 *                &lt;property name="outputValueName" value="id" /&gt;
 *                &lt;property name="repositoryPropertyName" value="id" /&gt;
 *              &lt;/bean&gt;
 *            &lt;/property&gt;
 *            &lt;property name="textProperties"&gt;
 *              &lt;array&gt;
 *                &lt;bean class="atg.search.repository.indexing.specifier.MVELOutputProperty"&gt;
 *                  &lt;property name="outputTypeManager"&gt;
 *                    &lt;bean class="atg.search.repository.indexing.specifier.OutputTypeManagerByPropertyName"&gt;
 *                      &lt;property name="defaultMode" value="dynamic" /&gt;
 *                    &lt;/bean&gt;
 *                  &lt;/property&gt;
 *                  &lt;property name="propertyName" value="CombinePropertyAccessorExample" /&gt;
 *                  &lt;property name="propertyAccessor"&gt;
 *                    &lt;bean class="atg.search.repository.indexing.accessor.ConcatenatePropertyAccessor"&gt;
 *                      &lt;property name="targetProperty" value="CombinePropertyAccessorExample" /&gt;
 *                      &lt;property name="sourceProperties" value="stringProperty,location.name" /&gt;
 *                    &lt;/bean&gt;
 *                  &lt;/property&gt;
 *                  &lt;property name="securityAttributes"&gt;
 *                    &lt;list /&gt;
 *                  &lt;/property&gt;
 *                  &lt;property name="writeable" value="true" /&gt;
 *                &lt;/bean&gt;
 *              &lt;/array&gt;
 *            &lt;/property&gt;
 *          &lt;/bean&gt;
 *        &lt;/property&gt;
 *        &lt;property name="updateOutputs"&gt;
 *          &lt;list&gt;
 *            &lt;bean class="atg.search.repository.indexing.output.SolrUpdateOutput" xsi:type="out_solr_update"&gt;
 *              &lt;property name="indexConfiguration" ref="solrConfiguration" /&gt;
 *              &lt;property name="itemTypeProperty" value="true" /&gt;
 *            &lt;/bean&gt;
 *          &lt;/list&gt;
 *        &lt;/property&gt;
 *        &lt;!-- SNIP --&gt;
 *      &lt;/bean&gt;
 *    &lt;/property&gt;
 *    &lt;!-- SNIP --&gt;
 *  &lt;/bean&gt;
 * </pre>
 * 
 * @beaninfo description This property accessor is was designed to concatenate 
 *           multiple values into a single value to be indexed.  This Accessor 
 *           concatenates the source values by the order that they are listed. 
 *           The delimiter, a space by default, is put between each value concatenated.
 */
@Service (requiredProperties={"sourceProperties", "targetProperty", "delimiter"})
public class ConcatenatePropertyAccessor
  extends PropertyAccessorImpl
{
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/accessor/ConcatenatePropertyAccessor.java#3 $$Change: 1174377 $";

  // Define my resources
  static final String MY_RESOURCE_NAME = "atg.repository.search.indexing.Resources";

  // Cache local copy of the ResourceBundle
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  private String []mSourceProperties;
  private String   mTargetProperty;

  /**
   * Sets the source repository properties values to be concatenated together. 
   *
   * @lipSpoken sourcePropertyList
   * @lipSpoken : 
   * @lipSpoken value
   * @lipSpoken a
   * @lipSpoken comma-separated
   * @lipSpoken list
   * @lipSpoken of
   * @lipSpoken repository
   * @lipSpoken :
   * @lipSpoken property names
   *
   * @param pSourceProperties - the list of property names
   */
  public void setSourceProperties(String[] pSourceProperties)
  {
    mSourceProperties = pSourceProperties;
  }

  /**
   * Returns the source property names.
   *
   * @return - List of the source property names 
   */
  public String[] getSourceProperties()
  {
    return mSourceProperties;
  }

  /**
   * Sets the property name to be indexed with the concatenated value. 
   *
   * @lipSpoken target
   * @lipSpoken property
   * @lipSpoken name
   * @lipSpoken :
   * @lipSpoken value
   * @lipSpoken property
   * @lipSpoken name
   *
   * @param pTargetProperty - the target property name
   */
  public void setTargetProperty(String pTargetProperty)
  {
    mTargetProperty = pTargetProperty;
  }

  /**
   * Returns the property name to be used for the target property value. 
   *
   * @return - the target property name
   */
  public String getTargetProperty()
  {
    return mTargetProperty;
  }

  /**
   * Sets the delimiter to be used as a seperator between the concatenated values. 
   *
   * @lipSpoken delimiter
   * @lipSpoken :
   * @lipSpoken string
   * @lipSpoken delimiter value
   *
   * @param pDelimiter - the delimiter value
   */
  public void setDelimiter(String pDelimiter)
  {
    mDelimiter = pDelimiter;
  }

  /**
   * Returns the delimiter value to be used as a seperator between concatenated values.
   *
   * @return - the delimiter value 
   */
  public String getDelimiter()
  {
    return mDelimiter;
  }

  // A space by default. A null delimiter set later also falls back to a space when values are
  // joined.
  private String   mDelimiter = " ";

  /**
   * Returns the meta property value associated with the index's target property name.
   * The value associated with the target property name is the concatenated value for the given source 
   * property values.
   *
   * @param pContext      The context for the indexing operation
   * @param pItem          The repository item being indexed.
   * @param pPropertyName  The name of the property being indexed.
   * @param pType          The type of the property being indexed.
   *
   * @return The value to be indexed.
   */
  @Override
  public Object getMetaPropertyValue (Context pContext, RepositoryItem pItem,
                                      String pPropertyName, PropertyTypeEnum pType)
  {
    //-------------------------------------
    // Validate input
    //-------------------------------------
    if ( (pItem == null) ||
         (StringUtils.isEmpty(pPropertyName) == true) )
    {
      // A null item or empty name returns null before the target name is checked.
      return null;
    }

    String delimiter = getDelimiter();

    if (delimiter == null)
    {
      delimiter = " ";
    }

    // Check property name is target property
    if (getTargetProperty().equals(pPropertyName))
    {
      // Starts as null so the first value is added without a leading delimiter. It stays null when
      // no source value is usable.
      String value = null;
      String[] sourceProperties = getSourceProperties();

      // Values are joined in the order of sourceProperties. With sources
      // "stringProperty,location.name" holding "red" and "main", and the default delimiter, the
      // result is "red main".
      for (int i=0; i<sourceProperties.length; i++)
      {
        // Null entries in the source list are skipped.
        if (sourceProperties[i] != null)
        {
          String val = null;

          //-------------------------------------
          // Lookup the property using dynamic
          // beans.
          //-------------------------------------
          try
          {
            // Source names may be dotted paths. Any non-null value is joined through toString.
            Object val2 = DynamicBeans.getSubPropertyValue(pItem, sourceProperties[i]);

            if (val2 != null)
            {
              val = val2.toString();
            }
          }
          catch (PropertyNotFoundException exc)
          {
            // A missing source property only logs at debug level and counts as absent.
            try
            {
              if (isLoggingDebug())
              {
                logDebug("Unable to locate property '" + sourceProperties[i] + " in item " +
                         pItem.getItemDisplayName() + " of type " + pItem.getItemDescriptor().getItemDescriptorName());
              }
            }
            catch (RepositoryException ignore) {}
          }

          // Concatenate values together
          if (!StringUtils.isBlank(val))
          {
            // Blank values are skipped entirely, so absent sources never produce doubled
            // delimiters.
            if (value != null)
            {
              value = value + delimiter;
              value = value + val;
            }
            else
            {
              value = val;
            }
          }
        }
      }

      // Null when every source was null, blank or missing.
      return value;
    }
    else
    {
      // This accessor serves only its targetProperty. Any other name logs an error and yields
      // null, which is why the property definition's own propertyAccessor must point at this bean.
      if (isLoggingError())
      {
        String[] args = new String[2];
        args[0] = pPropertyName;
        args[1] = getTargetProperty();

        logError(ResourceUtils.getMsgResource("errorPropertyDoesNotMatchTargetProperty",
                                 MY_RESOURCE_NAME, sResourceBundle, args));
      }
      return null;
    }
  }
}
