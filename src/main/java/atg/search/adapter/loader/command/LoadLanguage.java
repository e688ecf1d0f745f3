/*
 * Customization command that carries a LanguageLoad request to load a language file into the
 * search engine. The no-argument constructor creates an empty request, and the other constructor
 * adopts one from the caller. setLanguageLoad can replace it later, and getSearchEngineRequest
 * returns whichever instance is current.
 */
package atg.search.adapter.loader.command;

import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.LanguageLoad;

/**
 * This is a LoaderCommand to load a language file into the search engine.
 *
 */
@SuppressWarnings("serial")
public class LoadLanguage  extends CustomizationItemCommand{
    public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/LoadLanguage.java#3 $$Change: 1174377 $";
    static final String COMMAND_NAME = "LoadLanguage";

    private LanguageLoad mLanguageLoad;

    public LanguageLoad getLanguageLoad()
    {
        return mLanguageLoad;
    }

    public void setLanguageLoad(LanguageLoad pLanguageLoad)
    {
        this.mLanguageLoad = pLanguageLoad;
    }
    public LoadLanguage(){
        mLanguageLoad = new LanguageLoad();
    }

    /**
     * The supplied request is kept by reference, so later changes the caller makes to it are seen
     * by this command. A null argument leaves the command returning null from both request
     * getters.
     */
    public LoadLanguage(LanguageLoad pLanguageLoad){
        mLanguageLoad = pLanguageLoad;
    }


    @Override
    public String getCommandName()
    {
        return COMMAND_NAME;
    }

    @Override
    public SearchEngineRequest getSearchEngineRequest()
    {
        return getSpecificSearchEngineRequest();
    }

    public LanguageLoad getSpecificSearchEngineRequest()
    {
        return mLanguageLoad;
    }

}
