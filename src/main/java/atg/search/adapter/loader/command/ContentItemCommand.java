package atg.search.adapter.loader.command;

import atg.nucleus.Nucleus;
import atg.search.adapter.content.ContentItem;
import atg.search.adapter.exception.AdapterException;
import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.DocumentCommandProperties;
import atg.search.util.SearchFileTyper;

import java.io.File;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * Abstract command class for commands representing content items.
 */
public abstract class ContentItemCommand extends BaseLoaderCommand {

  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/ContentItemCommand.java#3 $$Change: 1174377 $";

  // just used for figuring out typing information about search files
  static SearchFileTyper sSearchFileTyper;
  
  // member variables
  SearchEngineRequest mSearchEngineRequest;
  /**
   * May be null; hasContentItem reports this, and getFinalSearchEngineRequest rejects it.
   */
  ContentItem         mContentItem;

  /** Whether to use streaming. */
  private boolean mStreaming;

  /**
   * Returns the ContentItem for this command.
   */
  public ContentItem getContentItem() {
    return mContentItem;
  }
  
  /**
   * Sets the content item for this command.
   */
  public void setContentItem(ContentItem pContentItem) {
    mContentItem = pContentItem;
  }
    
  /**
   * Returns false if the command has a null ContentItem;
   * otherwise returns true.
   */
  public boolean hasContentItem() {
    return null != mContentItem;
  }

  /**
   * Creates a ContentItemCommand.
   */
  public ContentItemCommand(ContentItem pContentItem) {
    mContentItem = pContentItem;
    // An abstract method is called from the constructor, so subclass overrides run before subclass
    // fields are initialized and must not depend on them.
    mSearchEngineRequest = createSearchEngineRequest();
  }

  /**
   * Subclasses must implement this method, instantiating and returning their proper 
   * SearchEngineRequest in the process.
   * 
   * @return - a new instance of the SearchEngineRequest that represents this command
   */
  protected abstract SearchEngineRequest createSearchEngineRequest();
  
