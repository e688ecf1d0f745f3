package atg.search.multisite;

import atg.multisite.SiteManager;
import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.search.index.IndexInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Answers the site questions of indexing from the site repository: which sites there are,
 * whether indexing is multisite, which content sets the sites are associated with and which
 * sites a content set holds. It fills the {@link SiteIndexInfo} of an {@link IndexInfo}.
 * <p>
 * A site is associated with the content set named by its content set id property; a site
 * without one belongs to the default content set ({@link IndexInfo#DEFAULT_CONTENT_ID}).
 * Disabled sites (enabled property false) are left out.
 */
public class SiteIndexInfoService extends GenericService {

  private SiteManager mSiteManager;

  private Repository mSiteRepository;

  private String mSiteItemDescriptorName = "siteConfiguration";

  private String mSiteNamePropertyName = "name";

  private String mEnabledPropertyName = "enabled";

  private String mContentSetIdPropertyName = "contentSetId";

  //-------------------------------------
  // Properties
  //-------------------------------------

  /** The site manager, which tells whether multisite is enabled. */
  public SiteManager getSiteManager() {
    return mSiteManager;
  }

  public void setSiteManager(SiteManager pSiteManager) {
    mSiteManager = pSiteManager;
  }

  /** The repository of site configurations; without one, the site manager's sites are used. */
  public Repository getSiteRepository() {
    return mSiteRepository;
  }

  public void setSiteRepository(Repository pSiteRepository) {
    mSiteRepository = pSiteRepository;
  }

  /** The item descriptor of sites in the site repository; default "siteConfiguration". */
  public String getSiteItemDescriptorName() {
    return mSiteItemDescriptorName;
  }

  public void setSiteItemDescriptorName(String pSiteItemDescriptorName) {
    mSiteItemDescriptorName = pSiteItemDescriptorName;
  }

  /** The property holding a site's name; default "name". */
  public String getSiteNamePropertyName() {
    return mSiteNamePropertyName;
  }

  public void setSiteNamePropertyName(String pSiteNamePropertyName) {
    mSiteNamePropertyName = pSiteNamePropertyName;
  }

  /** The Boolean property telling whether a site is enabled; default "enabled". */
  public String getEnabledPropertyName() {
    return mEnabledPropertyName;
  }

  public void setEnabledPropertyName(String pEnabledPropertyName) {
    mEnabledPropertyName = pEnabledPropertyName;
  }

  /**
   * The property naming the content set a site's content is indexed in (a string, or a
   * collection of strings); default "contentSetId".
   */
  public String getContentSetIdPropertyName() {
    return mContentSetIdPropertyName;
  }

  public void setContentSetIdPropertyName(String pContentSetIdPropertyName) {
    mContentSetIdPropertyName = pContentSetIdPropertyName;
  }

  //-------------------------------------
  // Sites
  //-------------------------------------

  /**
   * Tells whether indexing is multisite: for an index with site information, whether that
   * index is multisite; otherwise (and for null) whether the site manager has multisite enabled.
   * @param pIndexInfo the index, or null
   */
  public boolean isMultisite(IndexInfo pIndexInfo) {
    if (pIndexInfo != null && pIndexInfo.getSiteIndexInfo() != null) {
      return pIndexInfo.getSiteIndexInfo().isMultisite();
    }
    return (mSiteManager != null) && mSiteManager.isMultisiteEnabled();
  }

  /**
   * Returns the enabled sites: those of the site repository, or those of the site manager when
   * there is no site repository.
   * @throws RepositoryException if the site repository cannot be queried
   */
  public List<RepositoryItem> getEnabledSites() throws RepositoryException {
    RepositoryItem[] sites = null;
    if (mSiteRepository != null) {
      RepositoryView view = mSiteRepository.getView(getSiteItemDescriptorName());
      if (view != null) {
        sites = view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery());
      }
    }
    else if (mSiteManager != null) {
      sites = mSiteManager.getAllSites();
    }
    List<RepositoryItem> result = new ArrayList<RepositoryItem>();
    if (sites != null) {
      for (RepositoryItem site : sites) {
        if (site != null && isEnabled(site)) {
          result.add(site);
        }
      }
    }
    return result;
  }

  /** A site is enabled unless its enabled property is false. */
  protected boolean isEnabled(RepositoryItem pSite) {
    if (getEnabledPropertyName() == null) {
      return true;
    }
    Object enabled = pSite.getPropertyValue(getEnabledPropertyName());
    return !Boolean.FALSE.equals(enabled) && !"false".equalsIgnoreCase(String.valueOf(enabled));
  }

  /**
   * Returns the ids of all enabled sites. A failure to read the sites is logged and gives an
   * empty collection.
   */
  public Collection<String> getAllSiteIds() {
    List<String> ids = new ArrayList<String>();
    try {
      for (RepositoryItem site : getEnabledSites()) {
        ids.add(site.getRepositoryId());
      }
    }
    catch (RepositoryException e) {
      if (isLoggingError()) {
        logError("Cannot read the sites from the site repository", e);
      }
    }
    return ids;
  }

  /** The name of a site: its name property, else its display name, else its id. */
  public String getSiteName(RepositoryItem pSite) {
    if (pSite == null) {
      return null;
    }
    Object name = (getSiteNamePropertyName() == null) ? null : pSite.getPropertyValue(getSiteNamePropertyName());
    if (name != null) {
      return name.toString();
    }
    String displayName = pSite.getItemDisplayName();
    return (displayName != null) ? displayName : pSite.getRepositoryId();
  }

  //-------------------------------------
  // Site index information
  //-------------------------------------

  /**
   * Fills the site information of an index: whether indexing is multisite, and the ids of all
   * enabled sites (replacing any held before).
   * @param pSiteIndexInfo the site information to fill; nothing is done for null
   * @throws RepositoryException if the sites cannot be read
   */
  public void populateSiteIndexInfo(SiteIndexInfo pSiteIndexInfo) throws RepositoryException {
    if (pSiteIndexInfo == null) {
      return;
    }
    List<String> ids = new ArrayList<String>();
    for (RepositoryItem site : getEnabledSites()) {
      ids.add(site.getRepositoryId());
    }
    pSiteIndexInfo.setMultisite(isMultisite(null));
    pSiteIndexInfo.setSiteIDs(ids);
    if (isLoggingDebug()) {
      logDebug("Populated " + pSiteIndexInfo);
    }
  }

  /**
   * Empties the site information of an index: not multisite, no sites.
   * @param pSiteIndexInfo the site information; nothing is done for null
   */
  public void depopulateSiteIndexInfo(SiteIndexInfo pSiteIndexInfo) {
    if (pSiteIndexInfo == null) {
      return;
    }
    pSiteIndexInfo.setMultisite(false);
    pSiteIndexInfo.getSiteIDs().clear();
  }

  //-------------------------------------
  // Content set associations
  //-------------------------------------

  /**
   * Returns the content set ids of a site; the default content set id for a site without one.
   */
  protected Collection<String> getContentSetIds(RepositoryItem pSite) {
    Object value = (getContentSetIdPropertyName() == null) ? null : pSite.getPropertyValue(getContentSetIdPropertyName());
    Set<String> ids = new LinkedHashSet<String>();
    if (value instanceof Collection) {
      for (Object id : (Collection<?>) value) {
        if (id != null && id.toString().length() > 0) {
          ids.add(id.toString());
        }
      }
    }
    else if (value != null && value.toString().length() > 0) {
      ids.add(value.toString());
    }
    if (ids.isEmpty()) {
      ids.add(IndexInfo.DEFAULT_CONTENT_ID);
    }
    return ids;
  }

  /**
   * Returns the distinct ids of the content sets the enabled sites are associated with, the
   * default content set first when any site belongs to it. With no sites at all, the default
   * content set is the only one.
   * @throws RepositoryException if the sites cannot be read
   */
  public Collection<String> getContentSetIdsFromSiteAssociations() throws RepositoryException {
    List<RepositoryItem> sites = getEnabledSites();
    Set<String> ids = new LinkedHashSet<String>();
    boolean hasDefault = sites.isEmpty();
    for (RepositoryItem site : sites) {
      for (String id : getContentSetIds(site)) {
        if (IndexInfo.DEFAULT_CONTENT_ID.equals(id)) {
          hasDefault = true;
        }
        else {
          ids.add(id);
        }
      }
    }
    List<String> result = new ArrayList<String>(ids.size() + 1);
    if (hasDefault) {
      result.add(IndexInfo.DEFAULT_CONTENT_ID);
    }
    result.addAll(ids);
    return result;
  }

  /**
   * Returns the enabled sites associated with any of the given content sets.
   * @param pContentIds the content set ids; null or empty gives no sites
   * @return the sites (RepositoryItem), in site order
   * @throws RepositoryException if the sites cannot be read
   */
  public Collection getSitesAssociatedWithContentIds(Collection<String> pContentIds) throws RepositoryException {
    if (pContentIds == null || pContentIds.isEmpty()) {
      return Collections.EMPTY_LIST;
    }
    List<RepositoryItem> result = new ArrayList<RepositoryItem>();
    for (RepositoryItem site : getEnabledSites()) {
      for (String id : getContentSetIds(site)) {
        if (pContentIds.contains(id)) {
          result.add(site);
          break;
        }
      }
    }
    return result;
  }
}
