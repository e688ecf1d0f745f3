package atg.repository.search.indexing.config;

import atg.repository.RepositoryItemDescriptor;

/**
 * Collects the search update output properties for an item.
 */
public interface SearchUpdateCollector {
	
	public final static String CLASS_VERSION = 
		"$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/config/SearchUpdateCollector.java#3 $"
		+ "$Change: 1174377 $";
  
	/** typically used in collecting exception messages */
	public String getCollectorName();
 
	/** is the collector enabled? */
	public boolean isCollectorEnabled();
	/**
	 * Returns the output properties for the item with this ID. Throwing SearchUpdateException
	 * drops only this collector's properties for that item.
	 */
	public SearchUpdateOutputProperty[] processItem(
		String pId,
		RepositoryItemDescriptor pDesc)
		throws SearchUpdateException;
}