  /**
   * Returns the fully constructed search engine request.  
   */
  public SearchEngineRequest getFinalSearchEngineRequest() throws AdapterException {
    // Values already set on the request take precedence over the content item's, because the
    // copies below only fill null fields, except the hash string.
    DocumentCommandProperties cmd = getDocumentCommandProperties();
       
    ContentItem ci = getContentItem();
    if (null == ci) {
      throw new AdapterException("Null content item");
    }

    copyDocumentProperties(ci, cmd);

    File file = ci.getFile();
    if (file != null) {
      cmd.setContentBytes(file.length());
    }
    
    // Requires a content source; without one, for example after deserialization, this line throws
    // NullPointerException.
    String strPrefix = getContentSource().getDocsetPrefix(null);
    
    // Append subdirectories in docset URL.
    if (ci.getRelativePath() != null) {
      String strRelativeDir = ci.getRelativePath();
      
      // Strip off last component (the filename)
      strRelativeDir = strRelativeDir.replace('\\', '/');
      // Example: relative path docs\guide\a.html becomes docs/guide/a.html, then docs/guide; a
      // bare a.html has no parent and yields null.
      int idxLastSlash = strRelativeDir.lastIndexOf("/");
      if (idxLastSlash != -1) {
        strRelativeDir = strRelativeDir.substring(0, idxLastSlash);
      } else {
        // There is no parent directory to append to the docset URL...
        strRelativeDir = null;
      }                       

      // Clean up subdirectory (remove trailing '/' and leading '/')
      while (strRelativeDir != null && strRelativeDir.startsWith("/")) {
        strRelativeDir = strRelativeDir.substring(1);
      }
      while (strRelativeDir != null && strRelativeDir.endsWith("/")) {
        strRelativeDir = strRelativeDir.substring(0, strRelativeDir.length()-1);
      }

      // Example: prefix "/site" with "docs/guide" gives "/site/docs/guide", and "/site/" gives the
      // same result without a doubled slash.
      if (strRelativeDir != null && strRelativeDir.length() > 0) {
        // Handles trailing slashes in prefix 
        if (strPrefix.endsWith("/"))
          strPrefix += strRelativeDir;
        else
          strPrefix = strPrefix + "/" + strRelativeDir;
      }
    }
    
    // Only overwrite our docset path if one has not been explicitly set 
    if (cmd.getDocsetPath() == null) {
	cmd.setDocsetPath(strPrefix);
    }
    
    // load the file contents into DocContents 
    if ((file == null || isStreaming()) && cmd.getDocContents() == null) {
      // Content is loaded inline only when there is no file or streaming is on, and only if no
      // contents were set beforehand.
      String strContent;
      try {
        strContent = ci.getContentAsString();
        byte[] bytesContent;
        if(file != null) {
          // when streaming, the checksum is taken from the file's
          // modification time rather than its contents
          cmd.setChecksum((int)file.lastModified());
        } else {
          // create a checksum on the contents
          bytesContent = strContent.getBytes("UTF-8");
          // CRC32 gives an unsigned 32-bit value in a long; the int cast keeps the same bits, so
          // values above 2^31-1 become negative.
          CRC32 checksum = new CRC32();
          checksum.update(bytesContent, 0, bytesContent.length);
          cmd.setChecksum((int)checksum.getValue());
        }
        cmd.setDocContents(strContent);
      }
      catch (IOException e) {
        throw new AdapterException(e);
      }
    }

    if (file != null) {
      // Without streaming, the checksum is the file's modification time in milliseconds cast to
      // int, which keeps only the low 32 bits.
      if(!isStreaming()) {
    	  // for streaming we do this above
	  cmd.setChecksum((int) file.lastModified());
      }
      if (cmd.getDocUrl() == null) {
	  cmd.setDocUrl(file.getAbsolutePath());
      }
      if (cmd.getWebsiteUrl() == null) {
	  // Falls back to the file's absolute path when the item has no base website URL or no
	  // relative path.
	  cmd.setWebsiteUrl(this.getWebsiteUrl(ci));
      }

      // determine the doc type
      String strPath = file.getAbsolutePath();
      if (strPath != null) {
        if(cmd.getDocType() == null) {
          // docType may be set in the ci
	    SearchFileTyper fileTyper = this.getSearchFileTyper();
	    // The typer resolved through Nucleus may be null, in which case the doc type stays unset.
	    if (fileTyper != null) {
		cmd.setDocType(fileTyper.getSearchDocumentType(strPath));
	    }
        }
      }
    }
    if (cmd.getWebsiteUrl() != null) {         
      String strItemDescription = cmd.getItemDescription();
      if (strItemDescription == null || "".equals(strItemDescription)) {
	  // Example: "Intro" with website URL "/docs/a.html" becomes "Intro^/docs/a.html", and a null
	  // or empty description gives "^/docs/a.html". Calling this method again appends the URL
	  // again.
	  cmd.setItemDescription("^" + cmd.getWebsiteUrl());
      }
      else {
	  cmd.setItemDescription(strItemDescription + "^" + cmd.getWebsiteUrl());
      }
    }
    return (SearchEngineRequest) cmd;
  }
  
  /**
   * Returns the webite URL for the specified ContentItem.
   */
  public static String getWebsiteUrl(ContentItem pContentItem) {
    File file = pContentItem.getFile();
    ContentItem ci = pContentItem;
    if (file == null) {
	return null;
    }

    if (ci.getBaseWebsiteUrl() == null) {
      return file.getAbsolutePath();
    }

    String strRelativePath = ci.getRelativePath();
    if (strRelativePath != null) {
      // Make it URL style separators.
      strRelativePath = strRelativePath.replace('\\', '/');
    } else {
      return file.getAbsolutePath();
    }
    // Example: base "/site" with relative path docs\a.html gives "/site/docs/a.html".
    String strWebsiteUrl = appendPath(ci.getBaseWebsiteUrl(), strRelativePath);
    return strWebsiteUrl;

  }
  
