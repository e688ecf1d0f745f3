/*
 * Customization command that carries a QueryRuleLoad request to add a query rule to the search
 * engine. One request is created per command. getSearchEngineRequest returns it through
 * getSpecificSearchEngineRequest, so both getters share the instance.
 */
package atg.search.adapter.loader.command;

import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.QueryRuleLoad;

/**
 * Add a query rule to the search engine.
 *
 */
@SuppressWarnings("serial")
public class LoadQueryRule
  extends CustomizationItemCommand
{
  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/LoadQueryRule.java#3 $$Change: 1174377 $";

  public static final String COMMAND_NAME = "LoadQueryRule";

  QueryRuleLoad mQueryRuleLoad = new QueryRuleLoad();
  
  public LoadQueryRule ()
  {
  }



  @Override
  public String getCommandName() {
    return COMMAND_NAME;
  }

  @Override
  public SearchEngineRequest getSearchEngineRequest()
  {
    return getSpecificSearchEngineRequest();
  }

  public QueryRuleLoad getSpecificSearchEngineRequest()
  {
    return mQueryRuleLoad;
  }

}
