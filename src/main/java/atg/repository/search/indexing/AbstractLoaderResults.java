/*
 * Holds the IndexInfo a loader reported for its results, set and read through the accessors below.
 * Subclasses such as BulkLoaderResults add their own success state and reuse toString.
 */
package atg.repository.search.indexing;

import atg.search.index.IndexInfo;

import java.io.Serializable;

public abstract class AbstractLoaderResults implements LoaderResults, Serializable{
    /** Class version */
    public static String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/AbstractLoaderResults.java#3 $$Change: 1174377 $";

    private IndexInfo mIndexInfo;

  
  @Override
  public void setIndexInfo(IndexInfo pIndexInfo){
        mIndexInfo=pIndexInfo;
  }
  
  @Override
  public IndexInfo getIndexInfo(){
      return mIndexInfo;
  }

  /**
   * the string representation of this object.
   */
  @Override
  public String toString() {
    // Falls back to the literal marker when no IndexInfo was set, so subclass toString output
    // never fails on null.
    return (getIndexInfo() == null) ? "IndexInfo==null" 
                                          : getIndexInfo().toString();
  }
}
