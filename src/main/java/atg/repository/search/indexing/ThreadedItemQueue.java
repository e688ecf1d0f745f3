package atg.repository.search.indexing;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.dtm.TransactionDemarcation;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.LoggingFormatter;
import atg.repository.MembershipContext;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.repository.search.TransactionWrapper;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.transaction.TransactionManager;

/**
 * This class processes a Repository Query in separate threads to return
 * batches of RepositoryItems rather than a single RepositoryItem.  There are
 * two stages to the processing.  First, an idRange query is run that loops
 * through the result set in batches and creates a queue of IdRange objects.
 * These IdRanges specify a [first,last] tuple of repository item id values.
 * Second, another thread sends queries to execute ranges to retrieve
 * RepositoryItems.  Multiple RepositoryItems are then returned to the client
 * threads.  Arguments:
 * <ul>
 * <li>itemDescriptor - the item descriptor to query.  Used to get the RQL
 * query builder for the id range query.
 * <li>idPropertyDescriptor - the id propery descriptor for the items.  Used
 * to get the Id property name to use in the id range query.
 * <li>rangeSize - the number of items per id range to query in the idRanges
 * queries and for the item range queries.
 * </ul>
 */
public
class ThreadedItemQueue
  extends LoggingFormatter
{
  //------------------------------------
  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ThreadedItemQueue.java#4 $$Change: 1179550 $";
  //------------------------------------

  private static final RepositoryItem EMPTY_RESULT[] = new RepositoryItem[0];

  //
  // ConfigT
  //

  private GSAItemDescriptor mItemDescriptor;
  private RepositoryPropertyDescriptor mIdPropertyDescriptor;

  /**
   * The query to use as the base query.
   */
  private Query mBaseQuery;

  private int mRangeSize;
  /**
   * The bounded BlockingQueue of item batches handed to the client threads.
   */
  private LinkedBlockingQueue<RepositoryItem[]> mItemQueue;

  /**
   * This is the batch size in which IdRanges are created.
   */
  private int mBatchSize = 4;

  //
  // Local variables
  //

  private LinkedBlockingQueue<IdRange> mRangeQueue;
  /**
   * Thread object for creating IdRanges.
   */
  private Thread mCreateIdRangesThread;
  private Thread mProcessRangesThread;

  /**
   * Objects to synchronize on when a worker thread clears its reference.
   */
  private Object mCreateIdRangesLock = new Object();
  private Object mProcessRangesLock = new Object();

  /**
   * Threads that are taking from the ItemQueue to process.
   */
  private LinkedList<Thread> mTakers = new LinkedList<Thread>();

  private Set<MembershipContext> mMembershipContexts;

  /**
   * Constructor that initializes the ItemQueue and the range and item lists,
   * setting their sizes from the ThreadedItemQueue specified settings for the
   * size of the lists and the range size.
   */
  public
  ThreadedItemQueue(GSAItemDescriptor pItemDescriptor
                    ,RepositoryPropertyDescriptor pIdPropertyDescriptor
                    ,int pRangeSize
                    ,int pItemQueueSize
                    ,ApplicationLogging pLogger)
  {
    super(pLogger);

    // A capacity of 1 or less is rejected, so the item queue always holds at least two batches
    // before processRanges() has to wait.
    if (pItemQueueSize <= 1)
    {
      throw new IllegalArgumentException("itemQueueSize must be positive");
    }

    // The range queue is unbounded, so createIdRanges() can run ahead of processRanges() without
    // waiting for it to catch up.
    mRangeQueue = new LinkedBlockingQueue<IdRange>();

    mItemDescriptor = pItemDescriptor;
    mIdPropertyDescriptor = pIdPropertyDescriptor;

    /**
     * Validation: if the range size is 1 then the first and last items in idRanges
     * have to be inclusive.  This results in duplicate calls.  Therefore, we
     * require at least 10 rows per range.
     */
    mRangeSize = Math.max(10, pRangeSize);

    // The item queue is bounded, so processRanges() blocks in put() once pItemQueueSize batches
    // are waiting. This holds back further item queries until client threads take.
    mItemQueue = new LinkedBlockingQueue<RepositoryItem[]>(pItemQueueSize);
  }

  public int getBatchSize() { return mBatchSize; }
  public void setBatchSize(int pBatchSize) { mBatchSize = pBatchSize; }


  /**
   * Sets the query to use as the base query.  If it is null, the
   * queryBuilder.createUnconstrainedQuery() method supplies the base query.
   * @throws IllegalStateException if called after start is started
   */
  public void setBaseQuery(Query pBaseQuery) {
    // Both references are cleared when the worker threads finish, so the base query can be
    // replaced again once a run has completed.
    if (mCreateIdRangesThread != null || mProcessRangesThread != null) {
      throw new IllegalStateException("Cannot set base query after calling start()");
    }
    mBaseQuery = pBaseQuery;
  }
  public Query getBaseQuery() { return mBaseQuery; }
  
  public void setMembershipContexts(Set<MembershipContext> pContexts)
  {
    mMembershipContexts = pContexts;
  }
  public Set<MembershipContext> getMembershipContexts()
  {
    return mMembershipContexts;
  }

  /**
   * Returns the Throwable that caused the threads to terminate.
   * @return the exception that cause processing to terminate.
   */
  public Throwable getTerminatingException() { return mTerminatingException; }

  /**
   * Starts the threads that build the id range queue and process the ranges.
   * @exception IllegalStateException if in process, should be allready stopped.
   */
  public
  void start()
  {
    // Only the worker threads clear these references, so start() may be called again only after
    // both have finished. stop() waits for that.
    if ((mCreateIdRangesThread != null) || (mProcessRangesThread != null))
    {
      throw new IllegalStateException("Allready running, cannot start()");
    }

    vlogTrace("ThreadedItemQueue.start()");

    mCreateIdRangesThread = new Thread()
          {
            public void run()
            {
              try
              {
                pushMembershipContexts();
                createIdRanges();
              }
              catch (InterruptedException ie)
              {
                vlogDebug(ie, "createIdRanges() interrupted");
              }
              catch (Exception ex)
              {
                // Only the first exception reported by either thread is kept; see
                // addTerminatingException().
                addTerminatingException(ex);
                vlogError(ex, "Exception thrown by createIdRanges()");
              }
              finally
              {
                // The reference is cleared before interruptTakers() runs because isDone() treats a
                // null reference as a finished stage. In the other order, the last worker to
                // finish would not count itself done and would leave blocked takers waiting.
                synchronized (mCreateIdRangesLock)
                {
                  vlogDebug("createIdRanges() thread is done");
                  mCreateIdRangesThread = null;
                }
                // This wakes blocked takers only if this was the last stage to finish and the item
                // queue is empty.
                interruptTakers();
              }
            }
          };
    mCreateIdRangesThread.start();

    mProcessRangesThread = new Thread()
          {
            public void run()
            {
              try
              {
                pushMembershipContexts();
                processRanges();
              }
              catch (InterruptedException ie)
              {
                vlogDebug("processRanges() interrupted");
              }
              catch (Exception ex)
              {
                addTerminatingException(ex);
                vlogDebug(ex, "Exception thrown by processRanges()");
              }
              finally
              {
                // This uses the same order as the range creation thread: clear the reference, then
                // release the takers.
                synchronized (mProcessRangesLock)
                {
                  vlogDebug("processRanges() thread is done");
                  mProcessRangesThread = null;
                }
                interruptTakers();
              }
            }
          };
    mProcessRangesThread.start();
  } // start

  /**
   * Stops this processing.  Interrupts the threads that are creating IdRanges
   * and query them for RepositoryItems.  The caller is responsible for
   * operating on the items left in the queue for this object, if desired.
   */
  public
  void stop()
  {
    // Range creation is stopped first, then range processing. join() waits with no timeout. The
    // interrupt also releases processRanges() when it is blocked on a full item queue. Batches
    // already queued stay in the item queue.
    stopThread(mCreateIdRangesThread);
    stopThread(mProcessRangesThread);

    vlogTrace("ThreadedItemQueue.stop()");
  }

  /**
   * Checks all threads and determines if the ThreadedItemQueue is done
   * working.
   * @return true if the provider is done, false otherwise.
   */
  public boolean isDone()
  {
    // Done means both worker threads have finished and every batch has been taken.
    return ((mCreateIdRangesThread == null) &&
            (mProcessRangesThread == null) &&
            (getItemQueue().size() == 0));
  } // isDone

  /**
   * Returns the next RepositoryItem[] from the item queue.  If the provider
   * is already done, an empty array is returned.  If there are no
   * RepositoryItems to return, the thread will block until one is made
   * available or until it is interrupted because processing has finished.
   */
  public RepositoryItem[] take()
    throws InterruptedException
  {
    // EMPTY_RESULT is returned only when processing is already done before waiting. If processing
    // finishes while this thread waits, the wait ends with InterruptedException instead, and
    // callers must treat that as the end of the items.
    if (isDone())
    {
      return EMPTY_RESULT;
    }

    RepositoryItem[] items = null;
    try
    {
      // Add this taker thread to the list of threads that are
      // currently calling take.
      synchronized (mTakers)
      {
        // The thread is registered before it blocks, so that interruptTakers() can find and wake
        // it.
        mTakers.add(Thread.currentThread());
      }
      // Processing may have finished before this thread was registered, in which case no
      // interrupt will arrive to end the wait.
      if (isDone())
      {
        items = EMPTY_RESULT;
        return items;
      }
      vlogDebug("client calling take() with {0} items in item queue",
                getItemQueue().size());

      // Blocks until items are available; interruptTakers() interrupts
      // this call once processing is finished.
      items = getItemQueue().take();
      return items;
    }
    finally
    {
      // Remove this taker thread from the list of threads that are
      // currently calling take.
      synchronized (mTakers)
      {
        // A taker that interruptTakers() already removed was interrupted. If it got its batch
        // anyway, that interrupt is cleared, so it does not cancel the load that takes the batch.
        if (!mTakers.remove(Thread.currentThread()) && items != null)
          Thread.interrupted();
      }

      // If processing is finished, other takers could block forever on
      // the empty queue.  Therefore, check for done and interrupt any
      // waiting threads immediately if that is true.
      if (isDone())
      {
        interruptTakers();
      }
    }
  }

  /**
   * Returns the next RepositoryItems[] from the item queue.  If the provider
   * is already done, an empty array is returned.  If the return value is
   * null, the underlying BlockingQueue's poll timed out.
   */
  public RepositoryItem[] poll(long pTimeout, TimeUnit pTimeUnit)
    throws InterruptedException
  {
    // An empty array means done; null means the timeout expired while processing was still
    // running. Unlike take(), this thread is not registered for interruption and depends on the
    // timeout.
    if (isDone())
    {
      return EMPTY_RESULT;
    }

    return getItemQueue().poll(pTimeout, pTimeUnit);
  }

  /**
   * Return the next RepositoryItems[] but do not remove it from the queue.
   */
  public RepositoryItem[] peek()
  {
    // Returns null when the queue is empty, whether or not processing is done.
    return getItemQueue().peek();
  }

  public int size() { return getItemQueue().size(); }

  // IdRange
  // Helper class for packing id ranges.
  protected static class IdRange
  {
    /**
     * The no-argument constructor builds the terminal marker that ends processRanges(). The other
     * constructors leave mTerminal false and mLastId null until a last item or id is set. The
     * first id is always compared with greater-than-or-equal; mInclusive chooses
     * less-than-or-equal or less-than for the last id.
     */
    protected String mFirstId;
    protected String mLastId;
    protected boolean mInclusive;
    protected boolean mTerminal;

    public IdRange()
    {
      mTerminal = true;
    } // ctor
    public IdRange(RepositoryItem pFirst, boolean pInclusive)
    {
      setFirstItem(pFirst);
      setInclusive(pInclusive);
    } // ctor
    public IdRange(String pFirstId, boolean pInclusive)
    {
      mFirstId = pFirstId;
      setInclusive(pInclusive);
    } // ctor

    public String getFirstId()                     { return mFirstId; }
    public void setFirstItem(RepositoryItem pItem) { mFirstId = pItem.getRepositoryId(); }
    public void setFirstId(String pId)             { mFirstId = pId; }

    public String getLastId()                      { return mLastId; }
    public void setLastItem(RepositoryItem pItem)  { mLastId = pItem.getRepositoryId(); }
    public void setLastId(String pId)              { mLastId = pId; }

    public boolean isInclusive()                   { return mInclusive; }
    public void setInclusive(boolean pInclusive)   { mInclusive = pInclusive; }

    public boolean isTerminal()                    { return mTerminal; }
    public void setTerminal(boolean pTerminal)     { mTerminal = pTerminal; }

    public String toString()
    {
      return ("id range: [" + getFirstId() + ", " + getLastId() + "]" +
              (isInclusive() ? " (inclusive)" : "") +
              " terminal: " + isTerminal());
    } // toString
  } // class IdRange

  //------------------------------------
  // ConfigT
  //------------------------------------

  protected RepositoryPropertyDescriptor getIdPropertyDescriptor()
  {
    return mIdPropertyDescriptor;
  }
  protected String getIdPropertyName()
  {
    return getIdPropertyDescriptor().getName();
  } // getIdPropertyName

  protected GSAItemDescriptor getItemDescriptor()
  {
    return mItemDescriptor;
  }
  protected RepositoryView getRepositoryView()
  {
    return getItemDescriptor().getRepositoryView();
  }
  protected GSARepository getRepository()
  {
    return getItemDescriptor()
      .getGSARepository();
  }
  protected TransactionManager getTransactionManager()
  {
    return getItemDescriptor()
      .getGSARepository().getTransactionManager();
  }

  protected LinkedBlockingQueue<IdRange> getRangeQueue()
  {
    return mRangeQueue;
  }

  protected LinkedBlockingQueue<RepositoryItem[]> getItemQueue()
  {
    return mItemQueue;
  }

  protected int getRangeSize()
  {
    return mRangeSize;
  }

  protected boolean isRangeCreationDone()
  {
    return mCreateIdRangesThread == null;
  }

  //------------------------------------
  // Private variables
  //------------------------------------

  private Throwable mTerminatingException;
  //------------------------------------
  // Methods
  //------------------------------------

  /**
   * Return the query to use as the base query.  Returns the base query that is
   * set via setBaseQuery.  If that return value is null, then uses the queryBuilder 
   * to call queryBuilder.createUnconstrainedQuery().
   */
  protected Query createBaseQuery(QueryBuilder pBuilder) throws RepositoryException
  {
    // This is read on every query, so the range boundary queries and the item queries are filtered
    // by the same base query.
    Query query = getBaseQuery();
    if (query != null) {
      return query;
    }
    else {
      return pBuilder.createUnconstrainedQuery();
    }
  }


  protected synchronized void addTerminatingException(Throwable pThrowable)
  {
    // Keep the first exception that terminated processing.
    if (mTerminatingException == null)
    {
      // Both worker threads may report an exception; later ones are only logged by the caller.
      mTerminatingException = pThrowable;
    }
  }

  protected void interruptTakers()
  {
    // If processing is finished, threads blocked in take() would wait
    // forever on the empty queue.  Therefore, check for done and interrupt
    // any waiting threads immediately if that is true.
    if (isDone() && (getItemQueue().size() == 0))
    {
      // Each thread is removed as it is interrupted, so a later call does not interrupt it again.
      synchronized (mTakers)
      {
        while (mTakers.size() > 0)
        {
          Thread taker = mTakers.removeFirst();
          vlogDebug("Interrupting taker thread: {0}", taker);
          taker.interrupt();
        }
      }
    }
  }

  protected void stopThread(Thread pThread)
  {
    // The thread may never have been started or may already have ended.
    if (pThread == null)
    {
      vlogDebug("stopThread() pThread is null");
      return;
    }

    vlogDebug("Interrupting thread: {0}", pThread);
    pThread.interrupt();
    vlogDebug("Joining thread: {0}", pThread);
    try
    {
      pThread.join();
    }
    catch (InterruptedException ie)
    {
      // An interrupted join is logged, and stopping continues with the next thread.
      vlogDebug(ie, "Interrupted joining thread: {0}", pThread);
    }
    vlogDebug("Joined thread: {0}", pThread);
  } // stopThread

  protected SortDirectives buildIdRangesSortDirectives(String pIdPropertyName)
  {
    // sd: used to create list of SortDirectives for sorting the results
    // returned by the repository query (direction 1: ascending)
    SortDirective sd = new SortDirective(pIdPropertyName,
                                              SortDirective.DIR_ASCENDING);
    SortDirectives sds = new SortDirectives();
    // Ascending id order is required. addIdRanges() treats consecutive results as range
    // boundaries, and the next boundary query continues strictly after the last id seen.
    sds.addDirective(sd);

    return sds;
  } // buildIdRangesSortDirectives

  protected void pushMembershipContexts()
  {
    Set<MembershipContext> contexts = getMembershipContexts();
    
    // Membership contexts are only pushed in the worker threads that use
    // the repository; the calling thread is expected to maintain its own.
    if (contexts != null && contexts.size() > 0)
    {
      MembershipContext.pushMembershipContexts(contexts);
    }
  }
  
  /**
   * Private helper method to make IdRanges.
   */
  protected RepositoryItem addIdRanges(List<RepositoryItem> pItems)
    throws RepositoryException,
           InterruptedException
  {
    // pItems are the result of a repository query executed with options
    // to optimize the call into batches of values.  From this result set
    // pick repositoryID pairs to create the range queries that are run
    // by the range processing thread
    vlogDebug("ids == {0}, size={1}", pItems, pItems.size());
    if (pItems.isEmpty()) {
      return null;
    }

    int size = pItems.size();
    // A single row gives an inclusive range from that item to itself.
    IdRange idr = new IdRange(pItems.get(0), (size == 1 ? true : false));
    // One or two rows end range creation, because returning null stops the loop in
    // createIdRanges().
    if (size <= 2)
    {
      // This range goes all the way to the end of the query,
      // complete it in this method.
      idr.setLastItem(pItems.get(size-1));
      idr.setInclusive(true);
      getRangeQueue().put(idr);
      vlogDebug("Adding final range: {0}", idr);
    }
    else
    {
      RepositoryItem item = null;
      // Example with rows a, b, c, d: this queues [a, b), [b, c) and [c, d] and returns d. Only
      // the range ending at the last row is inclusive, because the next boundary query asks for
      // ids strictly greater than d. Every lower bound is included, so b and c are each covered
      // once.
      for (int ii = 1; ii < pItems.size(); ii++)
      {
        item = pItems.get(ii);
        idr.setLastItem(item);
        vlogDebug("Adding range: {0}", idr);
        getRangeQueue().put(idr);
        // The IdRange created in the final iteration is never queued.
        idr = new IdRange(item, ( ( ii == (pItems.size() - 2)) ? true : false ));
      }
      // The last item is where the next id range query continues
      return item;
    }
    return null;
  } // addIdRanges
  
  protected QueryOptions buildIdRangesQueryOptions(SortDirectives pSds, int pBatchNum)
  {
    // Batch Size
    int batchCount = (getRangeSize() * getBatchSize());
    // Every window starts at index 0 because the query itself is limited to ids after the last
    // item returned. Example: range size 100 and batch size 4 give rows 0 to 400.
    int startIndex = 0;
    int endIndex = startIndex + batchCount;
    vlogDebug("batchCount:{0}, startIndex:{1}, endIndex:{2}",batchCount,startIndex,endIndex);
    return new QueryOptions(startIndex, // start index
                            endIndex, // end index
                            getRangeSize(), // result size
                            pSds, // sort directives
                            null); // props to retrieve
  } // buildIdRangesQueryOptions

  /**
   * Create the query for the id ranges.
   */
  protected Query createIdRangeQuery(RepositoryItem pLast) throws RepositoryException {
    QueryBuilder qb = getRepositoryView().getQueryBuilder();
    
    // Create the base query
    Query base = createBaseQuery(qb);
    
    // If there is not last item, return the base query
    if (pLast == null) {
      // With no last item, the first window starts at the lowest id.
      return base;
    }

    // Comparison 7: id greater than the last item's id
    return qb.createAndQuery(new Query[] {
      base, qb.createComparisonQuery(qb.createPropertyQueryExpression(getIdPropertyName())
                                     ,qb.createConstantQueryExpression(pLast.getRepositoryId())
                                     ,QueryBuilder.GREATER_THAN)
    });

  }

  protected List<RepositoryItem> executeIdRangesQuery(final RepositoryItem pItem,
                                                      final QueryOptions pQueryOptions)
    throws RepositoryException, Exception
  {
    return new TransactionWrapper<List<RepositoryItem>>(getTransactionManager(),TransactionDemarcation.NOT_SUPPORTED)
      {
        @Override
        public List<RepositoryItem> inTransaction()
          throws Exception
        {
          RepositoryItem[] result = (getItemDescriptor()
                                     .getRepositoryView()
                                     .executeQuery(createIdRangeQuery(pItem)
                                                   ,pQueryOptions));

          // A null result becomes an empty list, which addIdRanges() treats as the end of range
          // creation.
          return ((result == null) ? new LinkedList<RepositoryItem>() : Arrays.asList(result));
        }
      }.transact();
  } // executeIdRangesQuery

  protected void createIdRanges()
    throws RepositoryException,
           InterruptedException,
           Exception
  {
    try
    {
      SortDirectives sds = buildIdRangesSortDirectives(getIdPropertyName());
      RepositoryItem lastItem = null;
      int ii = 0;

      // The loop also ends when stop() interrupts this thread.
      while (!Thread.currentThread().isInterrupted())
      {
        QueryOptions qo = buildIdRangesQueryOptions(sds, ii);
        // These query options and the fact that we won't be running the query more than once
        // dictate that we shouldn't cache the query.
        qo.setDoNotCacheQuery(true);
        qo.setSortDirectives(sds);

        // Run the Query
        vlogDebug("ii={0}, lastItem={1}, query options={2}", ii, lastItem, qo);
        // Each window of boundary ids is read in its own transaction.
        lastItem = addIdRanges(executeIdRangesQuery(lastItem,
                                                    qo));

        if (lastItem == null)
        {
          // Null return value from addIdRanges is interpreted as meaning
          // that this iteration didn't return enough rows to continue,
          // which means that this is the last iteration of the loop.
          return;
        }
        ii++;
      } // while
    }
    finally
    {
      // Reaching this point either means that things finished properly,
      // or that the thread was interrupted from stop(), or that an
      // exception occured causing the thread to terminate.
      // In any case, add a sentry value to shut down the range
      // processing thread query'ing for the items.
      getRangeQueue().put(new IdRange());
    }
  } // createIdRanges


  protected Query createProcessRangesQuery(IdRange pRange)
    throws RepositoryException
  {
    // This is the item query for one range. Example: [b, c) becomes id >= b and id < c, ANDed with
    // the base query; an inclusive range uses id <= c instead.
    QueryBuilder qb = getRepositoryView().getQueryBuilder();

    // Comparisons: 9 greater than or equal, 8 less than or equal, 6 less than
    return qb.createAndQuery(new Query[] {
      createBaseQuery(qb),
      qb.createComparisonQuery(qb.createPropertyQueryExpression(getIdPropertyName())
                               ,qb.createConstantQueryExpression(pRange.getFirstId())
                               ,QueryBuilder.GREATER_THAN_OR_EQUALS)
      ,qb.createComparisonQuery(qb.createPropertyQueryExpression(getIdPropertyName())
                                ,qb.createConstantQueryExpression(pRange.getLastId())
                                ,pRange.isInclusive() ? QueryBuilder.LESS_THAN_OR_EQUALS : QueryBuilder.LESS_THAN)
    });
  } // createProcessRangesQuery

  protected void processRanges()
    throws RepositoryException,
           InterruptedException,
           Exception
  {
    while (!Thread.currentThread().isInterrupted())
    {
      // Returns without waiting when range creation has finished and no ranges are left to take.
      if ((getRangeQueue().size() == 0) && isRangeCreationDone())
      {
        // The range queue is empty and all the ranges have been created.
        vlogDebug("ProcessRanges() returning because queue is empty and range creation is done");
        return;
      }

      vlogDebug("ProcessRanges() calling take() with {0} items in range queue",
                getRangeQueue().size());
      // Blocks until a range or the terminal marker arrives, or until stop() interrupts this
      // thread.
      IdRange idRange = getRangeQueue().take();

      if (idRange != null)
      {
        vlogDebug("ProcessRanges() took range: {0}", idRange);
        if (idRange.isTerminal())
        {
          // The terminal range marks the end of range creation; the
          // item queue should drain on out.
          return;
        }

        //------------------------------------------------
        // Execute query for current range
        final IdRange trRange = idRange;
        // Each range is read in its own transaction. An exception here ends processing, and only
        // the batches already queued remain.
        RepositoryItem[] items =
          new TransactionWrapper<RepositoryItem[]>(getTransactionManager(),TransactionDemarcation.NOT_SUPPORTED)
          {
            @Override
            public RepositoryItem[] inTransaction()
              throws RepositoryException
            {
              return (getRepositoryView()
                      .executeQuery(createProcessRangesQuery(trRange)));
            }
          }.transact();
        //------------------------------------------------
        if (items != null)
        {
          // A null result queues nothing for this range.
          vlogDebug("Got: {0}", items.length);
          // Blocks while the item queue is full; see the constructor.
          getItemQueue().put(items);
          vlogDebug("Put: {0}", items.length);
        }
      }
    } // while
  } // processRanges
}
