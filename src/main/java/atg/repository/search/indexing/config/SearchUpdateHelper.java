package atg.repository.search.indexing.config;

import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;

import java.util.List;

/**
 * a simple helper class to support updates of an item
 * ID list.
 * 
 */
public class SearchUpdateHelper
  extends GenericService {

  /** revision string */
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/config/SearchUpdateHelper.java#3 $$Change: 1174377 $";

  /**
   * update an item ID list with the repository ID of the
   * given RepositoryItem.
   * @param pIdList list of repository item IDs
   * @param pItem the item in question
   * @throws SearchUpdateException if pIdList or pItem is null
   */
  public void updateIdList(List<String> pIdList, RepositoryItem pItem)
    throws SearchUpdateException {
    if (isLoggingDebug()) {
      logDebug("Entered updateIdList(): " +
        "pIdList == [" + pIdList + "] pItem == [" + pItem + "]");
    }
    // Both null checks run before the add, so a rejected call leaves the list unchanged.
    if (pIdList == null) {
      throw new SearchUpdateException("Cannot update ID List  - pIdList is null");
    }
    if (pItem == null) {
      throw new SearchUpdateException("Cannot update ID List - pItem is null");
    }
    // The list is not checked for duplicates, so the same item passed twice adds its ID twice. The
    // caller's list is changed in place.
    pIdList.add(pItem.getRepositoryId());
    if (isLoggingDebug()) {
      logDebug("Leaving updateIdList(): pIdList == " + pIdList);
    }
  }

}
