// Stand-in for the host platform's atg.dtm.TransactionDemarcation, written from this project's calls.
package atg.dtm;

import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Brackets a unit of work with transaction demarcation over a TransactionManager, in the manner of
 * the declarative transaction attributes. begin() is paired with one end(); a second end() does
 * nothing, so end() may safely be repeated in a finally block.
 */
public class TransactionDemarcation {
  /** Join the current transaction, or begin one if there is none. */
  public static final int REQUIRED = 1;
  /** Always begin a new transaction, suspending the current one. */
  public static final int REQUIRES_NEW = 3;
  /** Run without a transaction, suspending the current one. */
  public static final int NOT_SUPPORTED = 4;

  TransactionManager mTransactionManager;
  boolean mActive;
  Transaction mCreatedTransaction;
  Transaction mSuspendedTransaction;
  Transaction mJoinedTransaction;

  /** True if the last begin() started a transaction that end() will complete. */
  public boolean isTransactionCreated() {
    return mCreatedTransaction != null;
  }

  /**
   * Applies the transaction mode to the calling thread.
   * @param pTransactionManager the manager of the thread's transactions
   * @param pMode one of REQUIRED, REQUIRES_NEW, NOT_SUPPORTED
   */
  public void begin(TransactionManager pTransactionManager, int pMode)
    throws TransactionDemarcationException {
    if (mActive)
      throw new TransactionDemarcationException("begin() called twice without end()");
    mTransactionManager = pTransactionManager;
    mCreatedTransaction = null;
    mSuspendedTransaction = null;
    mJoinedTransaction = null;
    // without a TransactionManager (a loader with no state persister) the work runs outside transactions
    if (pTransactionManager == null) {
      mActive = true;
      return;
    }
    try {
      Transaction current = currentTransaction();
      switch (pMode) {
        case REQUIRED:
          if (current == null)
            mCreatedTransaction = beginNew();
          else
            mJoinedTransaction = current;
          break;
        case REQUIRES_NEW:
          if (current != null)
            mSuspendedTransaction = pTransactionManager.suspend();
          mCreatedTransaction = beginNew();
          break;
        case NOT_SUPPORTED:
          if (current != null)
            mSuspendedTransaction = pTransactionManager.suspend();
          break;
        default:
          throw new TransactionDemarcationException("Unknown transaction mode " + pMode);
      }
    }
    catch (TransactionDemarcationException e) {
      resumeSuspended();
      throw e;
    }
    catch (Exception e) {
      resumeSuspended();
      throw new TransactionDemarcationException("Could not begin transaction demarcation", e);
    }
    mActive = true;
  }

  /** Ends the demarcation, committing a created transaction unless it is marked rollback-only. */
  public void end() throws TransactionDemarcationException {
    end(false);
  }

  /**
   * Ends the demarcation. A transaction created by begin() is rolled back if pRollback is true or
   * it is marked rollback-only, and committed otherwise; a joined transaction is marked
   * rollback-only if pRollback is true. A suspended transaction is resumed. Does nothing if there
   * is no matching begin().
   */
  public void end(boolean pRollback) throws TransactionDemarcationException {
    if (!mActive)
      return;
    mActive = false;
    TransactionDemarcationException failure = null;
    try {
      if (mCreatedTransaction != null) {
        if (currentTransaction() != mCreatedTransaction) {
          // the work left another (or no) transaction on the thread: undo ours rather than commit
          mCreatedTransaction.rollback();
          throw new TransactionDemarcationException("The transaction begun here is not current at end()");
        }
        int status = mTransactionManager.getStatus();
        if (pRollback || status == Status.STATUS_MARKED_ROLLBACK)
          mTransactionManager.rollback();
        else if (status == Status.STATUS_ACTIVE)
          mTransactionManager.commit();
        else
          mTransactionManager.rollback();
      }
      else if (pRollback && mJoinedTransaction != null) {
        mJoinedTransaction.setRollbackOnly();
      }
    }
    catch (TransactionDemarcationException e) {
      failure = e;
    }
    catch (Exception e) {
      failure = new TransactionDemarcationException("Could not end transaction demarcation", e);
    }
    finally {
      mCreatedTransaction = null;
      mJoinedTransaction = null;
    }
    try {
      resumeSuspended();
    }
    catch (TransactionDemarcationException e) {
      if (failure == null)
        failure = e;
    }
    if (failure != null)
      throw failure;
  }

  Transaction currentTransaction() throws SystemException {
    Transaction tx = mTransactionManager.getTransaction();
    if (tx == null)
      return null;
    int status = tx.getStatus();
    return (status == Status.STATUS_NO_TRANSACTION) ? null : tx;
  }

  Transaction beginNew() throws Exception {
    mTransactionManager.begin();
    return mTransactionManager.getTransaction();
  }

  void resumeSuspended() throws TransactionDemarcationException {
    Transaction suspended = mSuspendedTransaction;
    mSuspendedTransaction = null;
    if (suspended == null)
      return;
    try {
      mTransactionManager.resume(suspended);
    }
    catch (Exception e) {
      throw new TransactionDemarcationException("Could not resume the suspended transaction", e);
    }
  }
}
