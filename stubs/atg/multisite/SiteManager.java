// Stand-in for the host platform's atg.multisite.SiteManager, written from this project's calls.
package atg.multisite;

import atg.repository.RepositoryItem;

import java.util.LinkedHashMap;
import java.util.Map;

/** Knows the configured sites, by id. */
public class SiteManager {
  final Map<String, RepositoryItem> mSites = new LinkedHashMap<>();
  Boolean mMultisiteEnabled;

  /** Whether the application runs several sites: as set, or else whether any site is configured. */
  public synchronized boolean isMultisiteEnabled() {
    return (mMultisiteEnabled != null) ? mMultisiteEnabled : !mSites.isEmpty();
  }

  public synchronized void setMultisiteEnabled(boolean pMultisiteEnabled) {
    mMultisiteEnabled = pMultisiteEnabled;
  }

  /** Sets the sites; each is keyed by its repository id. */
  public synchronized void setSites(RepositoryItem[] pSites) {
    mSites.clear();
    if (pSites != null) {
      for (RepositoryItem site : pSites)
        mSites.put(site.getRepositoryId(), site);
    }
  }

  /** All sites, in the order they were set. */
  public synchronized RepositoryItem[] getAllSites() {
    return mSites.values().toArray(new RepositoryItem[0]);
  }

  /** The site with id pSiteId, or null. */
  public synchronized RepositoryItem getSite(String pSiteId) {
    return mSites.get(pSiteId);
  }
}
