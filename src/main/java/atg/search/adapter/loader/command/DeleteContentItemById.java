package atg.search.adapter.loader.command;

import atg.search.adapter.content.ContentItem;
import atg.search.adapter.exception.AdapterException;
import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.DeleteDocument;

/**
 * This is a LoaderCommand that deletes a document by Id from the search engine.
 * Note that this command is implemented using a DeleteDocument item.
 *
 */
@SuppressWarnings("serial")
public class DeleteContentItemById
  extends BaseLoaderCommand
{
  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/DeleteContentItemById.java#3 $$Change: 1174377 $";

  public static final String COMMAND_NAME = "DeleteContentItemById";

  DeleteDocument mDeleteDocument;
  ContentItem mContentItem;

  /**
   * pContentItem must not be null, since it is dereferenced here. The request's hash string and
   * website URL are fixed at construction from this item.
   */
  public DeleteContentItemById (ContentItem pContentItem)
  {
    mContentItem=pContentItem;
        
    mDeleteDocument = new DeleteDocument();
    mDeleteDocument.setStringForHash(pContentItem.getIndexingHashString());

    //For delete, we always want to send the WebsiteUrl
    //if the content item has one:
    String strWebsiteUrl=ContentItemCommand.getWebsiteUrl(pContentItem);
    if(strWebsiteUrl!=null)
    {
      mDeleteDocument.setWebsiteUrl(strWebsiteUrl);
    }
    else
      //When content items have no URL, the deletion URL
      //is their content item ID.
    {
      mDeleteDocument.setWebsiteUrl(mContentItem.getId());
    }
  }

  @Override
  public ContentItem getContentItem()
  {
    return mContentItem;
  }

  /**
   * Replacing the item does not rebuild the request's hash string or URL. Only the null-URL
   * fallback in getFinalSearchEngineRequest reads the new item.
   */
  public void setContentItem(ContentItem pContentItem)
  {
    mContentItem = pContentItem;
  }

  @Override
  public String  getCommandName()
  {
    return COMMAND_NAME;
  }

  public DeleteDocument getSpecificSearchEngineRequest()
  {
    return mDeleteDocument;
  }

  @Override
  public SearchEngineRequest getSearchEngineRequest()
  {
    return getSpecificSearchEngineRequest();
  }

  @Override
  public SearchEngineRequest getFinalSearchEngineRequest() throws AdapterException
  {
    DeleteDocument cmd = (DeleteDocument) super.getFinalSearchEngineRequest();
    // Falls back to the item's own website URL only when no URL is set yet. For example, the
    // constructor stores a null URL when the item's ID was null.
    if (null==cmd.getWebsiteUrl() && getContentItem()!=null)
      cmd.setWebsiteUrl(getContentItem().getWebsiteUrl());
    return cmd;
  }
}
