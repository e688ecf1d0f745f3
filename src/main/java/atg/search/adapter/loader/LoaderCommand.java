package atg.search.adapter.loader;

import atg.search.adapter.content.ContentItem;
import atg.search.adapter.exception.AdapterException;
import atg.search.routing.command.SearchEngineRequest;

/**
 * <p>
 * Represents a command processed by a Loader. A component in a pipeline
 * generates the search engine request data on which the loader operates.
 * Separating the generation of this data from the loader component
 * allows the Loader component to be less dependent upon the pipeline
 * components that drive the data that the Loader component must work on.
 * 
 */
public interface LoaderCommand
{
  /**
   * Commands cross RMI through RemoteAcquireSession.processCommand, so implementations must be
   * serializable. When the request from getSearchEngineRequest is an
   * IndexingRequestWithFileContent, AcquireSessionProxy internalizes it before sending. Only
   * hasContentItem tells whether getContentItem is meaningful.
   */
  public static final String CLASS_VERSION =
      "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/LoaderCommand.java#3 $$Change: 1174377 $";

  /**
   * Returns the name of the command.
   */
  public String getCommandName();

  //-------------------------------------
  /**
   * Tells whether this command has a content item on it.
   */
  public boolean hasContentItem();
  
  /**
   * Returns the Content Item representing the data that must be stored in
   * one or more search engines or caches.  
   * 
   *  @see LoaderCommand#hasContentItem() 
   */
  public ContentItem getContentItem();

  // ---------------------------------------
  /**
   * returns a command defined for a search engine.
   */
  public SearchEngineRequest getSearchEngineRequest();
  
  // ---------------------------------------
  /**
   * returns the final command defined for a search engine.
   * 
   * @throws AdapterException 
   */
  public SearchEngineRequest getFinalSearchEngineRequest() throws AdapterException;

  //-------------------------------------
  /**
   * Gets the appropriate content source id for this request
   */
  public String getContentSourceId();
  


}
