package atg.search.adapter.loader.command;

import atg.search.adapter.content.ContentItem;
import atg.search.adapter.content.ContentSourceReference;
import atg.search.adapter.exception.AdapterException;
import atg.search.adapter.loader.ContentSourcedLoaderCommand;
import atg.search.routing.command.SearchEngineRequest;

import java.io.Serializable;

/**
 *
 * Base command for all AIS loader commands.  Implements the ContentSourcedLoaderCommand
 * and Serializable interfaces.
 *
 */
public abstract class BaseLoaderCommand implements ContentSourcedLoaderCommand, Serializable {

  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/BaseLoaderCommand.java#3 $$Change: 1174377 $";

  // member variables
  transient ContentSourceReference mContentSource;
  private String mCustomizationItemInfoId;

  // content source reference methods

  /**
   * Returns the content source reference.
   */
  public ContentSourceReference getContentSource() {
    // The content source is transient: a deserialized command has none until setContentSource is
    // called again.
    return mContentSource;
  }
  
  /**
   * Returns the content source id associated with this reference.
   */
  public String getContentSourceId() { 
    // Returns null rather than throwing when no content source is set, for example after
    // deserialization.
    return (mContentSource == null) ? null : mContentSource.getId();      
  }
    
  /**
   * Sets this command's content source reference.
   */
  public void setContentSource(ContentSourceReference pContentSource) {
    mContentSource = pContentSource;
  }

  // ContentSourceLoader command methods

  /**
   * Sets the customization item info Id.
   */
  public void setCustomizationItemInfoId(String pCustomizationItemInfoId){
    mCustomizationItemInfoId = pCustomizationItemInfoId;
  }

  /**
   * Returns the customization item info Id.
   */
  public String getCustomizationItemInfoId(){
    return mCustomizationItemInfoId;
  }

  /**
   * Subclasses should implement this method.
   */
  public abstract SearchEngineRequest getSearchEngineRequest();

  /**
   * Returns the final search engine request for this command.
   */
  public SearchEngineRequest getFinalSearchEngineRequest() throws AdapterException {
    // Subclasses that must assemble their request, such as ContentItemCommand, override this; by
    // default the request is returned unchanged.
    return this.getSearchEngineRequest();
  }
  
  public boolean hasContentItem() {
    return false;
  }
   
  /**
   * Returns the content item for this command.
   */
  public ContentItem getContentItem() { 
    return null;
  }


  // misc methods

  /**
   * Returns a String representation of the loader command.
   */
  public String toString() {
    StringBuffer strbuf = new StringBuffer(1000);
    // Each part that is present is added with a leading ", ", for example "Command 'AddTopic' [,
    // searchEngineRequest=...]".
    strbuf.append("Command '" + getCommandName() + "' [");
    if (getContentSource() != null) {
      strbuf.append(", css=").append(getContentSource());
    }
    if (getContentItem() != null) {
      strbuf.append(", contentItem=").append(getContentItem());
    }
    // Uses the plain request rather than getFinalSearchEngineRequest, so building the string never
    // throws AdapterException or changes the request.
    if (getSearchEngineRequest() != null) {
      strbuf.append(", searchEngineRequest=").append(getSearchEngineRequest());
    }
    strbuf.append("]");
    return strbuf.toString();
  }



}
