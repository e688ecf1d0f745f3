// Stand-in for the host platform's atg.multisite.SiteManager, written from this project's calls.
package atg.multisite;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;

/**
 * Knows the sites: the items of one item descriptor (default "siteConfiguration") of the site
 * repository. Without a site repository there are no sites. Sites are handed out as
 * {@link SiteRepositoryImpl}.
 */
public class SiteManager {
  Repository mSiteRepository;
  String mSiteItemDescriptorName = "siteConfiguration";
  boolean mMultisiteEnabled;

  public Repository getSiteRepository() {
    return mSiteRepository;
  }

  public void setSiteRepository(Repository pSiteRepository) {
    mSiteRepository = pSiteRepository;
  }

  public String getSiteItemDescriptorName() {
    return mSiteItemDescriptorName;
  }

  public void setSiteItemDescriptorName(String pSiteItemDescriptorName) {
    mSiteItemDescriptorName = pSiteItemDescriptorName;
  }

  /** Whether the application runs several sites. */
  public boolean isMultisiteEnabled() {
    return mMultisiteEnabled;
  }

  public void setMultisiteEnabled(boolean pMultisiteEnabled) {
    mMultisiteEnabled = pMultisiteEnabled;
  }

  /** All sites, in the order the site repository holds them. */
  public RepositoryItem[] getAllSites() throws RepositoryException {
    if (mSiteRepository == null)
      return new RepositoryItem[0];
    RepositoryView view = mSiteRepository.getView(mSiteItemDescriptorName);
    RepositoryItem[] items = view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery());
    RepositoryItem[] sites = new RepositoryItem[(items == null) ? 0 : items.length];
    for (int i = 0; i < sites.length; i++)
      sites[i] = new SiteRepositoryImpl(items[i]);
    return sites;
  }

  /** The site with id pSiteId, or null. */
  public RepositoryItem getSite(String pSiteId) throws RepositoryException {
    RepositoryItem item = (mSiteRepository == null) ? null : mSiteRepository.getItem(pSiteId, mSiteItemDescriptorName);
    return (item == null) ? null : new SiteRepositoryImpl(item);
  }
}
