package atg.search.index;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import atg.search.multisite.SiteIndexInfo;

/**
 * Describes one run of bulk or incremental indexing against a configuration: the content id the
 * run's state (claims, generations, queued changes) is kept under, the content sets the index
 * covers, the sites it is for, and how the incremental queue states are to be adjusted before the
 * run. Travels to remote loaders, so it is serializable.
 * <p>
 * A bare new instance and {@link #createLegacyInstance()} both work under
 * {@link #DEFAULT_CONTENT_ID}, so bulk runs (which use the legacy instance) and incremental runs
 * (which use a bare one) share the same queue state.
 */
public class IndexInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  /** The content id used when none is given: one index per configuration. */
  public static final String DEFAULT_CONTENT_ID = "default";

  /**
   * How the incremental queue states of a configuration are adjusted to the content sets of an
   * IndexInfo: ADD creates states for its content sets, REMOVE deletes states of content sets it
   * does not name, DEFAULT does both, and NOOP leaves them alone.
   */
  public enum IncrementalStateAdjustment {
    DEFAULT, ADD, REMOVE, NOOP
  }

  private String mContentId;

  // content id -> content set name, in insertion order
  private Map<String, String> mContentSetMap = new LinkedHashMap<String, String>();

  private SiteIndexInfo mSiteIndexInfo;

  private IncrementalStateAdjustment mIncrementalStateAdjustment = IncrementalStateAdjustment.DEFAULT;

  /** An instance for the default content id, covering only that content set. */
  public IndexInfo() {
    this(DEFAULT_CONTENT_ID);
  }

  /**
   * An instance for the given content id, covering only that content set.
   * @param pContentId the content id, or null for {@link #DEFAULT_CONTENT_ID}
   */
  public IndexInfo(String pContentId) {
    mContentId = (pContentId == null) ? DEFAULT_CONTENT_ID : pContentId;
    mContentSetMap.put(mContentId, mContentId);
  }

  /**
   * Returns a new instance in the legacy form: one index per configuration, under
   * {@link #DEFAULT_CONTENT_ID}, covering that single content set. The site information and the
   * incremental state adjustment of this instance are carried over.
   */
  public IndexInfo createLegacyInstance() {
    IndexInfo legacy = new IndexInfo(DEFAULT_CONTENT_ID);
    legacy.mSiteIndexInfo = mSiteIndexInfo;
    legacy.mIncrementalStateAdjustment = mIncrementalStateAdjustment;
    return legacy;
  }

  public String getContentId() {
    return mContentId;
  }

  /**
   * The content sets this index covers, content id to content set name. The live map is
   * returned, so callers may add to it.
   */
  public Map<String, String> getContentSetMap() {
    return mContentSetMap;
  }

  /** The sites this index is for, or null when not yet initialized. */
  public SiteIndexInfo getSiteIndexInfo() {
    return mSiteIndexInfo;
  }

  public void setSiteIndexInfo(SiteIndexInfo pSiteIndexInfo) {
    mSiteIndexInfo = pSiteIndexInfo;
  }

  /** Never null: a null setting reads as DEFAULT. */
  public IncrementalStateAdjustment getIncrementalStateAdjustment() {
    return mIncrementalStateAdjustment;
  }

  public void setIncrementalStateAdjustment(IncrementalStateAdjustment pAdjustment) {
    mIncrementalStateAdjustment = (pAdjustment == null) ? IncrementalStateAdjustment.DEFAULT : pAdjustment;
  }

  @Override
  public String toString() {
    return "IndexInfo[contentId=" + mContentId
      + ", contentSets=" + mContentSetMap
      + ", siteIndexInfo=" + mSiteIndexInfo
      + ", incrementalStateAdjustment=" + mIncrementalStateAdjustment + "]";
  }
}
