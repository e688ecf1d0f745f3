// Stand-in for the host platform's atg.service.asset.AssetUtils, written from this project's calls.
package atg.service.asset;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.exceptions.VersionException;

/** Helpers for naming repository items as version manager assets. */
public class AssetUtils {
  /**
   * The versionless URI of the asset for pItem in pVersionManager, or null if either is missing.
   */
  public static VersionManagerURI createVersionManagerURI(VersionManager pVersionManager, RepositoryItem pItem)
    throws RepositoryException, VersionException {
    if (pVersionManager == null || pItem == null)
      return null;
    return VersionManagerURI.getURI(pVersionManager.getName(),
                                    pItem.getRepository().getRepositoryName(),
                                    pItem.getItemDescriptor().getItemDescriptorName(),
                                    pItem.getRepositoryId());
  }
}
