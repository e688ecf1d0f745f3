/*
 * Holds a fixed copy of another ContextStatus. The copy constructor reads each of that status's
 * properties once, and the getters return those stored values. Later changes to the source status
 * therefore do not show up here.
 */
package atg.repository.search.indexing;

import atg.search.index.IndexInfo;

public class ContextStatusImpl
  implements ContextStatus
{
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ContextStatusImpl.java#3 $$Change: 1174377 $";

  String mIndexingOutputConfigurationPath;
  String mCurrentURL;
  int mClaimedGeneration;
  /**
   * The constructor always assigns this field, so the Long.MIN_VALUE initializer never survives
   * construction.
   */
  long mLastActivityPersistedTime = Long.MIN_VALUE;
  int mNumFailures;
  int mNumSuccesses;
  ContextStatusEnum mStatus;
  private IndexInfo mIndexInfo;

  public String getIndexingOutputConfigurationPath()
  {
    return this.mIndexingOutputConfigurationPath;
  }

  public String getCurrentURL()
  {
    return this.mCurrentURL;
  }

  public long getLastActivityPersistedTime()
  {
    return this.mLastActivityPersistedTime;
  }

  public int getClaimedGeneration()
  {
    return this.mClaimedGeneration;
  }

  public int getNumFailures()
  {
    return this.mNumFailures;
  }

  public int getNumSuccesses()
  {
    return this.mNumSuccesses;
  }

  public ContextStatusEnum getStatus()
  {
    return this.mStatus;
  }

  public IndexInfo getIndexInfo()
  {
    return this.mIndexInfo;
  }

  /**
   * Every property is read through the source's getters in turn, and a null argument throws
   * NullPointerException on the first call. The IndexInfo reference itself is stored, so both
   * statuses share that object.
   */
  public ContextStatusImpl(ContextStatus pContextStatus)
  {
    this.mIndexingOutputConfigurationPath = pContextStatus.getIndexingOutputConfigurationPath();

    this.mCurrentURL = pContextStatus.getCurrentURL();

    this.mLastActivityPersistedTime = pContextStatus.getLastActivityPersistedTime();
    this.mClaimedGeneration = pContextStatus.getClaimedGeneration();
    this.mNumSuccesses = pContextStatus.getNumSuccesses();
    this.mNumFailures = pContextStatus.getNumFailures();

    this.mStatus = pContextStatus.getStatus();
    this.mIndexInfo = pContextStatus.getIndexInfo();
  }
}
