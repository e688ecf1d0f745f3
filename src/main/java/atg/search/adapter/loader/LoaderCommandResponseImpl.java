package atg.search.adapter.loader;

import atg.search.routing.command.SearchEngineCommandResponse;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An implementation of the LoaderCommandResponse interface. 
 * 
 */
public class LoaderCommandResponseImpl
    implements
      LoaderCommandResponse, Serializable
{
  /**
   * Serializable because responses are returned through RemoteAcquireSession.processCommand. The
   * command, response data and attribute values must then be serializable too.
   */
  public static final String CLASS_VERSION =
      "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/LoaderCommandResponseImpl.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /**
   * The response code for the LoaderCommandResponse. It starts as EInitial.
   * 
   */
  LoaderCommandResponseCode mResponseCode;
  public LoaderCommandResponseCode getResponseCode()
  {
    return mResponseCode;
  }
  public void setResponseCode(LoaderCommandResponseCode pResponseCode)
  {
    mResponseCode = pResponseCode;
  }


  //-------------------------------------
  /**
   * The final response returned by getFinalResponse().
   * 
   */
  LoaderCommandResponse mLoaderCommandResponse;

  /**
   * Returns the field as held. Nothing in this class assigns it.
   */
  @Override
  public LoaderCommandResponse getFinalResponse()
  {
    return mLoaderCommandResponse;
  }
  //-------------------------------------
  /**
   * The original command of this response.
   */
  LoaderCommand mLoaderCommand;
  @Override
  public LoaderCommand getLoaderCommand()
  {
    return mLoaderCommand;
  }


  /**
   * The {@link atg.search.routing.command.SearchEngineCommandResponse} for
   * this command.
   */
  SearchEngineCommandResponse mSearchEngineCommandResponse;


  @Override
  public void setSearchEngineCommandResponse(SearchEngineCommandResponse pSearchEngineCommandResponse)
  {
    mSearchEngineCommandResponse = pSearchEngineCommandResponse;
  }

  @Override
  public SearchEngineCommandResponse getSearchEngineCommandResponse()
  {
    return mSearchEngineCommandResponse;
  }

  //-------------------------------------
  /**
   * This can be used as data association for the command. 
   */
  Object mResponseData = null;

  /**
   * @return the responseData
   */
  public Object getResponseData()
  {
    return mResponseData;
  }

  /**
   * @param pResponseData the responseData to set
   */
  public void setResponseData(Object pResponseData)
  {
    mResponseData = pResponseData;
  }

  
  //-------------------------------------
  /**
   * Standard constructor.
   * @param pCommand
   */
  public LoaderCommandResponseImpl(LoaderCommand pCommand) {
    // The command is held by reference. The code starts as EInitial until a processor sets
    // another.
    mLoaderCommand = pCommand;
    mResponseCode = LoaderCommandResponseCode.EInitial;
  }

  /**
   * Plain HashMap with no locking, so concurrent writers need outside synchronization. Setting a
   * name again replaces its value. A missing name and a stored null both read back as null.
   */
  HashMap mAttributes = new HashMap();

  public void setAttribute(String pName, Object pValue)
  {
    mAttributes.put(pName,pValue);
  }

  public Object getAttribute(String pName)
  {
    return mAttributes.get(pName);
  }

}
