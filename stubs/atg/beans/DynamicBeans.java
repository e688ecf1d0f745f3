// Stand-in for the host platform's atg.beans.DynamicBeans, written from this project's calls.
package atg.beans;

import atg.core.exception.ItemNotFoundException;
import atg.core.util.BeanUtils;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.util.Map;

/**
 * Reads properties of "dynamic" beans: Maps (by key), repository items (by their repository
 * properties, then their JavaBeans properties) and plain JavaBeans.
 */
public class DynamicBeans {

  /** Returns the value of property pName of pBean. */
  public static Object getPropertyValue(Object pBean, String pName) throws PropertyNotFoundException {
    if (pBean == null)
      throw new PropertyNotFoundException("Cannot read property " + pName + " of null");
    if (pBean instanceof Map)
      return ((Map<?, ?>) pBean).get(pName);
    if (pBean instanceof RepositoryItem) {
      RepositoryItem item = (RepositoryItem) pBean;
      RepositoryItemDescriptor desc;
      try {
        desc = item.getItemDescriptor();
      }
      catch (RepositoryException e) {
        throw new PropertyNotFoundException("Cannot get the item descriptor of " + item, e);
      }
      if (desc == null || desc.getPropertyDescriptor(pName) != null)
        return item.getPropertyValue(pName);
      // not a repository property: try the item's bean properties (repositoryId, itemDescriptor...)
    }
    try {
      return BeanUtils.getPropertyValue(pBean, pName);
    }
    catch (ItemNotFoundException e) {
      throw new PropertyNotFoundException(e.getMessage(), e.getCause());
    }
  }

  /**
   * Returns the value at the dotted path pPath ("a.b.c") starting from pBean. A null value on the
   * way ends the walk with null.
   */
  public static Object getSubPropertyValue(Object pBean, String pPath) throws PropertyNotFoundException {
    Object value = pBean;
    int start = 0;
    while (true) {
      if (value == null)
        return null;
      int dot = pPath.indexOf('.', start);
      String part = (dot == -1) ? pPath.substring(start) : pPath.substring(start, dot);
      value = getPropertyValue(value, part);
      if (dot == -1)
        return value;
      start = dot + 1;
    }
  }
}
