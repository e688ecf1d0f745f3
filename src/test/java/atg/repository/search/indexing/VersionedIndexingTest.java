package atg.repository.search.indexing;

import static org.junit.jupiter.api.Assertions.*;

import atg.adapter.gsa.GSARepository;
import atg.adapter.version.VersionRepository;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.repository.rql.RqlStatement;
import atg.repository.search.indexing.submitter.RAMDocumentSubmitter;
import atg.repository.search.indexing.submitter.RAMDocumentSubmitterSession;
import atg.repository.search.indexing.submitter.actions.DeleteDocumentAction;
import atg.repository.search.indexing.submitter.actions.SubmitDocumentAction;
import atg.service.lockmanager.ClientLockManager;
import atg.service.util.CurrentDate;
import atg.versionmanager.Asset;
import atg.versionmanager.Branch;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.xml.XMLFile;
import atg.xml.jaxb.JaxbInvoker;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Versioned indexing over a version-managed repository: the components configured and started
 * as the container would, a main line with articles a1 and a2, and documents that carry the
 * development line and the asset version they were read from.
 */
class VersionedIndexingTest {
  static final Pattern DOCUMENT = Pattern.compile(
    "<title>(.*?)</title>(?:.*?\"atg:string:line\" content=\"(.*?)\".*?\"atg:string:version\" content=\"(.*?)\")?");

  Nucleus mNucleus = new Nucleus();
  VersionManager mVersionManager = new VersionManager("vm");
  VersionRepository mArticles = new VersionRepository();
  DefaultDevelopmentLineProvider mProvider = new DefaultDevelopmentLineProvider();
  RAMDocumentSubmitter mSubmitter = new RAMDocumentSubmitter();
  VersionedIncrementalItemQueue mQueue = new VersionedIncrementalItemQueue();
  VersionedIndexingOutputConfig mConfig;
  IndexingOutputConfig mPlainConfig;

  @BeforeEach
  void start() throws Exception {
    Nucleus.setGlobalNucleus(mNucleus);
    add("/atg/search/repository/DefaultPropertyAccessor", new PropertyAccessorImpl());
    add("/test/DevLineAccessor", new DevLinePropertyAccessor());
    add("/test/AssetVersionAccessor", new AssetVersionPropertyAccessor());
    mArticles.setDefinitionFile("versioned/articles.xml");
    mArticles.setVersionManager(mVersionManager);
    add("/test/Articles", mArticles);
    mProvider.setIndexWorkspaces(true);
    add("/test/LineProvider", mProvider);
    add("/test/Submitter", mSubmitter);

    GSARepository indexing = add("/test/IndexingRepository", new GSARepository());
    indexing.setDefinitionFile("atg/repository/search/indexing/indexingRepository.xml");
    ConfigStatePersister persister = add("/test/ConfigStatePersister", new ConfigStatePersister());
    persister.setRepository(indexing);
    persister.setItemDescriptorName("configState");
    persister.setClientLockManager(new ClientLockManager());
    persister.setRefreshCurrentGenerationMsecs(0);
    ConfigAndRepositoryPersister pairs = add("/test/ConfigAndRepositoryPersister", new ConfigAndRepositoryPersister());
    pairs.setRepository(indexing);
    pairs.setConfigAndRepositorySearchStatement(
      RqlStatement.parseRqlStatement("configPath = ?0 AND contentId = ?1 AND repositoryPath = ?2"));
    pairs.setConfigAndContentIdSearchStatement(RqlStatement.parseRqlStatement("configPath = ?0 AND contentId = ?1"));
    mQueue.setRepository(indexing);
    mQueue.setItemDescriptorName("versionedItemChanged");
    mQueue.setConfigStatePersister(persister);
    mQueue.setConfigAndRepositoryPersister(pairs);
    mQueue.setQueueInSeparateThread(false);
    mQueue.setDeleteChangesInBackgroundThread(false);
    add("/test/IncrementalItemQueue", mQueue);
    IncrementalLoaderImpl incrementalLoader = add("/test/IncrementalLoader", new IncrementalLoaderImpl());
    incrementalLoader.setConfigStatePersister(persister);
    incrementalLoader.setIncrementalItemQueue(mQueue);
    incrementalLoader.setCurrentDate(new CurrentDate());
    // an item has a document on each line, so a change deletes the line's document by its URL
    incrementalLoader.setDeleteByRepositoryId(false);
    BulkLoaderImpl bulkLoader = add("/test/BulkLoader", new BulkLoaderImpl());
    bulkLoader.setJaxbUnmarshaller(new JaxbInvoker());
    bulkLoader.setCurrentDate(new CurrentDate());
    bulkLoader.setConfigStatePersister(persister);

    mConfig = new VersionedIndexingOutputConfig();
    mConfig.setDevelopmentLineProvider(mProvider);
    mPlainConfig = new IndexingOutputConfig();
    mConfig.setDefinitionFile(new XMLFile("versioned/article-index.xml"));
    mPlainConfig.setDefinitionFile(new XMLFile("versioned/article-plain-index.xml"));
    for (IndexingOutputConfig config : new IndexingOutputConfig[] { mConfig, mPlainConfig }) {
      config.setBulkLoader(bulkLoader);
      config.setIncrementalLoader(incrementalLoader);
      config.setDocumentSubmitter(mSubmitter);
      config.setEnableScheduledBulkLoading(false);
    }
  }

  <T> T add(String pPath, T pComponent) throws Exception {
    mNucleus.addComponent(pPath, pComponent);
    return pComponent;
  }

