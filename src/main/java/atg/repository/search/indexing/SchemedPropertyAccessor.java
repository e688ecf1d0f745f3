package atg.repository.search.indexing;

import atg.repository.RepositoryItem;
import atg.repository.search.indexing.specifier.PropertyTypeEnum;
import atg.repository.search.indexing.specifier.SecurityConstraints;

/**
 * This interface defines a property accessor that allows specifying a scheme for a meta property.
 */
public interface SchemedPropertyAccessor extends PropertyAccessor {
  //--------------------------------------------------------------------------
  // constants
  //--------------------------------------------------------------------------

  /**
   * Contains version information
   */
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/SchemedPropertyAccessor.java#3 $$Change: 1174377 $";

  //--------------------------------------------------------------------------
  // public methods
  //--------------------------------------------------------------------------

  /**
   * This returns the scheme of the given property which will be emitted before the property name of a meta property, if one exists.
   * If this returns <code>null</code> then the property type specified will be used.
   * 
   * @param pValue the value (if the context is from a list then this should be the value of the property)
   * @return the scheme or null if no scheme is specified
   */
  String getMetaScheme (Context pContext, RepositoryItem pItem, String pPropertyName, PropertyTypeEnum pType, Object pValue,
      SecurityConstraints pConstraints);
}
