// Stand-in for the host platform's atg.service.scheduler.PeriodicSchedule, written from this project's calls.
package atg.service.scheduler;

/** Runs a job every period, the first run one period after it is scheduled. */
public class PeriodicSchedule extends Schedule {
  long mPeriodMs;

  public PeriodicSchedule(long pPeriodMs) {
    if (pPeriodMs <= 0)
      throw new IllegalArgumentException("The period must be positive: " + pPeriodMs);
    mPeriodMs = pPeriodMs;
  }

  @Override
  public long getNextJobTime(long pLastJobTime, long pCurrentTime) {
    if (pLastJobTime < 0)
      return pCurrentTime + mPeriodMs;
    // runs that were missed are not caught up
    return Math.max(pLastJobTime + mPeriodMs, pCurrentTime);
  }

  @Override
  public String toString() {
    return "every " + mPeriodMs + " msec";
  }
}
