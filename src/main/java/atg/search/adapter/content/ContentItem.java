package atg.search.adapter.content;

import atg.search.routing.command.indexing.DocType;
import atg.search.routing.utils.Language;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

/**
 * This interface represents a content item which the search routing media 
 * generation framework will render into the various media.
 * 
 */
public interface ContentItem
{
	/** Class version string */
	public static String CLASS_VERSION =
		"$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/content/ContentItem.java#3 $$Change: 1174377 $";

	/**
	 * Returns a string that uniquely identifies this content item within
	 * the specified content source.  Content should not be used as an index in
	 * a resultset because it is designed to be string that can be used as a
	 * key to uniquely identify a specifc quantum of content within a specific
	 * {@link ContentItemSource}.  A typical use of this string
	 * would be as an element in an XML-formatted file that describes changes
	 * that have occurred to content in a content source.
	 * 
	 * @return String - null if ids are not supported in this content source.
	 */
	String getId();
	
	/**
	 * Returns the size of this item's content, if available.  If the size cannot 
	 * be determined then -1 should be returned.
	 * 
	 * @return long -- -1 will indicate that the size cannot be determined.
	 */
	long getSize() throws IOException;
	
	/**
	 * Returns a string containing the content of this item.  Caching should be used for
	 * content that will be used frequently (such as the content of a generated document).
	 * 
	 * @return the content as a string. 
	 */
	String getContentAsString() throws IOException;
	
	/**
	 * A content source implementation may choose to provide a reader for
	 * the content directly.
	 * 
	 * @return Reader 
	 */	
	Reader getContentAsReader() throws IOException;

	/**
	 * This method can be used to return a File representation of the 
	 * document.  This is used to support implementations more efficient
	 * rendering services. 
	 * 
	 * @return File or null
	 */	
	File getFile();
	
	/**
	 * Title recorded for the rendered document.
	 */
	void setDocTitle(String pDocTitle);
	String getDocTitle();

	/**
	 * Document type used when the item is rendered.
	 */
	void setDocType(DocType pDocType);
	DocType getDocType();
	
	/**
	 * Set a slot which discriminates this document from all others in a source.
	 * This is meant to be paired with a combination of website URL setting (below)
	 * that can act as a 'nameSpace' for the individual document slot.  Example
	 * combination:
	 * <pre>
	 * websiteUrl+"atg/store"+"&searchType=catalog&α=categoryLookup&categoryId=cat10001"
	 * </pre>
	 * 
	 * @param pDocUrl
	 */
	void setDocUrl(String pDocUrl);
	/**
	 * Returns the slot set by setDocUrl; it identifies the document only together with the website
	 * URL, which acts as its namespace.
	 */
	String getDocUrl();

	/**
	 * Set base document URL of the search engine.  This will be recorded
	 * as the actual base URL of the primary field in the engine-specific
	 * internal representation of the document.
	 * 
	 * @param pWebsiteUrl
	 */
	void setWebsiteUrl(String pWebsiteUrl);
	/**
	 * Returns the base URL set by setWebsiteUrl, which is prefixed to the document slot, as in
	 * websiteUrl+"atg/store"+"&searchType=catalog...".
	 */
	String getWebsiteUrl();
	
	/**
	 * Returns the value that should be hashed to determine the
	 * indexing key for this piece of content.
	 * @return
	 */
	String getIndexingHashString();

	/**
	 * Returns the path of this piece of content (for use in XML).
	 *
	 * @return the relative path
	 */
	String getRelativePath();
	
	/**
	 * Returns the BaseWebsiteUrl
	 * 
	 * @return
	 */
	String getBaseWebsiteUrl();

	/**
	 * Returns the language associated with this content item.
	 * 
	 * @return
	 */
	Language getLanguage( );
}
