// Stand-in for the host platform's atg.versionmanager.event.VersionEvent, written from this project's calls.
package atg.versionmanager.event;

import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.exceptions.VersionException;
import java.util.EventObject;

/** An asset version changed on a development line; the source is the version manager. */
public class VersionEvent extends EventObject {
  private static final long serialVersionUID = 1L;

  public static final int CHECKIN = 1;
  public static final int CHECKOUT = 2;
  public static final int NEW_ASSET = 3;
  public static final int RESOLVE = 4;

  private final int mEventType;
  private final transient DevelopmentLine mDevelopmentLine;
  private final transient AssetVersion mAsset;
  private final VersionManagerURI mOldAssetURI;

  public VersionEvent(VersionManager pVersionManager, int pEventType, DevelopmentLine pDevelopmentLine,
                      AssetVersion pAsset, VersionManagerURI pOldAssetURI) {
    super(pVersionManager);
    mEventType = pEventType;
    mDevelopmentLine = pDevelopmentLine;
    mAsset = pAsset;
    mOldAssetURI = pOldAssetURI;
  }

  public VersionManager getVersionManager() {
    return (VersionManager) getSource();
  }

  public int getEventType() {
    return mEventType;
  }

  /** The line the change happened on: the branch for a check-in, the workspace otherwise. */
  public DevelopmentLine getDevelopmentLine() {
    return mDevelopmentLine;
  }

  /** The asset version the event is about. */
  public AssetVersion getAsset() throws VersionException {
    return mAsset;
  }

  /** URI of the version the changed one replaces, or null. */
  public VersionManagerURI getOldAssetURI() {
    return mOldAssetURI;
  }

  public boolean wasCheckin() {
    return mEventType == CHECKIN;
  }

  public boolean wasCheckout() {
    return mEventType == CHECKOUT;
  }

  public boolean wasNewAsset() {
    return mEventType == NEW_ASSET;
  }

  public boolean wasResolve() {
    return mEventType == RESOLVE;
  }

  @Override
  public String toString() {
    return "VersionEvent[type: " + mEventType + ", line: " + mDevelopmentLine + ", asset: " + mAsset
      + ", oldAssetURI: " + mOldAssetURI + "]";
  }
}
