/*
 * Wraps a TopicLearnCategories request that sets the categories used for topic learning. The
 * request is created with the command. getSearchEngineRequest delegates to
 * getSpecificSearchEngineRequest, so the categories a caller puts on the typed request are what
 * the generic getter returns.
 */
package atg.search.adapter.loader.command;

import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.TopicLearnCategories;

/**
 * This sets the categories to be used for topic learning.
 *
 */
public class SetTopicLearningCategories extends BaseLoaderCommand {
    
    public static final String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/SetTopicLearningCategories.java#3 $$Change: 1174377 $";
    
    TopicLearnCategories mTopicLearnCategories = new TopicLearnCategories();

    public SetTopicLearningCategories() {}

    public static final String COMMAND_NAME = "SetTopicLearningCategories";

    @Override
    public String  getCommandName() {
        return COMMAND_NAME;
    }

    @Override
    public SearchEngineRequest getSearchEngineRequest()
    {
        return getSpecificSearchEngineRequest();
    }

    /**
     * Typed access to the shared request, so callers can set categories without casting the
     * generic SearchEngineRequest.
     */
    public TopicLearnCategories getSpecificSearchEngineRequest()
    {
        return mTopicLearnCategories;
    }
}
