package atg.repository.search.indexing;

import atg.adapter.gsa.GSARepository;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepository;
import atg.service.lockmanager.ClientLockManager;
import atg.service.lockmanager.DeadlockException;
import atg.service.lockmanager.LockManagerException;
import atg.service.lockmanager.TimeExceededException;

import javax.transaction.TransactionManager;

/**
 * A service specifically designed to manage locking for a repository.
 */
public abstract class RepositoryLockingService extends GenericService {
  //--------------------------------------------------------------------------
  // constants
  //--------------------------------------------------------------------------

  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/RepositoryLockingService.java#3 $$Change: 1174377 $";

  //--------------------------------------------------------------------------
  // member variables
  //--------------------------------------------------------------------------

  ClientLockManager mClientLockManager;

  /**
   * Both managers may be left unset in configuration; doStartService fills whichever is still null
   * when the repository is a GSARepository.
   */
  TransactionManager mTransactionManager;

  //-------------------------------------
  /**
   * @return the client lock manager
   */
  public ClientLockManager getClientLockManager () {
    return mClientLockManager;
  }

  //-------------------------------------
  /**
   * @param pClientLockManager the mClientLockManager to set
   */
  public void setClientLockManager (ClientLockManager pClientLockManager) {
    mClientLockManager = pClientLockManager;
  }

  //-------------------------------------
  /**
   * @return the transaction manager
   */
  public TransactionManager getTransactionManager () {
    return mTransactionManager;
  }

