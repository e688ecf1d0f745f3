// Stand-in for the host platform's atg.multisite.SiteContext, written from this project's calls.
package atg.multisite;

import atg.repository.RepositoryItem;

/** The site that work on a thread is being done for. */
public class SiteContext {
  final RepositoryItem mSite;
  final String mSiteId;

  public SiteContext(String pSiteId, RepositoryItem pSite) {
    if (pSiteId == null)
      throw new IllegalArgumentException("A site context needs a site id");
    mSiteId = pSiteId;
    mSite = pSite;
  }

  public String getSiteId() {
    return mSiteId;
  }

  public RepositoryItem getSite() {
    return mSite;
  }

  @Override
  public String toString() {
    return "SiteContext[" + mSiteId + "]";
  }
}
