// Stand-in for the host platform's atg.common.util.ThreadDispatcher, written from this project's calls.
package atg.common.util;

import atg.nucleus.logging.ApplicationLogging;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.transaction.TransactionManager;

/**
 * Runs dispatched jobs on a small pool of worker threads (at most mMaxThreads, created on demand
 * by createDispatcherThread). Finished jobs are collected; processResults reports their failures.
 */
public abstract class ThreadDispatcher {
  /** How long an idle worker waits for a job before it ends. */
  private static final long IDLE_TIMEOUT_MS = 30000L;

  /** Upper limit of worker threads; subclasses set it. Values below 1 count as 1. */
  protected int mMaxThreads = 1;

  private final ApplicationLogging mLogger;
  private final TransactionManager mTransactionManager;
  private final boolean mRunInTransaction;

  private final LinkedList<ThreadDispatcherJob> mPendingJobs = new LinkedList<>();
  private final List<ThreadDispatcherJob> mFinishedJobs = new ArrayList<>();
  private final List<ThreadDispatcherThread> mThreads = new ArrayList<>();
  private int mIdleThreads;
  private int mRunningJobs;
  private long mJobsDispatched;
  private long mJobsFailed;

  /**
   * @param pLogger receives failure and state messages (may be null)
   * @param pTransactionManager used to run each job in its own transaction
   * @param pRunInTransaction true to run each job in a transaction of pTransactionManager
   */
  protected ThreadDispatcher(ApplicationLogging pLogger, TransactionManager pTransactionManager,
                             boolean pRunInTransaction) {
    mLogger = pLogger;
    mTransactionManager = pTransactionManager;
    mRunInTransaction = pRunInTransaction;
  }

  /** Creates (but does not start) a new worker thread for this dispatcher. */
  protected abstract ThreadDispatcherThread createDispatcherThread();

  TransactionManager getTransactionManager() { return mRunInTransaction ? mTransactionManager : null; }

  /** Queues pJob; starts a new worker if none is idle and the limit allows. */
  public void dispatchJob(ThreadDispatcherJob pJob) {
    ThreadDispatcherThread thread = null;
    synchronized (this) {
      mPendingJobs.addLast(pJob);
      mJobsDispatched++;
      if (mIdleThreads < mPendingJobs.size() && mThreads.size() < Math.max(1, mMaxThreads)) {
        thread = createDispatcherThread();
        mThreads.add(thread);
      }
      notifyAll();
    }
    if (thread != null)
      thread.start();
  }

  /**
   * Collects finished jobs and returns the first failure among them (others are logged), or null.
   * With pUntilAllProcessed, first waits until every dispatched job has finished.
   */
  public synchronized Throwable processResults(boolean pUntilAllProcessed) {
    if (pUntilAllProcessed) {
      boolean interrupted = false;
      while (!mPendingJobs.isEmpty() || mRunningJobs > 0) {
        try {
          wait();
        }
        catch (InterruptedException e) {
          interrupted = true;
        }
      }
      if (interrupted)
        Thread.currentThread().interrupt();
    }
    Throwable first = null;
    for (ThreadDispatcherJob job : mFinishedJobs) {
      Throwable t = job.getThrowable();
      if (t == null)
        t = job.getDispatchFailure();
      if (t == null)
        continue;
      mJobsFailed++;
      if (first == null)
        first = t;
      else if (mLogger != null && mLogger.isLoggingError())
        mLogger.logError("Further failure in dispatched job " + job, t);
    }
    mFinishedJobs.clear();
    return first;
  }

  /** Logs (at debug level) the number of threads and jobs. */
  public synchronized void printState() {
    if (mLogger != null && mLogger.isLoggingDebug())
      mLogger.logDebug(toString());
  }

  @Override
  public synchronized String toString() {
    return getClass().getName() + "[maxThreads=" + mMaxThreads + ", threads=" + mThreads.size()
        + ", idle=" + mIdleThreads + ", pending=" + mPendingJobs.size() + ", running=" + mRunningJobs
        + ", unreported=" + mFinishedJobs.size() + ", dispatched=" + mJobsDispatched + ", failed=" + mJobsFailed + "]";
  }

  /**
   * Called by a worker: returns the next job, waiting for one; returns null once the worker has
   * been idle too long (or is interrupted), after which it ends through threadEnded.
   */
  synchronized ThreadDispatcherJob nextJob() {
    long deadline = System.currentTimeMillis() + IDLE_TIMEOUT_MS;
    mIdleThreads++;
    try {
      while (mPendingJobs.isEmpty()) {
        long remaining = deadline - System.currentTimeMillis();
        if (remaining <= 0)
          return null;
        try {
          wait(remaining);
        }
        catch (InterruptedException e) {
          return null;
        }
      }
      mRunningJobs++;
      return mPendingJobs.removeFirst();
    }
    finally {
      mIdleThreads--;
    }
  }

  /** Called by a worker when pJob has finished. */
  synchronized void jobFinished(ThreadDispatcherJob pJob) {
    mRunningJobs--;
    mFinishedJobs.add(pJob);
    notifyAll();
  }

  /** Called by a worker that ends; a replacement is started if jobs are still waiting. */
  synchronized void threadEnded(ThreadDispatcherThread pThread) {
    mThreads.remove(pThread);
    if (!mPendingJobs.isEmpty() && mThreads.size() < Math.max(1, mMaxThreads)) {
      ThreadDispatcherThread thread = createDispatcherThread();
      mThreads.add(thread);
      thread.start();
    }
  }
}
