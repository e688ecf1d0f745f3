package atg.search.adapter.loader.command;

import atg.search.adapter.content.ContentItem;
import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.UpdateDocument;

//------------------------------------------------------------------------
// class: UpdateContentItem
/**
 * Loader command for notifying search engine that a document has been updated.
 */
//------------------------------------------------------------------------
public class UpdateContentItem extends ContentItemCommand {
	/** Class version string */
	public static final String CLASS_VERSION =
	"$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/UpdateContentItem.java#3 $$Change: 1174377 $";

	/**
	 * Command name.
	 */
	public static final String COMMAND_NAME = "UpdateContentItem";

	/**
	 * Constructor.
	 * 
	 * @param pContentItem
	 *            the <code>ContentItem</code> to add to the command.
	 */
	public UpdateContentItem(ContentItem pContentItem) {
		super(pContentItem);
	}

	@Override
	public String getCommandName() {
		// Equals the class's simple name.
		return COMMAND_NAME;
	}

	//-----------------------------------------------------------------------------------------

	/**
	 * @return instance of UpdateDocument
	 */
	public UpdateDocument getSpecificSearchEngineRequest() {
		// Relies on getSearchEngineRequest returning an UpdateDocument; any other request type
		// makes this cast throw ClassCastException.
		return (UpdateDocument) this.getSearchEngineRequest();
	}

	/**
	 * @return instance of UpdateDocument
	 */
	@Override
	protected SearchEngineRequest createSearchEngineRequest() {
		// A new, empty UpdateDocument on each call; nothing is set on it here.
		return new UpdateDocument();
	}
}
