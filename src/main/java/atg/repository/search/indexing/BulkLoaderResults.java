package atg.repository.search.indexing;

import atg.search.index.IndexInfo;

import java.io.Serializable;

/**
 * This is the result returned from a BulkLoader.bulkLoad().
 * 
 */
public class BulkLoaderResults extends AbstractLoaderResults 
      implements Serializable {
  /** Class version */
  public static String CLASS_VERSION =
      "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/BulkLoaderResults.java#3 $$Change: 1174377 $";

  /**
   * -1 means no generation was produced. Only the int constructor can set another value.
   */
  private int mGeneration = -1;
  private boolean mBulkLoadUnnecessary = false;

  public BulkLoaderResults() {
  }
  
  /** @param pIndexInfo - IndexInfo object for bulk load. */
  public BulkLoaderResults(IndexInfo pIndexInfo) {
    // Generation stays -1 here, so these results read as failed unless the load is marked
    // unnecessary.
    setIndexInfo(pIndexInfo);
  }

  /** @param pGeneration - generation of bulk load. */
  public BulkLoaderResults(int pGeneration) {
    mGeneration = pGeneration;
  }

  /**
   * @return true if this BulkLoaderResults instance indicates that the bulk load occurred correctly, or that a bulk load
   *         was unnecessary
   */
   @Override
  public boolean isSuccessful() {
    // Example: new BulkLoaderResults(5) is successful. new BulkLoaderResults() is successful only
    // after setBulkLoadUnnecessary(true).
    return isBulkLoadUnnecessary() || (mGeneration != -1);
  }

  /** @return true if bulk load was unnecessary */
  public boolean isBulkLoadUnnecessary() {
    return mBulkLoadUnnecessary;
  }

  /** @param pUnnecessary - boolean indicating if the load was unnecessary */
  public void setBulkLoadUnnecessary(boolean pUnnecessary) {
    mBulkLoadUnnecessary = pUnnecessary;
  }

  /** @return the generated generation id */
  public int getGeneration() {
    return mGeneration;
  }

  /**
   * the string representation of this object.
   */
  @Override
  public String toString() {
    return "BulkLoaderResults: successfull=" + isSuccessful() + ", generation="
           + getGeneration() + ", bulkLoadUnnecssary: "
           + isBulkLoadUnnecessary() + ", " + super.toString();
  }
}
