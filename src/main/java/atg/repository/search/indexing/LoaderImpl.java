package atg.repository.search.indexing;

import atg.adapter.faux.FauxRepositoryItem;
import atg.core.net.URLUtils;
import atg.core.util.Queue;
import atg.core.util.ResourceUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.MembershipContext;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.search.indexing.producer.MultiVariantProducer;
import atg.repository.search.indexing.specifier.OutputItemSpecifier;
import atg.repository.search.indexing.specifier.OutputProperty;
import atg.repository.search.indexing.specifier.SecurityConstraints;
import atg.repository.search.indexing.submitter.RAMDocumentSubmitterSession;
import atg.search.index.IndexInfo;
import atg.search.multisite.SiteIndexInfo;
import atg.service.dynamo.LangLicense;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.lang.reflect.Array;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.Servlet;
import javax.transaction.TransactionManager;

//--------------------------------------------------------------------------

public class
LoaderImpl
  extends     GenericService
{
  //-----------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/LoaderImpl.java#4 $$Change: 1179550 $";


  //-----------------------------------------------
  /** Save ourselves the trouble of allocating empty arrays */
  static final RepositoryItem[] EMPTY_REPOSITORY_ITEM_ARRAY =
    new RepositoryItem[0];
  
  /** Static array for instances to return when returning empty arrays */
  static final Object[] EMPTY_OBJECT_ARRAY =
    new Object[0];
  
  /** Static array for instances to return when returning empty arrays */
  static final ContextStatus[] EMPTY_CONTEXT_STATUS_ARRAY =
    new ContextStatus[0];

  /** Context attribute that, when TRUE, skips persisting activity times. */
  static final String CONTEXT_ATTR_TEST_MODE =
    "atg.repository.search.indexing.LoaderImpl.testMode";

  /** Context attribute that, when TRUE, cancels after a single document. */
  static final String CONTEXT_ATTR_ONE_SHOT =
    "atg.repository.search.indexing.LoaderImpl.oneShot";

  /** Global counter decremented for each document; indexing is canceled
   * once it is exhausted. */
  static final String ITEM_COUNT_DOWN = 
    "atg.repository.search.indexing.LoaderImpl.documentCountDown";

  //-----------------------------------------------
  // my resource name
  protected static final String MY_RESOURCE_NAME =
    "atg.repository.search.indexing.Resources";

  protected static final String REPOSITORY_ID_PROPERTY_NAME =
    "repositoryId";

  //-----------------------------------
  // property: ResourceBundle SResourceBundle
  protected static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle (MY_RESOURCE_NAME, LangLicense.getLicensedDefault ());

  /** perf monitor strings */
  protected static final String START_QUERY = "Query Items to Bulk Index";
  protected static final String PROCESS_PROPERTIES = 
    "Process Indexed Properties";
  protected static final String GET_META_PROPERTY = "Get Meta Property";
  protected static final String GET_TEXT_PROPERTY = "Get Text Property";
  protected static final String DELETE_DOCUMENT = "Delete Index Document";
  protected static final String GET_GENERATOR_PROPERTY = 
    "Get Generator Property";
  protected static final String REGENERATE_FOR_CHANGE = 
    "Regenerate For Change";

  //-----------------------------------
  // property: IncrementalItemQueue IncrementalItemQueue
  private IncrementalItemQueue mIncrementalItemQueue;
    /**
     * Set the IncrementalItemQueue property.
     **/
    public void setIncrementalItemQueue (IncrementalItemQueue pIIQ) {
      mIncrementalItemQueue = pIIQ;
    } // setIncrementalItemQueue()
    /**
     * Get the IncrementalItemQueue property.
     * @return the IncrementalItemQueue property
     **/
    public IncrementalItemQueue getIncrementalItemQueue () {
      return mIncrementalItemQueue;
    } // getIncrementalItemQueue()

  //-----------------------------------
  // contexts currently being indexed
  ArrayList mActiveContextList = new ArrayList ();

  //-----------------------------------
  // property: ConfigStatePersister ConfigStatePersister
  ConfigStatePersister mConfigStatePersister;
    /**
     * Set the ConfigStatePersister property.
     **/
    public void setConfigStatePersister (ConfigStatePersister pCSP) {
      mConfigStatePersister = pCSP;
    } // setConfigStatePersister()
    /**
     * Get the ConfigStatePersister property.
     * @return the ConfigStatePersister property
     **/
    public ConfigStatePersister getConfigStatePersister () {
      return mConfigStatePersister;
    } // getConfigStatePersister()

  //-----------------------------------
  // property: long UpdateActivityTimeMillis
  long mUpdateActivityTimeMillis = 30000;
    /**
     * Set the UpdateActivityTimeMillis property.
     **/
    public void setUpdateActivityTimeMillis (long pUAT) {
      mUpdateActivityTimeMillis = pUAT;
    } // setUpdateActivityTimeMillis()
    /**
     * Get the UpdateActivityTimeMillis property.
     * @return the UpdateActivityTimeMillis property
     **/
    public long getUpdateActivityTimeMillis () {
      return mUpdateActivityTimeMillis;
    } // getUpdateActivityTimeMillis()

  //-----------------------------------
  // property: boolean EchoDocumentsToStdout
  boolean mEchoDocumentsToStdout;
    /**
     * Set the EchoDocumentsToStdout property.
     **/
    public void setEchoDocumentsToStdout (boolean pEDTS) {
      mEchoDocumentsToStdout = pEDTS;
    } // setEchoDocumentsToStdout()
    /**
     * Get the EchoDocumentsToStdout property.
     * @return the EchoDocumentsToStdout property
     **/
    public boolean isEchoDocumentsToStdout() {
      return mEchoDocumentsToStdout;
    } // isEchoDocumentsToStdout()

  //-----------------------------------
  // property: boolean PropertyLoggingDebug
  boolean mPropertyLoggingDebug = false;
  /**
   * Set the PropertyLoggingDebug property.
   **/
  public void setPropertyLoggingDebug (boolean pPLD) {
    mPropertyLoggingDebug = pPLD;
  } // setPropertyLoggingDebug()
  /**
   * Get the PropertyLoggingDebug property.
   * @return the PropertyLoggingDebug property
   **/
  public boolean isPropertyLoggingDebug () {
    return mPropertyLoggingDebug;
  } // isPropertyLoggingDebug()

  //-----------------------------------
  // property: boolean ItemLoggingDebug
  boolean mItemLoggingDebug = false;
    /**
     * Set the ItemLoggingDebug property.
     **/
    public void setItemLoggingDebug (boolean pILD) {
      mItemLoggingDebug = pILD;
    } // setItemLoggingDebug()
    /**
     * Get the ItemLoggingDebug property.
     * @return the ItemLoggingDebug property
     **/
    public boolean isItemLoggingDebug () {
      return mItemLoggingDebug;
    } // isItemLoggingDebug()

  //-----------------------------------
  // property: boolean TransactionPerDocument
  boolean mTransactionPerDocument = true;
    /**
     * Set the TransactionPerDocument property.
     **/
    public void setTransactionPerDocument (boolean pTPD) {
      mTransactionPerDocument = pTPD;
    } // setTransactionPerDocument()
    /**
     * Get the TransactionPerDocument property.
     * @return the TransactionPerDocument property
     **/
    public boolean isTransactionPerDocument() {
      return mTransactionPerDocument;
    } // isTransactionPerDocument()

  //-----------------------------------
  // property: int LoggingInfoStatusCount // in # of documents
  int mLoggingInfoStatusCount;
    /**
     * Set the LoggingInfoStatusCount property.
     **/
    public void setLoggingInfoStatusCount (int pLISC) {
      mLoggingInfoStatusCount = pLISC;
    } // setLoggingInfoStatusCount()
    /**
     * Get the LoggingInfoStatusCount property.
     * @return the LoggingInfoStatusCount property
     **/
    public int getLoggingInfoStatusCount () {
      return mLoggingInfoStatusCount;
    } // getLoggingInfoStatusCount()

  //-----------------------------------
  // property: boolean PrettyPrint
  boolean mPrettyPrint;
    /**
     * Set the PrettyPrint property.
     **/
    public void setPrettyPrint (boolean pPP) {
      mPrettyPrint = pPP;
    } // setPrettyPrint()
    /**
     * Get the PrettyPrint property.
     * @return the PrettyPrint property
     **/
    public boolean isPrettyPrint () {
      return mPrettyPrint;
    } // isPrettyPrint()

  //-----------------------------------
  // property: int DocumentsPerTransaction
  int mDocumentsPerTransaction = 10;
    /**
     * Set the DocumentsPerTransaction property.
     **/
    public void setDocumentsPerTransaction (int pDPT) {
      mDocumentsPerTransaction = pDPT;
    } // setDocumentsPerTransaction()
    /**
     * Get the DocumentsPerTransaction property.
     * @return the DocumentsPerTransaction property
     **/
    public int getDocumentsPerTransaction () {
      return mDocumentsPerTransaction;
    } // getDocumentsPerTransaction()

  //-----------------------------------
  // property: boolean UpdateLastActivityTimeInSeparateThread
  boolean mUpdateLastActivityTimeInSeparateThread = true;
    /**
     * Set the UpdateLastActivityTimeInSeparateThread property.
     **/
    public void setUpdateLastActivityTimeInSeparateThread (boolean pULATIST) {
      mUpdateLastActivityTimeInSeparateThread = pULATIST;
    } // setUpdateLastActivityTimeInSeparateThread()

    /**
     * Get the UpdateLastActivityTimeInSeparateThread property.
     * @return the UpdateLastActivityTimeInSeparateThread property
     **/
    public boolean getUpdateLastActivityTimeInSeparateThread () {
      return mUpdateLastActivityTimeInSeparateThread;
    } // getUpdateLastActivityTimeInSeparateThread()

  //-----------------------------------
  // public: *** Loader implementation *** 

  boolean
  countDownAndCancel (Context pContext)
  {
    AtomicLong  countDown =
      (AtomicLong)pContext.getGlobalAttribute (ITEM_COUNT_DOWN);

    if (null != countDown)
    {
      // getAndDecrement returns the value before the decrement, so a limit of 3 lets the calls
      // that see 3, 2 and 1 through and cancels on the fourth, which sees 0. The counter keeps
      // going negative afterwards, so every later document also cancels. It is one AtomicLong
      // shared through a global attribute, so concurrent threads together never pass more than the
      // limit.
      if (0 >= countDown.getAndDecrement ())
      {
        pContext.setStatus (ContextStatusEnum.CANCELING);

        return true;
      } // if :: got to last item
      else
        return false;
    } // if
    else
      return false;
  } // countDownAndCancel ()

  //-----------------------------------
  protected boolean
  deleteOrExcludeItem (Context           pContext,
                       OutputItemSpecifier pSpecifier,
                       RepositoryItem    pItem)
    throws IndexingException
  {
    //
    // we do this here (instead of above) to allow "special" parent items to
    // only have subitems serialized in a document
    //
    if (!pContext.getIndexingOutputConfig ().shouldIncludeItem (
      pContext, pSpecifier, pItem))
    {
      // Deletes happen only outside bulk loads and only for document items. Excluded non-document
      // items are just skipped, and returning true stops all processing of the item.
      if (pSpecifier.isDocument () && !pContext.isBulkLoad ())
      {
        // this is to ensure we don't submit deletes during a bulk load
        //
        deleteDocumentItem (pItem, pContext);
      }
      else
        if (isLoggingDebug ())
          logDebug ("Skipping item " + pItem + " because IndexingOutputConfig" +
            " said shouldn't be included (probably becase it is not a repository" +
            " item group member).");

      return true;
    } // if :: item should not be included

    return false;
  } // deleteOrExcludeItem ()

  //-----------------------------------
  VariantProducer
  getVariantProducer (Context         pContext,
                      OutputItemSpecifier pSpecifier)
  {
    VariantProducer result = null;

    VariantProducer[] producers =
      pContext.getIndexingOutputConfig ().getVariantProducers ();

    // Exactly one producer is used directly; zero or several are wrapped in a
    // MultiVariantProducer.
    if (1 == producers.length)
    {
      result = producers [0];
    } // if :: single/terminal producer
    else
     result = new MultiVariantProducer (this, producers);

    return result;
  } // getVariantProducer ()

  /**
   * Processes a single RepositoryItem with the given OutputSpecifier.
   *
   *@param pContext The Context for the current iteration
   *@param pItem a single item of the type for which this OutputItemSpecifier is written
   *@param pSpecifier an instance of OutputItemSpecifier
   */
  public void
  processItem (Context              pContext,
               RepositoryItem       pItem,
               OutputItemSpecifier  pSpecifier)
    throws IndexingException
  {
    // Cancellation is checked on every entry, including recursive calls for sub-items, so a cancel
    // takes effect at the next item.
    if (ContextStatusEnum.CANCELING == pContext.getStatus ()) return;
    if (pContext.shouldUseDispatcher ())
    {
      pContext.getDispatcher ().dispatchProcessItem (pContext, pItem,
        pSpecifier);
      return;
    }
    String componentName = getAbsoluteName();
    String PERF_PARAM = "processItem: ";
    String PERF_PARAM_SUB_PROPERTY_VALUE = "getSubPropertyValue: ";
    if (PerformanceMonitor.isEnabled()) {
      try {
        String itemDescName = pItem.getItemDescriptor().getItemDescriptorName();
        PERF_PARAM = PERF_PARAM + itemDescName;
        PERF_PARAM_SUB_PROPERTY_VALUE = PERF_PARAM_SUB_PROPERTY_VALUE + itemDescName;
      } catch (RepositoryException e) {
        if (isLoggingError()) logError(e);
      }
    }
    // The returns after this point all pass through the outer finally, which ends the perf
    // operation started on the next line.
    try {
      PerformanceMonitor.startOperation( componentName, PERF_PARAM );

      boolean bRepeat = true;
      int     cRepeat = 0;

      vlogDebugTrace ("processItem({0}, {1}, ...)", new Object[] { pContext, pItem });

      // With a RAM submitter session, the inclusion check and any delete are bypassed, so every
      // item is processed.
      boolean isTestSession =
        pContext.getDocumentSubmitterSession () instanceof RAMDocumentSubmitterSession;

      //
      // Make sure we should output item at all
      //

      if (!isTestSession)
      {
        if (deleteOrExcludeItem (pContext, pSpecifier, pItem))
          return;
      } // if

      //
      // we grab parameters once, and pass it to all the producers, so we
      // can get consistent parameters
      //

      Map mapParams = new TreeMap ();

      if (pContext.hasIterationUniqueParams ())
        mapParams.putAll (pContext.buildIterationUniqueParams ());

      //
      // now set up properly to handle potentially different document Ids
      //

      VariantProducer variantProducer = null;
      if (pSpecifier.isDocument ())
      {
        // The countdown applies only to document specifiers and runs before any document is set
        // up, so a canceled context produces nothing further.
        if (countDownAndCancel (pContext)) return;

        // okay, set up the document id & output props for this loop
        //

        variantProducer = getVariantProducer (pContext, pSpecifier);

        // The first variant is prepared with cRepeat 0. If the producer returns false, the loop
        // body never runs for this document item.
        bRepeat = variantProducer.prepareNextVariant (
          pContext, pSpecifier.getPropertyName (), pItem, cRepeat, mapParams);
      } // if


      while (bRepeat)
      {
        boolean bSuccess = false;
        boolean bSkipping = false;

        bRepeat = false; // call this second time through, only
        boolean bStartedDocument = false;
        boolean bStartedTransaction = false;
        TransactionDemarcation td = null;

        boolean bFailButNoThrow = false;

        try
        {
          // While processParentProperties replays ancestors, onlyNonDocumentItems is true, so no
          // new document is started and only non-document branches are followed.
          if (pSpecifier.isDocument () && !pContext.isOnlyNonDocumentItems ())
          {

            pContext.getIndexingOutputConfig (
              ).setupContextForNewDocument (pContext, pItem, mapParams, this);

            if (isLoggingDebug () && isItemLoggingDebug ())
              logDebug ("--start document " + pContext.getCurrentURL () + "--");

            // Start a transaction, if one transaction per document is configured
            bStartedDocument = true;

            // No transaction is begun here when TransactionPerDocument is false. When it is true
            // and the batch size is above one, a transaction is begun only if none is open, so
            // several documents share it.
            if (isTransactionPerDocument ())
            {
              if (mDocumentsPerTransaction > 1)
              {
                //
                // When not one TX per doc, we always start one if one is not already in progress
                //
                if (!pContext.hasTransactionDemarcation ())
                {
                  td = pContext.beginTransaction (getTransactionManager ());
                  bStartedTransaction = true;
                } // if
                //
                // else defer committing any open TXs
                //
              } // if :: multiple docs per transaction
              else
              {
                //
                // open and begin, if committing each document
                //
                td = pContext.beginTransaction (getTransactionManager ());
                bStartedTransaction = true;
              } // else
            } // 

            // The id was set by setupContextForNewDocument above, so this test has to come after
            // it.
            if (pContext.hasGeneratedDocumentId (pContext.getDocumentId ()))
            {
              if (!pContext.isAllowingMultipleSubmitsPerURL ())
              {
                if (isLoggingDebug ())
                  logDebug ("Skipping URL " + pContext.getCurrentURL () +
                    " because it has already been generated.");

                // break leaves the variant loop entirely. The finally still runs, but the activity
                // update, the remaining variants of this item and the one-shot check below are
                // skipped.
                bSkipping = true;
                break;
              } // if ! allow multiple
              else
                if (isLoggingWarning ())
                  logWarning (
                    ResourceUtils.getMsgResource (
                      "warningNotSkippingAlreadyGeneratedURL",
                      MY_RESOURCE_NAME, sResourceBundle,
                      new Object [] { pContext.getCurrentURL () }));
            } // if :: URL has been generated before

            // Ancestor properties are written only once a document has started, so they land in
            // that document and not in some enclosing one.
            processParentProperties (pContext);
          } // if :: has document

          if (bStartedDocument || pContext.isInDocument () ||
              (pContext.isOnlyNonDocumentItems () &&
               pSpecifier.isNonDocumentBranch ()))
          {
            processProperties (pContext, pItem, pSpecifier, true); // do metas
            processProperties (pContext, pItem, pSpecifier, false); // do texts
          } // if

          // Sub-items are walked even when no document was started, because a sub-item may start
          // its own document.
          OutputItemSpecifier[] subItemSpecs = pSpecifier.getSubItems ();

          //
          // now go through subitems. note that we should do this even
          // if did not start a document, in case we have a subitem that
          // starts one.
          //
          if (null != subItemSpecs)
          {
            for (int i = 0; i < subItemSpecs.length; i++)
            {
              // skip subitems which are not within a document
              if (pContext.isOnlyNonDocumentItems ()
                && !subItemSpecs [i].isNonDocumentBranch ())
              {
                continue;
              }

              OutputItemSpecifier subItemSpec = subItemSpecs[i];

              // if this is subitem needs to be "of a subtype", check that
              if (null != subItemSpec.getParentSubtypeItemDescriptor ())
              {
                // An error reading the descriptor skips only this sub-item specifier; the rest are
                // still processed.
                try
                {
                  if (!isSubTypeOfItemDesc (pItem.getItemDescriptor (),
                    subItemSpec.getParentSubtypeItemDescriptor ()))
                  {
                    if (isLoggingDebug ())
                      logDebug ("Skipping item " + pItem +
                        " because not instance of " +
                        subItemSpec.getParentSubtypeItemDescriptor ());

                    continue;
                  }
                } // try
                catch (RepositoryException e)
                {
                  if (isLoggingError ())
                    logError (e);
                  
                  continue;
              } // catch
            } // if

            Object objSubItem;
            PerformanceMonitor.startOperation( componentName, PERF_PARAM_SUB_PROPERTY_VALUE);
            try
            {
              objSubItem = subItemSpec.getPropertyAccessor ().
                getSubItemPropertyValue (pContext, pItem, subItemSpec.getPropertyName ());

            } // try
            finally
            {
              PerformanceMonitor.endOperation();
            }

            if (isPropertyLoggingDebug ())
              logDebug ("Got value '" + objSubItem + "' for subItem property " +
                subItemSpec.getPropertyName ());

            if (null != objSubItem)
            {

              // The current item is pushed as a parent before the recursion, so a nested document
              // can replay it through processParentProperties. It is popped in finally whatever
              // happens.
              pContext.pushParent (pItem, pSpecifier);

              try
              {
                if (objSubItem instanceof RepositoryItem)
                {
                  processItem (pContext, (RepositoryItem) objSubItem, subItemSpec);
                } // if
                else if (objSubItem instanceof Collection)
                {


                  Iterator iterCur =
                    ((java.util.Collection)objSubItem).iterator ();
                  while (iterCur.hasNext ())
                  {
                    // Collection elements must be RepositoryItems, and the cast fails on anything
                    // else.
                    RepositoryItem itemCur = (RepositoryItem)iterCur.next ();
                    processItem (pContext, itemCur, subItemSpec);
                  } // while
                } // else if
                else if (objSubItem.getClass ().isArray ())
                {
                  int len = Array.getLength (objSubItem);

                  for (int j = 0; j < len; j++)
                  {
                    RepositoryItem itemCur =
                      (RepositoryItem)Array.get (objSubItem, j);
                    processItem (pContext, itemCur, subItemSpec);
                  } // for
                } // if
                else if (objSubItem instanceof Map)
                {
                  Map mapSubItem = (Map)objSubItem;

                  if (mapSubItem.size () > 0)
                  {
                    // A map-iteration type of 2 wraps the whole map as a single faux item, 1 walks
                    // the key/value entries, and any other value walks the values.
                    if (subItemSpec.getMapIterType () == 2)
                    {
                        processItem (pContext,
                          new FauxRepositoryItem (mapSubItem), subItemSpec);
                    } // if :: aggregate
                    else if (subItemSpec.getMapIterType () != 1)
                    {
                      Iterator iterItems = mapSubItem.values ().iterator ();
                      while (iterItems.hasNext ())
                      {
                        RepositoryItem itemCur = (RepositoryItem)iterItems.next ();
                        // Null map values are skipped.
                        if (null == itemCur)
                          continue;

                        processItem (pContext, itemCur, subItemSpec);
                      } // while
                    } // else if :: iterate values
                    else // iterate key/value pairs
                    {
                      Iterator iterEntries = mapSubItem.entrySet ().iterator ();
                      // One map instance is refilled for every entry. Each entry's processItem
                      // call completes before the next put.
                      Map mapKeyValues = new HashMap ();

                      while (iterEntries.hasNext ())
                      {
                        Map.Entry entryCur = (Map.Entry)iterEntries.next ();
                        mapKeyValues.put ("key", entryCur.getKey ());
                        mapKeyValues.put ("value", entryCur.getValue ());

                        processItem (pContext, new FauxRepositoryItem (mapKeyValues),
                          subItemSpec);
                      } // while
                    } // else
                  } // if :: size
                } // else if
                else
                {
                  if (isLoggingDebug ())
                    logDebug ("Unhandled sub-item class " + objSubItem.getClass ());
                } // else
              } // try
              finally
              {
                pContext.popParent ();
              } // finally
            } // if
          } // for
        } // if subitems


      if (bStartedDocument)
      {
        // did processor want this document output?
        if (pContext.getIndexingOutputConfig ().shouldOutputDocument (pContext))
        {
          // if so, submit the document
          // wrap SubmitterTargetUnavailableException to stop loop if this happens
          try
          {
            IndexingOutputConfig ioc = pContext.getIndexingOutputConfig ();
            
            // use the ioc to determine the logical partition name
            String lpName = ioc.determineLogicalPartitionName (pContext, pItem);
            
            // store it in the context for outputAndSubmitDocument()
            if (lpName != null)
            {
              pContext.setLogicalPartitionName (lpName);
            } // if

            outputAndSubmitDocument (pContext);
          } // try
          catch (SubmitterTargetUnavailableException stue)
          {
            vlogWarning (
              stue,
              ResourceUtils.getMsgResource ("warningCancelingDueToSubmitter",
                MY_RESOURCE_NAME, sResourceBundle),
              new Object[0]);

            pContext.setStatus (ContextStatusEnum.CANCELING);
          } // catch

          // outputAndSubmitDocument has already claimed the id unless multiple submits per URL are
          // allowed; it is recorded here for that case too, and also when submission was canceled
          // because the target was unavailable.
          pContext.addGeneratedDocumentId (pContext.getDocumentId ());
          
          if (isLoggingDebug () && isItemLoggingDebug ())
            logDebug ("--end document--");
        } // if should output document
        else
          if (isLoggingDebug () && isItemLoggingDebug ())
            logDebug ("--skipping document submit--");
      } // if

      bSuccess = true;
    } // try
    catch (TransactionDemarcationException e)
    {
      // Transaction failures always propagate, even inside a document. This catch must stay ahead
      // of the generic Exception catch.
      throw new IndexingException (e);
    }
    catch (Exception e)
    {
      // Inside a document, an exception is logged and reported and then swallowed, so one bad
      // document does not stop the run. Outside a document, it always propagates as an
      // IndexingException.
      if (bStartedDocument)
      {
        bFailButNoThrow = true; // actually, may throw from cleanup if submit fails
                                // even if it succeeded

        if (isLoggingError ())
          logError (e);

        //
        // and now, if report to submitter on exception, do so
        //
        if (pContext.getDocumentSubmitterSession () instanceof
          ExceptionLoggingDocumentSubmitterSession)
        {
          try
          {
            ExceptionLoggingDocumentSubmitterSession elds =
              (ExceptionLoggingDocumentSubmitterSession)
                pContext.getDocumentSubmitterSession ();
            
            elds.reportException (pContext.getCurrentURL (), e);
          } // try
          catch (Throwable t)
          {
            // ThreadDeath must not be swallowed by the reporting catch, or the thread could not be
            // stopped.
            if (t instanceof ThreadDeath)
              throw (ThreadDeath)t; // must be able to propagate
            
            if (isLoggingError ())
              logError (t);
          } // catch
        } // if :: report to server an error
      } // if started document
      else if (e instanceof IndexingException)
        throw (IndexingException)e;
      else
        throw new IndexingException (e);
    } // catch
    finally
    {
      if (bStartedDocument)
      {
        //
        // if we are using a threaded index queue, we do not
        // count items here.
        // 
        boolean asyncIndexing =
          pContext.getIndexingOutputConfig ().isUseThreadedIndexRequestQueue ();

        // With a threaded index request queue, the successes and failures are not counted here. A
        // skipped duplicate counts as neither a success nor a failure.
        if (!asyncIndexing)
        {
          if (bSuccess)
            pContext.incrementSuccesses ();
          else
            if (!bSkipping)
              pContext.incrementFailures ();
        } // if :: not asynch indexing

        // The per-document state is cleared for every started document, failed ones included, so
        // the next variant or item never inherits its URL, content or id.
        resetContextAfterDocument (pContext);

        // A session that should not be committed stops the item loops by throwing, but only after
        // a completed or logged document. A TransactionDemarcationException is already
        // propagating, and no second exception is thrown over it.
        if (!pContext.getIndexingOutputConfig ().shouldCommitSession (pContext, false) &&
            (bSuccess || bFailButNoThrow))
        {
          // throw so loops properly terminate
          if (pContext.getNumFailures () == 0)
          { 
            throw new IndexingException ("Session should not be committed, most likely because it was explicitly canceled or an exception was thrown.");
          } else
          {
            throw new IndexingException ("Session should not be committed, most likely because too many errors (" + pContext.getNumFailures () + ") occurred, canceling");
          }
        } // if session should not be committed

        // Zero disables the progress message and also keeps the modulo below from dividing by
        // zero. With 100, it logs when successes plus failures reach 100, 200 and so on.
        if (0 != getLoggingInfoStatusCount () && isLoggingInfo ())
        {
          int numSuccesses = pContext.getNumSuccesses ();
          int numFailures = pContext.getNumFailures ();

          if (0 == (numSuccesses + numFailures) % getLoggingInfoStatusCount ())
          {
            logInfo (ResourceUtils.getMsgResource ("infoProccessedNDocuments",
                  MY_RESOURCE_NAME, sResourceBundle,
                  new Object[] { new Integer (numSuccesses + numFailures),
                                 new Integer (numSuccesses) } ));
          } // if
        } // if

        // With one transaction per document, it ends here in every case, after counting and
        // context reset, whether the document succeeded or failed.
        if (bStartedTransaction && getDocumentsPerTransaction () <= 1)
        {
          try
          {
            pContext.endTransaction ();
            bStartedTransaction = false; // even if finish failed, we're 'done'
          } // try
          catch (TransactionDemarcationException e)
          {
            // A failure was already logged by the catch above, so a transaction error is rethrown
            // only for a document that otherwise succeeded.
            if (bSuccess) // if already failed, then this would be dup
              throw new IndexingException (e);
          } // catch
        } // if
        else
        {
          if (pContext.hasTransactionDemarcation () &&
            getDocumentsPerTransaction () > 1)
          {
            // In batch mode the open transaction ends when the running document count reaches a
            // multiple of the batch size. With 10, it ends after the 10th, 20th and later
            // documents; skipped documents are not counted. A partial last batch is ended in
            // beforeSessionEnd.
            if (0 ==
               (pContext.getNumFailures () + pContext.getNumSuccesses ()) %
               getDocumentsPerTransaction ())
            {
              try
              {
                pContext.endTransaction ();

                bStartedTransaction = false; // even if finish failed, we're 'done'
              } // try
              catch (TransactionDemarcationException e)
              {
                if (bSuccess) // if already failed, then this would be dup
                  throw new IndexingException (e);
              } // catch
            } // if :: reached end of mini-transaction batch
          } // if :: has transaction & set up for batches
        } // else :: has transaction
      } // if started document
    } // finally

    if (bStartedDocument)
      updateActivity (pContext);

    // Parameters are rebuilt for every further variant, so each variant sees the latest unique
    // values from the context.
    if (pSpecifier.isDocument ())
    {
      // if there are more repeats, perform them
      cRepeat++;

      // start with a fresh parameter map if the previous one was used
      if (mapParams.size () > 0)
        mapParams = new TreeMap (); // makes sure we always have latest from context

      if (pContext.hasIterationUniqueParams ())
        mapParams.putAll (pContext.buildIterationUniqueParams ());

      bRepeat =
        variantProducer.prepareNextVariant (pContext,
          pSpecifier.getPropertyName (), pItem, cRepeat, mapParams);

      //
      // Special iteration 'Cancel after one' logic if a 'one shot'
      //
      if (bStartedDocument && !bRepeat)
      {
        Boolean oneShot =
          (Boolean)pContext.getAttribute (CONTEXT_ATTR_ONE_SHOT);

        // This is an identity test, so the attribute must hold Boolean.TRUE itself; an equal
        // Boolean from another instance is ignored.
        if (null != oneShot && Boolean.TRUE == oneShot)
        {
          if (isLoggingDebug ())
            logDebug ("In one shot mode, so cancelling after" +
              " generating single document-level item");

          pContext.setStatus (ContextStatusEnum.CANCELING);
        }
      } // if
    } // if
  } // while
  }finally {
    // A perf stack mismatch is logged and not thrown, so it cannot replace an exception already
    // leaving the method.
    try
    {
      PerformanceMonitor.endOperation( componentName, PERF_PARAM );
    } // try
    catch (PerfStackMismatchException ex)
    {
      if (isLoggingError ())
        logError (ex);
    } // catch
  }

  } // processItem()

  //-----------------------------------
  /**
   * Checks to see if the specified RepositoryItemDescriptors are of the same type.
   * If the argument is a subtype then this method returns true.
   *
   * @param pItemDesc RepositoryItemDescriptor
   * @param pSuper    RepositoryItemDescriptor
   *
   * @return boolean
   */

  public static boolean
  isSubTypeOfItemDesc (RepositoryItemDescriptor pItemDesc,
                       RepositoryItemDescriptor pSuper)
  {
    return Utils.isSubTypeOfItemDesc (pItemDesc, pSuper);
  } // isSubtypeOfItemDesc()

  /**
   * If a ConfigStatePersister is set, then notifies it
   * to update it's last activity time for the time referenced by the
   * loader context.
   **/

  public synchronized void 
  updateActivity (Context pContext)
    throws IndexingException
  {
    // This must be Boolean.TRUE itself; the identity test below ignores other TRUE instances.
    Boolean testMode = (Boolean)pContext.getAttribute (CONTEXT_ATTR_TEST_MODE);

    if (null != testMode && Boolean.TRUE == testMode) return;

    String strConfigPath =
      pContext.getIndexingOutputConfig ().getAbsoluteName ();

    if (null != getConfigStatePersister ())
    {
      long lTime = System.currentTimeMillis ();
      long lLastTime = pContext.getLastActivityPersistedTime ();

      // The explicit MIN_VALUE test is needed because now minus Long.MIN_VALUE overflows to a
      // negative number, and the interval test alone would never pass for a context that has not
      // persisted yet.
      if ((Long.MIN_VALUE == lLastTime) ||
          (lTime - lLastTime >= getUpdateActivityTimeMillis ()))
      {
        String contentId = pContext.getIndexInfo ().getContentId ();

        if (getUpdateLastActivityTimeInSeparateThread ())
        {
          // The queued record carries its own timestamp taken now, because the background thread
          // may write it later. The direct call below passes no time.
          queueUpdateActivity (
            new UpdateActivityInfo (strConfigPath,
              contentId, pContext.getClaimedGeneration (),
              System.currentTimeMillis ()));
        } // if :: 
        else
        {
          getConfigStatePersister ().updateLastActivityTime (
            strConfigPath, contentId, pContext.getClaimedGeneration ());
        } // else

        // The throttle clock advances even when the update is only queued, so queued updates are
        // throttled the same way as direct ones.
        pContext.setLastActivityPersistedTime (lTime);
      } // if
    } // if
  } // updateActivity ()

  /**
   * Returns a RepositoryItem[] based on the given argument pItems.
   * <ul>
   *   <li> If pItems is null or NULL_OBJECT, returns EMPTY_ARRAY
   *   <li> If pItems is a single RepositoryItem, returns a new array just containing that.
   *   <li> If pItems is a Collection, converts it via .toArray()
   *   <li> If pItems is an array of objects, copies it into a new array
   *   <li> If pItems is a Map, converts its values via .toArray()
   *   <li> Otherwise, logs a warning and returns EMPTY_ARRAY
   * </ul>
   * If the values are not RepositoryItems, EMPTY_ARRAY is returned.
   *
   * @param pItems a {@link Object} value
   * @return a {@link RepositoryItem} value
   */
  protected RepositoryItem[]
  getArrayFromMultiRepoItems (Object pItems)
  {
    if (null == pItems || RepositoryItemImpl.NULL_OBJECT == pItems)
      return EMPTY_REPOSITORY_ITEM_ARRAY;
    else
      if (pItems instanceof RepositoryItem)
        return new  RepositoryItem[] { (RepositoryItem)pItems };
      else
        if (pItems instanceof Collection)
        {
          try {
            // toArray into a zero-length RepositoryItem array allocates a new typed array. Any
            // element that is not a RepositoryItem raises ArrayStoreException, and the result is
            // empty.
            return (RepositoryItem[])
              ((Collection)pItems).toArray (EMPTY_REPOSITORY_ITEM_ARRAY);
          }
          catch (ArrayStoreException e) {
            return EMPTY_REPOSITORY_ITEM_ARRAY;
          }
        }
        else
        {
          // Primitive arrays skip the copy and fall through to the unknown-class warning. An
          // Object array holding a non-RepositoryItem fails the copy and yields an empty array.
          if (pItems.getClass ().isArray () &&
              !pItems.getClass ().getComponentType ().isPrimitive ())
          {
            try {
              int len  = Array.getLength(pItems);
              RepositoryItem[] newArray = new RepositoryItem[len];
              System.arraycopy(pItems, 0, newArray, 0, len);
              return newArray;
            } catch (ArrayStoreException e) {
              return EMPTY_REPOSITORY_ITEM_ARRAY;
            }
          } else
          if (pItems instanceof Map)
          {
            try {
              Map mapSubItem = (Map)pItems;
              return (RepositoryItem[])
                mapSubItem.values ().toArray (EMPTY_REPOSITORY_ITEM_ARRAY);
            }
            catch (ArrayStoreException e)
            {
              return EMPTY_REPOSITORY_ITEM_ARRAY;
            }
          }

          if (isLoggingWarning ())
            logWarning (ResourceUtils.getMsgResource (
              "warningUnknownRepositoryItemClass", MY_RESOURCE_NAME,
              sResourceBundle, new Object [] { pItems.getClass () }));

          return EMPTY_REPOSITORY_ITEM_ARRAY;
        } // else :: is multi-valued
  } // getArrayFromMultiRepoItems (Object)

  //-----------------------------------
  /**
   * Returns true if the given throwable or any of its causes is a
   * SocketException.
   */
  protected boolean
  isConnectionRelated (Throwable pEx)
  {
    if (null == pEx) return false;

    if (pEx instanceof SocketException)
      return true;

    return isConnectionRelated (pEx.getCause ());
  } // isConnectionRelated()

  //-----------------------------------
  /**
   * Outputs the DocumentSubmitter's Document to String & submits it.
   *
   * @param pContext The LoaderContext of this iteration
   */
  protected void
  outputAndSubmitDocument (Context pContext)
    throws IndexingException
  {
    CharArrayWriter caw = new CharArrayWriter ();

    try
    {
      OutputDocumentContent odc = pContext.getOutputDocumentContent();
      if (odc instanceof ContextAwareOutputDocumentContent)
      {
        // Context-aware content is written with the context.
        odc.writeContent(caw, pContext );
      }
      else
      {
        odc.writeContent( caw );
      }
    }
    catch (IOException e)
    {
      throw new IndexingException (
        ResourceUtils.getMsgResource ("exceptionWhileWritingDocument",
          MY_RESOURCE_NAME,
          sResourceBundle, new Object[] { pContext.getCurrentURL () }), e);
    } // catch
    catch (XMLWriterException e)
    {
      throw new IndexingException (
        ResourceUtils.getMsgResource ("exceptionWhileWritingDocument",
          MY_RESOURCE_NAME,
          sResourceBundle, new Object[] { pContext.getCurrentURL () }), e);
    } // catch
    finally // does nothing for a CharArrayWriter
    {
      caw.close ();
    } // finally


    // The document is echoed before the duplicate check, so skipped repeats are echoed too.
    if (mEchoDocumentsToStdout)
    {
      System.out.println ();
      System.out.println (caw.toString ());
      System.out.println ();
    } // if

    // if config allows only one submit per URL, and this is a repeat, skip it; the id is claimed
    // here, so that dispatcher threads building the same document submit it once
    if (!pContext.isAllowingMultipleSubmitsPerURL () &&
        !pContext.addGeneratedDocumentId (pContext.getDocumentId ()))
    {
      if (isLoggingWarning ())
        logWarning (
          ResourceUtils.getMsgResource ("warningSkippingAlreadyGeneratedURL",
            MY_RESOURCE_NAME, sResourceBundle,
            new Object [] { pContext.getCurrentURL () }));
    } // if
    else
    {
      if (null != pContext.getDocumentSubmitterSession ())
      {
        try
        {
            pContext.getDocumentSubmitterSession ().
              submitDocument (pContext, caw.toString ());
        } // try
        catch (Exception ex)
        {
          // Socket errors anywhere in the cause chain become SubmitterTargetUnavailableException,
          // which processItem turns into a cancel.
          if (isConnectionRelated (ex))
            throw new SubmitterTargetUnavailableException (ex);
          else
            if (ex instanceof IndexingException)
              throw (IndexingException)ex;
            else
              throw new IndexingException (ex);
        } // catch
      } // if :: session exists to write into
      else
      {
        // With no session the document is not submitted, yet processItem still counts it a
        // success.
        if (isLoggingWarning ())
          logWarning (ResourceUtils.getMsgResource (
            "warningNoDocumentSubmitterSessionSkippingSubmit",
            MY_RESOURCE_NAME, sResourceBundle,
            new Object [] { pContext.getCurrentURL () }));
      } // else
    } // else :: not a duplicate URL
  }

  //-----------------------------------
  /**
   * Takes a base url and appends the given unique parameters as a
   * query string.
   */
  String
  addUniqueParamsToURL (String pBaseURL, Map pMapUniqueParams)
  {
    if (null == pMapUniqueParams || 0 == pMapUniqueParams.size ())
      return pBaseURL;

    StringBuffer strbuf = new StringBuffer (pBaseURL);

    Iterator iterParams = pMapUniqueParams.entrySet ().iterator ();
    int count = 0;
    while (iterParams.hasNext ())
    {
      // The first parameter gets '?' and the rest '&'. Base "/item" with a=1 and b=2 gives
      // "/item?a=1&b=2", in the map's iteration order and escaped by URLUtils.
      if (count++ == 0)
      {
        strbuf.append ("?");
      } // if
      else
      {
        strbuf.append ("&");
      } // else

      Map.Entry entryCur = (Map.Entry)iterParams.next ();

      // Keys and values must be Strings, or the cast fails.
      URLUtils.escapeAndAppendUrlString (strbuf, (String)entryCur.getKey ());
      strbuf.append ("=");
      URLUtils.escapeAndAppendUrlString (strbuf, (String)entryCur.getValue ());
    } // while

    return strbuf.toString ();
  } // addUniqueParamsToURL ()

  /**
   * Clears the per-document state of the context (URL, content, repository id,
   * locale and document id) so it can be reset next iteration.
   *
   * @param pContext 
   */
  protected void
  resetContextAfterDocument (Context pContext)
  {
    pContext.setCurrentURL (null);
    pContext.setOutputDocumentContent (null);
    pContext.setDocumentRepositoryId (null);
    pContext.setCurrentDocumentLocale (null);
    pContext.setDocumentId (null);
  } // resetContextAfterDocument ()

  /**
   * Creates an empty a DocumentContent object (with 'PrettyPrint'
   * state preserved). 
   */
  protected OutputDocumentContent
  createEmptyOutputDocumentContent ()
  {
    // A new content object copies the loader's PrettyPrint setting.
    OutputDocumentContent odcNew = new OutputDocumentContent ();

    odcNew.setPrettyPrint (isPrettyPrint ());

    return odcNew;
  } // createEmptyDocumentContent ()

  //-----------------------------------
  /**
   * Processes all the properties for all ancestors, if there are any. Properties
   * are processed from top down, both for meta & text properties from ancestors.
   * This is called right after we determine that something is a document.
   */

  protected void
  processParentProperties (Context pContext)
    throws IndexingException
  {
    int size = pContext.getAncestorCount ();

    if (size > 0)
    {
      ArrayList listParents = new ArrayList ();

      try
      {
        // pop all the parents & store for later processing
        while (pContext.getAncestorCount () > 0)
          listParents.add (pContext.popParent ());

        // process the properties
        while (listParents.size () > 0)
        {
          ItemAndSpecifier itemAndSpec = (ItemAndSpecifier)listParents.get (
            listParents.size () - 1);

          RepositoryItem item = itemAndSpec.getItem ();
          processProperties (pContext, item,
            itemAndSpec.getSpecifier (), true); // first do metas
          processProperties (pContext, item,
            itemAndSpec.getSpecifier (), false); // then do texts

          // if the parent is a document itself, we only want to index
          // subitems that are NOT document items (even if those items
          // then go on to created even deeper nested documents).
          boolean bOnlyNonDocumentItems =
            pContext.isOnlyNonDocumentItems ();

          try
          {
            // onlyNonDocumentItems keeps the replay of an ancestor from starting another document.
            // Its previous value is restored even on failure.
            pContext.setOnlyNonDocumentItems (true);
            processItem (pContext, item, itemAndSpec.getSpecifier ());
          } // try
          finally
          {
            pContext.setOnlyNonDocumentItems (bOnlyNonDocumentItems);
          } // finally

          // Each ancestor is pushed back once it is done, so deeper ancestors are replayed with
          // the outer ones already on the stack, in the original order.
          pContext.pushParent (
            (ItemAndSpecifier)listParents.remove (
              listParents.size () - 1));
        } // while
      } // try
      finally // make sure we always restore whatever we popped
      {
        // After an exception this re-pushes whatever is still in the list, so the parent stack is
        // left as it was found.
        while (listParents.size () > 0)
          pContext.pushParent ((ItemAndSpecifier)listParents.remove (
            listParents.size () - 1));
      } // finally
    } // if
  } // processParentProperties ()


  //-----------------------------------
  /**
   * Iterates through each of the properties and writes them to the DocumentWriter
   *
   * Supports PropertyFilter.
   * A PropertyFilter can be used to remove properties from those returned
   * by the getProperties method before any further processing is done.
   *
   * @param pContext
   * @param pItem
   * @param pSpecifier
   * @param pIsMeta whether or not to process text or meta properties
   */


  protected void 
  processProperties (
    Context         pContext, 
    RepositoryItem      pItem, 
    OutputItemSpecifier pSpecifier, 
    boolean             pIsMeta)
  {
    String itemStr = null;
    if (pItem != null) {
      try {
        itemStr = pItem.getItemDescriptor().getItemDescriptorName();
      } catch (RepositoryException re) {
      }
    } // if
    String PERFNAME  = mProcessPropertiesPerfName;
    try
    {
      PerformanceMonitor.startOperation (PERFNAME, itemStr);



      OutputProperty propsExplicit[];
      OutputProperty generativeProps[];

      if( pIsMeta )
      {
        propsExplicit = pSpecifier.getMetaProperties ();
        generativeProps = pSpecifier.getGenerativeMetaProperties ();
      } // if
      else
      {
        propsExplicit = pSpecifier.getTextProperties ();
        generativeProps = pSpecifier.getGenerativeTextProperties ();
      } // else

      IndexingPropertyFilter filter = pSpecifier.getPropertyFilter ();

      if( filter != null )
      {
        // The filter applies only to explicit properties; generative and additional properties are
        // not filtered.
        propsExplicit = filter.filterOutputProperties (pItem, propsExplicit);
      }  // if

      if (propsExplicit != null)
        processProperties (pContext, pItem, pSpecifier, 
          propsExplicit, pIsMeta, null);

      if (generativeProps != null)
      {
        // get/create any additional OutputProperties from the leaf property
        // specified by a generative OutputProperty

        Map<OutputProperty, Object> genMap = new HashMap<OutputProperty, Object> ();

        for (OutputProperty op : generativeProps)
        {
          // Each generative property's accessor must be an
          // AdditionalPropertiesMapPropertyAccessor, and the cast fails otherwise.
          AdditionalPropertiesMapPropertyAccessor apmpa =
            (AdditionalPropertiesMapPropertyAccessor)op.getPropertyAccessor ();

          // The values come back keyed by generated OutputProperty. A later generator overwrites
          // an earlier one's entry for the same key, and the map is passed on so the values are
          // not fetched a second time.
          genMap.putAll (apmpa.getAdditionalPropertiesAndValues (
            pContext, pItem, op, pIsMeta));
        } // for

        OutputProperty[] generated = genMap.keySet ().toArray (
          new OutputProperty[genMap.size ()]);
        if(generated.length > 0)
          processProperties (pContext, pItem, pSpecifier,
            generated, pIsMeta, genMap);
      } // if
      if( pSpecifier.getPropertyAccessor() instanceof AdditionalPropertiesPropertyAccessor)
      {
        AdditionalPropertiesPropertyAccessor addPropsAccessor = (AdditionalPropertiesPropertyAccessor)pSpecifier.getPropertyAccessor();
        OutputProperty[] propsAdditional = addPropsAccessor.getAdditionalProperties (pContext,pItem,pSpecifier,pIsMeta);
        if (propsAdditional != null)
           processProperties (pContext, pItem, pSpecifier, propsAdditional, pIsMeta, null);
      } // if

    }
    finally 
    {
      PerformanceMonitor.endOperation();
    } // finally

  } // processProperties()


protected void
processMetaProperty (
    Context                     pContext,
    RepositoryItem              pItem,
    OutputProperty              pOutputProperty, 
    PropertyAccessor            pPropAccessor,
    Object                      pPropertyValue)
{
  SecurityConstraints security =
    pPropAccessor.getMetaSecurityConstraint (pContext, pItem, 
      pOutputProperty.getPropertyName (), pOutputProperty.getPropertyType (), 
      pPropertyValue, pOutputProperty.getSecurityConstraints ());

  String strScheme = null;
  // Only schemed accessors supply a scheme; otherwise it is null.
  if( pPropAccessor instanceof SchemedPropertyAccessor)
  {
     strScheme = ((SchemedPropertyAccessor)pPropAccessor).getMetaScheme (pContext, pItem, pOutputProperty.getPropertyName (),
           pOutputProperty.getPropertyType (), 
       pPropertyValue, pOutputProperty.getSecurityConstraints ());
  }

  pContext.getOutputDocumentContent ().addMetaPropertyValue (
    pOutputProperty, pPropertyValue, security, strScheme);
}


protected void
processTextProperty (Context             pContext,
                     RepositoryItem      pItem, 
                     OutputProperty      pOutputProperty,
                     PropertyAccessor    pPropAccessor,
                     Object              pPropertyValue)
{
  // Text values carry security constraints but no scheme.
  SecurityConstraints security =
    pPropAccessor.getTextSecurityConstraint (pContext, pItem,
      pOutputProperty.getPropertyName (), pPropertyValue, 
      pOutputProperty.getSecurityConstraints ());

  pContext.getOutputDocumentContent ().addTextPropertyValue (
    pOutputProperty, pPropertyValue, security, null);
}
  
//----------------------------
/**
 * Actually process the properties, regardless of expicit or generative.
 **/

protected void
processProperties (
  Context           pContext,
  RepositoryItem    pItem, 
  OutputItemSpecifier pSpecifier, 
  OutputProperty    pProperties[],
  boolean           pIsMeta,
  Map<OutputProperty, Object>   pGeneratorMap)
{
  if (null != pContext.getIndexingOutputConfig ()) {
    IndexingOutputConfig ioc = pContext.getIndexingOutputConfig ();
    if (null != ioc.getProcessingPropertiesCallbacks ()) {
      for (ProcessingPropertiesCallback callback : ioc.getProcessingPropertiesCallbacks ()) {
        // The callbacks see each property array before any value is read, and are called once per
        // call of this method.
        callback.processingProperties (pContext, pItem, pSpecifier, pProperties, pIsMeta, pGeneratorMap);
      } 
    } 
  } 
  PropertyAccessor propAccessor    = pSpecifier.getPropertyAccessor ();
  RepositoryItemDescriptor itemDesc = null;

  try
  {
    itemDesc = pItem.getItemDescriptor();
  } // try
  catch (RepositoryException e)
  {
    if (isLoggingError ())
      logError (e);

    // Without a descriptor nothing is indexed, and indexedItem is not called for this item.
    return;
  } // catch

  // The title is set only on the text pass.
  if (!pIsMeta && pSpecifier.getTitlePropertyName () != null)
  {
     // Set the Title property
     //
     Object objTitle = propAccessor.getTextPropertyValue (pContext, pItem, pSpecifier.getTitlePropertyName ());
   
     if (isPropertyLoggingDebug ())
       logDebug ("Got value '" + objTitle + "' for title property " + pSpecifier.getTitlePropertyName ());
     if (objTitle != null)
       pContext.getOutputDocumentContent().setTitle (objTitle.toString ());
  } // if


  //
  // Composed properties are deferred and processed after the others;
  // replacement property arrays are processed after that.
  //

  OutputProperty[] outputPropertyArray = pProperties;
  java.util.Stack stackReplacementPropertyArrays = new java.util.Stack ();
  java.util.Stack<OutputProperty> composedProperties = new java.util.Stack<OutputProperty> ();

  boolean bReplacementRun = false;
  boolean bComposedRun = false;

  boolean indexedItemProperties = false; // whether we were actually able to index a property for this item

  while (outputPropertyArray != null)
  {
    for (int i = 0; i < outputPropertyArray.length; i ++)
    {
      OutputProperty propCur = outputPropertyArray[i];

      //
      // on composed runs, skip those that are not composed.
      // on non-composed, skip those that are composed.
      // unfortunately, no simple way to combine the two branches
      //
      if (!bComposedRun && propCur.isComposedProperty ())
      {
        if (isPropertyLoggingDebug ())
          logDebug ("Deferring composed property: " + propCur);

        // Composed properties are deferred until every other property in the array has been
        // written, so they can use those values.
        composedProperties.push (propCur);
      } // if :: composed property on standard run
      else
      {
        if (isPropertyLoggingDebug ())
          logDebug (" processing " +
            (propCur.isComposedProperty () ? "composed" : "") +
            " property: " + propCur);

        //
        // logic for replacement of repo props with a new set
        // of repo props happens here, before properties
        // are processed. The replacements are pushed for a later run.
        //

        PropertyAccessor propAccessorCur = propAccessor; // from subprop
        if (null != propCur.getPropertyAccessor ())
          propAccessorCur = propCur.getPropertyAccessor ();

        // Replacement expands properties only on the original array. Once a replacement array is
        // running, bReplacementRun stays true, so replacements never expand again.
        if (!bReplacementRun &&
          propAccessorCur instanceof ReplacePropertyPropertyAccessor)
        {
          ReplacePropertyPropertyAccessor rppa =
            (ReplacePropertyPropertyAccessor)propAccessorCur;

          OutputProperty replacementOutputProps [] =
            rppa.getReplacementPropertyDefs (
              pContext, pItem, propCur);

          boolean bProcessCurrent = false;

          if (null != replacementOutputProps &&
            replacementOutputProps.length > 0)
          {
            // A replacement equal to the current property alone means nothing was replaced, so it
            // is processed normally. If it appears among others, it is processed here and the rest
            // are queued.
            if (replacementOutputProps.length == 1 &&
              replacementOutputProps [0] == propCur)
            {
              bProcessCurrent = true; // type is same, so did not replace!
            } // if
            else // remove the current property from the replacement
            {
              List replOutPropsList =
                new ArrayList (replacementOutputProps.length);

              for (int j = 0; j < replacementOutputProps.length; j++)
              {
                if (replacementOutputProps [j] == propCur)
                {
                  bProcessCurrent = true;
                } // if
                else
                {
                  replOutPropsList.add (replacementOutputProps [j]);
                } // else
              } // for

              // replace the replacement array
              replacementOutputProps =
                new OutputProperty [replOutPropsList.size ()];
              replOutPropsList.toArray (replacementOutputProps);

              stackReplacementPropertyArrays.push (replacementOutputProps);
            } // else
          } // if

          // pointless to continue below if replaced with empty array

          if (!bProcessCurrent)
            continue;
        } // if

        if (propCur.getParentSubtypeItemDescriptor () != null &&
            !isSubTypeOfItemDesc (itemDesc, propCur.getParentSubtypeItemDescriptor()))
        {
          if (isLoggingDebug ())
            logDebug ("Skipping " + propCur + " because it is not of subtype" +
                    propCur.getParentSubtypeItemDescriptor());

          continue;
        } // if


        Object objValue = null;
        boolean bPerfEnabled = PerformanceMonitor.isEnabled();
        String perfMonId = propCur.getOutputName();
        String PERFNAME = bPerfEnabled ? getAbsoluteName() + " " + (pIsMeta ? GET_META_PROPERTY : GET_TEXT_PROPERTY) : (pIsMeta ? GET_META_PROPERTY : GET_TEXT_PROPERTY);

        try
        {
          if (pItem != null && bPerfEnabled) {
            perfMonId = itemDesc.getItemDescriptorName() + ":" +
                           propCur.getPropertyName() + " (" + 
                           propCur.getOutputName() + ")";
          }
          
          PerformanceMonitor.startOperation( PERFNAME , perfMonId );



          // Generated properties take their value from the generator map and never call the
          // accessor.
          if (pGeneratorMap != null)
          {
            objValue = pGeneratorMap.get (propCur);
          }
          else
            if (pIsMeta)
            {
              objValue =
                propAccessorCur.getMetaPropertyValue (pContext, pItem,
                  propCur.getPropertyName (), propCur.getPropertyType ());
            } // if
            else
            {
              objValue =
                propAccessorCur.getTextPropertyValue (pContext, pItem,
                  propCur.getPropertyName ());
            } // else

            if (isPropertyLoggingDebug ())
              logDebug ("Got value '" + objValue + "' for " + (pIsMeta ? "meta" : "text") + " property " + propCur.getOutputName () + "(" + propCur.getPropertyName () + ")");
         }
         catch (RuntimeException e)
         {
           if (isLoggingError ())
           {
             logError (ResourceUtils.getMsgResource (
               "exceptionWhileGettingProperty", MY_RESOURCE_NAME,
               sResourceBundle,
               new Object[] {
                 propCur.getOutputName (), propCur.getPropertyName (),
                 pItem, propAccessorCur,
                 pContext.getCurrentURL () } ), e);
           } // if
         } // catch
         finally 
         {
           if (perfMonId != null)
           {
             PerformanceMonitor.endOperation();
           } // if
         } // finally

         if (objValue == null)
        // See if we have a default value
           objValue = propCur.getDefaultValue ();

         //
         // see if it is a multi-valued property that should be split
         //
         Object[] asArray;

         asArray = splitPropertyValue (propCur, objValue);
         
         //
         // If this is a 'hash property', stash the value away, which will be
         // drawn out when the hash is requested. The 0th item is utilized.
         //
         if (propCur.isUseForHash () && asArray.length > 0 &&
           null != asArray [0])
         {
           pContext.setIndexingHashValue (asArray[0].toString ());
         } // if

         try
         {
           for (int j = 0; j < asArray.length; j++)
           {
             // track which split value we're on
             // we use this for uniquifying paths
             pContext.setSplitValueIndex (j);

             if (pIsMeta)
             {
               processMetaProperty (
                 pContext, pItem, propCur, propAccessorCur, asArray[j]);

               // A null value still produces one add call, since splitPropertyValue returns a
               // single null, and so it still marks the item as indexed.
               indexedItemProperties = true;

               vlogDebugTrace ("indexed item meta property: {0}", propCur);
             } // if :: metadata
             else
             {
               processTextProperty (
                 pContext, pItem, propCur, propAccessorCur, asArray[j]);

               indexedItemProperties = true;

               vlogDebugTrace ("indexed item document property: {0}", propCur);
             } // else :: text
           } // for :: each split value of incoming property
         } // try
         finally
         {
           pContext.setSplitValueIndex (-1);
         } // finally
      } // else :: not composed property
    } // for :: each property in array - just processed

    // After a composed run the loop falls through to the replacement stack. Replacement arrays are
    // taken last in, first out, and each can defer composed properties of its own.
    if (bComposedRun)
    {
      bComposedRun = false;
      outputPropertyArray = null;
      composedProperties = new java.util.Stack ();
    } // if :: ran composed properties --> get next
    else
    {
      if (!composedProperties.empty ())
      {
        bComposedRun = true;
        // Stack.toArray returns the elements in push order, so composed properties run in the
        // order they were deferred.
        outputPropertyArray = composedProperties.toArray (
          new OutputProperty [composedProperties.size ()]);

        if (isPropertyLoggingDebug ())
          logDebug ("Composed run property array length is: " +
            outputPropertyArray.length);

        continue; // without getting items
      } // if :: got some composed properties to process
    } // else :: did not process composed properties yet

    if (stackReplacementPropertyArrays.empty ())
    {
      outputPropertyArray = null;
    } // if
    else
    {
      outputPropertyArray = (OutputProperty[]
        )stackReplacementPropertyArrays.pop ();

      bReplacementRun = true;
    } // else
  } // while :: property arrays remain


  // now, let the output config know we indexed properties for the item.
  //
  if (indexedItemProperties)
  {
    pContext.getIndexingOutputConfig ().indexedItem (pContext, pItem);

    if (isLoggingDebug () && isItemLoggingDebug ())
      logDebug ("indexed item: " + pItem);
  } // if
} // processProperties()


  protected Object[]
  splitPropertyValue (OutputProperty pOutputProperty,
                      Object         pValue)
  {
    // Splitting happens only for split-multi properties. Otherwise a list stays one value, the
    // list itself.
    if (pOutputProperty.isSplitMulti () && null != pValue)
    {
      if (pValue instanceof Collection) {
        Collection coll = (Collection)pValue;
        // An empty collection yields no values, so nothing is added for the property.
        if (coll.size() != 0) return coll.toArray (EMPTY_OBJECT_ARRAY);
        else return EMPTY_OBJECT_ARRAY;
      }
      
      if (pValue.getClass ().isArray ())
      {
        int size             = Array.getLength (pValue);
        Object [] array      = new Object[size]; 
        for (int i = 0; i < size; i++)
          array [i] = Array.get (pValue, i);
        return array;
      }
      
      if (pValue instanceof Map)
      {
        Map map = (Map)pValue;
        return map.values ().toArray (new Object [] {});
      }
    } // if

    return new Object[] { pValue };
  } // splitPropertyValue ()

  //-----------------------------------

  protected Context
  createContext ()
  {
    return new Context ();
  } // createContext ()

  //-----------------------------------

  protected void
  initContext (
    Context            pContext, 
    IndexingOutputConfig pConfig,
    int                claimedGeneration, 
    IndexInfo          pIndexInfo)
  {
    pContext.setLoader (this);
    pContext.setIndexingOutputConfig (pConfig);
    pContext.setClaimedGeneration (claimedGeneration);
    pContext.setIndexInfo (pIndexInfo);

    // Zero or a negative maximum installs no counter, and countDownAndCancel then always returns
    // false, so there is no limit.
    if (pConfig.getMaxIndexedItems () >= 1)
    {
      pContext.setGlobalAttribute (
        ITEM_COUNT_DOWN, new AtomicLong (pConfig.getMaxIndexedItems ()));
    } // if

    Thread thread = Thread.currentThread ();
    
    // The context is bound to the thread only for ContextPropertiedThread instances.
    if (thread instanceof ContextPropertiedThread)
      ((ContextPropertiedThread)thread).setContext (pContext);

    // Every context registered here must be released through releaseContext, or it stays in the
    // active list.
    addActiveContext (pContext);
  } // initContext()

  //-----------------------------------
  /**
   * Release the loader context, removing it from teh active contexts.
   */

  protected void
  releaseContext (Context pContext)
  {
    if (null != pContext)
      removeActiveContext (pContext);
  } // releaseContext()

  //-----------------------------------

  protected int
  claimGeneration (String             pConfigPath,
                   String             pContentId,
                   boolean            pIncremental,
                   boolean            pUseConfigurationClaims,
                   IndexingOutputConfig pIOC)
    throws IndexingException
  {
    if (null == getConfigStatePersister ())
    {
      if (isLoggingWarning ())
        logWarning (
          ResourceUtils.getMsgResource (
            "warningNoStatePersisterNotClaimingGeneration",
            MY_RESOURCE_NAME, sResourceBundle,
            new Object[] { pConfigPath, pContentId }));
      
      // Without a persister, generation 0 is used and nothing is claimed.
      return 0;
    } // if
    else
      return getConfigStatePersister (
        ).claimAndIncrementGeneration (
        pConfigPath, pContentId, pIncremental, pUseConfigurationClaims, pIOC);
  } // claimGeneration()
  
  //-----------------------------------
  /**
   * Releases ownership of the given generation.
   */

  protected void
  releaseGeneration (String  pConfigPath,
                     String  pContentId,
                     int     pGeneration,
                     boolean pCompletedSuccessfully,
                     boolean pIncremental,
                     boolean pUseConfigurationClaims)
    throws IndexingException
  {
    if (isLoggingDebug ())
      logDebug (
        "Releasing generation " + pGeneration + " for config: " + pConfigPath +
        " and content set ID: " + pContentId +
        " with completion status of " + pCompletedSuccessfully +
        ", type: " + (pIncremental ? "Incremental" : "Bulk"));
    
    if (null == getConfigStatePersister ())
    {
      if (isLoggingWarning ())
        logWarning (
          ResourceUtils.getMsgResource (
            "warningNoStatePersisterNotReleasingGeneration",
            MY_RESOURCE_NAME, sResourceBundle,
            new Object[] { pConfigPath, pContentId }));

      return;
    } // if
    else
    {
      getConfigStatePersister (
        ).completedIndex (
          pConfigPath, pContentId, pGeneration, pCompletedSuccessfully,
          pIncremental, pUseConfigurationClaims);
    } // else
  } // releaseGeneration()

  //-----------------------------------
  /**
   * Sets next incremental generation.
   */

  protected void
  setNextIncrementalGeneration (String pConfigPath,
                                String pContentId,
                                int    pGeneration)
    throws IndexingException
  {
    if (isLoggingDebug ())
      logDebug (
        "Setting next incrmenetal generation to " + pGeneration +
        " for config path: " + pConfigPath +
        " and content set ID: " + pContentId);
    
    if (null == getConfigStatePersister ())
    {
      if (isLoggingWarning ())
        logWarning (
          ResourceUtils.getMsgResource (
            "warningNoStatePersisterNotReleasingGeneration",
            MY_RESOURCE_NAME, sResourceBundle,
            new Object[] { pConfigPath, pContentId }));

      return ;
    } // if
    else
    {
      getConfigStatePersister ().setNextIncrementalGeneration (
          pConfigPath, pContentId, pGeneration);
    } // else
  } // setNextIncrementalGeneration()

  //-----------------------------------
  
  public synchronized void 
  addActiveContext(Context contextCur)
  {
    vlogDebug ("adding active context: {0}", contextCur);
    
    mActiveContextList.add(contextCur);
  }

  //-----------------------------------

  public synchronized void 
  removeActiveContext (Context contextCur)
  {
    vlogDebug ("removing active context: {0}", contextCur);
    
    mActiveContextList.remove(contextCur);
  }

  //-----------------------------------
  /**
   * Called to cancel a currently active context for the given configuration path.
   * This returns true if a context was found matching the given configuration
   * path and the context was in a running state, , upon which its state will
   * be changed to "CANCELING", which means the indexing process will eventually
   * stop and ignored from now on.
   *
   * @param pConfigurationPath - the configuration path of the IndexingOutputConfig
   *   for which we would like to cancel the active context indexing, which may or
   *   may not be running.
   * @return true if active context was found and canceled.
   */

  public synchronized boolean
  cancelActiveContext (String pConfigurationPath)
  {
    int size = mActiveContextList.size();

    vlogDebug (
      "removing active context for config: {0}", pConfigurationPath);
    
    for (int i = 0; i < size; i++)
    {
      Context contextCur = (Context)mActiveContextList.get(i);

      // Only the first running context for the path is canceled, and the path must not be null.
      // The context stops only when the document loop next checks its status.
      if (pConfigurationPath.equals (
            contextCur.getIndexingOutputConfigurationPath ()) &&
          contextCur.getStatus ().equals (ContextStatusEnum.RUNNING))
      {
        //
        // we rely on the document output loop to check for status changes and
        // stop indexing when we do get the cancel flag.
        //
        
        contextCur.setStatus (ContextStatusEnum.CANCELING);
        return true;
      } // if
    } // for

    return false;
  } // cancelActiveContext ()

  //-----------------------------------
  /**
   * Returns the statues of every context presently active.
   */

  public synchronized ContextStatus[]
  getActiveContextStatuses ()
  {
    int size = mActiveContextList.size();
    
    if (size == 0)
    {
      return EMPTY_CONTEXT_STATUS_ARRAY;
    }

    ArrayList alistResult = new ArrayList ();
    
    for (int i = 0; i < size; i++)
    {
      Context contextCur = (Context)mActiveContextList.get(i);

      // The statuses are copied while the lock is held, so the array is a snapshot.
      alistResult.add (new ContextStatusImpl (contextCur));
    } // for

    return (ContextStatus [])alistResult.toArray (
      EMPTY_CONTEXT_STATUS_ARRAY);
  }

  //-----------------------------------
  /**
   * Create a properly configured AdminServlet and return it
   */
  protected Servlet
  createAdminServlet ()
  {
    return new LoaderAdminServlet (this, getNucleus ());
  } // createAdminServlet()

  //-----------------------------------
  /**
   * Returns the transaction manager utilized to start, commit and rollback
   * transactions.
   * @return the TransactionManager utilized to start, commit and rollback
   * transactions, or null, if not utilizing transactions.
   */

  public TransactionManager
  getTransactionManager ()
  {
    if (null == getConfigStatePersister ())
      return null;
    else
      return getConfigStatePersister ().getTransactionManager ();
  } // getTransactionManager()

  //-----------------------------------
  /**
   * Sends delete calls for the item's URI and for its repository id property.
   * 
   * @param pItem a {@link atg.repository.RepositoryItem} object.
   * @param pContext a {@link atg.repository.search.indexing.Context} object.
   * @exception IndexingException if an error occurs
   */
  protected void
  deleteDocumentItem (RepositoryItem pItem, Context pContext)
    throws IndexingException
  {
    pItem.getRepository ();
    String strItemDescriptorName;

    try
    {
      strItemDescriptorName =
        pItem.getItemDescriptor ().getItemDescriptorName ();
    } // try
    catch (RepositoryException e)
    {
      throw new IndexingException (
        ResourceUtils.getMsgResource (
          "exceptionGettingItemDescriptorName", MY_RESOURCE_NAME,
          sResourceBundle, new Object [] { pItem }), e);
    } // catch

    String strBaseURI =
      pContext.getIndexingOutputConfig ().getUriForRepositoryItem (
        pContext, pItem);

    // With iteration-unique fields, URI must match iteration for which the
    // document was added, so add the unique params based on the context.
    //
    if (pContext.hasIterationUniqueParams ())
      strBaseURI = addUniqueParamsToURL (
        strBaseURI, pContext.buildIterationUniqueParams ());

    if (isLoggingDebug ())
    {
      logDebug ("Attempting to delete document: " + strBaseURI);
      logDebug ("output config: " + pContext.getIndexingOutputConfig ());
    } // if

    // This uses the same URI and hash as the add, so the delete matches the document that was
    // added.
    pContext.getDocumentSubmitterSession ().deleteDocument (
      strBaseURI, pContext.getIndexingHashValue ());

    // also delete by the item descriptor's repositoryId property

    pContext.getDocumentSubmitterSession ().
      deleteDocumentByProperty (
        strItemDescriptorName + "." + REPOSITORY_ID_PROPERTY_NAME,
        pItem.getRepositoryId ());

    //
    // Deletes are counted here only when there is no threaded index queue.
    //

    boolean asyncIndexing =
      pContext.getIndexingOutputConfig ().isUseThreadedIndexRequestQueue ();

    // A synchronous delete counts as a success, just like a submitted document.
    if (!asyncIndexing)
      pContext.incrementSuccesses ();
  } // deleteDocumentItem()

  //-----------------------------------
  
  protected void
  afterSessionStart (Context pContext)
    throws IndexingException
  {
    pContext.getIndexingOutputConfig ().afterSessionStart (pContext);
  } // afterSessionStart()

  //-----------------------------------
  /**
   * Notifies the output config and ends any open transaction.
   */

  protected void
  beforeSessionEnd (Context pContext)
    throws IndexingException
  {
    pContext.getIndexingOutputConfig ().beforeSessionEnd (pContext);

    // This ends the partial batch left open by DocumentsPerTransaction greater than one.
    if (pContext.hasTransactionDemarcation ())
    {
      try
      {
        pContext.endTransaction ();
      } // try
      catch (TransactionDemarcationException e)
      {
        // do not rethrow here - otherwise, we have a risk of killing the
        // endSingleSession as well
        
        if (isLoggingError ())
          logError (e);
      } // catch
    } // if
  } // beforeSessionEnd()

  //-----------------------------------

  static class
  UpdateActivityThread
    extends     Thread
  {
    LoaderImpl mLoader;

    //-----------------------------------
    public
    UpdateActivityThread (LoaderImpl pLoader)
    {
      super ("UpdateActivityThread-" + pLoader.getAbsoluteName ());
        
      mLoader = pLoader;
    } // constructor
    
    //-----------------------------------
    public void
    run ()
    {
      try
      {
        // The thread keeps running while the loader runs or updates remain queued. The end record
        // is compared by identity and stops it at once.
        while (mLoader.isRunning () ||
               !mLoader.mUpdateActivityQueue.isEmpty ())
        {
          UpdateActivityInfo info =
            mLoader.nextQueuedUpdateActivity ();
          
          if (info == END_UPDATE_ACTIVITY_THREAD_INFO)
            return;
          
          try
          {
            mLoader.getConfigStatePersister ().updateLastActivityTime (
              info.getConfigPath (), info.getContentId (),
              info.getClaimedGeneration (), info.getTimeOfUpdate ());
          } // try
          catch (IndexingException e)
          {
            if (mLoader.isLoggingError ())
              mLoader.logError (e);
          } // catch
        } // while
      } // try
      finally
      {
        // Clearing the field under the loader's lock lets queueUpdateActivity, which holds the
        // same lock, start a fresh thread next time.
        synchronized (mLoader)
        {
          mLoader.mUpdateActivityThread = null;
        } // synchronized
      } // finally
    } // run()
  } // UpdateActivityThread ()

  //-----------------------------------
  // private: // static final
  static final UpdateActivityInfo END_UPDATE_ACTIVITY_THREAD_INFO =
    new UpdateActivityInfo (
      "endThread", null, 0, 0);

  //-----------------------------------
  // Perf monitor strings for this object, not static!
  String mProcessPropertiesPerfName = PROCESS_PROPERTIES;

  //-----------------------------------

  Queue             mUpdateActivityQueue = new Queue (500);
  UpdateActivityThread mUpdateActivityThread;

  //-----------------------------------

  public synchronized void
  queueUpdateActivity (UpdateActivityInfo pUpdateActivityInfo)
  {
    // The thread starts lazily on the first queued update and again after a previous one has
    // ended.
    if (null == mUpdateActivityThread)
    {
      mUpdateActivityThread = new UpdateActivityThread (this);
      mUpdateActivityThread.start ();
    } // if

    mUpdateActivityQueue.put (pUpdateActivityInfo);
  } // queueUpdateActivity()

  //-----------------------------------

  public UpdateActivityInfo
  nextQueuedUpdateActivity ()
  {
    return (UpdateActivityInfo)mUpdateActivityQueue.get ();
  } // nextQueuedUpdateActivity ()

  //-----------------------------------

  static class UpdateActivityInfo
  {
    String mConfigPath;
    String mContentId;
    int    mClaimedGeneration;
    long   mTimeOfUpdate;

    //-----------------------------------

    public String
    getConfigPath ()
    {
      return mConfigPath;
    } // getConfigPath ()

    //-----------------------------------

    public String
    getContentId ()
    {
      return mContentId;
    } // getContentId()

    //-----------------------------------

    public int
    getClaimedGeneration ()
    {
      return mClaimedGeneration;
    } // getClaimedGeneration()

    //-----------------------------------

    public long
    getTimeOfUpdate ()
    {
      return mTimeOfUpdate;
    } // getTimeOfUpdate ()

    //-----------------------------------

    public
    UpdateActivityInfo (String pConfigPath,
                        String pContentId,
                        int    pClaimedGeneration,
                        long   pTimeOfUpdate)
    {
      mConfigPath = pConfigPath;
      mContentId  = pContentId;
      mClaimedGeneration = pClaimedGeneration;
      mTimeOfUpdate = pTimeOfUpdate;
    } // constructor

    //-----------------------------------

  } // UpdateActivityInfo

  //-----------------------------------
  // protected: *** GenericService methods, overriden ***

  public synchronized void
  doStartService ()
    throws ServiceException
  {
    super.doStartService ();

    // Populate the PerfMon names with the absolute component name.

    mProcessPropertiesPerfName = getAbsoluteName () + " " + PROCESS_PROPERTIES;
  } // doStartService()
  
  //-----------------------------------

  public synchronized void
  doStopService ()
    throws ServiceException
  {
    if (mUpdateActivityThread != null)
    {
      // The end record is queued only when a thread exists, and only after the updates already
      // queued.
      mUpdateActivityQueue.put (END_UPDATE_ACTIVITY_THREAD_INFO);
    } // if

    super.doStopService ();
  } // doStopService()


    //-----------------------------------
  public void adjustIncrementalQueue (IndexingOutputConfig pIOC, IndexInfo pII)
    throws IndexingException
  {
    if(getIncrementalItemQueue() != null )
    {
       getIncrementalItemQueue().adjustIncrementalQueue(pIOC.getAbsoluteName(), pII);
    }
  }

  //-----------------------------------
  /**
   * Returns a Set of MembershipContext objects for the given SiteIndexInfo.
   */
  public Set<MembershipContext> createMembershipContextSet(SiteIndexInfo pSiteIndexInfo)
  {
    Set<MembershipContext> contexts = new HashSet<MembershipContext>();
    // One MembershipContext is created per site id.
    for (String siteId : pSiteIndexInfo.getSiteIDs()) {
      contexts.add(new MembershipContext(siteId));
    }
    return contexts;
  }

  //-----------------------------------
  /**
   * Check if a repository uses membership context. The method returns true if
   * the repository contains a &ltcontext-membership-property&gt
   * */
  protected boolean repositoryUsesMembershipContext(IndexingOutputConfig pIoc) {
    return pIoc.getOutputItemSpecifier().getItemDescriptor().getContextMembershipProperty() != null;
  }

  //-----------------------------------
  /**
   * Pushes membership contexts onto the top of the membership context stack for
   * the given SiteIndexInfo.  This is a noop if
   * the SiteIndexInfo is null or not for a multisite index.
   */
  @Deprecated
  public boolean pushMembershipContexts(IndexInfo pIndexInfo) {
    return pushMembershipContexts(null, pIndexInfo);
  }

  /*
  Extends the pushMembershipContext method to handle the indexingOutputConfig.
  */
  public boolean pushMembershipContexts(IndexingOutputConfig pIoc, IndexInfo pIndexInfo)
  {
    // Disabled site filtering returns true without pushing, and popMembershipContexts then skips
    // the pop to match.
    if(pIoc != null && pIoc.isDisableSiteContextFiltering()){
      return true;
    }

    SiteIndexInfo sii = pIndexInfo.getSiteIndexInfo();
    if ((sii != null) && (sii.isMultisite()))
    {
      // A multisite index with no site ids returns false and pushes nothing, so the caller must
      // not pop.
      if (sii.getSiteIDs().isEmpty()) {
        vlogDebugTrace("Empty context membership: {0}", pIndexInfo);
        return false;
      } else {
        vlogDebugTrace("Pushing membership contexts for {0}", pIndexInfo);
        MembershipContext.pushMembershipContexts(createMembershipContextSet(sii));
      }
    }
    else
    {
      vlogDebugTrace("Non multisite index, so not pushing membership contexts for {0}",
                     pIndexInfo);
    }
    return true;
  }

  /*
  Pushes the membership context only if the repository(item descriptor) is enabled for site context
   */
  public boolean pushMembershipContextsIfUsedByRepository(IndexingOutputConfig pIoc,
                                                          IndexInfo pIndexInfo) {
    if(pIoc != null && pIoc.isDisableSiteContextFiltering()){
      return true;
    }
    // This returns true without pushing when the descriptor has no membership property, so a
    // matching pop has to take that into account.
    if(repositoryUsesMembershipContext(pIoc)) {
      return pushMembershipContexts(pIoc, pIndexInfo);
    } else return true;
  }

    //-----------------------------------
  /**
   * Pops from the top of the membership context stack if the given SiteIndexInfo
   * is not null and is for a multisite index. The entire process is a noop
   * for non-multisite indexes.
   */
  @Deprecated
  public void popMembershipContexts(IndexInfo pIndexInfo) {
    popMembershipContexts(null, pIndexInfo);
  }

  /*
Extends the popMembershipContexts method to handle the indexingOutputConfig.
*/
  public void popMembershipContexts(IndexingOutputConfig pIoc, IndexInfo pIndexInfo) {
    if(pIoc ==null || !pIoc.isDisableSiteContextFiltering()) {
      SiteIndexInfo sii = pIndexInfo.getSiteIndexInfo();
      // The pop condition mirrors the push, apart from the empty-site case, which the push reports
      // by returning false.
      if ((sii != null) && (sii.isMultisite())) {
        Collection<MembershipContext> popped = MembershipContext.popMembershipContexts();
        vlogTrace("Popped membership contexts {0} for {1}", popped, pIndexInfo);
      } else {
        vlogTrace("Non multisite index, so not popping membership contexts for {0}",
                pIndexInfo);
      }
    }
  }
} // class LoaderImpl
