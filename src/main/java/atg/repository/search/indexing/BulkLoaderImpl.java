package atg.repository.search.indexing;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.beans.DynamicPropertyDescriptor;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemGroup;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryUtils;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.repository.search.indexing.specifier.OutputItemSpecifier;
import atg.search.index.IndexInfo;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.service.util.CurrentDate;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.exceptions.VersionException;
import atg.xml.jaxb.JaxbInvoker;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;

/**
 *  This class is a subcomponent that takes care of bulk loading repository 
 *  items for an OutputConfig.
 *  
 */

public class BulkLoaderImpl extends LoaderImpl implements BulkLoader {

  public static String CLASS_VERSION = 
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/BulkLoaderImpl.java#4 $$Change: 1179550 $";

  protected static final RepositoryItem[] EMPTY_REPOSITORY_ARRAY = new RepositoryItem[0];

  //-------------------------------------
  // property: CurrentDate
  private CurrentDate mCurrentDate;
  /**
   * Set the CurrentDate property.
   * @param pCurrentDate the CurrentDate to set.
   */
  public void setCurrentDate(CurrentDate pCurrentDate) {
    mCurrentDate = pCurrentDate;
  } // setCurrentDate(CurrentDate)
  /**
   * Get the CurrentDate property.
   * @return CurrentDate the CurrentDate.
   */
  public CurrentDate getCurrentDate() {
    return mCurrentDate;
  } // getCurrentDate()

  //-------------------------------------
  // property: JaxbUnmarshaller
  JaxbInvoker mJaxbUnmarshaller;
  /**
   * Set the JaxbUnmarshaller property.
   * @param pJaxbUnmarshaller the JaxbUnmarshaller to set.
   */
  public void setJaxbUnmarshaller(JaxbInvoker pJaxbUnmarshaller) {
    mJaxbUnmarshaller = pJaxbUnmarshaller;
  } // setJaxbUnmarshaller(JaxbInvoker)
  /**
   * Get the JaxbUnmarshaller property.
   * @return JaxbInvoker the JaxbUnmarshaller.
   */
  @Override
  public JaxbInvoker getJaxbUnmarshaller() {
    return mJaxbUnmarshaller;
  } // getJaxbUnmarshaller()

  //-------------------------------------
  // property: PagedQuerySize
  int mPagedQuerySize = 5000;
  /**
   * Set the PagedQuerySize property.
   * @param pPagedQuerySize the PagedQuerySize to set.
   */
  public void setPagedQuerySize(int pPagedQuerySize) {
    mPagedQuerySize = pPagedQuerySize;
  } // setPagedQuerySize(int)
  /**
   * Get the PagedQuerySize property.
   * @return int the PagedQuerySize.
   */
  public int getPagedQuerySize() {
    return mPagedQuerySize;
  } // getPagedQuerySize()

  //---------------------------------------------------------------------------
  // property: GcCallingRangeSize
  int mGcCallingRangeSize = 0;
  /**
   * @param pGcCallingRangeSize the GcCallingRangeSize to set
   */
  public void setGcCallingRangeSize (int pGcCallingRangeSize) { mGcCallingRangeSize = pGcCallingRangeSize; }
  /**
   * @return the GcCallingRangeSize
   */
  public int getGcCallingRangeSize () { return mGcCallingRangeSize; }

  //---------------------------------------------------------------------------
  /**
   * Will try to claim the configuration over a specified period of
   * time, retrying on failure to claim until the timeout is reached.
   * Call will fail once the timeout has passed.
   *
   * @param pOutputConfig the configuration to run
   * @param pDocSubSession the document submitter session to use, or null
   *    if loader should use the one defined in the output config, or
   *    none at all if there is no document submitter
   * @param pTimeoutMinutes number of minutes to wait and retry loop
   * @exception IndexingException if an error occurs
   * @exception ConfigurationClaimedIndexingException if 
   *  another config loader is already working on this config.
   */
  @Override
  public BulkLoaderResults bulkLoadWithRetry (IndexingOutputConfig pOutputConfig, 
                                   DocumentSubmitterSession pDocSubSession,
                                   int pTimeoutMinutes, IndexInfo pIndexInfo)
      throws IndexingException
  {
    //---------------------------------------------------------------------------
    // Record the date before I start in so I can see if someone else has
    //  done the bulk load so I won't need to.
    //---------------------------------------------------------------------------
    Date dateLast = getConfigStatePersister().getLastFullIndexTime (pOutputConfig.getAbsoluteName(), pIndexInfo.getContentId());

    //---------------------------------------------------------------------------
    // Start the loop.
    //---------------------------------------------------------------------------
    boolean bTry = true;
    // The deadline is computed once, in milliseconds. For example, 5 minutes gives 5*60*1000 =
    // 300000 ms. With 30-second sleeps, that allows about ten retries.
    long msecEnd = System.currentTimeMillis() + (pTimeoutMinutes*60*1000);
    while (bTry) {
      bTry = false;

      try {
        // bulkLoad is called with a null query and pDeleteGenerations = false. This path therefore
        // never deletes generation changes unless the config forces it.
        return bulkLoad (pOutputConfig, null, pDocSubSession, false, pIndexInfo);
      } catch (ConfigurationClaimedIndexingException e) {
        if (isLoggingDebug()) {
          logDebug ("Another configuration is currently claiming configuration " + pOutputConfig.getAbsoluteName());
        }

        // The deadline is checked only after a failed attempt, before sleeping. An attempt that
        // started just before the deadline may still run past it.
        if (System.currentTimeMillis() >= msecEnd)
          throw e;

        bTry = true;
      } catch (DocSubmitterBusyIndexingException e) {
        if (isLoggingDebug()) {
          logDebug ("The document submitter is currently busy, waiting before attempt to load configuration " + pOutputConfig.getAbsoluteName());
        }

        if (System.currentTimeMillis() >= msecEnd)
          throw e;

        bTry = true;
      }

      //---------------------------------------------------------------------------
      // If I'm going to try again, sleep for 30 seconds.
      //---------------------------------------------------------------------------
      if (bTry) {
        try {
          if (isLoggingDebug()) {
            logDebug ("Sleeping before retry of bulkLoading of " + pOutputConfig.getAbsoluteName());
          }
          // The sleep is a fixed 30 seconds between attempts. An interrupt only shortens that
          // wait; the loop goes on retrying until the deadline.
          Thread.currentThread().sleep (30000l);
        } catch (InterruptedException e) {
          // Don't care
        }
      }

      //---------------------------------------------------------------------------
      // If I am still going to try, check to see if someone else has done the 
      //  bulk load for me.
      //---------------------------------------------------------------------------
      if (bTry) {
        Date dateCur = getConfigStatePersister().getLastFullIndexTime (pOutputConfig.getAbsoluteName(), pIndexInfo.getContentId());
        // dateLast was read before the first attempt. Any new, non-null last-full-index time means
        // another loader finished a full load while this one waited. The method then returns at
        // once, marked unnecessary, without claiming anything.
        if (dateCur != null && !dateCur.equals (dateLast)) {
          //---------------------------------------------------------------------------
          // Someone must have done it, no need to for me to waste my time.
          //---------------------------------------------------------------------------
          BulkLoaderResults blr = new BulkLoaderResults();
          blr.setBulkLoadUnnecessary (true);
          blr.setIndexInfo (pIndexInfo);
          return blr;
        }
      }
    }

    //---------------------------------------------------------------------------
    // Fall back to an empty result.
    //---------------------------------------------------------------------------
    BulkLoaderResults blr = new BulkLoaderResults();
    // This is reached only if the loop ends without returning or throwing. The result has no
    // generation and is not marked unnecessary.
    blr.setIndexInfo (pIndexInfo);
    return blr;
  }

