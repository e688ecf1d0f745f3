/*
 * Declares a batch push indexing client. A job is started by name through startBPIJob, and each
 * other operation except importTaxonomy, deleteTaxonomy and the host and port accessors takes an
 * int job id first. Those id-taking operations carry document, meta, text, summary, title,
 * refine-config or template changes, or close the job with endBPIJob or cancelBPIJob. Every
 * operation returns an int.
 */
package atg.search.bpi;

import java.rmi.RemoteException;
import java.util.Map;

//--------------------------------------------------------------------------
// interface: BatchPushIndexer
/**
 * Batch Push Indexer (BPI) Driver Interface
 */
//--------------------------------------------------------------------------
public interface BatchPushIndexer {
	/** Class version string */
	public static final String CLASS_VERSION =
	"$Id: //product/DAF/version/11.2/Search/Index/src/bpi/atg/search/bpi/BatchPushIndexer.java#3 $$Change: 1174377 $";

	/**
	 * Takes a name instead of a job id, unlike the other job operations.
	 */
	public int startBPIJob(String pSSAName) throws RemoteException, BatchPushIndexerException;

	public int refineConfigLoad(int pJobId, String pRefineConfigData) throws RemoteException, BatchPushIndexerException;

	public int deleteRefineConfig(int pJobId, String pRefineConfigName) throws RemoteException, BatchPushIndexerException;

	public int setBPITemplate(int pJobId, String pData) throws RemoteException, BatchPushIndexerException;

	/**
	 * Besides the document URL and client id, carries a priority and a size held in a long.
	 */
	public int updateDocument(int pJobId, String pDocUrl, String pClientId, int pPriority, long pSize) throws RemoteException, BatchPushIndexerException;

	public int deleteDocument(int pJobId, String pDocUrl) throws RemoteException, BatchPushIndexerException;

	/**
	 * Overload of the two-argument form that picks the document by client id and source name
	 * instead of by URL; the argument count decides which one is called.
	 */
	public int deleteDocument(int pJobId, String pClientId, String pSourceName) throws RemoteException, BatchPushIndexerException;

	/**
	 * The map is raw, so its key and value types are not checked at compile time.
	 */
	public int deleteDocumentByProperties(int pJobId, Map pProperties) throws RemoteException, BatchPushIndexerException;

	public int addMeta(int pJobId, String pMetaType, String pMetaDataSource, String pMeta, String pMetaData) throws RemoteException, BatchPushIndexerException;

	public int updateMeta(int pJobId, String pMetaType, String pMetaDataSource, String pMetaNew, String pMetaData) throws RemoteException, BatchPushIndexerException;

	public int deleteMeta(int pJobId, String pSource, String pMetaName) throws RemoteException, BatchPushIndexerException;

	public int addText(int pJobId, String pTextType, String pDataSource, String pTag, String pText) throws RemoteException, BatchPushIndexerException;

	public int updateText(int pJobId, String pTextType, String pDataSource, String pTag, String pText) throws RemoteException, BatchPushIndexerException;

	public int deleteText(int pJobId, String pSource, String pTag) throws RemoteException, BatchPushIndexerException;

	public int endBPIJob(int pJobId) throws RemoteException, BatchPushIndexerException;

	public int cancelBPIJob(int pJobId) throws RemoteException, BatchPushIndexerException;

	/**
	 * Declares no checked exceptions, so implementations cannot throw RemoteException or
	 * BatchPushIndexerException from it or from deleteTaxonomy; neither of the two takes a job id.
	 */
	int importTaxonomy(String pTaxonomyName, String pData);

	int deleteTaxonomy(String pTaxonomyName);

	int updateSummary(int pJobId, String pClientId, String pSummary) throws RemoteException, BatchPushIndexerException;

	int updateTitle(int pJobId, String pClientId, String pTitle) throws RemoteException, BatchPushIndexerException;

	/**
	 * Return Host.
	 */
	public String getHost();

	/**
	 * Set the host.
	 */
	public void setHost(String pHost);

	/**
	 * Return the port.
	 */
	public int getPort();

	/**
	 * Set the port.
	 */
	public void setPort(int pPort);
}
