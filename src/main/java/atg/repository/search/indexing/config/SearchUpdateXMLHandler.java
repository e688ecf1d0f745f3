package atg.repository.search.indexing.config;

import atg.repository.search.indexing.IndexingException;

/**
 * this interface indicates that the class contains business
 * logic to handle auxiliary index XML updates.
 * 
 */
public interface SearchUpdateXMLHandler {

  /** class version string */
  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/config/SearchUpdateXMLHandler.java#3 $$Change: 1174377 $";

  /**
   * handle the given search update XML.
   * @param pXml the XML as a String
   * @throws IndexingException if something goes wrong
   */
  public void handleSearchUpdateXML(String pXml)
    throws IndexingException;

}
