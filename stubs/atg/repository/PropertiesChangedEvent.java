// Stand-in for the host platform's atg.repository.PropertiesChangedEvent, written from this project's calls.
package atg.repository;

import java.util.EventObject;
import java.util.Map;

/**
 * Tells that an item was added, updated or removed. For an update, the properties map holds the
 * changed properties (keyed by their descriptors) with their new values, and the item gives the
 * old values through getOldPropertyValue.
 */
public class PropertiesChangedEvent extends EventObject {

  /** Event types. */
  public static final int UPDATE = 0;
  public static final int DELETE = 1;
  public static final int INSERT = 2;

  private final String mRepositoryId;
  private final String mOriginalItemDescriptorName;
  private final int mType;
  private final Map mProperties;
  private RepositoryChangedItem mItem;

  /**
   * @param pSource the item descriptor (or other object) that reports the change
   * @param pRepositoryId the id of the changed item
   * @param pItemDescriptorName the name of the changed item's own item descriptor
   * @param pType UPDATE, DELETE or INSERT
   * @param pProperties changed property descriptors and their new values; null if not known
   */
  public PropertiesChangedEvent(Object pSource, String pRepositoryId, String pItemDescriptorName,
                                int pType, Map pProperties) {
    super(pSource);
    mRepositoryId = pRepositoryId;
    mOriginalItemDescriptorName = pItemDescriptorName;
    mType = pType;
    mProperties = pProperties;
  }

  /** An event about pItem reported by the item descriptor pSource. */
  public PropertiesChangedEvent(RepositoryItemDescriptor pSource, RepositoryChangedItem pItem,
                                int pType, Map pProperties) {
    this(pSource, pItem.getRepositoryId(), typeName(pSource, pItem), pType, pProperties);
    mItem = pItem;
  }

  private static String typeName(RepositoryItemDescriptor pSource, RepositoryItem pItem) {
    try {
      RepositoryItemDescriptor own = pItem.getItemDescriptor();
      if (own != null)
        return own.getItemDescriptorName();
    }
    catch (RepositoryException e) {
      // the reporting descriptor's name is used instead
    }
    return pSource.getItemDescriptorName();
  }

  public String getRepositoryId() { return mRepositoryId; }

  public String getOriginalItemDescriptorName() { return mOriginalItemDescriptorName; }

  public int getType() { return mType; }

  public Map getProperties() { return mProperties; }

  public RepositoryChangedItem getItem() { return mItem; }

  public void setItem(RepositoryChangedItem pItem) { mItem = pItem; }

  @Override
  public String toString() {
    String[] names = { "UPDATE", "DELETE", "INSERT" };
    return "PropertiesChangedEvent[" + ((mType >= 0 && mType < names.length) ? names[mType] : String.valueOf(mType))
      + " " + mOriginalItemDescriptorName + ":" + mRepositoryId
      + (mProperties == null ? "" : " " + mProperties.keySet()) + "]";
  }
}
