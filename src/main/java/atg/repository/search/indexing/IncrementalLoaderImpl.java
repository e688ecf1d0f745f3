package atg.repository.search.indexing;

import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.version.VersionRepository;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.multisite.SiteContextException;
import atg.multisite.SiteMembershipManager;
import atg.nucleus.GenericService;
import atg.repository.ItemDescriptorImpl;
import atg.repository.PropertiesChangedEvent;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.search.indexing.specifier.OutputItemSpecifier;
import atg.search.index.IndexInfo;
import atg.search.multisite.SiteIndexInfo;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.service.util.CurrentDate;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.event.VersionEvent;
import atg.versionmanager.event.VersionListener;
import atg.versionmanager.exceptions.VersionException;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.Servlet;

/**
 * This class is the implementation of the Incremental Loaders. There are two ways in which you can use
 * Incremental Loaders:
 * <ol>
 * <li>Events are monitored. These events can be property change events on individual items or manager change events
 * for versioned repositories. When an event is received, an entry is recorded in the database.</li>
 * <li>The database is processed for items that have changed. The item is queried and the impacted search documents are
 * updated or deleted. Processing the database can happen on any thread.</li>
 * </ol>
 *
 */
public class IncrementalLoaderImpl
  extends LoaderImpl
  implements IncrementalLoader {

  /** Result of processGeneration method. */
  public enum ProcessGenerationResult {
    /**
     * Initial state before any generation has been processed. It ends the processing loop like any
     * result other than GENERATION_COMPLETE.
     */
    INCOMPLETE("Incomplete"),
    /** This result means all generations have been processed */
    COMPLETE("Complete"),
    /** This result means one generation has been processed but there may be more. */
    GENERATION_COMPLETE ("Generation Complete"),
    /** This result means that incremental processing is concluding and bulk loading is required */
    BULK_LOAD("Bulk Load"),
    /** This result means that incremental processing is concluding and no document submitter
     * session is being committed */
    CANCEL_SESSION("Cancel Session");

    /** This is for debug purposes, so that there is a more descriptive result to log. */
    private String mDescription;

    /**
     * @param pDescription is a description value for the enumeration instance
     */
    private ProcessGenerationResult(String pDescription) {
      mDescription = pDescription;
    }

    /** Get the description for this result value */
    public String getDescription() {
      return mDescription;
    }
  }

  /** CLASS GLOBAL INITIALIZATIONS */
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/IncrementalLoaderImpl.java#4 $$Change: 1179550 $";
  /**
   * A shared zero-length array, used both as the empty result and as the type argument for
   * toArray.
   */
  static final RepositoryItem[] EMPTY_REPOSITORY_ITEM_ARRAY = new RepositoryItem[0];

  /** This is a memory flag to say that we should do bulk load. */
  protected static final String CONTEXT_ATTR_DO_BULK_LOAD =
    "atg.repository.search.indexing.IncrementalLoaderImpl.doBulkLoad";

  /** CLASS MEMBER INITIALIZATIONS */

  /**
   * ItemDescriptorImpls are the item description objects associated with a defining repository.
   * They are very convenient for monitoring incremental changes.
   */
  private Map<RepositoryItemDescriptor,List<MonitorInfo>> mMonitoredItemDescriptors =
    new ConcurrentHashMap<RepositoryItemDescriptor,List<MonitorInfo>>();

  /** The dependency analyzer, created on construction. */
  DescriptorDependencyAnalyzerImpl mAnalyzer = createAnalyzer();

  /** List of OutputConfigs for monitoring resolved OutputConfigs. List of IndexingOutputConfigs. */
  List<IndexingOutputConfig> mMonitoredOutputConfigs = new CopyOnWriteArrayList<IndexingOutputConfig>();

  /**
   * List ofOutputConfigs for monitoring unresolved OutputConfigs, keyed by absolute path.
   */
  Map<String,IndexingOutputConfig> mConfigPathToMonitoredOutputConfig =
    new ConcurrentHashMap<String,IndexingOutputConfig>();

  /** This is a list of IndexingOutputConfigs that we are processing updates for. */
  private static final Map<IndexingOutputConfig,ProcessQueuedUpdatesThread> mProcessingThreads =
    new ConcurrentHashMap<IndexingOutputConfig,ProcessQueuedUpdatesThread>();

  /** Should record change events. */
  boolean mRecordChangeEvents = true;

  /**
   * If true, delete indices of items matching the item number on document items when
   * incrementally managing the index. This is more restrictive and we should be doing our best
   * to support property based removal rather than item based removal.
   */
  boolean mDeleteByRepositoryId = true;

  /**
   * This is a current date, which gives us the time of the current request.
   * In a hosted environment, the current request time is determined by the thread of the
   * current request NOT the start time of the indexing activity.
   */
  private CurrentDate mCurrentDate;

  /**
   * True if we should be logging information on our sub-item iteration logic.
   */
  boolean mLoggingMatchingDebug;

  //-------------------------------------
  /** PROPERTY: RecordChangeEvents */
  //-------------------------------------

  /**
   * True if change events should be recorded in the database, otherwise false.
   * The difference between this flag and the enabled flag is that the enabled flag controls whether
   * we are queueing change events (processQueuedUpdatesThread checks this flag).
   * However, it can occur that the enabled flag is true, but the recordChangeEvents flag is false.  In this case,
   * processQueuedUpdates and other functions can be executed, but no new changes are recorded.
   *
   * @beaninfo
   *          description: True if I should process change events, otherwise false
   */
  @Override
  public void setRecordChangeEvents(boolean pRecord) {
    mRecordChangeEvents = pRecord;
  }

  @Override
  public boolean getRecordChangeEvents() {
    return mRecordChangeEvents;
  }

  //---------------------------------------------
  /** PROPERTY: IndexingPeriodicService */
  //---------------------------------------------
  /**
   * IndexingPeriodicService which calls processQueuedChanges for this IncrementalLoader
   */
  IndexingPeriodicService mIndexingPeriodicService;

  /**
   * @param pIndexingPeriodicService is a new indexing periodic service value.
   * @beaninfo
   *          description: The Nucleus component path of the IndexingPeriodicService for
   *          this IncrementalLoader.
   */
  public void setIndexingPeriodicService(IndexingPeriodicService pIndexingPeriodicService) {
    mIndexingPeriodicService = pIndexingPeriodicService;
  }

  public IndexingPeriodicService getIndexingPeriodicService() {
    return mIndexingPeriodicService;
  }

  //---------------------------------------------
  /** PROPERTY: Analyzer */
  // the analyzer which is used to find incremental dependencies
  public DescriptorDependencyAnalyzerImpl getAnalyzer() {
    return mAnalyzer;
  }

  //---------------------------------------------
  /** PROPERTY: MonitoredOutputConfigs */
  //---------------------------------------------
  /**
   * Get the list of IndexingOutputConfigs that are being monitored.
   *
   * @return the list of IndexingOutputConfigs which are being monitored.
   */
  @Override
  public synchronized IndexingOutputConfig[] getMonitoredOutputConfigs() {
    // The copy-on-write list gives a snapshot array that later monitor calls do not change.
    return mMonitoredOutputConfigs.toArray(new IndexingOutputConfig[0]);
  }

  //---------------------------------------------
  /** PROPERTY: MonitoredOutputConfigByPath */
  //---------------------------------------------
  /**
   * Get the list of monitored component config paths that are being monitored.
   *
   * @param pPath the absolute path to an IOC
   * @return the monitored IOC at the given path, <code>null</code> if none
   */
  @Override
  public synchronized IndexingOutputConfig getMonitoredOutputConfigByPath(String pPath) {
    return mConfigPathToMonitoredOutputConfig.get(pPath);
  }

  //---------------------------------------------
  /** PROPERTY: DeleteByRepositoryId */
  //---------------------------------------------

  /**
   * True if we are maintaining indices by repository ID. This when a deletion occurs and this
   * repository ID is supplied we will check all document types for this repository ID and
   * delete them. If false, then the item property may be used when deleting items, and the document submitter
   * session implementation handles whether the property is considered a key or is one field/property of a
   * multi-property key.
   * @beaninfo
   *          description: True if we are maintaining indices by repository ID.
   */
  public boolean isDeleteByRepositoryId() {
    return mDeleteByRepositoryId;
  }

  public void setDeleteByRepositoryId(boolean pDeleteByRepositoryId) {
    mDeleteByRepositoryId = pDeleteByRepositoryId;
  }

  //---------------------------------------------
  /** PROPERTY: CurrentDate */
  //---------------------------------------------
  /** Set the CurrentDate injection which is used for determing precisely when a request started.
   * @param pCurrentDate is the new current date value.
   */
  public void setCurrentDate(CurrentDate pCurrentDate) {
    mCurrentDate = pCurrentDate;
  }

  public CurrentDate getCurrentDate() {
    return mCurrentDate;
  }


  /**
   * Start the process queued updates thread for a configuration, unless one is already running.
   */
  @Override
  public void startLoading(IndexingOutputConfig pConfig) {
    // This first check runs outside the lock. addProcessQueuedUpdateThread checks again under the
    // lock, so only the thread that is actually registered gets started.
    if (!haveProcessQueuedUpdateThreadFor(pConfig)) {
      ProcessQueuedUpdatesThread pqut = new ProcessQueuedUpdatesThread(this, pConfig);
      // add thread to the list of process config threads
      if (addProcessQueuedUpdateThread(pConfig, pqut)) {
        pqut.start();
      }
    }
  }

  /**
   * Get count of process queued updates threads currently running for this incremental loader.
   */
  public int getProcessQueuedUpdateThreadCount() {
    // mProcessingThreads is static, so this counts threads for every instance of this loader
    // class.
    return mProcessingThreads.size();
  }

  /**
   * Get all active ProcessQueuedUpdatesThreads.
   */
  public ProcessQueuedUpdatesThread[] getProcessQueuedUpdatesThreads() {
    return mProcessingThreads.values().toArray(new ProcessQueuedUpdatesThread[0]);
  }

  /**
   * Check to see if there is an active ProcessQueuedUpdatesThread already for an IOC
   */
  protected boolean haveProcessQueuedUpdateThreadFor(IndexingOutputConfig pIoc) {
    return mProcessingThreads.containsKey(pIoc);
  }

  /**
   * Add a process queued update thread to the static queue.
   * @return true if successfully added, false otherwise.
   */
  protected boolean addProcessQueuedUpdateThread(IndexingOutputConfig pIoc, ProcessQueuedUpdatesThread pThread) {
    // The check and the put are made atomic against other callers by locking the shared map.
    synchronized(mProcessingThreads) {
      // Are we already processing queued updates for this IOC?
      if (haveProcessQueuedUpdateThreadFor(pIoc)) {
        return false;
      }

      mProcessingThreads.put(pIoc, pThread);
    }
    return true;
  }

  /**
   * Remove an active process queued updates thread.
   */
  protected void removeProcessQueuedUpdateThread(IndexingOutputConfig pIoc, ProcessQueuedUpdatesThread pThread) {
    ProcessQueuedUpdatesThread removed = null;
    synchronized(mProcessingThreads) {
      removed = mProcessingThreads.remove(pIoc);
    }

    // The entry for the config is removed whatever thread it holds. A different or missing thread
    // is only logged.
    if (removed != pThread) {
      logError(
        "removeProcessQueuedUpdateThread() for IOC: " +
        pIoc.getAbsoluteName() +
        ", tried to remove thread: " +
        pThread +
        ", tid: " +
        pThread.getId() +
        ", but found thread: " +
        (removed != null ? removed : "null") +
        ", tid: " +
        (removed != null ? removed.getId() : ""));
    }
  }

  //-------------------------------------
  /**
   * PROPERTY: LoggingMatchingDebug
   */
  //-------------------------------------
  /**
   * True if we should be logging information on our sub-item iteration logic.
   * Log information on how we match an item changed for a specific item's type with an
   * output specification's item descriptor, etc.
   */
  public void setLoggingMatchingDebug(boolean pLoggingMatchingDebug) {
    mLoggingMatchingDebug = pLoggingMatchingDebug;
  }

  public boolean isLoggingMatchingDebug() {
    return mLoggingMatchingDebug;
  }
  /**
   * Sets whether the incremental item queue, if any, queues changes in a separate thread.
   * @param pQueueInSeparateThread true to queue in a separate thread.
   */
  public synchronized void setQueueInSeparateThread(boolean pQueueInSeparateThread) {
    // With no item queue the setting is dropped, and the getter below reports true.
    if (getIncrementalItemQueue() != null) {
      getIncrementalItemQueue().setQueueInSeparateThread(pQueueInSeparateThread);
    }
  }

  public synchronized boolean isQueueInSeparateThread() {
    if (getIncrementalItemQueue() != null) {
      return getIncrementalItemQueue().isQueueInSeparateThread();
    }
    return true;
  }

  /**
   * This flag sets the monitoring of shadow repositories by this loader.
   */
  @Override
  public void monitorShadowRepositoryFor(IndexingOutputConfig pOutputConfig, boolean pEnable) {
    for (MonitorInfo mi : getMonitorInfosFor(pOutputConfig)) {
      vlogDebugTrace("Setting monitoring of shadow repository to {0} for {1}", new Object[] { pEnable, mi });
      try {
        mi.enableShadowMonitor(pEnable);
      } catch (Exception ex) {
        vlogError(ex, "Error monitoring shadow repository for {0}", new Object[] { mi });
      }
    }
  }

  /**
   * For internal use. Called by ConfigOutputItemListener when propertiesChanged event is received.
   * @param pEvent the descriptor and specified item properties changed description.
   * @param pMonitorInfo a particular monitor info of the monitored output config instance.
   */
  public void propertiesChanged(PropertiesChangedEvent pEvent, MonitorInfo pMonitorInfo) {
    if (isLoggingDebug()) {
      logDebug("properties changed: " + pEvent + ", pMonitorInfo: " + pMonitorInfo);
    }
    // With recording off, the event is neither logged nor queued. Queued changes can still be
    // processed.
    if (!getRecordChangeEvents()) {
      if (isLoggingDebug()) {
        logDebug("PropertiesChangedEvent recording is disabled, returning");
      }
      return;
    }

    // The event is recorded once here. Each descriptor level below is told whether that already
    // happened, so it records the event only if this call did not.
    boolean logged = log(pEvent);
    try {
      // Check for changed item description of the specified item.
      Repository repository = pMonitorInfo.getRepository();
      RepositoryItemDescriptor itemDesc = repository.getItemDescriptor(pEvent.getOriginalItemDescriptorName());
      // Walk from the event's own descriptor up through its parents, so configs that index a
      // super-type are notified of sub-type changes. The walk ends when there is no parent.
      while (itemDesc != null) {
        logged = propertiesChangedForItemDescriptor(pEvent, pMonitorInfo, itemDesc, logged);
        itemDesc = Utils.getParentItemDescriptor(itemDesc);
      }
    } catch (RepositoryException e) {
      if (isLoggingError()) {
        logError(
          ResourceUtils.getMsgResource(
            "exceptionHandlingPropertiesChanged",
            "atg.repository.search.indexing.Resources",
            sResourceBundle,
            new Object[] { pMonitorInfo, pEvent }),
          e);
      }
    }
  }

  /**
   * Get a list of all monitor info's for a specific IndexConfigOutput.
   *
   * @param pOutputConfig is the output config for which we want to get monitor info instances.
   * @return a list of all matching MonitorInfo instances.
   */
  public List<MonitorInfo> getMonitorInfosFor(IndexingOutputConfig pOutputConfig) {
    List<MonitorInfo> monitorInfos = new LinkedList<MonitorInfo>();
    for (List<MonitorInfo> mil : getMonitoredItemDescriptors().values()) {
      for (MonitorInfo mi : mil) {
        // Configs are matched by identity, not by equality.
        if (pOutputConfig == mi.getIndexingOutputConfig()) {
          monitorInfos.add(mi);
        }
      }
    }
    return monitorInfos;
  }

  /**
   * The shadow map is tried first by repository object, then by Nucleus absolute name. A null
   * result means there is no counterpart.
   */
  protected Repository translateRepository(IndexingOutputConfig pIOC, Repository pRepository) {
    Map<Object,Repository> shadows = pIOC.getShadowRepositoryMap();
    Repository unshadowed = shadows.get(pRepository);
    if ((unshadowed == null) && (pRepository instanceof GenericService)) {
      unshadowed = shadows.get(((GenericService) pRepository).getAbsoluteName());
    }
    if (isLoggingDebug()) {
      logDebug("translateRepository() from: " + pRepository + " to: " + unshadowed);
    }
    return unshadowed;
  }

  /**
   * Lets the ConfigRepositoryItemChangedProcessor of the indexing output config at the given path,
   * if any, modify the ConfigRepositoryItemChanged object before it is queued.
   * Otherwise the object is returned unchanged.
   *
   * The repository id and repository path are complete.
   * A processor can modify item descriptor names, that is the original item descriptor
   * name, or the item descriptor name, or return null to skip queueing.
   *
   * Please notice that if the event originating from a super-type item descriptor, it can be queued
   * many times for multiple changed items.
   */
  ConfigRepositoryItemChanged modifyPropertiesChangedItem(
    String pIocComponentPath,
    ConfigRepositoryItemChanged pConfigItemChanged,
    PropertiesChangedEvent pEvent,
    RepositoryItemDescriptor pItemDescriptor,
    RepositoryItem pItem,
    MonitorInfo pMonitorInfo) {
    // The change is returned unchanged unless the path resolves to a config with a processor. A
    // null return means the change must not be queued.
    ConfigRepositoryItemChanged cric = pConfigItemChanged;
    Object obj = resolveName(pIocComponentPath);
    if ((obj != null) && (obj instanceof IndexingOutputConfig)) {
      IndexingOutputConfig ioc = (IndexingOutputConfig) obj;
      ConfigRepositoryItemChangedProcessor cricp = ioc.getConfigRepositoryItemChangedProcessor();
      if (cricp != null) {
        cric = cricp.modifyPropertiesChangedItem(ioc, pConfigItemChanged, pEvent, pItemDescriptor, pItem, pMonitorInfo);
      }
    }
    return cric;
  }

  /**
   * This method handles a propertiesChanged event for a descriptor. This check is based on a single property.
   * This may queue up any number of ConfigRepositoryItemChanged objects, which will describe the
   * affected items and indexing output configs. Linkages are based on previously recorded change events.
   *
   * @param pEvent the descriptor and specified item properties changed description.
   * @param pMonitorInfo a particular monitor info of the monitored output config instance.
   * @param pItemDescriptor the descriptor being checked
   * @param pLogged is whether the top level event was already logged
   * @return true if the event was logged
   */
  protected boolean propertiesChangedForItemDescriptor(
    PropertiesChangedEvent pEvent,
    MonitorInfo pMonitorInfo,
    RepositoryItemDescriptor pItemDescriptor,
    boolean pLogged) {
    // Are we processing a shadow event?
    boolean isShadowEvent = pMonitorInfo.isShadowEvent(pEvent);

    if (!pLogged) {
      pLogged = log(pEvent, pItemDescriptor);
    }

    //this returns the set of IOCs affected by any change in
    //the properties in this event. No individual property relationships
    //are determined.
    Set<String> setComponents = new HashSet<String>();
    getAnalyzer().addConfigPathsForRepositoryChangedEventToSet(
      pMonitorInfo.getRepositoryPath(),
      pItemDescriptor.getItemDescriptorName(),
      pEvent,
      setComponents);
    if (isLoggingDebug()) {
      logDebug("Set of components concerned with property change " + pEvent +
        " is: " + setComponents);
    }

    //setComponents now represents a set of all IOC ids that
    //may have changed due to this event. We will use a narrower
    //test per individual property to make sure the get enqueued
    //correctly.

    String developmentLineId = "!!NO-DEV-LINE!!";
    // 0 is kept for unversioned repositories. Versioned events overwrite it with the asset's
    // version.
    int assetVersion = 0;
    // Process non-reference repository item properties.
    if (setComponents.size() > 0) {
      // this is -always- true in the case of unversioned repositories.
      // For versioned repositories we want to check the development line to see
      // if we care about this change.
      boolean enqueue = true;

      // In the case of versioned repositories, we need to check
      // the version manager to see if we care going further.
      if (pMonitorInfo instanceof VersionedMonitorInfo) {
        VersionedMonitorInfo vmi = (VersionedMonitorInfo) pMonitorInfo;
        VersionEvent ve = vmi.getVersionEvent();
        DevelopmentLine dl = null;
        AssetVersion av = null;
        try {

          // Is this the result of a version check-in?
          if (ve != null) {

            vlogDebugTrace("got version event from monitor info: " + vmi);
            dl = ve.getDevelopmentLine();
            av = ve.getAsset();
          } else {

            // Get the development line for this item if we're not responding to a check in.
            vlogDebugTrace("using current thread-local development line");
            dl = WorkingContext.getCurrentDevelopmentLine();
            av = VersionTools.getAssetVersionInDevline(dl, pEvent.getItem());
          }

          if (isLoggingDebug()) {
            vlogDebugTrace("Development line: " + dl + ", asset version: " + av);
          }

          assetVersion = av.getVersion().getVersionAsInt();

          // Are we indexing that development line?
          DevLineIndexInfo dlii = vmi.getVersionedIndexingOutputConfig().getDevLineIndexInfo(dl);
          if (isLoggingDebug()) {
            vlogDebugTrace(
              "propertiesChangedForItemDescriptor() development line is: " +
              dl +
              ", id: " +
              ((dl != null) ? dl.getID() : "") +
              ", index info: " +
              dlii +
              ", versionedMonitorInfo: " +
              vmi);
          }

          // Set our development line id if we have one, if we can't get one we
          // posisbly want to route to a non-dev line for all non-dev line repos.
          if (dl != null) {
            developmentLineId = dl.getID();
          }

          // If there's no DevLineIndexInfo then we don't care about deletes or updates
          // since we're not indexing this development line.  Make sure it's null.
          if (dlii == null) {
            // No index info for this development line means simple-property changes are not queued
            // at all.
            enqueue = false;
          } else {
            // If we're indexing on this development line
            // enqueue changes to this item, if we are not then only enqueue event type 1.
            if (!dlii.isIndex()) {
              // When the line has index info but is not indexed, only events of type 1 are still
              // queued.
              enqueue = 1 == pEvent.getType();
            }
          }
          if (isLoggingDebug()) {
            vlogDebugTrace(
              "Development line: " + developmentLineId + ", enqueue: " + enqueue + ", index info: " + dlii);
          }
        } catch (VersionException vex) {
          if (isLoggingError()) {
            logError("Error getting version information for event: " + pEvent, vex);
          }
          // A version lookup failure ends processing of this descriptor, so its reference
          // properties are not examined either.
          return pLogged;
        } catch (RepositoryException re) {
          if (isLoggingError()) {
            logError("Error getting version information for event: " + pEvent, re);
          }
          return pLogged;
        }
      }

      // enqueue governs only the simple-property changes just below. The reference-property
      // changes further down are queued whatever its value.
      if (enqueue) {
        // Must queue simple property change.
        for (String strComponent : setComponents) {

          // Track all simple property changes.
          // If we have a dev line id, we'd like to process to that dev line, otherwise
          // we write to all development lines.  If this is a dev line record
          // we'll make sure it writes only to the appropriate dev lines down stream.
          ConfigRepositoryItemChanged itemChanged = new ConfigRepositoryItemChanged(
            strComponent,
            pMonitorInfo.getRepositoryPath(),
            pItemDescriptor.getItemDescriptorName(),
            pEvent.getOriginalItemDescriptorName(),
            pEvent.getRepositoryId(),
            pEvent.getType(),
            developmentLineId,
            assetVersion);

          itemChanged = modifyPropertiesChangedItem(strComponent, itemChanged, pEvent, pItemDescriptor, null,
              pMonitorInfo);

          if (isLoggingDebug()) {
            logDebug("Changed item: " + itemChanged);
          }
          if (itemChanged != null) {

            if (isLoggingDebug()) {
              logDebug(
                "Queueing item changed for simple property, path: " +
                itemChanged.getConfigPath() +
                " id: " +
                itemChanged.getRepositoryId());
            }
            queueItemChanged(itemChanged);
          }
        }
      } else if (isLoggingDebug()) {
        vlogDebugTrace("not queueing change event");
      }
    }

    //This returns a map for this change event where each reference
    //property has a list of affected component paths.
    Map<String, List<String>> mapRefPropertyToComponents = getAnalyzer().getItemRefPropertyToComponentPaths(
      pMonitorInfo.getRepositoryPath(),
      pItemDescriptor.getItemDescriptorName(),
      pEvent);
    // The analyzer may return null or an empty map when no reference property affects any config.
    if (mapRefPropertyToComponents != null && mapRefPropertyToComponents.size() > 0) {
      RepositoryItemDescriptor itemDesc = getItemDescriptorFromChangeEvent(pMonitorInfo.getRepositoryPath(), pEvent);
      for (Map.Entry<String, List<String>> entryCur : mapRefPropertyToComponents.entrySet()) {

        // Process all changed item reference properties.
        String strPropertyName = entryCur.getKey();
        List<String> listComponents = entryCur.getValue();
        RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor) itemDesc.getPropertyDescriptor(
            strPropertyName);
        RepositoryItem[] itemsToUpdate = null;

        // The name may belong to another descriptor in the same hierarchy. A null descriptor skips
        // the property without queueing anything.
        if (rpd == null) {

          // Log a debug message and skip generating queue requests for this property.
          // This check is here to handle repository item descriptor hierarchies with matching property names in the
          // parent of child descriptor.
          if (isLoggingDebug()) {
            logDebug(
              "Skipping property " +
              strPropertyName +
              " of item " +
              pEvent.getItem() +
              " because property does not exist (sub-type property?).");
          }
        } else {

          // Process an modified property (event type 0).
          if (pEvent.getType() == PropertiesChangedEvent.UPDATE) {

            // Process an modified property.
            Object oldItemOrMulti = pEvent.getItem().getOldPropertyValue(rpd);
            Object newItemOrMulti = null;
            if (pEvent.getProperties() != null) {
              newItemOrMulti = pEvent.getProperties().get(rpd);
            } else {
              if (isLoggingWarning()) {
                logWarning(
                  ResourceUtils.getMsgResource(
                    "warningNoRepositoryFoundForSpecifierNotMonitoring",
                    "atg.repository.search.indexing.Resources",
                    sResourceBundle,
                    new Object[] { pEvent }));
              }
            }

            // Get the difference between our new values in our old values.
            itemsToUpdate = getDifferentialRepositoryItems(oldItemOrMulti, newItemOrMulti);
          }

          // Process event types 1 and 2 using the item's current property value.
          else if (
            (pEvent.getType() == PropertiesChangedEvent.DELETE) ||
            (pEvent.getType() == PropertiesChangedEvent.INSERT)) {
            try {
              RepositoryItemImpl item = null;
              // A RepositoryChangedItemImpl wraps the real item, and the property values are read
              // from the wrapped item.
              if (pEvent.getItem() instanceof RepositoryChangedItemImpl){
                RepositoryChangedItemImpl changedItem = (RepositoryChangedItemImpl) pEvent.getItem();
                item = (RepositoryItemImpl) changedItem.mItem;
              } else {
                item = (RepositoryItemImpl) pEvent.getItem();
              }
              boolean removed = false;
              try {
                removed = item.isRemoved();
              } catch (RepositoryException ex) {
                if (isLoggingDebug()) {
                  logDebug("Item removed: " + pEvent.getItem());
                }
              }
              if (!removed) {
                Object objItemOrMulti;
                if (pEvent.getType() == PropertiesChangedEvent.DELETE) {
                  objItemOrMulti = item.getPropertyValue(strPropertyName);
                } else {
                  objItemOrMulti = item.getPropertyValue(strPropertyName);
                }
                itemsToUpdate = getArrayFromMultiRepoItems(objItemOrMulti);
              }
            } catch (IllegalArgumentException e) {
              if (isLoggingError()) {
                logError(
                  "Error getting property" + "  " +
                  strPropertyName + " with item " +
                  pEvent.getItem() + " item descriptor " +
                  pItemDescriptor.getItemDescriptorName(),
                  e);
              }
            }
          }
        }

        if (itemsToUpdate != null) {
          // Update every item whose reference has changed.
          for (int i = 0; i < itemsToUpdate.length; i++) {
            RepositoryItem itemCur = itemsToUpdate[i];
            for (int j = 0, lenCmpns = listComponents.size(); j < lenCmpns; j++) {
              try {
                Repository repoCur = itemCur.getRepository();
                String strRepositoryPath;

                // Translate repository due to shadowing.
                if (isShadowEvent) {
                  repoCur = translateRepository(pMonitorInfo.getIndexingOutputConfig(), repoCur);
                  // No counterpart in the config's shadow map means this component gets no change
                  // for this item.
                  if (repoCur == null) {
                    continue;
                  }
                }

                // The queued repository path is the Nucleus absolute name when there is one.
                // Otherwise it comes from the name unresolver.
                if (repoCur instanceof GenericService) {
                  strRepositoryPath = ((GenericService) repoCur).getAbsoluteName();
                } else {
                  strRepositoryPath = getNucleus().getNameUnresolver().unresolveName(repoCur);
                }
                RepositoryItemDescriptor itemDescCur = itemCur.getItemDescriptor();

                // Add a refChangedItem for every item in the chain of super-type item descriptors.
                while (itemDescCur != null) {
                  String iocPath = listComponents.get(j);
                  // Referenced items are always queued with type 0, the same type a modified
                  // property carries, whatever the type of the triggering event.
                  ConfigRepositoryItemChanged itemChanged = new ConfigRepositoryItemChanged(
                    iocPath,
                    strRepositoryPath,
                    itemDescCur.getItemDescriptorName(),
                    itemCur.getItemDescriptor().getItemDescriptorName(),
                    itemCur.getRepositoryId(),
                    0,
                    developmentLineId,
                    assetVersion);

                  itemChanged = modifyPropertiesChangedItem(iocPath, itemChanged, pEvent, itemDescCur, itemCur,
                      pMonitorInfo);
                  // The descriptor is advanced before queueing. itemChanged was already built for
                  // the current level, so it is not affected.
                  itemDescCur = Utils.getParentItemDescriptor(itemDescCur);
                  if (isLoggingDebug()) {
                    logDebug("Queueing item changed for item property: " + itemChanged);
                  }
                  if (itemChanged != null) {
                    queueItemChanged(itemChanged);
                  }
                }
              } catch (RepositoryException e) {
                if (isLoggingError()) {
                  logError(
                    ResourceUtils.getMsgResource(
                      "exceptionGettingItemDescriptorName",
                      "atg.repository.search.indexing.Resources",
                      sResourceBundle),
                    e);
                }
              }
            }
          }
        }
      }
    }
    return pLogged;
  }

  /**
   * Get only the items different between our old values and our new values.
   * @param pItemOrMulti1 a set fo items, the first set
   * @param pItemOrMulti2 a set of items, the second set
   * @return the items in either pItemOrMulti1 or pItemOrMulti2 but not both.
   */
  protected RepositoryItem[] getDifferentialRepositoryItems(Object pItemOrMulti1, Object pItemOrMulti2) {
    // The result is the symmetric difference: items added or removed both need reindexing. For
    // example, old [A, B, C] and new [B, C, D] give {A, D}. Equal contents give an empty array,
    // and the order of the result is not defined.
    RepositoryItem[] items1 = getArrayFromMultiRepoItems(pItemOrMulti1);
    RepositoryItem[] items2 = getArrayFromMultiRepoItems(pItemOrMulti2);
    int len1 = items1.length;
    int len2 = items2.length;

    // Optimize this operation for when the two property values are equal.
    if (len1 == len2) {
      boolean bEquals = true;
      for (int i = 0; i < len2; i++) {
        if (!items1[i].equals(items2[i])) {
          bEquals = false;
          break;
        }
      }

      if (bEquals) {
        return EMPTY_REPOSITORY_ITEM_ARRAY;
      }
    }

    Set<RepositoryItem> set1 = new HashSet<RepositoryItem>();
    Set<RepositoryItem> set2 = new HashSet<RepositoryItem>();
    for (int i = 0; i < len1; i++) {
      set1.add(items1[i]);
    }
    for (int i = 0; i < len2; i++) {
      set2.add(items2[i]);
    }
    // set3 keeps a copy of the original old values before set1 is reduced. Without it, set2 would
    // only remove what is left of set1, and shared items would be reported as changed.
    Set<RepositoryItem> set3 = new HashSet<RepositoryItem>();
    set3.addAll(set1);
    set1.removeAll(set2);
    set2.removeAll(set3);
    set1.addAll(set2);
    return set1.toArray(EMPTY_REPOSITORY_ITEM_ARRAY);
  }

  /**
   * There are quite a few error cases in which the item descriptor name of an event
   * which is being processed will return null.  This is just a helper method for
   * generating an item descriptor from a property changed event.
   * @param pRepositoryPath the repository path of the changed item.
   * @param pEvent is an event describing the item that has changed.
   * @return a repository item descriptor of the changed item.
   */
  protected RepositoryItemDescriptor getItemDescriptorFromChangeEvent(
    String pRepositoryPath,
    PropertiesChangedEvent pEvent) {

    // The descriptor is taken from the event's item first, then by resolving the repository path
    // and looking up the original descriptor name. The result is null when both fail.
    RepositoryItemDescriptor itemDesc = null;

    // Simplest way
    if (pEvent.getItem() != null) {
      try {
        itemDesc = pEvent.getItem().getItemDescriptor();
      } catch (RepositoryException e) {
        if (isLoggingError()) {
          logError(e);
        }
      }
    }
    // Next simplest way
    if (itemDesc == null && pEvent.getOriginalItemDescriptorName() != null) {
      Repository repository = (Repository) resolveName(pRepositoryPath);
      if (repository != null) {
        try {
          itemDesc = (RepositoryItemDescriptor) repository.getItemDescriptor(pEvent.getOriginalItemDescriptorName());
        } catch (RepositoryException e) {
          if (isLoggingError()) {
            logError(e);
          }
        }
      }
    }
    return itemDesc;
  }

  /**
   * This applies only on a pub server. A change whose path is the unversioned repository is
   * rewritten in place to the versioned path, so every change is queued as seen from the versioned
   * side.
   */
  public void correctRepositoryPath(IndexingOutputConfig pOutputConfig, ConfigRepositoryItemChanged pItemChanged) {
    // Correct the repository path.  We will always queue as if we're on a dev/stage
    // server, so we need to look up the dev repository using this path, and queue how it should be seen on stage/prod.
    if ((pOutputConfig != null) && pOutputConfig.isOnPubServer()) {
      String originalPath = pOutputConfig.getVersionedRepositoryPath();
      if (
        (originalPath != null) && (pOutputConfig.getUnversionedRepositoryPath() != null) &&
        (pOutputConfig.getUnversionedRepositoryPath().equals(pItemChanged.getRepositoryPath())) &&
        (originalPath != null)) {
        pItemChanged.setRepositoryPath(originalPath);
      }
    }
  }

  /**
   * Invoked by subclasses of of this IncrementalLoader to add a ConfigRepositoryItemChanged instances
   * to the incremental item queue.
   *
   * @param pItemChanged the config repository item changed instance to queue.
   */
  public void queueItemChanged(ConfigRepositoryItemChanged pItemChanged) {
    String componentName = getAbsoluteName();
    String PERF_PARAM = "queueItemChanged";

    try {

      // The start and end operations are paired in the finally block. A stack mismatch is only
      // logged.
      PerformanceMonitor.startOperation(componentName, PERF_PARAM);

      if (getIncrementalItemQueue() != null) {
        // A path that resolves to no config leaves the repository path as it is.
        IndexingOutputConfig outConfig = (IndexingOutputConfig) resolveName(pItemChanged.getConfigPath());

        // Correct the repository path before queueing
        correctRepositoryPath(outConfig, pItemChanged);

        // queue the items
        getIncrementalItemQueue().queueItemChanged(pItemChanged);
      } else {
        if (isLoggingError()) {
          logError("No item queue, can't queue item changed " + pItemChanged);
        }
      }

    } finally {

      try {
        PerformanceMonitor.endOperation(componentName, PERF_PARAM);
      } catch (PerfStackMismatchException e) {
        if (isLoggingError()) {
          logError(e);
        }
      }
    }
  }

  /**
   * This method is used to monitor items of a particular repository item descriptor, in order
   * to properly queue property changes. The main part of this implementation is based on creating
   * an instance of a MonitorInfo. The monitor info is used to tell if we should be queueing changes
   * based on the repository and the repository item descriptor name. There is one instance of
   * MonitorInfo created per (1) output configuration, (2) repository path, (3) item descriptor.
   * @param pItemDescriptor is the item descriptor to monitor.
   * @param pOutputConfig is the output config that is using this MonitorInfo.
   */
  protected void monitorItemDescriptor(ItemDescriptorImpl pItemDescriptor, IndexingOutputConfig pOutputConfig) {
    // There is one MonitorInfo per config, repository path and descriptor. An equal MonitorInfo
    // already in the descriptor's list is not added again.
    MonitorInfo monInfo = null;
    List<MonitorInfo> mil = null;
    if (pOutputConfig instanceof VersionedIndexingOutputConfig) {
      monInfo = initializeVersionedMonitoring(pItemDescriptor, (VersionedIndexingOutputConfig) pOutputConfig);
    } else {
      monInfo = initializeNonVersionedMontioring(pItemDescriptor, pOutputConfig);
    }

    if (getMonitoredItemDescriptors().containsKey(pItemDescriptor)) {
      mil = getMonitoredItemDescriptors().get(pItemDescriptor);
      if (mil.contains(monInfo)) {
        if (isLoggingInfo()) {
          logInfo(
            ResourceUtils.getMsgResource(
              "infoAlreadyMonitoring",
              "atg.repository.search.indexing.Resources",
              sResourceBundle,
              new Object[] { pItemDescriptor.getItemDescriptorName() }));
        }
      } else {
        mil.add(monInfo);
      }
    } else {
      mil = new LinkedList<MonitorInfo>();
      mil.add(monInfo);
      getMonitoredItemDescriptors().put(pItemDescriptor, mil);
    }
  }

  /**
   * Method to set up monitoring for un-versioned repositories.
   */
  protected MonitorInfo initializeNonVersionedMontioring(
    ItemDescriptorImpl pItemDescriptor,
    IndexingOutputConfig pOutputConfig) {

    if (isLoggingDebug()) {
      logDebug("monitoring item descriptor: " + pItemDescriptor);
    }

    MonitorInfo monInfo = new MonitorInfo(pItemDescriptor, this, pOutputConfig);
    // For a version repository, changes arrive through a version listener adapter on the version
    // manager, not as property-changed events. The contains check relies on the adapter's
    // equality.
    if (pItemDescriptor.getRepository() instanceof VersionRepository) {

      VersionManager versionManager = ((VersionRepository) pItemDescriptor.getRepository()).getVersionManager();
      VersionToPropertiesChangeAdapter adapter = new VersionToPropertiesChangeAdapter(pItemDescriptor, monInfo, this);

      if (!versionManager.getVersionListenersList().contains(adapter)) {
        versionManager.addVersionListener(adapter);
      }
    } else {

      // If the property changed listener is null, then
      // we have to be the first monitor info on the itemDescriptor.
      if ((pItemDescriptor.getPropertiesChangedListeners() == null) ||
        ((pItemDescriptor.getPropertiesChangedListeners() != null) &&
        !pItemDescriptor.getPropertiesChangedListeners().contains(monInfo))) {
        pItemDescriptor.addPropertiesChangedListener(monInfo);
      }
    }
    return monInfo;
  }

  /** Create a monitor info instance and initialize the listener linkage. */
  protected MonitorInfo initializeVersionedMonitoring(
    ItemDescriptorImpl pItemDescriptor,
    VersionedIndexingOutputConfig pOutputConfig) {
    VersionedMonitorInfo monInfo = new VersionedMonitorInfo(pItemDescriptor, this, pOutputConfig);

    // Attach the versioning listeners.

    VersionManager vm = VersionTools.getVersionManager(pItemDescriptor);
    if (vm != null) {
      if (isLoggingDebug()) {
        logDebug("Monitoring version manager events for: " + pItemDescriptor);
      }
      // Versioned configs listen to both version manager events and property-changed events on the
      // descriptor.
      vm.addVersionListener(createVersionListener(pItemDescriptor, monInfo));
    }

    if (isLoggingDebug()) {
      logDebug("Monitoring property change events for: " + pItemDescriptor);
    }
    pItemDescriptor.addPropertiesChangedListener(monInfo);
    return monInfo;
  }

  /**
   * This is the method to create a new version listener based on the given pItemDescriptor
   * and the given monInfo. Subclasses may override this method to provide their own version
   * listener class.
   * @param pItemDescriptor is the item descriptor that is associated with this version listener.
   * @param pMonitorInfo is the monitor info that is associated with the version listener.
   */
  protected VersionListener createVersionListener(ItemDescriptorImpl pItemDescriptor,
    VersionedMonitorInfo pMonitorInfo) {
    if (isLoggingDebug()) {
      logDebug("Creating VersionChangeListener");
    }
    return new VersionChangeListener(pItemDescriptor, pMonitorInfo, this);
  }

  /**
   * This method monitors several item descriptors, calling the monitorItemDescriptor logic on all.
   * @param pOutputConfig is the output config that controls this monitoring.
   */
  protected void monitorItemDescriptors(IndexingOutputConfig pOutputConfig) {
    // Get the item descriptors of this configuration.
    for (RepositoryItemDescriptor itemDesc : pOutputConfig.getItemDescriptors()) {
      if (itemDesc instanceof ItemDescriptorImpl) {
        monitorItemDescriptor((ItemDescriptorImpl) itemDesc, pOutputConfig);
      } else {
        if (isLoggingError()) {
          logError(
            ResourceUtils.getMsgResource(
              "errorCantListenToItemDescriptor",
              "atg.repository.search.indexing.Resources",
              sResourceBundle,
              new Object[] { itemDesc }));
        }
      }
    }
  }

  /**
   * This is the main method of the interface which is used to start monitoring
   * an indexing output configuration. Monitor is meant to be called once for each
   * output configuration. It must be called before indexing occurs.
   * The indexing process may fail if there are changes but they are not being
   * monitored.
   * <p>
   * This method applies the following default logic:
   * <p>
   * If an {@link atg.repository.search.indexing.IndexingPeriodicService} has been
   * created for this Incremental Loader, ensure it is enabled.
   * @param pOutputConfig IndexingOutputConfig we are monitoring.
   */
  @Override
  public void monitor(IndexingOutputConfig pOutputConfig) {
    // The lock order is the periodic service first, then this loader, because the called method is
    // synchronized. Code taking both locks must keep this order.
    if (getIndexingPeriodicService() != null) {
      synchronized (getIndexingPeriodicService()) {
        monitor(pOutputConfig, getIndexingPeriodicService());
      }
    } else {
      monitor(pOutputConfig, null);
    }
  }

  /**
   * This is the main method of the interface which is used to start monitoring
   * an indexing output configuration. Monitor is meant to be called once for each
   * output configuration. It must be called before indexing occurs.
   * The indexing process may fail if there are changes but they are not being
   * monitored.
   * @param pOutputConfig IndexingOutputConfig we are monitoring
   * @param pIndexingService the indexing service, which may be null
   */
  protected synchronized void monitor(IndexingOutputConfig pOutputConfig, IndexingPeriodicService pIndexingService) {
    if (isLoggingDebug()) {
      logDebug("Monitoring " + pOutputConfig.getAbsoluteName());
    }

    // Registration and enabling the periodic service happen once per config. Monitoring the
    // descriptors and adding the config to the analyzer run again on every call.
    if (!mMonitoredOutputConfigs.contains(pOutputConfig)) {
      mMonitoredOutputConfigs.add(pOutputConfig);
      mConfigPathToMonitoredOutputConfig.put(pOutputConfig.getAbsoluteName(), pOutputConfig);

      //  Turn on the database polling service
      if (pIndexingService != null) {
        if (!pIndexingService.isEnabled()) {
          if (isLoggingDebug()) {
            logDebug("Enabling indexing periodic service");
          }
          pIndexingService.setEnabled(true);
        }
      }
    }

    // Monitor item descriptors for this IndexingOuputConfig.
    monitorItemDescriptors(pOutputConfig);

    // Add the configuration to the dependency analyzer.
    getAnalyzer().addConfig(pOutputConfig);
  }

  /**
   * Returns a concurrent hash map which is used to store the item descriptors and
   * the monitor info's which are currently being watched.
   *
   * @return the monitored item descriptors
   */
  public Map<RepositoryItemDescriptor,List<MonitorInfo>> getMonitoredItemDescriptors() {
    return mMonitoredItemDescriptors;
  }

  @Override
  protected Servlet createAdminServlet() {
    return new IncrementalLoaderAdminServlet(this, getNucleus());
  }

  /**
   * This returns null for a descriptor that is not monitored.
   */
  protected synchronized List<MonitorInfo> getMonitorInfoFor(RepositoryItemDescriptor pItemDesc) {
    return getMonitoredItemDescriptors().get(pItemDesc);
  }

  /**
   * This is a logging method for custom purposes.
   */
  protected boolean log(PropertiesChangedEvent pEvent) {
    return log(pEvent, null);
  }

  /**
   * Record the changed item in the repository changed item database table.
   * This database is normally used during an incremental update.
   * @param pEvent the event to log
   * @param pItemDescriptor the item descriptor, which may be null
   * @return true if the event was logged
   */
  protected boolean log(PropertiesChangedEvent pEvent, RepositoryItemDescriptor pItemDescriptor) {
    // This returns true when at least one non-null MonitorInfo for the descriptor received the
    // update.
    boolean logged = false;

    List<MonitorInfo> mil = null;
    try {
      RepositoryItemDescriptor itemDescriptor = pItemDescriptor;
      if (itemDescriptor == null) {
        if ((pEvent != null) && (pEvent.getItem() != null)) {
          itemDescriptor = pEvent.getItem().getItemDescriptor();
        }
      }
      if (itemDescriptor != null) {
        mil = getMonitorInfoFor(itemDescriptor);
        if (mil != null) {
          for (MonitorInfo mi : mil) {
            if (mi != null) {
              mi.update(pEvent);
              logged = true;
            }
          }
        }
      }
    } catch (RepositoryException re) {
      if (isLoggingError()) {
        logError(re);
      }
    }
    if (isLoggingDebug()) {
      String id = pEvent.getRepositoryId();
      Map changes = pEvent.getProperties();
      StringBuffer sb = new StringBuffer();
      if (changes != null) {
        Iterator iter = changes.keySet().iterator();
        while (iter.hasNext()) {
          RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor) iter.next();
          String name = rpd.getName();
          Object source = pEvent.getSource();
          int eventType = pEvent.getType();
          sb.append("\n\tprop:" + name);
          sb.append("; event:" + eventType);
          sb.append("; source:" + source.toString());
          sb.append("; mi list:" + mil);
          if (mil != null) {
            for (MonitorInfo mi : mil) {
              sb.append("; mi:" + mil);
              if (mi instanceof VersionedMonitorInfo) {
                DevelopmentLine dl = WorkingContext.getCurrentDevelopmentLine();
                if (dl != null) {
                  sb.append("; development line, id: " + dl.getID());
                  sb.append(", class: " + dl.getClass().getName());
                } else {
                  sb.append("; no development line");
                }
              }
            }
          }
        }
      }
      String type = pEvent.getOriginalItemDescriptorName();
      logDebug("item changed: item " + id + " of type " + type + ": " + sb.toString());
    }

    return logged;
  }

  protected DescriptorDependencyAnalyzerImpl createAnalyzer() {
    return new DescriptorDependencyAnalyzerImpl(this);
  }

  /**
   * This returns null when nothing was pushed. popDevelopmentLine skips null, so pushes and pops
   * stay balanced.
   */
  protected DevelopmentLine pushDevelopmentLine(ConfigRepositoryItemChanged pItemChanged, Repository pRepository) {
    DevelopmentLine dl = null;
    String devLineId = pItemChanged.getDevelopmentLineId();
    vlogDebugTrace(
      "pushDevelopmentLine()\n  pItemChanged: " +
      pItemChanged +
      "\n  devLineId: " +
      pItemChanged.getDevelopmentLineId());
    if ((!StringUtils.isEmpty(devLineId)) && !"!!NO-DEV-LINE!!".equals(devLineId)) {
      VersionManager vm = VersionTools.getVersionManager(pRepository);

      // Really only possible when we are processing a queue for a versioned ioc
      // but the repository we're using doesn't appear to be versioned.  If this
      // case occurs we early exit before really getting into trouble.
      if (vm != null) {
        try {
          dl = vm.getLineByID(devLineId);
          if (dl != null) {
            vlogDebugTrace("pushDevelopmentLine() setting development line to: " + devLineId);
            WorkingContext.pushDevelopmentLine(dl);
          }
        } catch (VersionException ve) {
          if (isLoggingError()) {
            logError("Unable to retrieve changed item: " + pItemChanged + " on development line: " + devLineId, ve);
          }
        }
      } else {
        if (isLoggingError()) {
          logError("Received item change with development line for non-versioned repository: " + pItemChanged);
        }
      }
    } else {
      vlogDebugTrace("Not pushing non-development line");
    }
    return dl;
  }

  public void popDevelopmentLine(DevelopmentLine pDevelopmentLine) {
    DevelopmentLine dl = null;
    // The pop happens only when something was pushed. A popped line with a different id is only
    // logged and is not pushed back.
    if (pDevelopmentLine != null) {
      dl = WorkingContext.popDevelopmentLine();
      if (dl == null || !Objects.equals(dl.getID(), pDevelopmentLine.getID())) {
        if (isLoggingError()) {
          logError(
            "Error: popped development line: " +
            dl +
            ", id: " +
            (dl != null ? dl.getID() : "") +
            " expected development line : " +
            pDevelopmentLine +
            ", id: " +
            pDevelopmentLine.getID());
        }
      }

      vlogDebugTrace("Popped development line ID: " + (dl != null ? dl.getID() : ""));
    }
  }

  /**
   * A null item is never a member. Outside multisite, or for a type without a membership property,
   * every item is a member. Lookup errors also count as membership, so the item is kept. Example:
   * memberships mapping to sites {s1, s2} against index sites {s2, s3} share s2, which gives true.
   */
  boolean testSiteContextMembership(Context pContext, RepositoryItem pItem) {
    if (pItem == null) {
      return false;
    }

    SiteIndexInfo sii = pContext.getIndexInfo().getSiteIndexInfo();
    if ((sii != null) && sii.isMultisite()) {
      try {

        // Get context membership property.
        if (pItem.getItemDescriptor().getContextMembershipProperty() == null) {
          return true;
        }

        Collection<String> siteMemberships = pItem.getContextMemberships();
        Collection<String> ids = SiteMembershipManager.getSiteMembershipManager().getSiteIds(siteMemberships);
        Set<String> siteIds = new HashSet<String>(ids);
        siteIds.retainAll(sii.getSiteIDs());
        return !siteIds.isEmpty();
      } catch (RepositoryException re) {
        vlogError(re, "Error getting context membership property for: {0}", new Object[] { pItem });
        return true;
      } catch (SiteContextException se) {
        vlogError(se, "Error getting site ids for: {0}", new Object[] { pItem });
        return true;
      }
    }
    return true;
  }

  /**
   * The exception is built, logged and reported to an exception-logging session if there is one,
   * but it is returned, not thrown. ThreadDeath is always rethrown.
   */
  IndexingException logExceptionToDocumentSubmitter(Context pContext, String pMessage) {
    IndexingException ie = new IndexingException(pMessage);
    if (isLoggingError()) {
      logError(pMessage);
    }

    // Try to append this exception to the exception
    // logging document session if one is available.
    //
    DocumentSubmitterSession dss = pContext.getDocumentSubmitterSession();
    if (dss instanceof ExceptionLoggingDocumentSubmitterSession) {
      try {
        ExceptionLoggingDocumentSubmitterSession elds = (ExceptionLoggingDocumentSubmitterSession) dss;
        elds.reportException(pContext.getCurrentURL(), ie);
      } catch (Throwable t) {

        if (t instanceof ThreadDeath) {
          throw (ThreadDeath) t;
        } else {
          if (isLoggingError()) {
            logError(t);
          }
        }
      }
    }
    return ie;
  }

  /**
   * Regenerate for a single configuration repository, path, and id combination.
   * This is called from my subclasses that need to regenerate the indexes.
   * Do not call this unless there is a document session!
   *
   * @param pContext is the context for indexing.
   * @param pItemChanged is the item that has changed.
   */
  void regenerateForChange(Context pContext, ConfigRepositoryItemChanged pItemChanged) {
    IndexingOutputConfig config = (IndexingOutputConfig) resolveName(pItemChanged.getConfigPath());
    Repository repo = (Repository) resolveName(pItemChanged.getRepositoryPath());

    // Secured repositories are unwrapped, so the item is read from the underlying repository.
    if (repo instanceof GenericSecuredRepository) {
      repo = ((GenericSecuredRepository) repo).getWrappedRepository();
    }

    // Generate some information about the repository and the inputs to this request.
    if (repo == null) {
      logExceptionToDocumentSubmitter(
        pContext,
        ResourceUtils.getMsgResource(
          "changeItemRepositoryNotFound",
          "atg.repository.search.indexing.Resources",
          sResourceBundle,
          new Object[] { pItemChanged.getRepositoryPath(), pItemChanged }));
      return;
    }

    DevelopmentLine developmentLine = null;
    try {

      // The development line is pushed before the item is read, so getItem sees the item as it is
      // on that line. The matching pop is in the finally block.
      developmentLine = pushDevelopmentLine(pItemChanged, repo);

      boolean asyncIndexing = pContext.getIndexingOutputConfig().isUseThreadedIndexRequestQueue();
      RepositoryItem repoItem = repo.getItem(pItemChanged.getRepositoryId(), pItemChanged.getItemDescriptorName());

      // Determine context membership change.
      //
      boolean isMultisite = pContext.getIndexInfo().getSiteIndexInfo().isMultisite();
      // In a multisite index, an item missing from every indexed site, or not found at all, is
      // handled as a deletion.
      boolean needContextDeletion = isMultisite && !testSiteContextMembership(pContext, repoItem);

      // Delete the existing complete item index by item value,
      // or should we go and enumerate each document type?
      //
      if (isDeleteByRepositoryId()) {
        pContext.getDocumentSubmitterSession().deleteDocumentByProperty(
          pItemChanged.getItemDescriptorName() + "." + "repositoryId",
          pItemChanged.getRepositoryId());
      }

      // If the item is not complex and it has [recently] changed, we will regenerate all documents matching this type.
      // Please notice, this is skipped when we are deleting repository item based documents.
      if ((repoItem != null) && !pItemChanged.isDelete() && !needContextDeletion) {
        OutputItemSpecifier specifier = config.getOutputItemSpecifier();
        ArrayList<OutputItemSpecifier> stackSpecifiers = new ArrayList<OutputItemSpecifier>();
        regenerateForChange(pContext, stackSpecifiers, pItemChanged, specifier, repoItem);
      } else if (pItemChanged.isDelete() || needContextDeletion) {

        // Regenerate the indexing for any document
        // where it's property path has changed.
        //
        if (!isDeleteByRepositoryId()) {

          // Go through all of the definitions and make sure we are not deleting these
          // index document type and item descriptor combinations.
          //
          OutputItemSpecifier[] docSpecifiers = config.getDocumentLevelSpecifiers();
          for (int i = 0; i < docSpecifiers.length; i++) {
            if (itemChangedMatchesSpecifier(pItemChanged, repo, docSpecifiers[i])) {
              String strBaseURI = pContext.getIndexingOutputConfig().buildUriForRepositoryItem(
                pContext,
                repo,
                pItemChanged);

              // Add any unique search URL params.
              if (pContext.hasIterationUniqueParams()) {
                strBaseURI = addUniqueParamsToURL(strBaseURI, pContext.buildIterationUniqueParams());
              }

              if (isLoggingDebug()) {
                vlogDebug(
                  "Attempting to delete document: {0}; documentSubmitterSession: {1}",
                  new Object[] { strBaseURI, pContext.getDocumentSubmitterSession() });
              }

              try {

                // Record an attribute about the item being deleted.  This way logging
                // and event notifcation for this can use this item if necessary.
                pContext.setAttribute(
                  "atg.repository.search.indexing.deletedItemAttrName",
                  pItemChanged);
                pContext.getDocumentSubmitterSession().deleteDocument(
                  strBaseURI,
                  pContext.getIndexingHashValue());
                logInfo(pItemChanged.getRepositoryId());
                pContext.getDocumentSubmitterSession().deleteDocumentByProperty(
                  pItemChanged.getItemDescriptorName() + ".repositoryId",
                  pItemChanged.getRepositoryId());

                // If we're not in asynchronous mode track successes here.
                if (false == asyncIndexing) {
                  pContext.incrementSuccesses();
                }

                // Remove the attribute for this deletion.
                pContext.removeAttribute("atg.repository.search.indexing.deletedItemAttrName");
              } catch (IndexingException e) {

                // If we're not in asynchronous mode track failures here.
                if (false == asyncIndexing) {
                  pContext.incrementFailures();
                }

                if (isLoggingError()) {
                  logError(
                    ResourceUtils.getMsgResource(
                      "exceptionDeletingDocument",
                      "atg.repository.search.indexing.Resources",
                      sResourceBundle,
                      new Object[] { strBaseURI }),
                    e);
                }
              }
            }
          }
        }
      } else {
        if (isLoggingError()) {
          logError(
            ResourceUtils.getMsgResource(
              "errorFindingRepositoryItem",
              "atg.repository.search.indexing.Resources",
              sResourceBundle,
              new Object[] {
                pItemChanged.getRepositoryId(),
                pItemChanged.getRepositoryPath(),
                pItemChanged.getItemDescriptorName(),
                pItemChanged.getDevelopmentLineId() }));
        }
      }
    } catch (RepositoryException e) {
      if (isLoggingError()) {
        logError(e);
      }
    } catch (IndexingException e) {
      if (isLoggingError()) {
        logError(e);
      }
    } finally {

      popDevelopmentLine(developmentLine);
    }
  }

  /**
   * Return true if a particular item change matches a particular spec.
   * We compare the repositories and the item descriptors.
   * @param pItemChanged is an item which has changed
   * @param pItemChangedRepository is the repository of the changed item
   * @param pItemSpecifier is the output item specifier, which matches
   * @return true if the item changed matches the item specifier
   */
  protected boolean itemChangedMatchesSpecifier(
    ConfigRepositoryItemChanged pItemChanged,
    Repository pItemChangedRepository,
    OutputItemSpecifier pItemSpecifier) {
    // A change matches a specifier only in the same repository, and only for the same descriptor
    // name or a sub-type of the specifier's descriptor.
    if (pItemChangedRepository.equals(pItemSpecifier.getRepository())) {

      if (pItemChanged.getItemDescriptorName().equals(pItemSpecifier.getItemDescriptorName())) {
        return true;
      }

      try {

        // Determine whether the two are related.
        RepositoryItemDescriptor itemDesc = pItemChangedRepository.getItemDescriptor(
          pItemChanged.getSubTypeItemDescriptorName());

        if (!Utils.isSubTypeOfItemDesc(itemDesc, pItemSpecifier.getItemDescriptor())) {
          return false;
        }

        return true;
      } catch (RepositoryException e) {
        if (isLoggingError()) {
          logError(
            ResourceUtils.getMsgResource(
              "errorCannotProcessQueuedChangesNoIncrementItemQueue",
              "atg.repository.search.indexing.Resources",
              sResourceBundle),
            e);
        }
        return false;
      }
    }
    return false;
  }

  /**
   * Regeneration related logging method.
   * @param pOutputItemSpecifierCur is any output item specifier
   * @param pItem is an arbitrary RQL item which may map to the specifier
   * @throws RepositoryException as regularly
   */
  void regenerateForChangeLogMatchingDebug(OutputItemSpecifier pOutputItemSpecifierCur, RepositoryItem pItem)
    throws RepositoryException {
    StringBuilder b = new StringBuilder();

    b
      .append("item descriptor names match: ")
      .append(pOutputItemSpecifierCur.getItemDescriptorName().equals(pItem.getItemDescriptor().getItemDescriptorName()))
      .append("\ncur name: ").append(pOutputItemSpecifierCur.getItemDescriptorName()).append("\ntarget name: ").append(
        pItem.getItemDescriptor().getItemDescriptorName());

    b
      .append("\nrepositories match: ")
      .append(pOutputItemSpecifierCur.getRepository() == pItem.getRepository())
      .append("\ncur repository: ").append(pOutputItemSpecifierCur.getRepository()).append("\ntarget repository: ").append(
        pItem.getRepository());

    b
      .append("\nisSubType: ")
      .append(isSubTypeOfItemDesc(pItem.getItemDescriptor(), pOutputItemSpecifierCur.getItemDescriptor()));

    if (isLoggingDebug()) {
      logDebug(b.toString());
    }
  }

  /**
   * Regenerate any documents at and below this point of the item specifier tree.
   * @param pContext is the context of the regeneration stack and a valid document submitter session
   * @param pStackSpecifiers specifiers up to this point in the sequence, current is not present in this list
   * @param pItemChanged is the specific item which has changed
   * @param pOutputItemSpecifierCur is the specifier currently being tested
   * @param pItem is the current item to recurse on, regenerate documents for
   */
  void regenerateForChange(
    Context pContext,
    ArrayList<OutputItemSpecifier> pStackSpecifiers,
    ConfigRepositoryItemChanged pItemChanged,
    OutputItemSpecifier pOutputItemSpecifierCur,
    RepositoryItem pItem)
    throws IndexingException {

    if (isLoggingDebug()) {
      vlogDebugTrace(
        "regenerateForChange(" +
        pStackSpecifiers +
        ", " +
        pItemChanged +
        ", " +
        pOutputItemSpecifierCur +
        ", " +
        pItem +
        ")");
    }

    try {

      // Log information on matching or not.
      if (isLoggingMatchingDebug()) {
        regenerateForChangeLogMatchingDebug(pOutputItemSpecifierCur, pItem);
      }

      // The item is tested against this specifier, and then the same item is tested against every
      // sub-specifier. The current specifier is pushed onto the stack for the sub-specifiers and
      // removed in the finally block, so the caller sees the list unchanged.
      if (isSubTypeOfItemDesc(pItem.getItemDescriptor(), pOutputItemSpecifierCur.getItemDescriptor())) {

        // An item matches.
        if (pOutputItemSpecifierCur.isGroupMember(pItem)) {

          // Generate any parent documents that have been impacted.
          regenForParentOutputItemSpecifierStack(
            pContext,
            pStackSpecifiers,
            new ItemAndSpecifierStack(),
            pItemChanged,
            pOutputItemSpecifierCur,
            pItem);
        } else {

          // There is a document which may have matched that sometime in the past.
          // We need to delete any such documents.
          if (pOutputItemSpecifierCur.isDocument() && pItemChanged.isUpdate()) {
            // A document specifier whose group no longer contains an updated item may still hold
            // an old document for it, so that document is deleted.
            deleteDocumentItem(pItem, pContext);
          }
        }
      }

    } catch (RepositoryException e) {
      if (isLoggingError()) {
        logError(e);
      }
    }

    // Process our children, adjust the stack.
    OutputItemSpecifier[] subItems = pOutputItemSpecifierCur.getSubItems();
    if ((subItems != null) && (subItems.length > 0)) {
      // Removal is by index, not by value, so the entry added just below is the one taken out.
      int idx = pStackSpecifiers.size();
      pStackSpecifiers.add(pOutputItemSpecifierCur);
      try {
        for (int i = 0; i < subItems.length; i++) {
          regenerateForChange(pContext, pStackSpecifiers, pItemChanged, subItems[i], pItem);
        }
      } finally {
        pStackSpecifiers.remove(idx);
      }
    }
  }

  /**
   * Paired with regenerateForChange() this method recurses up the pStackSpecifiers list in order getting
   * parents from the currently changed item.
   * @param pContext is the context for the request
   * @param pStackSpecifiers is the specifiers list left to process and recurse on - assume [0] is always the root specifier.
   * @param pStackResolvedParents is the stack of specific parent item matching the specifiers above, and this one
   * @param pItemChanged is the item which has changed
   * @param pItem is the original item that changed
   * @param pOutputItemSpecifier is the current specifier
   */
  public void regenForParentOutputItemSpecifierStack(
    Context pContext,
    ArrayList<OutputItemSpecifier> pStackSpecifiers,
    ItemAndSpecifierStack pStackResolvedParents,
    ConfigRepositoryItemChanged pItemChanged,
    OutputItemSpecifier pOutputItemSpecifier,
    RepositoryItem pItem)
    throws IndexingException {

    if (isLoggingMatchingDebug() && isLoggingDebug()) {
      logDebug(
        "regenForParentOutputItemSpecifierStack(" +
        pStackSpecifiers +
        ", " +
        pStackResolvedParents +
        ", " +
        pItemChanged +
        ", " +
        pOutputItemSpecifier +
        ", " +
        pItem +
        ")");
    }

    // If there are no more parent specifiers, then we process the stack starting with the head, which is the
    // complete stack of parents, and regenerate all of them that we can find.
    //
    if (pStackSpecifiers.size() == 0) {

      // We've found parents for all of the objects in our family tree,
      // now we want to start processing those.
      regenDocumentsFromParents(pContext, pStackResolvedParents, pItem, pOutputItemSpecifier);
      return;
    }

    // More parents remaining to process.  Process those parents and get us all the way up to this
    // top of the list.  At this point we want to make sure we pass on a fully valid ItemAndSpecifier
    // to child items, as it might be a "document".  Every item goes through this logic if it can
    // regardless of whether this it's specifier is a document.
    //
    RepositoryItem itemChild;
    OutputItemSpecifier itemSpecChild;
    // With no resolved parents yet, the search starts from the changed item itself. Otherwise it
    // continues from the most recently resolved parent at the head.
    if (pStackResolvedParents.getAncestorCount() == 0) {

      // In this case we are just starting out the process so we specify the item and the
      // document's specifier.
      itemChild = pItem;
      itemSpecChild = pOutputItemSpecifier;
    } else {

      // We're in the middle of the processing for a helper parent,
      // specifically looking up it's parents.
      ItemAndSpecifier itemAndSpecChild = pStackResolvedParents.getNthAncestorItemAndSpecifier(0);
      itemChild = itemAndSpecChild.getItem();
      itemSpecChild = itemAndSpecChild.getSpecifier();
    }

    // The current parent specifier is the last one on the list.
    int idxLastSpecifier = pStackSpecifiers.size() - 1;
    OutputItemSpecifier specParent = pStackSpecifiers.get(idxLastSpecifier);

    // Get all of our parents.
    RepositoryItem[] parents = null;
    try {
      parents = getParents(itemChild, itemSpecChild, specParent);
    } catch (RepositoryException e) {
      throw new IndexingException(
        ResourceUtils.getMsgResource(
          "exceptionFailedToGetParentsBasedOnProperty",
          "atg.repository.search.indexing.Resources",
          sResourceBundle,
          new Object[] { itemChild, itemSpecChild.getPropertyName() }),
        e);
    }

    // Make sure we found parents for this item.  If there is no property
    // or repository based relationship with it's parents then we can
    // ignore these parent checks and regenerate the original item.
    //
    // When we find no parents we need to consider a full context owner check first.
    //
    if (parents != null) {

      // Remove the parent for this level.  We will add it back in the
      // end in the finally block below.
      pStackSpecifiers.remove(idxLastSpecifier);

      int i = 0;
      try {

        for (; i < parents.length; i++) {

          // We only want to process the parent if it is a member.  Processing any non-members
          // will result in a failed document delete operation if that document exists in
          // the index but will NOT be generated now, for whatever reason.  For example, this
          // may occur when we move an object under another context filter.
          if (pContext.getIndexingOutputConfig().shouldIncludeItem(pContext, specParent, parents[i])) {

            // Push the parent which we have found onto the parent list.
            // and make sure from here on in we pop that off of this list.
            pStackResolvedParents.insertParentAtHead(parents[i], specParent);

            // Continue to process the stack of parents.
            regenForParentOutputItemSpecifierStack(
              pContext,
              pStackSpecifiers,
              pStackResolvedParents,
              pItemChanged,
              pOutputItemSpecifier,
              pItem);
            pStackResolvedParents.removeParentFromHead();
          } else {
            if (specParent.isDocument()) {
              deleteDocumentItem(parents[i], pContext);
            }
          }
        }
      } finally {

        pStackSpecifiers.add(specParent);
      }
    }
  }

  /**
   * Process the parent/child item and specifier relationship and
   * generate a document for the parent.
   * @param pContext the context being used for the indexing
   * @param pStackResolvedParents is the ordered list of the parents
   * @param pItem is the starting item
   * @param pOutputItemSpecifier is the specifier level of the starting item
   */
  protected void regenDocumentsFromParents(
    Context pContext,
    ItemAndSpecifierStack pStackResolvedParents,
    RepositoryItem pItem,
    OutputItemSpecifier pOutputItemSpecifier)
    throws IndexingException {

    if (isLoggingMatchingDebug()) {
      logDebug("regenDocumentsFromParents(" + pStackResolvedParents + ")");
    }

    // Push the last parent on the stack.  It is really a child to this parent.
    pStackResolvedParents.pushParent(pItem, pOutputItemSpecifier);

    // Track the parent accumulation and the child processing.
    int contextAncestorCount = pContext.getAncestorCount();

    try {

      ItemAndSpecifier itemAndSpecCur;
      int len = pStackResolvedParents.getAncestorCount();

      // First build up the accumulated stack of parents, in ascending order from the parent
      // closest to the document level (that is the last one).
      //
      for (int i = 0; i < len; i++) {
        itemAndSpecCur = pStackResolvedParents.getNthAncestorItemAndSpecifier(i);

        // If we find a level with a document, we will process it immediately.
        // Append this to the context parent list and process the document, we are done for now.
        if (itemAndSpecCur.getSpecifier().isDocument()) {
          if (isLoggingDebug()) {
            vlogDebugTrace("Creating specific document from parents..");
          }

          processItem(pContext, itemAndSpecCur.getItem(), itemAndSpecCur.getSpecifier());
          return;
        } else if (itemAndSpecCur.getSpecifier().isNonDocumentBranch()) {

          // If we have another parent, we should process the one above a layer first.
          // That way we process the largest possible set.
          //
          if (pContext.getAncestorCount() != 0) {

            // Take the last item we had before, since that one does represent a document.
            itemAndSpecCur = pContext.popParent();
            if (isLoggingDebug()) {
              vlogDebugTrace("Creating documents related to non-document branch item..");
            }

            // Process the parent we're on.
            processItem(pContext, itemAndSpecCur.getItem(), itemAndSpecCur.getSpecifier());
            return;
          }

          if (isLoggingDebug()) {
            vlogDebugTrace("Creating specific document from parents..");
          }

          // If there is no parent context, then we have no documents to process.
          // Since there is no document generation to do we have to
          // do bulk load.  Flag this as necessary.
          //
          pContext.setAttribute(CONTEXT_ATTR_DO_BULK_LOAD, Boolean.TRUE);
          if (isLoggingInfo()) {
            logInfo(
              ResourceUtils.getMsgResource(
                "switchingToBulkLoad",
                "atg.repository.search.indexing.Resources",
                sResourceBundle));
          }
          if (isLoggingDebug()) {
            vlogDebugTrace("Marked for doing bulk load.");
          }
        } else {

          // Accumulate this non-document parent on the context.
          pContext.pushParent(itemAndSpecCur);
        }
      }

      // If nothing was accumulated, no document can be built incrementally, so the whole config is
      // flagged for bulk load.
      if (pContext.getAncestorCount() == 0) {

        // If there is no parent context, then we have no documents to process.
        // Since there is no document generation to do we have to
        // do bulk load.  Flag this as necessary.
        //
        pContext.setAttribute(CONTEXT_ATTR_DO_BULK_LOAD, Boolean.TRUE);
        if (isLoggingInfo()) {
          logInfo(
            ResourceUtils.getMsgResource(
              "switchingToBulkLoad",
              "atg.repository.search.indexing.Resources",
              sResourceBundle));
        }
        if (isLoggingDebug()) {
          vlogDebugTrace("Marked for doing bulk load because of no parents.");
        }
        return;
      }

      // Since we did not find any documents in the hierarchy
      // generate the biggest document we can.
      if (isLoggingDebug()) {
        vlogDebugTrace("Creating child documents...");
      }

      // Pop the child off, because there isn't
      // currently one on the list which is
      // not part of a complete index update path.
      itemAndSpecCur = pContext.popParent();
      processItem(pContext, itemAndSpecCur.getItem(), itemAndSpecCur.getSpecifier());
    } finally {

      // Parents pushed during this call are popped again, even after an exception.
      while (contextAncestorCount < pContext.getAncestorCount()) {
        pContext.popParent();
      }

      // Pop off the last parent that we've accumulated from our parent list.
      // It will get accumulated again on subsequent passes an needs to be removed
      // before we return.
      pStackResolvedParents.popParent();
    }
  }

  /**
   * Given a particular item & itemDescriptor, get the parents from it as a list of RepositoryItems.
   *
   * @param pItem item for which we need to find parents
   * @param pItemSpecifier specifier at which this item was found
   * @param pParentItemSpecifier desired parent item specifier
   * @return RepositoryItem[] a set of repository items that contain parent items specified by the indexing output
   *         configuration, this may be null if no parents were found
   */
  RepositoryItem[] getParents(
    RepositoryItem pItem,
    OutputItemSpecifier pItemSpecifier,
    OutputItemSpecifier pParentItemSpecifier)
    throws RepositoryException {
    // This returns null when the parent property is empty or holds an unsupported type.
    // Collection, array and map values are cast to RepositoryItem, so other element types throw.
    RepositoryItem[] itemsParents = null;

    // First case is we have a reference property name in the child item.
    //
    // If there is a property name on this item it should be used regardless of whether it
    // is part of a content set.  The retrieved parents should be checked for additional inclusions.
    //
    if (pItemSpecifier.getParentPropertyName() != null) {

      // If the parent property name is specified we need to retrieve that parent item.
      Object objParent = pItem.getPropertyValue(pItemSpecifier.getParentPropertyName());

      if (objParent != null) {
        if (objParent instanceof RepositoryItem) {

          // Parent property is a direct reference to a parent repository item.
          itemsParents = new RepositoryItem[] { (RepositoryItem) objParent };
        } else if (objParent instanceof Collection) {

          // Parent property is a collection of repository items but their sub-type may be different.
          itemsParents = (RepositoryItem[]) ((Collection) objParent).toArray(EMPTY_REPOSITORY_ITEM_ARRAY);
        } else if (objParent.getClass().isArray()) {

          // Parent property is an array of repository items.
          int len = Array.getLength(objParent);
          ArrayList<RepositoryItem> listRepositoryItems = new ArrayList<RepositoryItem>();
          for (int j = 0; j < len; j++) {
            listRepositoryItems.add((RepositoryItem) Array.get(objParent, j));
          }
          itemsParents = listRepositoryItems.toArray(EMPTY_REPOSITORY_ITEM_ARRAY);
        } else if (objParent instanceof Map) {

          // Parent property is a map whose values are repository items.
          ArrayList<RepositoryItem> listRepositoryItems = new ArrayList<RepositoryItem>();
          Collection<?> values = ((Map) objParent).values();
          for (RepositoryItem itemCur : (Collection<RepositoryItem>) values) {
            listRepositoryItems.add(itemCur);
          }
          itemsParents = listRepositoryItems.toArray(EMPTY_REPOSITORY_ITEM_ARRAY);
        }
      }
    } else {

      // Second case part is, the property name wasn't specified so we need to search
      // for desired parents based on the present RepositoryItem.
      String strPropertyName = pItemSpecifier.getPropertyName();
      RepositoryItemDescriptor parentItemDesc = pParentItemSpecifier.getItemDescriptor();
      RepositoryView parentRepoView = parentItemDesc.getRepositoryView();

      // Query through the parent repository to locate the parent item.
      QueryBuilder qb = parentRepoView.getQueryBuilder();
      // Without a parent property, parents are found by querying the parent type for items whose
      // child-specifier property matches this item's repository id.
      Query query = qb.createComparisonQuery(
        qb.createPropertyQueryExpression(strPropertyName),
        qb.createConstantQueryExpression(pItem.getRepositoryId()),
        4);

      // Execute the query.
      itemsParents = parentRepoView.executeQuery(query);
    }
    return itemsParents;
  }

  /**
   * Get a count of the number of incremental changes for a particular configuration ID and content ID starting with
   * the given last generation. Also check first generation after last generation.
   *
   * @param pOutputConfig IndexingOutputConfig without context.
   * @param pContentId content ID
   * @param pLastGeneration last know generation
   * @return the number of changes for the generation after the supplied last generation.
   */
  protected int incrementalChangeCount(IndexingOutputConfig pOutputConfig, String pContentId, int pLastGeneration)
    throws IndexingException {
    // No next generation means there is nothing to count, so the count is 0.
    Integer firstGeneration =
      getIncrementalItemQueue().getNextIncrementalGeneration(pOutputConfig.getAbsoluteName(), pContentId);
    int changeCount = 0;
    if (firstGeneration != null) {
      changeCount =
        getIncrementalItemQueue().getNumChangesForConfigAndGenerationRange(
          pOutputConfig.getAbsoluteName(),
          pContentId,
          firstGeneration,
          pLastGeneration);
    }
    if (isLoggingDebug()) {
      logDebug("incrementalChangeCount() firstGeneration=" + firstGeneration + ", changeCount=" + changeCount);
    }
    return changeCount;
  }

  /**
   * Returns true if the output configuration has too many incremental changes.
   *
   * @param pOutputConfig IndexingOutputConfig without context.
   * @param pLastGeneration the last know incremental generation
   * @return true if the configuration has too many incremental changes .
   */
  protected boolean incrementalChangeThresholdExceeded(
    IndexingOutputConfig pOutputConfig,
    String pContentId,
    int pLastGeneration)
    throws IndexingException {
    int maxChanges = pOutputConfig.getMaxIncrementalChanges();
    // A maximum of zero or less turns the threshold off. Example: a maximum of 1000 with 1001
    // changes returns true.
    if (maxChanges <= 0) {
      return false;
    }

    return (incrementalChangeCount(pOutputConfig, pContentId, pLastGeneration) > maxChanges);
  }

  /**
   * Process queued changes for this configuration.
   * Results are considered successful, cannot be considered complete.
   */
  @Override
  public LoaderResults processQueuedChangesForConfig(IndexingOutputConfig pOutputConfig, IndexInfo pIndexInfo)
    throws IndexingException {
    // This overload passes a non-null empty set, so generations are not deleted as they finish,
    // and postIndexingCleanup is not run. The set collects the processed generations instead.
    return processQueuedChangesForConfig(pOutputConfig, null, new HashSet<Integer>(), pIndexInfo);
  }

  /**
   * Similar to the processQueuedChangesForConfig method with only one parameter, this method will execute with one
   * generation id supplied by the caller.
   *
   * @param pOutputConfig the indexing output configuration to process
   * @param pGenerations set of generations to process
   * @return true if all generations processed successfully
   */
  @Override
  public LoaderResults processQueuedChangesForConfig(IndexingOutputConfig pOutputConfig, Set<Integer> pGenerations)
    throws IndexingException {
    return processQueuedChangesForConfig(pOutputConfig, null, pGenerations, null);
  }

  /**
   * This method is called to process queued changes for this incremental loader.  From these changes
   * and a particular configuration it should compute the changes for a particular generation and process
   * those changes in order to ensure that the configuration is up to date.
   *
   * @param pOutputConfig IndexingOutputConfig for which we need to process queue changes
   * @param pDocSubSession is an existing document submitter session, which may be null
   * @return true if process queued changes was successful, may not be complete
   */
  public LoaderResults processQueuedChangesForConfig(
    IndexingOutputConfig pOutputConfig,
    DocumentSubmitterSession pDocSubSession)
    throws IndexingException {
    // Passing null generations selects the normal flow. Each completed generation's changes are
    // deleted at once, and postIndexingCleanup runs at the end.
    return processQueuedChangesForConfig(pOutputConfig, pDocSubSession, null, null);
  }

  /**
   * Processes the queued generations for a configuration.
   *
   * @param pOutputConfig the indexing output configuration to process
   * @param pDocSubSession is an existing document submitter session, which may be null
   * @param pGenerations set of generations to process
   * @param pIndexInfo the index info to use, or null to create a default one
   */
  protected LoaderResults processQueuedChangesForConfig(
    IndexingOutputConfig pOutputConfig,
    DocumentSubmitterSession pDocSubSession,
    Set<Integer> pGenerations,
    IndexInfo pIndexInfo)
    throws IndexingException {

    LoaderResults loaderResults = null;
    boolean successful = false;
    TransactionDemarcation td = new TransactionDemarcation();

    // Create and initialize the index block info instance and configuration for
    // the provided index info.  If an index info was not provided then create one.
    IndexInfo indexInfo = pIndexInfo == null ? pOutputConfig.createDefaultIndexInfo() : pIndexInfo;
    pOutputConfig.initializeIndexInfo(indexInfo);

    vlogDebugTrace(
      "processQueuedChangesForConfig() with IndexInfo: {0}, pDocSubSession: {1}",
      new Object[] { indexInfo, pDocSubSession });

    // Make sure that the incremental queue implementation has been replaced if needed
    adjustIncrementalQueue(pOutputConfig, indexInfo);

    DocumentSubmitter submitter = null;
    DocumentSubmitterSession session = pDocSubSession;
    ProcessGenerationResult processResult = ProcessGenerationResult.INCOMPLETE;
    String strConfigPath = pOutputConfig.getAbsoluteName();

    Set<Integer> generations = pGenerations == null ? new HashSet<Integer>() : pGenerations;

    // Take the max generation number from the incremental item queue.
    int maxGeneration = getIncrementalItemQueue() == null ? -1 :
      getIncrementalItemQueue().getCurrentGeneration(strConfigPath, indexInfo.getContentId());
    vlogDebugTrace(
      "Current maximum incremental generation for config: {0} is {1}",
      new Object[] { strConfigPath, maxGeneration });
    // If no membership context was pushed, done starts true and no generation is processed. The
    // pop in the finally block still runs.
    boolean done = !pushMembershipContextsIfUsedByRepository(pOutputConfig, indexInfo);

    // Check to see if we're requiring an incremental change bulk load here.
    //
    if ((pDocSubSession == null) && (getIncrementalItemQueue() != null)) {
      if (incrementalChangeThresholdExceeded(pOutputConfig, indexInfo.getContentId(), maxGeneration)) {
        done = true;
        processResult = ProcessGenerationResult.BULK_LOAD;
      }
    }

    try {
      // Transaction mode 1.
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

      if (getIncrementalItemQueue() == null) {
        if (isLoggingError()) {
          logError(
            ResourceUtils.getMsgResource(
              "errorCannotProcessQueuedChangesNoIncrementItemQueue",
              "atg.repository.search.indexing.Resources",
              sResourceBundle));
        }
        return new IncrementalLoaderResults(indexInfo);
      }

      // Check pending updates to see if this configuration _should_ have updates available
      // on entry into loader.
      if (!getIncrementalItemQueue().checkForPendingUpdates(strConfigPath, indexInfo.getContentId())) {
        vlogDebugTrace(
          "No pending changes for IOC {0} and content set {1.contentId}",
          new Object[] { strConfigPath, indexInfo });
        IncrementalLoaderResults results = new IncrementalLoaderResults(indexInfo);
        results.setHadNoQueuedChanges(true);
        return results;
      }

      if ((session == null) && (pOutputConfig.getDocumentSubmitter() != null)) {
        if (isLoggingDebug()) {
          logDebug("About to start document submitter session");
        }
        submitter = pOutputConfig.getDocumentSubmitter();
        try {
          session = submitter.beginSession("Incremental");
        } catch (IndexingException e) {
          throw e;
        }
        if (isLoggingDebug()) {
          logDebug("Started document submitter session");
        }
      }

      while (!done) {
        processResult =
          processNextGeneration(pOutputConfig, session, maxGeneration, generations, indexInfo, pGenerations == null);
        if (isLoggingDebug()) {
          logDebug(
            "processQueuedChangesForConfig() IndexingOutputConfig: " +
            strConfigPath +
            ", processResult: " +
            processResult);
        }
        // Only GENERATION_COMPLETE keeps the loop going. COMPLETE, BULK_LOAD, CANCEL_SESSION and
        // INCOMPLETE all end it.
        done = (ProcessGenerationResult.GENERATION_COMPLETE != processResult);
      }

      if (isLoggingDebug()) {
        logDebug("Exited processNextGeneration() loop, processResult=" + processResult);
      }

      // And if we've bulk loaded let's do that now
      if (processResult == ProcessGenerationResult.BULK_LOAD) {
        if (isLoggingDebug()) {
          logDebug("processQueuedChangesForConfig() invoking bulk load");
        }
        loaderResults = pOutputConfig.bulkLoadWithRetry(session, indexInfo);
      }

    } catch (TransactionDemarcationException e) {
      throw new IndexingException(e);
    } finally {

      // Pop off the membership context if one was added for this configuration.
      popMembershipContexts(pOutputConfig, indexInfo);
      // End the document submitter session if we started it
      if (session != null) {
        // Only a session begun by this method is ended here, and it is committed unless the result
        // is CANCEL_SESSION. successful becomes true only after endSession returns without error.
        // A caller-owned session is left open, and success means only that it was not canceled.
        if (pDocSubSession == null) {
          if (isLoggingDebug()) {
            logDebug("Ending document submitter session");
          }
          try {
            // submitter is non-null here, because a session this method owns was begun from it.
            if (processResult == ProcessGenerationResult.CANCEL_SESSION) {
              if (isLoggingDebug()) {
                logDebug("Canceling document submitter session");
              }
              submitter.cancelSession(session);
            } else {
              if (isLoggingDebug()) {
                logDebug("Committing document submitter session");
              }
              submitter.endSession(session);
              successful = true;
            }
          } catch (IndexingException e) {
            if (isLoggingError()) {
              logError(e);
            }
          }
          if (isLoggingDebug()) {
            logDebug("Ended document submitter session");
          }
        } else {
          successful = (processResult != ProcessGenerationResult.CANCEL_SESSION);
        }
      }
      try {
        td.end(false);
      } catch (TransactionDemarcationException e) {
        // no-op
      }
    }

    if (loaderResults == null) {
      loaderResults = new IncrementalLoaderResults(successful, generations);
      loaderResults.setIndexInfo(indexInfo);
    }

    if (isLoggingDebug()) {
      logDebug("processQueuedChangesForConfig() successful: " + successful);
      logDebug("  loaderResults: " + loaderResults);
    }

    // When no generations were supplied by the caller, perform the post indexing
    // cleanup for the configuration now.  This is the normal program flow.
    //
    if (pGenerations == null) {

      if (isLoggingDebug()) {
        logDebug(
          "Performing postIndexingCleanup() now for: " +
          loaderResults +
          ", and IOC: " +
          pOutputConfig.getAbsoluteName());
      }

      pOutputConfig.postIndexingCleanup(true, loaderResults);
    } else if (loaderResults.isSuccessful()) {
      // Calculate the maximum generation processed in this iteration.
      Integer maxGen = -1;

      for (Integer generation : pGenerations) {
        maxGen = Math.max(maxGen.intValue(), generation.intValue());
      }

      // When indexing with index admin, we need to make sure we turn on the
      // periodic activity update thread.
      //
      if ((maxGen.intValue() > -1) && (session instanceof SearchAdminLoaderSession)) {

        // Update the incremental progress based on the maximum generation processed.
        pOutputConfig.startPeriodicActivityUpdateThread(getConfigStatePersister(), indexInfo, maxGen);
      }
    }

    return loaderResults;
  }

  /** Call this method to process a single generation
   *
   * @param pSession the active document submitter session
   * @param pLastGeneration this is the last generation to process
   * @param pGenerations adds new generations that have been successfully processed
   * @param pDeleteGenerationImmediately if true, deletes changes after processing them
   * @return the result of processing the generation
   */
  ProcessGenerationResult processNextGeneration(
    IndexingOutputConfig pOutputConfig,
    DocumentSubmitterSession pSession,
    int pLastGeneration,
    Set<Integer> pGenerations,
    IndexInfo pIndexInfo,
    boolean pDeleteGenerationImmediately) {
    long startTimeNSecs = System.nanoTime();
    int processedCnt = 0;
    String componentName = getAbsoluteName();
    String PERF_PARAM = "processNextGeneration";
    ProcessGenerationResult result;

    try {
      PerformanceMonitor.startOperation(componentName, PERF_PARAM);

      String strConfigPath = pOutputConfig.getAbsoluteName();
      // -1 means no generation is claimed. It gates both the processing and the release in the
      // finally block.
      int generationClaimed = -1;
      Context context = null;
      boolean bCompleted = false;
      boolean bShouldBulkLoad;

      try {
        // If the claim throws, nothing was claimed, so nothing is released. The whole session is
        // canceled rather than retried.
        generationClaimed =
          claimGeneration(
            strConfigPath,
            pIndexInfo.getContentId(),
            true,
            pOutputConfig.isUseConfigurationClaims(),
            pOutputConfig);
        bShouldBulkLoad = false;
      } catch (IndexingException ie) {
        if (isLoggingWarning()) {
          logWarning("Exception caught trying to claim generation in processNextGeneration()", ie);
        }

        return ProcessGenerationResult.CANCEL_SESSION;
      }
      try {
        if (isLoggingDebug()) {
          logDebug("Claimed generation " + generationClaimed + " of configuration " + strConfigPath + " for incremental updating.");
        }

        if (generationClaimed != -1) {
          ConfigRepositoryItemChanged[] itemsChanged =
            getIncrementalItemQueue().getChangesForConfigAndGeneration(
              strConfigPath,
              pIndexInfo.getContentId(),
              generationClaimed);
          if ((itemsChanged != null) && (itemsChanged.length != 0)) {
            processedCnt = itemsChanged.length;
            if (isLoggingDebug()) {
              logDebug("Processing " + itemsChanged.length + " queued changes.");
            }

            // Create the context and initialize it for this indexing activity.
            //
            context = createContext();
            context.setAllowingMultipleSubmitsPerURL(false); // Set this so only one message is logged if we retry.

            // Record the time the indexing started before any other logic.  This ensures that
            // any item changed after this that has been touched will be processed next time
            // we've generated the next incremental update.
            //
            context.setIndexingStartTime(mCurrentDate.getTime());

            // Initialize the context.
            initContext(context, pOutputConfig, generationClaimed, pIndexInfo);

            // Give the document submitter a memory pointer to this context.
            if (pSession instanceof ContextAwareDocumentSubmitterSession) {
              ((ContextAwareDocumentSubmitterSession) pSession).setContext(context);
            }

            // Put a pointer to the document session in the context so it can
            // be used by the indexing logic.
            //
            context.setDocumentSubmitterSession(pSession);
            context.setStatus(ContextStatusEnum.RUNNING);

            afterSessionStart(context);

            // processIteratonsForItemsChanged() handles validation of
            // successes and failures itself, don't incorrectly re-validate here.
            processIteratonsForItemsChanged(pOutputConfig, pSession, context, itemsChanged);

            // Forces execute and wait for request queue which should be flushed before processing results per log flush
            // check later.
            context.getDispatcher().processIndexingResults(true);

            // If the session supports summary updates, update the final summary.
            if (pSession instanceof DocumentSubmitterSummaryProvider) {
              DocumentSubmitterSummaryProvider summaryProvider = (DocumentSubmitterSummaryProvider) pSession;
              summaryProvider.updateFinalContextStatus(context);
            }

            // In this situation we may have pushed onto the context and error
            // and not set a cancel status.  ItIs still posisble that we
            // aren't fully complete or failed yet.
            //
            bCompleted = (ContextStatusEnum.CANCELING) != context.getStatus();
          } else {
            if (isLoggingDebug()) {
              logDebug("No queued items to process for generation: " + generationClaimed);
            }
            // A claimed generation with no changes is treated as completed, so it is released and
            // can be deleted.
            bCompleted = true;
          }
        }
      } catch (IndexingException ie) {
        if (isLoggingError()) {
          logError(ie);
        }
      } catch (Exception e) {
        if (isLoggingError()) {
          logError(e);
        }
      } finally {

        try {

          if (context != null) {
            if (!bCompleted) {
              context.setStatus(ContextStatusEnum.CANCELING);
            }

            try {
              beforeSessionEnd(context);

              // Determine if we should do a bulk load
              bShouldBulkLoad = Boolean
                .TRUE.equals(context.getAttribute(IncrementalLoaderImpl.CONTEXT_ATTR_DO_BULK_LOAD));
              if (isLoggingDebug() && bShouldBulkLoad) {
                logDebug("context contains bulk load attribute");
              }

              // Release the context and remove it from the thread local and document session.
              releaseContext(context);

              // Should we close this session?
              if (!context.getIndexingOutputConfig().shouldCommitSession(context, true)) {
                context.setStatus(ContextStatusEnum.CANCELING);
              } else if (isLoggingDebug()) {
                logDebug("Continuing session");
              }
            } catch (IndexingException ie) {
              if (isLoggingError()) {
                logError(ie);
              }
            }
          }
        } finally {

          // Disassociate the claimed changes from this generation even if something fails heinously.
          if (generationClaimed != -1) {
            try {

              // If we've successfully initiated and completed this content/generation then we have
              // to track this for progress.
              releaseGeneration(
                strConfigPath,
                pIndexInfo.getContentId(),
                generationClaimed,
                bCompleted,
                true,
                pOutputConfig.isUseConfigurationClaims());

              // If we're committing the session track this in the index block info.
              // This will be used later to get the index to the most recent completed state.
              if (bCompleted) {
                if (pGenerations != null) {
                  pGenerations.add(new Integer(generationClaimed));
                }

                // An immediately deleted generation is taken back out of pGenerations, so a later
                // cleanup does not try to delete it a second time.
                if (pDeleteGenerationImmediately) {
                  getIncrementalItemQueue().deleteChangesForConfigAndGeneration(
                    strConfigPath,
                    pIndexInfo.getContentId(),
                    generationClaimed);
                  pGenerations.remove(new Integer(generationClaimed));
                }
              }
            } catch (IndexingException ie) {
              if (isLoggingError()) {
                logError(ie);
              }
            }
          }
        }
      }

      // Return our true state.  The generation processed.
      // If we encountered a document problem, then we want to bulk load
      // this configuration instead.
      //
      result = ProcessGenerationResult.GENERATION_COMPLETE;

      if (bShouldBulkLoad) {
        result = ProcessGenerationResult.BULK_LOAD;
      }

      if ((context != null) && (context.getStatus() == ContextStatusEnum.CANCELING)) {
        result = ProcessGenerationResult.CANCEL_SESSION;
      }

      // A claim of -1 means no generation was left to claim. Reaching pLastGeneration means the
      // generation that was current on entry is done, so later generations are left for a later
      // call.
      if ((pLastGeneration == generationClaimed) || (generationClaimed == -1)) {
        // All done!
        result = ProcessGenerationResult.COMPLETE;
      }
    } finally {
      try {
        PerformanceMonitor.endOperation(componentName, PERF_PARAM);
      } catch (PerfStackMismatchException ex) {
        if (isLoggingDebug()) {
          logDebug(ex.toString());
        }
      }
      if (isLoggingInfo()) {
        // Timing example: 2 500 000 000 ns gives 2500 ms, which is 2.5 s; 500 items then average
        // 200 per second. A run under 1 ms gives 0 s, which logs the rate as Infinity, or NaN with
        // no items.
        long elapsedMSecs = (System.nanoTime() - startTimeNSecs) / 1000000;
        double elapsedSecs = elapsedMSecs / 1000.0;
        double itemsPerSeconds = processedCnt / elapsedSecs;
        logInfo(
          "Processed " + processedCnt +
          " items for " + pOutputConfig.getAbsoluteName() +
          " in " + elapsedSecs +
          " seconds.  Averaged " + itemsPerSeconds +
          " items including sub-items per second");
      }
    }
    return result;
  }

  /**
   * This method implements iteration logic pushed up into the loader.
   * Without iteration logic, pProcess all changes and return when they are done.
   *
   * @param pOutputConfig IndexingOutputConfig.
   * @param pSession DocumentSubmitterSession
   * @param pContext the indexing context
   * @param pItemsChanged the current items to process, the items changed in the incremental that have been parsed
   * @throws IndexingException when we couldn't initialize iteration
   */
  protected void processIteratonsForItemsChanged(
    IndexingOutputConfig pOutputConfig,
    DocumentSubmitterSession pSession,
    Context pContext,
    ConfigRepositoryItemChanged[] pItemsChanged)
    throws IndexingException {
    // Each iteration the producer prepares reruns every change with that iteration's unique
    // parameters. A cancel ends both loops.
    int cIter = 0;
    Map<String,String> mapIteration = new TreeMap<String,String>();

    while (pContext.getIndexingOutputConfig().getIterationProducer().prepareNextIteration(cIter++, mapIteration)) {
      // Initialize the param list to any default settings.
      pContext.setIterationUniqueParams(mapIteration);

      // Note: since multiple items changed may represent a single repository id, we don't dedupe like we do on bulk load.
      // We must continue processing any items as they appear as the process for sub-types differs.
      for (int i = 0; i < pItemsChanged.length; i++) {
        vlogDebugTrace("Regenerated any needed documents for change: " + pItemsChanged[i]);
        // Parents are cleared before each change, so ancestors from the previous change do not
        // leak into the next one.
        pContext.clearParents();
        regenerateForChange(pContext, pItemsChanged[i]);

        if (ContextStatusEnum.CANCELING.equals(pContext.getStatus())) {
          break;
        }
      }

      // Reset this iteration holder, in case the next producer's call to prepare fails before it can create a new object.
      mapIteration = new TreeMap<String,String>();

      if (ContextStatusEnum.CANCELING.equals(pContext.getStatus())) {
        break;
      }
    }
  }

  /**
   * This method cleans up after incremental updates are processed for a given configuration.
   * If pSuccess and the loader results are successful, the changes of the processed generations
   * are deleted. Otherwise the next incremental generation is reset to the smallest processed generation.
   *
   * @param pOutputConfig IndexingOutputConfig
   * @param pSuccess result of submission.
   * @param pResults the result of the indexing activity
   */
  @Override
  public void postIndexingCleanup(IndexingOutputConfig pOutputConfig, boolean pSuccess, IncrementalLoaderResults pResults) {
    String strConfigPath = pOutputConfig.getAbsoluteName();
    if (isLoggingDebug()) {
      logDebug(
        "postIndexingCleanup()" +
        " config: " +
        strConfigPath +
        ", admin success?: " +
        pSuccess +
        ", loader success?: " +
        pResults.isSuccessful() +
        ", generations: " +
        pResults.getGenerations());
    }

    String contentId = null;
    IndexInfo ii = pResults.getIndexInfo();
    if (ii != null) {
      contentId = ii.getContentId();
      // On full success the processed generations are deleted. Otherwise the next generation is
      // reset to the smallest processed one, for example {7, 5, 9} gives 5, so they are processed
      // again.
      if (pSuccess && pResults.isSuccessful()) {

        // Delete the changes for all of the generations that
        // must have happened at this time.
        deleteGenerationChanges(pOutputConfig, contentId, pResults.getGenerations());
      } else {

        if (pResults.getGenerations() != null) {

          // Find the smallest generation complete.
          Integer minGen = null;
          for (Integer gen : pResults.getGenerations()) {
            minGen = new Integer(minGen == null ? gen.intValue() : Math.min(gen.intValue(), minGen.intValue()));
          }

          if (minGen != null) {
            try {
              setNextIncrementalGeneration(strConfigPath, contentId, minGen.intValue());
            } catch (IndexingException ie) {
              logError("Unable to set incremental generation for IOC: " + strConfigPath);
            }
          }
        }
      }
    } else {
      vlogWarning("Can't perform postIndexingCleanup(), no IndexInfo object supplied");
    }
  }

  /**
   * This process will delete all of the changes recorded for this particular generation.
   * @param pOutputConfig the configuration which owns this generation
   * @param pContentId the id of the generaton
   * @param pGenerations a set of generation to delete
   */
  public void deleteGenerationChanges(IndexingOutputConfig pOutputConfig, String pContentId, Set<Integer> pGenerations) {
    try {
      // An error deleting one generation stops the remaining ones. It is only logged.
      for (Integer integer : pGenerations) {
        int generation = integer.intValue();
        if (isLoggingDebug()) {
          logDebug("Deleting changes for generation " + generation);
        }
        getIncrementalItemQueue().deleteChangesForConfigAndGeneration(
          pOutputConfig.getAbsoluteName(),
          pContentId,
          generation);
      }
    } catch (IndexingException e) {
      if (isLoggingError()) {
        logError(e);
      }
    }
  }

  /**
   * This internal class is used to process update events asynchronously.
   */
  public static final class ProcessQueuedUpdatesThread
    extends Thread {

    /** Our parent loader */
    IncrementalLoaderImpl mIncrementalLoader;

    /** the output configuration instance we are processing. */
    IndexingOutputConfig mIndexingOutputConfig;

    /** The context of the thread, which may be null.
     * The context has a pointer to the error variable in the thread.
     */
    Context mContext;

    /**
     * Construct the thread for a particular incremental loader and
     * indexing output configuration.
     *
     * @param pIncrementLoader is our parent loader
     * @param pIndexingOutputConfig
     */
    ProcessQueuedUpdatesThread(IncrementalLoaderImpl pIncrementLoader, IndexingOutputConfig pIndexingOutputConfig) {
      super("ProcessQueuedUpdatesThread");
      mIncrementalLoader = pIncrementLoader;
      mIndexingOutputConfig = pIndexingOutputConfig;
    }

    //---------------------
    /** PROPERTY: Context */
    //---------------------
    public synchronized Context getContext() {
      return mContext;
    }

    public synchronized void setContext(Context pContext) {
      mContext = pContext;
    }

    public IndexingOutputConfig getIndexingOutputConfig() {
      return mIndexingOutputConfig;
    }

    @Override
    public void run() {

      try {

        // Null generations select the normal flow: immediate deletion and postIndexingCleanup.
        mIncrementalLoader.processQueuedChangesForConfig(mIndexingOutputConfig, (Set<Integer>) null);
      } catch (Exception e) {
        if (mIncrementalLoader.isLoggingError()) {
          mIncrementalLoader.logError(e);
        }
      } finally {
        // The thread always deregisters itself, so startLoading can start a new one for this
        // config.
        mIncrementalLoader.removeProcessQueuedUpdateThread(mIndexingOutputConfig, this);
      }
    }

    @Override
    public String toString() {
      StringBuffer strbuf = new StringBuffer(super.toString());
      strbuf.append("(for config path " + mIndexingOutputConfig.getAbsoluteName() + ")");
      return strbuf.toString();
    }
  }

  /**
   * Our special incremental loader has incremental work to do when
   * this is processed.  We need to make sure we tell the context
   * this because when bulk loading we use document submitter sessions differently.
   *
   * @return a special incremental context flagged for doing incremental processing
   */
  @Override
  protected Context createContext() {
    Context context = super.createContext();
    // Contexts from this loader are incremental, which changes how sessions are used compared with
    // bulk loading.
    context.setBulkLoad(false);
    return context;
  }

  /**
   * No longer supported; always throws UnsupportedOperationException.
   * Call processQueuedChangesForConfig with the given configuration instead.
   */
  public boolean executeSynchronizationsOnly(IndexingOutputConfig pIndexingOutputConfig) throws IndexingException {
    throw new UnsupportedOperationException("executeSynchronizationsOnly() is no longer supported");
  }
}
