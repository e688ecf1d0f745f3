/*
 * Removes a refinement through a RefineConfigLoad request that callers fill in via
 * getSpecificSearchEngineRequest. The command is not tied to a content item, so hasContentItem
 * returns false and getContentItem returns null. getFinalSearchEngineRequest returns the request
 * only when its delete property has been set.
 */
package atg.search.adapter.loader.command;

import atg.search.adapter.content.ContentItem;
import atg.search.adapter.exception.AdapterException;
import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.RefineConfigLoad;

/**
 * This is a LoaderCommand that removes a refinement from the search engine.
 *
 */
@SuppressWarnings("serial")
public class RemoveRefinement
  extends BaseLoaderCommand
{
  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/RemoveRefinement.java#3 $$Change: 1174377 $";

  public static final String COMMAND_NAME = "RemoveRefinement";

  RefineConfigLoad mRefineConfigLoad = new RefineConfigLoad();

  public RemoveRefinement ()
  {
  }

  @Override
  public String getCommandName() {
    return COMMAND_NAME;
  }

  @Override
  public boolean hasContentItem()
  {
    return false;
  }

  @Override
  public ContentItem getContentItem()
  {
    return null;
  }

  @Override
  public SearchEngineRequest getSearchEngineRequest()
  {
    return getSpecificSearchEngineRequest();
  }

  public RefineConfigLoad getSpecificSearchEngineRequest()
  {
    return mRefineConfigLoad;
  }

  @Override
  public SearchEngineRequest getFinalSearchEngineRequest() throws AdapterException
  {
    // The cast assumes the base class returns this command's own RefineConfigLoad.
    RefineConfigLoad cmd = ( RefineConfigLoad ) super.getFinalSearchEngineRequest();
    // The delete property must be set on the request beforehand, since the constructor leaves it
    // unset. When it is still null, AdapterException is thrown naming the request, so a refinement
    // load without a delete setting is never returned.
    if(cmd.getDelete()==null)
      throw new AdapterException("Delete property missing from "+cmd);
    return cmd;
  }

}
