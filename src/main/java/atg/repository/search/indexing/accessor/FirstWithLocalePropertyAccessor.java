package atg.repository.search.indexing.accessor;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.dp.DerivationMethod;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dp.FirstWithLocale;
import atg.repository.dp.RepositoryKeyService;
import atg.repository.search.indexing.Context;
import atg.repository.search.indexing.PropertyAccessorImpl;
import atg.repository.search.indexing.specifier.PropertyTypeEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles properties derived with FirstWithLocale, using the
 * locale of the current document in the indexing context.
 *
 * @see atg.repository.dp.FirstWithLocale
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
 *              &lt;bean class="atg.search.repository.indexing.accessor.FirstWithLocalePropertyAccessor"&gt;
 *              &lt;/bean&gt;
 *            &lt;/property&gt;
 *            &lt;property name="textProperties"&gt;
 *              &lt;array&gt;
 *                &lt;bean class="atg.search.repository.indexing.specifier.OutputProperty" xsi:type="minimal_j2ee_outputproperty"&gt;
 *                  &lt;property name="propertyName" value="locale_age" /&gt;
 *                  &lt;property name="outputName" value="locale_age" /&gt;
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
public class FirstWithLocalePropertyAccessor
  extends PropertyAccessorImpl
{
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/accessor/FirstWithLocalePropertyAccessor.java#3 $$Change: 1174377 $";

  /**
   * Should debugging be turned on for this property accessor.
   */
  boolean mLoggingDebug = false;

  /**
   * The key to use for the context cache.
   */
  String mContextCacheKey = getClass().getName() + ".cache";

  /**
   * Sets if debug is being enabled for this property accessor
   *
   * @param pLoggingDebug True if debugging logging should occur.
   */
  public void setLoggingDebug(boolean pLoggingDebug)
  {
    // This flag replaces the inherited isLoggingDebug. Messages go to the context's
    // IndexingOutputConfig, not to this bean's log.
    mLoggingDebug = pLoggingDebug;
  }

  /**
   * @return True if logging debug is turned on for this accessor.
   */
  @Override
  public boolean isLoggingDebug()
  {
    return mLoggingDebug;
  }

  /**
   * Gets the value for a FirstWithLocale property, for the locale
   * of the index task.
   *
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

    if(isLoggingDebug()) {
      pContext.getIndexingOutputConfig().logDebug(
              "FirstWithLocalePropertyAccessor.getTextOrMetaPropertyValue("
              + pItem + " , " + pPropertyName + ")");
    }

    DynamicPropertyDescriptor propDesc = null;
    try {
      // The descriptor object is also the cache key, so each property of each item type gets its
      // own entry.
      propDesc = pItem.getItemDescriptor().getPropertyDescriptor(pPropertyName);
      // A cache hit skips the derivation checks, so each FirstWithLocale property is wrapped once
      // per context.
      ContextFirstWithLocale dmContext =
        getCachedContextFirstWithLocale(pContext, propDesc);
      // Only derived properties are examined. Properties whose method is not FirstWithLocale are
      // never cached and are checked again on every call.
      if(dmContext == null &&
         (propDesc instanceof DerivedPropertyDescriptor)) {
        DerivedPropertyDescriptor dpd =
          (DerivedPropertyDescriptor)propDesc;
        if(dpd.getDerivation() != null) {
          DerivationMethod dm = dpd.getDerivation().getDerivationMethod();
          if(dm instanceof FirstWithLocale) {
            // The wrapper copies the configured method but reads the locale from the context on
            // each derivation, so one cached wrapper serves every document locale.
            dmContext = new ContextFirstWithLocale((FirstWithLocale)dm,
                                                   pContext);
            putCachedContextFirstWithLocale(pContext, propDesc, dmContext);
          } else if(isLoggingDebug()) {
            pContext.getIndexingOutputConfig().logDebug(
              "The property descriptor is not FirstWithLocale for "
                + pPropertyName + " of " + pItem);
          }
        }
      }
      if(dmContext != null) {
        // Derived with the locale of the current document at the time of the call.
        Object objResult = dmContext.derivePropertyValue(pItem);
        if(isLoggingDebug()) {
          pContext.getIndexingOutputConfig().logDebug(
            "The firstWithLocale returned " + objResult + " for "
                + pPropertyName + " of " + pItem + " using locale of "
                + pContext.getCurrentDocumentLocale());
        }
        // Returned even when null. A FirstWithLocale property never falls back to the inherited
        // lookup.
        return objResult;
      } else if(isLoggingDebug()) {
        pContext.getIndexingOutputConfig().logDebug(
                "No derived property descriptor for "
                + pPropertyName + " of " + pItem);
      }
    } catch (RepositoryException e) {
      // Logged as an error whatever the debug flag, then the inherited lookup is tried.
      pContext.getIndexingOutputConfig().logError(e);
    }

    // Fallback for properties that are not derived, are not FirstWithLocale, or failed lookup.
    return super.getTextOrMetaPropertyValue(pContext,
                                            pItem,
                                            pPropertyName,
                                            pType);
  }

  /**
   * Gets a cached version of the ContextFirstWithLocale method. Note
   * that the cached version could be null. The ContextFirstWithLocale
   * is based upon the property descriptor. A single context could index
   * multiple item types and multiple properties.
   *
   * @param pContext The context for the indexing operation.
   * @param pPropertyDescriptor The property descriptor to search with
   *        in the cache.
   * @return Gets the cached copy of the context first with locale.
   */
  protected ContextFirstWithLocale getCachedContextFirstWithLocale(Context pContext,
                                     DynamicPropertyDescriptor pPropertyDescriptor)
  {
    // The cache is a map stored as a context attribute, so it lasts as long as the context. No map
    // means nothing is cached yet.
    Map map = (Map)pContext.getAttribute(getContextCacheKey());
    if(map == null) {
      return null;
    }
    ContextFirstWithLocale result =
      (ContextFirstWithLocale)map.get(pPropertyDescriptor);

    return result;
  }

  /**
   * Puts an entry into the cached copy of context first with locale.
   * A single context could index multiple item types and multiple
   * properties.
   *
   * @param pContext The context for the indexing operation.
   * @param pPropertyDescriptor The property descriptor to index with
   *        in the cache.
   * @param pContextFirstWithLocale The first with locale to store
   *        in the cache.
   */
  protected void putCachedContextFirstWithLocale(Context pContext,
                                DynamicPropertyDescriptor pPropertyDescriptor,
                                ContextFirstWithLocale pContextFirstWithLocale)
  {
    Map map = (Map)pContext.getAttribute(getContextCacheKey());
    if(map == null) {
      // Created on the first put and stored under getContextCacheKey().
      map = new HashMap();
      pContext.setAttribute(getContextCacheKey(), map);
    }
    map.put(pPropertyDescriptor, pContextFirstWithLocale);
  }

  /**
   * Provides the locale of the current document in the context.
   */
  static class ContextLocaleRepositoryKeyService implements RepositoryKeyService
  {
    /**
     * The current context from which to get the
     * locale.
     */
    Context mContext;

    /**
     * Constructor
     * @param pContext The context from which to get the
     *        locale.
     */
    ContextLocaleRepositoryKeyService(Context pContext)
    {
      mContext = pContext;
    }

    /**
     * Provides the locale of the current document in the context.
     * @return the locale object of the current document.
     */
    public Object getRepositoryKey()
    {
      // Read on every call, so the key follows the context's current document.
      return mContext.getCurrentDocumentLocale();
    }
  }

  /**
   * Provides a First with Locale derivation method that always gets
   * the current locale from the context.
   */
  static class ContextFirstWithLocale extends FirstWithLocale
  {
    /**
     * Constructor
     * @param pFirstWithLocale The derivation method to copy the settings from
     * @param pContext The context from which to get the locale
     */
    ContextFirstWithLocale(FirstWithLocale pFirstWithLocale,
                           Context pContext)
    {
      // Takes over the settings of the property's own FirstWithLocale, then replaces its key
      // service so the locale comes from the context.
      setFrom(pFirstWithLocale);
      setKeyService(new ContextLocaleRepositoryKeyService(pContext));
    }
  }

  /**
   * The key to get the context cache for FirstWithLocale from the context.
   *
   * @return the context cache key.
   */
  public String getContextCacheKey()
  {
    // Built from the runtime class name plus ".cache". Instances of one class share a map in a
    // given context, while subclasses get their own.
    return mContextCacheKey;
  }
}
