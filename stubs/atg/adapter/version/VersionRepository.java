// Stand-in for the host platform's atg.adapter.version.VersionRepository, written from this project's calls.
package atg.adapter.version;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.diff.versioned.Diff;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepositoryItem;
import atg.repository.PropertiesChangedEvent;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryUtils;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A repository whose items are the assets of a version manager. Items are read and queried as
 * they are on the thread's current development line of that version manager, or on the main
 * branch when none is current. In a workspace they are changed through getItemForUpdate (which
 * checks the asset out) and updateItem (which tells the item descriptor's listeners).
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

  /** The thread's current line of this repository's version manager; the main branch when none is. */
  private DevelopmentLine currentLine() throws RepositoryException {
    if (mVersionManager == null)
      throw new RepositoryException("Version repository " + getRepositoryName() + " has no version manager");
    DevelopmentLine line = WorkingContext.getCurrentDevelopmentLine();
    try {
      return (line != null && line.getVersionManager() == mVersionManager) ? line : mVersionManager.getMainBranch();
    }
    catch (VersionException ve) {
      throw new RepositoryException("No main branch in " + mVersionManager, ve);
    }
  }

  /**
   * The item's version on the current line (of type pDescriptorName or a subtype), or null when
   * the line has no such item or has it deleted.
   */
  @Override
  public RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException {
    DevelopmentLine line = currentLine();
    AssetVersion av = assetVersion(line, pId, pDescriptorName);
    try {
      return (av == null || av.isDeleted()) ? null : av.getRepositoryItem();
    }
    catch (VersionException ve) {
      throw new RepositoryException("Cannot read item " + pId + " on " + line, ve);
    }
  }

  /** The version on pLine of the item pId of type pDescriptorName (or a subtype), or null. */
  private AssetVersion assetVersion(DevelopmentLine pLine, String pId, String pDescriptorName)
      throws RepositoryException {
    RepositoryItemDescriptor type = requireItemDescriptor(pDescriptorName);
    try {
      for (String name : getItemDescriptorNames()) {
        if (!RepositoryUtils.isTypeOfItemDesc(getItemDescriptor(name), type))
          continue;
        Asset asset =
          pLine.getAsset(VersionManagerURI.getURI(mVersionManager.getName(), getRepositoryName(), name, pId));
        if (asset != null)
          return asset.getVersion(pLine);
      }
      return null;
    }
    catch (VersionException ve) {
      throw new RepositoryException("Cannot read item " + pId + " on " + pLine, ve);
    }
  }

  /** Queries run over the items the current line has and has not deleted. */
  @Override
  protected List<RepositoryItemImpl> getItemsOfType(GSAItemDescriptor pDesc) {
    List<RepositoryItemImpl> items = new ArrayList<>();
    DevelopmentLine line = null;
    try {
      line = currentLine();
      // a workspace sees its branch's versions except where it has its own
      Set<Asset> assets = new LinkedHashSet<>();
      if (line instanceof Workspace)
        for (AssetVersion av : line.getParentBranch().getAllAssetVersions(0))
          assets.add(av.getAsset());
      for (AssetVersion av : line.getAllAssetVersions(0))
        assets.add(av.getAsset());
      for (Asset asset : assets) {
        AssetVersion av = asset.getVersion(line);
        if (av.isDeleted() || !getRepositoryName().equals(asset.getURI().getURIPart(1)))
          continue;
        RepositoryItem item = av.getRepositoryItem();
        if (RepositoryUtils.isTypeOfItemDesc(item.getItemDescriptor(), pDesc))
          items.add((RepositoryItemImpl) item);
      }
    }
    catch (VersionException | RepositoryException e) {
      throw new IllegalArgumentException("Cannot read the items of " + line, e);
    }
    return items;
  }

  /** In a workspace: the workspace's own version of the item, checked out first if it has none. */
  @Override
  public MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName) throws RepositoryException {
    DevelopmentLine line = currentLine();
    if (!(line instanceof Workspace))
      throw new RepositoryException("Items of " + getRepositoryName() + " change only in a workspace, not on " + line);
    AssetVersion av = assetVersion(line, pId, pDescriptorName);
    try {
      if (av == null || av.isDeleted())
        return null;
      if (av.getCreatedInWorkspace() != line)
        av = ((Workspace) line).checkOut(av.getAsset());
      return (MutableRepositoryItem) av.getRepositoryItem();
    }
    catch (VersionException ve) {
      throw new RepositoryException("Cannot check out item " + pId + " in " + line, ve);
    }
  }

  /**
   * In a workspace: tells the item descriptor's listeners which properties of the working version
   * pItem differ from the version it was checked out from (all of them for a new asset).
   */
  @Override
  public void updateItem(MutableRepositoryItem pItem) throws RepositoryException {
    DevelopmentLine line = currentLine();
    RepositoryItemImpl item = (RepositoryItemImpl) pItem;
    ItemDescriptorImpl desc = (ItemDescriptorImpl) item.getItemDescriptor();
    AssetVersion av = assetVersion(line, item.getRepositoryId(), desc.getItemDescriptorName());
    RepositoryItemImpl before;
    try {
      if (av == null || av.getRepositoryItem() != item || av.getCreatedInWorkspace() != line)
        throw new RepositoryException("Item " + item + " is not checked out in " + line);
      before = (av.getParentVersion() == null) ? null : (RepositoryItemImpl) av.getParentVersion().getRepositoryItem();
    }
    catch (VersionException ve) {
      throw new RepositoryException("Cannot update item " + item + " in " + line, ve);
    }
    Map<RepositoryPropertyDescriptor, Object> changes = new LinkedHashMap<>();
    for (String name : Diff.getDifferences(before, item).getPropertyNames())
      changes.put(desc.getRepositoryPropertyDescriptor(name), item.getPropertyValue(name));
    if (!changes.isEmpty())
      fireItemEvent(item, PropertiesChangedEvent.UPDATE, changes, before == null ? null : before.copyValues());
  }
}
