// Stand-in for the host platform's atg.service.scheduler.Schedulable, written from this project's calls.
package atg.service.scheduler;

/** Work that a Scheduler performs when its ScheduledJob comes due. */
public interface Schedulable {
  void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob);
}
