/*
 * Customization command that carries a PrefAnswerLoad request to add or update a preferred answer.
 * The request is created with the command. getSearchEngineRequest delegates to
 * getSpecificSearchEngineRequest, so both return one shared instance.
 */
package atg.search.adapter.loader.command;

import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.PrefAnswerLoad;

/**
 * This is a LoaderCommand to add or update a "preferred answer"
 * entry with the search engine.
 *
 */
@SuppressWarnings("serial")
public class LoadPrefAnswer
  extends CustomizationItemCommand
{

  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/LoadPrefAnswer.java#3 $$Change: 1174377 $";

  public static final String COMMAND_NAME = "LoadPrefAnswer";

  PrefAnswerLoad mPrefAnswerLoad = new PrefAnswerLoad();
  
  public LoadPrefAnswer( )
  {
  }


  @Override
  public String getCommandName() {
    return COMMAND_NAME;
  }

  @Override
  public SearchEngineRequest getSearchEngineRequest()
  {
    return getSpecificSearchEngineRequest();
  }

  /**
   * Typed access to the request so callers can fill in the answer before the generic getter hands
   * it on.
   */
  public PrefAnswerLoad getSpecificSearchEngineRequest()
  {
    return mPrefAnswerLoad;
  }

}
