/*
 * Runs a fresh started IncrementalHost per test with scheduled bulk loading enabled, and inspects
 * the ConfigState persisted for CONFIG and "default" after each run. One test lets the scheduler
 * perform a load. Another has a second persister, sharing the repository and lock manager, claim
 * the configuration first, so that loading waits for that claim to time out. A third nests a
 * write-locked transaction in a read-locked one while another thread holds a read lock.
 */
package atg.repository.search.indexing;

import static atg.repository.search.indexing.IncrementalHost.CONFIG;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.adapter.gsa.GSARepository;
import atg.search.example.ExampleHost;
import atg.service.lockmanager.ClientLockManager;
import atg.service.scheduler.PeriodicSchedule;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Scheduled bulk loads and the generations they claim and complete through the persisted
 * configuration state, also when another server has claimed the configuration.
 */
class ConfigStatePersisterTest {
  IncrementalHost mHost;

  @BeforeEach
  void start() throws Exception {
    mHost = new IncrementalHost().start();
    mHost.mConfig.setEnableScheduledBulkLoading(true);
  }

  @AfterEach
  void stop() {
    mHost.stop();
  }

  ConfigStatePersister.ConfigState state() throws Exception {
    // The state is read back from the persister, not from the config, so the assertions see what
    // was stored.
    return (ConfigStatePersister.ConfigState) mHost.mPersister.getConfigStateProperty(CONFIG, "default", null);
  }

  @Test
  void scheduledBulkLoadClaimsAndCompletesAGeneration() throws Exception {
    mHost.mConfig.setBulkScheduler(mHost.mScheduler);
    mHost.mConfig.setBulkSchedule(new PeriodicSchedule(20));
    // The job runs every 20 ms, and the loop polls for up to five seconds until the first session
    // has ended.
    mHost.mConfig.startScheduledJob();
    long end = System.currentTimeMillis() + 5000;
    while (mHost.mSubmitter.getEndedSessions().isEmpty() && System.currentTimeMillis() < end)
      Thread.sleep(20);
    // later runs find the full index of a moment ago recent enough and load nothing
    Thread.sleep(100);
    assertEquals(List.of("prod1 P1", "prod2 P2", "prod3 P3"), mHost.submitted());

    ConfigStatePersister.ConfigState state = state();
    // One completed full load leaves generation 1. The claim is released, which shows as claimed
    // generation -1 and the NULL_STRING server id.
    assertEquals(1, state.getGeneration());
    assertEquals(1, state.getNextIncrementalGeneration());
    assertEquals(-1, state.getClaimedGeneration());
    assertEquals(ConfigStatePersister.NULL_STRING, state.getUniqueServerId());
    assertNotNull(state.getLastFullIndex());
  }

  @Test
  void configurationClaimedByAnotherServerIsLoadedOnceTheClaimTimesOut() throws Exception {
    ConfigStatePersister other = ExampleHost.configStatePersister((GSARepository) mHost.mQueue.getRepository());
    // Sharing the lock manager and the repository makes both persisters contend for the same
    // stored state.
    other.setClientLockManager(mHost.mPersister.getClientLockManager());
    other.setSessionIdPort(2);
    mHost.mHost.add("OtherServerConfigStatePersister", other);
    // The other server claims first and gets generation 0.
    assertEquals(0, other.claimAndIncrementGeneration(CONFIG, "default", false, true, null));

    mHost.mConfig.setUseConfigurationClaims(true);
    // With zero retry minutes, the blocked scheduled run below is not retried later in the test.
    mHost.mConfig.setBulkLoadWithRetryMinutes(0);
    mHost.mConfig.performScheduledTask(mHost.mScheduler, null);
    // While the claim holds, neither a scheduled run nor a direct claim or completion on mHost's
    // persister gets through.
    assertEquals(List.of(), mHost.submitted());
    assertThrows(ConfigurationClaimedIndexingException.class,
                 () -> mHost.mPersister.claimAndIncrementGeneration(CONFIG, "default", false, true, null));
    assertThrows(IndexingException.class, () -> mHost.mPersister.completedFullIndex(CONFIG, "default", 0, true, true));
    assertEquals(other.getUniqueServerId(), state().getUniqueServerId());

    // A zero timeout plus a short sleep makes the other server's claim count as expired, so the
    // next run takes over and loads all three products.
    mHost.mPersister.setTimeOutMsecs(0);
    Thread.sleep(5);
    mHost.mConfig.performScheduledTask(mHost.mScheduler, null);
    assertEquals(List.of("prod1 P1", "prod2 P2", "prod3 P3"), mHost.submitted());
    assertEquals(2, state().getGeneration());
  }

  @Test
  void readLockIsKeptWhenANestedWriteLockCannotBeHad() throws Exception {
    ConfigStatePersister persister = mHost.mPersister;
    persister.setAcquireLockTimeoutMs(50);
    ClientLockManager locks = persister.getClientLockManager();
    String name = persister.getClaimedLockName();
    // another thread holds a read lock, so the write lock times out
    ExecutorService other = Executors.newSingleThreadExecutor();
    // The read lock is owned by the executor's single thread, so it must be released on that same
    // thread, as done in the finally block.
    other.submit(() -> locks.acquireReadLock(name, Thread.currentThread(), 0)).get();
    try {
      Object result = new RepositoryLockingService.IndexingReadLockedTransactionAction(persister) {
        @Override
        protected Object doInTransaction() {
          // With a 50 ms acquire timeout, the nested write lock fails because of the other
          // thread's read lock.
          assertThrows(IndexingException.class, () -> new RepositoryLockingService.IndexingWriteLockedTransactionAction(persister) {
            @Override
            protected Object doInTransaction() {
              return null;
            }
          }.doWithTransaction(persister.getTransactionManager()));
          // The failed inner action must not release the outer read lock, so the outer action
          // still completes and returns its value.
          assertTrue(persister.hasLock(Thread.currentThread(), false));
          return "done";
        }
      }.doWithTransaction(persister.getTransactionManager());
      assertEquals("done", result);
    }
    finally {
      other.submit(() -> { locks.releaseReadLock(name, Thread.currentThread()); return null; }).get();
      other.shutdown();
    }
  }
}
