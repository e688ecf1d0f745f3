/*
 * Wraps an FAQNormalize request telling the indexing server to normalize its internal FAQ state.
 * The request is created with the command. getSearchEngineRequest delegates to
 * getSpecificSearchEngineRequest, so both return one instance that callers can adjust before use.
 */
package atg.search.adapter.loader.command;

import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.FAQNormalize;

/**
 * This is a LoaderCommand that instructs the indexing server to
 * normalize its internal FAQ state.
 *
 */
public class NormalizeFAQ extends BaseLoaderCommand {

    public static final String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/NormalizeFAQ.java#3 $$Change: 1174377 $";

    FAQNormalize mNormalize = new FAQNormalize();

    public NormalizeFAQ() {}

    public static final String COMMAND_NAME = "NormalizeFAQ";

    @Override
    public String  getCommandName() {
        return COMMAND_NAME;
    }

    @Override
    public SearchEngineRequest getSearchEngineRequest(){
        return getSpecificSearchEngineRequest();
    }

    public FAQNormalize getSpecificSearchEngineRequest(){
        return mNormalize;
    }
}
