package atg.search.adapter.loader.command;

import atg.search.adapter.content.ContentSourceReference;
import atg.search.adapter.customization.CustomizationType;
import atg.search.adapter.loader.ContentSourcedLoaderCommand;
import atg.search.adapter.loader.LoaderCommand;
import atg.search.routing.command.SearchEngineRequest;

/**
 * Some ContentItem handlers want to queue 
 * customization commands to the loader handler.
 *
 */
public class QueueCustomizationCommand extends BaseLoaderCommand {
       public static String 
          CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/QueueCustomizationCommand.java#3 $$Change: 1174377 $";
       

       CustomizationType mCustomizationType;
       /**
        * The command handed on to the loader handler. Set it before setContentSourceSet, since the
        * source is copied to it only during that call.
        */
       LoaderCommand mQueuedCommand;

       public void setCustomizationType(CustomizationType pCustomizationType){
          mCustomizationType=pCustomizationType;
       }
       public CustomizationType getCustomizationType(){
          return mCustomizationType;
       }
       public void setQueuedCommand(LoaderCommand pQueuedCommand){
          mQueuedCommand=pQueuedCommand;
       }
       public LoaderCommand getQueuedCommand(){
          return mQueuedCommand;
       }
       /**
        * Sets the content source on this command and, when the
        * queued command is content-sourced, on the queued command too.
        */
       public void setContentSourceSet(ContentSourceReference pContent) {
          // This command takes the source even when it is null. Only a non-null source reaches the
          // queued command, and only if that command is a ContentSourcedLoaderCommand. A null
          // queued command fails the instanceof test and is skipped.
          super.setContentSource(pContent);
          if (pContent != null){
             if (mQueuedCommand instanceof ContentSourcedLoaderCommand) {
                ContentSourcedLoaderCommand command = 
                   (ContentSourcedLoaderCommand) mQueuedCommand;
                command.setContentSource(pContent);
             }
          }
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
          return "QueueCustomizationCommand";
       }
   
}
