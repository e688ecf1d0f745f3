package atg.search.adapter.loader.command;

import atg.search.adapter.content.ContentItem;
import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.TopicLoad;

/**
 * Add Topic command.
 */
public class AddTopic extends CustomizationItemCommand {

  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/AddTopic.java#3 $$Change: 1174377 $";

  /** Name of Command */
  public static final String COMMAND_NAME = "AddTopic";
  
  // Members
  TopicLoad mTopicLoad = new TopicLoad();

  /**
   * Creates an AddTopic.
   */
  public AddTopic() {
  }

  /**
   * Returns the name of this command.
   */
  public String getCommandName() {
    return COMMAND_NAME;
  }

  /**
   * Returns false, since Topics do not have a content item.
   */
  public boolean hasContentItem() {
    return false;
  }

  /**
   * Returns null, since Topics do not have a content item.
   */
  public ContentItem getContentItem() {
    return null;
  }

  /**
   * Returns the <code>SearchEngineRequest</code>.
   */
  public SearchEngineRequest getSearchEngineRequest() {
    // Overrides the null from CustomizationItemCommand, so callers and toString see the TopicLoad.
    return getSpecificSearchEngineRequest();
  }

  /**
   * Typed accessor for the same TopicLoad, which is created with the command and has no setter;
   * configure it through this instance.
   */
  public TopicLoad getSpecificSearchEngineRequest() {
    return mTopicLoad;
  }
}