  /** 
   * Appends two paths together properly.
   */
  public static String appendPath(String pPath1, String pPath2) {
    // We make an assumption about pPath2: if it begins with a / then it is
    // being appended to the site's root.  If it does not begin with a / then
    // it is appended to pPath1 maintaining relative page location.
    if (pPath2.startsWith("/")) {

      // The path should be appended to the site's root.
      if (pPath1.endsWith("/")) {
        // pPath1 ends with a slash and pPath2 starts with a slash.  We want
        // one of the two slashes removed.
        StringBuffer strbuf = new StringBuffer(pPath1.length() + pPath2.length());
	// Example: "/site/" and "/a.html" give "/site//a.html"; deleting the character at index
	// pPath1.length() leaves "/site/a.html".
	strbuf.append(pPath1).append(pPath2);
	strbuf.delete(pPath1.length(), pPath1.length()+1);
        return strbuf.toString();
      } else {
        // pPath1 does not end with a slash and pPath2 starts with a slash, add
        // them directly together.
        return pPath1 + pPath2;
      }

    } else {

      // Example: "/site" and "a.html" give "/site/a.html". Only one slash is checked on each side.
      if (pPath1.endsWith("/")) {
        // pPath1 ends with a "/" and pPath2 does not start with a "/", add
	// them directly together.
	return pPath1 + pPath2;
      } else {
	// pPath1 does not end with a "/" and pPath2 does not start with a "/",
	// append pPath2 to the end of pPath1.
	return pPath1 + "/" + pPath2;
      }

    }
  }
  
  /**
   * Utility method to copy properties from ContentItem to CommandQueueItem
   *
   * @param pItem - the content item we're getting properties from
   * @param pCommand - the loader command we're setting properties on
   */
  protected void copyDocumentProperties(ContentItem pItem, DocumentCommandProperties pCommand) {
    // If DocUrl has not been set, set it from the ContentItem
    if(pCommand.getDocUrl() == null) {
      pCommand.setDocUrl(pItem.getDocUrl());
    }
    
    // If WebsiteUrl has not been set, set it from the ContentItem
    if(pCommand.getWebsiteUrl() == null) {
      pCommand.setWebsiteUrl(pItem.getWebsiteUrl());
    }
    
    String hash = pItem.getIndexingHashString();        
    // The hash string is always overwritten, unlike the other properties, which only fill unset
    // fields.
    pCommand.setStringForHash(hash);
       
    if(pCommand.getDocType() == null) {
      pCommand.setDocType(pItem.getDocType());
    }

    if(pCommand.getDocTitle() == null) {
        pCommand.setDocTitle(pItem.getDocTitle());
    }
   
  }

  
  /**
   * Return this command as a SearchEngineRequest.
   */
  public SearchEngineRequest getSearchEngineRequest() {
    return mSearchEngineRequest;
  }
    
  /**
   * Synchronized, so concurrent first calls share one resolved component in the static field; a
   * null result is looked up again on the next call.
   */
  private static synchronized SearchFileTyper getSearchFileTyper() {
    if (sSearchFileTyper == null)
	sSearchFileTyper = (SearchFileTyper)Nucleus.getGlobalNucleus().resolveName("/atg/searchadmin/util/SearchFileTyper");
    return sSearchFileTyper;
  }
  
  /**
   * Sets the content's char set
   * 
   * @param pCharSet - the charset to use when encoding the content as bytes (e.g. when hashing it)
   */
  public void setCharSet(String pCharSet){
    //
    // Note: by using this accessor will override a previously set char set in the underlying DocumentCommandProperties!
    //
    DocumentCommandProperties cmd = (DocumentCommandProperties)getSearchEngineRequest();
    cmd.setCharSet(pCharSet);
  }
    
  /**
   * Returns the char set of the underlying DocumentCommandProperties.
   */
  public String getCharSet(){
    DocumentCommandProperties cmd = (DocumentCommandProperties)getSearchEngineRequest();
    return cmd.getCharSet();
  }
    
  /**
   * Returns the search engine request of this command as DocumentCommandProperties.
   */
  public DocumentCommandProperties getDocumentCommandProperties(){
    // The cast holds only when the subclass's createSearchEngineRequest returns a
    // DocumentCommandProperties; otherwise it throws ClassCastException.
    return (DocumentCommandProperties)getSearchEngineRequest();
  }
  
  /**
   * Returns whether streaming is used.
   */
  public boolean isStreaming() {
    return mStreaming;
  }
  
  /**
   * Sets streaming.
   */
  public void setStreaming(boolean pStreaming) {
    mStreaming = pStreaming;
  }
  
}
