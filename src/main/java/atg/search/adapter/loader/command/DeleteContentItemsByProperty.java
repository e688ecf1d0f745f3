/*
 * Builds a delete-by-property request for the search engine. The constructor creates an
 * UpdateDocument already flagged as a delete, and both request getters return that same instance
 * so callers can add conditions to it. getFinalSearchEngineRequest refuses to hand the request on
 * until at least one conditional delete exists. No single content item is targeted, so
 * hasContentItem reports false.
 */
package atg.search.adapter.loader.command;

import atg.search.adapter.exception.AdapterException;
import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.UpdateDocument;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is a LoaderCommand that deletes documents by property from the search engine.
 *
 */
@SuppressWarnings("serial")
public class DeleteContentItemsByProperty
  extends BaseLoaderCommand
{
  
  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/DeleteContentItemsByProperty.java#3 $$Change: 1174377 $";

  public static final String COMMAND_NAME = "DeleteContentItemsByProperty";

  UpdateDocument mUpdateDocument;
  Map mDeletionProperties = new LinkedHashMap();
  
  public DeleteContentItemsByProperty ( )
  {
    mUpdateDocument = new UpdateDocument();
    // Setting the delete flag at construction makes every request from this command a deletion;
    // the conditions that select documents must be added afterwards, since none are set here.
    mUpdateDocument.setDelete(Boolean.TRUE);
  }

  @Override
  public String  getCommandName()
  {
    return COMMAND_NAME;
  }

  @Override
  public boolean hasContentItem()
  {
    return false;
  }

  public UpdateDocument getSpecificSearchEngineRequest()
  {
    return mUpdateDocument;
  }

  @Override
  public SearchEngineRequest getSearchEngineRequest()
  {
    return getSpecificSearchEngineRequest();
  }

  @Override
  public SearchEngineRequest getFinalSearchEngineRequest() throws AdapterException
  {
    UpdateDocument cmd = ( UpdateDocument ) super.getFinalSearchEngineRequest();
    
    // A null or empty conditional-delete list raises AdapterException naming the request. For
    // example, a request with a list of size 0 fails here, so an unconditioned delete is never
    // returned.
    if(cmd.getConditionalDeletes()==null ||
        cmd.getConditionalDeletes().size()==0)
        throw new AdapterException("No conditional deletes defined on "+
                                   cmd);
    return cmd;

  }
}
