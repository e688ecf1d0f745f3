package atg.repository.search.indexing;

import atg.repository.search.indexing.specifier.OutputProperty;

//-----------------------------------------------------------------------------------------
/**
 * These methods return values of dynamic properties built at run time for an
 * indexed item. The item type indexing configuration contains the name of a
 * property or pattern that this class should return values for.
 */
public interface    DynamicPropertyPropertyAccessor
// -----------------------------------------------------------------------------------------
    extends PropertyAccessor
{
    //-------------------------------------
    /**
     * Set the version
     */
    @SuppressWarnings("squid:S1444")
    public static final String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/DynamicPropertyPropertyAccessor.java#3 $$Change: 1174377 $";

    /**
     * This is used to determine if the component owns the property assume a previous mapping is not present.
     * @param pPropertyName the name of the property to return
     * @param pIndexingOutputConfig (may be null) the property indexing config
     *        normally returned by the input type when setIndexingOutputConfig() is invoked.
     *        Used in case this affects the data retrieved for means of performance
     * @param pOutputProperty The output property where any modifications can be made
     */
    public boolean             ownsDynamicPropertyName(
                                    String                  pPropertyName,
                                    IndexingOutputConfig    pIndexingOutputConfig,
                                    OutputProperty          pOutputProperty);

    // -----------------------------------------------------------------------------------------
} // end of interface
