// Stand-in for the host platform's atg.repository.RepositoryItemImpl, written from this project's calls.
package atg.repository;

import atg.repository.dp.DerivedPropertyDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * An item held in memory: its id, its item descriptor and its property values. An item made
 * for a change event also carries the values the item had before the change.
 */
public class RepositoryItemImpl implements RepositoryChangedItem {

  /** Marks a property value known to be null. */
  public static final Object NULL_OBJECT = new Object() {
    @Override
    public String toString() { return "NULL_OBJECT"; }
  };

  private final String mRepositoryId;
  private final ItemDescriptorImpl mItemDescriptor;
  private final Map<String, Object> mValues = Collections.synchronizedMap(new HashMap<String, Object>());
  private Map<String, Object> mOldValues;
  private volatile boolean mTransient = true;
  private volatile boolean mRemoved;

  public RepositoryItemImpl(String pRepositoryId, ItemDescriptorImpl pItemDescriptor) {
    mRepositoryId = pRepositoryId;
    mItemDescriptor = pItemDescriptor;
  }

  public String getRepositoryId() { return mRepositoryId; }

  public RepositoryItemDescriptor getItemDescriptor() { return mItemDescriptor; }

  public Repository getRepository() { return mItemDescriptor.getRepository(); }

  public boolean isTransient() { return mTransient; }

  /** Set by the repository when the item is added (false) or made anew (true). */
  public void setTransient(boolean pTransient) { mTransient = pTransient; }

  /** True once the item has been removed from its repository. */
  public boolean isRemoved() throws RepositoryException { return mRemoved; }

  public void setRemoved(boolean pRemoved) { mRemoved = pRemoved; }

  private RepositoryPropertyDescriptor descriptorOf(String pPropertyName) {
    RepositoryPropertyDescriptor desc = mItemDescriptor.getRepositoryPropertyDescriptor(pPropertyName);
    if (desc == null)
      throw new IllegalArgumentException("No property " + pPropertyName + " in item descriptor "
                                         + mItemDescriptor.getItemDescriptorName());
    return desc;
  }

  public Object getPropertyValue(String pPropertyName) {
    RepositoryPropertyDescriptor desc = descriptorOf(pPropertyName);
    if (desc instanceof DerivedPropertyDescriptor)
      return ((DerivedPropertyDescriptor) desc).derivePropertyValue(this);
    if (desc.isIdProperty())
      return idPart(desc);
    synchronized (mValues) {
      if (mValues.containsKey(pPropertyName))
        return mValues.get(pPropertyName);
      Object value = desc.createDefaultValue();
      // a collection handed out is kept, so that changes made to it stay with the item
      if (value != null && desc.isMultiValued())
        mValues.put(pPropertyName, value);
      return value;
    }
  }

  /** The value of an id property: its part of the repository id, in the property's type. */
  private Object idPart(RepositoryPropertyDescriptor pDesc) {
    String[] names = mItemDescriptor.getIdPropertyNames();
    String[] parts = mItemDescriptor.decodeCompositeKey(mRepositoryId);
    for (int i = 0; i < names.length; i++) {
      if (names[i].equals(pDesc.getName()))
        return pDesc.convertValue(parts[i]);
    }
    return pDesc.convertValue(mRepositoryId);
  }

  public void setPropertyValue(String pPropertyName, Object pPropertyValue) {
    if (mRemoved)
      throw new RemovedItemException("Item " + this + " has been removed");
    RepositoryPropertyDescriptor desc = descriptorOf(pPropertyName);
    // an id property may be given the value its part of the id already has
    if (desc.isIdProperty() && Objects.equals(idPart(desc), desc.convertValue(pPropertyValue)))
      return;
    if (desc.isIdProperty() || desc instanceof DerivedPropertyDescriptor)
      throw new IllegalArgumentException("Property " + pPropertyName + " of " + this + " cannot be set");
    Object value = desc.convertValue(pPropertyValue);
    synchronized (mValues) {
      if (value == null)
        mValues.remove(pPropertyName);
      else
        mValues.put(pPropertyName, value);
    }
  }

