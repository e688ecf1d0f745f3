// Stand-in for the host platform's atg.repository.dp.PropertyExpression, written from this project's calls.
package atg.repository.dp;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

/**
 * The value of one property of the item.
 */
public class PropertyExpression extends Expression {

  private final RepositoryPropertyDescriptor mPropertyDescriptor;

  public PropertyExpression(RepositoryPropertyDescriptor pPropertyDescriptor) {
    mPropertyDescriptor = pPropertyDescriptor;
  }

  public RepositoryPropertyDescriptor getPropertyDescriptor() { return mPropertyDescriptor; }

  /** The property's value; null when pItem's type does not have the property. */
  @Override
  public Object evaluate(RepositoryItem pItem) {
    try {
      RepositoryItemDescriptor desc = pItem.getItemDescriptor();
      if (desc != null && desc.getPropertyDescriptor(mPropertyDescriptor.getName()) == null)
        return null;
    }
    catch (RepositoryException e) {
      return null;
    }
    return pItem.getPropertyValue(mPropertyDescriptor.getName());
  }

  @Override
  public String toString() {
    return mPropertyDescriptor.getName();
  }
}