  /** Registers pConfig, starts the components and checks a1 and a2 in to main through a workspace. */
  void startup(IndexingOutputConfig pConfig, boolean pIncremental) throws Exception {
    pConfig.setEnableIncrementalLoading(pIncremental);
    add(pConfig == mConfig ? "/test/ArticleOutputConfig" : "/test/PlainArticleOutputConfig", pConfig);
    mNucleus.startup();
    Workspace ws = workspace("import");
    ws.addAsset(article("a1", "First"));
    ws.addAsset(article("a2", "Second"));
    ws.checkIn();
  }

  @AfterEach
  void stop() {
    mNucleus.shutdown();
    while (WorkingContext.popDevelopmentLine() != null) {}
  }

  Workspace workspace(String pName) throws Exception {
    return mVersionManager.createWorkspace(pName, mVersionManager.getMainBranch());
  }

  Asset asset(String pId) throws Exception {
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
    for (Object session : mSubmitter.getEndedSessions()) {
      for (Object action : ((RAMDocumentSubmitterSession) session).getActionsByType(SubmitDocumentAction.class)) {
        Matcher matcher = DOCUMENT.matcher(((SubmitDocumentAction) action).getContent());
        assertTrue(matcher.find(), ((SubmitDocumentAction) action).getContent());
        documents.add(matcher.group(2) == null ? matcher.group(1)
                      : matcher.group(2) + " " + matcher.group(1) + " " + matcher.group(3));
      }
    }
    return documents;
  }

  /** The URLs of the documents deleted in the ended sessions. */
  TreeSet<String> deleted() {
    TreeSet<String> urls = new TreeSet<>();
    for (Object session : mSubmitter.getEndedSessions()) {
      for (Object action : ((RAMDocumentSubmitterSession) session).getActionsByType(DeleteDocumentAction.class))
        urls.add(((DeleteDocumentAction) action).getDocumentURL());
    }
    return urls;
  }

  void clearSessions() {
    mSubmitter.getEndedSessions().clear();
  }

  static TreeSet<String> set(String... pValues) {
    return new TreeSet<>(List.of(pValues));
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
    edit(ws, "a1", "First edited");
    ws.addAsset(article("a3", "Third"));

    assertTrue(mConfig.bulkLoad().isSuccessful());
    assertEquals(set("main First 1", "main Second 1", ws.getID() + " First edited 2", ws.getID() + " Third 1"),
                 documents());
  }

  @Test
  void workspaceEditAndCheckInAreQueuedWithLineAndVersionThenIndexed() throws Exception {
    startup(mConfig, true);
    assertTrue(mConfig.bulkLoad().isSuccessful());
    clearSessions();
    Workspace ws = workspace("edit");
    edit(ws, "a2", "Second draft");
    edit(ws, "a2", "Second edited");
    assertEquals(set(ws.getID() + " a2:2:2"), queued(mConfig));
    assertTrue(mConfig.processQueuedIncrementalUpdates().isSuccessful());
    assertEquals(set(ws.getID() + " Second edited 2"), documents());

    clearSessions();
    ws.checkIn();
    // main gets the new version; the checked-in workspace is no longer indexed, so its document goes
    assertEquals(set("main a2:2:0", ws.getID() + " a2:2:1"), queued(mConfig));
    assertTrue(mConfig.processQueuedIncrementalUpdates().isSuccessful());
    assertEquals(set("main Second edited 2"), documents());
    assertEquals(set("vmuri:/vm/Articles/article/a2;version=2"), deleted());
  }

  @Test
  void mainLineCheckInIsForwardedToPlainConfig() throws Exception {
    startup(mPlainConfig, true);
    assertTrue(mPlainConfig.bulkLoad().isSuccessful());
    assertEquals(set("First", "Second"), documents());
    clearSessions();
    Workspace ws = workspace("edit");
    edit(ws, "a2", "Second edited");
    ws.deleteAsset(asset("a1"));
    assertEquals(set(), queued(mPlainConfig));
    ws.checkIn();
    assertEquals(set("!!NO-DEV-LINE!! a1:0:1", "!!NO-DEV-LINE!! a2:0:0"), queued(mPlainConfig));
    assertTrue(mPlainConfig.processQueuedIncrementalUpdates().isSuccessful());
    assertEquals(set("Second edited"), documents());
    assertEquals(set("atgrep:/Articles/article/a1"), deleted());
  }

  @Test
  void workspaceOverSizeLimitAndDeletedVersionsAreNotIndexed() throws Exception {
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
    assertEquals(set("main First 1", "main Second 1", small.getID() + " First edited 2"), documents());

    clearSessions();
    mProvider.setIndexDeletedItems(true);
    assertTrue(mConfig.bulkLoad().isSuccessful());
    assertEquals(set("main First 1", "main Second 1"), documents());
  }

  @Test
  void branchesAreIndexedOnlyWhenTurnedOn() throws Exception {
    startup(mConfig, false);
    Branch branch = mVersionManager.createBranch("summer", mVersionManager.getMainBranch());
    Workspace ws = mVersionManager.createWorkspace("summer edit", branch);
    ws.addAsset(article("a3", "Third"));
    ws.checkIn();

    assertTrue(mConfig.bulkLoad().isSuccessful());
    assertEquals(set("main First 1", "main Second 1"), documents());

    clearSessions();
    mProvider.setIndexBranches(true);
    assertTrue(mConfig.bulkLoad().isSuccessful());
    String id = branch.getID();
    assertEquals(set("main First 1", "main Second 1", id + " First 1", id + " Second 1", id + " Third 1"), documents());
  }
}