  //---------------------------------------------------------------------------
  /**
   * Runs the BulkLoad process.  This should only be used for one-shot 
   * loading->indexing->transporting processes.  Otherwise, use path:
   * IndexingAdmin->Indexing->IndexingConfigurations.
   * <p>
   * Call returns after the loading process has finished.
   * To determine if the data was loaded successfully by this process, 
   * the caller should call the BulkLoaderResults object returned
   * by this method's isSuccessful() method.
   *   
   * @param pOutputConfig the configuration to run
   * @exception IndexingException if an error occurs
   * @exception ConfigurationClaimedIndexingException if 
   *  another config loader is already working on this config.
   */
  @Override
  public BulkLoaderResults bulkLoad(IndexingOutputConfig pOutputConfig)
      throws IndexingException {
    return bulkLoad (pOutputConfig, null);
  }

  //---------------------------------------------------------------------------
  /**
   * Runs the BulkLoad process.  This should only be used for one-shot 
   * loading->indexing->transporting processes.  Otherwise, use path:
   * IndexingAdmin->Indexing->IndexingConfigurations.
   * <p>
   * Call returns after the loading process has finished.
   * To determine if the data was loaded successfully by this process, 
   * the caller should call the BulkLoaderResults object returned
   * by this method's isSuccessful() method.
   *   
   * @param pOutputConfig the configuration to run
   * @param pQuery the query to use to select which items to load, or
   *    null for unfiltered query
   * @exception IndexingException if an error occurs
   * @exception ConfigurationClaimedIndexingException if 
   *  another config loader is already working on this config.
   */
  @Override
  public BulkLoaderResults bulkLoad(IndexingOutputConfig pOutputConfig, Query pQuery)
      throws IndexingException {
    return bulkLoad (pOutputConfig, pQuery, null);
  }

  //---------------------------------------------------------------------------
  /**
   * Return a query options that can be used to perform a paged query.
   *
   * @param pRepoIdPropName the Name of the property to use to query/sort on.
   * @return the QueryOptions
   */
  protected QueryOptions getPagedQueryOptions(String pRepoIdPropName)
  {
    // Sort on the given property
    SortDirectives sortDirs = new SortDirectives();
    sortDirs.addDirective(new SortDirective(pRepoIdPropName));
      
    // Every page is read from offset 0 with at most getPagedQuerySize() rows. Earlier pages are
    // excluded by the comparison on the last ID, not by an offset. Sorting on that same ID makes
    // the last item of each page the right place to continue from.
    QueryOptions qoResult = new QueryOptions(0, getPagedQuerySize(), sortDirs, null);
    return qoResult;
  }

  //---------------------------------------------------------------------------
  /**
   * Try to get a query that can be used to perform a paged query.
   *
   * @param pView the view to create the query for
   * @param pGroup contains query for which items to load or null if all items
   * @param pLastRepositoryId the item repository ID from the previous paging or, initially, null
   * @return the Query or null if cannot generate a query.
   *
   * @deprecated
   */
  @Deprecated
  protected Query getPagedQuery(RepositoryView pView, RepositoryItemGroup pGroup, Object pLastRepositoryId)
  {
    //---------------------------------------------------------------------------
    // Get descriptor:
    //---------------------------------------------------------------------------
    RepositoryItemDescriptor riDesc;
    try {
      riDesc = pView.getItemDescriptor();
    } catch (RepositoryException e) {
      if (isLoggingError())
        logError (e);
      return null;
    }

    //---------------------------------------------------------------------------
    // A descriptor with a composite key cannot be queried for with a range query 
    //  on the key.
    //---------------------------------------------------------------------------
    if (riDesc.hasCompositeKey()) {
      if (isLoggingDebug ())
        logDebug ("Cannot generate paged query because of composite key.");
      // A composite key has no single property to sort and compare on, so paging is not possible.
      return null;
    }

    //---------------------------------------------------------------------------
    // Can't run paged query if cannot get query builder.
    //---------------------------------------------------------------------------
    if (pView.getQueryBuilder() == null) {
      if (isLoggingDebug ())
        logDebug ("Cannot generate paged query because cannot get query builder.");
      return null;
    }

    try {
      QueryBuilder qbuilder = pView.getQueryBuilder();

      //---------------------------------------------------------------------------
      // Queries that are good to build on...
      //---------------------------------------------------------------------------
      Query queryBase;

      //---------------------------------------------------------------------------
      // If there is no query to build on...
      //---------------------------------------------------------------------------
      if (pGroup == null) {
        //---------------------------------------------------------------------------
        // ... then create one that's unconstrained.
        //---------------------------------------------------------------------------
        queryBase = qbuilder.createUnconstrainedQuery();
      } else {
        //---------------------------------------------------------------------------
        // ... else must have query in it already.
        //---------------------------------------------------------------------------
        queryBase = pGroup.getGroupQuery();

        //---------------------------------------------------------------------------
        // If cannot get query from group ...
        //---------------------------------------------------------------------------
        if (queryBase == null) {
          if (isLoggingDebug ())
            logDebug ("Cannot generate paged query because cannot get repository item group query.");
          return null;
        }
      }

      //---------------------------------------------------------------------------
      // In order to get a query, must have a RepositoryItem ID property
      //---------------------------------------------------------------------------
      RepositoryPropertyDescriptor pdescRepoId = getRepositoryIdPropertyDescriptor (riDesc);
      if (pdescRepoId == null) {
        if (isLoggingDebug ())
          logDebug ("Cannot generate paged query because could not find property for repository ID.");
        return null;
      }

      //---------------------------------------------------------------------------
      // The resulting query
      //---------------------------------------------------------------------------
      Query queryResult;

      //---------------------------------------------------------------------------
      // If there is a starting point for this iteration...
      //---------------------------------------------------------------------------
      if (pLastRepositoryId == null)
        //---------------------------------------------------------------------------
        // ... and there is not a last repository ID, we are starting the iterating
        //  so just use base query.
        //---------------------------------------------------------------------------
        queryResult = queryBase;
      else {
        //---------------------------------------------------------------------------
        // ... otherwise add a comparison against the last repository ID.
        //---------------------------------------------------------------------------
        Query queryComparison = 
          qbuilder.createComparisonQuery (qbuilder.createPropertyQueryExpression (pdescRepoId.getName()), 
                                          qbuilder.createConstantQueryExpression (pLastRepositoryId), 
                                          7);

        //---------------------------------------------------------------------------
        // The result is a combination of my already-good query plus an AND with the 
        //  comparison expression.
        //---------------------------------------------------------------------------
        queryResult = qbuilder.createAndQuery (new Query[] { queryBase, queryComparison });
      }

      //---------------------------------------------------------------------------
      // Return the results of the preceding work.
      //---------------------------------------------------------------------------
      return queryResult;

    } catch (RepositoryException e) {
      if (isLoggingError ())
        logError (e);
      return null;
    }
  }

