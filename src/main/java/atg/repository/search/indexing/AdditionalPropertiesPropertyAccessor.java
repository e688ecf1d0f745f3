/*
 * Extends the dynamic-property accessor contract with a query for extra output properties to index
 * for one repository item under an output item specifier. Implementations decide that set from the
 * context and the item.
 */
package atg.repository.search.indexing;

import atg.repository.RepositoryItem;
import atg.repository.search.indexing.specifier.OutputItemSpecifier;
import atg.repository.search.indexing.specifier.OutputProperty;

/**
 * Extended {@link DynamicPropertyPropertyAccessor} interface having methods for accessing dynamic properties.
 *
 */
public interface AdditionalPropertiesPropertyAccessor extends DynamicPropertyPropertyAccessor {

	  /** Class version */
	  public static String CLASS_VERSION =
	      "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/AdditionalPropertiesPropertyAccessor.java#3 $$Change: 1174377 $";

	/**
	 * The flag is true when the requesting specifier is particular to the type of indexed property
	 * being generated, the same meaning as in the map-returning variant.
	 */
	public OutputProperty[] getAdditionalProperties(Context pContext,
                                                    RepositoryItem pItem,
                                                    OutputItemSpecifier pItemSpecifier,
                                                    boolean pIsThisRequestingSpecifierUnique);

}
