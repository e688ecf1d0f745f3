package atg.search.core;

import atg.search.SearchAdminException;

/**
 * Callback for getting notified of the synchronization steps.
 * 
 */
public interface SynchronizationCallback {
	/** Class version string */
	public static final String CLASS_VERSION =
	"$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/core/SynchronizationCallback.java#3 $$Change: 1174377 $";

	//------------------------------------------------------------------
	/**
	 * Called before the search engine is synchronized. Any exception will halt the synchronization process.
	 * 
	 * @throws SearchAdminException
	 */
	//------------------------------------------------------------------
	void prepare()
			throws SearchAdminException;

	//------------------------------------------------------------------
	/**
	 * Called if there is an exception during the synchronization process.
	 * 
	 * @throws SearchAdminException
	 *             if there was an error doing the rollback
	 */
	//------------------------------------------------------------------
	void rollback()
			throws SearchAdminException;

	//------------------------------------------------------------------
	/**
	 * Called after the synchronization process is completed.
	 * 
	 * @throws SearchAdminException
	 */
	//------------------------------------------------------------------
	void commit()
			throws SearchAdminException;
}