  //---------------------------------------------------------------------------
  /**
   * Try to get a query that can be used to perform a paged query.
   *
   * @param pView the view to create the query for
   * @param pGroup contains query for which items to load or null if all items
   * @param pLastRepositoryId the item repository ID from the previous paging or,
   *                          initially, null
   * @return the Query or null if cannot generate a query.
   */
  protected Query getPagedQuery(RepositoryView pView, RepositoryItemGroup pGroup,
                                Object pLastRepositoryId,
                                IndexingOutputConfig pIndexingOutputConfig)
  {
    //---------------------------------------------------------------------------
    // Get descriptor:
    //---------------------------------------------------------------------------
    RepositoryItemDescriptor riDesc;
    try {
      riDesc = pView.getItemDescriptor();
    } catch (RepositoryException e) {
      if (isLoggingError())
        logError (e);
      return null;
    }

    //---------------------------------------------------------------------------
    // A descriptor with a composite key cannot be queried for with a range query 
    //  on the key.
    //---------------------------------------------------------------------------
    if (riDesc.hasCompositeKey()) {
      if (isLoggingDebug ())
        logDebug ("Cannot generate paged query because of composite key.");
      return null;
    }

    //---------------------------------------------------------------------------
    // Can't run paged query if cannot get query builder.
    //---------------------------------------------------------------------------
    if (pView.getQueryBuilder() == null) {
      if (isLoggingDebug ())
        logDebug("Cannot generate paged query because cannot get query builder.");
      return null;
    }

    try {
      // The config's bulk load query is built with a null base query, so each page uses the same
      // filter. An IndexingException from it means no paged query.
      Query query = pIndexingOutputConfig.getBulkLoadQuery(pView, null);

      //---------------------------------------------------------------------------
      // In order to get a query, must have a RepositoryItem ID property
      //---------------------------------------------------------------------------
      RepositoryPropertyDescriptor pdescRepoId = getRepositoryIdPropertyDescriptor(riDesc);
      if (pdescRepoId == null) {
        if (isLoggingDebug ())
          logDebug("Cannot generate paged query because could not find property for repository ID.");
        return null;
      }

      //---------------------------------------------------------------------------
      // The resulting query
      //---------------------------------------------------------------------------
      Query queryResult;

      //---------------------------------------------------------------------------
      // If there is a starting point for this iteration...
      //---------------------------------------------------------------------------
      if (pLastRepositoryId == null)
        //---------------------------------------------------------------------------
        // ... and there is not a last repository ID, we are starting the iterating
        //  so just use base query.
        //---------------------------------------------------------------------------
        queryResult = query;
      else {
        //---------------------------------------------------------------------------
        // ... otherwise add a comparison against the last repository ID.
        //---------------------------------------------------------------------------
        QueryBuilder qbuilder = pView.getQueryBuilder();

        // The ID of the previous page's last item bounds this page. It is ANDed with the config's
        // query, so filtering and paging both apply.
        Query queryComparison = 
          qbuilder.createComparisonQuery(qbuilder.createPropertyQueryExpression(pdescRepoId.getName()), 
                                          qbuilder.createConstantQueryExpression(pLastRepositoryId), 
                                          7);

        //---------------------------------------------------------------------------
        // The result is a combination of my already-good query plus an AND with the 
        //  comparison expression.
        //---------------------------------------------------------------------------
        queryResult = qbuilder.createAndQuery(new Query[] { query, queryComparison });
      }

      //---------------------------------------------------------------------------
      // Return the results of the preceding work.
      //---------------------------------------------------------------------------
      return queryResult;

    } catch (RepositoryException e) {
      if (isLoggingError ())
        logError (e);
      return null;
    } catch (IndexingException e) {
      if (isLoggingError ())
        logError (e);
      return null;
    }
  }

  //---------------------------------------------------------------------------
  /**
   * Helper routine returns item descriptor for repository ID or null if not found.
   *
   * @param pItemDesc the item descriptor
   * @return the RepositoryPropertyDescriptor or null if not found.
   */
  protected RepositoryPropertyDescriptor getRepositoryIdPropertyDescriptor(RepositoryItemDescriptor pItemDesc)
  {
    DynamicPropertyDescriptor[] descriptors = pItemDesc.getPropertyDescriptors();

    //---------------------------------------------------------------------------
    // If descriptor has a composite key, return null.
    //---------------------------------------------------------------------------
    if (pItemDesc.hasCompositeKey()) {
      return null;
    } else {
      //---------------------------------------------------------------------------
      // Not a composite key, then it can be only one property.
      //---------------------------------------------------------------------------
      for (int i = 0; i < descriptors.length ; ++i) {
        //---------------------------------------------------------------------------
        // If any one of the properties is a RepositoryPropertyDescriptor ...
        //---------------------------------------------------------------------------
        if (descriptors[i] instanceof RepositoryPropertyDescriptor) {
          //---------------------------------------------------------------------------
          // ... that is an ID property.
          //---------------------------------------------------------------------------
          RepositoryPropertyDescriptor rpDesc = (RepositoryPropertyDescriptor)descriptors[i];

          // The first ID property found is returned. Only single-key descriptors get this far, so
          // there is at most one.
          if (rpDesc.isIdProperty())
            //---------------------------------------------------------------------------
            // Then consider that to be the ID property.
            //---------------------------------------------------------------------------
            return rpDesc;
        }
      }
    }

    return null;
  }

  //---------------------------------------------------------------------------
  /**
   * Attempt to fetch items via the threaded queue, handling any suspension
   * or exception conditions.  If the current thread is interrupted then we
   * assume the indexing thread should be halted and return an empty set to
   * the caller.
   *
   * @param pTiq a working instance of the threaded item queue
   * @return an array of fetched items
   */
  protected RepositoryItem[] fetchItemsUsingThreadedQueue(ThreadedItemQueue pTiq)
    throws IndexingException
  {
    try {
      return pTiq.take();

    } catch (InterruptedException ie) {

      // A "normal" interruption, assume the indexing thread was killed and return
      // an empty set of items in an attempt to gracefully drain the thread.
      vlogDebug(ie, "Interrupted fetching via ThreadedItemQueue");
      // The caught exception has already cleared the thread's interrupt status. The empty array
      // ends the paging loop by its zero length. Any other failure from take() is wrapped as
      // IndexingException.
      return EMPTY_REPOSITORY_ARRAY;

    } catch (Exception ex) {

      throw new IndexingException(ex);

    }
  }

