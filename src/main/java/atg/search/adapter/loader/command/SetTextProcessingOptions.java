package atg.search.adapter.loader.command;

import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.Options;

/**
 * This is a LoaderCommand that sets the options used by an indexing server
 * to control text analysis and processing.
 *
 * Can be set either globally, or on a per-content-source basis.
 *
 */
public class SetTextProcessingOptions extends CustomizationItemCommand
{
  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/SetTextProcessingOptions.java#3 $$Change: 1174377 $";

  /**
   * Distinguishes options set for one content source from global ones, per the class description.
   * This class only stores the flag.
   */
  boolean mContentLevelTPO;
  public static final String COMMAND_NAME = "SetTextProcessingOptions";

  
  Options mOptions;
  
  
  public SetTextProcessingOptions ()
  {
  }

  public void setOptions(Options pOptions){
    mOptions=pOptions;
  }
  public Options getOptions(){ 
    return mOptions;
  }

  public boolean isContentLevelTPO() {
    return mContentLevelTPO;
  }

  public void setContentLevelTPO(boolean pContentLevelTPO) {
    mContentLevelTPO = pContentLevelTPO;
  }

  @Override
  public String getCommandName() {
    return COMMAND_NAME;
  }

  /**
   * Delegates to getSearchEngineRequest, so a subclass overriding that method changes this result
   * too.
   */
  public SearchEngineRequest getSpecificSearchEngineRequest()
  {
    return getSearchEngineRequest();
  }

  

  @Override
  public SearchEngineRequest getSearchEngineRequest()
  {
    return null;
  }
  
  protected SearchEngineRequest createSearchEngineRequest()
  {
    return null;
  }
}
