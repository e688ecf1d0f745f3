// Stand-in for the host platform's atg.common.util.ThreadDispatcherThread, written from this project's calls.
package atg.common.util;

import javax.transaction.Status;
import javax.transaction.TransactionManager;

/**
 * Worker thread of a ThreadDispatcher: takes jobs from its dispatcher and runs them, each in its
 * own transaction when the dispatcher asks for it, until it has been idle for a while.
 */
public class ThreadDispatcherThread extends Thread {
  private final ThreadDispatcher mDispatcher;

  public ThreadDispatcherThread(ThreadDispatcher pDispatcher, String pThreadName) {
    super(pThreadName);
    mDispatcher = pDispatcher;
    setDaemon(true);
  }

  @Override
  public void run() {
    try {
      ThreadDispatcherJob job;
      while ((job = mDispatcher.nextJob()) != null) {
        try {
          runJob(job);
        }
        finally {
          mDispatcher.jobFinished(job);
        }
      }
    }
    finally {
      mDispatcher.threadEnded(this);
    }
  }

  /** Runs pJob, inside a transaction if the dispatcher has a transaction manager for jobs. */
  protected void runJob(ThreadDispatcherJob pJob) {
    TransactionManager tm = mDispatcher.getTransactionManager();
    boolean began = false;
    try {
      if (tm != null && tm.getStatus() == Status.STATUS_NO_TRANSACTION) {
        tm.begin();
        began = true;
      }
      pJob.invoke();
    }
    catch (Throwable t) {
      pJob.setDispatchFailure(t);
    }
    finally {
      if (began)
        endTransaction(tm, pJob);
    }
  }

  /** Commits, or rolls back if the job failed or the transaction is marked for rollback. */
  private void endTransaction(TransactionManager pTm, ThreadDispatcherJob pJob) {
    try {
      boolean failed = pJob.getThrowable() != null || pJob.getDispatchFailure() != null;
      if (failed || pTm.getStatus() == Status.STATUS_MARKED_ROLLBACK)
        pTm.rollback();
      else
        pTm.commit();
    }
    catch (Exception e) {
      pJob.setDispatchFailure(e);
    }
  }
}