  //---------------------------------------------------------------------------
  /**
   * Helper routine that delegates work out in iteration-sized chunks.
   *
   * @param pOutputConfig the <code>IndexingOutputConfig</code> that owns this process
   * @param pContext the <code>Context</code> that tracks this process' progress
   * @param pQuery the query that the <code>Context</code> was constructed with
   * @param pDocSubSession the <code>DocumentSubmitterSession</code> for this process
   */
  protected void loadPagedIteration(IndexingOutputConfig pOutputConfig,
                                    Context pContext, Query pQuery,
                                    DocumentSubmitterSession pDocSubSession)
    throws IndexingException, RepositoryException
  {
    OutputItemSpecifier ois = pOutputConfig.getOutputItemSpecifier();
    if (isLoggingDebug()) {
      logDebug("OutputItemSpecifier: " + ois);
      logDebug("itemDescriptor: " + ois.getItemDescriptor());
      logDebug("repositoryView: " + ois.getItemDescriptor().getRepositoryView());
    }
    RepositoryView view = ois.getItemDescriptor().getRepositoryView();

    // Can we perform a paged query?
    Query query = getPagedQuery(view, ois.getRepositoryItemGroup(), null, pOutputConfig);
    // Paging needs both a query and a positive page size. A composite key, a missing query
    // builder, a failed bulk-load query or a page size of 0 or less all fall back to loading every
    // item in one loadIteration call.
    if ((query == null) || (getPagedQuerySize() <= 0))
    {
      // Do the old loadIteration, passing in null for the RepositoryItem array
      loadIteration(pOutputConfig, pContext, pQuery, pDocSubSession, null);
      return;
    }

    // Threaded item queue, if the output config asks for one.
    ThreadedItemQueue tiq = null;
    if (pOutputConfig.isUseThreadedItemQueue()) {
      // The queue only accepts a GSAItemDescriptor; any other descriptor makes this cast throw
      // ClassCastException. The queue also pages by the ID property and getPagedQuerySize().
      tiq = new ThreadedItemQueue (
          (GSAItemDescriptor)ois.getItemDescriptor(),
          getRepositoryIdPropertyDescriptor(ois.getItemDescriptor()),
          getPagedQuerySize(), 3, this);
      // The rule-based base query is handed to the queue only when the config asks for it.
      if (pOutputConfig.isUseRuleInRangeQuery())
        tiq.setBaseQuery(query);
      tiq.setBatchSize(pOutputConfig.getThreadedItemQueueBatchSize());

      // If item is site scoped, then set the membership sites in the queue
      IndexInfo ii = pContext.getIndexInfo();
      if ((ii != null) && (ii.getSiteIndexInfo() != null))
        tiq.setMembershipContexts(createMembershipContextSet(ii.getSiteIndexInfo()));
    }
    // The try starts before tiq.start(), so the finally stops the queue whatever fails after it
    // was created.
    try
    {
      if (null != tiq)
        tiq.start();

      long startTimeNSecs = System.nanoTime();
      if (PerformanceMonitor.isEnabled()) {
        PerformanceMonitor.startOperation("Query Items to Bulk Index", query.getQueryRepresentation());
      }

      // Paged query ......
      String strRepoIdPropName =
        getRepositoryIdPropertyDescriptor(ois.getItemDescriptor()).getName();
      QueryOptions qoptions = getPagedQueryOptions(strRepoIdPropName);
      RepositoryItem[] items = null;
      if (tiq != null)
        items = fetchItemsUsingThreadedQueue(tiq);
      else
        items = view.executeQuery(query, qoptions);

      if (PerformanceMonitor.isEnabled()) {
        PerformanceMonitor.endOperation();
      }
      if (isLoggingDebug()) logDebug("First page returned " + ((items == null) ? "null" : Integer.valueOf(items.length)) + " items.");

      // Without the threaded queue, the default page size of 5000 and 12,000 items give pages of
      // 5000, 5000 and 2000. The fourth query returns an empty page and ends the loop. A null
      // page, an empty page or a cancel also ends it.
      while ((items != null) &&
             (items.length > 0) &&
             (ContextStatusEnum.CANCELING != pContext.getStatus())) {
        // This must be read before loadIteration, because loadIteration sets every processed slot
        // of the array to null. Reading the last item afterwards would give null, and the next
        // page's start ID would be lost.
        RepositoryItem itemLast = items[items.length-1];

        // Process iteration
        loadIteration(pOutputConfig, pContext, pQuery, pDocSubSession, items);

        if (isLoggingInfo()) {
          // For example, 2,500,000,000 ns gives 2500 ms, which is 2.5 s; 5000 items in that time
          // is 2000 items per second. A page under 1 ms gives 0 seconds and an Infinity rate, not
          // an exception. The timer is reset after logging, so each line covers one page.
          long elapsedMSecs = (System.nanoTime() - startTimeNSecs)/1000000;
          double elapsedSecs = elapsedMSecs/1000.0;
          int processedCnt = items.length;
          double itemsPerSeconds = processedCnt/elapsedSecs;
          logInfo("Processed " + processedCnt + " items for " + pOutputConfig.getAbsoluteName() + " in " + elapsedSecs + " seconds.  Averaged " + itemsPerSeconds + " items including sub-items per second");
          startTimeNSecs = System.nanoTime();
        }

        if (ContextStatusEnum.CANCELING != pContext.getStatus()) {
          // Query for more
          Object objIdLast = itemLast.getPropertyValue(strRepoIdPropName);
          if (PerformanceMonitor.isEnabled()) {
            PerformanceMonitor.startOperation("Query Items to Bulk Index", query.getQueryRepresentation());
          }
          if (tiq != null) {
            items = fetchItemsUsingThreadedQueue(tiq);
          } else {
            // Without the queue, each page is a new query that starts after objIdLast. The same
            // qoptions keep the page size and the ID sort.
            query = getPagedQuery(view, ois.getRepositoryItemGroup(), objIdLast, pOutputConfig);
            items = view.executeQuery(query, qoptions);
          }
          PerformanceMonitor.endOperation();
          if (isLoggingDebug()) { 
            if (items == null) logDebug("Next page returned null");
            else logDebug("Next page returned " + items.length + " items.");
            if (tiq != null && tiq.getTerminatingException() != null) {
              logDebug("Error from ThreadedItemQueue", tiq.getTerminatingException());
            }
          }

          // If there's a problem in the threaded query thing, we must know immediately!!
          if (tiq != null && tiq.getTerminatingException() != null) {
            // A queue that died may return an empty or null page, which would end the loop as if
            // all items were read. Throwing here makes that a failure instead. The finally block
            // still stops the queue.
            throw new IndexingException(tiq.getTerminatingException());
          }
        }
      }
    }
    finally
    {
      if (tiq != null) {
        vlogDebug("Stopping threaded item queue");
        // Stopping the queue here also runs after an exception or a cancel, so its worker does not
        // outlive this load.
        tiq.stop();
      }
    }
  }

  //---------------------------------------------------------------------------
  /**
   * Helper routine that iterates through sets of items
   * Pass in a pItems only when that is not null, this is a paged query and should not
   * be queried for 
   *
   * @param pOutputConfig the <code>IndexingOutputConfig</code> that owns this process
   * @param pContext the <code>Context</code> that tracks this process' progress
   * @param pQuery the query that the <code>Context</code> was constructed with
   * @param pDocSubSession the <code>DocumentSubmitterSession</code> for this process
   * @param pItems the array of items to process
   */
  protected void loadIteration(IndexingOutputConfig pOutputConfig, Context pContext,
                      Query pQuery, DocumentSubmitterSession pDocSubSession, RepositoryItem[] pItems)
    throws IndexingException, RepositoryException
  {
    OutputItemSpecifier ois = pOutputConfig.getOutputItemSpecifier();
    RepositoryView view = ois.getItemDescriptor().getRepositoryView(); 

    if (isLoggingDebug()) logDebug("loadIteration() pOutputConfig: " + pOutputConfig + ", context: " + pContext + ", pQuery: " + pQuery + ", pDocSubSession: " + pDocSubSession);

    RepositoryItem[] items = pItems;

    //------------------------------------------------------------------------
    // If no items were provided by the caller, construct a query and fetch
    // from repository
    //------------------------------------------------------------------------
    if (items == null) {
      Query query = pOutputConfig.getBulkLoadQuery(view, pQuery);
      items = view.executeQuery(query);
    }
    if (isLoggingDebug()) logDebug("Query returned " + (items == null ? 0 : items.length) + " items.");

    // Iterate based on IterationProducer:
    int cIter = 0;
    // One item array serves every iteration the IterationProducer asks for. prepareNextIteration
    // fills mapIteration with the parameters for iteration cIter. A new map is made after each
    // iteration instead of clearing this one, so the map already handed to
    // setIterationUniqueParams is not changed by the next call.
    Map<String,String> mapIteration = new TreeMap<String, String>();
    while (pContext.getIndexingOutputConfig().getIterationProducer().prepareNextIteration(cIter++, mapIteration)) {
      // Dangerous, but necessary: reset iteration state:
      pContext.getIndexingOutputConfig().clearIterationState(pContext);

      //-------------------------------------
      // Set the parameters of this iteration:
      pContext.setIterationUniqueParams(mapIteration);
      //-------------------------------------
      // This represents the case where there were no items returned, not an error condition.
      if (items != null) {

        for (int i = 0; i < items.length; ++i) {
          // Check for Cancel:
          //   If this statement does not immediately follow a blocking call, then
          //   the thread cleared the interrupt state.  In this case, be safe/nice:
          //   check Context status, in case our interrupt was cleared.
          //   Any blocking calls should be encountered on the way out of
          //   this condition, thus the status checking should be reset.
          Thread.currentThread();
          // Thread.interrupted() clears the flag it reports. The cancel is therefore recorded in
          // the context status, which the loops in the callers check.
          if (Thread.interrupted()) {
            pContext.setStatus(ContextStatusEnum.CANCELING);
            break;
          }

          // Otherwise, process this item:
          try {
            // An item that throws NoSuchElementException is skipped, and the rest of the batch is
            // still processed. Any other exception leaves the loop and the method.
            processItem(pContext, items[i], ois);
          } catch (NoSuchElementException nse) {
            // Catching this error nearest to the point where it happens, so that
            // the offending property will get skipped and the loop can continue.
            if (isLoggingInfo()) {
              logInfo("Skipping the NoSuchElementException error for RepItem ID: " +
                      items[i].getRepositoryId(), nse);
            }
          }

          // Remove reference to item, to allow garbage collection later.
          items[i] = null;

          // Ask gc() every once and a while.
          if (getGcCallingRangeSize() > 0 && (i % getGcCallingRangeSize()) == 0 && (items.length * 2 > getGcCallingRangeSize())) {
            if (isLoggingTrace())
              logTrace("Calling garbage collector...; processed item index: " + i);
            // With gcCallingRangeSize = 1000 and 5000 items, gc runs at i = 0, 1000, 2000, 3000
            // and 4000. With 400 items, 400*2 = 800 is not above 1000, so it never runs. A size of
            // 0 or less turns this off.
            System.gc();
          }

          // Check for Cancel:
          //   If this statement does not immediately follow a blocking call, then
          //   the thread cleared the interrupt state.  In this case, be safe/nice:
          //   check Context status, in case our interrupt was cleared.
          //   Any blocking calls should be encountered on the way out of
          //   this condition, thus the status checking should be reset.
          Thread.currentThread();
          if (Thread.interrupted())
            pContext.setStatus(ContextStatusEnum.CANCELING);

          // Checked after every item, so a cancel stops the batch partway through. The slots
          // already processed are left null.
          if (ContextStatusEnum.CANCELING == pContext.getStatus())
            break;
        }
      }

      // Try running the dispatcher
      if (pContext.shouldUseDispatcher()) {
        // Results are dispatched once per iteration, after its items, and also when items is null.
        pContext.getDispatcher().processResults(true);
        pContext.getDispatcher().printState();
      }
      if (isLoggingDebug()) logDebug("Processed " + (items != null ? items.length : 0) + " items");

      // Reset mapIteration.
      mapIteration = new TreeMap<String, String>();

      // Necessary to check cancel here after using prepareNextIteration():
      if (ContextStatusEnum.CANCELING == pContext.getStatus())
        break;
    }
  }

