package atg.search.adapter.loader.command;

import atg.search.adapter.content.ContentItem;
import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.IndexDocument;

/**
 * Add Content Item command.
 */
public class AddContentItem extends ContentItemCommand {

  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/AddContentItem.java#3 $$Change: 1174377 $";

  public static final String COMMAND_NAME = "AddContentItem";

  /**
   * Creates an AddContentItem with the specified <code>ContentItem</code>.
   */
  public AddContentItem(ContentItem pContentItem) {
    // The superclass constructor calls createSearchEngineRequest, so the IndexDocument exists as
    // soon as construction finishes.
    super(pContentItem);
  }

  /**
   * Creates an unitialized AddContentItem.
   */
  public AddContentItem() {
    // With a null item, getFinalSearchEngineRequest throws AdapterException until setContentItem
    // supplies one.
    super(null);
  }

  /**
   * Returns the name of this command.
   */
  public String getCommandName() {
    return COMMAND_NAME;
  }

  /**
   * Returns this search engine request as an IndexDocument.
   */
  public IndexDocument getSpecificSearchEngineRequest() {
    // The cast holds because createSearchEngineRequest here always returns an IndexDocument.
    return (IndexDocument) getSearchEngineRequest();
  }

  /**
   * Creates a SearchEngineRequest using an IndexDocument.
   */
  protected SearchEngineRequest createSearchEngineRequest() {
    return new IndexDocument();
  }
}
