/*
 * Exercises an IndexingOutputConfig exported over RMI. The host's Nucleus gets an RMI server, and
 * a separate admin Nucleus exports a RepositoryDocumentSubmitterSessionService; the test reaches
 * the configuration only through the stub that Naming returns. Each remote load names a submitter,
 * a session id and the service's RMI location, and the configuration sends its documents into the
 * admin side's session registered under that id. The tests cover bulk and incremental loads,
 * cancelling a running load, an unknown session or unreachable service, and a local load run after
 * a remote call on the same thread.
 */
package atg.repository.search.indexing;

import static org.junit.jupiter.api.Assertions.*;

import atg.nucleus.Nucleus;
import atg.repository.search.indexing.submitter.RAMDocumentSubmitter;
import atg.repository.search.indexing.submitter.RAMDocumentSubmitterSession;
import atg.repository.search.indexing.submitter.actions.SubmitDocumentAction;
import atg.search.index.IndexInfo;
import atg.server.rmi.RmiHost;

import java.rmi.Naming;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The search administration's side calls an exported IndexingOutputConfig, on another RMI
 * registry, and receives the documents through its RepositoryDocumentSubmitterSessionService.
 */
class RemoteIndexingTest {
  /**
   * The service's path in the admin Nucleus; it is also used to build an address where no registry
   * listens.
   */
  static final String SERVICE = "/atg/search/repository/RepositoryDocumentSubmitterSessionService";
  IncrementalHost mHost;
  Nucleus mAdmin;
  RepositoryDocumentSubmitterSessionService mService;
  /**
   * The admin side's submitter, which is not the configuration's own mHost.mSubmitter; the
   * assertions tell the two apart.
   */
  RAMDocumentSubmitter mSubmitter = new RAMDocumentSubmitter();
  RemoteIndexingOutputConfig mRemote;

  @BeforeEach
  void start() throws Exception {
    mHost = new IncrementalHost();
    // The RMI server is added before the host starts, so the configuration is exported by the time
    // of the lookup at the end of this method.
    RmiHost.addRmiServer(mHost.mHost.getNucleus());
    mHost.start();
    mService = new RepositoryDocumentSubmitterSessionService();
    mAdmin = RmiHost.create(SERVICE, mService);
    mAdmin.startup();
    // Remote loads pass "submitter" as their first argument to pick this submitter.
    mService.addSubmitter("submitter", mSubmitter);
    // The configuration is looked up at CONFIG on the host's own registry.
    mRemote = (RemoteIndexingOutputConfig) Naming.lookup(RmiHost.url(mHost.mHost.getNucleus(), IncrementalHost.CONFIG));
  }

  @AfterEach
  void stop() {
    mAdmin.shutdown();
    mHost.stop();
  }

  /** A session of the admin side's submitter, registered under pSessionId. */
  RAMDocumentSubmitterSession session(String pSessionId) throws IndexingException {
    // The session is begun on the admin submitter and registered with the service under the same
    // id, so a remote load that names pSessionId finds it.
    RAMDocumentSubmitterSession session = (RAMDocumentSubmitterSession) mSubmitter.beginSession(pSessionId);
    mService.addSession(pSessionId, session);
    return session;
  }

  /** The repository ids of the documents submitted in pSession. */
  static List<String> ids(RAMDocumentSubmitterSession pSession) {
    List<String> ids = new ArrayList<>();
    // Only submit actions count; the id comes from group 1 of IncrementalHost.sId, and "?" stands
    // in for content without a match, so a bad document fails the comparison instead of throwing.
    for (SubmitDocumentAction action : IncrementalHost.actions(List.of(pSession), SubmitDocumentAction.class)) {
      Matcher id = IncrementalHost.sId.matcher(action.getContent());
      ids.add(id.find() ? id.group(1) : "?");
    }
    // Sorted, so the order in which worker threads submitted does not matter.
    Collections.sort(ids);
    return ids;
  }

