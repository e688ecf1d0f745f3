// Stand-in for the host platform's atg.adapter.version.VersionRepository, written from this project's calls.
package atg.adapter.version;

import atg.adapter.gsa.GSARepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryUtils;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.exceptions.VersionException;

/**
 * A repository whose items are assets of a version manager. While a development line of that
 * version manager is current on the thread, items are read as they are on that line.
 */
public class VersionRepository extends GSARepository implements RepositoryVersionContainer {
  private VersionManager mVersionManager;

  public VersionManager getVersionManager() {
    return mVersionManager;
  }

  /** Sets the version manager and registers this repository with it. */
  public void setVersionManager(VersionManager pVersionManager) {
    mVersionManager = pVersionManager;
    if (pVersionManager != null)
      pVersionManager.addVersionedRepository(this);
  }

  /**
   * With a current line: the item's version on that line (of type pDescriptorName or a subtype),
   * or null when the line has no such item or has it deleted. Otherwise the stored item.
   */
  @Override
  public RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException {
    DevelopmentLine line = WorkingContext.getCurrentDevelopmentLine();
    if (mVersionManager == null || line == null || line.getVersionManager() != mVersionManager)
      return super.getItem(pId, pDescriptorName);
    RepositoryItemDescriptor type = getItemDescriptor(pDescriptorName);
    if (type == null)
      throw new RepositoryException("No item descriptor " + pDescriptorName + " in " + getRepositoryName());
    try {
      for (String name : getItemDescriptorNames()) {
        if (!RepositoryUtils.isTypeOfItemDesc(getItemDescriptor(name), type))
          continue;
        Asset asset = line.getAsset(VersionManagerURI.getURI(mVersionManager.getName(), getRepositoryName(), name, pId));
        if (asset != null) {
          AssetVersion av = asset.getVersion(line);
          return av.isDeleted() ? null : av.getRepositoryItem();
        }
      }
      return null;
    }
    catch (VersionException ve) {
      throw new RepositoryException("Cannot read item " + pId + " on " + line, ve);
    }
  }
}
