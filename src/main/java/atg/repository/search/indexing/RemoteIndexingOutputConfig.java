package atg.repository.search.indexing;

import atg.search.index.IndexInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The purpose of the <code>RemoteIndexingOutputConfig</code> interface is
 * to permit the <code>IndexingOutputConfig</code> to be physically separated
 * from the <code>IndexInvokerService</code>. A common use of this interface
 * is when the ATG repository is being crawled, and the client crawling the
 * system wishes indexing to occur over multiple servers. In that case, the
 * <code>XMLIndexingOutputConfig</code> will call specific methods in remote
 * classes that implement this interface.
 *
 */
public interface RemoteIndexingOutputConfig
  extends Remote
{
  //-------------------------------------
  /** Class version String **/
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/RemoteIndexingOutputConfig.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Public Methods
  //-------------------------------------

  /**
   * This method is called when indexing is to occur as a complete refresh
   * of the existing repository. This occurs both for the infamous <i>/<nuke/></i>
   * mode, as well as whenever there is no persistent object to give us suggestions about
   * what is different from the online system. In other words, if a full update is requested,
   * or if the customer does not want incremental updates, this API must perform the full
   * update. Unlike the corresponding method in <code>IndexingOutputConfig</code>, this
   * method does not need to return any information back to the caller, except for the update
   * counts. Any <code>ItemDescriptor</code> information used to do the indexing would be
   * obtained from other sources.
   *
   * This method is called during a complete refresh of a {@link atg.repository.Repository Repository}.
   * It performs any durable operations required to index the passed in {@link atg.repository.search.indexing.specifier.OutputConfig}
   * and returns a {@link atg.repository.search.indexing.LoaderResults LoaderResults}.
   *
   * If restartable indexing is enabled, Index Manager writes a durable Loader State
   * file to storage. At the beginning of a Restart, Index Manager passes in the most recent version of
   * the file. In this case, the Loader must be able to update the existing index
   * and set of crawled files rather than generating new ones. If Restartable
   * indexing is not requested, then a null Loader State file is passed in.
   * 
   * @param pSubmitterId Document submitter id.
   * @param pSessionID Document submitter session id.
   * @param pPreviousRun Previously generated state. This is generally null unless this is a restarted run.
   * @param pOutputs Requested output configurations. This contains the FRONT ends, and is split by
   * front end URL such that indexes can be built in parallel. This is used "only" to verify the list of
   * crawlers and replicas that are  to be built, the remaining information has been communicated upon
   * creation.
   * @exception RemoteException If there is an RMI connection problem
   * @exception IndexingException If a problem occurs during the bulk loader stage.
   * @return The results of the bulk load appended to the appropriate index or document lists.
   */
  public LoaderResults bulkLoad(String pSubmitterId,
                                String pSessionID,
                                String pPreviousRun,
                                IndexInfo pOutputs)
    throws RemoteException, IndexingException;


  /**
   * This method processes any queued incremental or batch updates.
   * Indexing manager provides a durable queue of incremental or batch updates collected since the last cycle. It
   * tries to coalesce the incremental and batch updates as much as possible before
   * passing them to this method, eliminating insert/update/delete cycle for an
   * object in a single pass. For example, these requests will typically either be
   * delete only requests, or add/add/.../add requests for a single document, or
   * delete/add/.../add requests where the document changed scopes.
   * This method is also called to prepare the indexing output information prior
   * to a restart of an incremental/batch index (in which case only the front suggested
   * update items are processed).
   *
   * If restartable indexing is enabled, Index Manager writes a durable Loader State file
   * to storage. At the beginning of a Restart, Index Manager passes in
   * the most recent version of the file. If Restartable indexing is not requested,
   * then a null Loader State file is passed in.
   *
   * The batchUpdatesScanOnly input parameter indicates whether items are to be included INTO the index
   * (on batch items) or excluded FROM the index (on delete and incremental updates only).
   * 
   * @param pSubmitterId Document submitter id.
   * @param pSessionId Document submitter session id.
   * @param pPreviousRun Previously generated state. This is generally null unless this is a restarted run.
   * @param pOutputsAndXmlFile Requested output configurations. This contains the FRONT ends, and is split by
   * front end URL such that indexes can be built in parallel. This is used "only" to verify the list of
   * crawlers and replicas that are to be built, the remaining information has been communicated upon
   * creation.
   * @exception RemoteException If there is an RMI connection problem
   * @exception IndexingException If a problem occurs during the bulk loader stage.
   * @return The results of the bulk load appended to the appropriate index or document lists.
   */
  public LoaderResults processQueuedIncrementalUpdates(String pSubmitterId,
                                                       String pSessionId,
                                                       String pPreviousRun,
                                                       IndexInfo pOutputsAndXmlFile)
    throws RemoteException,  IndexingException;

  /**
   * This method is called at the end of a complete index invocation, and provides the Loader an
   * opportunity to do some cleanup.
   * 
   * @param pSuccess True if the indexing operation is considered successful.
   * @param pPreviousRunPostActionStr The loader results from a previous run.
   * @exception RemoteException If there is an RMI connection problem
   * @exception IndexingException If a problem occurs during the bulk loader stage.
   */
  public void postIndexingCleanup(boolean pSuccess, LoaderResults pPreviousRunPostActionStr)
    throws RemoteException,IndexingException;

  /**
   * Cancel's any current bulk loads.
   *
   * @exception RemoteException If there is an RMI problem calling this method
   * @return True if the bulk load was cancelled, false otherwise.
   */
  public boolean cancelBulkLoad()
    throws RemoteException;


  /**
   * Cancels an in progress incremntal update.
   *
   * @exception RemoteException If there is an RMI problem canceling the update.
   * @return if the incremental update was canceled.
   */
  public boolean cancelIncrementalUpdate()
    throws RemoteException;

}