  //-------------------------------------
  /**
   * @param pTransactionManager the mTransactionManager to set
   */
  public void setTransactionManager (TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  //-------------------------------------
  private boolean mAlwaysAcquireWriteLock;

  /**
   * Controls whether or not to always acquire a write lock; defaults to false
   */
  public void setAlwaysAcquireWriteLock (boolean pAlwaysAcquireWriteLock) {
    mAlwaysAcquireWriteLock = pAlwaysAcquireWriteLock;
  }

  /**
   * Controls whether or not to always acquire a write lock; defaults to false
   */
  public boolean isAlwaysAcquireWriteLock () {
    return mAlwaysAcquireWriteLock;
  }

  //-------------------------------------
  private boolean mRequireGlobalLock = false;

  /**
   * Controls whether or not to require that a global lock be acquired. If set to true and the global
   * lock cannot be acquired while a lock server is in use, there will be no lock acquired and the
   * acquire lock method will return <code>false</code>. Defaults to <code>false</code>
   */
  public void setRequireGlobalLock (boolean pRequire) {
    mRequireGlobalLock = pRequire;
  }

  /**
   * Controls whether or not to require that a global lock be acquired
   * @see #setRequireGlobalLock(boolean)
   */
  public boolean isRequireGlobalLock () {
    return mRequireGlobalLock;
  }

  //-------------------------------------
  private long mAcquireLockTimeoutMs = 30 * 1000;

  /**
   * Controls the length of time to wait to acquire a lock, in milliseconds.  
   * Defaults to 30 seconds.  Default implementation of acquire*Lock calls
   * this value
   */
  public void setAcquireLockTimeoutMs (long pTimeout) {
    // This value is read on every acquire, so a new value applies to the next lock attempt. The
    // same timeout is used for both read and write locks.
    mAcquireLockTimeoutMs = pTimeout;
  }

  /**
   * Controls the length of time to wait to acquire a lock; default implementation
   * of acquire*Lock calls this value
   */
  public long getAcquireLockTimeoutMs () {
    return mAcquireLockTimeoutMs;
  }
  
  //-------------------------------------
  private MutableRepository mRepository;

  /**
   * @param pRepository the mRepository to set
   */
  public void setRepository (MutableRepository pRepository) {
    mRepository = pRepository;
  }

  //-------------------------------------
  /**
   * @return the repository
   */
  public MutableRepository getRepository () {
    return mRepository;
  }

  //--------------------------------------------------------------------------
  // accessor methods
  //--------------------------------------------------------------------------

  public abstract String getClaimedLockName ();

  //--------------------------------------------------------------------------
  // package methods
  //--------------------------------------------------------------------------

  boolean hasLock (Thread pThread, boolean pWriteLock) {
    // This checks only the requested kind of lock. doWithTransaction separately tests for a write
    // lock before it takes a read lock.
    boolean bResult;
    if (pWriteLock) {
      bResult = getClientLockManager().hasWriteLock(this.getClaimedLockName(), pThread);
    } else {
      bResult = getClientLockManager().hasReadLock(this.getClaimedLockName(), pThread);
    }
    return bResult;
  }
  
  /**
   * Acquires a lock with the default timeout value.
   */
  boolean acquireLock (Thread pThread, boolean pWriteLock) throws DeadlockException, LockManagerException,
      TimeExceededException {
    ClientLockManager clm = getClientLockManager();
    boolean globalLock = false;
    if (pWriteLock) {
      // The lock manager's boolean is taken as whether the global lock was obtained. On false a
      // local lock is still treated as held, which is why the required-global branch below
      // releases it.
      globalLock = clm.acquireWriteLock(this.getClaimedLockName(), pThread, getAcquireLockTimeoutMs());
    } else {
      globalLock = clm.acquireReadLock(this.getClaimedLockName(), pThread, getAcquireLockTimeoutMs());
    }
    if (globalLock) {
      return true;
    } else {
      // Falling back to the local lock is accepted unless a global lock is required and a lock
      // server is also in use.
      if (!isRequireGlobalLock() || !clm.getUseLockServer()) {
        // if we are not required to have a global lock or we are not
        // configured to use a lock server then log a debug message and return true
        // indicating that the lock was acquired
        if (this.isLoggingDebug()) {
          logDebug("Using local " + (pWriteLock ? "WRITE" : "READ") + " lock because " +
                   (!clm.getUseLockServer()
                      ? "ClientLockManager is not using global lock server"
                      : "required use of global locking is disabled"
                   ));
        }
        return true;
      } else {
        // release our lock and return false cause we didn't acquire the global
        // lock and are required too
        releaseLock(pThread, pWriteLock);
        return false;
      }
    }
  }

  /**
   * pWriteLock must match the kind of lock being released, because read and write locks are
   * released through separate calls.
   */
  void releaseLock (Thread pThread, boolean pWriteLock) throws LockManagerException {
    if (pWriteLock) {
      getClientLockManager().releaseWriteLock(this.getClaimedLockName(), pThread);
    } else {
      getClientLockManager().releaseReadLock(this.getClaimedLockName(), pThread);
    }
  }

  //--------------------------------------------------------------------------
  // abstract classes
  //--------------------------------------------------------------------------

  public static abstract class IndexingReadLockedTransactionAction extends TransactionUtil.IndexingTransactionAction {
    /**
     * When this is null, doWithTransaction runs the action with no locking at all.
     */
    RepositoryLockingService mRepositoryLockingService;

    public IndexingReadLockedTransactionAction (RepositoryLockingService pRepositoryLockingService) {
      super();
      mRepositoryLockingService = pRepositoryLockingService;
    }

    /**
     * Defaults to the service's alwaysAcquireWriteLock setting; the write-locked subclass
     * overrides this to always return true.
     */
    protected boolean shouldUseWriteLock () {
      return mRepositoryLockingService.isAlwaysAcquireWriteLock();
    }

    @Override
    public Object doWithTransaction (TransactionManager pTM) throws IndexingException {
      if (mRepositoryLockingService == null) {
        return super.doWithTransaction(pTM);
      }

      // Locks are held per thread, so the same thread must both acquire and release them.
      Thread threadCur = Thread.currentThread();

      boolean bClaimedLock = false;
      boolean bUseWriteLock = shouldUseWriteLock();
      boolean bCompleted = false;
      boolean bRestoreReadLock = false;

      try {
        // If the thread already holds the requested kind, nothing is acquired or released here.
        // Nested actions on one thread therefore reuse the outer lock.
        if (!mRepositoryLockingService.hasLock(threadCur, bUseWriteLock)) {
          boolean bAcquireLock = true;
          // The read lock is given up before the write lock is requested and is taken back
          // afterwards, so this call never holds both at once.
          if (bUseWriteLock && mRepositoryLockingService.hasLock(threadCur, false)) {
            mRepositoryLockingService.releaseLock(threadCur, false);
            bRestoreReadLock = true;
          }
          // if we don't need a write lock and we have a write lock then don't
          // acquire a read lock
          if (!bUseWriteLock && mRepositoryLockingService.hasLock(threadCur, true)) {
            bAcquireLock = false;
          }
          if (bAcquireLock) {
            try {
              if (!mRepositoryLockingService.acquireLock(threadCur, bUseWriteLock)) {
                throw new IndexingException("Could not acquire a " + (bUseWriteLock ? "WRITE" : "READ") + " lock");
              }
              // This is set only after a successful acquire, so the finally block releases only a
              // lock this call took.
              bClaimedLock = true;
            } finally {
              if (!bClaimedLock && bRestoreReadLock) {
                mRepositoryLockingService.acquireLock(threadCur, false);
              }
            }
          }
        }
      } catch (TimeExceededException tee) {
        throw new IndexingException(tee);
      } catch (DeadlockException e) {
        throw new IndexingException(e);
      } catch (LockManagerException e) {
        throw new IndexingException(e);
      }

      // The work runs after locking and inside its own try, so the lock is released even if the
      // action throws.
      try {
        Object objResult = super.doWithTransaction(pTM);

        bCompleted = true;

        return objResult;
      } finally {
        try {
          // Release the claimed lock before restoring the read lock, so the write lock is gone
          // when the read lock is requested again.
          if (bClaimedLock) {
            mRepositoryLockingService.releaseLock(threadCur, bUseWriteLock);
          }
          if (bRestoreReadLock) {
            if (!mRepositoryLockingService.acquireLock(threadCur, false)) {
              throw new IndexingException("Could not restore read lock");
            }
          }
        } catch (TimeExceededException tee) {
          // Lock errors during cleanup are rethrown only if the action finished. If the action
          // threw, these errors are only logged, so the action's own exception propagates; the two
          // catches below follow the same rule.
          if (bCompleted) {
            throw new IndexingException(tee);
          } else {
            if (mRepositoryLockingService.isLoggingError()) {
              mRepositoryLockingService.logError(tee);
            }
          }
        } catch (DeadlockException e) {
          if (bCompleted) {
            throw new IndexingException(e);
          } else {
            if (mRepositoryLockingService.isLoggingError()) {
              mRepositoryLockingService.logError(e);
            }
          }
        } catch (LockManagerException e) {
          if (bCompleted) {
            throw new IndexingException(e);
          } else {
            if (mRepositoryLockingService.isLoggingError()) {
              mRepositoryLockingService.logError(e);
            }
          }
        }
      }
    }
  }

  /**
   * Always takes a write lock, whatever alwaysAcquireWriteLock is set to.
   */
  public static abstract class IndexingWriteLockedTransactionAction extends IndexingReadLockedTransactionAction {
    public IndexingWriteLockedTransactionAction (RepositoryLockingService pRepositoryLockingService) {
      super(pRepositoryLockingService);
    }

    @Override
    protected boolean shouldUseWriteLock () {
      return true;
    }
  }

  //--------------------------------------------------------------------------
  // lifecycle methods
  //--------------------------------------------------------------------------

  @Override
  public void doStartService () throws ServiceException {
    // Only a GSARepository supplies defaults. Managers that were set explicitly are kept, and for
    // other repositories both stay as configured.
    if (getRepository() instanceof GSARepository) {
      GSARepository repo = (GSARepository) getRepository();
      if (getClientLockManager() == null) {
        setClientLockManager(repo.getLockManager());
      }
      if (getTransactionManager() == null) {
        setTransactionManager(repo.getTransactionManager());
      }
    }
  }
}
