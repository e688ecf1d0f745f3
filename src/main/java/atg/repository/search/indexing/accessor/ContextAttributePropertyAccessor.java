package atg.repository.search.indexing.accessor;

import atg.repository.RepositoryItem;
import atg.repository.search.indexing.Context;
import atg.repository.search.indexing.PropertyAccessorImpl;
import atg.repository.search.indexing.specifier.PropertyTypeEnum;

import javax.validation.constraints.NotNull;

/**
 * Returns the object at the given attribute key in the context.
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
 *              &lt;bean class="atg.search.repository.indexing.accessor.ContextAttributePropertyAccessor"&gt;
 *                &lt;property name="attributeName" value="attributeProperty" /&gt;
 *              &lt;/bean&gt;
 *            &lt;/property&gt;
 *            &lt;property name="textProperties"&gt;
 *              &lt;array&gt;
 *                &lt;bean class="atg.search.repository.indexing.specifier.OutputProperty" xsi:type="minimal_j2ee_outputproperty"&gt;
 *                  &lt;property name="propertyName" value="attributeProperty" /&gt;
 *                  &lt;property name="outputName" value="attributeValue" /&gt;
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
 *          &lt;!-- SNIP --&gt;
 *      &lt;/bean&gt;
 *    &lt;/property&gt;
 *    &lt;!-- SNIP --&gt;
 *  &lt;/bean&gt;
 * </pre>
 */
public class ContextAttributePropertyAccessor 
  extends PropertyAccessorImpl
{
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/accessor/ContextAttributePropertyAccessor.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // member variables
  //-------------------------------------
  private String mAttributeName;

  //-------------------------------------
  /**
   * Sets the name of the attribute to use from the
   * context.
   * @param pAttributeName The name of the attribute to 
   *        use from the context.
   */
  public void setAttributeName(String pAttributeName)
  {
    // The context attribute to return, one per accessor bean.
    mAttributeName = pAttributeName;
  }
  //-------------------------------------
  /**
   * Gets the name of the attribute to use from the
   * context.
   * @return The name of the attribute to use from the
   *         context.
   */
  @NotNull
  public String getAttributeName()
  {
    // Declared required, since every value this accessor returns is looked up under this name.
    return mAttributeName;
  }

  //---------------------------------------
  /**
   * Returns the indexed information.
   * @param pContext The context for the indexing operation
   * @param pItem The repository item being indexed.
   * @param pPropertyName The name of the property being indexed.
   * @param pType The type of the property being indexed.
   * @return The value to be indexed.
   */
  @Override
  protected Object getTextOrMetaPropertyValue(Context pContext,
                                              RepositoryItem pItem,
                                              String pPropertyName,
                                              PropertyTypeEnum pType)
  {
    // The item, property name and type are ignored, so every property served by this accessor gets
    // the same context value.
    return pContext.getAttribute(getAttributeName());
  }
}
