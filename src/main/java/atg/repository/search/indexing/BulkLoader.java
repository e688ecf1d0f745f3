/*
 * Declares the bulk-loading contract. A loader loads an indexing output configuration, optionally
 * narrowed by a partition query and sent through a submitter session, and returns
 * BulkLoaderResults. Those results count as successful when a generation was recorded or loading
 * was unnecessary. postIndexingCleanup then receives the same results, along with whether the
 * batch succeeded.
 */
package atg.repository.search.indexing;

import atg.repository.Query;
import atg.search.index.IndexInfo;
import atg.xml.jaxb.JaxbInvoker;

public interface BulkLoader {
  public static String CLASS_VERSION =
      "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/BulkLoader.java#3 $$Change: 1174377 $";

  /**
   * Each overload returns BulkLoaderResults whose getGeneration is -1 unless a generation was
   * recorded, so callers check isSuccessful rather than the generation alone.
   */
  public BulkLoaderResults bulkLoad(IndexingOutputConfig pOutputConfig) throws IndexingException;

  public BulkLoaderResults bulkLoad(IndexingOutputConfig pOutputConfig, Query pQueryPartitionSelector) throws IndexingException;

  public BulkLoaderResults bulkLoad(IndexingOutputConfig pOutputConfig, Query pQueryPartitionSelector, DocumentSubmitterSession pDocumentSubmitterSession) throws IndexingException;
  
  public BulkLoaderResults bulkLoad(IndexingOutputConfig pOutputConfig, Query pQueryPartitionSelector, DocumentSubmitterSession pDocumentSubmitterSession, boolean pRemoveIndexFiles, IndexInfo pIndexInfoToUse) throws IndexingException;
  
  public BulkLoaderResults bulkLoadWithRetry(IndexingOutputConfig pOutputConfig, DocumentSubmitterSession pDocumentSubmitterSession, int pNumberOfRetries, IndexInfo pIndexInfo ) throws IndexingException;
  
  public void postIndexingCleanup(IndexingOutputConfig pOutputConfig,boolean pIndexingBatchSuccessful, BulkLoaderResults pBulkLoaderResults) throws IndexingException;

  /**
   * @return the JaxbInvoker this BulkLoader uses for unmarshalling.
   */
  public JaxbInvoker getJaxbUnmarshaller();
}
