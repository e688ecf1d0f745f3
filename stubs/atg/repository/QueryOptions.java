// Stand-in for the host platform's atg.repository.QueryOptions, written from this project's calls.
package atg.repository;

/**
 * The range [startIndex, endIndex) and order of the results of a query. An end index of -1
 * means no limit. The precached property names (and the fetch size) are hints that in-memory
 * views do not need.
 */
public class QueryOptions {

  private final int mStartIndex;
  private final int mEndIndex;
  private SortDirectives mSortDirectives;
  private boolean mDoNotCacheQuery;

  public QueryOptions(int pStartIndex, int pEndIndex, SortDirectives pSortDirectives,
                      String[] pPrecachedPropertyNames) {
    mStartIndex = pStartIndex;
    mEndIndex = pEndIndex;
    mSortDirectives = pSortDirectives;
  }

  public QueryOptions(int pStartIndex, int pEndIndex, int pFetchSize,
                      SortDirectives pSortDirectives, String[] pPrecachedPropertyNames) {
    this(pStartIndex, pEndIndex, pSortDirectives, pPrecachedPropertyNames);
  }

  public int getStartIndex() { return mStartIndex; }

  public int getEndIndex() { return mEndIndex; }

  public SortDirectives getSortDirectives() { return mSortDirectives; }
  public void setSortDirectives(SortDirectives pSortDirectives) { mSortDirectives = pSortDirectives; }

  /** Asks not to keep the results in a query cache; views here keep none. */
  public boolean isDoNotCacheQuery() { return mDoNotCacheQuery; }
  public void setDoNotCacheQuery(boolean pDoNotCacheQuery) { mDoNotCacheQuery = pDoNotCacheQuery; }

  @Override
  public String toString() {
    return "QueryOptions[" + mStartIndex + ".." + mEndIndex + ", sort=" + mSortDirectives + "]";
  }
}
