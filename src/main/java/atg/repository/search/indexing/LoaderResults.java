package atg.repository.search.indexing;

import atg.search.index.IndexInfo;

import java.io.Serializable;

/** 
 * Interface for an object that represents the results of a {@link Loader} 
 * execution.
 * 
 * Note: concrete implementations of this class should be {@link Serializable}.
 */
public interface LoaderResults extends Serializable
{
  /** 
    * Class version string
    */
  public static String CLASS_VERSION = 
  "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/LoaderResults.java#3 $$Change: 1174377 $";
  
  /**
   * Returns true if this object represents the successful execution of a 
   * {@link Loader}; false otherwise.
   * 
   * @return this object represents the successful execution of a 
   * {@link Loader}
   */
  public boolean isSuccessful();
  
  /**
   * Maintains the {@link IndexInfo} of a {@link Loader}. 
   * @param pInfo the index info
   */
  public void setIndexInfo(IndexInfo pInfo);
    
  /**
   * Gets the {@link IndexInfo} maintained by a {@link Loader}. 
   * @return the index info
   */
  public IndexInfo getIndexInfo();
}
