package atg.repository.search.indexing;

/**
 * Allows a thread to know the context in which it was started.
 */
public interface ContextPropertiedThread 
{
  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ContextPropertiedThread.java#3 $$Change: 1174377 $";
  
  /**
   * Returns the Context most recently passed to setContext for this thread.
   */
  public Context getContext();
  public void setContext(Context pContext);
  
}
