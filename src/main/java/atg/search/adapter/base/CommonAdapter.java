package atg.search.adapter.base;

/**
 * This interface is the common base interface for the other
 * adapters.  It provides a couple of properties that are relevant
 * to all adapter types.
 */
public interface CommonAdapter {
	/** Class version string */
	public static String CLASS_VERSION =
		"$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/base/CommonAdapter.java#3 $$Change: 1174377 $";

	// All adapters should at least have a descriptive name:
	String getDescriptiveName();

	// All adapters should have some reasonably unique context path:
	String getContextPath();

	// This is a text property that can be used to save any kind
	// adapter-configuration string data.
	String getConfiguration();

	/**
	 * Stores any configuration string for the adapter; the interface sets no format, and
	 * getConfiguration returns it.
	 */
	void setConfiguration(String pConfiguration);
}
