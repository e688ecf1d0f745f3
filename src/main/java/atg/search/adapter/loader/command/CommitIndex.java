package atg.search.adapter.loader.command;

/**
 * A CommitIndex will commit the index in the search engine.
 *
 */
public abstract class CommitIndex extends BaseLoaderCommand {

  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/CommitIndex.java#3 $$Change: 1174377 $";

  /** Name of Command */
  public static final String COMMAND_NAME = "CommitIndex";

  /**
   * Creates a CommitIndex.
   */
  public CommitIndex() {
  }

  /**
   * Returns the name of this command.
   */
  public String getCommandName() {
    // Subclasses still have to supply getSearchEngineRequest; this class only fixes the command
    // name.
    return COMMAND_NAME;
  }
}
