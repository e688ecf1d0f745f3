// Stand-in for the host platform's atg.versionmanager.AssetVersion, written from this project's calls.
package atg.versionmanager;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.versionmanager.exceptions.VersionException;

/** One numbered version of an asset, holding the repository item with that version's values. */
public class AssetVersion {
  public static final int STATUS_CURRENT = 10;
  public static final int STATUS_DELETED = 30;

  /** A version number. */
  public static final class VersionNumber {
    private final int mNumber;

    VersionNumber(int pNumber) {
      mNumber = pNumber;
    }

    public int getVersionAsInt() {
      return mNumber;
    }

    @Override
    public String toString() {
      return String.valueOf(mNumber);
    }
  }

  private final Asset mAsset;
  private final VersionNumber mVersion;
  private final AssetVersion mParentVersion;
  private final Workspace mCreatedInWorkspace;
  private final int mStatusCode;
  private final RepositoryItem mRepositoryItem;

  AssetVersion(Asset pAsset, AssetVersion pParentVersion, Workspace pCreatedInWorkspace, int pStatusCode,
               RepositoryItem pRepositoryItem) {
    mAsset = pAsset;
    mVersion = new VersionNumber(pAsset.nextVersionNumber());
    mParentVersion = pParentVersion;
    mCreatedInWorkspace = pCreatedInWorkspace;
    mStatusCode = pStatusCode;
    mRepositoryItem = pRepositoryItem;
  }

  public Asset getAsset() {
    return mAsset;
  }

  public VersionNumber getVersion() {
    return mVersion;
  }

  /** URI of the asset carrying this version's number. */
  public VersionManagerURI getURI() {
    return mAsset.getURI().withVersion(mVersion.getVersionAsInt());
  }

  /** The version this one was made from, or null for the first version of a new asset. */
  public AssetVersion getParentVersion() {
    return mParentVersion;
  }

  public Workspace getCreatedInWorkspace() throws VersionException {
    return mCreatedInWorkspace;
  }

  public int getStatusCode() {
    return mStatusCode;
  }

  public boolean isDeleted() {
    return mStatusCode == STATUS_DELETED;
  }

  /** The item with this version's property values (a deleted version keeps its last values). */
  public RepositoryItem getRepositoryItem() throws RepositoryException, VersionException {
    return mRepositoryItem;
  }

  @Override
  public String toString() {
    return "AssetVersion[" + getURI() + ", status: " + mStatusCode + "]";
  }
}
