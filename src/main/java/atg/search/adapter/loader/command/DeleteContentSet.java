/*
 * Wraps a DeleteDocset request so the loader can ask the search engine to delete a content set.
 * The request is created with the command. getSearchEngineRequest and
 * getSpecificSearchEngineRequest both return that one instance, so settings made through the typed
 * getter are the ones sent.
 */
package atg.search.adapter.loader.command;

import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.DeleteDocset;

/**
 * This is a LoaderCommand that deletes a content set from the search engine.
 *
 */
public class DeleteContentSet extends BaseLoaderCommand {
    
    public static final String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/DeleteContentSet.java#3 $$Change: 1174377 $";

    DeleteDocset mDeleteDocset = new DeleteDocset();

    public DeleteContentSet() {}

    public static final String COMMAND_NAME = "DeleteContentSet";

    @Override
    public String  getCommandName() {
        return COMMAND_NAME;
    }

    public DeleteDocset getSpecificSearchEngineRequest(){
        return mDeleteDocset;
    }

    @Override
    public SearchEngineRequest getSearchEngineRequest(){
        return getSpecificSearchEngineRequest();
    }
}
