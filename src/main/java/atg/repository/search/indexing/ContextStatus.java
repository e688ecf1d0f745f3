package atg.repository.search.indexing;

import atg.search.index.IndexInfo;

/**
 * Defines the public methods for getting the status of an ongoing loading process,
 * in the system's terminology, the <i>Context</i>.
 */
public interface ContextStatus {
    public static final String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ContextStatus.java#3 $$Change: 1174377 $";
    
    /** 
     * Gets the indexing output configuration's absolute name.
     */
    public String getIndexingOutputConfigurationPath();
    
    /** Gets the URL that is currently being processed. */
    public String getCurrentURL();
    
    /** Gets the time the context activity was last persisted. */
    public long getLastActivityPersistedTime();
    
    /** Gets the generation that this Context is currently claiming. */
    public int getClaimedGeneration();
    /** Gets the number of documents successfully processed. */
    public int getNumSuccesses();
    /** Gets the number of failures. */
    public int getNumFailures();
    
    /**
     * Returns one of the ContextStatusEnum constants. The Context implementation starts at
     * STARTING.
     */
    public ContextStatusEnum getStatus();
    
    /**
     * In Context this stays null until setIndexInfo is called.
     */
    public IndexInfo getIndexInfo();
}
