package atg.search.adapter.loader.command;

import atg.search.adapter.content.ContentSourceReference;
import atg.search.routing.command.SearchEngineRequest;

import java.util.Collection;

//--------------------------------------------------------------------------

/**
 * 
 * Reindexes only the partitions associated with the content items being
 * processed by the indexer
 */

public class StartSelectedIndex extends BaseLoaderCommand {
	/** Class version string */
	public static final String CLASS_VERSION =
	"$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/StartSelectedIndex.java#3 $$Change: 1174377 $";

	/**
	 * Command name.
	 */
	public static final String sCommandName = "StartSelectedIndex";

	//------------------------------------
	/* Private fields */

	/**
	 * Store the partitions associated with this command.
	 */
	private Collection mIndexPartitonTrackingList;

	//---------------------------------------------------------------------------
	// method: getIndexPartitonTrackingList
	/**
	 * @return Collection
	 */
	//---------------------------------------------------------------------------
	public Collection getIndexPartitonTrackingList() {
		// Returns the exact collection passed to the constructor.
		return mIndexPartitonTrackingList;
	}

	//---------------------------------------------------------------------------
	// method: StartSelectedIndex(Collection pIndexPartitionInstanceList)
	/**
	 * @param pIndexPartitionInstanceList
	 *            the partitions to track
	 */
	//---------------------------------------------------------------------------
	public StartSelectedIndex(Collection pIndexPartitionInstanceList) {
		// Stores the caller's collection reference as given, including null, so later changes by
		// the caller show through the getter.
		this.mIndexPartitonTrackingList = pIndexPartitionInstanceList;
	}

	//---------------------------------------------------------------------------
	/**
	 * @return String
	 */
	//---------------------------------------------------------------------------
	@Override
	public String getCommandName() {
		return sCommandName;
	}

	//---------------------------------------------------------------------------
	// method: getContentSource
	/**
	 * @return ContentSourceReference
	 */
	//---------------------------------------------------------------------------
	@Override
	public ContentSourceReference getContentSource() {
		// This command has no content source, so this is always null.
		return null;
	}

	//---------------------------------------------------------------------------
	//	 method: setContentSource
	/**
	 * @param pContent the ContentSourceReference to set
	 */
	//---------------------------------------------------------------------------
	@Override
	public void setContentSource(ContentSourceReference pContent) {
		// Setting a content source always throws, so callers must not call it on this command.
		throw new RuntimeException("Not implemented");
	}

	//	---------------------------------------------------------------------------
	// method: getSearchEngineRequest
	/**
	 * @return SearchEngineRequest
	 */
	//---------------------------------------------------------------------------
	@Override
	public SearchEngineRequest getSearchEngineRequest() {
		// Always null: this command carries no search engine request, and callers must handle
		// that.
		return null;
	}
}
