package atg.repository.search.indexing.producer;

import atg.multisite.SiteContext;
import atg.multisite.SiteContextException;
import atg.multisite.SiteContextManager;
import atg.multisite.SiteMembershipManager;
import atg.multisite.SiteRepositoryImpl;
import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.search.indexing.Context;
import atg.repository.search.indexing.IndexingOutputConfig;
import atg.repository.search.indexing.Utils;
import atg.repository.search.indexing.VariantProducer;
import atg.servlet.DynamoHttpServletRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of the <code>VariantProducer </code> interface which will set
 * the sites against which a document is to be indexed. This implementation
 * adds the ids of the sites to which a document passed to its
 * <code>prepareNextVariant</code> method is 'a member' to the unique
 * parameter map supplied to that method.
 */

public class UniqueSiteVariantProducer
  extends GenericService
  implements VariantProducer, UpdateFromRequestVariantProducer
{
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/producer/UniqueSiteVariantProducer.java#4 $$Change: 1179550 $";

  public static final String CONTEXT_UNIQUE_PARAM_NAME = "siteId";

  /**
   * For variant producers using context memberships to calculate
   * potential siteIDs the value (String[]) retrieved by this
   * context attribute name will be used in calculating the
   * next unique parameter map.
   */
  public static final String SITE_CONTEXT_VALUES_NAME = "atg.siteVariantProducer.siteValues";
  
  /**
   * A constant used in restoring request state.
   **/
  public static final String NO_UPDATE = "NO_UPDATE";
  
  /**
   * Name of the context attribute which will be used to hold the 
   * previous index into the site ID values.
   */
  public static final String SITE_CONTEXT_VALUES_INDEX = "atg.siteVariantProducer.siteValuesIndex";

  /**
   * Name for global attribute for all site IDs.
   */
  public static final String GLOBAL_SITE_CONTEXT_VALUES_NAME = "atg.siteVariantProducer.globalSiteValues";

  /**
   * The property used to store the id of the current site in the unique
   * parameter map
   */
  private String mContextUniqueParamName = CONTEXT_UNIQUE_PARAM_NAME;

  /**
   * SiteContextManager object used both for finding siteIds from context memberships for items
   * and for finding a site to set on the search request.
   */
  private SiteContextManager mSiteContextManager;

  public String getContextUniqueParamName() {
      return mContextUniqueParamName;
  }

  /**
   * Set name of property used to store siteId.
   */
  public void setContextUniqueParamName (String pName) {
      mContextUniqueParamName = pName;
  }

  public void setSiteContextManager(SiteContextManager pSiteContextManager)
  {
      mSiteContextManager = pSiteContextManager;
  }

  public SiteContextManager getSiteContextManager()
  {
      return mSiteContextManager;
  }


  /**
   * The name of the languages property for the sites.  This defaults to null.  Set name
   * to languages if it is in your site configuration.  If it is not specified,
   * variants will use all available site IDs.  If limitSiteVariantsToCurrentLanguage is
   * true, the site languages will be consulted to create variants for sites that
   * support the current locale.
   */
  protected String mLanguagesPropertyName = null;
  public String getLanguagesPropertyName() { return mLanguagesPropertyName; }
  public void setLanguagesPropertyName(String pLanguagesPropertyName)
  {
    mLanguagesPropertyName = pLanguagesPropertyName;
  }


  //-------------------------------------
  // property: LimitSiteVariantsToCurrentLanguage
  private boolean mLimitSiteVariantsToCurrentLanguage;
  public void setLimitSiteVariantsToCurrentLanguage(boolean pLimitSiteVariantsToCurrentLanguage) 
  { 
    mLimitSiteVariantsToCurrentLanguage = pLimitSiteVariantsToCurrentLanguage; 
  }
  public boolean isLimitSiteVariantsToCurrentLanguage() { return mLimitSiteVariantsToCurrentLanguage; }  
  //-------------------------------------
  // property: ForceAllSites
  private boolean mForceAllSites;
  /** 
   * If true, use all sites rather than just the sites the document
   * is a member of.
   **/
  public void setForceAllSites(boolean pForceAllSites) { mForceAllSites = pForceAllSites; }
  /** If true, use all sites rather than just the sites the document
   * is a member of.
   **/
  public boolean isForceAllSites() { return mForceAllSites; }
  //-------------------------------------
  public boolean prepareNextVariant(Context pContext,
                                    String pPropertyName,
                                    RepositoryItem pItem,
                                    int pIndex,
                                    Map pUniqueParams)
  {
    // siteIds stays null when no sites are found or a lookup fails, and the method then returns
    // false.
    String[] siteIds = null;
    int index;

    /**
     * Check if this is the first time through 
     */
    StringBuilder sitesPropertyName = new StringBuilder();
    StringBuilder siteGroupsPropertyName = new StringBuilder();
    // Index 0 builds the site list for the item and stores it in the context. Later indexes read
    // it back with the position last used, so the calls for one item must run in order, starting
    // at 0.
    if (pIndex == 0) {
      
      try {        
        if (!isForceAllSites()) {
          if (pItem.getItemDescriptor().isContextMembershipEnabled()) {
            Collection siteContextValues = pItem.getContextMemberships();
            siteContextValues =
               SiteMembershipManager.getSiteMembershipManager().getSiteIds(
                  siteContextValues);
            // An item with no site memberships gets no site variant.
            if(siteContextValues != null && siteContextValues.size() > 0)
            {
              Set<String> ids = new HashSet<String>();
              ids.addAll(SiteMembershipManager.getSiteMembershipManager().
                getSiteIds(siteContextValues));
              // Only sites known to the index info are kept. The HashSet drops duplicates, so the
              // order of siteIds is unspecified.
              ids.retainAll(pContext.getIndexInfo().getSiteIndexInfo().getSiteIDs());
              siteIds = ids.toArray(new String[ids.size()]);
            }
          }
          else // we use sites/siteGroups in item instead of context memberships
          {
            // Without context memberships, site ids come from the item's sites and site groups
            // properties, and only when those property names can be found.
            if(Utils.getSiteAndSiteGroupsPropertyNames(pItem.getItemDescriptor(), pContext, sitesPropertyName, siteGroupsPropertyName)) {
              Set<String> sites = Utils.getSiteIdsFromSiteProperties(pItem, sitesPropertyName.toString(), siteGroupsPropertyName.toString());
              siteIds = sites.toArray(new String[sites.size()]);
            }
          }
        }
        else
        {
          // With forceAllSites, the full site list is built once and shared through a global
          // attribute for all items.
          siteIds = (String[])pContext.getGlobalAttribute(GLOBAL_SITE_CONTEXT_VALUES_NAME);
          if(siteIds == null)
          {
            
            synchronized(this)
            {
              // The list is read again inside the lock, so concurrent callers build and publish it
              // only once.
              siteIds = (String[])pContext.getGlobalAttribute(GLOBAL_SITE_CONTEXT_VALUES_NAME);
              if(siteIds == null)
              {
                RepositoryItem[] items = getSiteContextManager().getSiteManager().getAllSites();
                ArrayList<String> listIds = new ArrayList<String>(items.length);
                for(RepositoryItem itemCur: items)
                  listIds.add(itemCur.getRepositoryId());
                siteIds = listIds.toArray(new String[0]);
                pContext.setGlobalAttribute(GLOBAL_SITE_CONTEXT_VALUES_NAME, siteIds);
              }
            }
          }
        }
        
      } catch (RepositoryException re) {
        // Lookup errors are logged rather than thrown, so indexing carries on with whatever
        // siteIds holds.
        vlogError(re, "Error getting context memberships from {0.repositoryId}",
          pItem);
      }
      catch(SiteContextException se)
      {
        vlogError(se, "Error getting site ids from {0.repositoryId}", pItem);
      }
      pContext.setAttribute(SITE_CONTEXT_VALUES_NAME, siteIds);
      pContext.setAttribute(SITE_CONTEXT_VALUES_INDEX, 0);
      index = 0;
    } else {
      siteIds = (String[])pContext.getAttribute(SITE_CONTEXT_VALUES_NAME);

      index = ((Integer)pContext.getAttribute(SITE_CONTEXT_VALUES_INDEX)).intValue();
      // continue after the last site index that was used
      index++;
    }

    // no sites found for this item
    if (siteIds == null) {
      return false;
    }

    // Sites rejected by allowSiteId are skipped. For example, with siteIds {a, b, c} and b
    // rejected, the variants are a then c, and the stored index jumps from 0 to 2.
    while((index < siteIds.length) && (!allowSiteId(pContext, siteIds[index])) )
      index++;

    if (index < siteIds.length) {
      pUniqueParams.put(getContextUniqueParamName(), siteIds[index]);
      pContext.setAttribute("atg.siteVariantProdcer.siteValue", siteIds[index]);
      pContext.setAttribute(SITE_CONTEXT_VALUES_INDEX, index);
      return true;
    } else {
      // After the last site, the param and the context attributes are cleared so the next item
      // starts without stale site state.
      pUniqueParams.put(getContextUniqueParamName(), null);
      pContext.setAttribute(SITE_CONTEXT_VALUES_NAME, null);
      pContext.setAttribute(SITE_CONTEXT_VALUES_INDEX, null);
      pContext.setAttribute("atg.siteVariantProdcer.siteValue", null);
      return false;
    }
  }


  /**
   * Checks if the site is allowed for the current document being indexed.  This
   * is determined by:
   * 1. If limitSiteVariantsToCurrentLanguage is false, all sites are allowed.
   * 2. Get the list of languages for the site.  If none, allow the site.
   * 3. Get the current locale from the context.  If currentLocale is null, allow the site.
   * 4. Otherwise, only allow this site if the language is in the list of
   *    site languages.
   * 
   * @param pContext The indexing context
   * @param pSiteId is the Id of the site that we will check  (algorithm described above)
   */  
  protected boolean allowSiteId(Context pContext, String pSiteId)
  {
    if(!isLimitSiteVariantsToCurrentLanguage())
      return true;
    
    // A null site id is rejected only when language limiting is on. Otherwise the check above has
    // already allowed it.
    if(pSiteId == null)
    {
      vlogDebug("Not allowing a site with a null site ID.");
      return false;
    }

    SiteRepositoryImpl site = null;

    try {
      // A lookup error is logged and then handled like a missing site, so the site is rejected.
      site = (SiteRepositoryImpl)getSiteContextManager().getSite(pSiteId);
    } catch (SiteContextException e) {
      if(isLoggingError())
        logError(e);
    } 
    
    if(site == null)
    {
      vlogDebug("Failed to find site for site ID {0} not allowing.", pSiteId);
      return false;
    }
    
    return doesSiteSupportCurrentLanguage(site, pContext);
  }
  
  protected boolean doesSiteSupportCurrentLanguage(SiteRepositoryImpl pSite, Context pContext)
  {
    List<String> languages = null;
    // Without languagesPropertyName, languages stays null and every site is allowed.
    if(getLanguagesPropertyName() != null) {
      try {
        languages = (List<String>)pSite.getPropertyValue(getLanguagesPropertyName());
      }
      catch(IllegalArgumentException e)
      {
        if(isLoggingError())
          logError("Property " + getLanguagesPropertyName() + " not defined for site " + pSite.getRepositoryId());
        languages = null;
      }
    }
    // allow all sites if property is not defined for getting languages.
    if (languages == null || languages.isEmpty()) {
      vlogDebug("Allowing site {0} because has no languages.", pSite.getRepositoryId());
      return true;
    }

    Locale localeCur = pContext.getCurrentDocumentLocale();
    
    // if there is no current document locale, allow all sites
    if(localeCur == null)
    {
      vlogDebug("Allowing site {0} because no current locale.", pSite.getRepositoryId());
      return true;
    }

    // we only allow the site if the 2 char language code is in the site languages.
    boolean bResult = languages.contains(localeCur.getLanguage());
    
    if(isLoggingDebug())
    {
      String strFormat = (bResult ? "A" : "Not a") + "llowing site " +
                         "{0} because current language of current locale {1} " + 
                         "not in {2}";
      vlogDebug(strFormat, pSite.getRepositoryId(), localeCur, languages);
    }
    
    return bResult;
  }
  
  /**
   * Updates to site id from the request if required.
   * 
   * @param pContext The current context
   * @param pRequest The request object to augment
   * @param pUniqueParams The current unique params map
   **/
  public void updateContextToReflectRequest(Context pContext,
                                            DynamoHttpServletRequest pRequest,
                                            Map<String, String> pUniqueParams)
  {
    // When there is no current site, the param is removed rather than set to null, so the params
    // show no site.
    String strSiteId = SiteContextManager.getCurrentSiteId();
    
    if(strSiteId == null)
    {
      pUniqueParams.remove(getContextUniqueParamName());
      pContext.removeAttribute("atg.siteVariantProdcer.siteValue");
    }
    else
    {
      pUniqueParams.put(getContextUniqueParamName(), strSiteId);
      pContext.setAttribute("atg.siteVariantProdcer.siteValue", strSiteId);
    }
  } 
   
  
  /**
   * Updates the request to reflect the site for a single iteration of searching.
   * 
   * @param pRequest The request object to augment
   * @param pIndexingOutputConfig The indexing output config.
   * @param pUniqueParams The current unique params map, determining what request state to set.
   * @return An object that can be passed to <code>restoreRequestState</code>, 
   * to restore the request to what it was before this call.
   **/
  public Object updateRequestStateFromParameterMap(DynamoHttpServletRequest pRequest, 
                                                   IndexingOutputConfig pIndexingOutputConfig,
                                                   Map<String, String> pUniqueParams)
  {
    String strSiteId = pUniqueParams.get(getContextUniqueParamName());
    // Without a site id or a SiteContextManager nothing is pushed, and NO_UPDATE is returned.
    if((strSiteId != null) &&
       (getSiteContextManager() != null))
    {
      try
      {
        SiteContext siteContextNew = getSiteContextManager().getSiteContext(strSiteId);
        if(siteContextNew == null)
        {
          vlogWarning("Unable to find site for {0}", strSiteId);
          return NO_UPDATE;
        }
        // The pushed context is returned so that restoreRequestState pops that same one. Each push
        // needs exactly one matching restore.
        getSiteContextManager().pushSiteContext(siteContextNew);
        return siteContextNew;
      }
      catch(SiteContextException e)
      {
        if(isLoggingError())
          logError(e);
      }
    }
    return NO_UPDATE;
  }  
  
  /**
   * Restores the siteId on the request.
   * @param pRequest The request.
   * @param pRestoreObject The value returned from updateRequestStateFromParameterMap.
   **/
  public void restoreRequestState(DynamoHttpServletRequest pRequest, 
                                  Object pRestoreObject)
  {
    // NO_UPDATE is matched by reference. Any other non-null value must be the SiteContext pushed
    // earlier.
    if(NO_UPDATE == pRestoreObject || null == pRestoreObject)
      return;
    
    getSiteContextManager().popSiteContext((SiteContext)pRestoreObject);
  }  
}
