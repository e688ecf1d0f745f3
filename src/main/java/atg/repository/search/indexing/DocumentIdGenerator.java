package atg.repository.search.indexing;

import atg.repository.RepositoryItem;

/**
 * This interface represents a means to create unique IDs for items to be entered into the search engine.
 */
//-----------------------------------------------------------------------------
public interface DocumentIdGenerator {
  //-------------------------------------
/** 
 * The class version string.
 */
 //------------------------------------- 
 public static String CLASS_VERSION =
  "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/DocumentIdGenerator.java#3 $$Change: 1174377 $"; 
 

 /**
   * Create a unique ID for the specified repository item.
   * 
   * @param pContext -
   *          holds information about the indexing to be performed.
   * @param pItem -
   *          the item for which to generate a unique ID.
   * @return -Maybe null.
   */
  public String generateDocumentId(Context pContext, RepositoryItem pItem);
  
  /**
   * Create a unique ID for the specified changed item.
   * 
   * @param pContext -
   *          holds information about the indexing to be performed.
   * @param pChangedItem -
   *          identifies the changed item for which to generate a unique ID.
   * @return -Maybe null.
   */
  public String generateDocumentId(Context pContext, ConfigRepositoryItemChanged pChangedItem);

} // end: interface DocumentIdGenerator
