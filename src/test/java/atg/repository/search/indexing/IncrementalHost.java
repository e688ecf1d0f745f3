package atg.repository.search.indexing;

import atg.adapter.gsa.GSARepository;
import atg.nucleus.DelayedResolver;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.rql.RqlStatement;
import atg.repository.search.indexing.listener.QueueingPropertiesChangeListener;
import atg.repository.search.indexing.submitter.RAMDocumentSubmitter;
import atg.repository.search.indexing.submitter.RAMDocumentSubmitterSession;
import atg.repository.search.indexing.submitter.actions.DeleteDocumentByPropertyAction;
import atg.repository.search.indexing.submitter.actions.SubmitDocumentAction;
import atg.search.example.ExampleHost;
import atg.service.lockmanager.ClientLockManager;
import atg.service.scheduler.Scheduler;
import atg.service.util.CurrentDate;
import atg.xml.XMLFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.transaction.TransactionManager;
import javax.transaction.xa.XAException;

import org.apache.geronimo.transaction.manager.TransactionManagerImpl;

/**
 * The example host with the incremental components, configured and registered as the container
 * would: the module's own repository from its shipped definition, the persisters, the item
 * queue, the incremental loader, the periodic service, a listener that queues a SKU's product,
 * and ProductOutputConfig over a small catalog (products prod1..prod3, SKUs sku1..sku3).
 */
class IncrementalHost {
  static final String CATALOG = "/atg/search/example/Catalog";
  static final String CONFIG = "/atg/search/example/ProductOutputConfig";
  static final Pattern sId = Pattern.compile("index:\\$repositoryId\" content=\"([^\"]*)\"");
  static final Pattern sName = Pattern.compile(":displayName\" content=\"([^\"]*)\"");

  final ExampleHost mHost;
  final TransactionManager mTransactionManager;
  final Scheduler mScheduler = new Scheduler();
  final GSARepository mCatalog = new GSARepository();
  final GSARepository mIndexingRepository = new GSARepository();
  final ConfigStatePersister mPersister = new ConfigStatePersister();
  final IncrementalItemQueue mQueue = new IncrementalItemQueue();
  final IncrementalLoaderImpl mLoader = new IncrementalLoaderImpl();
  final IndexingPeriodicService mPeriodic = new IndexingPeriodicService();
  final RAMDocumentSubmitter mSubmitter = new RAMDocumentSubmitter();
  final IndexingOutputConfig mConfig = new IndexingOutputConfig();

  IncrementalHost() throws Exception {
    mHost = new ExampleHost();
    mTransactionManager = transactionManager();
    ClientLockManager lockManager = new ClientLockManager();
    mScheduler.setTransactionManager(mTransactionManager);

    mIndexingRepository.setDefinitionFile("atg/repository/search/indexing/indexingRepository.xml");
    mIndexingRepository.setTransactionManager(mTransactionManager);
    mHost.add("IndexingRepository", mIndexingRepository);
    mCatalog.setDefinitionFile("atg/repository/search/indexing/incremental-catalog.xml");
    mHost.add("Catalog", mCatalog);

    mPersister.setRepository(mIndexingRepository);
    mPersister.setItemDescriptorName("configState");
    mPersister.setClientLockManager(lockManager);
    mPersister.setTransactionManager(mTransactionManager);
    mPersister.setRefreshCurrentGenerationMsecs(0);
    mHost.add("ConfigStatePersister", mPersister);

    ConfigAndRepositoryPersister pairs = new ConfigAndRepositoryPersister();
    pairs.setRepository(mIndexingRepository);
    pairs.setTransactionManager(mTransactionManager);
    pairs.setConfigAndRepositorySearchStatement(
      RqlStatement.parseRqlStatement("configPath = ?0 AND contentId = ?1 AND repositoryPath = ?2"));
    pairs.setConfigAndContentIdSearchStatement(RqlStatement.parseRqlStatement("configPath = ?0 AND contentId = ?1"));
    mHost.add("ConfigAndRepositoryPersister", pairs);

    mQueue.setRepository(mIndexingRepository);
    mQueue.setItemDescriptorName("itemChanged");
    mQueue.setTransactionManager(mTransactionManager);
    mQueue.setConfigStatePersister(mPersister);
    mQueue.setConfigAndRepositoryPersister(pairs);
    mQueue.setQueueInSeparateThread(false);
    mQueue.setDeleteChangesInBackgroundThread(false);
    mHost.add("IncrementalItemQueue", mQueue);

    mLoader.setConfigStatePersister(mPersister);
    mLoader.setIncrementalItemQueue(mQueue);
    mLoader.setCurrentDate(new CurrentDate());
    mLoader.setIndexingPeriodicService(mPeriodic);
    mHost.add("IncrementalLoader", mLoader);

    mPeriodic.setConfigStatePersister(mPersister);
    mPeriodic.setIncrementalLoader(mLoader);
    mPeriodic.setScheduler(mScheduler);
    mHost.add("IndexingPeriodicService", mPeriodic);

    mHost.getBulkLoader().setConfigStatePersister(mPersister);
    mHost.add("RAMDocumentSubmitter", mSubmitter);

    mConfig.setDefinitionFile(new XMLFile("atg/repository/search/indexing/incremental-index.xml"));
    mConfig.setRepository(mCatalog);
    mConfig.setBulkLoader(mHost.getBulkLoader());
    mConfig.setIncrementalLoader(mLoader);
    mConfig.setDocumentSubmitter(mSubmitter);
    mConfig.setEnableScheduledBulkLoading(false);
    mConfig.setEnableIncrementalLoading(true);
    mHost.add("ProductOutputConfig", mConfig);

    QueueingPropertiesChangeListener listener = new QueueingPropertiesChangeListener();
    listener.setRepository(new DelayedResolver<>(CATALOG));
    listener.setItemDescriptorName("sku");
    listener.setReferencingPropertyToIndexedRepositoryAndType(
      Collections.singletonMap("parentProduct", CATALOG + ":product"));
    listener.setIncrementalLoader(mLoader);
    mHost.add("SkuChangeListener", listener);
  }

