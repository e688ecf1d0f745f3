package atg.repository.search.indexing;

import atg.repository.RepositoryItem;
import atg.repository.search.indexing.specifier.OutputProperty;

import java.util.Map;

/**
 * Extended {@link DynamicPropertyPropertyAccessor} interface that supplies additional properties together with their
 * values.
 */
public interface AdditionalPropertiesMapPropertyAccessor extends DynamicPropertyPropertyAccessor {

  /** Class version */
  public static String CLASS_VERSION =
      "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/AdditionalPropertiesMapPropertyAccessor.java#3 $$Change: 1174377 $";

  /**
   * @return the additional properties mapped to their values.
   * 
   * @see DynamicPropertyPropertyAccessor
   * @param pContext
   * @param pItem - RepositoryItem to pull property values from
   * @param pPropertyToIndex - the output property being handled
   * @param pIsThisRequestingSpecifierUnique - true if the requesting specifier is particular to the type of indexed
   *          property being generated
   */
  public Map<OutputProperty, Object>
         getAdditionalPropertiesAndValues(Context pContext,
                                          RepositoryItem pItem,
                                          OutputProperty pPropertyToIndex,
                                          boolean pIsThisRequestingSpecifierUnique);
}
