// Stand-in for the host platform's atg.service.scheduler.Scheduler, written from this project's calls.
package atg.service.scheduler;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.transaction.TransactionManager;

/**
 * Runs ScheduledJobs on their Schedules from one daemon timer thread. Each firing asks the job's
 * schedule for the next time, so the job repeats until removed or the schedule ends. Transactional
 * jobs run in a REQUIRED transaction when a transactionManager is set.
 */
public class Scheduler {
  static final System.Logger sLog = System.getLogger(Scheduler.class.getName());

  /** The per-job state of a registered job. */
  class Entry {
    final ScheduledJob mJob;
    final AtomicBoolean mRunning = new AtomicBoolean();
    ScheduledFuture<?> mFuture;
    long mLastJobTime = -1;

    Entry(ScheduledJob pJob) {
      mJob = pJob;
    }
  }

  final Map<Integer, Entry> mJobs = new HashMap<>();
  final AtomicInteger mNextJobId = new AtomicInteger();
  ScheduledExecutorService mTimer;
  ExecutorService mWorkers;
  TransactionManager mTransactionManager;

  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  /** Registers the job and schedules its first run; returns the job id. */
  public synchronized int addScheduledJob(ScheduledJob pJob) {
    int id = mNextJobId.getAndIncrement();
    pJob.mJobId = id;
    Entry entry = new Entry(pJob);
    mJobs.put(id, entry);
    scheduleNext(entry, System.currentTimeMillis());
    return id;
  }

  /** Unregisters the job; a run in progress finishes. Returns false if the id is unknown. */
  public synchronized boolean removeScheduledJob(int pJobId) {
    Entry entry = mJobs.remove(pJobId);
    if (entry == null)
      return false;
    if (entry.mFuture != null)
      entry.mFuture.cancel(false);
    entry.mJob.mJobId = -1;
    return true;
  }

  /** Stops the timer and worker threads; registered jobs are dropped. */
  public synchronized void shutdown() {
    for (Integer id : mJobs.keySet().toArray(new Integer[0]))
      removeScheduledJob(id);
    if (mTimer != null)
      mTimer.shutdown();
    if (mWorkers != null)
      mWorkers.shutdown();
    mTimer = null;
    mWorkers = null;
  }

  //-------------------------------------

  void scheduleNext(Entry pEntry, long pNow) {
    long next = pEntry.mJob.getSchedule().getNextJobTime(pEntry.mLastJobTime, pNow);
    if (next < 0) {
      mJobs.remove(pEntry.mJob.getJobId());
      pEntry.mJob.mJobId = -1;
      return;
    }
    if (mTimer == null)
      mTimer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "Scheduler timer"));
    pEntry.mFuture = mTimer.schedule(() -> fire(pEntry), Math.max(0, next - pNow), TimeUnit.MILLISECONDS);
  }

  void fire(Entry pEntry) {
    synchronized (this) {
      if (mJobs.get(pEntry.mJob.getJobId()) != pEntry)
        return;
      pEntry.mLastJobTime = System.currentTimeMillis();
    }
    switch (pEntry.mJob.getThreadMethod()) {
      case ScheduledJob.SCHEDULER_THREAD:
        run(pEntry.mJob);
        break;
      case ScheduledJob.SEPARATE_THREAD:
        daemon(() -> run(pEntry.mJob), "Scheduled job " + pEntry.mJob.getJobName()).start();
        break;
      default:
        if (pEntry.mRunning.compareAndSet(false, true)) {
          workers().execute(() -> {
            try {
              run(pEntry.mJob);
            } finally {
              pEntry.mRunning.set(false);
            }
          });
        }
    }
    synchronized (this) {
      if (mJobs.get(pEntry.mJob.getJobId()) == pEntry)
        scheduleNext(pEntry, System.currentTimeMillis());
    }
  }

  synchronized ExecutorService workers() {
    if (mWorkers == null)
      mWorkers = Executors.newCachedThreadPool(r -> daemon(r, "Scheduler worker"));
    return mWorkers;
  }

  void run(ScheduledJob pJob) {
    TransactionManager tm = mTransactionManager;
    TransactionDemarcation td = (pJob.isTransactional() && tm != null) ? new TransactionDemarcation() : null;
    boolean completed = false;
    try {
      if (td != null)
        td.begin(tm, TransactionDemarcation.REQUIRED);
      pJob.getSchedulable().performScheduledTask(this, pJob);
      completed = true;
    }
    catch (TransactionDemarcationException | RuntimeException e) {
      sLog.log(System.Logger.Level.ERROR, "Scheduled job " + pJob + " failed", e);
    }
    finally {
      if (td != null) {
        try {
          td.end(!completed);
        }
        catch (TransactionDemarcationException e) {
          sLog.log(System.Logger.Level.ERROR, "Ending the transaction of " + pJob + " failed", e);
        }
      }
    }
  }

  static Thread daemon(Runnable pRunnable, String pName) {
    Thread t = new Thread(pRunnable, pName);
    t.setDaemon(true);
    return t;
  }
}
