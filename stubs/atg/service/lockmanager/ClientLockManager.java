// Stand-in for the host platform's atg.service.lockmanager.ClientLockManager, written from this project's calls.
package atg.service.lockmanager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Named read/write locks owned by threads, one ReentrantReadWriteLock per lock name. Locks are
 * re-entrant; a thread holding the write lock may also take the read lock, but a thread holding
 * only the read lock cannot take the write lock (that would wait forever, so DeadlockException is
 * thrown). Locks are local to this JVM; the acquire methods return whether the lock is global,
 * which is the useLockServer setting (this manager then serves as the lock server of the process).
 * A lock is taken and released by its owning thread, which must be the calling thread.
 */
public class ClientLockManager {
  /** A named lock; mUsers counts holds and waiters so unused names can be dropped. */
  static class NamedLock extends ReentrantReadWriteLock {
    int mUsers;
    final Map<Thread, Integer> mReaders = new ConcurrentHashMap<>();

    Thread owner() {
      return getOwner();
    }
  }

  final Map<String, NamedLock> mLocks = new HashMap<>();
  boolean mUseLockServer;

  public boolean getUseLockServer() {
    return mUseLockServer;
  }

  public void setUseLockServer(boolean pUseLockServer) {
    mUseLockServer = pUseLockServer;
  }

  /** Waits without limit for the write lock of pName. */
  public boolean acquireWriteLock(String pName, Thread pThread) throws DeadlockException {
    NamedLock lock = checkOut(pName, pThread, true);
    lock.writeLock().lock();
    return mUseLockServer;
  }

  /** Waits up to pTimeoutMs (forever if negative) for the write lock of pName. */
  public boolean acquireWriteLock(String pName, Thread pThread, long pTimeoutMs)
    throws DeadlockException, TimeExceededException, LockManagerException {
    NamedLock lock = checkOut(pName, pThread, true);
    acquire(pName, lock, lock.writeLock(), pTimeoutMs, "write");
    return mUseLockServer;
  }

  /** Waits up to pTimeoutMs (forever if negative) for the read lock of pName. */
  public boolean acquireReadLock(String pName, Thread pThread, long pTimeoutMs)
    throws DeadlockException, TimeExceededException, LockManagerException {
    NamedLock lock = checkOut(pName, pThread, false);
    acquire(pName, lock, lock.readLock(), pTimeoutMs, "read");
    lock.mReaders.merge(pThread, 1, Integer::sum);
    return mUseLockServer;
  }

  /** Releases one hold of the write lock of pName. */
  public void releaseWriteLock(String pName, Thread pThread) throws LockManagerException {
    NamedLock lock = lockFor(pName, pThread);
    if (lock == null || lock.owner() != pThread)
      throw new LockManagerException("Thread " + pThread.getName() + " holds no write lock on " + pName);
    lock.writeLock().unlock();
    checkIn(pName, lock);
  }

  /** Releases one hold of the read lock of pName. */
  public void releaseReadLock(String pName, Thread pThread) throws LockManagerException {
    NamedLock lock = lockFor(pName, pThread);
    if (lock == null || lock.getReadHoldCount() == 0)
      throw new LockManagerException("Thread " + pThread.getName() + " holds no read lock on " + pName);
    lock.readLock().unlock();
    lock.mReaders.computeIfPresent(pThread, (t, n) -> (n <= 1) ? null : n - 1);
    checkIn(pName, lock);
  }

  public boolean hasWriteLock(String pName, Thread pThread) {
    NamedLock lock = lookUp(pName);
    return lock != null && lock.owner() == pThread;
  }

  public boolean hasReadLock(String pName, Thread pThread) {
    NamedLock lock = lookUp(pName);
    return lock != null && lock.mReaders.containsKey(pThread);
  }

  //-------------------------------------

  NamedLock checkOut(String pName, Thread pThread, boolean pWrite) throws DeadlockException {
    checkThread(pThread);
    synchronized (mLocks) {
      NamedLock lock = mLocks.get(pName);
      if (pWrite && lock != null && !lock.isWriteLockedByCurrentThread() && lock.getReadHoldCount() > 0)
        throw new DeadlockException("Thread " + pThread.getName() + " holds a read lock on " + pName
                                    + " and cannot upgrade it to a write lock");
      if (lock == null) {
        lock = new NamedLock();
        mLocks.put(pName, lock);
      }
      lock.mUsers++;
      return lock;
    }
  }

  void checkIn(String pName, NamedLock pLock) {
    synchronized (mLocks) {
      if (--pLock.mUsers <= 0 && mLocks.get(pName) == pLock)
        mLocks.remove(pName);
    }
  }

  NamedLock lockFor(String pName, Thread pThread) {
    checkThread(pThread);
    return lookUp(pName);
  }

  NamedLock lookUp(String pName) {
    synchronized (mLocks) {
      return mLocks.get(pName);
    }
  }

  void acquire(String pName, NamedLock pLock, Lock pHalf, long pTimeoutMs, String pKind)
    throws TimeExceededException, LockManagerException {
    boolean granted = false;
    try {
      if (pTimeoutMs < 0) {
        pHalf.lockInterruptibly();
        granted = true;
      } else {
        granted = pHalf.tryLock(pTimeoutMs, TimeUnit.MILLISECONDS);
      }
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      checkIn(pName, pLock);
      throw new LockManagerException("Interrupted waiting for the " + pKind + " lock on " + pName, e);
    }
    if (!granted) {
      checkIn(pName, pLock);
      throw new TimeExceededException("No " + pKind + " lock on " + pName + " within " + pTimeoutMs + " ms");
    }
  }

  static void checkThread(Thread pThread) {
    if (pThread != Thread.currentThread())
      throw new IllegalArgumentException("Locks are taken and released by their owning thread only");
  }
}
