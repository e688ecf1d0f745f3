/*
 * Builds a loader command whose search engine request is a single QueryRuleLoad, created with each
 * instance and flagged to clear in the constructor.
 */
package atg.search.adapter.loader.command;

import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.QueryRuleLoad;

/**
 * Clear Query Rules command.
 */
public class ClearQueryRules extends BaseLoaderCommand {

  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/ClearQueryRules.java#3 $$Change: 1174377 $";

  public static final String COMMAND_NAME = "ClearQueryRules";
  
  /** Internal variables. */
  QueryRuleLoad mQueryRuleLoad = new QueryRuleLoad();

  /**
   * Creates an ClearQueryRules.
   */
  public ClearQueryRules() {
    // The clear flag is set at construction, so the request already carries it before any caller
    // reads it.
    mQueryRuleLoad.setClear(Boolean.TRUE);
  }

  // overrides of BaseLoaderCommand

  /**
   * Returns the name of this command.
   */
  public String getCommandName() {
    return COMMAND_NAME;
  }

  public QueryRuleLoad getSpecificSearchEngineRequest() {
    return mQueryRuleLoad;
  }
  
  /**
   * Returns the same QueryRuleLoad object as getSpecificSearchEngineRequest, so changes made
   * through either getter affect one request.
   */
  public SearchEngineRequest getSearchEngineRequest() {
    return getSpecificSearchEngineRequest();
  }
}
