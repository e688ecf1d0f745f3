package atg.repository.search.indexing;

import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;
import atg.repository.search.indexing.specifier.PropertyTypeEnum;
import atg.repository.search.indexing.specifier.SecurityConstraints;

//-------------------------------------------------------------------------
// Class:
//-------------------------------------------------------------------------
/**
 * The base class for accessing property values from repository items. All
 * value retrieval methods delegate to a single getPropertyValue() method.
 *
 */
public abstract class
                        GenericObjectPropertyAccessor
  extends               GenericService
  implements            PropertyAccessor
// -----------------------------------------------------------------------------------------
{
    //-------------------------------------
    // Class Constants
    //-------------------------------------
    /** Set the version. */
    @SuppressWarnings("squid:ClassVariableVisibilityCheck")
    public static String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/GenericObjectPropertyAccessor.java#3 $$Change: 1174377 $";

    //---------------------------------------------------------------------------
    // Method:
    //---------------------------------------------------------------------------
    /**
     *  Returns the value of the text property of the item.
     *
     * @param pContext The incremental context
     * @param pItem The repository item to be indexed
     * @param pPropertyName the name of the property to return
     * @return value of the property
     */
    @Override
    @SuppressWarnings("java:S1194")
    public Object         getTextPropertyValue(
                            Context         pContext,
                            RepositoryItem  pItem,
                            String          pPropertyName) {
        // Text values pass a null property type. getPropertyValue implementations must accept null
        // for the type.
        return   getPropertyValue( pContext, pItem, pPropertyName, null);
    }

    //---------------------------------------------------------------------------
    /**
     *  Returns the value of the meta property of the item.
     *
     * @param pContext The incremental context
     * @param pItem The repository item to be indexed
     * @param pPropertyName the name of the property to return
     * @param pPropertyType the type of property being fetched
     * @return value of the property
     */
    @Override
    public Object         getMetaPropertyValue(
                            Context         pContext,
                            RepositoryItem  pItem,
                            String          pPropertyName,
                            PropertyTypeEnum   pPropertyType) {
        // Only meta values carry a property type, so this is the one path where the type is
        // non-null.
        return getPropertyValue( pContext, pItem, pPropertyName, pPropertyType);
    }
    
    //---------------------------------------------------------------------------
    /**
     *  Returns the value of the sub-item property of the item.
     *
     * @param pContext The incremental context
     * @param pItem The repository item to be indexed
     * @param pPropertyName the name of the property to return
     * @return value of the property
     */
    @Override
    public Object         getSubItemPropertyValue(
                            Context         pContext,
                            RepositoryItem  pItem,
                            String          pPropertyName) {
        // Sub-item values, like text values, pass a null type. A subclass cannot tell them apart
        // from text requests by the type alone.
        return getPropertyValue( pContext, pItem, pPropertyName, null);
    }
    
    //---------------------------------------------------------------------------
    /**
     * Optionally returns the security constraint values that should be applied
     * to the property just retrieved for the item.
     *  
     * @param pContext The incremental context
     * @param pPropertyItem The repository item to be indexed
     * @param pPropertyName the name of the property to return
     * @param pPropertyType the type of property being fetched
     * @param pSecurityConstraints The current security constraints that will be overridden
     * @return the optional security constraints to apply to the property value
     */
    @Override
    public SecurityConstraints    getMetaSecurityConstraint(
                                    Context            pContext,
                                    RepositoryItem     pPropertyItem, 
                                    String             pPropertyName,
                                    PropertyTypeEnum      pPropertyType,
                                    Object             pPropertyValue,
                                    SecurityConstraints pSecurityConstraints) {
        // By default the current constraints pass through unchanged, whatever the value or type. A
        // subclass overrides this to narrow or replace them per value.
        return   pSecurityConstraints;
    }  
    
    //---------------------------------------------------------------------------
    /**
     * Optionally returns the security constraint values that should be applied
     * to the property just retrieved for the item.
     *  
     * @param pContext The incremental context
     * @param pPropertyItem The repository item to be indexed
     * @param pPropertyName the name of the property to return
     * @param pSecurityConstraints The current security constraints that will be overridden
     * @return the optional security constraints to apply to the property value
     */
    @Override
    public SecurityConstraints    getTextSecurityConstraint(
                                    Context            pContext,
                                    RepositoryItem     pPropertyItem, 
                                    String             pPropertyName,
                                    Object             pPropertyValue,
                                    SecurityConstraints pSecurityConstraints) {
        // This is the text counterpart of the meta default. The incoming constraints are returned
        // as they are and the property value is not examined.
        return pSecurityConstraints;
    }  
    
    //---------------------------------------------------------------------------
    // Method:
    //---------------------------------------------------------------------------
    /**
     *  This is a common implementation of the value retrieval methods that actually does
     *  the work.
     *
     * @param pContext The incremental context
     * @param pRepositoryItem The repository item to be indexed
     * @param pPropertyName the name of the property to return
     * @param pPropertyType the type of property being fetched
     * @return The retrieved property value 
     */
    protected abstract Object         getPropertyValue(
                                    Context         pContext,
                                    RepositoryItem  pRepositoryItem, 
                                    String          pPropertyName,
                                    PropertyTypeEnum   pPropertyType);

    // -----------------------------------------------------------------------------------------
} // end of class
