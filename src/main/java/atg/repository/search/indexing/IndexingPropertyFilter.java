package atg.repository.search.indexing;

import atg.repository.RepositoryItem;
import atg.repository.search.indexing.specifier.OutputProperty;

/**
 * Used in a OutputConfig, this component allows an OutputConfig to dynamically include or exclude properties
 * so they do not get either loaded as part of a bulk load, or indexed as part of an incremental update.
 **/
public interface IndexingPropertyFilter
{ 
  //---------------------------------------
  /**
   * Class version string
   **/
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/IndexingPropertyFilter.java#2 $$Change: 1174377 $";

  /**
   * This returns the properties to keep for pItem, chosen from pProperties; only those are loaded
   * in bulk loads or indexed in incremental updates.
   */
  OutputProperty[] filterOutputProperties(RepositoryItem pItem, OutputProperty[] pProperties);
}