  @Test
  void remoteBulkAndIncrementalLoadsSubmitToTheCallersSessions() throws Exception {
    // Both lookups return the generated stub classes rather than the local objects.
    assertTrue(mRemote instanceof IndexingOutputConfig_Stub);
    assertTrue(Naming.lookup(mService.getRmiLocation()) instanceof RepositoryDocumentSubmitterSessionService_Stub);
    RAMDocumentSubmitterSession bulk = session("bulk");
    LoaderResults results = mRemote.bulkLoad("submitter", "bulk", mService.getRmiLocation(), new IndexInfo());
    assertTrue(results.isSuccessful());
    assertEquals(List.of("prod1", "prod2", "prod3"), ids(bulk));
    // The bulk session is ended once the load finishes, and it is the only ended session.
    assertEquals(Collections.singletonList(bulk), mSubmitter.getEndedSessions());
    // a search administration session keeps the configuration's activity up to date until cleanup
    assertTrue(mHost.mConfig.isPeriodicActivityUpdateThreadRunning());
    // The periodic activity thread runs from the remote load until postIndexingCleanup.
    mRemote.postIndexingCleanup(true, results);
    assertFalse(mHost.mConfig.isPeriodicActivityUpdateThreadRunning());

    // Renaming prod2 queues it, so the next incremental round submits only prod2.
    mHost.update("product", "prod2", "displayName", "Product prod2 renamed");
    RAMDocumentSubmitterSession incremental = session("incremental");
    results = mRemote.processQueuedIncrementalUpdates("submitter", "incremental", mService.getRmiLocation(), new IndexInfo());
    assertTrue(results.isSuccessful());
    assertEquals(List.of("prod2"), ids(incremental));
    mRemote.postIndexingCleanup(true, results);
    // Nothing is running any more, so both cancels return false.
    assertFalse(mRemote.cancelBulkLoad());
    assertFalse(mRemote.cancelIncrementalUpdate());
    // The host's own submitter ended no session: every document went to the caller's sessions.
    assertTrue(mHost.mSubmitter.getEndedSessions().isEmpty());
  }

  @Test
  void cancelBulkLoadStopsTheRunningRemoteLoad() throws Exception {
    CountDownLatch submitting = new CountDownLatch(1);
    CountDownLatch canceled = new CountDownLatch(1);
    // Blocks the first submit until the test has cancelled, holding the load in progress;
    // submitting tells the test the load has reached that point.
    RAMDocumentSubmitterSession session = new RAMDocumentSubmitterSession("bulk") {
      @Override
      public void submitDocument(Context pContext, String pContent) {
        submitting.countDown();
        try {
          canceled.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
        super.submitDocument(pContext, pContent);
      }
    };
    // Registered with the service directly, without beginSession on mSubmitter.
    mService.addSession("bulk", session);
    // Running the remote load on another thread leaves this thread free to cancel it while it is
    // blocked.
    FutureTask<LoaderResults> load = new FutureTask<>(
      () -> mRemote.bulkLoad("submitter", "bulk", mService.getRmiLocation(), new IndexInfo()));
    new Thread(load).start();
    assertTrue(submitting.await(5, TimeUnit.SECONDS));
    assertTrue(mRemote.cancelBulkLoad());
    // Lets the blocked submit go on only after cancelBulkLoad has returned true.
    canceled.countDown();
    try {
      // A cancelled load either returns unsuccessful results or fails with the CANCELED message in
      // the cause.
      assertFalse(load.get(10, TimeUnit.SECONDS).isSuccessful());
    } catch (ExecutionException e) {
      assertTrue(String.valueOf(e.getCause()).contains(LoaderAdminServletTest.CANCELED), String.valueOf(e.getCause()));
    }
    // The session is cancelled on the admin submitter and never ended.
    assertEquals(Collections.singletonList(session), mSubmitter.getCanceledSessions());
    assertTrue(mSubmitter.getEndedSessions().isEmpty());
  }

  @Test
  void unknownSessionIdFailsTheLoadAndUnreachableCallerFailsTheCall() throws Exception {
    // One worker thread: the first failed submit then always ends the load, rather than whichever worker notices first.
    mHost.mConfig.setMaxNumberProcessItemThreads(1);
    // No session is registered under "unknown", so the load throws and ends no session.
    assertThrows(IndexingException.class, () -> mRemote.bulkLoad("submitter", "unknown", mService.getRmiLocation(), new IndexInfo()));
    assertTrue(mSubmitter.getEndedSessions().isEmpty());
    // A free port has no registry behind it, so the load cannot reach the caller and throws.
    String nobody = "rmi://127.0.0.1:" + RmiHost.freePort() + SERVICE;
    assertThrows(IndexingException.class, () -> mRemote.bulkLoad("submitter", "bulk", nobody, new IndexInfo()));
  }

  /** The call the RMI runtime makes, then a local load on the same thread: it goes to the configured submitter. */
  @Test
  void theRemoteSubmitterServesOnlyTheRemoteCall() throws Exception {
    RAMDocumentSubmitterSession remote = session("remote");
    // The remote-style call is made directly on this thread, and the local bulkLoad runs after it
    // on the same thread.
    mHost.mConfig.bulkLoad("submitter", "remote", mService.getRmiLocation(), new IndexInfo());
    mHost.mConfig.postIndexingCleanup(true, mHost.mConfig.bulkLoad(new IndexInfo()));
    assertEquals(List.of("prod1", "prod2", "prod3"), ids(remote));
    // The local load's documents go to the configuration's own submitter and not to the session
    // from the earlier call.
    assertEquals(List.of("prod1", "prod2", "prod3"), ids((RAMDocumentSubmitterSession) mHost.mSubmitter.getEndedSessions().get(0)));
  }
}
