/*
 * Tests VersionedIndexingOutputConfig and a plain IndexingOutputConfig over a version-managed
 * article repository. start() builds the components and wires both configurations to one bulk
 * loader, one incremental loader, one submitter and a versioned queue, but starts nothing. Each
 * test then calls startup with one configuration, which registers it, starts the host and checks
 * a1 and a2 in to main. Results are read from the submitter's ended sessions through DOCUMENT and
 * deleted(), and from the queue's current generation through queued(). clearSessions separates one
 * load's output from the next.
 */
package atg.repository.search.indexing;

import static org.junit.jupiter.api.Assertions.*;

import atg.adapter.version.VersionRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.search.indexing.submitter.RAMDocumentSubmitter;
import atg.repository.search.indexing.submitter.actions.DeleteDocumentAction;
import atg.repository.search.indexing.submitter.actions.SubmitDocumentAction;
import atg.search.example.ExampleHost;
import atg.versionmanager.Asset;
import atg.versionmanager.Branch;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.xml.XMLFile;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Versioned indexing over a version-managed repository: the components in the example host, its
 * incremental loader around a versioned queue, a main line with articles a1 and a2, and documents that carry the
 * development line and the asset version they were read from.
 */
class VersionedIndexingTest {
  /**
   * Group 1 is the title; groups 2 and 3 are the line and version meta values and are null when a
   * document has none. For example, title First on line main at version 1 reads as "main First 1".
   */
  static final Pattern DOCUMENT = Pattern.compile(
    "<title>(.*?)</title>(?:.*?\"atg:string:line\" content=\"(.*?)\".*?\"atg:string:version\" content=\"(.*?)\")?");

  ExampleHost mHost;
  /**
   * "vm" is also the manager name that asset() puts in its URIs.
   */
  VersionManager mVersionManager = new VersionManager("vm");
  VersionRepository mArticles = new VersionRepository();
  DefaultDevelopmentLineProvider mProvider = new DefaultDevelopmentLineProvider();
  RAMDocumentSubmitter mSubmitter = new RAMDocumentSubmitter();
  /**
   * The queue's item descriptor is set before the incremental loader is built around it.
   */
  VersionedIncrementalItemQueue mQueue = new VersionedIncrementalItemQueue();
  VersionedIndexingOutputConfig mConfig;
  IndexingOutputConfig mPlainConfig;

  @BeforeEach
  void start() throws Exception {
    mHost = new ExampleHost();
    mHost.add("DevLineAccessor", new DevLinePropertyAccessor());
    mHost.add("AssetVersionAccessor", new AssetVersionPropertyAccessor());
    mArticles.setDefinitionFile("versioned/articles.xml");
    mArticles.setVersionManager(mVersionManager);
    mHost.add("Articles", mArticles);
    mProvider.setIndexWorkspaces(true);
    mHost.add("LineProvider", mProvider);
    mHost.add("Submitter", mSubmitter);
    mQueue.setItemDescriptorName("versionedItemChanged");
    // A single incremental loader is shared by both configurations.
    IncrementalLoaderImpl incrementalLoader = mHost.addIncrementalLoader(mQueue);
    // an item has a document on each line, so a change deletes the line's document by its URL
    incrementalLoader.setDeleteByRepositoryId(false);

    mConfig = new VersionedIndexingOutputConfig();
    mConfig.setDevelopmentLineProvider(mProvider);
    mConfig.setDefinitionFile(new XMLFile("versioned/article-index.xml"));
    mPlainConfig = new IndexingOutputConfig();
    mPlainConfig.setDefinitionFile(new XMLFile("versioned/article-plain-index.xml"));
    // Both configurations get the same loaders and submitter with scheduled bulk loading off; only
    // the one passed to startup is registered and started.
    for (IndexingOutputConfig config : new IndexingOutputConfig[] { mConfig, mPlainConfig }) {
      config.setBulkLoader(mHost.getBulkLoader());
      config.setIncrementalLoader(incrementalLoader);
      config.setDocumentSubmitter(mSubmitter);
      config.setEnableScheduledBulkLoading(false);
    }
  }

  /** Registers pConfig, starts the components and checks a1 and a2 in to main through a workspace. */
  void startup(IndexingOutputConfig pConfig, boolean pIncremental) throws Exception {
    // Incremental loading is set before registration; tests that pass false only run bulk loads.
    pConfig.setEnableIncrementalLoading(pIncremental);
    mHost.add(pConfig == mConfig ? "ArticleOutputConfig" : "PlainArticleOutputConfig", pConfig);
    mHost.start();
    // Creating a1 and a2 in a workspace and checking it in puts both on main; the tests then see
    // them at version 1.
    Workspace ws = workspace("import");
    ws.addAsset(article("a1", "First"));
    ws.addAsset(article("a2", "Second"));
    ws.checkIn();
  }

