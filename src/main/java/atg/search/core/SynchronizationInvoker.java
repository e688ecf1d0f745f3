package atg.search.core;

import atg.search.SearchAdminException;

import java.util.Map;
import java.util.Set;

//------------------------------------
/**
 * Local interface for triggering synchronization and indexing jobs.
 */
public interface SynchronizationInvoker {
	
	/** Class version string */
	public static final String CLASS_VERSION =
	"$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/core/SynchronizationInvoker.java#3 $$Change: 1174377 $";

	//-----------------------------------------------
	/**
	 * Indicates that the indexing is full indexing jobs, includes delete and index API call for all contents
	 */
	static final String SYNC_TYPE_FULL = "full";

	/**
	 * Indicates that the indexing is incremental indexing jobs, includes delete and index API call based on delta records.
	 */
	static final String SYNC_TYPE_INCREMENTAL = "incremental";

	/**
	 * Indicates that only post-index customization (ancillary) jobs should be run.
	 */
	static final String SYNC_TYPE_POST_INDEX_CUSTOMIZATIONS = "postIndexCustomizationsOnly";

	//----------------
	// Methods
	//----------------

	/**
	 * Executes the synchronization task definition with the given id.
	 * 
	 * @param pSyncTaskDef the synchronization task definition id
	 * @return the synchronization task ID
	 */
	public String executeSynchronizationBySyncTaskDefId(String pSyncTaskDef)
			throws SearchAdminException;

	/**
	 * Generates and then executes a SyncTask for the given previously deployed project.
	 * 
	 * @param pProjectName -
	 *            the name of the project that was deployed and now needs to have incremental
	 *            or full publishing of its contents performed.
	 *            
	 * @param pSyncTaskDescription -
	 *            an optional description of the synchronization task, if null a default will be generated using the
	 *            provided parameters. 
	 *            
	 * @param pIndexingType -
	 *            a SynchronizationInvoker.SYNC_TYPE_XX.
	 *            
	 * @param pTargetEnvironmentNames -
	 *            the names of the target environments that need to receive these publications.
	 * 
	 * @return the synchronization task ID
	 * 
	 * @throws SearchAdminException
	 * 
	 */
	public String executeBasicSynchronization(String pProjectName, String pSyncTaskDescription, String pIndexingType,
											  String[] pTargetEnvironmentNames)
			throws SearchAdminException;

	/**
	 * Starts the indexing jobs for the given CA target, indexing type, affected item types
	 * and output config paths.
	 * 
	 * @param pCATargetName
	 * @param pIndexingType
	 * @param pAffectedCAItemTypes
	 * @param pBulkIndexingOutputConfigPaths
	 * @param pIncrementalIndexingOutputConfigPaths
	 * @param pAncillaryIndexingOutputConfigPaths
	 */
	public void executeIndexingJobsFor(String pCATargetName, String pIndexingType, Map<String, String> pAffectedCAItemTypes,
									   Set<String> pBulkIndexingOutputConfigPaths,
									   Set<String> pIncrementalIndexingOutputConfigPaths,
									   Set<String> pAncillaryIndexingOutputConfigPaths)
			throws SearchAdminException;

	/**
	 * @param pAffectedIOCPaths the output config paths affected by the CA deployment
	 */
	public void onCADeploymentChanges(Set<String> pAffectedIOCPaths);
}
