package atg.search.adapter.content;

import atg.search.adapter.base.CommonAdapter;
import atg.search.adapter.exception.ContentItemSourceNotFoundException;

import java.util.List;

/**
 * This interface is the base that all interface-specific adapters inherit (either
 * indirectly or directly) from.
 *
 */
public interface ContentItemAdapter
	extends CommonAdapter
{
	/** Class version string */
	public static String CLASS_VERSION =
		"$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/content/ContentItemAdapter.java#3 $$Change: 1174377 $";

	/**
	 * Enumerates all known content sources.
	 *
	 * @return List of ContentItemSource.
	 */
	List enumerateContentItemSources();

	/**
	 * Returns the content source represented by the passed-in id.
	 *
	 * @param pIndex String.
	 * @return ContentItemSource.
	 * @exception ContentItemSourceNotFoundException
	 * @see #enumerateContentItemSources()
	 */
	ContentItemSource getContentItemSource(String pIndex)
		throws ContentItemSourceNotFoundException;

	/**
	 * Whether or not all possible idenitifers should be used to create a set of
	 * ContentItemSources.
	 *
	 * @return boolean.
	 */
	boolean isIncludeAllSources();

	/**
	 * Cleanup before being deleted.
	 */
	void cleanupBeforeDeletion(String pSourceId);
}
