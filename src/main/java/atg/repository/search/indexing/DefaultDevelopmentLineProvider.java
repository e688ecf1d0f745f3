/*
 * Decides which version-manager development lines, workspaces and branches, should be indexed.
 * Each line is wrapped in a DevLineIndexInfo whose index flag and settings come from this
 * service's configuration flags. getDevLineIndexInfo answers for one line and keeps branch results
 * in a weak-keyed cache. getBulkDevLineIndexInfos builds fresh infos for every workspace and
 * branch and keeps only those flagged for indexing. A size cap compares asset-version counts
 * against maxDevlineSize, but the main branch bypasses it when alwaysIndexMain is set.
 */
package atg.repository.search.indexing;

import atg.nucleus.GenericService;
import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

public class DefaultDevelopmentLineProvider
  extends GenericService
  implements DevelopmentLineProvider
{
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/DefaultDevelopmentLineProvider.java#3 $$Change: 1174377 $";
  /**
   * When maxDevlineSize equals this value, both size checks are skipped and every eligible line is
   * indexed regardless of its asset count.
   */
  public static final int UNLIMITED_DEV_LINE_SIZE = 0;
  public static final int DEFAULT_MAX_DEVLINE_SIZE = 3000;
  private int mMaxDevLineSize = DEFAULT_MAX_DEVLINE_SIZE;
  private boolean mIndexCheckedInWorkspaces = false;
  private boolean mAlwaysIndexMain = true;
  private boolean mIndexWorkspaces = false;
  private boolean mIndexBranches = false;
  private boolean mIndexDeletedItems = false;
  private boolean mWorkspaceFullIndex = false;
  /**
   * Weak keys let an entry disappear once its development line is no longer referenced elsewhere.
   * Only getDevLineIndexInfo reads or writes this cache.
   */
  private WeakHashMap mDevLineToInfo = new WeakHashMap();

  /**
   * Returns null when the line's kind is disabled. Unlike the bulk methods, it does not filter on
   * isIndex, so callers may receive an info whose index flag is false. Only branch results are
   * stored in the cache, so workspace infos are rebuilt on every call.
   */
  public DevLineIndexInfo getDevLineIndexInfo(VersionedIndexingOutputConfig pOutputConfig, DevelopmentLine pDevLine)
  {
    DevLineIndexInfo dlii = (DevLineIndexInfo)getDevLineIndexInfoCache().get(pDevLine);
    if (dlii == null) {
      if ((pDevLine instanceof Workspace)) {
        if (isIndexWorkspaces()) {
          dlii = createWorkspaceIndexInfo(pOutputConfig, (Workspace)pDevLine);
          initWorkspaceIndexState(pOutputConfig, dlii);
        }
      }
      else if ((pDevLine instanceof Branch)) {
        VersionManager vm = VersionTools.getVersionManager(pOutputConfig);
        Branch branch = (Branch)pDevLine;
        try {
          // Main is recognised by ID rather than by object identity. It gets full indexing with no
          // size check, whereas other branches fall through to the size-limited path.
          boolean isMain = branch.getID() == vm.getMainBranch().getID();
          if ((isMain) && (isAlwaysIndexMain())) {
            dlii = createBranchIndexInfo(pOutputConfig, branch);
            initMainBranchIndexState(pOutputConfig, dlii);
          }
          else if (isIndexBranches()) {
            dlii = createBranchIndexInfo(pOutputConfig, branch);
            initBranchIndexState(pOutputConfig, dlii);
          }
        }
        catch (VersionException ve)
        {
          // On failure dlii stays null, and that null is cached. A null value reads back the same
          // as a miss, so the next call retries.
          if (isLoggingError()) {
            logError("Error getting man branch from version manager: " + vm, ve);
          }

        }

        getDevLineIndexInfoCache().put(pDevLine, dlii);
      }

      if (isLoggingDebug()) {
        logDebug("getDevLineIndexInfo() caching info: " + dlii);
      }
    }
    return dlii;
  }

  /**
   * Workspaces are added first, then branches. If no version manager is available, the result is
   * an empty list.
   */
  public Collection getBulkDevLineIndexInfos(VersionedIndexingOutputConfig pOutputConfig)
    throws VersionException
  {
    LinkedList devlines = new LinkedList();

    VersionManager vm = VersionTools.getVersionManager(pOutputConfig);
    if (vm != null)
    {
      // Checked-in workspaces are fetched only when they may be indexed; otherwise just the active
      // workspaces are considered.
      devlines.addAll(getWorkspaceIndexInfos(pOutputConfig, isIndexCheckedInWorkspaces() ? vm.getWorkspaces() : vm.getActiveWorkspaces()));
      devlines.addAll(getBranchIndexInfos(pOutputConfig, vm.getBranches()));
    }
    return devlines;
  }

  public String toString()
  {
    return "DefaultDevelopmentLineProvider [ indexCheckedInWorkspaces: " + isIndexCheckedInWorkspaces() + ", alwaysIndexMain: " + isAlwaysIndexMain() + ", indexWorkspaces: " + isIndexWorkspaces() + ", indexBranches: " + isIndexBranches() + ", indexedDeletedItems: " + isIndexDeletedItems() + ", workspaceFullIndex: " + isWorkspaceFullIndex() + ", maxDevLineSize: " + getMaxDevlineSize() + " ]";
  }

  /**
   * Zero means unlimited. A negative value makes every size check fail, leaving only the main
   * branch indexed.
   */
  public void setMaxDevlineSize(int pSize)
  {
    this.mMaxDevLineSize = pSize;
  }

  public int getMaxDevlineSize() {
    return this.mMaxDevLineSize;
  }

  public void setAlwaysIndexMain(boolean pAlwaysIndexMain)
  {
    this.mAlwaysIndexMain = pAlwaysIndexMain;
  }

  public boolean isAlwaysIndexMain()
  {
    return this.mAlwaysIndexMain;
  }

  public boolean isIndexWorkspaces()
  {
    return this.mIndexWorkspaces;
  }

  public void setIndexCheckedInWorkspaces(boolean pIndex)
  {
    this.mIndexCheckedInWorkspaces = pIndex;
  }

  public boolean isIndexCheckedInWorkspaces()
  {
    return this.mIndexCheckedInWorkspaces;
  }

  public void setIndexWorkspaces(boolean pIndexWorkspaces)
  {
    this.mIndexWorkspaces = pIndexWorkspaces;
  }

  public boolean isIndexBranches()
  {
    return this.mIndexBranches;
  }

  public void setIndexBranches(boolean pIndexBranches)
  {
    this.mIndexBranches = pIndexBranches;
  }

  public void setIndexDeletedItems(boolean pIndexDeletedItems)
  {
    this.mIndexDeletedItems = pIndexDeletedItems;
  }

  public boolean isIndexDeletedItems() {
    return this.mIndexDeletedItems;
  }

  public void setWorkspaceFullIndex(boolean pWorkspaceFullIndex)
  {
    this.mWorkspaceFullIndex = pWorkspaceFullIndex;
  }

  public boolean isWorkspaceFullIndex() {
    return this.mWorkspaceFullIndex;
  }

  /**
   * Returns an empty list when workspace indexing is off or the collection is null. Each workspace
   * gets a new, uncached info that is kept only if its index flag ends up true.
   */
  public Collection getWorkspaceIndexInfos(VersionedIndexingOutputConfig pOutputConfig, Collection pWorkspaces)
  {
    LinkedList filtered = new LinkedList();

    if ((isIndexWorkspaces()) && (pWorkspaces != null)) {
      Iterator ii = pWorkspaces.iterator();
      while (ii.hasNext()) {
        Workspace line = (Workspace)ii.next();

        DevLineIndexInfo dlii = createWorkspaceIndexInfo(pOutputConfig, line);

        initWorkspaceIndexState(pOutputConfig, dlii);
        if (dlii.isIndex()) {
          filtered.add(dlii);
        }
      }
    }

    return filtered;
  }

  public Collection getBranchIndexInfos(VersionedIndexingOutputConfig pOutputConfig, Collection pBranches)
  {
    LinkedList filtered = new LinkedList();

    Branch main = null;
    // The main branch is added without consulting isIndex or the size cap. If fetching it fails,
    // main stays null and every branch in the loop goes through the normal size check.
    if (isAlwaysIndexMain()) {
      VersionManager vm = null;
      try {
        vm = VersionTools.getVersionManager(pOutputConfig);
        main = vm.getMainBranch();
        DevLineIndexInfo dlii = createBranchIndexInfo(pOutputConfig, main);
        initMainBranchIndexState(pOutputConfig, dlii);
        filtered.add(dlii);
        if (isLoggingDebug())
          logDebug("Adding main to list of indexed development lines");
      }
      catch (VersionException ve)
      {
        if (isLoggingError()) {
          logError("Unable to get main branch from version manager: " + vm, ve);
        }
      }

    }

    if ((isIndexBranches()) && (pBranches != null)) {
      Iterator ii = pBranches.iterator();
      while (ii.hasNext()) {
        Branch line = (Branch)ii.next();

        // skip main if it was already added above
        if ((main == null) || (line != main))
        {
          DevLineIndexInfo dlii = createBranchIndexInfo(pOutputConfig, line);

          initBranchIndexState(pOutputConfig, dlii);
          if (dlii.isIndex()) {
            filtered.add(dlii);
          }
        }
      }
    }

    return filtered;
  }

  protected DevLineIndexInfo createWorkspaceIndexInfo(VersionedIndexingOutputConfig pOutputConfig, Workspace pWorkspace)
  {
    // Workspace infos carry the deleted-items and full-index settings from this service. Branch
    // infos are created without setting either.
    DevLineIndexInfo dlii = new DevLineIndexInfo(pWorkspace);
    dlii.setIndexDeletedItems(isIndexDeletedItems());
    dlii.setFullIndex(isWorkspaceFullIndex());

    return dlii;
  }

  protected DevLineIndexInfo createBranchIndexInfo(VersionedIndexingOutputConfig pOutputConfig, Branch pBranch) {
    return new DevLineIndexInfo(pBranch);
  }

  protected void initWorkspaceIndexState(VersionedIndexingOutputConfig pOutputConfig, DevLineIndexInfo pDevLineIndexInfo)
  {
    boolean index = true;
    Workspace workspace = (Workspace)pDevLineIndexInfo.getDevelopmentLine();

    // A checked-in workspace is indexed only when indexCheckedInWorkspaces is true. A workspace
    // that is not checked in starts out eligible.
    if (workspace.isCheckedIn()) {
      index = isIndexCheckedInWorkspaces();
    }

    if ((index) && (getMaxDevlineSize() != UNLIMITED_DEV_LINE_SIZE)) {
      // With the default cap of 3000, a workspace holding 3000 current versions is indexed and one
      // holding 3001 is not. When indexDeletedItems is true, the count of all versions, including
      // deleted ones, is used instead.
      int itemCount = isIndexDeletedItems() ? workspace.getAllAssetVersionsCount() : workspace.getCurrentAssetVersionsCount();

      index = itemCount <= getMaxDevlineSize();
    }

    pDevLineIndexInfo.setIndex(index);
  }

  protected void initBranchIndexState(VersionedIndexingOutputConfig pOutputConfig, DevLineIndexInfo pDevLineIndexInfo) {
    boolean index = true;
    Branch branch = (Branch)pDevLineIndexInfo.getDevelopmentLine();

    if (getMaxDevlineSize() != UNLIMITED_DEV_LINE_SIZE) {
      // Branches always compare their count of all asset versions, whatever indexDeletedItems
      // says.
      index = branch.getAllAssetVersionsCount() <= getMaxDevlineSize();
    }

    pDevLineIndexInfo.setIndex(index);
  }

  protected void initMainBranchIndexState(VersionedIndexingOutputConfig pOutputConfig, DevLineIndexInfo pDevLineIndexInfo) {
    // Main is always fully indexed. Both callers reach this method only when alwaysIndexMain is
    // true, so the index flag is set to true.
    pDevLineIndexInfo.setFullIndex(true);
    pDevLineIndexInfo.setIndex(isAlwaysIndexMain());
  }

  protected Map getDevLineIndexInfoCache() {
    return this.mDevLineToInfo;
  }
}
