package atg.repository.search.indexing;

import atg.repository.RepositoryItem;
import atg.repository.search.indexing.specifier.PropertyTypeEnum;
import atg.repository.search.indexing.specifier.SecurityConstraints;

import java.util.Set;

/**
 * allows customization of property access when indexing repository item properties.
 *
 * @see IndexingOutputConfig
 */
public interface PropertyAccessor {
    
    /**
     * Each value getter gets the Context and the item being indexed. META lookups also take the
     * property type, while TEXT and sub-item lookups do not. The two security methods translate
     * the constraint for one value of one property and return a new SecurityConstraints.
     * onIndexingInitialization and onIndexingTermination are called when indexing starts and when
     * it is done. Both get the config and the item descriptor names, and both may throw
     * IndexingException.
     */
    public static String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/PropertyAccessor.java#3 $$Change: 1174377 $";

    /** 
     * returns the value for the text property with the given name 
     */
    Object getTextPropertyValue(Context pContext, RepositoryItem pItem, String pPropertyName);

    /** 
     * returns the value for the meta property with the given name and type
     */
    Object getMetaPropertyValue(Context pContext, RepositoryItem pItem, String pPropertyName, PropertyTypeEnum pPropertyType);

    /** 
     * returns the item for the sub-item property with the given name
     */
    Object getSubItemPropertyValue(Context pContext, RepositoryItem pItem, String pPropertyName);

    
    /**
     * Translate a literal constraint or found constraint into a new SecurityConstraint
     * for a meta property.
     * @param pContext The Context associated with the indexing operation
     * @param pItem Repository Item being indexed
     * @param pPropertyName meta property being indexed
     * @param pPropertyType type of the property
     * @param pValue the value of the meta property
     * @param pSecurityConstraints the SecurityConstraint to translate
     * @return A new SecurityConstraints object containing the translated values.
     */
    public SecurityConstraints getMetaSecurityConstraint(Context pContext,
							 RepositoryItem pItem, 
							 String pPropertyName, 
							 PropertyTypeEnum pPropertyType,
                                                         Object pValue, 
                                                         SecurityConstraints pSecurityConstraints);


    /**
     * Translate a literal constraint or found constraint into a new SecurityConstraint
     * for a TEXT property.
     * @param pContext The Context associated with the indexing operation
     * @param pItem Repository Item being indexed
     * @param pPropertyName text property being indexed
     * @param pValue the value of the text property
     * @param pSecurityConstraints the SecurityConstraint to translate
     * @return A new SecurityConstraints object containing the translated values.
     */
    public SecurityConstraints getTextSecurityConstraint(Context pContext, RepositoryItem pItem, String pPropertyName, 
                                                         Object pValue, 
                                                         SecurityConstraints pSecurityConstraints);

    /** called when indexing is about to start */
    void onIndexingInitialization(IndexingOutputConfig pConfig, Set<String> pItemDescriptorNames) throws IndexingException;

    /** called when indexing is done */
    void onIndexingTermination(IndexingOutputConfig pConfig, Set<String> pItemDescriptorNames) throws IndexingException;

}