  //---------------------------------------------------------------------------
  /**
   * Create a collection of RepositoryItem objects from a collection of
   * AssetVersion objects.  Currently works only when the repository item
   * is available.
   *
   * @param pAssetVersions the set of AssetVersion to change to items
   * @return a List of RepositoryItem objects, or null if pAssetVersions
   *   is null
   */
  public List<RepositoryItem> assetVersionsToRepositoryItems(Collection<AssetVersion> pAssetVersions)
  {
    List<RepositoryItem> result = null;
    if (pAssetVersions != null) {
      result = new LinkedList<RepositoryItem>();
      for (AssetVersion av : pAssetVersions) {
        try {
          // Assets whose item lookup fails or returns null are dropped, so the list can be shorter
          // than the input. Null input returns null, not an empty list.
          RepositoryItem ri = av.getRepositoryItem();
          if (ri != null)
            result.add(ri);
        } catch (RepositoryException re) {
          // ignore it
        } catch (VersionException ve) {
          // ignore it
        }
      }
    }
    return result;
  }

  //---------------------------------------------------------------------------
  /**
   * Create a test context, for use in generating test documents.
   *
   * @param pOutputConfig the output configuration to use
   * @param pIndexInfo the index information to associate with the context
   * @return the new Context instance
   */
  public Context createTestContext(IndexingOutputConfig pOutputConfig,
                                   IndexInfo pIndexInfo)
  {
    // This context never uses the dispatcher. Generation -1 marks that nothing is claimed. The
    // oneShot and testMode attributes flag it as a single test run.
    Context context = new Context() {
        public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/BulkLoaderImpl.java#4 $$Change: 1179550 $";

        @Override
        public boolean shouldUseDispatcher() { return false; }
      };
    context.setIndexInfo(pIndexInfo);
    context.setLoader(this);
    context.setIndexingOutputConfig(pOutputConfig);
    context.setClaimedGeneration(-1);
    context.setStatus(ContextStatusEnum.RUNNING);
    context.setAttribute("atg.repository.search.indexing.LoaderImpl.oneShot", Boolean.TRUE);
    context.setAttribute("atg.repository.search.indexing.LoaderImpl.testMode", Boolean.TRUE);

    return context;
  }

  //---------------------------------------------------------------------------
  /**
   * Generate a single test document for a provided repository item, to test 
   * an indexing configuration.
   *
   * @param pOutputConfig the output configuration
   * @param pDocSubmitter the document submitter used to begin the test session
   * @param pItem the item to transform into a document
   * @param pIndexInfo index information to associate with the context
   * @return the session holding the document, or null if an error occurred
   */
  public DocumentSubmitterSession generateTestDocument(IndexingOutputConfig pOutputConfig,
                                                       DocumentSubmitter pDocSubmitter,
                                                       RepositoryItem pItem,
                                                       IndexInfo pIndexInfo)
  {
    //------------------------------------------------------------------------
    // Save the production-existing setting of the pretty-print option, so it
    // can be reset later.
    //------------------------------------------------------------------------
    boolean isPrettyPrint = isPrettyPrint();

    //------------------------------------------------------------------------
    // Initialize a test context to begin the process of fetching the document.
    //------------------------------------------------------------------------
    Context context = createTestContext(pOutputConfig, pIndexInfo);

    //------------------------------------------------------------------------
    // Use the exception handling as the control for logic flow: the catch
    // block(s) will handle the error reporting, the finally block will reset
    // any state changed by this method regardless of the outcome.
    //------------------------------------------------------------------------
    try {

      //------------------------------------------------------------------------
      // Set the pretty-print option for the duration of the test, so the document
      // can be inspected by human eyes.
      //------------------------------------------------------------------------
      setPrettyPrint(true);

      //------------------------------------------------------------------------
      // Start a new document submission session
      //------------------------------------------------------------------------
      context.setDocumentSubmitterSession(pDocSubmitter.beginSession(/* loaderType= */ "Full"));

      //------------------------------------------------------------------------
      // Generate a document
      //------------------------------------------------------------------------
      loadIteration(pOutputConfig, context, /* query= */ null,
          context.getDocumentSubmitterSession(), new RepositoryItem[] { pItem });

      //------------------------------------------------------------------------
      // Return the session so that the caller may access the document state,
      // commit or cancel the document etc.
      //------------------------------------------------------------------------
      return context.getDocumentSubmitterSession();

    } catch (Exception e) {

      // Any failure, including one from beginSession, returns null. A session begun before the
      // failure is not returned and is canceled here.
      logError(e);
      if (context.getDocumentSubmitterSession() != null) {
        try {
          pDocSubmitter.cancelSession(context.getDocumentSubmitterSession());
        } catch (Exception ce) {
          logError(ce);
        }
      }
      return null;

    } finally {

      //------------------------------------------------------------------------
      // Reset the pretty-print option to whatever it was before this call
      //------------------------------------------------------------------------
      setPrettyPrint(isPrettyPrint);

      //------------------------------------------------------------------------
      // End the context's transaction, if it has one.
      //------------------------------------------------------------------------
      if (context.hasTransactionDemarcation()) {
        try {
          // The transaction, if loading started one, is ended even when generating the document
          // failed. Its errors are logged, not thrown.
          context.endTransaction();
        } catch (TransactionDemarcationException tde) {
          logError(tde);
        }
      }

    }
  }

  //---------------------------------------------------------------------------
  /**
   * The heart of the bulk loader logic.  Loading results in a claimed
   * generation-state.
   *   
   * @param pOutputConfig the configuration to run
   * @param pQuery the query to use to select which items to load, or
   *    null for unfiltered query
   * @param pDocSubSession the document submitter session to use, or null
   *    if loader should use the one defined in the output config, or
   *    none at all if there is no document submitter
   * @exception IndexingException if an error occurs
   */
  @Override
  public BulkLoaderResults bulkLoad(IndexingOutputConfig pOutputConfig, Query pQuery,
                                    DocumentSubmitterSession pDocSubSession)
      throws IndexingException
  {
    return bulkLoad (pOutputConfig, pQuery, pDocSubSession, false, null);
  }

