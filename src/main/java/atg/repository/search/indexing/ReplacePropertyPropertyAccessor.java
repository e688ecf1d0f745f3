package atg.repository.search.indexing;

import atg.repository.RepositoryItem;
import atg.repository.search.indexing.specifier.OutputProperty;

/**
 * The purpose of this interface is to abstract out the getPropertyValue() implementation
 * of a PropertyAccessor for use by the ReplacePropertyPropertyAccessorWrapper.
 *
 */
public interface ReplacePropertyPropertyAccessor extends PropertyAccessor
{
  /**
   * Fields declared in an interface are implicitly final. Returning null from
   * getReplacementPropertyDefs leaves the wrapper to compute the definitions, and it caches that
   * result.
   */
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ReplacePropertyPropertyAccessor.java#3 $$Change: 1174377 $";

  /**
   * Array of propertyMapDefinitions may contain replacement property
   * definitions as defined by the property map data structure if
   * this ReplacePropertyPropertyAccessor has the ability to
   * provide such definitions.  Otherwise, return null and the
   * ReplacePropertyPropertyAccessorWrapper will sort it out,
   * and cache the result for performance.
   * @param pContext Current indexing Context.  If you're using
   *                 dynamic mappings, this contains the info from
   *                 which to calculate them.
   */
  public OutputProperty[] getReplacementPropertyDefs
    (Context pContext, RepositoryItem pRepositoryItem, OutputProperty pProperty);
}
