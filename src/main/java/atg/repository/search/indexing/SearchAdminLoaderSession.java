package atg.repository.search.indexing;

/**
 * A session object specific to a specifier document.
 */
public interface SearchAdminLoaderSession {
  //--------------------------------------------------------------------------
  // constants
  //--------------------------------------------------------------------------

  /**
   * Contains version information
   */
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/SearchAdminLoaderSession.java#3 $$Change: 1174377 $";
}
