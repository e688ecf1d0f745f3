// Stand-in for the host platform's atg.versionmanager.Workspace, written from this project's calls.
package atg.versionmanager;

import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemImpl;
import atg.versionmanager.event.VersionEvent;
import atg.versionmanager.exceptions.VersionException;
import java.util.ArrayList;
import java.util.List;

/**
 * A workspace on a branch: assets are added, checked out, changed or deleted here, and the
 * whole workspace is then checked in to its branch once. Assets it has not changed are seen
 * as they are on the branch.
 */
public class Workspace extends DevelopmentLine {
  private boolean mCheckedIn;

  Workspace(VersionManager pVersionManager, String pID, String pName, Branch pParentBranch) {
    super(pVersionManager, pID, pName, pParentBranch);
  }

  public boolean isCheckedIn() {
    return mCheckedIn;
  }

  /** This workspace's own version of pAsset, else the branch's. */
  @Override
  public AssetVersion getAssetVersion(Asset pAsset) throws VersionException {
    AssetVersion av = super.getAssetVersion(pAsset);
    return av != null ? av : getParentBranch().getAssetVersion(pAsset);
  }

  /** Makes pItem a new asset in this workspace. */
  public AssetVersion addAsset(RepositoryItem pItem) throws VersionException, RepositoryException {
    checkOpen();
    VersionManager vm = getVersionManager();
    VersionManagerURI uri = VersionManagerURI.getURI(vm.getName(), pItem.getRepository().getRepositoryName(),
      pItem.getItemDescriptor().getItemDescriptorName(), pItem.getRepositoryId());
    AssetVersion av = new AssetVersion(vm.createAsset(uri), null, this, AssetVersion.STATUS_CURRENT, pItem);
    mVersions.put(av.getAsset(), av);
    vm.fireVersionEvent(new VersionEvent(vm, VersionEvent.NEW_ASSET, this, av, null));
    return av;
  }

  /** Makes a working version of pAsset whose item is a copy of the branch's, to be changed freely. */
  public AssetVersion checkOut(Asset pAsset) throws VersionException, RepositoryException {
    checkOpen();
    if (mVersions.containsKey(pAsset))
      throw new VersionException(pAsset + " is already checked out in " + this);
    AssetVersion parent = getParentBranch().getAssetVersion(pAsset);
    if (parent == null || parent.isDeleted())
      throw new VersionException(pAsset + " is not on branch " + getParentBranch());
    AssetVersion av = new AssetVersion(pAsset, parent, this, AssetVersion.STATUS_CURRENT,
      copyItem(parent.getRepositoryItem()));
    mVersions.put(pAsset, av);
    VersionManager vm = getVersionManager();
    vm.fireVersionEvent(new VersionEvent(vm, VersionEvent.CHECKOUT, this, av, parent.getURI()));
    return av;
  }

  /** Marks pAsset deleted in this workspace; a new asset not yet checked in is simply dropped. */
  public void deleteAsset(Asset pAsset) throws VersionException, RepositoryException {
    checkOpen();
    AssetVersion current = getAssetVersion(pAsset);
    if (current == null || current.isDeleted())
      throw new VersionException(pAsset + " is not in " + this);
    boolean own = mVersions.containsKey(pAsset);
    if (own && current.getParentVersion() == null) {
      mVersions.remove(pAsset);
      getVersionManager().removeAsset(pAsset);
      return;
    }
    AssetVersion parent = own ? current.getParentVersion() : current;
    mVersions.put(pAsset, new AssetVersion(pAsset, parent, this, AssetVersion.STATUS_DELETED,
      current.getRepositoryItem()));
  }

  /**
   * Puts every version of this workspace on its branch and fires a check-in event per version.
   * Fails, changing nothing, when the branch got another version of one of the assets meanwhile.
   */
  public void checkIn() throws VersionException {
    checkOpen();
    Branch branch = getParentBranch();
    VersionManager vm = getVersionManager();
    List<AssetVersion> versions;
    synchronized (vm) {
      versions = new ArrayList<>(mVersions.values());
      for (AssetVersion av : versions) {
        if (branch.mVersions.get(av.getAsset()) != av.getParentVersion())
          throw new VersionException(av.getAsset() + " changed on " + branch + " since " + this + " took it");
      }
      for (AssetVersion av : versions)
        branch.mVersions.put(av.getAsset(), av);
      mCheckedIn = true;
    }
    for (AssetVersion av : versions) {
      AssetVersion parent = av.getParentVersion();
      vm.fireVersionEvent(new VersionEvent(vm, VersionEvent.CHECKIN, branch, av,
        parent == null ? null : parent.getURI()));
    }
  }

  private void checkOpen() throws VersionException {
    if (mCheckedIn)
      throw new VersionException(this + " is checked in");
  }

  /** A detached copy of pItem made by its own repository, with the same id and copies of its values. */
  private static RepositoryItem copyItem(RepositoryItem pItem) throws VersionException, RepositoryException {
    if (!(pItem instanceof RepositoryItemImpl) || !(pItem.getRepository() instanceof MutableRepository))
      throw new VersionException("Cannot copy item " + pItem + " of repository " + pItem.getRepository());
    MutableRepositoryItem copy = ((MutableRepository) pItem.getRepository())
      .createItem(pItem.getRepositoryId(), pItem.getItemDescriptor().getItemDescriptorName());
    ((RepositoryItemImpl) copy).setValues(((RepositoryItemImpl) pItem).copyValues());
    return copy;
  }
}