  /**
   * The host's transaction manager, Geronimo's; it needs slf4j-api on the class path. Without
   * that, there is none and the work runs outside transactions.
   */
  static TransactionManager transactionManager() {
    try {
      return new TransactionManagerImpl();
    }
    catch (NoClassDefFoundError | XAException e) {
      return null;
    }
  }

  /** Starts the components and fills the catalog: prod1 (sku1, sku2), prod2 (sku3), prod3. */
  IncrementalHost start() throws RepositoryException {
    mHost.start();
    for (String id : new String[] { "prod1", "prod2", "prod3" })
      ExampleHost.addItem(mCatalog, "product", id, "displayName", "P" + id.substring(4));
    addSku("sku1", "prod1", "red");
    addSku("sku2", "prod1", "blue");
    addSku("sku3", "prod2", "black");
    return this;
  }

  void stop() {
    mHost.stop();
    mScheduler.shutdown();
  }

  void addSku(String pId, String pProductId, String pColor) throws RepositoryException {
    RepositoryItem product = mCatalog.getItem(pProductId, "product");
    RepositoryItem sku = ExampleHost.addItem(mCatalog, "sku", pId, "color", pColor, "parentProduct", product);
    MutableRepositoryItem update = mCatalog.getItemForUpdate(pProductId, "product");
    List<Object> skus = new ArrayList<>((List<?>) update.getPropertyValue("childSKUs"));
    skus.add(sku);
    update.setPropertyValue("childSKUs", skus);
    mCatalog.updateItem(update);
  }

  /** Sets one property of a catalog item through getItemForUpdate and updateItem. */
  void update(String pType, String pId, String pProperty, Object pValue) throws RepositoryException {
    MutableRepositoryItem item = mCatalog.getItemForUpdate(pId, pType);
    item.setPropertyValue(pProperty, pValue);
    mCatalog.updateItem(item);
  }

  /**
   * The changes queued for the configuration and not processed yet (from its next incremental
   * generation on), as "itemDescriptorName:repositoryId:changeType".
   */
  List<String> queued() throws Exception {
    List<String> changes = new ArrayList<>();
    int generation = mQueue.getCurrentGeneration(CONFIG, "default");
    for (int g = mQueue.getNextIncrementalGeneration(CONFIG, "default"); g <= generation; g++) {
      ConfigRepositoryItemChanged[] items = mQueue.getChangesForConfigAndGeneration(CONFIG, "default", g);
      for (ConfigRepositoryItemChanged item : (items == null) ? new ConfigRepositoryItemChanged[0] : items)
        changes.add(item.getItemDescriptorName() + ":" + item.getRepositoryId() + ":" + item.getChangeType());
    }
    Collections.sort(changes);
    return changes;
  }

  /** The documents submitted in the ended sessions, as "repositoryId displayName". */
  List<String> submitted() {
    List<String> documents = new ArrayList<>();
    for (Object session : mSubmitter.getEndedSessions()) {
      for (Object action : ((RAMDocumentSubmitterSession) session).getActionsByType(SubmitDocumentAction.class)) {
        String content = ((SubmitDocumentAction) action).getContent();
        Matcher id = sId.matcher(content);
        Matcher name = sName.matcher(content);
        documents.add((id.find() ? id.group(1) : "?") + " " + (name.find() ? name.group(1) : "?"));
      }
    }
    Collections.sort(documents);
    return documents;
  }

  /** The repository ids of the documents deleted in the ended sessions. */
  List<String> deleted() {
    List<String> ids = new ArrayList<>();
    for (Object session : mSubmitter.getEndedSessions()) {
      for (Object action : ((RAMDocumentSubmitterSession) session).getActionsByType(DeleteDocumentByPropertyAction.class))
        ids.add(((DeleteDocumentByPropertyAction) action).getPropertyValue());
    }
    Collections.sort(ids);
    return ids;
  }

  void clearSessions() {
    mSubmitter.getEndedSessions().clear();
    mSubmitter.getCanceledSessions().clear();
  }

  @SafeVarargs
  static <T> List<T> list(T... pValues) {
    return Arrays.asList(pValues);
  }
}
