package atg.repository.search.indexing;

import static atg.repository.search.indexing.IncrementalHost.list;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.adapter.gsa.GSARepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.search.example.ExampleHost;
import atg.service.scheduler.PeriodicSchedule;

import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The incremental jobs: after a bulk load, repository changes are queued and the documents are
 * submitted again or deleted, by processQueuedIncrementalUpdates or by the periodic service.
 */
class IncrementalIndexingTest {
  IncrementalHost mHost;

  @BeforeEach
  void create() throws Exception {
    mHost = new IncrementalHost();
  }

  @AfterEach
  void stop() {
    mHost.stop();
  }

  void bulkLoad() throws Exception {
    mHost.start();
    assertTrue(mHost.mConfig.bulkLoad().isSuccessful());
    assertEquals(list("prod1 P1", "prod2 P2", "prod3 P3"), mHost.submitted());
    mHost.clearSessions();
  }

  @Test
  void changedAddedAndRemovedProductsAreIndexedAgain() throws Exception {
    bulkLoad();
    mHost.update("product", "prod1", "displayName", "P1 renamed");
    ExampleHost.addItem(mHost.mCatalog, "product", "prod4", "displayName", "P4");
    mHost.mCatalog.removeItem("prod2", "product");
    assertEquals(list("product:prod1:0", "product:prod2:1", "product:prod4:2"), mHost.queued());

    assertTrue(mHost.mConfig.processQueuedIncrementalUpdates().isSuccessful());
    assertEquals(list("prod1 P1 renamed", "prod4 P4"), mHost.submitted());
    assertTrue(mHost.deleted().contains("prod2"));
    assertEquals(list(), mHost.queued());
    mHost.clearSessions();
    mHost.mConfig.processQueuedIncrementalUpdates();
    assertEquals(list(), mHost.submitted());
  }

  @Test
  void periodicServiceProcessesTheQueueOnItsSchedule() throws Exception {
    mHost.mConfig.setIncrementalUpdateSeconds(1);
    mHost.mPeriodic.setSchedule(new PeriodicSchedule(50));
    bulkLoad();
    mHost.update("product", "prod3", "displayName", "P3 renamed");
    long end = System.currentTimeMillis() + 5000;
    while (mHost.mSubmitter.getEndedSessions().isEmpty() && System.currentTimeMillis() < end)
      Thread.sleep(50);
    assertEquals(list("prod3 P3 renamed"), mHost.submitted());
  }

  @Test
  void changedSkuQueuesItsProduct() throws Exception {
    bulkLoad();
    mHost.update("sku", "sku3", "color", "white");
    assertTrue(mHost.queued().contains("product:prod2:0"));

    assertTrue(mHost.mConfig.processQueuedIncrementalUpdates().isSuccessful());
    assertEquals(list("prod2 P2"), mHost.submitted());
  }

  @Test
  void changesInShadowRepositoryAreQueuedForTheMainOne() throws Exception {
    GSARepository shadow = new GSARepository();
    shadow.setDefinitionFile("atg/repository/search/indexing/incremental-catalog.xml");
    mHost.mHost.add("ShadowCatalog", shadow);
    bulkLoad();
    ExampleHost.addItem(shadow, "product", "prod1", "displayName", "shadow of P1");
    mHost.mConfig.setMonitorShadowRepositories(true, Collections.<Repository, Repository>singletonMap(shadow, mHost.mCatalog));
    assertTrue(mHost.mConfig.isMonitorShadowRepositories());

    renameInShadow(shadow, "shadow renamed");
    assertEquals(list("product:prod1:0"), mHost.queued());
    assertTrue(mHost.mConfig.processQueuedIncrementalUpdates().isSuccessful());
    assertEquals(list("prod1 P1"), mHost.submitted());

    mHost.mConfig.setMonitorShadowRepositories(false, null);
    renameInShadow(shadow, "not monitored");
    assertEquals(list(), mHost.queued());
  }

  static void renameInShadow(GSARepository pShadow, String pName) throws Exception {
    MutableRepositoryItem item = pShadow.getItemForUpdate("prod1", "product");
    item.setPropertyValue("displayName", pName);
    pShadow.updateItem(item);
  }
}
