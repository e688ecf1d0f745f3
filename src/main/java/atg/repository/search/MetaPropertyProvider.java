package atg.repository.search;

import java.util.Set;

/**
 * Tells which properties an index holds: the meta properties (fields that can be searched,
 * sorted and refined on) and the text properties (the searchable text), as
 * {@link MetaProperty} objects.
 */
public interface MetaPropertyProvider {

  /**
   * Returns the meta properties, filtered by the types given to the last call of
   * {@link #getProperties(Set)}, or all of them if there was none.
   * @return the meta properties, never null
   */
  MetaProperty[] getProperties();

  /**
   * Returns the meta properties whose type is one of the given type names.
   * @param pAcceptableTypes type names, such as "string" or "integer"; null or empty for all
   * @return the meta properties, never null
   */
  Set<MetaProperty> getProperties(Set<String> pAcceptableTypes);

  /**
   * Returns the text properties whose type is one of the given type names.
   * @param pAcceptableTypes type names; null or empty for all
   * @return the text properties, never null
   */
  Set<MetaProperty> getTextProperties(Set<String> pAcceptableTypes);

  /**
   * Tells whether the sub-items of the given sort property can be sorted on, which is so when
   * the property belongs to an item other than the indexed one.
   * @param pSortProperty the sort property, may be null
   * @return true if its sub-items are valid
   */
  boolean areSubitemsValid(MetaProperty pSortProperty);
}