  @AfterEach
  void stop() {
    mHost.stop();
    // Pops every development line still pushed on this thread, so the next test starts with none.
    while (WorkingContext.popDevelopmentLine() != null) {}
  }

  Workspace workspace(String pName) throws Exception {
    return mVersionManager.createWorkspace(pName, mVersionManager.getMainBranch());
  }

  Asset asset(String pId) throws Exception {
    // The URI is built from the manager name, the repository name, the item type and the id.
    return mVersionManager.getAsset(VersionManagerURI.getURI("vm", "Articles", "article", pId));
  }

  MutableRepositoryItem article(String pId, String pTitle) throws Exception {
    MutableRepositoryItem item = mArticles.createItem(pId, "article");
    item.setPropertyValue("title", pTitle);
    item.setPropertyValue("body", "about " + pTitle);
    return item;
  }

  /** Changes the title of an article in pWorkspace, as an editor does. */
  void edit(Workspace pWorkspace, String pId, String pTitle) throws Exception {
    // With the workspace pushed, the read and the update act on the workspace's version; the
    // finally pops it even if the update throws.
    WorkingContext.pushDevelopmentLine(pWorkspace);
    try {
      MutableRepositoryItem item = mArticles.getItemForUpdate(pId, "article");
      item.setPropertyValue("title", pTitle);
      mArticles.updateItem(item);
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
  }

  /** The documents of the ended sessions, as "line title version" (the title alone when unversioned). */
  TreeSet<String> documents() {
    TreeSet<String> documents = new TreeSet<>();
    // Only ended sessions are read, so a load's documents appear once its session has ended.
    for (SubmitDocumentAction action : IncrementalHost.actions(mSubmitter.getEndedSessions(), SubmitDocumentAction.class)) {
      Matcher matcher = DOCUMENT.matcher(action.getContent());
      // Every submitted document must at least have a title; the failure message shows its
      // content.
      assertTrue(matcher.find(), action.getContent());
      documents.add(matcher.group(2) == null ? matcher.group(1)
                    : matcher.group(2) + " " + matcher.group(1) + " " + matcher.group(3));
    }
    return documents;
  }

  /** The URLs of the documents deleted in the ended sessions. */
  TreeSet<String> deleted() {
    TreeSet<String> urls = new TreeSet<>();
    for (DeleteDocumentAction action : IncrementalHost.actions(mSubmitter.getEndedSessions(), DeleteDocumentAction.class))
      urls.add(action.getDocumentURL());
    return urls;
  }

  void clearSessions() {
    mSubmitter.getEndedSessions().clear();
  }

  /** The changes queued for pConfig's current generation, as "line id:version:changeType", sorted; each once. */
  TreeSet<String> queued(IndexingOutputConfig pConfig) throws Exception {
    TreeSet<String> changes = new TreeSet<>();
    String path = pConfig.getAbsoluteName();
    ConfigRepositoryItemChanged[] items =
      mQueue.getChangesForConfigAndGeneration(path, "default", mQueue.getCurrentGeneration(path, "default"));
    for (ConfigRepositoryItemChanged item : (items == null) ? new ConfigRepositoryItemChanged[0] : items)
      assertTrue(changes.add(item.getDevelopmentLineId() + " " + item.getRepositoryId() + ":" + item.getAssetVersion()
                             + ":" + item.getChangeType()), "one record per change");
    return changes;
  }

  @Test
  void bulkLoadIndexesEachLineFromItsAssetVersions() throws Exception {
    startup(mConfig, false);
    Workspace ws = workspace("edit");
    // The edit makes version 2 of a1 on the workspace line, while a3 exists only there.
    edit(ws, "a1", "First edited");
    ws.addAsset(article("a3", "Third"));

    assertTrue(mConfig.bulkLoad().isSuccessful());
    // Main keeps version 1 of both articles, and the workspace line gets documents only for the
    // assets it holds: a1 at version 2 and a3 at version 1.
    assertEquals(Set.of("main First 1", "main Second 1", ws.getID() + " First edited 2", ws.getID() + " Third 1"),
                 documents());
  }

  @Test
  void workspaceEditAndCheckInAreQueuedWithLineAndVersionThenIndexed() throws Exception {
    startup(mConfig, true);
    assertTrue(mConfig.bulkLoad().isSuccessful());
    clearSessions();
    Workspace ws = workspace("edit");
    edit(ws, "a2", "Second draft");
    // Two edits of a2 in one workspace leave a single queued record, at version 2.
    edit(ws, "a2", "Second edited");
    assertEquals(Set.of(ws.getID() + " a2:2:2"), queued(mConfig));
    assertTrue(mConfig.processQueuedIncrementalUpdates().isSuccessful());
    assertEquals(Set.of(ws.getID() + " Second edited 2"), documents());

    clearSessions();
    ws.checkIn();
    // main gets the new version; the checked-in workspace is no longer indexed, so its document goes
    assertEquals(Set.of("main a2:2:0", ws.getID() + " a2:2:1"), queued(mConfig));
    assertTrue(mConfig.processQueuedIncrementalUpdates().isSuccessful());
    assertEquals(Set.of("main Second edited 2"), documents());
    // Because deletes go by URL, the removed document is the workspace's versioned URI for a2.
    assertEquals(Set.of("vmuri:/vm/Articles/article/a2;version=2"), deleted());
  }

  @Test
  void mainLineCheckInIsForwardedToPlainConfig() throws Exception {
    startup(mPlainConfig, true);
    assertTrue(mPlainConfig.bulkLoad().isSuccessful());
    // The plain definition carries no line or version, so documents come back as bare titles.
    assertEquals(Set.of("First", "Second"), documents());
    clearSessions();
    Workspace ws = workspace("edit");
    edit(ws, "a2", "Second edited");
    ws.deleteAsset(asset("a1"));
    // Workspace edits queue nothing for the plain configuration until they are checked in.
    assertEquals(Set.of(), queued(mPlainConfig));
    ws.checkIn();
    // Main-line changes reach the plain configuration under the line "!!NO-DEV-LINE!!" and with
    // version 0.
    assertEquals(Set.of("!!NO-DEV-LINE!! a1:0:1", "!!NO-DEV-LINE!! a2:0:0"), queued(mPlainConfig));
    assertTrue(mPlainConfig.processQueuedIncrementalUpdates().isSuccessful());
    assertEquals(Set.of("Second edited"), documents());
    // The deleted a1 is removed by its unversioned atgrep URL.
    assertEquals(Set.of("atgrep:/Articles/article/a1"), deleted());
  }

  @Test
  void workspaceOverSizeLimitAndDeletedVersionsAreNotIndexed() throws Exception {
    // A limit of 1: the small workspace edits one article and deletes another, while the big one
    // adds two articles and gets no documents.
    mProvider.setMaxDevlineSize(1);
    startup(mConfig, false);
    Workspace small = workspace("small");
    edit(small, "a1", "First edited");
    small.deleteAsset(asset("a2"));
    Workspace big = workspace("big");
    big.addAsset(article("a3", "Third"));
    big.addAsset(article("a4", "Fourth"));

    assertTrue(mConfig.bulkLoad().isSuccessful());
    // the deleted version neither counts towards the limit nor makes a document
    assertEquals(Set.of("main First 1", "main Second 1", small.getID() + " First edited 2"), documents());

    clearSessions();
    // Once deleted items are indexed, the small workspace produces no documents either, and only
    // main's two remain.
    mProvider.setIndexDeletedItems(true);
    assertTrue(mConfig.bulkLoad().isSuccessful());
    assertEquals(Set.of("main First 1", "main Second 1"), documents());
  }

  @Test
  void branchesAreIndexedOnlyWhenTurnedOn() throws Exception {
    startup(mConfig, false);
    // The summer branch comes from main, and a3 is checked in to the branch only.
    Branch branch = mVersionManager.createBranch("summer", mVersionManager.getMainBranch());
    Workspace ws = mVersionManager.createWorkspace("summer edit", branch);
    ws.addAsset(article("a3", "Third"));
    ws.checkIn();

    assertTrue(mConfig.bulkLoad().isSuccessful());
    // Branches are not indexed until setIndexBranches(true), so only main's documents appear.
    assertEquals(Set.of("main First 1", "main Second 1"), documents());

    clearSessions();
    mProvider.setIndexBranches(true);
    assertTrue(mConfig.bulkLoad().isSuccessful());
    String id = branch.getID();
    // The branch line holds all three articles at version 1: a1 and a2 from main and its own a3.
    assertEquals(Set.of("main First 1", "main Second 1", id + " First 1", id + " Second 1", id + " Third 1"), documents());
  }
}
