package atg.repository.search.indexing.accessor;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.annotation.Service;
import atg.repository.RepositoryItem;
import atg.repository.search.indexing.Context;
import atg.repository.search.indexing.PropertyAccessor;
import atg.repository.search.indexing.PropertyAccessorImpl;
import atg.repository.search.indexing.specifier.PropertyTypeEnum;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * Finds values using a list of accessors.  Accessors added to the list
 * are queried in the order in which they are added.  The first non null
 * value returned by an accessor is used.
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
 *              &lt;bean class="atg.search.repository.indexing.accessor.ChainingPropertyAccessor"&gt;
 *                &lt;property name="propertyAccessorList"&gt;
 *                  &lt;list&gt;
 *                    &lt;bean class="atg.search.repository.indexing.accessor.AlphaNumericPropertyAccessor"&gt;
 *                    &lt;/bean&gt;
 *                    &lt;bean class="atg.search.repository.indexing.accessor.MapPropertyAccessor"&gt;
 *                    &lt;/bean&gt;
 *                  &lt;/list&gt;
 *                &lt;/property&gt;
 *              &lt;/bean&gt;
 *            &lt;/property&gt;
 *            &lt;property name="textProperties"&gt;
 *              &lt;array&gt;
 *                &lt;bean class="atg.search.repository.indexing.specifier.OutputProperty" xsi:type="minimal_j2ee_outputproperty"&gt;
 *                  &lt;property name="propertyName" value="arrayProperty.intProperty" /&gt;
 *                  &lt;property name="outputName" value="arrayProperty.intProperty" /&gt;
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
@Service(requiredProperties={"propertyAccessorList"})
public class ChainingPropertyAccessor
  extends PropertyAccessorImpl
{
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/accessor/ChainingPropertyAccessor.java#3 $$Change: 1174377 $";

  // Define my resources
  static final String MY_RESOURCE_NAME = "atg.repository.search.indexing.Resources";

  // Cache local copy of the ResourceBundle
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  /**
   * @beaninfo description This is a list of accessors that are used to search for properties.
   *           The list is ordered, first item gets first chance of finding the property, if the
   *           property value is null, then the second item searches for the one and so on.
   */
  private PropertyAccessor []mPropertyAccessorList;

  //------------------------------------------------
  /**
   * Sets an array of <code>PropertyAccessor</code> objects.
   * @param pPropertyAccessorList the array of property accessors to set
   */

  public void setPropertyAccessorList(PropertyAccessor[] pPropertyAccessorList)
  {
    // The array is kept as given. Its order is the order of precedence for every lookup.
    mPropertyAccessorList = pPropertyAccessorList;
  }

  //------------------------------------------------
  /**
   * Returns an array of <code>PropertyAccessor</code> objects.
   * @return the array of property accessors
   */
  public PropertyAccessor[] getPropertyAccessorList()
  {
    return mPropertyAccessorList;
  }

  //---------------------------------
  /**
   * Returns the meta property value for the given property name.
   * Each of the property accessors is called in the order in which they are defined.
   * As soon as one accessor returns a non null value the value is returned.
   *
   * @param pContext The context for the indexing operation
   * @param pItem The repository item being indexed.
   * @param pPropertyName The name of the property being indexed.
   * @param pType The type of the property being indexed.
   * @return The value to be indexed.
   */
  @Override
  public Object getMetaPropertyValue (Context pContext,
                                      RepositoryItem pItem,
                                      String pPropertyName,
                                      PropertyTypeEnum pType)
  {
      //-------------------------------------
      // Validate the inputs
      //-------------------------------------
      if ( (pItem == null) ||
           (StringUtils.isEmpty(pPropertyName) == true) )
      {
        // A null item or empty name returns null without asking any accessor and without a
        // warning.
        return null;
      }

      Object value = null;

      //-------------------------------------
      // Validate the property accessors
      //-------------------------------------
      if ( (mPropertyAccessorList != null) && 
           (mPropertyAccessorList.length != 0) )
      {
        // The first non-null value wins, and later accessors are not called. In the example above,
        // MapPropertyAccessor is asked only when AlphaNumericPropertyAccessor returns null.
        for (int i=0; i<mPropertyAccessorList.length; i++)
        {
          value = 
            mPropertyAccessorList[i].getMetaPropertyValue(pContext,
                                                          pItem,
                                                          pPropertyName,
                                                          pType);

          // Only null moves on to the next accessor, so an empty string or empty collection ends
          // the chain.
          if (value != null)
          {
            return value;
          }
        }
      }
      else
      {
        // A missing or empty list logs a warning on every call and yields null.
        if (isLoggingWarning() == true)
        {
          logWarning(ResourceUtils.getMsgResource("warningNoPropertyAccessors",
                                     MY_RESOURCE_NAME, sResourceBundle));
        }
      }

      // This is null when every accessor returned null.
      return value;
    }

  //---------------------------------
  /**
   * Returns the text property value for the given property name.
   * Each of the property accessors is called in the order in which they are defined.
   * As soon as one accessor returns a non null value the value is returned.
   *
   * @param pContext      The context for the indexing operation
   * @param pItem          The repository item being indexed.
   * @param pPropertyName  The name of the property being indexed.
   * @return The value to be indexed.
   */
  @Override
  public Object getTextPropertyValue (Context pContext,
                                      RepositoryItem pItem,
                                      String pPropertyName)
  {
      //-------------------------------------
      // Validate the inputs
      //-------------------------------------
      if ( (pItem == null) ||
           (StringUtils.isEmpty(pPropertyName) == true) )
      {
        return null;
      }

      Object value = null;

      //-------------------------------------
      // Validate the property accessors
      //-------------------------------------
      if ( (mPropertyAccessorList != null) &&
           (mPropertyAccessorList.length != 0) )
      {
        // Same precedence rule as for meta values. Other lookups, such as sub items and security
        // constraints, are not chained and use the inherited behaviour.
        for (int i=0; i<mPropertyAccessorList.length; i++)
        {
          value =
            mPropertyAccessorList[i].getTextPropertyValue(pContext,
                                                          pItem,
                                                          pPropertyName);
          // Only null moves on to the next accessor.
          if (value != null)
          {
            return value;
          }
        }
      }
      else
      {
        if (isLoggingWarning() == true)
        {
          logWarning(ResourceUtils.getMsgResource("warningNoPropertyAccessors",
                                     MY_RESOURCE_NAME, sResourceBundle));
        }
      }

      return value;
    }
}
