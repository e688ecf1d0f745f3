package atg.search.adapter.content;

/**
 * A content source reference is a document-independent reference to a particular
 * piece of content that lives in a particular ContentItemSource.
 *
 */
public interface ContentSourceReference
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/content/ContentSourceReference.java#3 $$Change: 1174377 $";

  /**
   * Returns a unique identifier for the adapter / configuration pairing
   * that serves content source data.
   * 
   * @return String
   */
  public String getId();
  
  /**
   * Returns the docset prefix of this content source.
   * 
   * @param pWithSuffix whether a trailing suffix should be included
   * @return String
   */
  public String getDocsetPrefix(Boolean pWithSuffix);
}
