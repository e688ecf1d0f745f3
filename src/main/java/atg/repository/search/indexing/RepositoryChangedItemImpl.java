package atg.repository.search.indexing;

import atg.repository.Repository;
import atg.repository.RepositoryChangedItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.Collection;

/**
 * Basic implementation of RepositoryChangedItem.
 *
 * <p>
 * In this instance, we do not permit changes to the underlying Repository Item. This would be
 * a questionable thing to do anyway, as it would change the incremental online state,
 * but no, there is no support for this anyway.
 */
public class RepositoryChangedItemImpl
  implements RepositoryChangedItem
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/RepositoryChangedItemImpl.java#3 $$Change: 1174377 $";


  //-------------------------------------
  // Member variables
  //-------------------------------------
  /** Repository item which represents the NEW values **/
  RepositoryItem mItem;
  /** Repository item which represents the OLD values **/
  RepositoryItem mOldItem;

  //-------------------------------------
  /**
   * Return the repository id for this item
   */
  public String getRepositoryId() {
    // Every read accessor delegates to mItem, the new values, so a null pItem at construction
    // fails on first use.
    return mItem.getRepositoryId();
  }

  //-------------------------------------
  public Object getPropertyValue(String pPropertyName) {
    return mItem.getPropertyValue(pPropertyName);
  }

  /**
   * Returns the repository which contains the item.
   */
  public Repository getRepository()  {
    return mItem.getRepository();
  }

  /**
   * Returns the item descriptor which describes the repository
   * item.
   */
  public RepositoryItemDescriptor getItemDescriptor()
    throws RepositoryException
  {
    return mItem.getItemDescriptor();
  }

  /**
   * Tells whether the object is transient.
   */
  public boolean isTransient()
  {
    return mItem.isTransient();
  }

  /**
   * Returns the item's membership into runtime contexts.
   *
   * @return Collection of context memberships
   *
   * @exception RepositoryException
   */
  public Collection<String> getContextMemberships()
    throws RepositoryException
  {
    return mItem.getContextMemberships();
  }

  /**
   * Construct a repository item with the given item and old item
   */
  public RepositoryChangedItemImpl (RepositoryItem pItem, RepositoryItem pOldItem) {
    // Both items are stored by reference. pOldItem may be null, while pItem must not be.
    mItem= pItem;
    mOldItem= pOldItem;
  }

  //-------------------------------------
  /**
   * This method relies on the hashCode method of mItem to generate the hashCode.
   */
  public int hashCode() {
    // Hashing follows mItem, so this wrapper and the item it wraps fall into the same hash bucket.
    return mItem.hashCode();
  }

  //-------------------------------------
  /**
   * This method delegates the equality check to mItem.
   *
   * @param pObject object to be checked for equality with this
   */
  public boolean equals(Object pObject) {
    // The null check returns before delegating; any other argument is judged by mItem.equals.
    if (pObject== null)
      return false;
    else
      return mItem.equals(pObject);
  }

  /**
   * Return the old value for this property.
   *
   * <p>
   * If we don't have an old item then the old value should be the same as the new value.
   *
   * @param pDesc
   * @return OldValue
   */
  public Object getOldPropertyValue (RepositoryPropertyDescriptor pDesc) {
    // Without an old item, the old value is the current value, so the property looks unchanged.
    if (null == mOldItem) {
      return getPropertyValue(pDesc.getName());
    }

    return mOldItem.getPropertyValue(pDesc.getName());
  }

  /**
   * This is read only
   */
  public void setPropertyValue(String pPropertyName, Object pPropertyValue) {
    // The wrapper is read-only; every write throws.
    throw new RuntimeException("Not implemented.");
  }

  /**
   * Returns the item display name
   */
   public String getItemDisplayName(){
     return mItem.getItemDisplayName();
   }
}
