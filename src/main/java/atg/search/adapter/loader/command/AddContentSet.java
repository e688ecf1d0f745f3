package atg.search.adapter.loader.command;

import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.AddDocset;

/**
 * Add Content Set command.
 */
public class AddContentSet extends BaseLoaderCommand {

  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/AddContentSet.java#3 $$Change: 1174377 $";

  /** Command name */
  public static final String COMMAND_NAME = "AddContentSet";

  // Members
  AddDocset mAddDocset = new AddDocset();

  /**
   * Creates an AddContentSet.
   */
  public AddContentSet() {
  }
  
  /**
   * Returns the name of this command.
   */
  public String getCommandName() {
    return COMMAND_NAME;
  }

  /**
   * Returns the AddDocset for this AddContentSet.
   */
  public AddDocset getAddDocsetSearchEngineRequest() {
    // Created with the command, so this is non-null from construction.
    return mAddDocset;
  }

  // overrides

  /**
   * Gets the SearchEngineRequest associated with this AddContentSet.
   */
  public SearchEngineRequest getSearchEngineRequest() {
    // Overrides the abstract base method, so callers, including toString, get the same AddDocset
    // instance that getAddDocsetSearchEngineRequest returns.
    return mAddDocset;
  }
}
