// Stand-in for the host platform's atg.repository.RepositoryUtils, written from this project's calls.
package atg.repository;

import java.util.List;

/**
 * Helpers over repository items and item descriptors.
 */
public class RepositoryUtils {

  /** The scheme of repository item URIs: atgrep:/repositoryName/itemDescriptorName/id. */
  public static final String URI_SCHEME = "atgrep:/";

  /** Returns the super-type of pDesc, or null if it has none. */
  public static RepositoryItemDescriptor getParentItemDescriptor(RepositoryItemDescriptor pDesc) {
    return (pDesc instanceof ItemDescriptorImpl) ? ((ItemDescriptorImpl) pDesc).getSuperType() : null;
  }

  /** Returns the topmost super-type of pDesc (pDesc itself if it has none). */
  public static ItemDescriptorImpl getRootItemDescriptor(ItemDescriptorImpl pDesc) {
    ItemDescriptorImpl root = pDesc;
    while (root != null && root.getSuperType() != null)
      root = root.getSuperType();
    return root;
  }

  /** True if pDesc is pType or a subtype (at any depth) of pType. */
  public static boolean isTypeOfItemDesc(RepositoryItemDescriptor pDesc, RepositoryItemDescriptor pType) {
    if (pDesc == null || pType == null)
      return false;
    for (RepositoryItemDescriptor desc = pDesc; desc != null; desc = getParentItemDescriptor(desc)) {
      if (sameDescriptor(desc, pType))
        return true;
    }
    return false;
  }

  private static boolean sameDescriptor(RepositoryItemDescriptor pOne, RepositoryItemDescriptor pOther) {
    return pOne == pOther
      || (pOne.getRepository() == pOther.getRepository() && pOne.getRepository() != null
          && pOne.getItemDescriptorName() != null
          && pOne.getItemDescriptorName().equals(pOther.getItemDescriptorName()));
  }

  /** Adds pDesc and all its subtypes (at any depth) to pList, each once. */
  public static void addItemDescriptors(RepositoryItemDescriptor pDesc, List<RepositoryItemDescriptor> pList) {
    if (pDesc == null || pList.contains(pDesc))
      return;
    pList.add(pDesc);
    if (pDesc instanceof ItemDescriptorImpl) {
      for (ItemDescriptorImpl sub : ((ItemDescriptorImpl) pDesc).getSubTypes())
        addItemDescriptors(sub, pList);
    }
  }

  /**
   * Returns pItem in a form whose changes persist: the item for update from its repository,
   * or pItem itself when it is mutable and its repository is not.
   */
  public static MutableRepositoryItem getMutableRepositoryItem(RepositoryItem pItem) throws RepositoryException {
    if (pItem == null)
      return null;
    Repository repository = pItem.getRepository();
    if (repository instanceof MutableRepository && !pItem.isTransient()) {
      MutableRepositoryItem item = ((MutableRepository) repository).getItemForUpdate(
        pItem.getRepositoryId(), pItem.getItemDescriptor().getItemDescriptorName());
      if (item == null)
        throw new RepositoryException("Item " + pItem.getRepositoryId() + " is no longer in "
                                      + repository.getRepositoryName());
      return item;
    }
    if (pItem instanceof MutableRepositoryItem)
      return (MutableRepositoryItem) pItem;
    throw new RepositoryException("Item " + pItem.getRepositoryId() + " cannot be changed");
  }

  /** Returns the URI of pItem: atgrep:/repositoryName/itemDescriptorName/id. */
  public static String getUriForRepositoryItem(RepositoryItem pItem) throws RepositoryException {
    if (pItem == null)
      throw new RepositoryException("No item to build a URI for");
    return buildUriForRepositoryItem(pItem.getRepository().getRepositoryName(),
                                     pItem.getItemDescriptor().getItemDescriptorName(),
                                     pItem.getRepositoryId());
  }

  /** Returns the URI atgrep:/pRepositoryName/pItemDescriptorName/pId. */
  public static String buildUriForRepositoryItem(String pRepositoryName, String pItemDescriptorName, String pId)
    throws RepositoryException {
    if (pRepositoryName == null || pItemDescriptorName == null || pId == null)
      throw new RepositoryException("Repository name, item type and id are all needed for a URI ("
                                    + pRepositoryName + ", " + pItemDescriptorName + ", " + pId + ")");
    return URI_SCHEME + pRepositoryName + "/" + pItemDescriptorName + "/" + pId;
  }
}
