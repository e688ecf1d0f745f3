/*
 * Customization command carrying a TermLoad request that tells the search engine to reload its
 * terms. The request exists from construction. getSearchEngineRequest delegates to
 * getSpecificSearchEngineRequest, so both always return the same object.
 */
package atg.search.adapter.loader.command;

import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.TermLoad;

/**
 * This is a LoaderCommand to notify the search engine to reload the terms.
 *
 */
@SuppressWarnings("serial")
public class LoadTerms
  extends CustomizationItemCommand
{
  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/LoadTerms.java#3 $$Change: 1174377 $";

  public static final String COMMAND_NAME = "LoadTerms";

  TermLoad mTermLoad = new TermLoad();
  
  public LoadTerms ()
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

  public TermLoad getSpecificSearchEngineRequest()
  {
    return mTermLoad;
  }
}
