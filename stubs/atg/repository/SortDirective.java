// Stand-in for the host platform's atg.repository.SortDirective, written from this project's calls.
package atg.repository;

/**
 * Sorts query results on one property.
 */
public class SortDirective {

  public static final int DIR_ASCENDING = 1;
  public static final int DIR_DESCENDING = 2;

  private final String mPropertyName;
  private final int mDirection;

  public SortDirective(String pPropertyName) {
    this(pPropertyName, DIR_ASCENDING);
  }

  public SortDirective(String pPropertyName, int pDirection) {
    mPropertyName = pPropertyName;
    mDirection = pDirection;
  }

  public String getPropertyName() { return mPropertyName; }

  public int getDirection() { return mDirection; }

  @Override
  public String toString() {
    return mPropertyName + (mDirection == DIR_DESCENDING ? " DESC" : " ASC");
  }
}
