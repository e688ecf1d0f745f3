// Stand-in for the host platform's atg.versionmanager.VersionManager, written from this project's calls.
package atg.versionmanager;

import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.VersionRepository;
import atg.versionmanager.event.VersionEvent;
import atg.versionmanager.event.VersionListener;
import atg.versionmanager.exceptions.VersionException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the assets, the development lines (a main branch, branches, workspaces, snapshots) and the listeners. */
public class VersionManager {
  public static final String MAIN_BRANCH_ID = "main";

  private final String mName;
  private final Branch mMainBranch;
  private final Map<String, DevelopmentLine> mLines = new LinkedHashMap<>();
  private final Map<VersionManagerURI, Asset> mAssets = new HashMap<>();
  private final List<VersionRepository> mRepositories = new CopyOnWriteArrayList<>();
  private final List<VersionListener> mListeners = new CopyOnWriteArrayList<>();
  private int mLastLineNumber;

  public VersionManager(String pName) {
    mName = pName;
    mMainBranch = new Branch(this, MAIN_BRANCH_ID, MAIN_BRANCH_ID, null);
    mLines.put(MAIN_BRANCH_ID, mMainBranch);
  }

  public String getName() {
    return mName;
  }

  public Branch getMainBranch() throws VersionException {
    return mMainBranch;
  }

  /** The line with pID, or null when there is none. */
  public synchronized DevelopmentLine getLineByID(String pID) throws VersionException {
    if (pID == null)
      throw new VersionException("No development line id given");
    return mLines.get(pID);
  }

  public synchronized Branch createBranch(String pName, Branch pParent) {
    return register(new Branch(this, "branch-" + (++mLastLineNumber), pName, pParent));
  }

  public synchronized Workspace createWorkspace(String pName, Branch pParent) {
    return register(new Workspace(this, "workspace-" + (++mLastLineNumber), pName, pParent));
  }

  private <T extends DevelopmentLine> T register(T pLine) {
    mLines.put(pLine.getID(), pLine);
    return pLine;
  }

  /** All branches, main included. */
  public Collection<Branch> getBranches() throws VersionException {
    return linesOf(Branch.class, true);
  }

  /** All workspaces, checked in or not. */
  public Collection<Workspace> getWorkspaces() throws VersionException {
    return linesOf(Workspace.class, true);
  }

  /** The workspaces not yet checked in. */
  public Collection<Workspace> getActiveWorkspaces() throws VersionException {
    return linesOf(Workspace.class, false);
  }

  private synchronized <T extends DevelopmentLine> List<T> linesOf(Class<T> pType, boolean pWithCheckedIn) {
    List<T> result = new ArrayList<>();
    for (DevelopmentLine line : mLines.values()) {
      boolean checkedIn = (line instanceof Workspace) && ((Workspace) line).isCheckedIn();
      if (pType.isInstance(line) && (pWithCheckedIn || !checkedIn))
        result.add(pType.cast(line));
    }
    return result;
  }

  /** The asset named by pURI (with or without version), or null. */
  public synchronized Asset getAsset(VersionManagerURI pURI) {
    return pURI == null ? null : mAssets.get(pURI.getVersionlessURI());
  }

  synchronized Asset createAsset(VersionManagerURI pURI) throws VersionException {
    pURI = pURI.getVersionlessURI();
    if (mAssets.containsKey(pURI))
      throw new VersionException("Asset exists already: " + pURI);
    Asset asset = new Asset(pURI);
    mAssets.put(pURI, asset);
    return asset;
  }

  synchronized void removeAsset(Asset pAsset) {
    mAssets.remove(pAsset.getURI());
  }

  /** Lets pRepository be found by its repository name. */
  public void addVersionedRepository(VersionRepository pRepository) {
    if (!mRepositories.contains(pRepository))
      mRepositories.add(pRepository);
  }

  /** The versioned repository named pRepositoryName, or null. */
  public RepositoryVersionContainer getVersionedRepository(String pRepositoryName) {
    for (VersionRepository repository : mRepositories) {
      if (repository.getRepositoryName() != null && repository.getRepositoryName().equals(pRepositoryName))
        return repository;
    }
    return null;
  }

  public void addVersionListener(VersionListener pListener) {
    mListeners.add(pListener);
  }

  /** Read-only view of the listeners. */
  public List<VersionListener> getVersionListenersList() {
    return Collections.unmodifiableList(mListeners);
  }

  void fireVersionEvent(VersionEvent pEvent) {
    for (VersionListener listener : mListeners)
      listener.managedItemChanged(pEvent);
  }

  @Override
  public String toString() {
    return "VersionManager[" + mName + "]";
  }
}
