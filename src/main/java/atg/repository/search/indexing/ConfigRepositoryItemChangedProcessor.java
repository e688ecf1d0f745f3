package atg.repository.search.indexing;

import atg.repository.PropertiesChangedEvent;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

/**
 * Interface that defines a method for processing the "properties changed"
 * items with the external ConfigRepositoryItemChanged objects.
 * <p>
 * The implementation may modify the ConfigRepositoryItemChanged
 * object that it was provided with and return it, or return a new object.
 */
public interface ConfigRepositoryItemChangedProcessor {
    /**
     * Implementations may fill in pConfigItemChanged and return it, or return a new object. A null
     * return means this change records nothing. Callers must handle all three outcomes and must
     * not assume the returned object is the one they passed in.
     */
    public static final String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ConfigRepositoryItemChangedProcessor.java#3 $$Change: 1174377 $";

    /**
     * Process the item by modifying "itemChanged" with any additional
     * parameters that the indexing process would later need to use in 
     * determining which documents to generate or delete.
     * 
     * @param pIndexingOutputConfig - the indexing output config
     * that controls the indexing process.
     * @param pConfigItemChanged - the ConfigRepositoryItemChanged
     * object to process.
     * @param pPropertiesChangedEvent - the properties changed event.
     * @param pItemDescriptor - the item descriptor of the changed item.
     * @param pRepositoryItem - the changed repository item.
     * @param pQueue - the monitor information.
     * @return the input ConfigRepositoryItemChanged object, if it is being modified,
     * or a new ConfigRepositoryItemChanged object, if it is being created, or
     * null if there is nothing to record.
     */
    public ConfigRepositoryItemChanged modifyPropertiesChangedItem(
            IndexingOutputConfig pIndexingOutputConfig, 
            ConfigRepositoryItemChanged pConfigItemChanged,
            PropertiesChangedEvent pPropertiesChangedEvent,
            RepositoryItemDescriptor pItemDescriptor, 
            RepositoryItem pRepositoryItem,
            MonitorInfo pQueue);
    

}
