package atg.search.core;

import atg.search.SearchAdminException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

/**
 * Remote interface for triggering synchronization and indexing jobs.
 */
public interface RemoteSynchronizationInvoker extends Remote {
	/** Class version string */
	public static final String CLASS_VERSION =
	"$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/core/RemoteSynchronizationInvoker.java#3 $$Change: 1174377 $";

	/**
	 * Executes the synchronization task definition with the given id.
	 * 
	 * @param pSyncTaskDef the synchronization task definition id
	 * @return the synchronization task ID
	 */
	public String executeSynchronizationBySyncTaskDefId(String pSyncTaskDef) throws SearchAdminException, RemoteException;
	
	/**
	 * Used from a remote process to execute a basic or advanced synchronization process.
	 * 
	 * @param pProjectName The name of the arbitrator CA project that was being deployed
	 * to the search engine indexers and was associated with (i.e. tracked against) 
	 * the source repository revision and only this particular deployment target. This
	 * source repository revision tracking is what is leveraged to perform an incremental/delta 
	 * indexing process.
	 * 
	 * @param pSyncTaskDescription An optional description of the synchronization task. If null 
	 * then a default description based on the provided parameters will be provided. 
	 * 
	 * @param pIndexingType A required indexing type of SynchronizationInvoker.SYNC_TYPE_FULL
	 * or SynchronizationInvoker.SYNC_TYPE_INCREMENTAL, or SynchronizationInvoker.SYNC_TYPE_POST_INDEX_CUSTOMIZATIONS
	 * 
	 * @param pTargetEnvironmentNames the required set of target search engine environment names
	 * that are to be indexed.
	 *  
	 * @throws SearchAdminException if an error is encountered that should be interpreted as
	 * invalid input.
	 * 
	 * @return the generated/used synchronization task ID.
	 * 
	 * @see SynchronizationInvoker#executeBasicSynchronization(String, String, String, String[])
	 */
	public String executeBasicSynchronization(String pProjectName,
											  String pSyncTaskDescription,
											  String pIndexingType,
											  String[] pTargetEnvironmentNames)
				throws SearchAdminException, RemoteException;
	
    //-----------------------------------------------
    /**
     * This method forwards its parameters to a SynchronizationInvoker so that the relevant
     * indexing jobs get started.
     * 
     * @see SynchronizationInvoker#executeIndexingJobsFor(String, String, 
     * Map, Set, Set, Set)
     * 
     * @param pCATargetName the required name of the CA Target that this set of indexing jobs 
     * will correspond to.
     * 
     * @param pIndexingType one of SynchronizationInvoker.SYNC_TYPE_FULL
     * or SynchronizationInvoker.SYNC_TYPE_INCREMENTAL
     * 
     * @param pAffectedItemTypes a map from RSS ItemType/DocumentType ids 
     * to RSS style IDs. 
     * 
     * @param pBulkIndexingOutputConfigPaths the output-config:relative paths of output-
     * config components to be installed for performing a full/bulk indexing.
     * For example, the "MainIndex/Default" output config component.
     * 
     * @param pIncrementalIndexingOutputConfigPaths the output-config:relative paths of
     * output-config components to be installed and processed within an incremental indexing Job.
     * 
     * @param pAncillaryIndexingOutputConfigPaths the output-config:relative paths of
     * output-config components that should be processed along-side a full indexing process, but
     * without publishing the components.
     */
	//-----------------------------------------------
	public void executeIndexingJobsFor(String pCATargetName, String pIndexingType,
		Map<String, String> pAffectedItemTypes, Set<String> pBulkIndexingOutputConfigPaths, 
		Set<String> pIncrementalIndexingOutputConfigPaths, 
		Set<String> pAncillaryIndexingOutputConfigPaths)
		throws SearchAdminException, RemoteException;

	//-----------------------------------------------
	/**
	 * Acknowledges that deployments to CA(s) on a remote machine have occurred for the
	 * given output config paths. This method does not itself start any indexing jobs.
	 */
	public void onCADeploymentChanges(Set<String> pAffectedIOCPaths)			 
		throws RemoteException;
	
	
	/**
	 * SynchronizationInvoker does not declare this method, so the service looks it up reflectively
	 * on the local invoker. The service returns null rather than throwing when there is no local
	 * invoker, when the method is absent, or when the call fails. Callers must therefore accept
	 * null. Unlike the other methods, it declares no SearchAdminException.
	 */
	public Set<String> getIndexingOutputConfigPaths() throws RemoteException;
  
}
