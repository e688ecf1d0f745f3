// Stand-in for the host platform's atg.multisite.SiteManager, written from this project's calls.
package atg.multisite;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;

/**
 * Knows the sites: the items of item descriptor "siteConfiguration" of the site
 * repository. Without a site repository there are no sites. Sites are handed out as
 * {@link SiteRepositoryImpl}.
 */
public class SiteManager {
  static final String SITE_ITEM_DESCRIPTOR = "siteConfiguration";

  Repository mSiteRepository;
  boolean mMultisiteEnabled;

  public void setSiteRepository(Repository pSiteRepository) {
    mSiteRepository = pSiteRepository;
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
    RepositoryView view = mSiteRepository.getView(SITE_ITEM_DESCRIPTOR);
    RepositoryItem[] items = view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery());
    RepositoryItem[] sites = new RepositoryItem[(items == null) ? 0 : items.length];
    for (int i = 0; i < sites.length; i++)
      sites[i] = new SiteRepositoryImpl(items[i]);
    return sites;
  }

  /** The site with id pSiteId, or null. */
  public RepositoryItem getSite(String pSiteId) throws RepositoryException {
    RepositoryItem item = (mSiteRepository == null) ? null : mSiteRepository.getItem(pSiteId, SITE_ITEM_DESCRIPTOR);
    return (item == null) ? null : new SiteRepositoryImpl(item);
  }
}
