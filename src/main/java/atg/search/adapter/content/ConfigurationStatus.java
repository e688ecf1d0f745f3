package atg.search.adapter.content;

/**
 * This interface can be used to return detailed status information on the
 * configuration of an object.
 *
 */
public interface ConfigurationStatus
{
	/** Class version string */
	public static String CLASS_VERSION =
		"$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/content/ConfigurationStatus.java#3 $$Change: 1174377 $";

	/**
	 * All errors.
	 *
	 * @return String[] of errors.
	 * @see #getInfos()
	 */
	String[] getErrors();

	/**
	 * All short messages that describe either the configuration that worked correctly
	 * or is somehow just being reported.  Short messages are generally suitable
	 * for display in a table cell.  More verbose descriptions should be included
	 * in errors.
	 *
	 * @return String[].
	 * @see #getErrors()
	 */
	String[] getInfos();
}
