package atg.repository.search.indexing;

//--------------------------------------------------------------------------
public interface                   DocumentSubmitter
//--------------------------------------------------------------------------
{
    /** Class version string    */
    public static final String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/DocumentSubmitter.java#3 $$Change: 1174377 $";

    /** Identifies full index mode. */
    public static final String INDEXING_MODE_FULL = "Full";

    /** Identifies incremental index mode. */
    public static final String INDEXING_MODE_INCREMENTAL = "Incremental";

    //-------------------------------------
    /**
     * Starts a new document submitter session.
     *
     * @param pIndexingMode the indexing mode of the session
     * @return the document submitter session that has been created
     */
    public DocumentSubmitterSession beginSession(
                                    String  pIndexingMode) throws IndexingException;

    //-------------------------------------
    /**
     * This is called when a document submitter session
     * is no longer required.
     *
     * @param pConfig the document submitter session to end
     */
    public void                 endSession(
                                    DocumentSubmitterSession pConfig) throws IndexingException;

    //-------------------------------------
    /**
     * This is called when a document submitter session
     * is no longer required and should be aborted.
     *
     * @param pConfig the document submitter session to cancel
     */
    public void                 cancelSession(
                                    DocumentSubmitterSession pConfig) throws IndexingException;
    //--------------------------------------------------------------------------
}   // End of interface