  /**
   * Returns the value the property had before the change this item was made for; the current
   * value if the item was not made for a change.
   */
  public Object getOldPropertyValue(RepositoryPropertyDescriptor pDesc) {
    Map<String, Object> old = mOldValues;
    if (old == null || pDesc.isIdProperty() || pDesc instanceof DerivedPropertyDescriptor)
      return getPropertyValue(pDesc.getName());
    if (old.containsKey(pDesc.getName()))
      return old.get(pDesc.getName());
    return pDesc.createDefaultValue();
  }

  /** Returns a copy of the stored values; collections and maps are copied too. */
  public Map<String, Object> copyValues() {
    Map<String, Object> copy = new HashMap<String, Object>();
    synchronized (mValues) {
      for (Map.Entry<String, Object> entry : mValues.entrySet())
        copy.put(entry.getKey(), copyValue(entry.getValue()));
    }
    return copy;
  }

  /** Replaces the stored values by copies of pValues. */
  public void setValues(Map<String, Object> pValues) {
    synchronized (mValues) {
      mValues.clear();
      for (Map.Entry<String, Object> entry : pValues.entrySet())
        mValues.put(entry.getKey(), copyValue(entry.getValue()));
    }
  }

  /**
   * Makes a copy of this item for a change event: the values it has now, and pOldValues as the
   * values from before the change.
   */
  public RepositoryItemImpl createChangedItem(Map<String, Object> pOldValues) {
    RepositoryItemImpl changed = new RepositoryItemImpl(mRepositoryId, mItemDescriptor);
    changed.setValues(copyValues());
    changed.mOldValues = (pOldValues == null) ? null : new HashMap<String, Object>(pOldValues);
    changed.mTransient = mTransient;
    changed.mRemoved = mRemoved;
    return changed;
  }

  private static Object copyValue(Object pValue) {
    if (pValue instanceof Set)
      return new LinkedHashSet<Object>((Set<?>) pValue);
    if (pValue instanceof List)
      return new ArrayList<Object>((List<?>) pValue);
    if (pValue instanceof Map)
      return new LinkedHashMap<Object, Object>((Map<?, ?>) pValue);
    if (pValue instanceof Object[])
      return ((Object[]) pValue).clone();
    return pValue;
  }

  public Collection<String> getContextMemberships() throws RepositoryException {
    RepositoryPropertyDescriptor desc = mItemDescriptor.getContextMembershipProperty();
    List<String> ids = new ArrayList<String>();
    if (desc == null)
      return ids;
    for (Object value : RepositoryPropertyDescriptor.toCollection(getPropertyValue(desc.getName()))) {
      if (value instanceof RepositoryItem)
        ids.add(((RepositoryItem) value).getRepositoryId());
      else if (value != null)
        ids.add(value.toString());
    }
    return ids;
  }

  public String getItemDisplayName() {
    String property = mItemDescriptor.getDisplayPropertyName();
    Object value = (property == null) ? null : getPropertyValue(property);
    return (value == null) ? mRepositoryId : value.toString();
  }

  @Override
  public boolean equals(Object pOther) {
    if (this == pOther)
      return true;
    if (!(pOther instanceof RepositoryItemImpl))
      return false;
    RepositoryItemImpl other = (RepositoryItemImpl) pOther;
    return Objects.equals(mRepositoryId, other.mRepositoryId)
      && getRepository() == other.getRepository()
      && RepositoryUtils.getRootItemDescriptor(mItemDescriptor)
         == RepositoryUtils.getRootItemDescriptor(other.mItemDescriptor);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(mRepositoryId);
  }

  @Override
  public String toString() {
    return mItemDescriptor.getItemDescriptorName() + ":" + mRepositoryId;
  }
}
