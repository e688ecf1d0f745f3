package atg.search.adapter.loader;

import atg.search.routing.command.SearchEngineCommandResponse;

/**
 * <p>
 * The response for a LoaderCommand, carrying its response code, attributes
 * and the search engine's response.
 * 
 */
public interface LoaderCommandResponse
{
  public static final String CLASS_VERSION =
      "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/LoaderCommandResponse.java#3 $$Change: 1174377 $";


  /**
   * Returns the response code for the LoaderCommand.
   */
  public LoaderCommandResponseCode getResponseCode();

  /**
   * Sets the response code for the LoaderCommand.
   * 
   */
  public void setResponseCode(LoaderCommandResponseCode pResponseCode);

  /**
   * A separate final response. Callers must not assume it is set.
   */
  public LoaderCommandResponse getFinalResponse();

  /**
   * The command this response answers. The implementation takes it at construction.
   */
  public LoaderCommand getLoaderCommand();

  /**
   * Attributes belong to this response only.
   */
  public void setAttribute(String pName, Object pValue);

  public Object getAttribute(String pName);

  /**
   * The search engine's own result, kept apart from the loader response code.
   */
  void setSearchEngineCommandResponse(SearchEngineCommandResponse resp);
  SearchEngineCommandResponse getSearchEngineCommandResponse();


}
