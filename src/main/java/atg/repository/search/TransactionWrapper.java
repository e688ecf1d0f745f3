package atg.repository.search;

import atg.dtm.TransactionDemarcation;

import javax.transaction.TransactionManager;

/**
 * Runs a piece of work, {@link #inTransaction()}, inside a transaction demarcated with the given
 * transaction attribute, and hands back its result:
 * <pre>
 *   Item[] items = new TransactionWrapper&lt;Item[]&gt;(tm, attribute) {
 *     public Item[] inTransaction() throws Exception { return view.executeQuery(query); }
 *   }.transact();
 * </pre>
 * If this wrapper began the transaction, it is committed when the work returns normally and
 * rolled back when the work throws. A transaction that was already in progress is left to its
 * owner.
 *
 * @param <T> the type of the work's result
 */
public abstract class TransactionWrapper<T> {

  private final TransactionManager mTransactionManager;

  private final int mTransactionAttribute;

  /**
   * @param pTransactionManager the transaction manager to demarcate with
   * @param pTransactionAttribute the transaction attribute, as for
   *   {@link TransactionDemarcation#begin}
   */
  public TransactionWrapper(TransactionManager pTransactionManager, int pTransactionAttribute) {
    mTransactionManager = pTransactionManager;
    mTransactionAttribute = pTransactionAttribute;
  }

  /**
   * The work to run in the transaction.
   * @return the result handed back by {@link #transact()}
   * @throws Exception any failure, which rolls back a transaction begun by this wrapper
   */
  public abstract T inTransaction() throws Exception;

  /**
   * Begins the transaction, runs {@link #inTransaction()} and ends the transaction.
   * @return the result of the work
   * @throws Exception the work's exception, or a failure to begin or end the transaction
   */
  public T transact() throws Exception {
    TransactionDemarcation td = new TransactionDemarcation();
    boolean completed = false;
    td.begin(mTransactionManager, mTransactionAttribute);
    try {
      T result = inTransaction();
      completed = true;
      return result;
    }
    finally {
      if (completed) {
        // A failure to commit replaces the result: the caller must not take uncommitted work as
        // done.
        td.end(false);
      }
      else {
        try {
          td.end(td.isTransactionCreated());
        }
        catch (Exception e) {
          // The work's own exception is the one that matters; the failed rollback is dropped.
        }
      }
    }
  }
}
