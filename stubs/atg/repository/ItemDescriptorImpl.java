// Stand-in for the host platform's atg.repository.ItemDescriptorImpl, written from this project's calls.
package atg.repository;

import atg.beans.DynamicPropertyDescriptor;

import java.beans.BeanDescriptor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain item descriptor: named properties in the order they were added, the id properties,
 * an optional super-type, and the listeners told about changes to items of this type.
 */
public class ItemDescriptorImpl implements RepositoryItemDescriptor {

  private final Repository mRepository;
  private String mItemDescriptorName;
  private final Map<String, RepositoryPropertyDescriptor> mProperties =
    new LinkedHashMap<String, RepositoryPropertyDescriptor>();
  private BeanDescriptor mBeanDescriptor;
  private String[] mIdPropertyNames = new String[0];
  private String mIdSeparator = ":";
  private String mContextMembershipPropertyName;
  private String mDisplayPropertyName;
  private ItemDescriptorImpl mSuperType;
  private final List<ItemDescriptorImpl> mSubTypes = new CopyOnWriteArrayList<ItemDescriptorImpl>();
  private final List<PropertiesChangedListener> mListeners =
    new CopyOnWriteArrayList<PropertiesChangedListener>();

  public ItemDescriptorImpl(Repository pRepository) {
    mRepository = pRepository;
  }

  public Repository getRepository() { return mRepository; }

  public String getItemDescriptorName() { return mItemDescriptorName; }

  public void setItemDescriptorName(String pName) {
    mItemDescriptorName = pName;
    if (mBeanDescriptor != null)
      mBeanDescriptor.setName(pName);
  }

  //-------------------------------------
  // properties

  /** Adds a property; its owner becomes this descriptor unless it already has one. */
  public void addPropertyDescriptor(RepositoryPropertyDescriptor pDescriptor) throws RepositoryException {
    if (pDescriptor == null || pDescriptor.getName() == null)
      throw new RepositoryException("A property descriptor needs a name");
    synchronized (mProperties) {
      if (mProperties.containsKey(pDescriptor.getName()))
        throw new RepositoryException("Property " + pDescriptor.getName() + " is already defined in "
                                      + mItemDescriptorName);
      if (pDescriptor.getItemDescriptor() == null)
        pDescriptor.setItemDescriptor(this);
      mProperties.put(pDescriptor.getName(), pDescriptor);
    }
  }

  /** Returns the named property, or null if there is none. */
  public RepositoryPropertyDescriptor getRepositoryPropertyDescriptor(String pPropertyName) {
    synchronized (mProperties) {
      return mProperties.get(pPropertyName);
    }
  }

  public DynamicPropertyDescriptor getPropertyDescriptor(String pPropertyName) {
    return getRepositoryPropertyDescriptor(pPropertyName);
  }

  public DynamicPropertyDescriptor[] getPropertyDescriptors() {
    synchronized (mProperties) {
      return mProperties.values().toArray(new RepositoryPropertyDescriptor[mProperties.size()]);
    }
  }

  public String[] getPropertyNames() {
    synchronized (mProperties) {
      return mProperties.keySet().toArray(new String[mProperties.size()]);
    }
  }

  public synchronized BeanDescriptor getBeanDescriptor() {
    if (mBeanDescriptor == null) {
      mBeanDescriptor = new BeanDescriptor(RepositoryItem.class);
      mBeanDescriptor.setName(mItemDescriptorName);
    }
    return mBeanDescriptor;
  }

  //-------------------------------------
  // ids

  /** The names of the properties holding the parts of the id, in key order. */
  public String[] getIdPropertyNames() { return mIdPropertyNames.clone(); }

  public void setIdPropertyNames(String[] pNames) {
    mIdPropertyNames = (pNames == null) ? new String[0] : pNames.clone();
  }

  /** The separator between the parts of a composite id. */
  public String getIdSeparator() { return mIdSeparator; }
  public void setIdSeparator(String pIdSeparator) { mIdSeparator = pIdSeparator; }

  public boolean hasCompositeKey() {
    return mIdPropertyNames.length > 1;
  }

  public String encodeCompositeKey(String[] pParts) throws RepositoryException {
    int expected = Math.max(1, mIdPropertyNames.length);
    if (pParts == null || pParts.length != expected)
      throw new RepositoryException("The id of " + mItemDescriptorName + " has " + expected
                                    + " parts, not " + (pParts == null ? 0 : pParts.length));
    StringBuilder id = new StringBuilder();
    for (int i = 0; i < pParts.length; i++) {
      if (pParts[i] == null)
        throw new RepositoryException("Part " + i + " of a composite id is null");
      if (i > 0)
        id.append(mIdSeparator);
      id.append(pParts[i]);
    }
    return id.toString();
  }

  /** Splits a repository id into its parts, one per id property. */
  public String[] decodeCompositeKey(String pId) {
    int count = Math.max(1, mIdPropertyNames.length);
    String[] parts = new String[count];
    int start = 0;
    for (int i = 0; i < count - 1; i++) {
      int at = pId.indexOf(mIdSeparator, start);
      if (at < 0) {
        parts[i] = pId.substring(start);
        start = pId.length();
        continue;
      }
      parts[i] = pId.substring(start, at);
      start = at + mIdSeparator.length();
    }
    parts[count - 1] = (start <= pId.length()) ? pId.substring(start) : "";
    return parts;
  }

  //-------------------------------------
  // context membership and display

  public void setContextMembershipPropertyName(String pName) { mContextMembershipPropertyName = pName; }

  public RepositoryPropertyDescriptor getContextMembershipProperty() {
    return (mContextMembershipPropertyName == null) ? null
      : getRepositoryPropertyDescriptor(mContextMembershipPropertyName);
  }

  public boolean isContextMembershipEnabled() {
    return getContextMembershipProperty() != null;
  }

  /** The property whose value is an item's display name; null to show the id. */
  public String getDisplayPropertyName() { return mDisplayPropertyName; }
  public void setDisplayPropertyName(String pName) { mDisplayPropertyName = pName; }

  //-------------------------------------
  // type hierarchy

  public ItemDescriptorImpl getSuperType() { return mSuperType; }

  /** Makes this a subtype of pSuperType. */
  public void setSuperType(ItemDescriptorImpl pSuperType) {
    if (mSuperType != null)
      mSuperType.mSubTypes.remove(this);
    mSuperType = pSuperType;
    if (pSuperType != null)
      pSuperType.mSubTypes.add(this);
  }

  /** The direct subtypes of this descriptor. */
  public List<ItemDescriptorImpl> getSubTypes() {
    return new ArrayList<ItemDescriptorImpl>(mSubTypes);
  }

  //-------------------------------------
  // views and events

  public RepositoryView getRepositoryView() {
    if (mRepository == null)
      return null;
    try {
      return mRepository.getView(mItemDescriptorName);
    }
    catch (RepositoryException e) {
      return null;
    }
  }

  public void addPropertiesChangedListener(PropertiesChangedListener pListener) {
    if (pListener != null)
      mListeners.add(pListener);
  }

  public void removePropertiesChangedListener(PropertiesChangedListener pListener) {
    mListeners.remove(pListener);
  }

  /** Returns the registered listeners, in registration order. */
  public List<PropertiesChangedListener> getPropertiesChangedListeners() {
    return new ArrayList<PropertiesChangedListener>(mListeners);
  }

  /** Sends pEvent to every registered listener. */
  public void firePropertiesChangedEvent(PropertiesChangedEvent pEvent) {
    for (PropertiesChangedListener listener : mListeners)
      listener.propertiesChanged(pEvent);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[" + mItemDescriptorName + "]";
  }
}