  //---------------------------------------------------------------------------
  /**
   * The heart of the bulk loader logic.  Loading results in a claimed
   * generation-state.
   *   
   * @param pOutputConfig the configuration to run
   * @param pQuery the query to use to select which items to load, or
   *    null for unfiltered query
   * @param pDocSubSession the document submitter session to use, or null
   *    if loader should use the one defined in the output config, or
   *    none at all if there is no document submitter
   * @param pDeleteGenerations when true, the generation changes up to the
   *    claimed generation are deleted after a successful load.
   * @param pIndexInfo the index information (if any) of the manifest
   *      unit being loaded.
   * @exception IndexingException if an error occurs
   */
  @Override
  public BulkLoaderResults bulkLoad(IndexingOutputConfig pOutputConfig, Query pQuery,
                                    DocumentSubmitterSession pDocSubSession,
                                    boolean pDeleteGenerations, IndexInfo pIndexInfo)
      throws IndexingException
  {
    // The whole crawl, from claim through release, runs inside this one demarcation. The outer
    // finally always ends it, including on the early return when no generation is claimed.
    TransactionDemarcation td = new TransactionDemarcation();

    // Ensure that IndexInfo is set
    IndexInfo indexInfo = (pIndexInfo == null) ? pOutputConfig.createDefaultIndexInfo() : pIndexInfo;
    // A null pIndexInfo is replaced by the config's default before anything else uses it.
    // Everything below can therefore call indexInfo.getContentId() without a null check.
    pOutputConfig.initializeIndexInfo(indexInfo);
    vlogDebug("bulkLoad() with IndexInfo = {0}", indexInfo);

    // Adjust the incremental queue for this index
    adjustIncrementalQueue(pOutputConfig, indexInfo);

    try {
      // Run entire crawl under a given transaction.
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

      // Just a holder variable for lock name.
      String strConfigPath = pOutputConfig.getAbsoluteName();

      //------------------------------------------------------------------------
      // Try to claim the configuration so that we can update it:
      //------------------------------------------------------------------------
      int generationClaimed = claimGeneration(strConfigPath, indexInfo.getContentId(),
         /* bLockOnly= */ false, pOutputConfig.isUseConfigurationClaims(), null);

      //------------------------------------------------------------------------
      // If I didn't claim one, then bail right now, I should have been handled by
      //  one of the classes that wraps this up and retries until it gets the claim.
      //------------------------------------------------------------------------
      boolean bCompleted = false;
      // -1 means no generation was claimed. The result carries -1, so isSuccessful() callers and
      // bulkLoadWithRetry treat this as not done. The inner try has not been entered yet, so there
      // is no context to release, no session to end and no generation to give back. Only the outer
      // finally ends the transaction.
      if (-1 == generationClaimed) {
        BulkLoaderResults blr = new BulkLoaderResults (generationClaimed);
        blr.setIndexInfo (indexInfo);
        return blr;
      }

      //------------------------------------------------------------------------
      // Start by reporting my claim, it's the first interesting thing I've done.
      //------------------------------------------------------------------------
      if (isLoggingDebug ())
        logDebug ("Claimed generation " + generationClaimed +
                  " of configuration " + strConfigPath + " for bulk/full updating.");
  
      //------------------------------------------------------------------------
      // Keep the context around while the loads us happening
      //------------------------------------------------------------------------
      Context context = createContext();
      // The context is created only after a claim succeeds, so every context reaching the finally
      // blocks below has a generation to release.
      initContext(context, pOutputConfig, generationClaimed, indexInfo);

      DocumentSubmitterSession session = pDocSubSession;
      try {
        //------------------------------
        // Document Submission:
        //------------------------------
        //------------------------------------------------------------------------
        // If caller didn't provide the document submitter session, then see if
        // there is one in the output config ...
        //------------------------------------------------------------------------
        if (session == null && pOutputConfig.getDocumentSubmitter() != null) {
          if (isLoggingDebug ())
            logDebug ("About to start document submitter session");
          // A session begun here is owned by this method. The finally block below ends or cancels
          // it; a session passed in by the caller is not touched.
          session = pOutputConfig.getDocumentSubmitter().beginSession("Full");
          if (isLoggingDebug ())
            logDebug ("Started document submitter session");
        }

        //------------------------------------------------------------------------
        // Set the context on the session if it is a sub-type of 
        // ContextAwareDocumentSubmitterSession.
        //------------------------------------------------------------------------
        if (session instanceof ContextAwareDocumentSubmitterSession) {
          ContextAwareDocumentSubmitterSession contextAwareSession = 
            (ContextAwareDocumentSubmitterSession)session;
          contextAwareSession.setContext(context);
        }
        //------------------------------------------------------------------------
        // Set the session (however it is ultimately found) into the context.
        //------------------------------------------------------------------------
        context.setDocumentSubmitterSession (session);

        //------------------------------------------------------------------------
        // Now prepare for loop:
        //------------------------------------------------------------------------
        // Initialize the context for access outside loop
        context.setStatus(ContextStatusEnum.RUNNING);
        // mCurrentDate must be set before a bulk load, or this throws NullPointerException. Before
        // versioned loading starts, all development lines are popped from the working context, so
        // a bulk load sees every change.
        context.setIndexingStartTime(mCurrentDate.getTime());

        //------------------------------------------------------------------------
        // Allow listeners to know that the loading is about to begin.
        //------------------------------------------------------------------------
        afterSessionStart(context);

        //------------------------------------------------------------------------
        // Versioned indexing support ...
        //------------------------------------------------------------------------
        Collection<DevLineIndexInfo> devlines = getDevelopmentLines(pOutputConfig);
        // For bulk indexing, all changes are relevant and none of the changes
        // are ignored.  So... ignore any extant changes on the working context.
        while (WorkingContext.popDevelopmentLine() != null) {}

        //------------------------------------------------------------------------
        // If there is a membership context attribute then hook up.
        //------------------------------------------------------------------------
        bCompleted = !pushMembershipContextsIfUsedByRepository(pOutputConfig, indexInfo);

        // The push result is negated into bCompleted. When no membership contexts are pushed,
        // bCompleted is already true, the inner branch is skipped, and nothing is loaded here.
        // Paged loading runs only when contexts were pushed and the config has no development
        // lines.
        if (bCompleted || devlines != null) {
          if (!bCompleted) {
            Set<RepositoryItemDescriptor> ignoreableTypes = new HashSet<RepositoryItemDescriptor>();
            if (isLoggingDebug())
              logDebug("Performing versioned bulk load on: " + devlines.size() +" development lines for config: " + pOutputConfig);
            Iterator<DevLineIndexInfo> ii = devlines.iterator();
            while (ContextStatusEnum.CANCELING != context.getStatus() && ii.hasNext()) {
              // This cast cannot fail here. devlines is non-null only when getDevelopmentLines saw
              // a VersionedIndexingOutputConfig.
              VersionedIndexingOutputConfig vioc = (VersionedIndexingOutputConfig)pOutputConfig;
              DevLineIndexInfo dlii = ii.next();
              context.setDevLineIndexInfo(dlii);
              context.setDevelopmentLineItems(null);

              // Perform the loop body on the working context push stage:
              WorkingContext.pushDevelopmentLine(dlii.getDevelopmentLine());
              if (isLoggingDebug()) logDebug("Performing versioned bulk load for config: " + pOutputConfig + ", on development line: " + dlii);

              Set<AssetVersion> devLineItems = vioc.buildLineItemSet(dlii);
              if (isLoggingDebug()) logDebug("found: " + (devLineItems == null ? 0 : devLineItems.size()) + " items on dev line: " + dlii);

              // isFullIndex() short-circuits, so the type scan over the line's assets runs only
              // for partial lines. ignoreableTypes is shared across all lines, so a type found not
              // to match on one line is not tested again on the next.
              if (dlii.isFullIndex() || anyItemOfType(devLineItems, vioc.getItemDescriptors(), ignoreableTypes))
              {
                RepositoryItem[] items = null;
                if (devLineItems != null)
                {
                  context.setDevelopmentLineItems(uriMapFromAssetVersions(devLineItems));

                  List<RepositoryItem> itemList = assetVersionsToRepositoryItems(devLineItems);
                  if (itemList != null)
                  {
                    items = itemList.toArray(new RepositoryItem[itemList.size()]);
                  }
                }
                // items stays null when the dev line has no asset set, for example a full-index
                // line. In that case loadIteration runs the config's bulk load query over the
                // whole view instead of a fixed item list.
                loadIteration(vioc, context, pQuery, session, items);
              }

              // The pop balances the push above, so each line is loaded with only its own
              // development line on the working context. The per-line context state is cleared so
              // the next line starts empty.
              WorkingContext.popDevelopmentLine();
              context.setDevelopmentLineItems(null);
              context.setDevLineIndexInfo(null);
            }
          }
        } else {
          //------------------------------------------------------------------------
          // Fetch repository items page by page, or all at once if a paged query
          //  cannot be used.
          //------------------------------------------------------------------------
          loadPagedIteration(pOutputConfig, context, pQuery, session);
        }

        //------------------------------------------------------------------------
        // Allow summary params to be set (if any).
        //------------------------------------------------------------------------
        if (session instanceof DocumentSubmitterSummaryProvider) {
          DocumentSubmitterSummaryProvider summaryProvider = (DocumentSubmitterSummaryProvider) session;
          summaryProvider.updateFinalContextStatus(context);
        }

        // Mark as completed unless canceled.
        if (ContextStatusEnum.CANCELING != context.getStatus())
          bCompleted = true;
      } catch (RepositoryException e) {
        if (isLoggingError()) logError(e);
        throw new IndexingException(e);
      } catch (Exception e) {
        if (isLoggingError()) logError(e);
        throw new IndexingException(e);
      } finally {
        //------------------------------------------------------------------------
        // Undo the membership contexts pushed above.
        //------------------------------------------------------------------------
        popMembershipContexts(pOutputConfig, indexInfo);

        boolean bEndedSession = false;

        //------------------------------------------------------------------------
        // If the process was not completed and someone (probably this process)
        //  has not set the status to CANCEL, then go ahead and do that.  Also
        //  add a failure to ensure session is not committed.
        //------------------------------------------------------------------------
        if (!bCompleted &&
            !((Object)ContextStatusEnum.CANCELING).equals(context.getStatus())) {
          //------------------------------------------------------------------------
          // If something went wrong, probably didn't mark this as cancel but
          //  rather threw an exception.  It is possible that the context isn't
          //  failing yet, but we *want* it to be failing, so increment the NumFail
          //  for the context and set the status to be cancel.
          //------------------------------------------------------------------------
          context.setStatus(ContextStatusEnum.CANCELING);
          // Forcing at least one failure keeps shouldCommitSession and the minimum-document check
          // from treating a load that threw as a clean run.
          if (context.getNumFailures() == 0)
            context.incrementFailures();
        }

        // Only a session this method began (pDocSubSession == null) is ended or canceled here. A
        // session passed in by the caller is left open for the caller to end. The status set in
        // the block above decides whether this is a cancel or a commit.
        try {
          //------------------------------------------------------------------------
          // Allow listeners to know that the loading is about to end.
          //------------------------------------------------------------------------
          beforeSessionEnd(context);
  
          //------------------------------
          // End document submission session
          //------------------------------
          // if session was provided by caller, caller is responsible for
          // ending the session:
          if (session != null && pDocSubSession == null) {
            if (isLoggingDebug ())
              logDebug ("Ending document submitter session");
  
            //------------------------------------------------------------------------
            // Cancel if the context is canceling or the output config says the
            //  session should not be committed.
            //------------------------------------------------------------------------
            boolean bShouldCancel = (context.getStatus() == ContextStatusEnum.CANCELING) ||
                                       (!(pOutputConfig.shouldCommitSession (context, true)));

            //------------------------------------------------------------------------
            // If it is a bulk load, only commit if min #docs loaded was met also.
            //------------------------------------------------------------------------
            if (!bShouldCancel && context.isBulkLoad() &&
                context.getNumSuccesses() < pOutputConfig.getMinDocumentsForBulkCommitting())
            {
              // With minDocumentsForBulkCommitting = 100, a bulk load with 40 successes is
              // canceled, not committed. The status is then set to CANCELING, so the result
              // generation is -1.
              vlogWarning("Not committing bulk load because minimum number of documents (minDocumentsForBulkCommitting property of {2}) not met ({0} < {1}).", context.getNumSuccesses(), pOutputConfig.getMinDocumentsForBulkCommitting(), pOutputConfig.getAbsoluteName());
              bShouldCancel = true;
            }

            //------------------------------------------------------------------------
            // Only cancel if shouldCommitSession() says to cancel or if the process
            //  did not complete successfully.
            //------------------------------------------------------------------------
            if (bShouldCancel) {
              context.setStatus(ContextStatusEnum.CANCELING);
              if (isLoggingDebug ())
                logDebug ("Canceling session.");
              pOutputConfig.getDocumentSubmitter().cancelSession(session);
            } else {
              try {
                pOutputConfig.getDocumentSubmitter().endSession(session);
                context.setStatus(ContextStatusEnum.COMMITTING);
                bEndedSession = true;
              } catch (Exception ex) {
                //------------------------------------------------------------------------
                // If there was an error attempting to commit this session, then 
                //  the whole loading has failed.  Mark it as such.
                //------------------------------------------------------------------------
                if (isLoggingError()) logError(ex);
                // A commit that throws is turned into a cancel. Setting bCompleted to false makes
                // releaseGeneration record a failed load and skips the generation delete below.
                pOutputConfig.getDocumentSubmitter().cancelSession(session);
                context.setStatus(ContextStatusEnum.CANCELING);
                bCompleted = false;
              }
            }

            if (isLoggingDebug ())
              logDebug ("Ended document submitter session");
          }
        } finally {
          //------------------------------
          // Release context:
          //------------------------------
          releaseContext(context);

          // This sits in a finally after releaseContext, so the generation claim is always given
          // back, even if beforeSessionEnd or ending the session threw. bCompleted tells the
          // persister whether this generation counts as a finished full load.
          try {
            //------------------------------
            // Release claim on this configuration:
            //------------------------------
            releaseGeneration(strConfigPath, indexInfo.getContentId(),
                              generationClaimed, bCompleted, 
                              /* resetGeneration= */ false,
                              pOutputConfig.isUseConfigurationClaims());

            //------------------------------------------------------------------------
            // If there is a queue of items and this thing completed successfully and
            // the session was ended and deleting generations was asked for, then
            // delete all of the incremental updates up to the claimed generation.
            //------------------------------------------------------------------------
            if (bCompleted && bEndedSession && getIncrementalItemQueue() != null && (pDeleteGenerations || pOutputConfig.isForceDeleteGenerations())) {
              // All four conditions must hold before changes are deleted. bEndedSession becomes
              // true only when this method itself committed a session it began. A caller-supplied
              // session, a cancel or a failed commit never deletes incremental changes here.
              // Deletion covers generations 0 through generationClaimed.
              if (isLoggingWarning())
                logWarning("pDeleteGenerations = " + pDeleteGenerations + ", " + pOutputConfig.getName() + ".isForceDeleteGenerations() = " + pOutputConfig.isForceDeleteGenerations() + ", removing all generations between 0 and " + generationClaimed);
              deleteGenerationChanges(pOutputConfig, indexInfo.getContentId(), generationClaimed);
            }
          } catch (IndexingException e) {
            // Only pass the error on if the load completed.
            if (bCompleted)
              throw e;
          }
        }
      }

      //------------------------------------------------------------------------
      // If the load completed with a search admin session, start the thread
      //  that periodically updates the activity counter.
      //------------------------------------------------------------------------
      if (bCompleted && (session instanceof SearchAdminLoaderSession)) {
        // The activity-update thread starts only after a completed load through a
        // SearchAdminLoaderSession, and only for the claimed generation.
        pOutputConfig.startPeriodicActivityUpdateThread (getConfigStatePersister(), indexInfo, generationClaimed);
      }

      // The generation is reported only if the load completed and the context is not canceling.
      // Otherwise the result holds -1, so postIndexingCleanup will not purge anything for it.
      BulkLoaderResults blr = new BulkLoaderResults (bCompleted &&
                                                     ContextStatusEnum.CANCELING != context.getStatus() ?
                                                       generationClaimed : -1);
      blr.setIndexInfo (indexInfo);
      return blr;
    } catch (TransactionDemarcationException e) {
      throw new IndexingException(e);
    } finally {
      try {
        // Errors ending the transaction are swallowed, so they never replace the result or an
        // exception already on its way out.
        td.end (false);
      } catch (TransactionDemarcationException e) {
        // ignore
      }
    }
  }

