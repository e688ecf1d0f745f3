/*
 * Customization command carrying an AuxiliaryDataLoad request for the search engine. The request
 * is created along with the command. getSearchEngineRequest delegates to
 * getSpecificSearchEngineRequest, so both return the same instance.
 */
package atg.search.adapter.loader.command;

import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.AuxiliaryDataLoad;

/**
 * Add auxiliary data to the search engine.
 *
 */
public class LoadAuxiliaryData
  extends CustomizationItemCommand
{
  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/LoadAuxiliaryData.java#3 $$Change: 1174377 $";

  public static final String COMMAND_NAME = "LoadAuxiliaryData";

  /**
   * One request per command instance; callers fill it through getSpecificSearchEngineRequest.
   */
  AuxiliaryDataLoad mLearningLoad = new AuxiliaryDataLoad();
  
  public LoadAuxiliaryData ()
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

  public AuxiliaryDataLoad getSpecificSearchEngineRequest()
  {
    return mLearningLoad;
  }

}
