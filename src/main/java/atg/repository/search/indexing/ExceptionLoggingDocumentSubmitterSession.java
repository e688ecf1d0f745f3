package atg.repository.search.indexing;

//--------------------------------------------------------------------------
/**
 * An implementation of the ExceptionLoggingDocumentSubmitterSession can
 * be used so that the submitter can report caught exceptions back to the
 * indexing tool. The exception is not rethrown. Instead, the indexing tool
 * reports the exceptions at the end of the indexing tool but does not abort.
 */
public interface
                        ExceptionLoggingDocumentSubmitterSession 
    extends             DocumentSubmitterSession
//--------------------------------------------------------------------------
{
    //-------------------------------------
    /** Class version string    */
    public static final String CLASS_VERSION = 
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ExceptionLoggingDocumentSubmitterSession.java#3 $$Change: 1174377 $";

    //-------------------------------------
    /**
     * This causes an exception reported in the submitter to
     * be reported by the indexing tool but does not cause the
     * indexing to abort. It should be used only by exceptions
     * that the administrator needs to know about but that have
     * not caused the indexing to be compltely invalid.
     * 
     * @param pMessage error message that describes when the condition occurred
     * @param pException optional exception that that caused the problem
     * 
     * @throws IndexingException when the exception could not be logged
     */
    public void reportException(String pMessage, Throwable pException) throws IndexingException;
    
    //--------------------------------------------------------------------------
}   // End of interface
