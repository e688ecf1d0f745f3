// Stand-in for the host platform's atg.service.scheduler.Schedule, written from this project's calls.
package atg.service.scheduler;

/** When a job runs: a schedule answers the time of the next run. */
public abstract class Schedule {
  /**
   * The time (ms since the epoch) of the next run, or -1 if the schedule has no further run.
   * @param pLastJobTime the time of the previous run, or -1 before the first run
   * @param pCurrentTime the current time
   */
  public abstract long getNextJobTime(long pLastJobTime, long pCurrentTime);
}
