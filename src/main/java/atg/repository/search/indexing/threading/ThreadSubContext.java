/*
 * Per-job Context given to worker threads. The constructor copies the parent's values into this
 * instance, while status, success and failure counters, last activity time, global attributes,
 * generated and deleted document URLs and ids, development line items, index info and start time
 * are all forwarded to the parent. As a result, every worker and the parent see one shared run
 * state, and isRunningInSubThread is always true.
 */
package atg.repository.search.indexing.threading;

import atg.repository.search.indexing.Context;
import atg.repository.search.indexing.ContextStatusEnum;
import atg.search.index.IndexInfo;

import java.util.Map;

/**
 * A copy of the Context that initiated spawned threads; shared state
 * is delegated to the parent context.
 */
@SuppressWarnings("serial")
public class ThreadSubContext
  extends Context
{
  /** Class version string */
  @SuppressWarnings("hiding")
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/threading/ThreadSubContext.java#4 $$Change: 1179550 $";

  /** The context this sub context was copied from. */
  Context mParent;

  //-------------------------------------
  // Constructors
  //-------------------------------------
  /**
   * Constructs a ThreadSubContext. Copies the input context.
   */
  public ThreadSubContext(Context pParent)
  {
    super();
    // Copies the parent's plain values so item-level settings on this instance do not leak into
    // the parent.
    this.copyFrom(pParent);
    this.mParent = pParent;
  }

  @Override
  public void setStatus(ContextStatusEnum pStatus){this.mParent.setStatus(pStatus);}

  @Override
  public ContextStatusEnum getStatus(){ return this.mParent.getStatus();}


  @Override
  public synchronized int getNumSuccesses(){return this.mParent.getNumSuccesses();}
  @Override
  public synchronized void incrementSuccesses(){this.mParent.incrementSuccesses();}

  @Override
  public synchronized int getNumFailures(){return this.mParent.getNumFailures();}
  @Override
  public synchronized void incrementFailures(){this.mParent.incrementFailures();}

  @Override
  public synchronized void setLastActivityPersistedTime(long pLastActivityPersistedTime)
  {
    // Last activity time is shared too, so all workers and the parent read one value.
    this.mParent.setLastActivityPersistedTime(pLastActivityPersistedTime);
  }

  @Override
  public synchronized long getLastActivityPersistedTime(){return this.mParent.getLastActivityPersistedTime(); }


  //-----------------------------------------------
  // Methods to get, set and remove global attributes
  //-----------------------------------------------
  @Override
  public void setGlobalAttribute(String pName, Object pGlobalAttribute){this.mParent.setGlobalAttribute(pName, pGlobalAttribute);}

  @Override
  public Object getGlobalAttribute(String pName){return this.mParent.getGlobalAttribute(pName);}

  @Override
  public Object removeGlobalAttribute(String pName){return this.mParent.removeGlobalAttribute(pName);}

  @Override
  public Map getGlobalAttributes(){return this.mParent.getGlobalAttributes();}

  @SuppressWarnings("unchecked")
  @Override
  public void addGeneratedDocumentURL(String pURL){this.mParent.addGeneratedDocumentURL(pURL);}
  
  @Override
  public boolean hasGeneratedDocumentURL(String pURL){return this.mParent.hasGeneratedDocumentURL(pURL);}

  @SuppressWarnings("unchecked")
  @Override
  public void addDeletedDocumentURL(String pURL){this.mParent.addDeletedDocumentURL(pURL);}
  
  @Override
  public boolean hasDeletedDocumentURL(String pURL){return this.mParent.hasDeletedDocumentURL(pURL);}

  @SuppressWarnings("unchecked")
  @Override
  public boolean addGeneratedDocumentId(String pDocumentId){return this.mParent.addGeneratedDocumentId(pDocumentId);}

  @Override
  public boolean hasGeneratedDocumentId(String pDocumentId){return this.mParent.hasGeneratedDocumentId(pDocumentId);}

  @SuppressWarnings("unchecked")
  @Override
  public void addDeletedDocumentId(String pDocumentId){this.mParent.addDeletedDocumentId(pDocumentId);}

  @Override
  public boolean hasDeletedDocumentId(String pDocumentId){return this.mParent.hasDeletedDocumentId(pDocumentId);}

  @Override
  public void setDevelopmentLineItems(Map pItems){this.mParent.setDevelopmentLineItems(pItems);}
  @Override
  public Map    getDevelopmentLineItems(){return this.mParent.getDevelopmentLineItems();}

  @Override
  public boolean isRunningInSubThread(){return true;}

  @Override
  public IndexInfo getIndexInfo(){return this.mParent.getIndexInfo();}

  @Override
  public Long getIndexingStartTime(){return this.mParent.getIndexingStartTime();}
}
