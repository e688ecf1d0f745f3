package atg.search.multisite;

import atg.multisite.SiteManager;
import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.search.index.IndexInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Answers the site questions of indexing from the sites of the site manager (the items of its
 * site repository): whether indexing is multisite, which sites there are, which content sets
 * the sites are associated with and which sites a content set holds. It fills the
 * {@link SiteIndexInfo} of an {@link IndexInfo}.
 * <p>
 * A site is associated with the content set named by its contentSetId property; a site without
 * one belongs to the default content set ({@link IndexInfo#DEFAULT_CONTENT_ID}).
 */
public class SiteIndexInfoService extends GenericService {

  private SiteManager mSiteManager;

  private String mContentSetIdPropertyName = "contentSetId";

  /** The site manager: it tells whether multisite is enabled and holds the sites. */
  public SiteManager getSiteManager() {
    return mSiteManager;
  }

  public void setSiteManager(SiteManager pSiteManager) {
    mSiteManager = pSiteManager;
  }

  /** The site property naming the content set the site's content is indexed in. */
  public String getContentSetIdPropertyName() {
    return mContentSetIdPropertyName;
  }

  public void setContentSetIdPropertyName(String pContentSetIdPropertyName) {
    mContentSetIdPropertyName = pContentSetIdPropertyName;
  }

  /**
   * Whether indexing is multisite: for an index with site information, whether that index is
   * multisite; otherwise whether the site manager has multisite enabled.
   */
  public boolean isMultisite(IndexInfo pIndexInfo) {
    if (pIndexInfo != null && pIndexInfo.getSiteIndexInfo() != null)
      return pIndexInfo.getSiteIndexInfo().isMultisite();
    return mSiteManager != null && mSiteManager.isMultisiteEnabled();
  }

  /** The sites of the site manager; none without a site manager. */
  protected List<RepositoryItem> getSites() throws RepositoryException {
    return (mSiteManager == null) ? new ArrayList<RepositoryItem>() : Arrays.asList(mSiteManager.getAllSites());
  }

  /** The ids of all sites; a failure to read them is logged and gives none. */
  public Collection<String> getAllSiteIds() {
    List<String> ids = new ArrayList<String>();
    try {
      for (RepositoryItem site : getSites())
        ids.add(site.getRepositoryId());
    }
    catch (RepositoryException e) {
      vlogError(e, "Cannot read the sites of {0}", mSiteManager);
    }
    return ids;
  }

  /** The name of a site, as it is shown: its display name. */
  public String getSiteName(RepositoryItem pSite) {
    return pSite.getItemDisplayName();
  }

  /** Fills the site information of an index: whether it is multisite, and the ids of all sites. */
  public void populateSiteIndexInfo(SiteIndexInfo pSiteIndexInfo) throws RepositoryException {
    List<String> ids = new ArrayList<String>();
    for (RepositoryItem site : getSites())
      ids.add(site.getRepositoryId());
    pSiteIndexInfo.setMultisite(isMultisite(null));
    pSiteIndexInfo.setSiteIDs(ids);
    vlogDebug("Populated {0}", pSiteIndexInfo);
  }

  /** Empties the site information of an index: not multisite, no sites. */
  public void depopulateSiteIndexInfo(SiteIndexInfo pSiteIndexInfo) {
    pSiteIndexInfo.setMultisite(false);
    pSiteIndexInfo.getSiteIDs().clear();
  }

  /** The content set of a site: its content set id, or the default content set. */
  protected String getContentSetId(RepositoryItem pSite) {
    Object id = pSite.getPropertyValue(getContentSetIdPropertyName());
    return (id == null || id.toString().length() == 0) ? IndexInfo.DEFAULT_CONTENT_ID : id.toString();
  }

  /**
   * The distinct content sets the sites are associated with, the default content set first
   * when any site (or, with no sites, the index itself) belongs to it.
   */
  public Collection<String> getContentSetIdsFromSiteAssociations() throws RepositoryException {
    List<RepositoryItem> sites = getSites();
    Set<String> ids = new LinkedHashSet<String>();
    if (sites.isEmpty())
      ids.add(IndexInfo.DEFAULT_CONTENT_ID);
    for (RepositoryItem site : sites) {
      if (IndexInfo.DEFAULT_CONTENT_ID.equals(getContentSetId(site)))
        ids.add(IndexInfo.DEFAULT_CONTENT_ID);
    }
    for (RepositoryItem site : sites)
      ids.add(getContentSetId(site));
    return ids;
  }

  /** The sites (RepositoryItem) associated with any of the given content sets, in site order. */
  public Collection getSitesAssociatedWithContentIds(Collection<String> pContentIds) throws RepositoryException {
    List<RepositoryItem> sites = new ArrayList<RepositoryItem>();
    for (RepositoryItem site : getSites()) {
      if (pContentIds != null && pContentIds.contains(getContentSetId(site)))
        sites.add(site);
    }
    return sites;
  }
}
