/*
 * Checks the incremental item queue on a started IncrementalHost: which property changes it
 * records, how several changes to one item merge into one entry, and when too many changes make
 * processing fall back to a full load. Tests bulk-load first because changes are only queued for
 * configurations with state.
 */
package atg.repository.search.indexing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.search.example.ExampleHost;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules of the queue: which changes are queued, how changes of one item merge, the bulk load threshold. */
class IncrementalItemQueueTest {
  IncrementalHost mHost;

  @BeforeEach
  void start() throws Exception {
    mHost = new IncrementalHost().start();
  }

  @AfterEach
  void stop() {
    mHost.stop();
  }

  @Test
  void changesAreQueuedForIndexedPropertiesOfConfigurationsWithState() throws Exception {
    // before the first bulk load the configuration has no state, so nothing is queued for it
    mHost.update("product", "prod1", "displayName", "P1 before");
    // Generation 0 under "default" has no changes counted, since the update came before any bulk
    // load gave the configuration state.
    assertEquals(0, mHost.mQueue.getNumChangesForConfigAndGeneration(IncrementalHost.CONFIG, "default", 0));
    mHost.mConfig.bulkLoad();

    // brand is not indexed, so its change is dropped.
    mHost.update("product", "prod1", "brand", "not indexed");
    assertEquals(List.of(), mHost.queued());
    mHost.update("product", "prod2", "displayName", "P2 renamed");
    assertEquals(List.of("product:prod2:0"), mHost.queued());
  }

  @Test
  void insertAndDeleteOverrideEarlierChangesOfAnItem() throws Exception {
    mHost.mConfig.bulkLoad();
    ExampleHost.addItem(mHost.mCatalog, "product", "prod4", "displayName", "P4");
    mHost.update("product", "prod4", "displayName", "P4 renamed");
    mHost.update("product", "prod1", "displayName", "P1 renamed");
    mHost.mCatalog.removeItem("prod1", "product");
    // prod4's later update keeps its insert entry (2), and prod1's removal replaces its update
    // with a delete (1).
    assertEquals(List.of("product:prod1:1", "product:prod4:2"), mHost.queued());

    mHost.clearSessions();
    assertTrue(mHost.mConfig.processQueuedIncrementalUpdates().isSuccessful());
    // The merged insert still picks up prod4's current name.
    assertEquals(List.of("prod4 P4 renamed"), mHost.submitted());
    assertTrue(mHost.deleted().contains("prod1"));
  }

  @Test
  void tooManyChangesSwitchToBulkLoad() throws Exception {
    mHost.mConfig.bulkLoad();
    // The two queued changes exceed this limit of 1, so processing runs a bulk load instead.
    mHost.mConfig.setMaxIncrementalChanges(1);
    // the bulk load just done would otherwise make another one unnecessary
    mHost.mConfig.setBulkScheduleConsiderIndexedMinutes(0);
    mHost.update("product", "prod1", "displayName", "P1 renamed");
    mHost.update("product", "prod2", "displayName", "P2 renamed");
    mHost.clearSessions();

    LoaderResults results = mHost.mConfig.processQueuedIncrementalUpdates();
    assertTrue(results instanceof BulkLoaderResults && results.isSuccessful());
    // A full load resubmits every product, including the unchanged prod3.
    assertEquals(List.of("prod1 P1 renamed", "prod2 P2 renamed", "prod3 P3"), mHost.submitted());
  }
}
