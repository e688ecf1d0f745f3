package atg.search.adapter.loader.command;

import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.TopicLearnRules;

/**
 * This is the class for Topic Learning Rules commands.
 * 
 */
public class SetTopicLearningRules extends BaseLoaderCommand {
	/** Class version string */
	public static final String CLASS_VERSION =
	"$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/SetTopicLearningRules.java#3 $$Change: 1174377 $";

	/**
	 * Command name.
	 */
	public static final String COMMAND_NAME = "SetTopicLearningRules";

	//---------------------------------------------------------------------------

	/**
	 * Store the Search Engine Request associated with this command.
	 */
	TopicLearnRules mTopicLearnRules;

	/**
	 * Base Constructor.
	 */
	public SetTopicLearningRules() {
		// One request per command, returned by both getters, so callers configure it in place.
		mTopicLearnRules = new TopicLearnRules();
	}

	@Override
	public String getCommandName() {
		// Equals the class's simple name.
		return COMMAND_NAME;
	}

	//---------------------------------------------------------------------------
	// method: getSearchEngineRequest
	/**
	 * @return TopicLearnRules
	 */
	//---------------------------------------------------------------------------
	@Override
	public SearchEngineRequest getSearchEngineRequest() {
		// Delegates so that the generic getter and the typed getter always return the same object.
		return getSpecificSearchEngineRequest();
	}

	/**
	 * @return the instance of {@link TopicLearnRules}
	 */
	public TopicLearnRules getSpecificSearchEngineRequest() {
		return mTopicLearnRules;
	}
}