  //---------------------------------------------------------------------------
  /**
   * Helper routine that deletes generations.
   *
   * @param pOutputConfig the <code>IndexingOutputConfig</code> that owns this process
   * @param pContentId the ID of the content item being loaded
   * @param pGeneration the generation up to which changes are deleted.
   */
  public void deleteGenerationChanges(IndexingOutputConfig pOutputConfig,
                                      String pContentId, int pGeneration)
  {
    // Skip the delete when no generation was claimed (-1).
    try {
      if (isLoggingDebug()) logDebug("Deleting generation changes up to generation " + pGeneration);
      // -1 means no generation was claimed, and nothing is deleted. Otherwise changes for
      // generations 0 through pGeneration of this config and content ID are removed. Errors are
      // only logged.
      if (pGeneration != -1)
        getIncrementalItemQueue().deleteChangesForConfigAndGenerationRange(
              pOutputConfig.getAbsoluteName(), pContentId, 0, pGeneration);
    } catch (IndexingException e) {
      if (isLoggingError()) logError(e);
    }
  }

  //---------------------------------------------------------------------------
  /**
   * Assumes that the loader side is complete, and deletes the generation
   * changes up to the generation of the results, if there is one.
   *
   * @param pOutputConfig the <code>IndexingOutputConfig</code> that owns this process
   * @param pSuccess true if the admin process believes that the indexing was successful.
   * @param pResults the result from the loader.
   */
  @Override
  public void postIndexingCleanup(IndexingOutputConfig pOutputConfig,
                                  boolean pSuccess, BulkLoaderResults pResults)
  {
    if (isLoggingDebug())
      logDebug("postIndexingCleanup()" +
                " config: " + pOutputConfig.getAbsoluteName() +
                ", admin success?: " + pSuccess +
                ", loader success?: " + pResults.isSuccessful() +
                ", generation: " + pResults.getGeneration());

    // The purge depends only on the loader's generation; pSuccess does not affect it. A failed or
    // canceled load already carries -1 and is skipped.
    if (pResults.getGeneration() != -1) {
      // Purge the generation history up to the generation of the results.
      IndexInfo ii = pResults.getIndexInfo();
      deleteGenerationChanges(pOutputConfig, ii.getContentId(), pResults.getGeneration());
    }
  }

