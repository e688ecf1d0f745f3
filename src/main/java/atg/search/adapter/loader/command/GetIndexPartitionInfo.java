/*
 * Wraps a MemMapInfo request that asks the search engine for index partition information. One
 * request object is created with each command.
 */
package atg.search.adapter.loader.command;

import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.MemMapInfo;

/**
 * This is a LoaderCommand that obtains index partition information from the search engine.
 *
 */
public class GetIndexPartitionInfo extends BaseLoaderCommand {
    
    public static final String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/GetIndexPartitionInfo.java#3 $$Change: 1174377 $";

    MemMapInfo mMemMapInfo = new MemMapInfo();

    public GetIndexPartitionInfo() {}

    public static final String COMMAND_NAME = "GetIndexPartitionInfo";

    @Override
    public String  getCommandName() {
        return COMMAND_NAME;
    }

    public MemMapInfo getSpecificSearchEngineRequest(){
        return mMemMapInfo;
    }

    /**
     * Returns the same MemMapInfo as getSpecificSearchEngineRequest, widened to
     * SearchEngineRequest for the generic loader interface, so changes made through the typed
     * getter show up here.
     */
    @Override
    public SearchEngineRequest getSearchEngineRequest(){
        return getSpecificSearchEngineRequest();
    }
    
}
