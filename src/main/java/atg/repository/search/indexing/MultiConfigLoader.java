package atg.repository.search.indexing;

import atg.nucleus.GenericService;
import atg.repository.search.indexing.submitter.ConsoleDocumentSubmitter;

/**
 * The MultiConfigLoader is a cover for making bulk loading easier.
 * It uses the DocumentSubmitter interface to submit documents and
 * the IndexingOutputConfig interface to submit bulk documents.
 **/

public class MultiConfigLoader extends GenericService {

    public static String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/MultiConfigLoader.java#4 $$Change: 1179550 $";


    //-------------------------------------
    /**
     * Indexing output config.
     */
    IndexingOutputConfig[] mIndexingOutputConfigs;

    /**
     * Document submitter that should receive all the documents.
     */
    DocumentSubmitter mDocumentSubmitter;
    
    /**
     * Set the DocumentSubmitter to be used with all the IndexingOutputConfigs.
     * @param pDocumentSubmitter the DocumentSubmitter to be used with bulk loading.
     */
    public void setDocumentSubmitter(DocumentSubmitter pDocumentSubmitter) {
        mDocumentSubmitter = pDocumentSubmitter;
    }

    /**
     * Get the DocumentSubmitter used for all the document submissions.
     * @return the DocumentSubmitter used for all the document submissions.
     */
    public DocumentSubmitter getDocumentSubmitter() {
        // When no submitter is configured, a ConsoleDocumentSubmitter is created on first use and
        // kept for every later call.
        if (mDocumentSubmitter == null) {
            mDocumentSubmitter = new ConsoleDocumentSubmitter();
        }
        return mDocumentSubmitter;
    }

    
    /**
     * Set the list of IndexingOutputConfigs to bulk load. 
     * @param pIndexingOutputConfigs the IndexingOutputConfigs to bulk load
     */
    public void setIndexingOutputConfigs(IndexingOutputConfig[] pIndexingOutputConfigs) {
        mIndexingOutputConfigs = pIndexingOutputConfigs;
    }

    /**
     * Returns the list of IndexingOutputConfigs are configured for bulk load.
     */
    public IndexingOutputConfig[] getIndexingOutputConfigs() {
        return mIndexingOutputConfigs;
    }

    /**
     * Bulk load using the configured IndexingOutputConfig's and pipeline (DocumentSubmitter).
     * @return true if bulk load was successful, false otherwise.
     */
    public boolean bulkLoad() {
        // With no configs set, this returns false without opening a session. An empty array still
        // opens and ends a session, and returns true.
        if (getIndexingOutputConfigs() == null) {
            return false;
        }
        
        DocumentSubmitterSession session = null;
        boolean bSuccess = false;
        boolean bError = false;

        IndexingOutputConfig[] configs = getIndexingOutputConfigs();
        Object[] beginSessionReturnValues = new Object[configs.length];
        try {
            try {
                if (session == null) {
                    if (isLoggingDebug()) {
                        logDebug("About to start document submitter session");
                    }
                    // All configs share this one session, so their documents are submitted as a
                    // single "Full" batch.
                    session = getDocumentSubmitter().beginSession("Full");
                    if (isLoggingDebug()) {
                        logDebug("Started document submitter session");
                    }
                }
                for (int i = 0; i < configs.length; i++) {
                    BulkLoaderResults result = configs[i].bulkLoad(session, null);
                    if (! result.isSuccessful()) {
                        bError = true;
                        // Later configs are skipped, and the whole shared session is cancelled in
                        // the finally block below.
                        break;  // Stop loading when one fails.
                    }
                }
                if (! bError) {
                    bSuccess = true;
                }
            }
            finally {
                // The session is ended only when every config succeeded. A failed result or any
                // exception thrown inside the try cancels it instead.
                if (bSuccess) {
                    if (isLoggingDebug()) {
                        logDebug("Ending document submitter session");
                    }
                    getDocumentSubmitter().endSession(session);
                }
                else {
                    if (isLoggingDebug()) {
                        logDebug("Canceling document submitter session");
                    }
                    getDocumentSubmitter().cancelSession(session);
                }
                if (isLoggingDebug()) {
                    logDebug("Finished document submitter session.");
                }
            }
        }
        catch (IndexingException e) {
            bSuccess = false;
            if (isLoggingError()) {
                logError(e);
            }
        }
        return bSuccess;
    }

}
