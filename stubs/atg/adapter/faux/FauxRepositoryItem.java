// Stand-in for the host platform's atg.adapter.faux.FauxRepositoryItem, written from this project's calls.
package atg.adapter.faux;

import atg.repository.ItemDescriptorImpl;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A repository item made from a Map: each key is a property, holding the key's value. Its item
 * descriptor has one property per key, typed after the value.
 */
public class FauxRepositoryItem implements RepositoryItem {

  private static final AtomicLong sLastId = new AtomicLong();

  private final Map<?, ?> mValues;
  private final String mRepositoryId;
  private final ItemDescriptorImpl mItemDescriptor;

  /** An item of pValues, in no repository. */
  public FauxRepositoryItem(Map<?, ?> pValues) {
    mValues = (pValues == null) ? Collections.emptyMap() : pValues;
    mRepositoryId = "faux" + sLastId.incrementAndGet();
    mItemDescriptor = new ItemDescriptorImpl(null);
    mItemDescriptor.setItemDescriptorName("faux");
    for (Map.Entry<?, ?> entry : mValues.entrySet()) {
      String name = String.valueOf(entry.getKey());
      Class<?> type = (entry.getValue() == null) ? Object.class : entry.getValue().getClass();
      try {
        mItemDescriptor.addPropertyDescriptor(new RepositoryPropertyDescriptor(name, type, name));
      }
      catch (RepositoryException e) {
        // two keys with the same text share one property
      }
    }
  }

  public String getRepositoryId() { return mRepositoryId; }

  /** The value of the map under pPropertyName; IllegalArgumentException for a missing key. */
  public Object getPropertyValue(String pPropertyName) {
    if (mValues.containsKey(pPropertyName))
      return mValues.get(pPropertyName);
    for (Map.Entry<?, ?> entry : mValues.entrySet()) {
      if (String.valueOf(entry.getKey()).equals(pPropertyName))
        return entry.getValue();
    }
    throw new IllegalArgumentException("No property " + pPropertyName + " in " + this);
  }

  /** A faux item belongs to no repository: null. */
  public Repository getRepository() { return mItemDescriptor.getRepository(); }

  public RepositoryItemDescriptor getItemDescriptor() { return mItemDescriptor; }

  public boolean isTransient() { return true; }

  public Collection<String> getContextMemberships() { return new ArrayList<String>(); }

  public String getItemDisplayName() { return String.valueOf(mValues); }

  @Override
  public String toString() {
    return "FauxRepositoryItem" + mValues;
  }
}
