package atg.search.adapter.loader.command;

import atg.search.adapter.content.ContentItem;
import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.TopicAssigner;

/**
 * Assign Topic command.
 */
public class AssignTopic extends BaseLoaderCommand {

  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/AssignTopic.java#3 $$Change: 1174377 $";

  /** Name of Command */
  public static final String COMMAND_NAME = "AssignTopic";
  
  // member variables
  TopicAssigner mTopicAssigner = new TopicAssigner();

  /**
   * Creates an AssignTopic.
   */
  public AssignTopic() {
  }
  
  /**
   * Returns the TopicAssigner used by this AssignTopic.
   */
  public TopicAssigner getTopicAssigner() {
    // The assigner can be replaced through setTopicAssigner; a null assigner makes
    // getSearchEngineRequest return null, and toString then omits the request.
    return mTopicAssigner;
  }

  /**
   * Sets the TopicAssigner used by this AssignTopic.
   */
  public void setTopicAssigner(TopicAssigner pTopicAssigner) {
    mTopicAssigner = pTopicAssigner;
  }

  /**
   * Returns the name of this command.
   */
  public String getCommandName() {
    return COMMAND_NAME;
  }

  /**
   * Returns false, this command does not have a content item.
   */
  public boolean hasContentItem() {
    // Same as the BaseLoaderCommand default.
    return false;
  }

  /**
   * Returns null, since this command does not have a content item.
   */
  public ContentItem getContentItem() {
    return null;
  }

  /**
   * Returns the TopicAssigner as a SearchEngineRequest.
   */
  public SearchEngineRequest getSearchEngineRequest() {
    return getSpecificSearchEngineRequest();
  }

  /**
   * Returns the current assigner, so it reflects any earlier setTopicAssigner call.
   */
  public TopicAssigner getSpecificSearchEngineRequest() {
    return mTopicAssigner;
  }
}
