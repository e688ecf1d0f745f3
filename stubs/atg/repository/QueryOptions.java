// Stand-in for the host platform's atg.repository.QueryOptions, written from this project's calls.
package atg.repository;

import java.util.Arrays;

/**
 * The range [startIndex, endIndex) and order of the results of a query. An end index of -1
 * means no limit.
 */
public class QueryOptions {

  private int mStartIndex;
  private int mEndIndex;
  private int mFetchSize;
  private SortDirectives mSortDirectives;
  private String[] mPrecachedPropertyNames;
  private boolean mDoNotCacheQuery;

  public QueryOptions(int pStartIndex, int pEndIndex, SortDirectives pSortDirectives,
                      String[] pPrecachedPropertyNames) {
    this(pStartIndex, pEndIndex, -1, pSortDirectives, pPrecachedPropertyNames);
  }

  /**
   * pFetchSize is how many rows the caller means to read at a time (a hint; -1 for none).
   */
  public QueryOptions(int pStartIndex, int pEndIndex, int pFetchSize,
                      SortDirectives pSortDirectives, String[] pPrecachedPropertyNames) {
    mStartIndex = pStartIndex;
    mEndIndex = pEndIndex;
    mFetchSize = pFetchSize;
    mSortDirectives = pSortDirectives;
    mPrecachedPropertyNames = pPrecachedPropertyNames;
  }

  public int getStartIndex() { return mStartIndex; }
  public void setStartIndex(int pStartIndex) { mStartIndex = pStartIndex; }

  public int getEndIndex() { return mEndIndex; }
  public void setEndIndex(int pEndIndex) { mEndIndex = pEndIndex; }

  public int getFetchSize() { return mFetchSize; }

  public SortDirectives getSortDirectives() { return mSortDirectives; }
  public void setSortDirectives(SortDirectives pSortDirectives) { mSortDirectives = pSortDirectives; }

  public String[] getPrecachedPropertyNames() { return mPrecachedPropertyNames; }

  public boolean isDoNotCacheQuery() { return mDoNotCacheQuery; }
  public void setDoNotCacheQuery(boolean pDoNotCacheQuery) { mDoNotCacheQuery = pDoNotCacheQuery; }

  @Override
  public String toString() {
    return "QueryOptions[" + mStartIndex + ".." + mEndIndex + ", sort=" + mSortDirectives
      + ", precached=" + Arrays.toString(mPrecachedPropertyNames) + "]";
  }
}
