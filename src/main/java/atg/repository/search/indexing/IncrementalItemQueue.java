/*
 * Records item change events as change records in a repository, grouped by configuration path,
 * content set ID and generation, and lets callers read, count and delete them one generation or a
 * range of generations at a time. Events enter through queueItemChanged. They are either handled
 * on the caller's thread or put on an in-memory queue that a single worker thread drains. Each
 * event is written once for every content set ID that has a config state for its path, and the
 * current generation may first be advanced when it already holds too many records. With the
 * default key fields, a record's ID is a composite key of the linked config-and-repository item,
 * the item descriptor name, the repository ID and the generation, so repeated changes to one item
 * in one generation merge into one record under a per-record write lock. Both persisters must be
 * set, and doStartService must run before any record ID can be built.
 */
package atg.repository.search.indexing;

import atg.core.util.Queue;
import atg.core.util.ResourceUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RemovedItemException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.search.index.IndexInfo;
import atg.service.dynamo.LangLicense;
import atg.service.lockmanager.ClientLockManager;
import atg.service.lockmanager.DeadlockException;
import atg.service.lockmanager.LockManagerException;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.transaction.TransactionManager;

public class IncrementalItemQueue extends GenericService {

  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/IncrementalItemQueue.java#4 $$Change: 1179550 $";

  static final String MY_RESOURCE_NAME = "atg.repository.search.indexing.Resources";
  /**
   * Loaded once when the class is initialised, using the licensed default locale; every warning
   * and exception message below is looked up in it by key.
   */
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle( MY_RESOURCE_NAME, LangLicense.getLicensedDefault() );

  /** this is a marker object for signifying the end of a
      the queue in the separate thread */
  static final ConfigRepositoryItemChanged END_QUEUE_ITEM_CHANGED_THREAD
        = new ConfigRepositoryItemChanged( "end", null, null, null, null, -1, null, -1);

  /**
   * The worker that drains mItemChangedThreadQueue, or null when none is running. The worker sets
   * this back to null itself as it exits, under this object's lock, so setQueueInSeparateThread
   * can later start a fresh one.
   */
  QueueItemChangedThread mQueueItemChangedThread;

  MutableRepository mRepository;
  String mItemDescriptorName;
  RepositoryItemDescriptor mItemDescriptor;

  TransactionManager mTransactionManager;

  /**
   * property: RefetchGenerationDelayMillis
   */
  long mRefetchGenerationDelayMillis = 15000L;

  boolean mEnabled = false;

  boolean mLogChangeRecordDeletion=false;

  /**
   * Time of the last queue-size check for each configuration, keyed by config path and content set
   * ID joined with a colon, for example "/atg/Cfg:DEFAULT". Entries are created on first use by
   * getCachedConfigSizeInfo and are read and updated in incrementGenerationIf.
   */
  Map<String,CachedConfigSizeInfo> mConfigToLastCheckedMaxLong =
      new HashMap<String, CachedConfigSizeInfo>();

  /**
   * When true, queueItemChanged only enqueues and the worker thread does the repository work; when
   * false, the calling thread does that work itself.
   */
  boolean mQueueInSeparateThread = true;
  /**
   * Hand-off between queueItemChanged and the worker thread; doStopService also puts the end
   * marker on it.
   */
  Queue mItemChangedThreadQueue = new Queue( 1000 );

  String mChangeTypePropertyName = "changeType";

  String mGenerationPropertyName = "generation";

  String mItemDescriptorNamePropertyName = "itemDescriptorName";

  String mSubTypeItemDescriptorNamePropertyName = "subTypeItemDescriptorName";

  String mRepositoryIdPropertyName = "repositoryId";

  String mContentIdPropertyName = "contentId";

  String mRepositoryPathPropertyName = "repositoryPath";

  String mDevelopmentLineIdPropertyName = "developmentLineId";

  String mAssetVersionPropertyName = "assetVersion";

  /**
   * Property names, in key order, whose values make up a change record's composite ID. A null
   * entry at index 0 means that slot is filled with the ID of the linked config-and-repository
   * item. The array takes the name fields' values at construction time, so changing those names
   * later through their setters does not change it.
   */
  String[] mCompoundIdFromItemChangedPropertyNames =
      new String[] { null, mItemDescriptorNamePropertyName, mRepositoryIdPropertyName, mGenerationPropertyName };

  boolean mShouldLogQueueSize = false;
  /**
   * Property ids that match mCompoundIdFromItemChangedPropertyNames position by position, resolved
   * in doStartService. getCompoundRepositoryId sizes its key from this array, so it must be
   * resolved before any record ID is built.
   */
  int[] mCompoundIdFromItemChangedIds;

  /**
   * Package-private. When true and info logging is on, getNumChangesForConfigAndGenerationRange
   * also logs its counts at info level.
   */
  boolean isShouldLogQueueSize() {
    return mShouldLogQueueSize;
  }
  void setShouldLogQueueSize(boolean pShouldLogQueueSize) {
      mShouldLogQueueSize = pShouldLogQueueSize;
  }

  /**
   * property: mRepository
   * @param pRepository set the value of repository
   */
  public void setRepository(MutableRepository pRepository) {
    mRepository = pRepository;
  }
  /**
   * property: mRepository
   * @return repository
   */
  public MutableRepository getRepository() {
    return mRepository;
  }

  /**
   * Property: LoggingChangeRecordDeletion
   * @return true if the deletion of item changed records should be logged
   */
  public boolean isLoggingChangeRecordDeletion() {
    return mLogChangeRecordDeletion;
  }

  /**
   * Property: LoggingChangeRecordDeletion
   *
   * @param pLog true if the deletion of item changed records should be logged
   */
  public void setLoggingChangeRecordDeletion(boolean pLog) {
    mLogChangeRecordDeletion = pLog;
  }

  /**
   * When true, deleteChangesForConfigAndGenerationRange returns at once and a new thread does the
   * deletion, so any errors there are only logged.
   */
  private boolean mDeleteChangesInBackgroundThread=true;

  /**
   * Property: deleteChangesInBackgroundThread
   */
  public boolean isDeleteChangesInBackgroundThread() {
      return mDeleteChangesInBackgroundThread;
  }

  /**
   * Property: DeleteChangesInBackgroundThread
   */
  public void setDeleteChangesInBackgroundThread(boolean pDeleteChangesInBackgroundThread) {
      mDeleteChangesInBackgroundThread=pDeleteChangesInBackgroundThread;
  }

  /**
   * Upper bound on removals per transaction in deleteGenerationChanges. With the default of 1000,
   * a generation with 2500 records is deleted in three transactions.
   */
  private int mMaxItemsToDeletePerTransaction=1000;

  /**
   * Property: MaxItemsToDeletePerTransaction
   */
  public int getMaxItemsToDeletePerTransaction() {
     return mMaxItemsToDeletePerTransaction;
  }

  /**
   * Property: MaxItemsToDeletePerTransaction
   */
  public void setMaxItemsToDeletePerTransaction(int pMaxItemsToDeletePerTransaction) {
     mMaxItemsToDeletePerTransaction=pMaxItemsToDeletePerTransaction;
  }
  /**
   * property: ItemDescriptorName
   * @param pItemDescriptorName the item descriptor name
   */
  public void setItemDescriptorName(String pItemDescriptorName) {
    mItemDescriptorName = pItemDescriptorName;
  }
  /**
   * @return property: ItemDescriptorName
   */
  public String getItemDescriptorName() {
    return mItemDescriptorName;
  }


