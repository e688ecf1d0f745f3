/*
 * Carries one item, its output specifier, the context and the loader from the dispatching thread
 * to a worker. The constructor runs on the dispatching thread and captures that thread's current
 * development line. invoke runs on the worker: it pushes that line so the worker sees the same
 * versioned view, and it calls processItem only while the context status is RUNNING. It records
 * the outcome in mSuccess and mThrowable, which getSuccess and getThrowable expose afterwards.
 */
package atg.repository.search.indexing.threading;

import atg.common.util.ThreadDispatcherJob;
import atg.repository.RepositoryItem;
import atg.repository.search.indexing.Context;
import atg.repository.search.indexing.ContextStatusEnum;
import atg.repository.search.indexing.LoaderImpl;
import atg.repository.search.indexing.specifier.OutputItemSpecifier;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.WorkingContext;

/**
 * Processes a single repository item on a dispatcher thread.
 *
 */
@SuppressWarnings("serial")
public class ProcessItemJob
  extends ThreadDispatcherJob
{

  //-------------------------------------
  /** Class version string */
  @SuppressWarnings("hiding")
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/threading/ProcessItemJob.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Member variables
  //-------------------------------------
  Context mContext;
  public Context getContext(){return this.mContext;}
  //-----------------------------------
  RepositoryItem mItem;
  public RepositoryItem getItem(){return this.mItem;}
  //-----------------------------------
  OutputItemSpecifier mSpecifier;
  public OutputItemSpecifier getSpecifier(){return this.mSpecifier;}
  //-----------------------------------
  Boolean mSuccess;
  /**
   * Null until invoke runs; TRUE only when processItem returned normally.
   */
  public Boolean getSuccess(){return this.mSuccess;}
  //-----------------------------------
  Throwable mThrowable;
  public Throwable getThrowable(){return this.mThrowable;}
  //-----------------------------------
  DevelopmentLine mDevelopmentLine;
  LoaderImpl mLoader;

  /**
   * Does the work of the job: processes the item if the context is
   * still running, recording success or the thrown error.
   */
  public void invoke()
  {
      // Records whether this job pushed a line, so the finally block pops only what it pushed.
      boolean bPushedLine = false;

      try
      {
        // Set the developement line
        if(this.mDevelopmentLine!=null)
        {
          WorkingContext.pushDevelopmentLine(this.mDevelopmentLine);
          bPushedLine = true;
        }
        // With a ThreadSubContext this status is the parent's, so once the run leaves RUNNING,
        // jobs still queued skip their item and record FALSE with no throwable.
        if(ContextStatusEnum.RUNNING==this.getContext().getStatus())
        {
          this.mLoader.processItem(this.getContext(), this.getItem(), this.getSpecifier());
          this.mSuccess = Boolean.TRUE;
        }
        else
        {
          this.mSuccess = Boolean.FALSE;
        }
      }
          catch(Throwable e)
          {         
            // Catching Throwable, Errors included, keeps any failure from escaping the worker
            // thread; the error is kept for the dispatcher to report.
            this.mSuccess = Boolean.FALSE;
            this.mThrowable = e;
          }
          finally
          {
            if(bPushedLine)
            {
              // Popping in finally keeps the worker thread's development line stack balanced even
              // when processItem throws, since the same thread runs later jobs.
              WorkingContext.popDevelopmentLine();
            }
          }

  } // end of method invoke

  /**
   * Creates a new job for the given item
   */
  public ProcessItemJob(Context pContext,
      RepositoryItem pItem,
      OutputItemSpecifier pSpecifier,
      LoaderImpl pLoader)
  {
    this.mContext = pContext;
    this.mItem = pItem;
    this.mSpecifier = pSpecifier;
    this.mLoader = pLoader;
    // Read here on the dispatching thread because the worker thread that later runs invoke has its
    // own working context.
    this.mDevelopmentLine = WorkingContext.getCurrentDevelopmentLine();
  }

  /**
   * For debugging purposes
   */
  @Override
  public String toString()
  {
    // Adds the context, item and specifier to the base description.
    StringBuilder sb = new StringBuilder(super.toString());
    sb.append("["); //$NON-NLS-1$
    sb.append("context="); //$NON-NLS-1$
    sb.append(this.mContext);
    sb.append(",item="); //$NON-NLS-1$
    sb.append(this.mItem);
    sb.append(",specifier="); //$NON-NLS-1$
    sb.append(this.mSpecifier);
    sb.append("]"); //$NON-NLS-1$
    return sb.toString();
  }
}
