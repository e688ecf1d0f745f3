package atg.repository.search.indexing.accessor;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.util.StringUtils;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.search.indexing.Context;
import atg.repository.search.indexing.PropertyAccessorImpl;
import atg.repository.search.indexing.specifier.PropertyTypeEnum;
import atg.service.dynamo.LangLicense;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Gets values from the value provider using dynamic beans to calculate the values
 * of properties based on the property name.  If the derived value is a single value,
 * then its alphanumeric form is returned.  If the value
 * is a collection, then a collection of strings is returned.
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
 *            &lt;property name="propertyAccessor"&gt;
 *              &lt;bean class="atg.search.repository.indexing.accessor.AlphaNumericPropertyAccessor"&gt;
 *              &lt;/bean&gt;
 *            &lt;/property&gt;
 *            &lt;property name="textProperties"&gt;
 *              &lt;array&gt;
 *                &lt;bean class="atg.search.repository.indexing.specifier.OutputProperty" xsi:type="minimal_j2ee_outputproperty"&gt;
 *                  &lt;property name="propertyName" value="location.name" /&gt;
 *                  &lt;property name="outputName" value="name" /&gt;
 *                  &lt;property name="securityAttributes"&gt;
 *                    &lt;list /&gt;
 *                  &lt;/property&gt;
 *                  &lt;property name="writeable" value="true" /&gt;
 *                &lt;/bean&gt;
 *                &lt;bean class="atg.search.repository.indexing.specifier.OutputProperty" xsi:type="minimal_j2ee_outputproperty"&gt;
 *                  &lt;property name="propertyName" value="supportedLocales" /&gt;
 *                  &lt;property name="outputName" value="locales" /&gt;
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
 */
public class AlphaNumericPropertyAccessor
  extends PropertyAccessorImpl
{
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/accessor/AlphaNumericPropertyAccessor.java#3 $$Change: 1174377 $";

  // Define my resources
  static final String MY_RESOURCE_NAME = "atg.repository.search.indexing.Resources";

  // Cache local copy of the ResourceBundle
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  /**
   * Returns the meta property value for the given property name.
   *
   * @param pContext The context for the indexing operation
   * @param pItem The repository item being indexed.
   * @param pPropertyName The name of the property being indexed.
   * @param pType The type of the property being indexed.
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
      // A null item or empty name returns null without a lookup. Only meta values are overridden
      // here; text values are left to PropertyAccessorImpl.
      return null;
    }

    //-------------------------------------
    // Lookup the property using dynamic
    // beans.
    //-------------------------------------
    Object val = null;
    try
    {
      // The name may be a dotted path, such as "location.name" in the example above.
      val = DynamicBeans.getSubPropertyValue(pItem, pPropertyName);
    }
    catch (PropertyNotFoundException exc)
    {
      // A missing property only logs at debug level and leaves the value null. A repository
      // failure while building that message is ignored.
      try
      {
        if (isLoggingDebug())
        {
          logDebug("Unable to locate property '" + pPropertyName + " in item " + pItem.getItemDisplayName() +
                   " of type " + pItem.getItemDescriptor().getItemDescriptorName());
        }
      }
      catch (RepositoryException ignore) {}
    }

    //-------------------------------------
    // If we have a value then let's
    // return an alphanumeric string value.
    //-------------------------------------
    if (val != null)
    {
      // Collection elements are turned into strings with toString only, not reduced to
      // alphanumerics. Sets become HashSets, which do not keep element order; any other collection
      // becomes an ArrayList.
      if (val instanceof Collection)
      {
        Collection newValues = null;
        if (val instanceof Set)
        {
          newValues = new HashSet();
        }
        else
        {
          newValues = new ArrayList();
        }

        Iterator iterator = ((Collection)val).iterator();
        while (iterator.hasNext())
        {
          Object value = iterator.next();
          newValues.add(value.toString());
        }
        val = newValues;
      }
      else
      {
        // A single value is reduced by StringUtils.alphaNumericOnly after toString.
        String value = val.toString();
        val = StringUtils.alphaNumericOnly(value);
      }
    }

    return val;
  }
}