  //---------------------------------------------------------------------------
  /**
   * Return a <code>Collection</code> of <code>DevLineIndexInfo</code> that
   * is contained in the specified IndexingOutputConfig.  Return null if
   * development lines are not applicable to the input config.
   *
   * @param pOutputConfig the IndexingOutputConfig that may or may not
   * contain development lines.
   * @return a <code>Collection</code> of <code>DevLineIndexInfo</code>
   * specified within the input config, or null if it does not have any.
   */
  public Collection<DevLineIndexInfo> getDevelopmentLines(IndexingOutputConfig pOutputConfig)
  {
    Collection<DevLineIndexInfo> lines = null;
    if (pOutputConfig instanceof VersionedIndexingOutputConfig) {
      VersionedIndexingOutputConfig vioc = (VersionedIndexingOutputConfig)pOutputConfig;
      try {
        // A VersionException is logged and gives null. bulkLoad then treats the config as
        // unversioned and takes the paged path.
        lines = vioc.getDevelopmentLines();
      } catch (VersionException ve) {
        if (isLoggingError())
          logError("Error getting development lines for output config: " + pOutputConfig, ve);
      }
    }
    return lines;
  }

  //---------------------------------------------------------------------------
  /**
   * Determine whether the type of the provided item is the same as or a sub-type
   * of any of the types in the provided <code>Set</code>.
   *
   * @param pTypes the set of types to test
   * @param pType the type of the item to test
   * @return true if the item is of the same or sub-type
   */
  public boolean isItemOfTypeInSet(Set<RepositoryItemDescriptor> pTypes,
                                   RepositoryItemDescriptor pType)
  {
    boolean result = false;

    Iterator<RepositoryItemDescriptor> iTypes = pTypes.iterator();
    while (iTypes.hasNext()) {
      RepositoryItemDescriptor type = iTypes.next();
      // This stops at the first type in pTypes that pType is, or inherits from. An empty set gives
      // false.
      result = RepositoryUtils.isTypeOfItemDesc(pType, type);
      logDebug("item type: " + pType + (result ? "is" : "is not") + " of type: " + type);
      logDebug("item type: " + pType.getClass().getName() + " other type: " + type.getClass().getName());
      if (result)
        break;
    }
    if (isLoggingDebug()) {
      logDebug("item type: " + pType + (result ? "is" : "is not") + " of any type in set:");
      iTypes = pTypes.iterator();
      while (iTypes.hasNext())
        logDebug("  : " + iTypes.next());
    }

    return result;
  }

  //---------------------------------------------------------------------------
  /**
   * Determine whether any item in the input set of items is an item (or a sub-type
   * of) any type in the input set of item types.
   *
   * @param pItems the set of items to test
   * @param pItemTypes the set of item types to use for testing
   * @param pIgnoredTypeCache types already known not to match, or null
   * @return true if the item is of the same or sub-type
   */
  public boolean anyItemOfType(Set<AssetVersion> pItems, Set<RepositoryItemDescriptor> pItemTypes,
                                Set<RepositoryItemDescriptor> pIgnoredTypeCache)
  {
    boolean result = false;

    // Use pIgnoredTypeCache if specified, else create our own local one.
    Set<RepositoryItemDescriptor> ignoredItemTypes =
      (pIgnoredTypeCache == null) ? new HashSet<RepositoryItemDescriptor>() : pIgnoredTypeCache;

    // Cache the types found not to match, so they are not tested again.
    Iterator<AssetVersion> iItems = pItems.iterator();
    while (iItems.hasNext()) {
      AssetVersion av = iItems.next();
      RepositoryItem item = null;
      try {
        item = av.getRepositoryItem();
        if (item != null) {
          RepositoryItemDescriptor itemDesc = item.getItemDescriptor();
          // An exact match skips the slower type-hierarchy test. The scan does not stop at the
          // first match, so every type that does not match is added to the ignore cache.
          if (pItemTypes.contains(itemDesc)) {
            result = true;
          } else {
            if (!ignoredItemTypes.contains(itemDesc)) {
              if (isItemOfTypeInSet(pItemTypes, itemDesc)) {
                result = true;
              } else {
                // Cache this check for this type to speed up subsequent
                //  determinations.
                ignoredItemTypes.add(itemDesc);
                if (isLoggingDebug()) logDebug("anyItemOfType() is ignoring type: " + itemDesc);
              }
            }
          }
        }
      } catch (RepositoryException re) {
        // An item whose asset or descriptor cannot be read is skipped, not counted as a match.
        if (isLoggingDebug())
          logDebug("error testing item", re);
      } catch (VersionException ve) {
        if (isLoggingDebug())
          logDebug("error testing item", ve);
      }
    }

    if (isLoggingDebug())
      logDebug("anyItemOfType() returning: " + result);

    return result;
  }

  //---------------------------------------------------------------------------
  /**
   * Map the versionless URIs of the provided <code>AssetVersion</code>s to
   * the asset versions, for exposure in a <code>Context</code> instance.
   *
   * @param pAssetVersions the set of asset versions to translate
   *
   * @return the translation map
   */
  protected Map<String, AssetVersion> uriMapFromAssetVersions(Set<AssetVersion> pAssetVersions)
  {
    HashMap<String, AssetVersion> uris = new HashMap<String, AssetVersion>();
    if (pAssetVersions != null) {
      Iterator<AssetVersion> iAssetVersions = pAssetVersions.iterator();
      while (iAssetVersions.hasNext()) {
        AssetVersion av = iAssetVersions.next();
        // Keys are versionless URIs. Two versions of the same asset share a key, so the one
        // iterated last wins. Null input gives an empty, synchronized map.
        uris.put(av.getURI().getVersionlessURI().toString(), av);
      }
    }
    return Collections.synchronizedMap(uris);
  }
}
