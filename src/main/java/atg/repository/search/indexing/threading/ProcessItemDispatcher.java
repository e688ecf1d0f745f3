/*
 * Indexes repository items on a pool of worker threads. dispatchProcessItem wraps the caller's
 * Context in a new ThreadSubContext, so status, counters and document records go to that caller's
 * context. It then builds a ProcessItemJob bound to the loader, queues it with the inherited
 * dispatchJob and collects any results already finished without waiting. The base dispatcher
 * creates the workers through createDispatcherThread, up to the cap read from the output
 * configuration. processIndexingResults turns any failure a worker recorded into an
 * IndexingException on the calling thread.
 */
package atg.repository.search.indexing.threading;

import atg.common.util.ThreadDispatcher;
import atg.common.util.ThreadDispatcherThread;
import atg.repository.RepositoryItem;
import atg.repository.search.indexing.Context;
import atg.repository.search.indexing.IndexingException;
import atg.repository.search.indexing.IndexingOutputConfig;
import atg.repository.search.indexing.LoaderImpl;
import atg.repository.search.indexing.specifier.OutputItemSpecifier;
import atg.service.perfmonitor.PerformanceMonitor;

/**
 * The ThreadDispatcher is needed for efficient indexing of various items.
 * 
 */
@SuppressWarnings("serial")
public class ProcessItemDispatcher
    extends ThreadDispatcher
{
  /**-------------------------------------
   * member class fields
   * ------------------------------------- */

  /**
   *  Class version string
   */
  @SuppressWarnings("hiding")
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/threading/ProcessItemDispatcher.java#3 $$Change: 1174377 $";

  /** -------------------------------------
   * member fields
   * ------------------------------------- */
  //-----------------------------------
  /**
   * The loader
   */
  //-----------------------------------
  LoaderImpl mLoader;
  /**
   * @return the LoaderImpl.
   */
  public LoaderImpl getLoader(){
    return mLoader;
  }
  //-----------------------------------
  /**
   * The output configuration
   */
  IndexingOutputConfig mConfig;

  /** -------------------------------------
   * constructors
   * ------------------------------------- */
  private static final String THREAD_NAME_PREFIX = "ProcessItemThread-"; //$NON-NLS-1$

  /**
   * Static and synchronized, so threads created at the same time by any dispatcher instance get
   * distinct numbers: the first call returns "ProcessItemThread-0", the next
   * "ProcessItemThread-1".
   */
  private static synchronized String nextThreadName()
  {
    return THREAD_NAME_PREFIX+threadInitNumber++;
  }

  /**
   * Shared by every instance and never reset, so names keep counting across all dispatchers in the
   * JVM.
   */
  private static int threadInitNumber = 0;

  /**
   * The constructor
   */
  public ProcessItemDispatcher(LoaderImpl pLoader, IndexingOutputConfig pConfig)
  {
    // The loader and its transaction manager go to the base dispatcher before any field here is
    // set.
    super(pLoader,pLoader.getTransactionManager(),true);
    mLoader = pLoader;
    mConfig = pConfig;

    // pConfig must be non-null; its value overrides the base class's thread limit.
    mMaxThreads = mConfig.getMaxNumberProcessItemThreads();
  }


  /**
   * Factory hook the base dispatcher calls whenever it needs another worker.
   */
  protected ThreadDispatcherThread createDispatcherThread()
  {
     return new ProcessItemThread(this, nextThreadName());
  }

  /** -------------------------------------
   * public methods
   * ------------------------------------- */

   /**
    * Creates a new job and dispatches it to the worker threads.
    */
   public void dispatchProcessItem(Context pContext, RepositoryItem pItem, OutputItemSpecifier pSpecifier)
      throws IndexingException
     {
        String CLASS_NAME = getClass().getName();
        String PERF_PARAM = "dispatchProcessItem"; //$NON-NLS-1$
        try
        {
          PerformanceMonitor.startOperation(CLASS_NAME, PERF_PARAM);
          // Each job gets its own sub context, so per-item values copied from pContext are not
          // shared between workers.
          ThreadSubContext contextSub = new ThreadSubContext(pContext);
          ProcessItemJob job = new ProcessItemJob(contextSub,pItem,pSpecifier,this.getLoader());
          this.dispatchJob(job);
          // Passing false only drains jobs that have already completed, so a failure in an earlier
          // item is raised on a later dispatch call.
          processIndexingResults(false);
        }
        finally {PerformanceMonitor.endOperation(CLASS_NAME, PERF_PARAM);}
        } // end of method dispatchProcessItem

   public void processIndexingResults(boolean pUntilAllProcessed)
       throws IndexingException
      {
        // A null result means no finished job reported an error. An IndexingException is rethrown
        // as it is, and any other Throwable is wrapped, so callers only ever see
        // IndexingException.
        Throwable tResult = this.processResults(pUntilAllProcessed);
        if (tResult!=null)
        {
          if(tResult instanceof IndexingException)
          {
            throw (IndexingException)tResult;
          }
          throw new IndexingException(tResult);
        }
      }
}
