package atg.repository.search.indexing;

//--------------------------------------------------------------------------
/**
 * This is used for returning processing summary information when
 * an indexing session is ended.
 */  
public interface DocumentSubmitterSummaryProvider
//--------------------------------------------------------------------------
{
    //-------------------------------------
    /** Class version string    */
    public static final String CLASS_VERSION = 
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/DocumentSubmitterSummaryProvider.java#3 $$Change: 1174377 $";

    /** Identifies full index mode. */
    public static final String INDEXING_MODE_FULL = "Full";

    /** Identifies incremental index mode. */
    public static final String INDEXING_MODE_INCREMENTAL = "Incremental";

    //-------------------------------------
    /**
     * A document submitter can optionally update the FilterResult
     * to include descriptive output status of the document filtering
     * behavior.
     * 
     * @param pContext the current filter context, including document filter result
     */
    public void updateFinalContextStatus(Context pContext) throws IndexingException;
    
    //--------------------------------------------------------------------------
}   // End of interface
