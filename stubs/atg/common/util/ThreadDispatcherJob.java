// Stand-in for the host platform's atg.common.util.ThreadDispatcherJob, written from this project's calls.
package atg.common.util;

/** A unit of work run by a ThreadDispatcher worker thread. */
public abstract class ThreadDispatcherJob {
  /** What escaped invoke, or the failure of the job's transaction. */
  private volatile Throwable mDispatchFailure;

  /** Does the work of the job. */
  public abstract void invoke();

  /** The failure of this job, or null; subclasses that catch their own errors report them here. */
  public Throwable getThrowable() { return mDispatchFailure; }

  Throwable getDispatchFailure() { return mDispatchFailure; }

  void setDispatchFailure(Throwable pFailure) {
    if (mDispatchFailure == null)
      mDispatchFailure = pFailure;
  }
}
