// Stand-in for the host platform's atg.versionmanager.DevelopmentLine, written from this project's calls.
package atg.versionmanager;

import atg.versionmanager.exceptions.VersionException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A line of development (branch, workspace or snapshot) holding one version per asset.
 * Branches and snapshots hold every asset they see; a workspace holds only its own changes.
 */
public abstract class DevelopmentLine {
  private final VersionManager mVersionManager;
  private final String mID;
  private final String mName;
  private final Branch mParentBranch;
  /** Versions held by this line itself, in the order they were added. */
  final Map<Asset, AssetVersion> mVersions = new LinkedHashMap<>();

  DevelopmentLine(VersionManager pVersionManager, String pID, String pName, Branch pParentBranch) {
    mVersionManager = pVersionManager;
    mID = pID;
    mName = pName;
    mParentBranch = pParentBranch;
  }

  public VersionManager getVersionManager() {
    return mVersionManager;
  }

  public String getID() {
    return mID;
  }

  /** The branch this line was created from, or null for the main branch. */
  public Branch getParentBranch() {
    return mParentBranch;
  }

  /** The version of pAsset on this line, or null when the line has none. */
  public AssetVersion getAssetVersion(Asset pAsset) throws VersionException {
    if (pAsset == null)
      throw new VersionException("No asset given for line " + mID);
    return mVersions.get(pAsset);
  }

  /** The asset named by pURI (with or without version) if this line has a version of it, else null. */
  public Asset getAsset(VersionManagerURI pURI) throws VersionException {
    Asset asset = mVersionManager.getAsset(pURI);
    return (asset != null && getAssetVersion(asset) != null) ? asset : null;
  }

  /** This line's own versions, deleted ones included, numbered at least pMinVersion. */
  public Set<AssetVersion> getAllAssetVersions(int pMinVersion) throws VersionException {
    return collectVersions(pMinVersion, true);
  }

  /** This line's own versions that are not deleted, numbered at least pMinVersion. */
  public Set<AssetVersion> getCurrentAssetVersions(int pMinVersion) throws VersionException {
    return collectVersions(pMinVersion, false);
  }

  public int getAllAssetVersionsCount() {
    return collectVersions(0, true).size();
  }

  public int getCurrentAssetVersionsCount() {
    return collectVersions(0, false).size();
  }

  private Set<AssetVersion> collectVersions(int pMinVersion, boolean pWithDeleted) {
    Set<AssetVersion> result = new LinkedHashSet<>();
    for (AssetVersion av : mVersions.values()) {
      if (av.getVersion().getVersionAsInt() >= pMinVersion && (pWithDeleted || !av.isDeleted()))
        result.add(av);
    }
    return result;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[id: " + mID + ", name: " + mName + "]";
  }
}
