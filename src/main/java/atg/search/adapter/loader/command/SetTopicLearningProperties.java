package atg.search.adapter.loader.command;

import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.TopicLearnProperties;

//---------------------------------------------------------------------------

/**
 * This is the class for Topic Learning Property commands.
 * 
 */

public class SetTopicLearningProperties extends BaseLoaderCommand {
	/** Class version string */
	public static final String CLASS_VERSION =
	"$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/SetTopicLearningProperties.java#3 $$Change: 1174377 $";

	/**
	 * Command name.
	 */
	public static final String COMMAND_NAME = "SetTopicLearningProperties";

	//---------------------------------------------------------------------------

	/**
	 * Store the Search Engine Request associated with this command.
	 */
	TopicLearnProperties mTopicLearnProperties;

	/**
	 * Base Constructor.
	 */
	public SetTopicLearningProperties() {
		// Built once here and shared by both getters, so changes made through either one reach the
		// same request.
		mTopicLearnProperties = new TopicLearnProperties();
	}

	@Override
	public String getCommandName() {
		// Equals the class's simple name.
		return COMMAND_NAME;
	}

	//---------------------------------------------------------------------------
	// method: getSearchEngineRequest
	/**
	 * @return TopicLearnProperties
	 */
	//---------------------------------------------------------------------------
	@Override
	public SearchEngineRequest getSearchEngineRequest() {
		// Delegates so that the generic getter and the typed getter always return the same object.
		return getSpecificSearchEngineRequest();
	}

	/**
	 * @return the instance of {@link TopicLearnProperties}
	 */
	public TopicLearnProperties getSpecificSearchEngineRequest() {
		return mTopicLearnProperties;
	}
}
