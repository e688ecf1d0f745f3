// Stand-in for the host platform's atg.versionmanager.Asset, written from this project's calls.
package atg.versionmanager;

import atg.versionmanager.exceptions.VersionException;

/** A versioned repository item, named by its versionless URI. */
public class Asset {
  private final VersionManagerURI mURI;
  private int mLastVersion;

  Asset(VersionManagerURI pURI) {
    mURI = pURI;
  }

  public VersionManagerURI getURI() {
    return mURI;
  }

  /** This asset's version on pLine, or null when the line has none. */
  public AssetVersion getVersion(DevelopmentLine pLine) throws VersionException {
    if (pLine == null)
      throw new VersionException("No development line given for asset " + mURI);
    return pLine.getAssetVersion(this);
  }

  synchronized int nextVersionNumber() {
    return ++mLastVersion;
  }

  @Override
  public String toString() {
    return "Asset[" + mURI + "]";
  }
}
