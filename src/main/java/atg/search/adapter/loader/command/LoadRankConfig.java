/*
 * Customization command carrying a RankConfigLoad request with result rank configuration. The
 * request is built along with the command. getSearchEngineRequest delegates to
 * getSpecificSearchEngineRequest, so callers filling the typed request affect what is returned
 * generically.
 */
package atg.search.adapter.loader.command;

import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.RankConfigLoad;

/**
 * Add result rank config information to the search engine.
 *
 */
public class LoadRankConfig  extends CustomizationItemCommand {
    public static final String CLASS_VERSION =
      "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/LoadRankConfig.java#3 $$Change: 1174377 $";

    public static final String COMMAND_NAME = "LoadRankConfig";

    RankConfigLoad mRankConfigLoad = new RankConfigLoad();

    public LoadRankConfig ()
    {
    }

    @Override
    public String  getCommandName() {
        return COMMAND_NAME;
    }

    @Override
    public SearchEngineRequest getSearchEngineRequest()
    {
      return getSpecificSearchEngineRequest();
    }

    public RankConfigLoad getSpecificSearchEngineRequest()
    {
      return mRankConfigLoad;
    }

}
