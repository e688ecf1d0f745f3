package atg.repository.search.indexing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Manual index requests queue the items they select, and the next incremental round indexes them. */
class ManualIndexRequestTest {

  @Test
  void queuedItemsAreIndexedInTheNextIncrementalRound() throws Exception {
    IncrementalHost host = AdminPages.host().start();
    try {
      assertTrue(host.mConfig.bulkLoad().isSuccessful());
      host.clearSessions();
      ManualIndexRequest[] requests = host.mConfig.getManualIndexRequests();
      // RQL: a SKU of color ?0, or no SKU
      assertEquals(2, requests[0].queueItems(List.of("black")));
      assertEquals(List.of("product:prod2:0", "product:prod3:0"), host.queued());
      assertEquals(1, requests[1].queueItems(List.of("prod1")));
      assertEquals(List.of("product:prod1:0", "product:prod2:0", "product:prod3:0"), host.queued());
      // ids are trimmed and empty ones skipped
      assertEquals(3, requests[1].queueItems(List.of("prod1, prod2,,prod3")));

      assertTrue(host.mConfig.processQueuedIncrementalUpdates().isSuccessful());
      assertEquals(3, host.submitted().size());
    }
    finally {
      host.stop();
    }
  }
}
