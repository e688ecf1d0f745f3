package atg.search.adapter.loader.command;

import atg.search.adapter.customization.CustomizationType;
import atg.search.routing.command.SearchEngineRequest;

/**
 * This LoaderCommand marks the end of processing for a
 * customization type.
 *
 */

public class FinishCustomizationType extends BaseLoaderCommand {
    public static String 
    CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/FinishCustomizationType.java#3 $$Change: 1174377 $";

    /**
     * The type whose processing this command closes. It is null until setCustomizationType is
     * called.
     */
    CustomizationType mCustomizationType;

    public void setCustomizationType(CustomizationType pCustomizationType){
        mCustomizationType=pCustomizationType;
    }

    public CustomizationType getCustomizationType(){        
        return mCustomizationType;
    }

    /**
     * This doesn't get sent to the search engine.
     */
    @Override
    public SearchEngineRequest getSearchEngineRequest(){
        return null;
    }

    @Override
    public String getCommandName(){
        // The name is a literal here, with no COMMAND_NAME constant as most other commands have.
        return "FinishCustomizationType";
    }

}
