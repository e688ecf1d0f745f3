// Stand-in for the host platform's atg.multisite.SiteContext, written from this project's calls.
package atg.multisite;

/** The site that work on a thread is being done for. */
public class SiteContext {
  final String mSiteId;

  public SiteContext(String pSiteId) {
    if (pSiteId == null)
      throw new IllegalArgumentException("A site context needs a site id");
    mSiteId = pSiteId;
  }

  public String getSiteId() {
    return mSiteId;
  }

  @Override
  public String toString() {
    return "SiteContext[" + mSiteId + "]";
  }
}
