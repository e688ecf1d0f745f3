package atg.search.adapter.loader.command;

import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.TopicLearnDirectories;

/**
 * This is the class that maintains topic learning directories configuration parameters.
 * 
 */

public class SetTopicLearningDirectories extends BaseLoaderCommand {
	/** Class version string */
	public static final String CLASS_VERSION =
	"$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/SetTopicLearningDirectories.java#3 $$Change: 1174377 $";

	/**
	 * Command name.
	 */
	public static final String COMMAND_NAME = "SetTopicLearningDirectories";

	//------------------------------------

	/**
	 * Store the Search Engine Request associated with this command.
	 */
	TopicLearnDirectories mTopicLearnDirectories;

	/**
	 * Base Constructor.
	 */
	public SetTopicLearningDirectories() {
		// The request is created once per command, and both getters return this same instance, so
		// callers fill it in place.
		mTopicLearnDirectories = new TopicLearnDirectories();
	}

	@Override
	public String getCommandName() {
		// Equals the class's simple name.
		return COMMAND_NAME;
	}

	//---------------------------------------------------------------------------
	// method: getSearchEngineRequest
	/**
	 * @return TopicLearnDirectories
	 */
	//---------------------------------------------------------------------------
	@Override
	public SearchEngineRequest getSearchEngineRequest() {
		// Delegates so that the generic getter and the typed getter always return the same object.
		return getSpecificSearchEngineRequest();
	}

	/**
	 * @return the instance of {@link TopicLearnDirectories}
	 */
	public TopicLearnDirectories getSpecificSearchEngineRequest() {
		return mTopicLearnDirectories;
	}
}
