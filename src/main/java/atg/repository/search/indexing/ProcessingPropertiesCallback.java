/*
 * Declares one hook for observing an item's output properties and their values during indexing; an
 * implementation gets the indexing context, the item and its specifier in a single call.
 */
package atg.repository.search.indexing;

import atg.repository.RepositoryItem;
import atg.repository.search.indexing.specifier.OutputItemSpecifier;
import atg.repository.search.indexing.specifier.OutputProperty;

import java.util.Map;

/**
 * callback for per-item processing of properties during indexing,
 * before content generation begins.
 * Do not modify the property values!
 */
public interface ProcessingPropertiesCallback {
    
    /**
     * Interface fields are implicitly static and final, so every implementor shares this one
     * identifier string.
     */
    public static String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ProcessingPropertiesCallback.java#3 $$Change: 1174377 $";

    /**
     * The map is keyed by OutputProperty; implementations should only read its values, never put
     * or replace them.
     */
    void processingProperties(Context pContext,
                              RepositoryItem pItem, 
                              OutputItemSpecifier pItemSpecifier, 
                              OutputProperty[] pProperties, 
                              boolean pStartProcessingItem,
                              Map<OutputProperty,Object> pPropertyValues);
    
}
