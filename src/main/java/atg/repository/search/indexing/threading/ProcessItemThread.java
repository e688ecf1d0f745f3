/*
 * Worker thread type that ProcessItemDispatcher creates; it only passes its dispatcher and a
 * generated name to the base thread, which supplies the run behavior.
 */
package atg.repository.search.indexing.threading;

import atg.common.util.ThreadDispatcher;
import atg.common.util.ThreadDispatcherThread;

@SuppressWarnings("serial")
public class ProcessItemThread
  extends ThreadDispatcherThread
{

  //-------------------------------------
  /** Class version string */
  @SuppressWarnings("hiding")
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/threading/ProcessItemThread.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Constructors
  //-------------------------------------
  /**
   * Creates a new ProcessItemThread.
   */
  public ProcessItemThread(ThreadDispatcher pDispatcher, String pThreadName)
  {
    super(pDispatcher,pThreadName);
  }
}
