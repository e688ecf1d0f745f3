package atg.search.adapter.content;

import atg.search.adapter.exception.AdapterException;
import atg.search.adapter.loader.AcquireSession;

import java.util.Locale;

/**
 * APIs for manipulating and dynamically generating the data managed by
 * a particular ContentItemAdapter.
 *
 */
public interface ContentItemSource
{
	/** Class version string */
	public static String CLASS_VERSION =
		"$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/content/ContentItemSource.java#3 $$Change: 1174377 $";

	/**
	 * A simple short status will return back a couple of word
	 * description of the configuration state of the content source.
	 *
	 * @return ConfigurationStatus.
	 */
	ConfigurationStatus getSimpleStatus(Locale pLocale);

	/**
	 * A extended status will test the connections and return a much more elaborate
	 * description status.
	 *
	 * @param pCallback will be notified of status changes.
	 */
	void getExtendedStatus(StatusCallback pCallback, Locale pLocale);

	/**
	 * Begin the process of gathering data in a background thread.  The
	 * AcquireSession provides a callback interface that will accept the acquired
	 * data.  This is made explicit to distinguish the difference between pulling
	 * data in an acquire thread and pushing data in an acquire thread.
	 * @param pSession
	 * @return  must return false if already running
	 */
	boolean beginAcquire(AcquireSession pSession) throws AdapterException;

	/**
	 * Cancels any acquires that might be running.
	 *
	 * @return false if no acquire cancelled, true if an acquire was canceled
	 */
	boolean cancelAcquire();

	/** -------------------------------
	 * public interfaces
	 * ------------------------------- */

	public static interface StatusCallback
	{
		/** Class version string */
		public static String CLASS_VERSION =
			"$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/content/ContentItemSource.java#3 $$Change: 1174377 $";

		/**
		 * Called by getExtendedStatus as status changes, so it may be called more than once for
		 * one request.
		 */
		void reportStatus(ConfigurationStatus pStatus);
	}
}
