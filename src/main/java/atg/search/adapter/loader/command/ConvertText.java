package atg.search.adapter.loader.command;

import atg.search.adapter.content.ContentItem;
import atg.search.routing.command.SearchEngineRequest;

/**
 * A Convert Text command.
 */
public class ConvertText extends BaseLoaderCommand {

  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/ConvertText.java#3 $$Change: 1174377 $";

  /** Name of Command */
  public static final String COMMAND_NAME = "ConvertText";

  /** ConvertText Request */
  atg.search.routing.command.indexing.ConvertText mConvertText = 
    new atg.search.routing.command.indexing.ConvertText();

  /** ContentItem */
  ContentItem mContentItem;
  
  /**
   * Returns the name of this command.
   */
  public String getCommandName() {
    return COMMAND_NAME;
  }

  /**
   * Returns the ConvertText request as a more specific type.
   */
  public atg.search.routing.command.indexing.ConvertText getSpecificSearchEngineRequest() {
    // The name is fully qualified because this class has the same simple name, ConvertText, as the
    // request type.
    return mConvertText;
  }

  /**
   * Returns the same instance as getSpecificSearchEngineRequest, created with the command.
   */
  public SearchEngineRequest getSearchEngineRequest() {
    return getSpecificSearchEngineRequest();
  }
}
