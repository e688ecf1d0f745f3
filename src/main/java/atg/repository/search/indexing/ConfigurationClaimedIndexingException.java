/*
 * Signals an indexing failure tied to a claimed configuration. Each constructor passes its
 * arguments straight to IndexingException, so a handler that catches IndexingException also
 * catches this one.
 */
package atg.repository.search.indexing;

/**
 * Indexing exception related to a claimed configuration.
 */
public class ConfigurationClaimedIndexingException extends IndexingException {
    public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ConfigurationClaimedIndexingException.java#3 $$Change: 1174377 $";


    public ConfigurationClaimedIndexingException(String pMessage) {
        super(pMessage);
    }

    public ConfigurationClaimedIndexingException(java.lang.Throwable pCause) {
        super(pCause);
    }

    /**
     * Keeps both the descriptive message and the underlying cause.
     */
    public ConfigurationClaimedIndexingException(String pMessage, java.lang.Throwable pCause) {
        super(pMessage, pCause);
    }

}
