/*
 * Builds one ExampleHost with a catalog, a RAM submitter, and ProductOutputConfig wired for
 * incremental loading. The loader's queue, state persister, periodic service and scheduler are
 * kept in fields for the tests. start fills the catalog. queued reads pending changes generation
 * by generation, while submitted and deleted read what the ended RAM sessions recorded. All three
 * sort their results, so tests compare lists regardless of processing order, and clearSessions
 * empties the recorded sessions between steps.
 */
package atg.repository.search.indexing;

import atg.adapter.gsa.GSARepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.search.indexing.submitter.RAMDocumentSubmitter;
import atg.repository.search.indexing.submitter.RAMDocumentSubmitterSession;
import atg.repository.search.indexing.submitter.actions.DeleteDocumentByPropertyAction;
import atg.repository.search.indexing.submitter.actions.SubmitDocumentAction;
import atg.search.example.ExampleHost;
import atg.service.scheduler.Scheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The example host with its incremental components (ExampleHost.addIncrementalLoading) for
 * ProductOutputConfig over a small catalog of the example's definition (products prod1..prod3,
 * SKUs sku1..sku3), which submits to a RAMDocumentSubmitter.
 */
class IncrementalHost {
  /**
   * Queue and persister calls key their data by this path together with "default".
   */
  static final String CONFIG = "/atg/search/example/ProductOutputConfig";
  /**
   * Captures a document's content for the meta whose name ends in index:$repositoryId.
   */
  static final Pattern sId = Pattern.compile("index:\\$repositoryId\" content=\"([^\"]*)\"");
  static final Pattern sName = Pattern.compile(":displayName\" content=\"([^\"]*)\"");

  /**
   * Field initializers run in order before the constructor body, so the catalog and the submitter
   * already exist when the constructor uses them.
   */
  final ExampleHost mHost = new ExampleHost();
  final GSARepository mCatalog = mHost.addCatalog();
  final RAMDocumentSubmitter mSubmitter = mHost.add("RAMDocumentSubmitter", new RAMDocumentSubmitter());
  final IndexingOutputConfig mConfig;
  final IncrementalLoaderImpl mLoader;
  final IncrementalItemQueue mQueue;
  final ConfigStatePersister mPersister;
  final IndexingPeriodicService mPeriodic;
  final Scheduler mScheduler;

  IncrementalHost() throws Exception {
    mConfig = mHost.addConfig("ProductOutputConfig", "atg/repository/search/indexing/incremental-index.xml", mSubmitter);
    mConfig.setRepository(mCatalog);
    // The remaining components come from the loader, so these fields hold the same instances it
    // works with.
    mLoader = mHost.addIncrementalLoading(mConfig);
    mQueue = mLoader.getIncrementalItemQueue();
    mPersister = mLoader.getConfigStatePersister();
    mPeriodic = mLoader.getIndexingPeriodicService();
    mScheduler = mPeriodic.getScheduler();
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
  }

  void addSku(String pId, String pProductId, String pColor) throws RepositoryException {
    RepositoryItem product = mCatalog.getItem(pProductId, "product");
    // The SKU points at its product; the product's childSKUs list is then extended, so the link is
    // set in both directions.
    RepositoryItem sku = ExampleHost.addItem(mCatalog, "sku", pId, "color", pColor, "parentProduct", product);
    MutableRepositoryItem update = mCatalog.getItemForUpdate(pProductId, "product");
    // The current childSKUs are copied and the copy is written back through updateItem, and that
    // update is what the queue can see as a change.
    List<Object> skus = new ArrayList<>((List<?>) update.getPropertyValue("childSKUs"));
    skus.add(sku);
    update.setPropertyValue("childSKUs", skus);
    mCatalog.updateItem(update);
  }

  /** Sets one property of a catalog item through getItemForUpdate and updateItem. */
  void update(String pType, String pId, String pProperty, Object pValue) throws RepositoryException {
    ExampleHost.update(mCatalog, pType, pId, pProperty, pValue);
  }

  /**
   * The changes queued for the configuration and not processed yet (from its next incremental
   * generation on), as "itemDescriptorName:repositoryId:changeType".
   */
  List<String> queued() throws Exception {
    List<String> changes = new ArrayList<>();
    int generation = mQueue.getCurrentGeneration(CONFIG, "default");
    // Generations run from the next incremental one up to the current one, inclusive; when the
    // next one is past the current one, the list stays empty.
    for (int g = mQueue.getNextIncrementalGeneration(CONFIG, "default"); g <= generation; g++) {
      ConfigRepositoryItemChanged[] items = mQueue.getChangesForConfigAndGeneration(CONFIG, "default", g);
      // A generation with no recorded changes may give null, which is read as none.
      for (ConfigRepositoryItemChanged item : (items == null) ? new ConfigRepositoryItemChanged[0] : items)
        changes.add(item.getItemDescriptorName() + ":" + item.getRepositoryId() + ":" + item.getChangeType());
    }
    Collections.sort(changes);
    return changes;
  }

  /** The documents submitted in the ended sessions, as "repositoryId displayName". */
  List<String> submitted() {
    List<String> documents = new ArrayList<>();
    for (SubmitDocumentAction action : actions(mSubmitter.getEndedSessions(), SubmitDocumentAction.class)) {
      Matcher id = sId.matcher(action.getContent());
      Matcher name = sName.matcher(action.getContent());
      // A document without a matching id or name shows "?" in that place.
      documents.add((id.find() ? id.group(1) : "?") + " " + (name.find() ? name.group(1) : "?"));
    }
    Collections.sort(documents);
    return documents;
  }

  /** The repository ids of the documents deleted in the ended sessions. */
  List<String> deleted() {
    List<String> ids = new ArrayList<>();
    for (DeleteDocumentByPropertyAction action : actions(mSubmitter.getEndedSessions(), DeleteDocumentByPropertyAction.class))
      ids.add(action.getPropertyValue());
    Collections.sort(ids);
    return ids;
  }

  /** The actions of pType that the RAM sessions pSessions recorded, in order. */
  static <A> List<A> actions(List<?> pSessions, Class<A> pType) {
    List<A> actions = new ArrayList<>();
    for (Object session : pSessions) {
      // Every session is cast to RAMDocumentSubmitterSession, so only sessions of a RAM submitter
      // may be passed.
      for (Object action : ((RAMDocumentSubmitterSession) session).getActionsByType(pType))
        actions.add(pType.cast(action));
    }
    return actions;
  }

  void clearSessions() {
    // Both ended and canceled sessions are cleared, so later checks see only new sessions.
    mSubmitter.getEndedSessions().clear();
    mSubmitter.getCanceledSessions().clear();
  }
}
