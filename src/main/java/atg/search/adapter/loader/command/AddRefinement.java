package atg.search.adapter.loader.command;

import atg.search.adapter.exception.AdapterException;
import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.RefineConfigLoad;

/**
 * Add Refinement command.
 */
public class AddRefinement extends CustomizationItemCommand {

  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/AddRefinement.java#3 $$Change: 1174377 $";

  public static final String COMMAND_NAME = "AddRefinement";

  // member variables
  RefineConfigLoad mRefineConfigLoad = new RefineConfigLoad();

  /**
   * Creates an AddRefinement.
   */
  public AddRefinement() {
  }

  /**
   * Returns the name of this command.
   */
  public String getCommandName() {
    return COMMAND_NAME;
  }

  /**
   * Not implemented.
   *
   * @throws AdapterException in all cases.
   */
  public SearchEngineRequest convertToSearchEngineRequest() throws AdapterException {
    throw new AdapterException("Not yet implemented");
  }

  /**
   * Returns the current <code>RefineConfigLoad</code> for this command.
   */
  public SearchEngineRequest getSearchEngineRequest() {
    // Overrides CustomizationItemCommand, which returns null, so this command's request is the
    // RefineConfigLoad.
    return getSpecificSearchEngineRequest();
  }

  /**
   * Returns the current <code>RefineConfigLoad</code> for this command.
   */
  public RefineConfigLoad getSpecificSearchEngineRequest() {
    // Created with the command and has no setter, so every call returns the same instance;
    // configure it in place.
    return mRefineConfigLoad;
  }
}
