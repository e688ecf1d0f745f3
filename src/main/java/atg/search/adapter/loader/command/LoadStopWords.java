/*
 * Customization command carrying a StopWordLoad request that loads stop words into the search
 * engine. The request is created with the command. getSearchEngineRequest delegates to
 * getSpecificSearchEngineRequest, so changes made through the typed getter are what the generic
 * one returns.
 */
package atg.search.adapter.loader.command;

import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.StopWordLoad;

/**
 * This is a LoaderCommand that loads all the stop words to load into the search engine.
 *
 */
@SuppressWarnings("serial")
public class LoadStopWords
  extends CustomizationItemCommand
{
  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/LoadStopWords.java#3 $$Change: 1174377 $";

  public static final String COMMAND_NAME = "LoadStopWords";

  StopWordLoad mStopWordLoad = new StopWordLoad();
  
  public LoadStopWords ()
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

  public StopWordLoad getSpecificSearchEngineRequest()
  {
    return mStopWordLoad;
  }

}
