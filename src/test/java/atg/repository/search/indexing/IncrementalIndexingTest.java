/*
 * Drives incremental indexing end to end on an IncrementalHost. Each test starts the host and
 * bulk-loads three products through bulkLoad. It then changes catalog or shadow repository items
 * and checks the queued entries, and what processQueuedIncrementalUpdates or the periodic service
 * submits or deletes. Settings the start must see, such as the periodic schedule or an added
 * shadow repository, are made before bulkLoad, because bulkLoad is what starts the host; stop in
 * the after-each step ends it.
 */
package atg.repository.search.indexing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.adapter.gsa.GSARepository;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.search.indexing.listener.QueueingPropertiesChangeListener;
import atg.repository.search.indexing.submitter.RAMDocumentSubmitter;
import atg.repository.search.indexing.submitter.RAMDocumentSubmitterSession;
import atg.repository.search.indexing.submitter.actions.SubmitDocumentAction;
import atg.search.example.ExampleHost;
import atg.service.scheduler.PeriodicSchedule;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
    // Only constructed here; bulkLoad starts it, so a test can add repositories or change
    // schedules in between.
    mHost = new IncrementalHost();
  }

  @Test
  void documentBuiltOnTwoThreadsAtOnceIsSubmittedOnce() throws Exception {
    bulkLoad();
    // The SKU's change and its product's change both build prod2, on two dispatcher threads. A
    // submit waits a moment for a second one, so both would be submitted if both got that far.
    CountDownLatch two = new CountDownLatch(2);
    // The submitter is replaced only after the bulk load, so the bulk load's submissions never
    // reach this counting submitter.
    RAMDocumentSubmitter submitter = new RAMDocumentSubmitter() {
      @Override
      public DocumentSubmitterSession beginSession(String pMode) {
        return new RAMDocumentSubmitterSession(pMode) {
          @Override
          public void submitDocument(Context pContext, String pContent) {
            two.countDown();
            try {
              // Each submit counts down and then waits up to 300 ms for a second caller; a lone
              // submit times out and carries on, so a document built once costs only that delay.
              two.await(300, TimeUnit.MILLISECONDS);
            }
            catch (InterruptedException e) {
              // Restores the interrupt flag that catching the exception cleared.
              Thread.currentThread().interrupt();
            }
            super.submitDocument(pContext, pContent);
          }
        };
      }
    };
    mHost.mConfig.setDocumentSubmitter(submitter);
    mHost.update("sku", "sku3", "color", "white");

    assertTrue(mHost.mConfig.processQueuedIncrementalUpdates().isSuccessful());
    // Exactly one SubmitDocumentAction across all ended sessions; a second submission of prod2
    // would make it two.
    assertEquals(1, IncrementalHost.actions(submitter.getEndedSessions(), SubmitDocumentAction.class).size());
  }

  @AfterEach
  void stop() {
    mHost.stop();
  }

  /**
   * Starts the host, runs a full load, checks that the three catalog products were submitted, and
   * clears the sessions so later assertions see only incremental work.
   */
  void bulkLoad() throws Exception {
    mHost.start();
    assertTrue(mHost.mConfig.bulkLoad().isSuccessful());
    assertEquals(List.of("prod1 P1", "prod2 P2", "prod3 P3"), mHost.submitted());
    mHost.clearSessions();
  }

  @Test
  void changedAddedAndRemovedProductsAreIndexedAgain() throws Exception {
    bulkLoad();
    mHost.update("product", "prod1", "displayName", "P1 renamed");
    ExampleHost.addItem(mHost.mCatalog, "product", "prod4", "displayName", "P4");
    mHost.mCatalog.removeItem("prod2", "product");
    // Entries read type:id:number, where the number is 0 for the update, 1 for the removal and 2
    // for the insert.
    assertEquals(List.of("product:prod1:0", "product:prod2:1", "product:prod4:2"), mHost.queued());

    assertTrue(mHost.mConfig.processQueuedIncrementalUpdates().isSuccessful());
    assertEquals(List.of("prod1 P1 renamed", "prod4 P4"), mHost.submitted());
    // The removed product is only deleted, never submitted again.
    assertTrue(mHost.deleted().contains("prod2"));
    assertEquals(List.of(), mHost.queued());
    mHost.clearSessions();
    // The first run emptied the queue, so a second run submits nothing.
    mHost.mConfig.processQueuedIncrementalUpdates();
    assertEquals(List.of(), mHost.submitted());
  }

  @Test
  void periodicServiceProcessesTheQueueOnItsSchedule() throws Exception {
    // Both are set before bulkLoad starts the host, so the periodic service runs on this schedule;
    // the test never calls processQueuedIncrementalUpdates itself.
    mHost.mConfig.setIncrementalUpdateSeconds(1);
    mHost.mPeriodic.setSchedule(new PeriodicSchedule(50));
    bulkLoad();
    mHost.update("product", "prod3", "displayName", "P3 renamed");
    // Polls every 50 ms for up to 5 seconds until the service has ended a session; the assertion
    // below then shows what was submitted.
    long end = System.currentTimeMillis() + 5000;
    while (mHost.mSubmitter.getEndedSessions().isEmpty() && System.currentTimeMillis() < end)
      Thread.sleep(50);
    assertEquals(List.of("prod3 P3 renamed"), mHost.submitted());
  }

  @Test
  void changedSkuQueuesItsProduct() throws Exception {
    bulkLoad();
    mHost.update("sku", "sku3", "color", "white");
    assertTrue(mHost.queued().contains("product:prod2:0"));

    // Processing resubmits prod2 with its unchanged name, because the SKU change queued its parent
    // product.
    assertTrue(mHost.mConfig.processQueuedIncrementalUpdates().isSuccessful());
    assertEquals(List.of("prod2 P2"), mHost.submitted());
  }

  @Test
  void skuListenerQueuesTheChangedSkuItself() throws Exception {
    bulkLoad();
    // displayName is not indexed, so only the SKU listener queues anything
    mHost.update("sku", "sku3", "displayName", "black one");
    assertEquals(List.of("product:prod2:0", "sku:sku3:0"), mHost.queued());
  }

  @Test
  void restartedSkuListenerStillQueuesItsProduct() throws Exception {
    bulkLoad();
    QueueingPropertiesChangeListener listener = (QueueingPropertiesChangeListener)
      mHost.mHost.getNucleus().resolveName(ExampleHost.FOLDER + "SkuChangeListener");
    // Stopping and starting the listener must neither lose its registration nor register it twice
    // on the sku item descriptor, as the frequency check shows.
    listener.stopService();
    listener.startService();
    mHost.update("sku", "sku3", "color", "white");
    assertTrue(mHost.queued().contains("product:prod2:0"));
    ItemDescriptorImpl skus = (ItemDescriptorImpl) mHost.mCatalog.getItemDescriptor("sku");
    assertEquals(1, Collections.frequency(skus.getPropertiesChangedListeners(), listener));
  }

  @Test
  void changesInShadowRepositoryAreQueuedForTheMainOne() throws Exception {
    // Added before bulkLoad so the shadow repository starts with the host.
    GSARepository shadow = mHost.mHost.addRepository("ShadowCatalog", ExampleHost.DATA + "catalog.xml");
    bulkLoad();
    // The shadow copy of prod1 is added before monitoring is on, so its insert is not queued.
    ExampleHost.addItem(shadow, "product", "prod1", "displayName", "shadow of P1");
    mHost.mConfig.setMonitorShadowRepositories(true, Collections.<Repository, Repository>singletonMap(shadow, mHost.mCatalog));
    assertTrue(mHost.mConfig.isMonitorShadowRepositories());

    renameInShadow(shadow, "shadow renamed");
    assertEquals(List.of("product:prod1:0"), mHost.queued());
    assertTrue(mHost.mConfig.processQueuedIncrementalUpdates().isSuccessful());
    // The main repository's value is indexed, not the name set in the shadow.
    assertEquals(List.of("prod1 P1"), mHost.submitted());

    // Turning monitoring off with a null map stops queueing shadow changes.
    mHost.mConfig.setMonitorShadowRepositories(false, null);
    renameInShadow(shadow, "not monitored");
    assertEquals(List.of(), mHost.queued());
  }

  @Test
  void changesInANewlyMappedShadowRepositoryAreQueued() throws Exception {
    GSARepository first = mHost.mHost.addRepository("ShadowCatalog", ExampleHost.DATA + "catalog.xml");
    GSARepository second = mHost.mHost.addRepository("SecondShadowCatalog", ExampleHost.DATA + "catalog.xml");
    bulkLoad();
    ExampleHost.addItem(second, "product", "prod1", "displayName", "shadow of P1");
    mHost.mConfig.setMonitorShadowRepositories(true, Collections.<Repository, Repository>singletonMap(first, mHost.mCatalog));
    // the main repository is now mapped to the second shadow, so that one is monitored instead
    mHost.mConfig.setMonitorShadowRepositories(true, Collections.<Repository, Repository>singletonMap(second, mHost.mCatalog));

    renameInShadow(second, "shadow renamed");
    assertEquals(List.of("product:prod1:0"), mHost.queued());
  }

  /**
   * Loading the item for update and saving it through updateItem fires the change event that
   * shadow monitoring reacts to.
   */
  static void renameInShadow(GSARepository pShadow, String pName) throws Exception {
    MutableRepositoryItem item = pShadow.getItemForUpdate("prod1", "product");
    item.setPropertyValue("displayName", pName);
    pShadow.updateItem(item);
  }
}
