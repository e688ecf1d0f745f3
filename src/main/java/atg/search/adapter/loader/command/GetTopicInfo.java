/*
 * Wraps a TopicLoad request used to obtain topic statistics from the search engine. The
 * constructor sets its info flag. Both getters return that single instance, so the generic and
 * typed views stay in step.
 */
package atg.search.adapter.loader.command;

import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.TopicLoad;

/**
 * This is a LoaderCommand that obtains topic statistics from the search engine.
 *
 */
public class GetTopicInfo extends BaseLoaderCommand {
    
    public static final String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/GetTopicInfo.java#3 $$Change: 1174377 $";

    TopicLoad mTopicLoad = new TopicLoad();

    public GetTopicInfo() {
        // Every new command starts with info set to TRUE. A caller that changes it through
        // getSpecificSearchEngineRequest changes the request that getSearchEngineRequest returns.
        mTopicLoad.setInfo(Boolean.TRUE);
    }

    public static final String COMMAND_NAME = "GetTopicInfo";

    @Override
    public String  getCommandName() {
        return COMMAND_NAME;
    }

    public TopicLoad getSpecificSearchEngineRequest(){
        return mTopicLoad;
    }

    @Override
    public SearchEngineRequest getSearchEngineRequest(){
        return getSpecificSearchEngineRequest();
    }
    
}
