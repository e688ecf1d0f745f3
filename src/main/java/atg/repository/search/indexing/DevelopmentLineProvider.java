package atg.repository.search.indexing;

import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.exceptions.VersionException;

import java.util.Collection;

/**
 * This interface should be implemented by any class that wants to return Dev Line specific information for an indexing
 * operation. Dev Line specific information includes whether the Dev Line should be indexed, and if so, should the 
 * entire Dev Line be indexed or only changes.
 *
 *@see atg.repository.search.indexing.DevLineIndexInfo
 */
public interface DevelopmentLineProvider {
  /**
   * Implementations steer indexing per line through DevLineIndexInfo: isIndex to skip the line,
   * isFullIndex for all items rather than changes, and isIndexDeletedItems for deleted items.
   * getBulkDevLineIndexInfos returns a raw Collection whose elements are DevLineIndexInfo.
   */
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/DevelopmentLineProvider.java#3 $$Change: 1174377 $";

  /**
   * Provides development line specific indexing information for the provided configuration.
   *
   *
   * @param pVersionedIndexingOutputConfig
   *          The indexing configuration which is in a Versioned Repository
   * @param pDevLine
   *          The development line.
   * @return Instance of DevLineIndexInfo for the Development Line.
   */
  public DevLineIndexInfo getDevLineIndexInfo(VersionedIndexingOutputConfig pVersionedIndexingOutputConfig, DevelopmentLine pDevLine);


  /**
   * This method gets called once before indexing will iterate over the development line list. This class
   * could do some query being implemented something smarter to modify the list, and return that instead.
   *
   * @param pVersionedIndexingOutputConfig the configuration doing the calling
   * @return a Collection of DevLineIndexInfo
   * @throws VersionException
   **/
  public Collection getBulkDevLineIndexInfos(VersionedIndexingOutputConfig pVersionedIndexingOutputConfig) throws VersionException;

}
