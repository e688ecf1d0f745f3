// Stand-in for the host platform's atg.service.scheduler.SchedulableService, written from this project's calls.
package atg.service.scheduler;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

/**
 * A service that registers itself as a ScheduledJob, named after the component, with its
 * scheduler when it starts and removes the job when it stops. Subclasses implement
 * performScheduledTask.
 */
public abstract class SchedulableService extends GenericService implements Schedulable {
  Scheduler mScheduler;
  Schedule mSchedule;
  int mJobId = -1;

  public Scheduler getScheduler() { return mScheduler; }
  public void setScheduler(Scheduler pScheduler) { mScheduler = pScheduler; }

  public void setSchedule(Schedule pSchedule) { mSchedule = pSchedule; }

  @Override
  public void doStartService() throws ServiceException {
    startScheduledJob();
  }

  @Override
  public void doStopService() throws ServiceException {
    stopScheduledJob();
  }

  /** Registers the job if there is a scheduler and a schedule and it is not registered yet. */
  public synchronized void startScheduledJob() {
    if (mScheduler == null || mSchedule == null || mJobId != -1)
      return;
    mJobId = mScheduler.addScheduledJob(new ScheduledJob(getAbsoluteName(), null, getAbsoluteName(), mSchedule,
                                                         this, ScheduledJob.SCHEDULER_THREAD, false));
  }

  /** Removes the registered job, if any. */
  public synchronized void stopScheduledJob() {
    if (mScheduler != null && mJobId != -1)
      mScheduler.removeScheduledJob(mJobId);
    mJobId = -1;
  }
}