  /**
   * property: TransactionManager
   * @param pTransactionManager value for transactionManager
   */
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }
  /**
   * property: TransactionManager
   * @return value TransactionManager
   */
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  /**
   * property: RefetchGenerationDelayMillis
   * @param pRefetchGenerationDelayMillis the refetch generation delay in milliseconds
   */
  public void setRefetchGenerationDelayMillis(long pRefetchGenerationDelayMillis) {
    mRefetchGenerationDelayMillis = pRefetchGenerationDelayMillis;
  }
  /**
   * property: RefetchGenerationDelayMillis
   * @return the refetch generation delay in milliseconds
   */
  public long getRefetchGenerationDelayMillis() {
    return mRefetchGenerationDelayMillis;
  }

  public void setEnabled( boolean pEnabled ) {
    mEnabled = pEnabled;
  }
  public boolean isEnabled() {
    return mEnabled;
  }

  /**
   * property: GenerationPropertyName
   * @param pGenerationPropertyName the generation property name
   */
  public void setGenerationPropertyName(String pGenerationPropertyName) {
    mGenerationPropertyName = pGenerationPropertyName;
  }
  /**
   * property: GenerationPropertyName
   * @return the generation property name
   */
  public String getGenerationPropertyName() {
    return mGenerationPropertyName;
  }

  /**
   * property: ItemDescriptorNamePropertyName
   * @param pItemDescriptorNamePropertyName the item descriptor name property name
   */
  public void setItemDescriptorNamePropertyName(String pItemDescriptorNamePropertyName) {
    mItemDescriptorNamePropertyName = pItemDescriptorNamePropertyName;
  }
  /**
   * property: ItemDescriptorNamePropertyName
   * @return the item descriptor name property name
   */
  public String getItemDescriptorNamePropertyName() {
    return mItemDescriptorNamePropertyName;
  }

  /**
   * property: SubTypeItemDescriptorNamePropertyName
   * @param pSubTypeItemDescriptorNamePropertyName the sub type item descriptor name for the config
   */
  public void setSubTypeItemDescriptorNamePropertyName(String pSubTypeItemDescriptorNamePropertyName) {
    mSubTypeItemDescriptorNamePropertyName = pSubTypeItemDescriptorNamePropertyName;
  }
  /**
   * property: SubTypeItemDescriptorNamePropertyName
   * @return the sub type item descriptor name for the config
   */
  public String getSubTypeItemDescriptorNamePropertyName() {
    return mSubTypeItemDescriptorNamePropertyName;
  }

  /**
   * property: RepositoryIdPropertyName
   * @param pRepositoryIdPropertyName the repository item ID property name
   */
  public void setRepositoryIdPropertyName(String pRepositoryIdPropertyName) {
    mRepositoryIdPropertyName = pRepositoryIdPropertyName;
  }
  /**
   * property: RepositoryIdPropertyName
   * @return the repository item ID property name
   */
  public String getRepositoryIdPropertyName() {
    return mRepositoryIdPropertyName;
  }

  /**
   * property: ContentIdPropertyName
   * @param pName the content set ID property name
   */
  public void setContentIdPropertyName(String pName) {
    mContentIdPropertyName = pName;
  }
  /**
   * property: ContentIdPropertyName
   * @return the content set ID property name
   */
  public String getContentIdPropertyName() {
    return mContentIdPropertyName;
  }

  /**
   * property: ChangeTypePropertyName
   * @param pName the change type property name
   */
  public void setChangeTypePropertyName(String pName) {
    mChangeTypePropertyName = pName;
  }
  /**
   * property: ChangeTypePropertyName
   * @return the change type property name
   */
  public String getChangeTypePropertyName() {
    return mChangeTypePropertyName;
  }

  String mConfigAndRepositoryPropertyName = "configAndRepository";
  /**
   * property: ConfigAndRepositoryPropertyName
   * @param pName the config to content set ID and repository path property name
   */
  public void setConfigAndRepositoryPropertyName(String pName) {
    mConfigAndRepositoryPropertyName = pName;
  }
  /**
   * property: ConfigAndRepositoryPropertyName
   * @return the config to content set ID and repository path property name
   */
  public String getConfigAndRepositoryPropertyName() {
    return mConfigAndRepositoryPropertyName;
  }

  /**
   * Resolved from ItemDescriptorName in doStartService and null before that. Composite-key
   * encoding, queries and counts all go through it.
   */
  public RepositoryItemDescriptor getItemDescriptor() {
    return mItemDescriptor;
  }

  /**
   * property: compoundIdFromItemChangedPropertyNames
   * @param pCompoundIdFromItemChangedPropertyNames the compoundIdFromItemChangedPropertyNames
   */
  public void setCompoundIdFromItemChangedPropertyNames( String[] pCompoundIdFromItemChangedPropertyNames ) {
    mCompoundIdFromItemChangedPropertyNames = pCompoundIdFromItemChangedPropertyNames;
  }
  /**
   * @return the mCompoundIdFromItemChangedPropertyNames
   */
  public String[] getCompoundIdFromItemChangedPropertyNames() {
    return mCompoundIdFromItemChangedPropertyNames;
  }

  /**
   * Builds the compound repository ID of the change record for the given
   * item change, content set ID and generation.
   */
  protected String getCompoundRepositoryId( ConfigRepositoryItemChanged pItemChanged, String pContentId, int pGeneration )
      throws RepositoryException {
    // One key slot per resolved property id. The change object fills the slots from those ids and
    // pGeneration.
    String[] fields = new String[ mCompoundIdFromItemChangedIds.length ];
    pItemChanged.fillWithPropertyValues(pGeneration, mCompoundIdFromItemChangedIds, fields);
    try {
      // A null first name means the first slot is not a property of the change. It is overwritten
      // with the repository ID of the config-and-repository item for the change's config path,
      // pContentId and repository path. With the default names, this is the only slot that differs
      // between content set IDs, so each content set gets its own record.
      if( getCompoundIdFromItemChangedPropertyNames()[0]==null ) {
          RepositoryItem riConfigAndRepoPath = getConfigAndRepositoryPersister().getConfigAndRepositoryItem(
              pItemChanged.getConfigPath(), pContentId, pItemChanged.getRepositoryPath());
          fields[0]=riConfigAndRepoPath.getRepositoryId();
      }
    } catch (IndexingException e) {
        // Wrapped so that callers only have to handle RepositoryException.
        throw new RepositoryException( e );
    }
    if (isLoggingDebug()) {
      logDebug("getCompoundRepositoryId():");
      for (int ii = 0; ii < fields.length; ii++) {
        logDebug("  " + fields[ii]);
      }
    }
    // queueChange both looks up and creates records by this ID, so a second change with the same
    // key slots finds the record the first one created.
    String strRepositoryId = encodeCompositeKey(fields);
    return strRepositoryId;
  }

  protected String encodeCompositeKey( String[] pFields ) throws RepositoryException {
    return getItemDescriptor().encodeCompositeKey( pFields );
  }

  /**
   * Source of generation numbers, the client lock manager and the content set IDs for each
   * configuration. getCurrentGeneration and getNextIncrementalGeneration return 0 when it is null.
   */
  ConfigStatePersister mConfigStatePersister;

  public void setConfigStatePersister( ConfigStatePersister pConfigStatePersister ) {
    mConfigStatePersister = pConfigStatePersister;
  }

  public ConfigStatePersister getConfigStatePersister() {
    return mConfigStatePersister;
  }

  /**
   * property: RecheckQueueSizeMillis
   */
  long mRecheckQueueSizeMillis = 60000L;

  public void setRecheckQueueSizeMillis( long pRecheckQueueSizeMillis ) {
    mRecheckQueueSizeMillis = pRecheckQueueSizeMillis;
  }
  public long getRecheckQueueSizeMillis() {
    return mRecheckQueueSizeMillis;
  }

  /**
   * Starts the queueing thread if needed while the service is running.
   * @param pQueueInSeparateThread true to queue item changes in a separate thread
   */
  public synchronized void setQueueInSeparateThread( boolean pQueueInSeparateThread ) {
    // A worker is started only when the mode is switched on while the service runs and no worker
    // exists. Switching the mode off does not stop a running worker; new changes simply go
    // straight to internalQueueItemChanged.
    if( pQueueInSeparateThread && isRunning() && mQueueItemChangedThread == null ) {
        mQueueItemChangedThread = new QueueItemChangedThread( this );
        mQueueItemChangedThread.start();
    }
    mQueueInSeparateThread = pQueueInSeparateThread;
  }

  public synchronized boolean isQueueInSeparateThread() {
    return mQueueInSeparateThread;
  }

  /**
   * Supplies and caches the config-and-repository items that change records point to, along with
   * the property names used to query through them.
   */
  ConfigAndRepositoryPersister mConfigAndRepositoryPersister;

  public void setConfigAndRepositoryPersister( ConfigAndRepositoryPersister pConfigAndRepositoryPersister ) {
    mConfigAndRepositoryPersister = pConfigAndRepositoryPersister;
  }

  public ConfigAndRepositoryPersister getConfigAndRepositoryPersister() {
    return mConfigAndRepositoryPersister;
  }

  /**
   * Returns null when no record has this ID; queueChange reads null as meaning the change is new
   * in this generation.
   */
  protected RepositoryItem getItem( String pRepositoryId ) throws RepositoryException {
      return getRepository().getItem( pRepositoryId, getItemDescriptorName() );
  }
  
  /**
   * Gets the change record for the given item change, content set ID and generation.
   */
  protected RepositoryItem getItem( ConfigRepositoryItemChanged pItemChanged, String pContentId, int pGeneration )
      throws RepositoryException, IndexingException {
    // The key is built from the same inputs as in createItem, so lookup and creation agree on the
    // ID.
    return getItem( getCompoundRepositoryId(pItemChanged, pContentId, pGeneration) );
  }

  /**
   * Creates a new change record for the given item change, content set ID and generation.
   */
  protected MutableRepositoryItem createItem( ConfigRepositoryItemChanged pItemChanged, String pContentId, int pGeneration ) throws RepositoryException {
    // The new item is not stored until addItem is called on it, which queueChange does after
    // copying the change's properties onto it.
    return getRepository().createItem( getCompoundRepositoryId(pItemChanged, pContentId, pGeneration), getItemDescriptorName() );
  }

  /**
   * @return the current generation, or 0 if there is no config state persister
   * @throws IndexingException
   */
  public int getCurrentGeneration( String pConfigurationPath, String pContentId ) throws IndexingException {
    // Without a persister, every change lands in generation 0 and a warning is logged on each
    // call.
    if( getConfigStatePersister()==null ) {
      if( isLoggingWarning() ) {
        logWarning(ResourceUtils.getMsgResource("warningConfigStatePersisterNullCantGetGeneration",
            MY_RESOURCE_NAME, sResourceBundle));
      }
      return 0;
    }
    return getConfigStatePersister().getCurrentGenerationForConfig( pConfigurationPath, pContentId );
  }

  /**
   * @return the next incremental generation, or 0 if there is no config state persister
   * @throws IndexingException
   */
  public Integer getNextIncrementalGeneration(String pConfigurationPath, String pContentId) throws IndexingException {
     if( getConfigStatePersister()==null ) {
        if( isLoggingWarning() ) {
           logWarning(ResourceUtils.getMsgResource("warningConfigStatePersisterNullCantGetGeneration",
               MY_RESOURCE_NAME, sResourceBundle));
        }
        return 0;
     }
     // Passed straight through from the persister for this path and content set ID.
     return getConfigStatePersister().getNextIncrementalGeneration( pConfigurationPath, pContentId );
   }

  /**
   * Queues the change for the "DEFAULT" content set ID.
   * @param pItemChanged the item change
   * @throws IndexingException if there were errors
   */
  @Deprecated
  public void queueChange( ConfigRepositoryItemChanged pItemChanged ) throws IndexingException {
    queueChange( pItemChanged, "DEFAULT" );
  }

  /**
   * Records the change in the current generation, under a write lock
   * on the change record.
   * @param pItemChanged the item change
   * @param pContentId the content set ID
   * @throws IndexingException if there were errors
   */
  public void queueChange( ConfigRepositoryItemChanged pItemChanged, String pContentId ) throws IndexingException {
    // Name and key for the performance monitor operation; the outer finally always ends the
    // operation started here.
    final String THREAD_NAME = getAbsoluteName();
    final String PERF_PARAM = "queueChange";

      try {
        PerformanceMonitor.startOperation(THREAD_NAME, PERF_PARAM);
        if( isLoggingDebug() ) {
          logDebug("queueChange(" + pItemChanged + ", " + pContentId + ")" );
        }

        // Read once before locking, so the lock name, the lookup and any new record all use this
        // same generation value.
        final int generation = getCurrentGeneration( pItemChanged.getConfigPath(), pContentId );

        ClientLockManager lockMgr = getConfigStatePersister().getClientLockManager();
        final Thread threadThis = Thread.currentThread();
        boolean bAcquiredWriteLock = false;
        // Stays null until the key is built; the finally only reads it once the lock is held.
        String strLockName=null;
        boolean bFinished = false;

        try {
          String strCompoundRepositoryId = getCompoundRepositoryId(pItemChanged, pContentId, generation );
          // One lock per composite record ID. Concurrent changes to the same item in the same
          // generation and content set are serialised, while changes to other records proceed in
          // parallel.
          strLockName = "atg.repository.search.indexing.IncrementalItemQueue.itemChangeLock-" + strCompoundRepositoryId;
          lockMgr.acquireWriteLock(strLockName, threadThis );
          // Set only after the lock is held, so the finally releases only a lock this thread owns.
          bAcquiredWriteLock = true;

          // Final copies for use inside the anonymous transaction action.
          final ConfigRepositoryItemChanged pItemChanged1 = pItemChanged;
          final String pContentId1 = pContentId;
          final IncrementalItemQueue thisIIQ = this;

          new TransactionUtil.IndexingTransactionAction() {
            protected Object doInTransaction() throws IndexingException {
              try {
                // The lookup runs inside the transaction that doWithTransaction starts, together
                // with any update or add below.
                RepositoryItem item = thisIIQ.getItem(pItemChanged1, pContentId1, generation );

                if (item != null) {
                  // For example, an existing update record becomes a delete when a delete arrives
                  // for the same key.
                  if (pItemChanged1.isInsert() ||
                      pItemChanged1.isDelete()) {
                    // regardless of whether the old item is
                    // delete or update, we set the new property to
                    // the same as the insert/delete one

                    Integer intChangeType = new Integer(pItemChanged1.getChangeType());
                    // Compared as Integer objects against the stored value, so the update is
                    // skipped when the record already holds this type.
                    if (!intChangeType.equals(item.getPropertyValue(getChangeTypePropertyName()))) {
                      // no point in changing it if the property is already the same
                      MutableRepositoryItem itemForUpdate = getRepository().getItemForUpdate(item.getRepositoryId(), getItemDescriptorName());
                      itemForUpdate.setPropertyValue(getChangeTypePropertyName(), intChangeType);
                      getRepository().updateItem(itemForUpdate);
                    }
                  }
                  else if (pItemChanged1.isCacheInvalidate())
                  {
                    // ignore
                  }
                  else {
                    // Reached for an event that is neither insert, delete nor cache invalidate. On
                    // this branch the stored type is never rewritten: type 1 only earns a warning,
                    // and types 0 and 2 are left as they are.
                    Integer intChangeTypeOld = (Integer) item.getPropertyValue(getChangeTypePropertyName());
                    // we have an update against an old item.  So we attempt to do something sane
                    if (intChangeTypeOld.intValue() == 1) {
                      // if there is already a delete, then we log a warning
                      if (isLoggingWarning()) {
                        logWarning(ResourceUtils.getMsgResource("warningUpdateAfterDeleteEvent",
                            MY_RESOURCE_NAME, sResourceBundle,
                            new Object[] {pItemChanged1}));
                      }
                    }
                    else if (intChangeTypeOld.intValue() == 2 ||
                        intChangeTypeOld.intValue() == 0) {
                      // if there is already an update or insert, then we don't need to change it
                    }
                  }
                }
                else {
                  try {
                    // No record yet, so one is created under the composite ID, the change is
                    // copied onto it, and it is added in the same transaction.
                    MutableRepositoryItem newItem = createItem( pItemChanged1, pContentId1, generation );
                    setItemPropertiesFromItemChanged( newItem, pContentId1, pItemChanged1 );
                    getRepository().addItem(newItem);
                  } catch( RemovedItemException rie ) {
                    // drop the cached configAndRepository items after the failed add
                    getConfigAndRepositoryPersister().clearCache();
                    // After the warning, the change is dropped for this content set ID and no
                    // exception reaches the caller.
                    if( isLoggingWarning() ) {
                      logWarning( "Unable to add item changed record for IOC path: \"" + pItemChanged1.getConfigPath() +
                                  "\" andd content ID: \"" + pContentId1 + "\" to generation: " + generation );
                    }
                  }
                }
              } catch (RepositoryException e) {
                // Repository errors inside the transaction are wrapped so that doWithTransaction
                // sees an IndexingException.
                throw new IndexingException(ResourceUtils.getMsgResource("exceptionQueueingChangeEvent",
                    MY_RESOURCE_NAME, sResourceBundle,
                    new Object[] {pItemChanged1}), e);
              }
              return null;
            }
          }.doWithTransaction(getTransactionManager());
          // Reached only when the transaction action finished without throwing; the finally uses
          // this to decide whether a release failure is rethrown.
          bFinished = true;
        }
        catch (RepositoryException e) {
          throw new IndexingException(ResourceUtils.getMsgResource("exceptionQueueingChangeEvent",
              MY_RESOURCE_NAME, sResourceBundle,
              new Object[] {pItemChanged}), e);
        }
        catch ( DeadlockException e ) {
          // A deadlock reported while taking the write lock fails this change before anything is
          // written.
          throw new IndexingException(ResourceUtils.getMsgResource("exceptionQueueingChangeEvent",
              MY_RESOURCE_NAME, sResourceBundle,
              new Object[] {pItemChanged}), e);

        }
        finally {
          // The lock is released on every path once it was taken. A release failure is rethrown
          // only after success; after an earlier failure it is only logged, so the caller still
          // sees the original exception.
          if ( bAcquiredWriteLock ) {
            try {
              lockMgr.releaseWriteLock(strLockName, threadThis);
            }
            catch (LockManagerException e) {
              // if it wasn't a previous exception
              if (bFinished) {
                  throw new IndexingException(ResourceUtils.getMsgResource("exceptionQueueingChangeEvent",
                      MY_RESOURCE_NAME, sResourceBundle,
                      new Object[] {pItemChanged}), e);
              } else {
                if( isLoggingError() ) {
                  logError(e);
                }
              }
            }
          }
        }
      } finally {
        try {
          // Ends the performance operation on every path. A stack mismatch is only logged, so it
          // never replaces the method's own result or exception.
          PerformanceMonitor.endOperation(THREAD_NAME, PERF_PARAM );
        }
        catch (PerfStackMismatchException e) {
          if( isLoggingError() ) {
            logError(e);
          }
        }
      }
    }

  /**
   * Reads the changes of one generation as item change objects.
   * @return the changes, or null if the query found nothing
   * @throws IndexingException
   */
  protected ConfigRepositoryItemChanged[] getChangesForConfigAndGeneration( String pConfigPath, String pContentId, int pGeneration ) throws IndexingException {
    // The query and the conversion of each record into a change object run in one transaction, so
    // the linked config-and-repository items are read in the same transaction as the query.
    ConfigRepositoryItemChanged[] itemsChangedResult = null;

    final String pConfigPath1 = pConfigPath;
    final String pContentId1 = pContentId;
    final int pGeneration1 = pGeneration;
    final IncrementalItemQueue thisIIQ = this;

    itemsChangedResult =
      (ConfigRepositoryItemChanged[])
      (new TransactionUtil.IndexingTransactionAction() {
        protected Object doInTransaction() throws IndexingException {
          ConfigRepositoryItemChanged[] itemsChangedResult = null;

          try {
            RepositoryItem[] itemsFound = thisIIQ.getRepoItemsForConfigAndGeneration(pConfigPath1, pContentId1, pGeneration1 );
            // executeQuery gives null rather than an empty array when nothing matches, so a null
            // result passes through unchanged.
            if( itemsFound!=null ) {
              itemsChangedResult = new ConfigRepositoryItemChanged[ itemsFound.length ];
              for( int i=0; i< itemsFound.length; i++ ) {
                itemsChangedResult[i] = thisIIQ.createItemChangedFromRepositoryItem( itemsFound[i] );
              }
            }
          } catch (RepositoryException e) {
            throw new IndexingException(e);
          }
          return itemsChangedResult;
        }
      }).doWithTransaction(getTransactionManager());

    return itemsChangedResult;
  }

  
  public int getNumChangesForConfigAndGeneration( String pConfigPath, String pContentId, int pGeneration ) throws IndexingException {
    // A single-generation count is the range query with both ends equal, which turns into an
    // equality test on the generation property.
    return getNumChangesForConfigAndGenerationRange(pConfigPath, pContentId, pGeneration, pGeneration);
  }

  /**
   * Counts the changes between the two generations, inclusive.
   * @throws IndexingException
   */
  public int getNumChangesForConfigAndGenerationRange( String pConfigPath, String pContentId, int pGenerationFrom, int pGenerationTo ) throws IndexingException {
    Integer intResult;
    final String pConfigPath1 = pConfigPath;
    final String pContentId1 = pContentId;
    final int pGenerationFrom1 = pGenerationFrom;
    final int pGenerationTo1 = pGenerationTo;
    final IncrementalItemQueue thisIIQ = this;

    intResult =
      (Integer)
      (new TransactionUtil.IndexingTransactionAction() {
        protected Object doInTransaction() throws IndexingException {
          ConfigRepositoryItemChanged[] itemsChangedResult = null;

          try {
            Query query = thisIIQ.createQueryForConfigAndGenerationRange(pConfigPath1, pContentId1, pGenerationFrom1, pGenerationTo1);
            // A count query, so matching records are counted without being loaded.
            int count = getItemDescriptor().getRepositoryView().executeCountQuery(query);
            // The message is built only when it will be logged: at debug level, or at info level
            // with ShouldLogQueueSize on.
            if (isLoggingDebug() || isShouldLogQueueSize() && isLoggingInfo()) {
               StringBuilder msg = new StringBuilder("Number of changes for configuration: ")
                  .append(pConfigPath1)
                  .append(" and content set ID: ")
                  .append(pContentId1)
                  .append(" between generation: ")
                  .append(pGenerationFrom1)
                  .append(" and generation ")
                  .append(pGenerationTo1)
                  .append(" is: ")
                  .append(count);
               if (isLoggingDebug()) {
                  logDebug(msg.toString());
               }
               if (isShouldLogQueueSize() && isLoggingInfo()) {
                  logInfo(msg.toString());
               }
            }
            return new Integer(count);
          } catch (RepositoryException e) {
            throw new IndexingException(e);
          }
        }
      }).doWithTransaction(getTransactionManager());

    return intResult.intValue();
  }

  protected RepositoryItem[] getRepoItemsForConfigAndGeneration( String pConfigPath, String pContentId, int pGeneration ) throws RepositoryException {
    return getRepoItemsForConfigAndGenerationRange( pConfigPath, pContentId, pGeneration, pGeneration );
  }

  /**
   * Finds the change records between the two generations, inclusive.
   * @throws RepositoryException
   */
  protected RepositoryItem[] getRepoItemsForConfigAndGenerationRange( String pConfigPath, String pContentId, int pGenerationFrom, int pGenerationTo )
    throws RepositoryException {
    Query query = createQueryForConfigAndGenerationRange(pConfigPath, pContentId, pGenerationFrom, pGenerationTo);
    // Loads every matching record in one query; deleteGenerationChanges then batches its removals
    // over this array.
    RepositoryItem[] itemsFound = getItemDescriptor().getRepositoryView().executeQuery(query);
    return itemsFound;
  }

  /**
   * Create a QueryExpression for the config path property
   * @param pQueryBuilder
   * @return
   * @throws RepositoryException
   */
  protected QueryExpression createConfigPathPropertyQueryExpression( QueryBuilder pQueryBuilder ) throws RepositoryException {
    // Walks from the change record to its config-and-repository item and then to that item's
    // config path property, so the query filters on a property of the linked item.
    return pQueryBuilder.createPropertyQueryExpression(
        pQueryBuilder.createPropertyQueryExpression(getConfigAndRepositoryPropertyName()),
        getConfigAndRepositoryPersister().getConfigPathPropertyName());
  }

  /**
   * Create a QueryExpression for the content set ID property
   * @param pQueryBuilder
   * @return
   * @throws RepositoryException
   */
  protected QueryExpression createContentIdPropertyQueryExpression( QueryBuilder pQueryBuilder ) throws RepositoryException {
    // Follows the same path through the linked item, ending at its content set ID property.
    return pQueryBuilder.createPropertyQueryExpression(
        pQueryBuilder.createPropertyQueryExpression(getConfigAndRepositoryPropertyName()),
        getConfigAndRepositoryPersister().getContentIdPropertyName());
  }

  /**
   * Builds the query for the change records of a config path and content set ID
   * between the two generations, inclusive.
   * @throws RepositoryException
   */
  protected Query createQueryForConfigAndGenerationRange(String pConfigPath, String pContentId, int pGenerationFrom, int pGenerationTo )
    throws RepositoryException {
    QueryBuilder qbuilder = getItemDescriptor().getRepositoryView().getQueryBuilder();

    Query queryConfigPath = qbuilder.createComparisonQuery(
        qbuilder.createConstantQueryExpression(pConfigPath),
        createConfigPathPropertyQueryExpression(qbuilder),
        QueryBuilder.EQUALS);

    Query contentId = qbuilder.createComparisonQuery(
        qbuilder.createConstantQueryExpression(pContentId),
        createContentIdPropertyQueryExpression(qbuilder),
        QueryBuilder.EQUALS);

    Query queryGeneration;

    // Equal ends give a single equality test. Otherwise the range is inclusive at both ends, so 3
    // to 5 matches generations 3, 4 and 5.
    if( pGenerationFrom==pGenerationTo ) {
      queryGeneration = qbuilder.createComparisonQuery(
          qbuilder.createConstantQueryExpression(new Integer(pGenerationFrom)),
          qbuilder.createPropertyQueryExpression( getGenerationPropertyName() ),
          QueryBuilder.EQUALS );
    } else {
      int genFrom = pGenerationFrom;
      int genTo = pGenerationTo;
      // Ends given in reverse order are swapped, so 7 to 4 becomes 4 to 7.
      if( genFrom > genTo ) {
        genFrom = pGenerationTo;
        genTo = pGenerationFrom;
      }

      Query queryGenerationFrom = qbuilder.createComparisonQuery(
          qbuilder.createPropertyQueryExpression( getGenerationPropertyName() ),
          qbuilder.createConstantQueryExpression(new Integer(genFrom)),
          QueryBuilder.GREATER_THAN_OR_EQUALS);
      Query queryGenerationTo = qbuilder.createComparisonQuery(
          qbuilder.createPropertyQueryExpression( getGenerationPropertyName() ),
          qbuilder.createConstantQueryExpression(new Integer(genTo)),
          QueryBuilder.LESS_THAN_OR_EQUALS);

      queryGeneration = qbuilder.createAndQuery( new Query[] { queryGenerationFrom,queryGenerationTo });
    }

    // All three conditions must hold: config path, content set ID and generation.
    Query queryAnd = qbuilder.createAndQuery(new Query[] { queryConfigPath, contentId,queryGeneration} );
    return queryAnd;
  }

  /**
   * Deletes the change records between the two generations, in a background
   * thread if DeleteChangesInBackgroundThread is set.
   * @throws IndexingException
   */
  protected void deleteChangesForConfigAndGenerationRange( final String pConfigPath, final String pContentId,
                                                           final int pGenerationFrom, final int pGenerationTo )
    throws IndexingException
  {
    if (isLoggingChangeRecordDeletion() || isLoggingDebug()) {
      logInfo("START: Deleting changes for configPath: " + pConfigPath + " and contentId: " + pContentId +
            ", between generations: " + pGenerationFrom + " and " + pGenerationTo);
    }

    if (isDeleteChangesInBackgroundThread()) {
       if (isLoggingChangeRecordDeletion() || isLoggingDebug()) {
         logDebug("Record deletion initiated on a Separate Thread ");
       }
       // The caller returns before any record is removed. Failures in this thread are only logged,
       // so callers cannot learn whether the deletion succeeded.
       Thread thread = new Thread() {
           public void run() {
             try {
               deleteGenerationChanges(pConfigPath, pContentId, pGenerationFrom, pGenerationTo);
             } catch (IndexingException iEx) {
               logError(iEx);
             }
           }
       };
       thread.start();
    }
    else {
      // Inline mode: exceptions from the deletion reach the caller.
      deleteGenerationChanges(pConfigPath, pContentId, pGenerationFrom, pGenerationTo);

    }
  }

  /**
   * Deletes the change records generation by generation, removing at most
   * MaxItemsToDeletePerTransaction records per transaction.
   */
  private void deleteGenerationChanges(String pConfigPath, String pContentId, int pGenerationFrom, int pGenerationTo)
    throws IndexingException {
    // Each generation in the inclusive range is queried and deleted separately, so no single query
    // loads the records of every generation. Ends are not swapped here, so 5 to 3 deletes nothing.
    for( int generationIndex=pGenerationFrom; generationIndex <= pGenerationTo; generationIndex++ ) {
      final int generation = generationIndex;
      try {
        RepositoryItem[] itemsFound = getRepoItemsForConfigAndGeneration( pConfigPath, pContentId, generation );

        if (isLoggingDebug()) {
          logDebug("Deleting: " + (itemsFound == null ? "zero" : ("" + itemsFound.length)) +
                " changes for configPath: " + pConfigPath + ", contentId: " + pContentId + " and generation: " + generation );
        }
        // A null result means the generation has no records, and it is skipped.
        if (itemsFound != null && mMaxItemsToDeletePerTransaction > 0) {
          // In a high volume situation, we should again limit the number
          // of deletes handled per transaction.
          int startIndex = 0;
          int endIndex = 0;
          int numberOfIterations = 0;
          // Ceiling division: 2500 records with a limit of 1000 give (2500 + 999) / 1000 = 3
          // batches. A count at or below the limit gives one batch.
          if (itemsFound.length > mMaxItemsToDeletePerTransaction){
            numberOfIterations = (itemsFound.length + mMaxItemsToDeletePerTransaction - 1) / mMaxItemsToDeletePerTransaction;
          }
          else{
            numberOfIterations = 1;
          }
          for (int iter = 1; iter <= numberOfIterations; iter++) {
            // Batches are contiguous. Each starts where the last one ended and ends at iter times
            // the limit, clipped to the array length, which gives [0,1000), [1000,2000) and
            // [2000,2500) for 2500 records.
            startIndex = endIndex;
            endIndex = iter * mMaxItemsToDeletePerTransaction;
            if (endIndex > itemsFound.length ) {
               endIndex = itemsFound.length;
            }

            boolean bCompleted = false;
            TransactionDemarcation td = new TransactionDemarcation();
            try {
              // REQUIRED starts a transaction for this batch only when none is active. Inside an
              // existing transaction, as when called from removeObsoleteIncrementalState, the
              // batch joins that transaction and is committed or rolled back with it.
              td.begin(mTransactionManager,TransactionDemarcation.REQUIRED);
              for( int currentIndex=startIndex; currentIndex<endIndex; currentIndex++ ) {
                RepositoryItem itemCur = itemsFound[currentIndex];
                // Each record is removed under its own item descriptor name, read from the item
                // rather than from the configured name.
                getRepository().removeItem(itemCur.getRepositoryId(), itemCur.getItemDescriptor().getItemDescriptorName());
              }
              bCompleted = true;
            } catch (TransactionDemarcationException tde) {
                  throw new IndexingException(ResourceUtils.getMsgResource("transactionBeginFailed",
                                MY_RESOURCE_NAME, sResourceBundle), tde);
            } finally{
                try {
                    // Rolls back only a transaction this batch created and did not finish, for
                    // example when removeItem threw. A finished batch is committed, so when each
                    // batch has its own transaction, earlier batches stay deleted if a later one
                    // fails.
                    td.end(td.isTransactionCreated() && !bCompleted);

                } catch (TransactionDemarcationException tde) {
                    if (bCompleted) { // don't rethrow if an exception is already being handled
                      throw new IndexingException(ResourceUtils.getMsgResource("transactionEndFailed",
                                    MY_RESOURCE_NAME, sResourceBundle), tde);
                    }
                }
            }
         }
        }

      } catch (RepositoryException rEx){
          // A RepositoryException from the query or from a removal is rethrown once the finally
          // above has closed the open batch. It ends the loop, so later generations in the range
          // are not touched.
          throw new IndexingException(rEx);
      }
      if (isLoggingChangeRecordDeletion() || isLoggingDebug()) {
         logDebug("END: Deleting changes for configPath: " + pConfigPath + " and contentId: " + pContentId +
               ", between generations: " + pGenerationFrom + " and " + pGenerationTo);
      }

   }
  }

  /**
   * With DeleteChangesInBackgroundThread set, this returns before the records are gone.
   */
  public void deleteChangesForConfigAndGeneration( String pConfigPath, String pContentId, int pGeneration ) throws IndexingException {
    deleteChangesForConfigAndGenerationRange( pConfigPath, pContentId, pGeneration, pGeneration );
  }


  /**
   * Copies the values of the item change onto the change record.
   */
  protected void setItemPropertiesFromItemChanged( MutableRepositoryItem pItem, String pContentId, ConfigRepositoryItemChanged pItemChanged) throws RepositoryException {
    try {
      // The link to the config-and-repository item is set first, and a failure there is wrapped as
      // RepositoryException like the other property writes.
      setConfigAndRepositoryPathsOnItem( pItem, pItemChanged.getConfigPath(), pContentId, pItemChanged.getRepositoryPath() );
    } catch (IndexingException e) {
      throw new RepositoryException( e );
    }
    pItem.setPropertyValue(getRepositoryIdPropertyName(), pItemChanged.getRepositoryId());
    pItem.setPropertyValue(getItemDescriptorNamePropertyName(), pItemChanged.getItemDescriptorName());
    pItem.setPropertyValue(getSubTypeItemDescriptorNamePropertyName(), pItemChanged.getSubTypeItemDescriptorName());
    // Stored as an Integer, which is what queueChange compares against and what
    // createItemChangedFromRepositoryItem casts back.
    pItem.setPropertyValue(getChangeTypePropertyName(), new Integer(pItemChanged.getChangeType()));
  }


  protected String getConfigPathFromItem( RepositoryItem pItem ) {
    // Config and repository paths are not stored on the record itself; they are read through its
    // config-and-repository item.
    RepositoryItem riCAR = (RepositoryItem) pItem.getPropertyValue( getConfigAndRepositoryPropertyName() );
    return (String) riCAR.getPropertyValue( getConfigAndRepositoryPersister().getConfigPathPropertyName() );
  }

  protected String getRepositoryPathFromItem( RepositoryItem pItem ) {
    RepositoryItem riCAR = (RepositoryItem) pItem.getPropertyValue( getConfigAndRepositoryPropertyName() );
    return (String) riCAR.getPropertyValue( getConfigAndRepositoryPersister().getRepositoryPathPropertyName() );
  }

  protected void setConfigAndRepositoryPathsOnItem( MutableRepositoryItem pItem, String pConfigPath, String pContentId, String pRepositoryPath ) throws IndexingException {
    // The record stores only a reference to the item the persister returns for this path, content
    // set ID and repository path.
    RepositoryItem riConfigAndRepoPath = getConfigAndRepositoryPersister().getConfigAndRepositoryItem( pConfigPath, pContentId, pRepositoryPath );
    pItem.setPropertyValue(getConfigAndRepositoryPropertyName(), riConfigAndRepoPath );
  }

  /**
   * Builds an item change object from a change record.
   */
  protected ConfigRepositoryItemChanged createItemChangedFromRepositoryItem( RepositoryItem pItem ) {
    String strConfigPath = getConfigPathFromItem( pItem );
    String strRepositoryPath = getRepositoryPathFromItem( pItem );
    String strRepositoryId = (String) pItem.getPropertyValue(getRepositoryIdPropertyName());
    String strItemDescriptorName = (String) pItem.getPropertyValue(getItemDescriptorNamePropertyName());
    String strSubTypeName = (String)pItem.getPropertyValue(getSubTypeItemDescriptorNamePropertyName());
    // The cast relies on the change type having been written as an Integer by
    // setItemPropertiesFromItemChanged.
    int changeType = ((Integer) pItem.getPropertyValue(getChangeTypePropertyName())).intValue();
    ConfigRepositoryItemChanged itemChanged =  new ConfigRepositoryItemChanged( strConfigPath, strRepositoryPath, strItemDescriptorName,
        strSubTypeName, strRepositoryId, changeType);
    return itemChanged;
  }


  /**
   * @exception ServiceException is thrown if there is a problem starting the service
   */
  public void doStartService() throws ServiceException {
    // Order matters here: property ids are resolved and the item descriptor is looked up before
    // the worker starts, because the worker needs both to build record IDs for its first change.
    super.doStartService();
    resolveItemChangedNamesForCompoundRepositoryId();
    try {
      // A missing descriptor fails startup rather than the first queued change.
      mItemDescriptor = getRepository().getItemDescriptor( getItemDescriptorName() );
    } catch (RepositoryException e) {
      throw new ServiceException(e);
    }

    if( isQueueInSeparateThread() ) {
        mQueueItemChangedThread = new QueueItemChangedThread( this );
        mQueueItemChangedThread.start();
    }
  }

  /**
   * @exception ServiceException is thrown if there is a problem stopping the service
   */
  public synchronized void doStopService() throws ServiceException {

    // Only signals the worker through the queue. The worker stops when it takes the marker, and
    // this method does not wait for it to finish.
    if( mQueueItemChangedThread != null ) {
        mItemChangedThreadQueue.put( END_QUEUE_ITEM_CHANGED_THREAD );
    }
    super.doStopService();
  }

  /**
   * Maps the compound ID property names to the item change property ids.
   */
  protected void resolveItemChangedNamesForCompoundRepositoryId()
  {
    // Each name is mapped to the change object's property id, a null entry included.
    // getCompoundRepositoryId later overwrites slot 0 when the first name is null.
    String[] names = mCompoundIdFromItemChangedPropertyNames;
    if( names==null ) {
      mCompoundIdFromItemChangedIds = null;
    } else {
      int[] ids = new int[names.length];
      for( int i=0; i<ids.length; i++ ) {
        ids[i] = ConfigRepositoryItemChanged.getIdForPropertyName( names[i] );
      }
      // Assigned only after every lookup succeeded, so a failed lookup leaves the previous ids in
      // place.
      mCompoundIdFromItemChangedIds = ids;
    }
  }

  /**
   * @param pConfigurationPath the configuration path
   * @param pContentId the content set ID
   * @return true if there are changes in the current generation, the incremental
   * generation is behind, or the check failed
   */
  public boolean checkForPendingUpdates( final String pConfigurationPath, final String pContentId ) {
    // Any failure counts as pending work: errors inside the action return TRUE and errors around
    // it return true, so callers lean toward running an update.
    try {
      // The generation is read once, outside the action, and used for both checks.
      final int genCur = getCurrentGeneration( pConfigurationPath, pContentId );
      final IncrementalItemQueue thisIIQ = this;

      Boolean boolResult =
          (Boolean)
          (new RepositoryLockingService.IndexingReadLockedTransactionAction(getConfigStatePersister()) {
            // The count and the lag check run in one transaction action built on the config state
            // persister.
            protected Object doInTransaction() throws IndexingException {
              try {
                int countChanged = thisIIQ.getNumChangesForConfigAndGeneration( pConfigurationPath, pContentId, genCur );
                // Records in the current generation mean pending changes; a count of 3, for
                // example, returns true without the second check.
                if( countChanged > 0 ) {
                  return Boolean.TRUE;
                }
                // With no records, work is still pending when the incremental generation lags
                // behind the current one.
                if( thisIIQ.isIncrementalGenerationBehind( pConfigurationPath, pContentId, new Integer(genCur) ) ) {
                  return Boolean.TRUE;
                }
              } catch( IndexingException e ) {
                if( isLoggingDebug() ) {
                  logDebug( e );
                }
                return Boolean.TRUE;
              }
              return Boolean.FALSE;
            }
          }).doWithTransaction(getTransactionManager());

      return boolResult.booleanValue();
    } catch (IndexingException e) {
      if( isLoggingDebug() ) {
        logDebug( e );
      }
      return true;
    }
  }

  /**
   * @param pConfigurationPath the configuration path
   * @param pContentId the content set ID
   * @param pCurrentGeneration the current generation, or null to look it up
   * @return true if the next incremental generation is lower than the current generation
   */
  public boolean isIncrementalGenerationBehind( final String pConfigurationPath, final String pContentId,
                                                final Integer pCurrentGeneration) throws IndexingException {
    final IncrementalItemQueue thisIIQ = this;

     Boolean boolResult =
          (Boolean)
          (new RepositoryLockingService.IndexingReadLockedTransactionAction(getConfigStatePersister()) {
            protected Object doInTransaction() throws IndexingException {
              int genCur;
              // A null generation is looked up here, inside the same transaction action as the
              // state read.
              if( pCurrentGeneration==null ) {
                genCur = thisIIQ.getCurrentGeneration( pConfigurationPath, pContentId );
              } else {
                genCur = pCurrentGeneration;
              }
              ConfigStatePersister configStatePersister = thisIIQ.getConfigStatePersister();
              if( configStatePersister!=null ) {
                Integer intNextIncGeneration = (Integer) configStatePersister.getConfigStateProperty(
                    pConfigurationPath, pContentId, configStatePersister.getNextIncrementalGenerationPropertyName());
                // Behind means strictly lower: a next incremental generation of 5 with a current
                // one of 7 gives true, 7 with 7 gives false, and a missing value gives false.
                if( intNextIncGeneration!=null && intNextIncGeneration.intValue() < genCur ) {
                  return Boolean.TRUE;
                }
              }
              return Boolean.FALSE;
            }}).doWithTransaction(getTransactionManager());
      return boolResult.booleanValue();
  }

  /**
   * Synchronised on the service, so two threads asking for a new key get the same info object,
   * which incrementGenerationIf then locks.
   */
  protected synchronized CachedConfigSizeInfo getCachedConfigSizeInfo(String pConfigurationPath, String pContentId ) {
    String key = pConfigurationPath + ":" + pContentId;
    CachedConfigSizeInfo cachedInfo = mConfigToLastCheckedMaxLong.get(key);
    if(cachedInfo==null ) {
      cachedInfo = new CachedConfigSizeInfo();
      mConfigToLastCheckedMaxLong.put( key, cachedInfo );
    }
    return cachedInfo;
  }

  protected int incrementGenerationIfNeeded(String pConfigurationPath, String pContentId, int pMaxChanges )
      throws IndexingException {
    // Advances only when the current generation holds more than pMaxChanges records, subject to
    // the recheck interval.
    return incrementGenerationIf( pConfigurationPath, pContentId, pMaxChanges, false );
  }


  protected int incrementGeneration(String pConfigurationPath, String pContentId )
      throws IndexingException {
    // Forced: skips both the interval check and the count, and advances the generation by one.
    return incrementGenerationIf( pConfigurationPath, pContentId, 0, true );
  }

  /**
   * Check the size of the queue to see if we need to increment
   * the generation.  Increment  if pForce is true
   * @param pConfigurationPath
   * @param pContentId
   * @param pMaxChanges
   * @return The new generation (or the current if there is none)
   */
  protected int incrementGenerationIf(String pConfigurationPath, String pContentId,
                                      int pMaxChanges, boolean pForce  )
        throws IndexingException {
    final CachedConfigSizeInfo cachedInfo = getCachedConfigSizeInfo( pConfigurationPath, pContentId );
    // lock the persister's generation map before the cached size info
    synchronized(getConfigStatePersister().mConfigPathToGenerationAndLastUpdated) {
      // Holding the cached info's lock as well means only one thread per config path and content
      // set checks and advances at a time. Every caller has to take the two locks in this order,
      // or threads can deadlock.
      synchronized(cachedInfo) {
        final long milliTime = System.currentTimeMillis();
        // Unforced calls within RecheckQueueSizeMillis of the last check skip counting. Checked at
        // 100000 ms and called again at 130000 ms with the default 60000, 30000 < 60000, so the
        // current generation is returned unchanged. Long.MIN_VALUE, which means never checked, is
        // tested first because subtracting it from the time would overflow.
        if( !pForce &&
             cachedInfo.getLastCheckedTime()!=Long.MIN_VALUE &&
            (milliTime - cachedInfo.getLastCheckedTime()) < getRecheckQueueSizeMillis() ) {
            return getConfigStatePersister().getCurrentGenerationForConfig(pConfigurationPath, pContentId);
        }

        final IncrementalItemQueue thisIIQ = this;
        // The count and increment run in a write-locked transaction action built on the persister,
        // while both monitors above are held.
        Integer intResult =
            (Integer)
            (new RepositoryLockingService.IndexingWriteLockedTransactionAction(getConfigStatePersister()) {
              protected Object doInTransaction() throws IndexingException {
                ConfigStatePersister configStatePersister = thisIIQ.getConfigStatePersister();
                if( configStatePersister!=null ) {
                  // The generation is re-read inside the action, so the increment starts from the
                  // stored value.
                  int genCur = thisIIQ.getCurrentGeneration( pConfigurationPath, pContentId );

                  int numChanges = 0;
                  if( !pForce ) {
                    numChanges = thisIIQ.getNumChangesForConfigAndGeneration( pConfigurationPath, pContentId, genCur );
                  }
                  // Strictly more than the limit: with pMaxChanges of 1000, 1001 records move the
                  // generation from genCur to genCur + 1, while 1000 records do not.
                  if( pForce || numChanges > pMaxChanges ) {
                    thisIIQ.getConfigStatePersister().setConfigPathProperty( pConfigurationPath, pContentId,
                                                                      thisIIQ.getConfigStatePersister().getGenerationPropertyName(), new Integer( genCur + 1 ));
                    genCur = genCur + 1;
                  }
                  // The check time is recorded whether or not the generation moved, and only after
                  // the count succeeded, so a failed check is retried on the next call.
                  cachedInfo.setLastCheckedTime( System.currentTimeMillis() );
                  return new Integer(genCur);
                }
                return new Integer(-1);
              }
            }).doWithTransaction( getTransactionManager() );
        return intResult.intValue();
      }
    }
  }

  /**
   * @param pConfigurationPath the configuration path
   * @return the content set IDs that have a config state for the path
   * @throws IndexingException
   */
  public Collection<String> getContentIdsFor( final String pConfigurationPath ) throws IndexingException {
    final String THREAD_NAME = getAbsoluteName();
    final String PERF_PARAM = "getContentIdsFor";

      try {
        PerformanceMonitor.startOperation(THREAD_NAME, PERF_PARAM);

        // A set, so several config states with the same content set ID yield it once; the set is
        // empty when the persister finds no state.
        Set<String> result = new HashSet<String>();
        ConfigStatePersister csp = getConfigStatePersister();
        RepositoryItem[] cfgs = csp.getConfigStateItemsForConfig( pConfigurationPath );
        if( isLoggingDebug() ) {
          vlogDebug("getContentIdsFor() path: \"{0}\", cfgs = {1}",
              new Object[] { pConfigurationPath, cfgs } );
        }
        if( cfgs!=null ) {
          for( RepositoryItem cfg : cfgs ) {
            result.add( (String) cfg.getPropertyValue( csp.getContentIdPropertyName() ) );
          }
        }
        return result;
      }
      finally {
        try {
          PerformanceMonitor.endOperation(THREAD_NAME, PERF_PARAM);
        }
        catch (PerfStackMismatchException e) {
          if( isLoggingError() ) {
            logError(e);
          }
        }
      }
  }

  /**
   * Queues the item change directly, or hands it to the queueing thread.
   * @param pItemChanged
   */
  public synchronized void queueItemChanged( ConfigRepositoryItemChanged pItemChanged ) {
    // Runs under this object's lock. In direct mode, callers are serialised through all the
    // repository work; in queued mode, the lock covers only the hand-off.
    if( !isQueueInSeparateThread() ) {
      internalQueueItemChanged( pItemChanged );
    } else {
      // The worker thread picks this up through nextQueuedItemChanged.
      mItemChangedThreadQueue.put( pItemChanged );
      if(isLoggingDebug()) {
          logDebug("ItemChangedThreadQueue size is " + mItemChangedThreadQueue.size());
      }
    }
  }

  /**
   * @param pItemChanged the item that was changed
   */
  protected void internalQueueItemChanged( ConfigRepositoryItemChanged pItemChanged ) {
    final String THREAD_NAME = getAbsoluteName();
    final String PERF_PARAM = "internalQueueItemChanged";

    try {
      PerformanceMonitor.startOperation(THREAD_NAME, PERF_PARAM);
    // The config path is resolved as a component name. When it resolves to nothing, the limit
    // stays at 1000 changes per generation.
    IndexingOutputConfig outConfig = (IndexingOutputConfig)resolveName( pItemChanged.getConfigPath() );
    int maxIncrementalChangesPerGeneration = 1000;
    if( outConfig != null ) {
       maxIncrementalChangesPerGeneration = outConfig.getMaxIncrementalChangesPerGeneration();
    }
    try {
        // When no config state exists for the path, the loop does nothing and the change is not
        // recorded.
        Collection<String> contentIds = getContentIdsFor( pItemChanged.getConfigPath() );
        // Each content set ID gets its own generation check and its own record. Failures are
        // logged step by step, so one content set does not stop the others, and a failed
        // generation check still lets the change be queued in the current generation.
        for( String contentId : contentIds ) {
          try {
            incrementGenerationIfNeeded( pItemChanged.getConfigPath(), contentId, maxIncrementalChangesPerGeneration );
          } catch (IndexingException e) {
            if( isLoggingError() ) {
              logError(e);
            }
          }
          try {
            queueChange( pItemChanged, contentId);
          } catch (IndexingException e) {
            if( isLoggingError() ) {
              logError(e);
            }
          }
        }
      } catch (IndexingException ie) {
        if( isLoggingError() ) {
          logError(ie);
        }
     }
    } finally {
      try {
        PerformanceMonitor.endOperation(THREAD_NAME, PERF_PARAM);
      } catch (PerfStackMismatchException e) {
        if( isLoggingError() ) {
          logError(e);
        }
      }
    }
  }

  /**
   * @return the next queued item change, waiting for one if the queue is empty
   */
  public ConfigRepositoryItemChanged nextQueuedItemChanged() {
     return (ConfigRepositoryItemChanged) mItemChangedThreadQueue.get();
  }

  /**
   * Holds the check time for one config path and content set in incrementGenerationIf, where
   * instances also serve as lock objects; Long.MIN_VALUE means no check has happened yet.
   */
  static class CachedConfigSizeInfo {
    long mLastCheckedTime = Long.MIN_VALUE;

    public CachedConfigSizeInfo() {
      super();
    }

    public void setLastCheckedTime(long pLastCheckedTime) {
      mLastCheckedTime = pLastCheckedTime;
    }
    public long getLastCheckedTime() {
      return mLastCheckedTime;
    }
  }

  /**
   * Worker that feeds queued changes to internalQueueItemChanged one at a time, so in queued mode
   * changes are processed on a single thread.
   */
  static class QueueItemChangedThread extends Thread {
      IncrementalItemQueue mIncrementalItemQueue;
      public QueueItemChangedThread( IncrementalItemQueue pIncrementalItemQueue ) {
        super( "QueueItemChangedThread" );
        mIncrementalItemQueue = pIncrementalItemQueue;
      }
      public void run() {
        try {
          // Keeps running after the service stops while changes remain queued. Taking the end
          // marker, which is compared by reference so only that shared instance counts, stops it
          // immediately.
          while( mIncrementalItemQueue.isRunning() ||
                 !mIncrementalItemQueue.mItemChangedThreadQueue.isEmpty() /* ensures that the queue gets cleared out */) {
            ConfigRepositoryItemChanged itemChanged = mIncrementalItemQueue.nextQueuedItemChanged();
            if( itemChanged==END_QUEUE_ITEM_CHANGED_THREAD ){
              break;
            }
            mIncrementalItemQueue.internalQueueItemChanged( itemChanged );
          }
        }
        finally {
          synchronized(mIncrementalItemQueue) {
            // Cleared under the service lock so that setQueueInSeparateThread sees the worker as
            // gone. This also runs when a change throws out of the loop.
            mIncrementalItemQueue.mQueueItemChangedThread = null;
          }
        }
      }
  };

  /**
   * Applies the index's incremental state adjustment to the config states of one path. NOOP does
   * nothing, ADD looks up each content set ID in the index, REMOVE drops obsolete states, and
   * DEFAULT does both.
   */
  protected void adjustIncrementalQueue( String pConfigPath, IndexInfo pIndexInfo) throws IndexingException {
    IndexInfo.IncrementalStateAdjustment isa = pIndexInfo.getIncrementalStateAdjustment();

    vlogDebug("adjustIncrementalQueue() pConfigPath: {0}, pIndexInfo: {1}",
        new Object[] { pConfigPath, pIndexInfo } );

    // NOOP returns before the cache is cleared, so nothing is touched.
    if( isa==IndexInfo.IncrementalStateAdjustment.NOOP ) {
      return;
    }

    // The config-and-repository cache is cleared before and after the adjustment, so later lookups
    // do not use items cached before it.
    getConfigAndRepositoryPersister().clearCache();

    if( isa==IndexInfo.IncrementalStateAdjustment.DEFAULT || isa==IndexInfo.IncrementalStateAdjustment.ADD ) {
      for( String contentId : pIndexInfo.getContentSetMap().keySet()) {
        vlogDebug( "Adding config state for path: {0} and ID {1}", new Object[] { pConfigPath, contentId } );
        // Looks up the generation for each content set ID in the index's content set map; the
        // value itself is only logged.
        int gen = getCurrentGeneration( pConfigPath, contentId );
        vlogDebug( "getCurrentGeneration() is {0}", gen );
      }
    }

    if( isa==IndexInfo.IncrementalStateAdjustment.DEFAULT || isa==IndexInfo.IncrementalStateAdjustment.REMOVE ) {
      removeObsoleteIncrementalStates( pConfigPath, pIndexInfo );
    }

    getConfigAndRepositoryPersister().clearCache();

    // The adjusted content set IDs are fetched only for the debug message.
    Collection<String> contentIds = getContentIdsFor(pConfigPath);
    vlogDebug("Adjusted content IDs for: \"{0}\" are: {1}", pConfigPath, contentIds);

  }

  protected void removeObsoleteIncrementalStates( String pConfigPath, IndexInfo pIndexInfo) throws IndexingException {
    vlogDebug( "removeObsoleteIncrementalStates() pConfigPath={0}, pIndexInfo={1}", new Object[] { pConfigPath, pIndexInfo } );
    ConfigStatePersister csp = getConfigStatePersister();
    if( csp!=null ) {
      // Only unclaimed states are candidates. A state is removed when it has this path and its
      // content set ID is no longer a key of the index's content set map.
      for( ConfigStatePersister.ConfigState cs : csp.getUnclaimedConfigStates() ) {
        vlogDebug( " testing ConfigState={0}", cs );

        if( pConfigPath.equals( cs.getConfigPath() ) && !pIndexInfo.getContentSetMap().containsKey(cs.getContentId()) ) {
          vlogDebug("Removing obsolte config state for path: {0.configPath} and ID {0.contentId}", cs );
          removeObsoleteIncrementalState( cs );
        }
      }
    }
  }

  /**
   * Removes one obsolete state inside a single write-locked transaction action. A repository
   * failure is logged and rethrown wrapped, and the state itself is the action's result.
   */
  protected void removeObsoleteIncrementalState( final ConfigStatePersister.ConfigState pConfigState ) throws IndexingException {
    vlogDebug( "removeObsoleteIncrementalState pConfigState={0}", pConfigState );
    final IncrementalItemQueue thisIIQ = this;

        (new RepositoryLockingService.IndexingWriteLockedTransactionAction(getConfigStatePersister()) {
          protected Object doInTransaction() throws IndexingException {
            try {
              // Deletes records from generation 0 to the state's generation plus 3, e.g. 0 to 15
              // for generation 12. These deletes always run on this thread, before the
              // config-and-repository items they reference are removed.
              thisIIQ.deleteGenerationChanges( pConfigState.getConfigPath(), pConfigState.getContentId(),
                                               0, pConfigState.getGeneration() + 3 );
              if( thisIIQ.getConfigStatePersister()!=null ) {
                thisIIQ.getConfigStatePersister().removeObsoleteConfigState( pConfigState );
              }
              thisIIQ.getConfigAndRepositoryPersister().deleteMatchingConfigAndRepositoryItems(
                  pConfigState.getConfigPath(), pConfigState.getContentId() );

            } catch(RepositoryException re ) {
              vlogError( "removeObsoleteConfigState() unable to remove {0}", pConfigState );
              throw new IndexingException(re);
            }

            return pConfigState;
          }

        }).doWithTransaction(getTransactionManager());
  }

}
