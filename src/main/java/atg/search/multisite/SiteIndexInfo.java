package atg.search.multisite;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The site part of an index description: whether the index is a multisite one and, if so, the
 * ids of the sites it holds. Serializable, as it travels inside an IndexInfo.
 */
public class SiteIndexInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  private boolean mMultisite;

  private Set<String> mSiteIDs = new LinkedHashSet<String>();

  public SiteIndexInfo() {
  }

  /**
   * @param pMultisite whether the index is a multisite one
   * @param pSiteIDs the site ids, may be null
   */
  public SiteIndexInfo(boolean pMultisite, Collection<String> pSiteIDs) {
    mMultisite = pMultisite;
    if (pSiteIDs != null) {
      mSiteIDs.addAll(pSiteIDs);
    }
  }

  public boolean isMultisite() {
    return mMultisite;
  }

  public void setMultisite(boolean pMultisite) {
    mMultisite = pMultisite;
  }

  /** Never null; the live set is returned, so callers may add to it. */
  public Set<String> getSiteIDs() {
    return mSiteIDs;
  }

  public void setSiteIDs(Collection<String> pSiteIDs) {
    mSiteIDs = new LinkedHashSet<String>();
    if (pSiteIDs != null) {
      mSiteIDs.addAll(pSiteIDs);
    }
  }

  @Override
  public String toString() {
    return "SiteIndexInfo[multisite=" + mMultisite + ", siteIDs=" + mSiteIDs + "]";
  }
}
