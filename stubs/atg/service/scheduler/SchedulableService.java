// Stand-in for the host platform's atg.service.scheduler.SchedulableService, written from this project's calls.
package atg.service.scheduler;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

/**
 * A service that registers itself as a ScheduledJob with its scheduler when it starts and removes
 * the job when it stops. Subclasses implement performScheduledTask.
 */
public abstract class SchedulableService extends GenericService implements Schedulable {
  Scheduler mScheduler;
  Schedule mSchedule;
  String mJobName;
  String mJobDescription;
  int mThreadMethod = ScheduledJob.SCHEDULER_THREAD;
  boolean mTransactional;
  int mJobId = -1;

  public Scheduler getScheduler() { return mScheduler; }
  public void setScheduler(Scheduler pScheduler) { mScheduler = pScheduler; }

  public Schedule getSchedule() { return mSchedule; }
  public void setSchedule(Schedule pSchedule) { mSchedule = pSchedule; }

  /** The job name; defaults to the component's absolute name. */
  public String getJobName() { return (mJobName != null) ? mJobName : getAbsoluteName(); }
  public void setJobName(String pJobName) { mJobName = pJobName; }

  public String getJobDescription() { return mJobDescription; }
  public void setJobDescription(String pJobDescription) { mJobDescription = pJobDescription; }

  public int getThreadMethod() { return mThreadMethod; }
  public void setThreadMethod(int pThreadMethod) { mThreadMethod = pThreadMethod; }

  public boolean isTransactional() { return mTransactional; }
  public void setTransactional(boolean pTransactional) { mTransactional = pTransactional; }

  /** The id of the registered job, or -1. */
  public synchronized int getJobId() { return mJobId; }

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
    mJobId = mScheduler.addScheduledJob(new ScheduledJob(getJobName(), getJobDescription(), getAbsoluteName(),
                                                         mSchedule, this, mThreadMethod, mTransactional));
  }

  /** Removes the registered job, if any. */
  public synchronized void stopScheduledJob() {
    if (mScheduler != null && mJobId != -1)
      mScheduler.removeScheduledJob(mJobId);
    mJobId = -1;
  }
}
