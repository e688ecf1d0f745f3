package atg.search.adapter.loader.command;

import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.FAQCompact;

/**
 * Compact FAQ command.
 */
public class CompactFAQ extends BaseLoaderCommand {

  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/CompactFAQ.java#3 $$Change: 1174377 $";

  /** Name of Command */
  public static final String COMMAND_NAME = "CompactFAQ";
  
  // Members
  FAQCompact mFAQCompact = new FAQCompact();

  /**
   * Creates an CompactFAQ.
   */
  public CompactFAQ() {
  }
  
  /**
   * Returns the name of this command.
   */
  public String getCommandName() {
    return COMMAND_NAME;
  }

  /**
   * Returns the <code>FAQCompact</code> request.
   */
  public FAQCompact getSpecificSearchEngineRequest() {
    // Both accessors return the same FAQCompact, which is created with the command and has no
    // setter, so configure it in place.
    return mFAQCompact;
  }

  /**
   * Returns the <code>FAQCompact</code> as a <code>SearchEngineRequest</code>.
   */
  public SearchEngineRequest getSearchEngineRequest() {
    return getSpecificSearchEngineRequest();
  }
}
