package atg.repository.search.indexing;

import atg.repository.RepositoryItem;
import atg.repository.search.indexing.specifier.PropertyTypeEnum;

/**
 * An extension of {@link atg.repository.search.indexing.PropertyAccessorImpl} that overrides 
 * the {@link atg.repository.search.indexing.PropertyAccessorImpl#getTextPropertyValue(Context,RepositoryItem,String)} and 
 * {@link atg.repository.search.indexing.PropertyAccessorImpl#getMetaPropertyValue(Context,RepositoryItem,String,PropertyTypeEnum)} 
 * return null without trying to access item property values.
 */
public class NullPropertyAccessor extends PropertyAccessorImpl {

    public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/NullPropertyAccessor.java#3 $$Change: 1174377 $";

    /**
     * Returns null.
     * @param pContext - context for this indexing request
     * @param pItem - repository item
     * @param pProperty - text or meta property name to retrieve
     * @return null
     */
    @Override
    public Object getTextPropertyValue(Context pContext, RepositoryItem pItem, String pProperty) {
        // The item is never read, so every text property yields null whatever the item holds.
        return null;
    }

    /**
     * Returns null.
     * @param pContext - context for this indexing request
     * @param pItem - repository item
     * @param pProperty - text or meta property name to retrieve
     * @param pType - property type
     * @return null
     */
    @Override
    public Object getMetaPropertyValue(Context pContext, RepositoryItem pItem, String pProperty, PropertyTypeEnum pType) {
        // Both pItem and pType are ignored, so every meta property yields null whatever its type.
        return null;
    }

}
