// Stand-in for the host platform's atg.service.scheduler.ScheduledJob, written from this project's calls.
package atg.service.scheduler;

/**
 * A Schedulable registered with a Scheduler together with its Schedule and how to run it. The
 * job description is not kept: nothing here shows it.
 */
public class ScheduledJob {
  /** Run the task on the scheduler's own timer thread. */
  public static final int SCHEDULER_THREAD = 1;
  /** Run each firing on a new thread. */
  public static final int SEPARATE_THREAD = 2;
  /** Run on a pooled thread; a firing is skipped while the previous run is still going. */
  public static final int REUSED_THREAD = 3;

  String mJobName;
  String mSourceName;
  Schedule mSchedule;
  Schedulable mSchedulable;
  int mThreadMethod;
  boolean mTransactional;
  volatile int mJobId = -1;

  public ScheduledJob(String pJobName, String pJobDescription, String pSourceName, Schedule pSchedule,
                      Schedulable pSchedulable, int pThreadMethod, boolean pTransactional) {
    if (pSchedule == null || pSchedulable == null)
      throw new IllegalArgumentException("A scheduled job needs a schedule and a schedulable");
    if (pThreadMethod < SCHEDULER_THREAD || pThreadMethod > REUSED_THREAD)
      throw new IllegalArgumentException("Unknown thread method " + pThreadMethod);
    mJobName = pJobName;
    mSourceName = pSourceName;
    mSchedule = pSchedule;
    mSchedulable = pSchedulable;
    mThreadMethod = pThreadMethod;
    mTransactional = pTransactional;
  }

  public String getJobName() { return mJobName; }
  public Schedule getSchedule() { return mSchedule; }
  public Schedulable getSchedulable() { return mSchedulable; }
  public int getThreadMethod() { return mThreadMethod; }
  public boolean isTransactional() { return mTransactional; }

  /** The id the Scheduler gave this job, or -1 if it is not scheduled. */
  public int getJobId() { return mJobId; }

  @Override
  public String toString() {
    return "ScheduledJob[" + mJobId + " " + mJobName + " from " + mSourceName + ", " + mSchedule + "]";
  }
}
