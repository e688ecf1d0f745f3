package atg.repository.search.indexing;

import atg.adapter.gsa.GSARepository;
import atg.adapter.secure.GenericSecuredMutableVersionContentRepository;
import atg.adapter.version.VersionRepository;
import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.naming.AbsoluteNameable;
import atg.nucleus.GenericRMIService;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.PostStartupAction;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceMap;
import atg.nucleus.annotation.Service;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemGroup;
import atg.repository.RepositoryUtils;
import atg.repository.RepositoryView;
import atg.repository.search.config.Item;
import atg.repository.search.indexing.accessor.FirstWithLocalePropertyAccessor;
import atg.repository.search.indexing.filter.ConcatFilter;
import atg.repository.search.indexing.filter.HtmlFilter;
import atg.repository.search.indexing.filter.UniqueFilter;
import atg.repository.search.indexing.filter.UniqueWordFilter;
import atg.repository.search.indexing.formatter.PropertyFormatterImpl;
import atg.repository.search.indexing.modifier.SpecifierModifier;
import atg.repository.search.indexing.producer.IterationProducerImpl;
import atg.repository.search.indexing.producer.VariantProducerImpl;
import atg.repository.search.indexing.specifier.OutputItemSpecifier;
import atg.repository.search.indexing.specifier.OutputProperty;
import atg.repository.search.indexing.submitter.ConsoleDocumentSubmitter;
import atg.repository.search.indexing.submitter.RAMDocumentSubmitter;
import atg.repository.search.indexing.submitter.RAMDocumentSubmitterSession;
import atg.repository.search.indexing.submitter.actions.SubmitDocumentAction;
import atg.search.index.IndexInfo;
import atg.search.multisite.SiteIndexInfo;
import atg.search.multisite.SiteIndexInfoService;
import atg.server.rmi.RmiServer;
import atg.service.dynamo.LangLicense;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;
import atg.vfs.VirtualFile;
import atg.xml.XMLFile;
import atg.xml.XMLFileException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.Servlet;
import javax.xml.bind.JAXBException;

/**
 * This component represents an indexing definition.  It is configured with an XML index definition file describing
 * which items are indexed and which output document properties make up each indexed document.
 *
 * <p>
 *
 * A bulk loader handles entire bulk loading operations, and an incremental loader monitors changes to the items to be
 * indexed and indexes those changes.  {@link IndexingSynchronization} components can be notified when indexing
 * sessions start and end.
 *
 * <p>
 *
 * The {@link #setDocumentSubmitter documentSubmitter} property is the object that is responsible for actually
 * submitting the resulting documents.
 *
 * <p>
 *
 * Bulk loads can also be run periodically from a scheduler.
 */
@Service(requiredProperties={"documentSubmitter"})
public class IndexingOutputConfig 
  extends GenericRMIService
  implements IndexingConstants, IndexingSynchronization
  , Schedulable
  , RemoteIndexingOutputConfig
  , PostStartupAction
{
  
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/IndexingOutputConfig.java#4 $$Change: 1179550 $"; //$NON-NLS-1$
  
  // This is derived from the hash of CLASS_VERSION, so any change to that string changes the
  // serialization identifier.
  public static final long serialVersionUID = CLASS_VERSION.hashCode();
  
  //-------------------------------------
  // constants
  //-------------------------------------
  public static final String DEFAULT_SITE_INDEX_INFO_SERVICE = "/atg/search/multisite/SiteIndexInfoService";
  
  public static String DEFAULT_DERIVED_PROPERTIES_MODIFIER = "/atg/search/repository/modifier/SpecifierModifiers";
  
  public static String[] REQUIRED_DOCUMENT_OUTPUT_PROPERTIES = {
    
    "$url",
      //  the URL of the document
      
    "$baseUrl::index",
      //  base URL of the document, without unique parameters
      
    "$repositoryId::index",
      //  ID of this item within the repository - useful for tracing a source item for a document and for
      //  re-retrieving the source
      
    "$siteId:$siteId:index:splitMulti:absolute",
      //  keeps track of which site IDs are allowed to see this document.
  };
  
  public static String[] REQUIRED_EVERY_ITEM_OUTPUT_PROPERTIES = {
    
    "$repository.repositoryName",
      //  Allows the incremental loader to figure out which configurations might be interested
      //  when events come in through changes in an item.
      
    "$repositoryId",
      //  Repository ID is always specified within the sub-item of each OutputItemSpecifier.
      
    "$itemDescriptor.itemDescriptorName",
      //  Allows the incremental engine to know which type of repository item had a change.
  };
  
  /**
   * Resource bundle that this component uses.
   */
  static final String MY_RESOURCE_NAME = 
    "atg.repository.search.indexing.Resources";
  
  // The bundle is loaded once per class, using the licensed default locale, and all messages of
  // this class come from it.
  static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME,
                             LangLicense.getLicensedDefault());

  
  /**
   * List of two-element String arrays, the first element is "error" or "warning" and the second is message.  Used to
   * verify consistency across configuration.
   */
  ArrayList<String[]> mValidationMessages = new ArrayList<String[]>();

  /**
   * Perform the actual load.
   */
  BulkLoader mBulkLoader;
  
  
  /**
   * Submits documents to the search engine.
   */
  DocumentSubmitter mDocumentSubmitter;
  
  /**
   * Performs incremental loading related to this definition.
   */
  IncrementalLoader mIncrementalLoader;
  
  /**
   * Deep copy of the output item specifier, taken once it has been configured at startup.
   */
  OutputItemSpecifier mStaticOutputItemSpecifier;
  
  
  /**
   * Defines the list of properties to be output with the document.
   */
  volatile OutputItemSpecifier mOutputItemSpecifier;
  
  /**
   * This component that can be reused by everything to get invoked when there is no component-style propertyAccessor
   * specified.
   */
  PropertyAccessor mDefaultPropertyAccessor;
  
  
  /**
   * Nucleus path of the default property accessor.
   */
  String mDefaultPropertyAccessorPath = "/atg/search/repository/DefaultPropertyAccessor";
  
  
  /**
   * This is the overall configuration for what gets output.
   */
  XMLFile mDefinitionFile;
  
  
  /**
   * Output property names for document-level specifier(s).
   */
  protected String[] mDocumentLevelOutputProperties;
  
  /**
   * Output property names for every item.
   */
  protected String[] mEveryItemOutputProperties;
  
  /**
   * If true, then check the repository for changes to items and handle them.
   */
  boolean mEnableIncrementalLoading = false;
  
  /**
   * If true, then a schedule will be obeyed telling us when to do a bulk load.
   */
  boolean mEnableScheduledBulkLoading = true;
  
  /**
   * If true, then automatically create initial queues whenever a new IndexInfo is encountered.
   */
  boolean mAutoCreateInitialQueues = false;
  
  /**
   * If true, then the configuration is claimed as it is processed, to avoid multiple computers from indexing the same
   * configuration at the same time.
   */
  boolean mUseConfigurationClaims = false;
  
  private int mThreadedItemQueueBatchSize = 4;
  
  private boolean mUseThreadedIndexRequestQueue = false;
  
  private ConfigRepositoryItemChangedProcessor mConfigRepositoryItemChangedProcessor;
  
  /**
   * Synchronizations that are notified when indexing sessions start and end.
   */
  IndexingSynchronization[] mIndexingSynchronizations;
  
  public void setIndexingSynchronizations(IndexingSynchronization[] pIndexingSynchronizations) {
    mIndexingSynchronizations = pIndexingSynchronizations;
  }
  
  public IndexingSynchronization[] getIndexingSynchronizations() {
    return mIndexingSynchronizations;
  }
  
  public void setThreadedItemQueueBatchSize(int pSize) {
    mThreadedItemQueueBatchSize = pSize;
  }
  
  public int getThreadedItemQueueBatchSize() {
    return mThreadedItemQueueBatchSize;
  }
  
  /**
   * A threaded item queue is used when the batch size is positive.
   */
  public boolean isUseThreadedItemQueue() {
    // A batch size of 0 or less turns the threaded queue off; the default of 4 turns it on.
    return getThreadedItemQueueBatchSize() > 0;
  }
  
  public void setUseThreadedIndexRequestQueue(boolean pUse) {
    mUseThreadedIndexRequestQueue = pUse;
  }
  
  public boolean isUseThreadedIndexRequestQueue() {
    return mUseThreadedIndexRequestQueue;
  }
  
  public void setConfigRepositoryItemChangedProcessor (ConfigRepositoryItemChangedProcessor pConfigRepositoryItemChangedProcessor) {
    mConfigRepositoryItemChangedProcessor = pConfigRepositoryItemChangedProcessor;
  }
  
  public ConfigRepositoryItemChangedProcessor getConfigRepositoryItemChangedProcessor() {
    return mConfigRepositoryItemChangedProcessor;
  }
  
  /**
   * If true, force deletion of generations.
   */
  boolean mForceDeleteGenerations = false;
  
  
  /**
   * If set, force an incremental indexing of all incremental changes from this generation until the end.  Be sure to
   * turn this setting off when the changes are re-indexed, to avoid re-doing the indexes every time!
   */
  int mForceIncrementalIndexingFromGeneration = -1;
  
  /**
   * Maps service map names to formatters.
   */
  ServiceMap mFormatterMap = new ServiceMap();
  
  /**
   * Maps service map names to filters.
   */
  ServiceMap mFilterMap = new ServiceMap();
  
  /**
   * Maps service map names to propertyAccessors.
   */
  ServiceMap mPropertyAccessorMap = new ServiceMap();
  
  /**
   * Maximum number of incremental changes to deal with, or -1 if unlimited.
   */
  int mMaxIncrementalChanges = -1;
  
  /**
   * Maximum number of incremental changes to include in each generation, or <= 0 if no limit.
   */
  int mMaxIncrementalChangesPerGeneration = 1000;
  
  /**
   * Amount of time in seconds between incremental updates.
   */
  int mIncrementalUpdateSeconds = -1;
  
  /**
   * Default formatter used on properties for which no other formatter was found.
   */
  PropertyFormatter mDefaultFormatter = new PropertyFormatterImpl();
  
  /**
   * Default iteration producer.
   */
  IterationProducer mIterationProducer;
  
  /**
   * Default variant producers.
   */
  VariantProducer[] mVariantProducers;
  
  /**
   * List of all specifiers for documents.
   */
  OutputItemSpecifier[] mDocumentSpecifiers;
  
  /**
   * All Output property names.
   */
  String[] mAllOutputPropertyNames;
  
  /**
   * Meta property names.
   */
  String[] mMetaOutputPropertyNames;
  
  /**
   * Text property names.
   */
  String[] mTextOutputPropertyNames;
  
  /**
   * When true, filters out dollar output property names from the list of actual output property rows that should get
   * indexed.
   */
  boolean mFilterOutDollarOutputPropertyNames = true;
  
  String mTextActiveZones;
  
  /**
   * Set to time (in minutes) to wait for repeated bulk loads in the event that termination occurs in a way that is
   * worth retrying.
   */
  int mBulkLoadWithRetryMinutes = 30;
  
   /**
   * Times in minutes - a scheduled bulk load is skipped if the last full index happened within this many minutes.
   * Non-positive values turn this check off.
   */
  int mBulkScheduleConsiderIndexedMinutes = 10;
  
  /**
   * The maximum number of failures to allow before we do not commit a bulk-loaded generation.  Setting this to 0 means
   * that if any failures at all arise, then no commit will occur.
   */
  int mMaxFailuresAllowedForCommitting;
  
  /**
   * Maps repositories that are to be treated as synchronized with the repository that we're concerned about.
   */
  Map mSynchronizedRepositories;
  
  //-------------------------------------
  // property: Repository
  //-------------------------------------
  private Repository mRepository;
  /**
   * Set the Repository property.
   * @beaninfo description: the repository whose items are indexed
   */
  public void setRepository (Repository pRepository) {
    mRepository = pRepository;
  }
  
  /**
   * Get the Repository property.
   * @return the repository whose items are indexed
   */
  public Repository getRepository () {
    return mRepository;
  }

  //-------------------------------------
  // property: RepositoryItemGroup
  //-------------------------------------
  private RepositoryItemGroup mRepositoryItemGroup;
  /**
   * Set the RepositoryItemGroup property.
   * @beaninfo description: Repositoryitemgroup that selects which items are to be indexed
   */
  public void setRepositoryItemGroup (RepositoryItemGroup pRepositoryItemGroup) {
    mRepositoryItemGroup = pRepositoryItemGroup;
  }
  
  /**
   * Get the RepositoryItemGroup property.
   * @return Repositoryitemgroup that selects which items are to be indexed
   */
  public RepositoryItemGroup getRepositoryItemGroup () {
     return mRepositoryItemGroup;
  }
  
  //-------------------------------------
  
  /**
   * Store the document submitter in a TL object so that it can be set via the invocation of one of the remote methods
   * and then retrieved in bulkLoad() so that that object can be used as the document submitter.
   */
  public static ThreadLocal mDocumentSubmitterTL = new ThreadLocal();
  
  /**
   * (optional) Allows the definition of the set of live sites for the repository.
   */
  private SiteIndexInfoService mSiteIndexInfoService;
  
  /**
   * The maximum number of items to process before stopping.
   */
  private int mMaxIndexedItems = 0;
  
  /**
   * The max number of threads that should be working in parallel on a given item.
   */
  private int mMaxNumberProcessItemThreads = 10;
  
  /**
   * The thread that periodically updates the last activity time to let everyone know that this definition is being
   * indexed.  Note that this activity is not related to the scheduler.
   */
  private Thread mPeriodicActivityUpdateThread;
  
  /**
   * Maps repositories that are shadow repositories to the repositories they actually shadow (and vice versa).
   * Extending components can call {@link #setMonitorShadowRepositories(boolean,Map)} to activate shadow monitoring.
   */
  private final Map<Object,Repository> mShadowRepositoryMap = new ConcurrentHashMap<Object,Repository>();
  
  
  /**
   * Manual index requests, instances of {@link ManualIndexRequest}.
   */
  private ManualIndexRequest[] mManualIndexRequests;
  
  /**
   * Optional part of the output configuration that can be used to generate a document ID for the output document.
   * If not set, the document URL is used as the document ID.
   */
  private DocumentIdGenerator mDocumentIdGenerator;
  
  /**
   * Name of the deployment target; when set, this component is on the publishing server.
   */
  private String mTargetName;
  
  private String mUnversionedRepositoryPath;
  
  private String mVersionedRepositoryPath;
  
  /**
   * True if running on the publishing server, where load operations are not allowed.
   */
  private boolean mOnPubServer;
  
  private RmiServer mRmiServer;
  
  public boolean isForceDeleteGenerations() {
    return mForceDeleteGenerations;
  }
  
  public void setForceDeleteGenerations(boolean pForceDeleteGenerations) {
    mForceDeleteGenerations = pForceDeleteGenerations;
  }
  
  public int getForceIncrementalIndexingFromGeneration() {
    return mForceIncrementalIndexingFromGeneration;
  }
  
  public void setForceIncrementalIndexingFromGeneration(int pForceIncrementalIndexingFromGeneration) {
    mForceIncrementalIndexingFromGeneration = pForceIncrementalIndexingFromGeneration;
  }
  
  public void setManualIndexRequests(ManualIndexRequest[] pManualIndexRequests) {
    mManualIndexRequests = pManualIndexRequests;
  }
  
  public ManualIndexRequest[] getManualIndexRequests() {
    return mManualIndexRequests;
  }
  
  public void setSynchronizedRepositories(Map pVal) {
    mSynchronizedRepositories = pVal;
  }
  
  public Map getSynchronizedRepositories() {
    return mSynchronizedRepositories;
  }
  
  public void setDefinitionFile(XMLFile pDefinitionFile) {
    mDefinitionFile = pDefinitionFile;
  }
  
  public XMLFile getDefinitionFile() {
    return mDefinitionFile;
  }
  
  public void setDefaultPropertyAccessorPath(String pDefaultPropertyAccessorPath) {
    mDefaultPropertyAccessorPath = pDefaultPropertyAccessorPath;
  }
  
  public String getDefaultPropertyAccessorPath() {
    return mDefaultPropertyAccessorPath;
  }
  
  public void setDefaultPropertyAccessor(PropertyAccessor pDefaultPropertyAccessor) {
    mDefaultPropertyAccessor = pDefaultPropertyAccessor;
  }
  
  /**
   * Returns the default property accessor, resolving it from {@link #getDefaultPropertyAccessorPath} if not set.
   */
  public PropertyAccessor getDefaultPropertyAccessor() {
    // The accessor is resolved from the path on first use. A value already set is never replaced.
    if (mDefaultPropertyAccessor == null) {
      mDefaultPropertyAccessor = (PropertyAccessor)Nucleus.getGlobalNucleus().resolveName(getDefaultPropertyAccessorPath());
    }
    return mDefaultPropertyAccessor;
  }
  
  public void setPropertyAccessorMap(ServiceMap pPropertyAccessorMap) {
    mPropertyAccessorMap = pPropertyAccessorMap;
  }
  
  public ServiceMap getPropertyAccessorMap() {
    return mPropertyAccessorMap;
  }
  
  public OutputItemSpecifier getStaticOutputItemSpecifier() {
    // This copy is taken at start after modification, so updateOutputItemSpecifier does not change
    // it.
    return mStaticOutputItemSpecifier;
  }
  
  public OutputItemSpecifier getOutputItemSpecifier() {
    return mOutputItemSpecifier;
  }
  
  protected void updateOutputItemSpecifier(OutputItemSpecifier pOutputItemSpecifier) {
    // The field is volatile, so other threads see the replacement. The static copy, the property
    // names and the caches are not recomputed here.
    mOutputItemSpecifier = pOutputItemSpecifier;
  }
  
  public void setBulkLoader(BulkLoader pBulkLoader) {
    mBulkLoader = pBulkLoader;
  }
  
  public BulkLoader getBulkLoader() {
    return mBulkLoader;
  }
  
  public void setIncrementalLoader(IncrementalLoader pIncrementalLoader) {
    mIncrementalLoader = pIncrementalLoader;
  }
  
  public IncrementalLoader getIncrementalLoader() {
    return mIncrementalLoader;
  }
  
  public DocumentIdGenerator getDocumentIdGenerator() {
    return mDocumentIdGenerator;
  }
  
  public void setDocumentIdGenerator(DocumentIdGenerator pDocumentIdGenerator) {
    mDocumentIdGenerator = pDocumentIdGenerator;
  }
  
  /**
   * Enabling incremental loading on a running component starts the incremental loader immediately.
   */
  public void setEnableIncrementalLoading(boolean pEnableIncrementalLoading) {
    // Only a false-to-true change on a running component starts monitoring here; before start,
    // doStartService handles it. Turning the flag off only clears it.
    if (pEnableIncrementalLoading != mEnableIncrementalLoading && pEnableIncrementalLoading && isRunning()) {
      incrementallyLoad();
    }
    mEnableIncrementalLoading = pEnableIncrementalLoading;
  }
  
  public boolean isEnableIncrementalLoading() {
    return mEnableIncrementalLoading;
  }
  
  public void setAutoCreateInitialQueues(boolean pAutoCreate) {
    mAutoCreateInitialQueues = pAutoCreate;
  }
  
  public boolean isAutoCreateInitialQueues() {
    return mAutoCreateInitialQueues;
  }
  
  public void setUseConfigurationClaims(boolean pUseConfigurationClaims) {
    mUseConfigurationClaims = pUseConfigurationClaims;
  }
  
  public boolean isUseConfigurationClaims() {
    return mUseConfigurationClaims;
  }
  
  public void setSiteIndexInfoService(SiteIndexInfoService pSiteIndexInfoService) {
    mSiteIndexInfoService = pSiteIndexInfoService;
  }
  
  /**
   * Returns the site index info service, resolving the default one if not set.
   */
  public SiteIndexInfoService getSiteIndexInfoService() {
    // The default service is resolved on first use. A value already set is never replaced.
    if (mSiteIndexInfoService == null) {
      mSiteIndexInfoService = (SiteIndexInfoService)Nucleus.getGlobalNucleus().resolveName(DEFAULT_SITE_INDEX_INFO_SERVICE);
    }
    return mSiteIndexInfoService;
  }
  
  public void setDocumentSubmitter(DocumentSubmitter pDocumentSubmitter) {
    mDocumentSubmitter = pDocumentSubmitter;
  }
  
  /**
   * Returns the thread's document submitter if one was set remotely, otherwise the configured one (a console
   * submitter if none is configured).
   */
  public DocumentSubmitter getDocumentSubmitter() {
    // A submitter placed in the thread-local by the remote load methods takes precedence for the
    // current thread over the configured one.
    if (mDocumentSubmitterTL.get() != null) {
      return (DocumentSubmitter)mDocumentSubmitterTL.get();
    }
    // With no configured submitter, a console submitter is created once and then reused.
    if (mDocumentSubmitter == null) {
      mDocumentSubmitter = new ConsoleDocumentSubmitter();
    }
    return mDocumentSubmitter;
  }
  
  /**
   * The required document output properties are always added in; entries starting with "-" remove a property.
   */
  public void setDocumentLevelOutputProperties(String[] pDocumentLevelOutputProperties) {
    // A null argument yields just the required entries. Example: {"title"} yields the four
    // required entries followed by "title".
    if (pDocumentLevelOutputProperties == null) {
      mDocumentLevelOutputProperties = getRequiredDocumentOutputProperties();
    } else {
      mDocumentLevelOutputProperties = addInStrings(pDocumentLevelOutputProperties, getRequiredDocumentOutputProperties());
    }
  }
  
  public String[] getDocumentLevelOutputProperties() {
    // Without a setter call, only the required entries are used.
    if (mDocumentLevelOutputProperties == null) {
      mDocumentLevelOutputProperties = REQUIRED_DOCUMENT_OUTPUT_PROPERTIES;
    }
    return mDocumentLevelOutputProperties;
  }
  
  /**
   * The required every-item output properties are always added in; entries starting with "-" remove a property.
   */
  public void setEveryItemOutputProperties(String[] pEveryItemOutputProperties) {
    // A null argument yields just the required entries; otherwise the given entries are merged by
    // addInStrings.
    if (pEveryItemOutputProperties == null) {
      mEveryItemOutputProperties = getRequiredEveryItemOutputProperties();
    } else {
      mEveryItemOutputProperties = addInStrings(pEveryItemOutputProperties, getRequiredEveryItemOutputProperties());
    }
  }
  
  public String[] getEveryItemOutputProperties() {
    if (mEveryItemOutputProperties == null) {
      mEveryItemOutputProperties = getRequiredEveryItemOutputProperties();
    }
    return mEveryItemOutputProperties;
  }
  
  public String[] getRequiredDocumentOutputProperties() {
    return REQUIRED_DOCUMENT_OUTPUT_PROPERTIES;
  }
  
  public String[] getRequiredEveryItemOutputProperties() {
    return REQUIRED_EVERY_ITEM_OUTPUT_PROPERTIES;
  }
  
  public void setIncrementalUpdateSeconds(int pIncrementalUpdateSeconds) {
    mIncrementalUpdateSeconds = pIncrementalUpdateSeconds;
  }
  
  public int getIncrementalUpdateSeconds() {
    return mIncrementalUpdateSeconds;
  }
  
  public void setBulkLoadWithRetryMinutes(int pBulkLoadWithRetryMinutes) {
    mBulkLoadWithRetryMinutes = pBulkLoadWithRetryMinutes;
  }
  
  public int getBulkLoadWithRetryMinutes() {
    return mBulkLoadWithRetryMinutes;
  }
  
  public String getPrimaryRepositoryComponentPath() {
    // The repository must be a GenericService, or the cast throws.
    return ((GenericService)getRepository()).getAbsoluteName();
  }
  
  public void setMaxIncrementalChangesPerGeneration(int pMaxIncrementalChangesPerGeneration) {
    mMaxIncrementalChangesPerGeneration = pMaxIncrementalChangesPerGeneration;
  }
  
  public int getMaxIncrementalChangesPerGeneration() {
    return mMaxIncrementalChangesPerGeneration;
  }
  
  public void setMaxIncrementalChanges(int pMaxIncrementalChanges) {
    mMaxIncrementalChanges = pMaxIncrementalChanges;
  }
  
  public int getMaxIncrementalChanges() {
    return mMaxIncrementalChanges;
  }
  
  public void setFormatterMap(ServiceMap pFormatterMap) {
    mFormatterMap = pFormatterMap;
  }
  
  public ServiceMap getFormatterMap() {
    return mFormatterMap;
  }
  
  public void setFilterMap(ServiceMap pFilterMap) {
    mFilterMap = pFilterMap;
  }
  
  public ServiceMap getFilterMap() {
    return mFilterMap;
  }
  
  public void setDefaultFormatter(PropertyFormatter pDefaultFormatter) {
    mDefaultFormatter = pDefaultFormatter;
  }
  
  public PropertyFormatter getDefaultFormatter() {
    return mDefaultFormatter;
  }
  
  public void setIterationProducer(IterationProducer pIterationProducer) {
    mIterationProducer = pIterationProducer;
  }
  
  public IterationProducer getIterationProducer() {
    return mIterationProducer;
  }
  
  public void setVariantProducers(VariantProducer[] pVariantProducers) {
    mVariantProducers = pVariantProducers;
  }
  
  public VariantProducer[] getVariantProducers() {
    return mVariantProducers;
  }
  
  /**
   * Repository of the top-level output item specifier, or null if there is no specifier.
   */
  public Repository getTopLevelItemRepository() {
    if (getOutputItemSpecifier() != null) {
      return getOutputItemSpecifier().getRepository();
    }
    return null;
  }
  
  public String[] getAllOutputPropertyNames() {
    return mAllOutputPropertyNames;
  }
  
  public String[] getTextOutputPropertyNames() {
    return mTextOutputPropertyNames;
  }
  
  public String[] getMetaOutputPropertyNames() {
    return mMetaOutputPropertyNames;
  }
  
  public Map<Object,Repository> getShadowRepositoryMap() {
    return mShadowRepositoryMap;
  }
  
  public synchronized void setFilterOutDollarOutputPropertyNames(boolean pFilterOutDollarOutputPropertyNames) {
    mFilterOutDollarOutputPropertyNames = pFilterOutDollarOutputPropertyNames;
    // The arrays are recalculated at once so they follow the new setting. Before start the
    // specifier is null, the arrays come out empty, and doStartService recomputes them.
    calculateOutputPropertyNames();
  }
  
  public synchronized boolean isFilterOutDollarOutputPropertyNames() {
    return mFilterOutDollarOutputPropertyNames;
  }
  
  /**
   * Report back the repositories monitored by the incremental loader for this configuration.
   * @return Set of monitored repositories, empty if incremental loading is disabled.
   */
  public Set<Repository> getMonitoredRepositories() {
    Set<Repository> repositories = new HashSet<Repository>();
    if (isEnableIncrementalLoading()) {
      // The loader must be an IncrementalLoaderImpl, or the cast throws. The set is empty when
      // incremental loading is off or no loader is set.
      IncrementalLoaderImpl il = (IncrementalLoaderImpl)getIncrementalLoader();
      if (il != null) {
        for (MonitorInfo mi : il.getMonitorInfosFor(this)) {
          repositories.add(mi.getRepository());
        }
      }
    }
    return repositories;
  }
  
  /**
   * Comma separated list of "role:" zones for the text output property names, calculated once.
   */
  public synchronized String getTextActiveZones() {
    // This is computed on first call and kept, so it reflects the text names at that moment.
    // Example: text names {title, body} give "role:title,role:body", and no names give "".
    if (mTextActiveZones == null) {
      StringBuffer strbuf = new StringBuffer();
      String[] strsText = getTextOutputPropertyNames();
      if (strsText != null) {
        for (int i = 0; i < strsText.length; i++) {
          if (i != 0) {
            strbuf.append(",");
          }
          String strCur = strsText[i];
          strbuf.append("role:").append(strCur);
        }
      }
      mTextActiveZones = strbuf.toString();
    }
    return mTextActiveZones;
  }
  
  public void setTargetName(String pTargetName) {
    mTargetName = pTargetName;
  }
  
  public String getTargetName() {
    return mTargetName;
  }
  
  public void setUnversionedRepositoryPath(String pUnversionedRepositoryPath) {
    mUnversionedRepositoryPath = pUnversionedRepositoryPath;
  }
  
  public String getUnversionedRepositoryPath() {
    return mUnversionedRepositoryPath;
  }
  
  public void setVersionedRepositoryPath(String pVersionedRepositoryPath) {
    mVersionedRepositoryPath = pVersionedRepositoryPath;
  }
  
  public String getVersionedRepositoryPath() {
    return mVersionedRepositoryPath;
  }
  
  public void setOnPubServer(boolean pOnPubServer) {
    mOnPubServer = pOnPubServer;
  }
  
  public boolean isOnPubServer() {
    return mOnPubServer;
  }
  
  public void setRmiServer(RmiServer pRmiServer) {
    mRmiServer = pRmiServer;
  }
  
  public RmiServer getRmiServer() {
    return mRmiServer;
  }

  //-------------------------------------
  // property: AdditionalReferencedItemDescriptors
  //-------------------------------------
  private String[] mAdditionalReferencedItemDescriptors;
  /**
   * Items of the form {path}:itemDesc naming additional repository item descriptors whose changes this index
   * definition should respond to.
   */
  public void setAdditionalReferencedItemDescriptors(String[] pVal) {
    mAdditionalReferencedItemDescriptors = pVal;
    // Clearing the cache makes the next lookup re-resolve the new entries.
    mAdditionalReferencedItemDescriptorsSet = null;            
  }
  
  /**
   * Items of the form {path}:itemDesc naming additional repository item descriptors whose changes this index
   * definition should respond to.
   */
  public String[] getAdditionalReferencedItemDescriptors() {
    return mAdditionalReferencedItemDescriptors;
  }
    
  private boolean mUseRuleInRangeQuery = true;

  public boolean isUseRuleInRangeQuery() {
    return mUseRuleInRangeQuery;
  }

  public void setUseRuleInRangeQuery(boolean pUseRuleInRangeQuery) {
    mUseRuleInRangeQuery = pUseRuleInRangeQuery;
  }

  
  private DescriptorDependencyAnalyzerImpl mAnalyzer;

  public DescriptorDependencyAnalyzerImpl getAnalyzer() {
    return mAnalyzer;
  }

  
  /**
   * Generates a list of all item descriptor properties configured that will cause the item to be in the output
   * document.
   *
   * @return List of entries of the form itemDescriptorName.propertyName.
   */
  public List<String> getMonitoredItemDescriptorProperties () {
    List<String> monitoredItemDescriptorProperties = new ArrayList<String>();
    
    Set<RepositoryItemDescriptor> descriptors = getItemDescriptors();
    
    for (RepositoryItemDescriptor descriptor : descriptors) {
      // The repository must be a GSARepository and the analyzer must exist, so this works only
      // after start. Every descriptor is looked up under the main repository's path.
      String repositoryPath = ((GSARepository)getRepository()).getAbsoluteName();
      String itemDescriptorName = descriptor.getItemDescriptorName();

      Map<String, List<String>> propertyToConfig = getAnalyzer().getPropertyToConfigPathsForRepositoryAndItem(repositoryPath, itemDescriptorName);
      Set<String> keys = propertyToConfig.keySet();
      
      for (String key : keys) {
        // Entries take the form "descriptor.property", for example "product.displayName". A
        // property present in both the direct map and the item-reference map is listed twice.
        monitoredItemDescriptorProperties.add(itemDescriptorName + "." + key);
      }
      
      Map<String, List<String>> refPropertyToConfig = getAnalyzer().getItemRefPropertyToConfigPathsForRepositoryAndItem(repositoryPath, itemDescriptorName);
      keys = refPropertyToConfig.keySet();
      
      for (String key : keys) {
        monitoredItemDescriptorProperties.add(itemDescriptorName + "." + key);
      }
      
    }

    return monitoredItemDescriptorProperties;
  }
  
  /**
   * The minimum number of documents for bulk committing.
   */
  private int mMinDocumentsForBulkCommitting;
  
  public void setMinDocumentsForBulkCommitting(int pMinDocumentsForBulkCommitting) {
    mMinDocumentsForBulkCommitting = pMinDocumentsForBulkCommitting;
  }
  
  public int getMinDocumentsForBulkCommitting() {
    return mMinDocumentsForBulkCommitting;
  }
  
  public IndexingOutputConfig() throws RemoteException {
  }
  
  /**
   * Set the given map values into {@link #getShadowRepositoryMap()} and toggle shadow repository monitoring on the
   * incremental loader.  Each entry is mapped both ways, and also by the absolute names of repositories that are
   * {@link GenericService}s.
   *
   * <p>
   *
   * Note that if the same repository is found on both sides of an entry, then no mapping will be done for it.
   *
   * @param pMonitor If true, then monitoring will occur.  If false, the map will be cleared and monitoring will stop.
   * @param pRepositoryMap Map of shadow repository to main repository (it will always be mapped both ways).  If null
   * is passed in, then nothing is configured in the map but monitoring will be toggled based on the {@code pMonitor}
   * parameter.
   */
  public void setMonitorShadowRepositories(boolean pMonitor, Map<Repository,Repository> pRepositoryMap) {
    // Turning monitoring off clears the whole map and ignores pRepositoryMap. Turning it on adds
    // to the existing entries without clearing them.
    if (!pMonitor) {
      getShadowRepositoryMap().clear();
    } else if (pRepositoryMap != null) {
      for (Map.Entry<Repository,Repository> me : pRepositoryMap.entrySet()) {
        vlogDebug("setMonitorShadowRepository() associating: {0.key} with {0.value}", me);
        // This is an identity comparison. A repository paired with itself is skipped, since both
        // directions would map it to itself.
        if (me.getKey() == me.getValue()) {
          vlogError("  repository {0.key} is associated with itself, ignoring", me);
          continue;
        }
        // Each pair yields four entries, which is why the keys are Objects. Example: shadow S at
        // "/x/S" and main M at "/x/M" give S→M, M→S, "/x/S"→M and "/x/M"→S. Keys and values must
        // be non-null because ConcurrentHashMap rejects nulls.
        getShadowRepositoryMap().put(me.getKey(),me.getValue());
        getShadowRepositoryMap().put(me.getValue(),me.getKey());
        if (me.getKey() instanceof GenericService) getShadowRepositoryMap().put(((GenericService)me.getKey()).getAbsoluteName(),me.getValue());
        if (me.getValue() instanceof GenericService) getShadowRepositoryMap().put(((GenericService)me.getValue()).getAbsoluteName(),me.getKey());
      } // end for
    } // end else
    // This runs even when pRepositoryMap is null. The incremental loader must be configured, or
    // the call throws NullPointerException.
    getIncrementalLoader().monitorShadowRepositoryFor(this,pMonitor);
  } // end setMonitorShadowRepositories()
  
  public boolean isMonitorShadowRepositories() {
    // The loader must be an IncrementalLoaderImpl, or the cast throws. The result is true as soon
    // as any monitor has an enabled shadow monitor.
    IncrementalLoaderImpl il = (IncrementalLoaderImpl)getIncrementalLoader();
    if (il != null) {
      for (MonitorInfo mi : il.getMonitorInfosFor(this)) {
        if (mi.getShadowMonitor() != null && mi.getShadowMonitor().isEnabled()) return true;
      } // end for
    } // end if
    return false;
  } // end isMonitorShadowRepositories()
  
  /**
   * Create the initial queue(s) that will process incremental updates for the given IndexInfo, by asking the
   * incremental loader to adjust its incremental queue.
   *
   * <p>
   *
   * The behavior is also conditionalized by the property {@link #setAutoCreateInitialQueues autoCreateInitialQueues}.
   * If this property is false, then initial queues will never get created even if this method is hit.
   *
   * @param pIndexInfo Index to create initial queue(s) if necessary for.
   */
  public void createInitialIncrementalQueues(IndexInfo pIndexInfo) {
    if (isAutoCreateInitialQueues()) {
      vlogDebug("Creating initial incremental queues for: {0}",pIndexInfo);
      try {
        // A failure is logged rather than thrown, so performAction still goes on to export.
        getIncrementalLoader().adjustIncrementalQueue(this,pIndexInfo);
      } catch (IndexingException ie) {
        vlogError(ie,"Unable to create initial incremental queues for {0}",pIndexInfo);
      } // end try-catch
    } // end if
  } // end createInitialIncrementalQueues()
  
  /**
   * Build a URI for the given changed repository item from the repository name, the subtype item descriptor name and
   * the repository ID, using {@link RepositoryUtils#buildUriForRepositoryItem}.  Subclasses can override this as long
   * as the result can still be converted back into a RepositoryItem.
   *
   * @param pContext Context governing this indexing request.
   * @param pRepository Repository of the changed item.
   * @param pItemChanged Repository item change.
   *
   * @return URI of the item.
   * @throws IndexingException if the URI couldn't be built.
   */
  public String buildUriForRepositoryItem(Context pContext, Repository pRepository, ConfigRepositoryItemChanged
                                          pItemChanged) throws IndexingException
  {
    String uri = null;
    try {
      uri = RepositoryUtils.buildUriForRepositoryItem(pRepository.getRepositoryName(),
                                                      pItemChanged.getSubTypeItemDescriptorName(),
                                                      pItemChanged.getRepositoryId());
    } catch (RepositoryException re) {
      throw new IndexingException("Couldn't build URI for: repository: " + pRepository.getRepositoryName()
                                  + ", type: " + pItemChanged.getSubTypeItemDescriptorName() + ", ID: " +
                                  pItemChanged.getRepositoryId(),re);
    } // end try-catch
    return uri;
  } // end buildUriForRepositoryItem()

  /**
   * Given the repository item, generate the URI associated with that item, as generated by {@link
   * Utils#getUriForRepositoryItem}.
   * @param pContext Context governing this indexing operation.
   * @param pItem Repository item to look up URI for.
   *
   * @return URI of the given item, as would be returned from {@link Utils#getUriForRepositoryItem}.
   */
  public String getUriForRepositoryItem(Context pContext, RepositoryItem pItem) throws IndexingException {
    String result = null;
    try {
      result = Utils.getUriForRepositoryItem(pItem);
    } catch (RepositoryException re) {
      Object[] params = { pItem };
      String logmsg = ResourceUtils.getMsgResource("exceptionBuildingDocumentURI",MY_RESOURCE_NAME,
                                                   sResourceBundle, params);
      throw new IndexingException(logmsg,re);
    } // end try-catch
    return result;
  } // end getUriForRepositoryItem()

  /**
   * Determine if the indexing operation should output the given document.
   * @param pContext Context representing this indexing operation. 
   * @return true if the given indexable repository item should be sent to the output.
   */
  public boolean shouldOutputDocument(Context pContext) { 
    return true;
  } // end shouldOutputDocument()
  
  /**
   * Identifies that the index has been created.
   * @param pContext Context representing this indexing operation.
   * @param pItem Item that has just been indexed.
   */
  public void indexedItem(Context pContext, RepositoryItem pItem) {
  } // end indexedItem()
  
  /**
   * A subclass can override this in order to clear whatever iteration state might have been built up while an
   * iteration was occurring.
   */
  public void clearIterationState(Context pContext) {
  } // end clearIterationState()
  
  /**
   * Create an IndexInfo which can be used to perform bulk/incremental loads against this configuration.
   * @return IndexInfo which can be used to perform bulk/incremental loads against this configuration.
   * @throws IndexingException is there is trouble doing that.
   */
  public IndexInfo createTestIndexInfo() throws IndexingException {
    IndexInfo ii = createDefaultIndexInfo();
    ii.setIncrementalStateAdjustment(IndexInfo.IncrementalStateAdjustment.NOOP);
    boolean usingContextMembership = initializeIndexInfo(ii);
    // Site flags and IDs are added only when context membership is supported. The site IDs are
    // appended to whatever the SiteIndexInfo already holds.
    if (usingContextMembership && getSiteIndexInfoService() != null) {
      ii.getSiteIndexInfo().setMultisite(getSiteIndexInfoService().getSiteManager().isMultisiteEnabled());
      ii.getSiteIndexInfo().getSiteIDs().addAll(getSiteIndexInfoService().getAllSiteIds());
    } // end if
    vlogDebug("createTestIndexInfo() = \"{0}\"",ii);
    return ii;
  }
  
  public List<String> generateTestDocument(String pId){
    List<String> result = new ArrayList<String>();
    // Errors come back as text in the list as well as in the log, so the caller always gets a
    // list.
    if (StringUtils.isBlank(pId)) {
      result.add("Please speicify a repository ID");
    }else{
      try {
        RepositoryView view = getOutputItemSpecifier().getItemDescriptor().getRepositoryView();
        RepositoryItem[] items = view.executeQuery(view.getQueryBuilder().createIdMatchingQuery(new String[]{pId}));
        if (isLoggingDebug()) {
          logDebug("Found: "+(items==null?null:items.length)+" items for ID: "+pId);
        }
        RAMDocumentSubmitter rds = new RAMDocumentSubmitter();
        RAMDocumentSubmitterSession rdss = (RAMDocumentSubmitterSession) executeTestDocumentGeneration(pId,rds,null);
        if (rdss!=null) {
          Iterator iter = rdss.getActions().iterator();
          while(iter.hasNext())
          {
            Object obj = iter.next();            
            if (isLoggingDebug()) {
              logDebug("obj: "+obj);
            }
            // Only submit actions carry document content; other recorded actions are ignored.
            if (obj instanceof SubmitDocumentAction ) {
            	SubmitDocumentAction sda = (SubmitDocumentAction)obj; 
                result.add(sda.getContent());
            }
            
          }
          
        }else{
          result.add("No item found for ID: "+pId);
        }
      
      }catch(Exception e){
        result.add("Error encountered generating test document: "+e);
        logError("Error encountered generating test document", e);
      }
    }
    return result;
  }

  /**
   * Perform the specified test document generation operation, using the given {@link DocumentSubmitter} and optional
   * {@link IndexInfo} (if unspecified, then a test one is generated).
   * @param pId RepositoryItem ID to use for test document.
   * @param pDocumentSubmitter DocumentSubmitter implementation to process the submission requests.
   * @param pIndexInfo (optional) IndexInfo to use during test document generation, or null if the call should
   * generate one (one not related to any actual generation)
   *
   * @return {@link DocumentSubmitterSession} that contains the submission requests that can be reviewed for results,
   * or null if no item was found or the bulk loader is not a {@link BulkLoaderImpl}.
   */
  public DocumentSubmitterSession executeTestDocumentGeneration(String pId, DocumentSubmitter pDocumentSubmitter,
                                                                IndexInfo pIndexInfo)
    throws RepositoryException, IndexingException
  {
    RepositoryView view = getOutputItemSpecifier().getItemDescriptor().getRepositoryView();
    RepositoryItem[] items = view.executeQuery(view.getQueryBuilder().createIdMatchingQuery(new String[]{pId}));
    if (isLoggingDebug()) {
      logDebug("Found: "+(items==null?null:items.length)+" items for ID: "+pId);
    }
    // Only the first matching item is used.
    if (items == null || items.length < 1) {
      return null;
    }
    // Test generation needs a BulkLoaderImpl; any other loader yields null, the same as a missing
    // item.
    if (getBulkLoader() instanceof BulkLoaderImpl == false) {
      return null;
    }
    IndexInfo iinfo = pIndexInfo != null ? pIndexInfo : createTestIndexInfo();
    BulkLoaderImpl bl = (BulkLoaderImpl)getBulkLoader();
    return bl.generateTestDocument(this,pDocumentSubmitter,items[0],iinfo);
  } // end executeTestDocumentGeneration()
  
  /**
   * Initialize the given {@link IndexInfo} instance for use when it might be used for a bulk load or to perform a
   * document generation test or for some other indexing process.
   *
   * <p>
   *
   * A {@link SiteIndexInfo} is only populated if the instance didn't already have one; if repository context
   * membership is not enabled, an existing one is depopulated instead.
   *
   * @param pIndexInfo IndexInfo instance to initialize.
   *
   * @return true if the initialized {@code pIndexInfo IndexInfo} instance has the capability to support repository
   * context membership, or false if not.
   *
   * @throws IndexingException if there is trouble initializing the index info.
   */
  public boolean initializeIndexInfo(IndexInfo pIndexInfo) throws IndexingException {
    // A missing SiteIndexInfo is attached before the membership check, so the IndexInfo carries
    // one on return either way. Only one that existed beforehand is depopulated.
    boolean newSiteInfo = pIndexInfo.getSiteIndexInfo() == null;
    if (newSiteInfo) pIndexInfo.setSiteIndexInfo(new SiteIndexInfo());
    
    OutputItemSpecifier[] documentSpecifiers = getDocumentLevelSpecifiers();
    // Only the first document-level specifier's item descriptor decides. With no document-level
    // specifiers at all, the method carries on and returns true.
    if (documentSpecifiers!=null && documentSpecifiers.length>0 && !documentSpecifiers[0].
        getItemDescriptor().isContextMembershipEnabled()) {
      vlogDebug("Not initializing SiteIndexInfo because repository context membership is not enabled");
      if (!newSiteInfo && getSiteIndexInfoService() != null) {
        getSiteIndexInfoService().depopulateSiteIndexInfo(pIndexInfo.getSiteIndexInfo());      
      } // end if
      return false;
    } else {
      // An existing SiteIndexInfo is left as it is; only a newly attached one is populated.
      if (newSiteInfo) {
        if (getSiteIndexInfoService() != null) {
          try {
            getSiteIndexInfoService().populateSiteIndexInfo(pIndexInfo.getSiteIndexInfo());
          } catch (RepositoryException re){
            throw new IndexingException("Unable to initialize SiteIndexInfo",re);
          } // end try-catch
        } else {
          // A missing service is logged but not fatal, and the method still returns true.
          if (isLoggingWarning()) logWarning("Unable to initialize SiteIndexInfo for: "+pIndexInfo+", because the SiteIndexInfoService is null.");
        } // end else
      } // end if
      vlogDebug("Initialized IndexInfo: {0}",pIndexInfo);
    } // end else:
    return true;
  } // end initializeIndexInfo()

  /**
   * Perform a bulk load using a test IndexInfo.
   * @return Results of bulk load.
   */
  public BulkLoaderResults bulkLoadForDiagnostics() throws IndexingException {
    return bulkLoad(null,createTestIndexInfo());
  }
  
  /**
   * Do a bulk load without respect to the bulk load schedulers, and without retry on termination.
   * @return Load results.
   */
  public BulkLoaderResults bulkLoad() throws IndexingException {
    // The default IndexInfo comes from createDefaultIndexInfo, which subclasses can override.
    IndexInfo defaultIndexInfo = createDefaultIndexInfo();
    return bulkLoad(null,defaultIndexInfo);
  }
  
  /**
   * Do a bulk load without respect to the bulk load schedulers, and without retry on termination.
   * @param pIndexInfo IndexInfo to track this particular execution performed against this configuration.
   *
   * @return Load results.
   */
  public BulkLoaderResults bulkLoad(IndexInfo pIndexInfo) throws IndexingException {
    return bulkLoad(null,pIndexInfo);
  }

  /**
   * Perform a bulk load for this configuration without respect to the bulk load schedulers and without retry on
   * termination, possibly using the given {@link DocumentSubmitterSession}.  Property accessors are notified before
   * and after the load.
   *
   * @param pSession {@link DocumentSubmitterSession} created by a prior call to the document submitter, or null if the
   * bulk loader should create one.
   * @param pIndexInfo {@link IndexInfo} to track this work.
   * @return Results of bulk load.
   */
  public BulkLoaderResults bulkLoad(DocumentSubmitterSession pSession, IndexInfo pIndexInfo)
    throws IndexingException
  {
    // The specifier is null until doStartService has parsed the definition, so loading before a
    // successful start fails here.
    if (getOutputItemSpecifier() == null) {
      throw new IndexingException(ResourceUtils.getMsgResource("errorInSpecification",MY_RESOURCE_NAME,sResourceBundle));
    }
    String componentName = getAbsoluteName();
    final String PERF_PARAM = "bulkLoad";
    try {
      // start the performance logging stuff for this operation
      PerformanceMonitor.startOperation(componentName,PERF_PARAM);
      
      // The check sits inside the try so that the performance operation started above is still
      // ended by the finally block.
      if (isOnPubServer()) {
        // The caller's session, which may be null, is ended before refusing to load.
        getDocumentSubmitter().endSession(pSession);
        logError("In this configuration, load operations must be run on target site");
        throw new IndexingException(ResourceUtils.getMsgResource("configuredForRemoteTarget",MY_RESOURCE_NAME,sResourceBundle
                                    , new Object[] {getAbsoluteName(),getTargetName()}));
      } // end if
      long msecBegan = System.currentTimeMillis();
      if (isLoggingInfo()) logInfo(ResourceUtils.getMsgResource("infoStartingBulkLoad",MY_RESOURCE_NAME,sResourceBundle));
      try {
        // Property accessors are notified before the load. They get the termination notice only if
        // the loader returns normally; an exception skips it and is logged and rethrown.
        notifyIndexingInitialization();
        BulkLoaderResults blr = mBulkLoader.bulkLoad(this,null,pSession,false,pIndexInfo);
        if (isLoggingInfo()) logInfo(ResourceUtils.getMsgResource("infoCompletedBulkLoad",MY_RESOURCE_NAME,sResourceBundle,new Object[] { blr.isSuccessful() ? Boolean.TRUE : Boolean.FALSE, new Long(System.currentTimeMillis() - msecBegan) }));
        notifyIndexingTermination(blr);
        return blr;
      } catch (IndexingException e) {
        if (isLoggingError()) logError(e);
        throw e;
      } // end try-catch
    } finally {
      // wrap this in a finally in case we throw an exception herein
      try{
        // end the perf logging stuff for this operation
        PerformanceMonitor.endOperation(componentName,PERF_PARAM);
      } catch (PerfStackMismatchException e) {
        if (isLoggingError()) logError(e.getMessage());
      } // end
    } // end finally
  }
  
  /**
   * Called after an indexing run has been completed so that this component can do whatever cleanup details it needs to
   * do, based on the {@link LoaderResults} from that run.
   * @param pSuccess True if the process was successful (as flagged by the loader).  False if it wasn't or if it didn't
   * run at all.
   * @param pResults Results of the load.
   * @throws IndexingException if something goes wrong, or if the results are of an unknown type.
   */
  @Override
  public void postIndexingCleanup (boolean pSuccess, LoaderResults pResults) throws IndexingException {
    // The activity updater is stopped before the result type is checked. It is stopped even when
    // the type is unknown and an exception follows.
    stopPeriodicActivityUpdateThread();
    if (pResults instanceof BulkLoaderResults) getBulkLoader().postIndexingCleanup(this,pSuccess,(BulkLoaderResults)pResults);
    else if (pResults instanceof IncrementalLoaderResults) getIncrementalLoader().postIndexingCleanup(this,pSuccess,(IncrementalLoaderResults)pResults);
    else // only bulk and incremental results are handled
      throw new IndexingException("Unknown Result Type");
  }
  
  /**
   * Adds all output item specifiers involved in retrieving properties to be added to the output document to the given
   * list.
   *
   * @param pResults Results array to store the results.
   * @param pSpecifier Item specifier to look at, or null for no op.
   */
  public static void getAllOutputItemSpecifiers(List pResults, OutputItemSpecifier pSpecifier) {
    if (pSpecifier == null) return;
    // This is a pre-order walk: a specifier is added before its sub-items. A null specifier is
    // skipped, but getSubItems must not return null.
    pResults.add(pSpecifier);
    OutputItemSpecifier[] subitems = pSpecifier.getSubItems();
    for (int ii = 0; ii < subitems.length; ii++) {
      getAllOutputItemSpecifiers(pResults,subitems[ii]);
    } // end for
  }
  
  /**
   * Report back a map with propertyAccessors as keys and sets of output properties that implement that
   * propertyAccessor as values.  Used to notify propertyAccessors of lifecycle events so that they can
   * initialize/terminate themselves as necessary.
   *
   * @return Map as described, or the empty map if there aren't any.
   */
  public Map<PropertyAccessor,Set<OutputProperty>> getPropertyAccessorToOutputPropertySet() {
    Map<PropertyAccessor,Set<OutputProperty>> result = new HashMap<PropertyAccessor,Set<OutputProperty>>();
    List<OutputProperty> allOutputProperties = getOutputProperties(null);
    Iterator<OutputProperty> ii = allOutputProperties.iterator();
    while (ii.hasNext()) {
      OutputProperty op = ii.next();
      PropertyAccessor pa = op.getPropertyAccessor();
      // Properties without an accessor are left out. Grouping relies on the accessors' equals and
      // hashCode.
      if (pa != null) {
        Set<OutputProperty> opl = result.get(pa);
        if (opl == null) {
          opl = new HashSet<OutputProperty>();
          result.put(pa,opl);
        } // end if
        opl.add(op);
      } // end if
    } // end while
    return result;
  } // end getPropertyAccessorToOutputPropertySet()
  
  /**
   * Report back all {@link RepositoryItemDescriptor} objects associated with the main and sub- {@link
   * OutputItemSpecifier} objects associated with this configuration, plus the parent subtype item descriptors of the
   * output properties.
   *
   * @return {@link Set} of {@link RepositoryItemDescriptor} objects impacted by this indexing config, or the empty set
   * if we have none.
   */
  public Set<RepositoryItemDescriptor> getItemDescriptors() {
    // This set is rebuilt on every call; only the boolean overload caches.
    List<OutputItemSpecifier> specifiers = new ArrayList<OutputItemSpecifier>();
    getAllOutputItemSpecifiers(specifiers,getOutputItemSpecifier());
    Set<RepositoryItemDescriptor> result = new HashSet<RepositoryItemDescriptor>();
    for (int ii = 0; ii < specifiers.size(); ii++) {
      OutputItemSpecifier ois = specifiers.get(ii);
      if (ois.getItemDescriptor() != null) {
        result.add(ois.getItemDescriptor());
      } // end if
    } // end for
    List<OutputProperty> outputProps = getAllOutputProperties();
    for (OutputProperty outputProp : outputProps ) {
      if (outputProp.getParentSubtypeItemDescriptor() != null) 
        result.add(outputProp.getParentSubtypeItemDescriptor());
    }
    return result;
    
  } // end getItemDescriptors()
  
  /** 
   * Same as {@link #getItemDescriptors()}, but the subtype item descriptors from output properties are only included
   * if pIncludeSubTypesFromProperties is true.  Results are cached.
   */
  public Set<RepositoryItemDescriptor> getItemDescriptors(boolean pIncludeSubTypesFromProperties) {
    // Each flag value has its own cache. Both caches are cleared by calculateOutputPropertyNames.
    Set<RepositoryItemDescriptor> result = pIncludeSubTypesFromProperties?mItemDescriptorIncludingSubTypesCache : mItemDescriptorCache;
    if (result == null) {
      List<OutputItemSpecifier> specifiers = new ArrayList<OutputItemSpecifier>();
      getAllOutputItemSpecifiers(specifiers,getOutputItemSpecifier());
      result = new HashSet<RepositoryItemDescriptor>();
      for (int ii = 0; ii < specifiers.size(); ii++) {
        OutputItemSpecifier ois = specifiers.get(ii);
        if (ois.getItemDescriptor() != null) {
          result.add(ois.getItemDescriptor());
        } // end if
      } // end for
      
      // Only with the flag set are the parent subtype descriptors of output properties added,
      // matching getItemDescriptors().
      if (pIncludeSubTypesFromProperties){
        List<OutputProperty> outputProps = getAllOutputProperties();
        for (OutputProperty outputProp : outputProps ) {
          if (outputProp.getParentSubtypeItemDescriptor() != null) 
            result.add(outputProp.getParentSubtypeItemDescriptor());
        }
      }
      
      if (pIncludeSubTypesFromProperties){
        mItemDescriptorIncludingSubTypesCache = result;
      }else{
        mItemDescriptorCache = result;
      }
    }
    return result;
  }
  
  /**
   * Contains cached Set of item descriptors that are relevant to this configuration. 
   */
  private volatile Set<RepositoryItemDescriptor> mItemDescriptorCache = null; 
  
  /**
   * Cached object for the above method with parameter val=true
   */
  private volatile Set<RepositoryItemDescriptor> mItemDescriptorIncludingSubTypesCache = null;
  
  /**
   * Returns the {@link Set} of additional {@link RepositoryItemDescriptor}s that this index definition is potentially
   * impacted by but which do not appear explicitly in the {@link OutputProperty} elements.
   *
   * <p>
   *
   * To configure this method's results, there is a bean property {@link #setAdditionalReferencedItemDescriptors
   * additionalReferencedItemDescriptors}.
   *
   * @return {@link Set} of {@link RepositoryItemDescriptor}s that this index definition might be impacted by enough for
   * it to care about changes, or will return the empty set if none.
   */
  public Set<RepositoryItemDescriptor> getAdditionalReferencedItemDescriptorsSet() {
    // The set is built once and cached, even when it is empty or some entries failed. Only
    // setAdditionalReferencedItemDescriptors resets it.
    Set<RepositoryItemDescriptor> result = mAdditionalReferencedItemDescriptorsSet;
    if (result == null) {
      result = new HashSet<RepositoryItemDescriptor>();
      String[] strings = getAdditionalReferencedItemDescriptors();
      if (strings != null && strings.length > 0) {
        for (String strCur : strings) {
          strCur = StringUtils.trimToNull(strCur);
          if (strCur != null) {
            // Each entry is split at its first colon. Example: "/x/Repo:sku" gives path "/x/Repo"
            // and type "sku". Blank entries are ignored; malformed or unresolvable ones are logged
            // and skipped.
            int idxColon = strCur.indexOf(":");
            if (idxColon == -1) {
              vlogError("Failed to find colon in value {0} of additionalReferencedItemDescriptors.",strCur);
            } else {
              String strPath = StringUtils.trimToNull(strCur.substring(0,idxColon));
              String strItemType = StringUtils.trimToNull(strCur.substring(idxColon+1));
              if (strPath == null || strItemType == null) {
                vlogError("Elements of additionalReferencedItemDescriptors should be of the form: '{'repositoryPath}:'{'itemDescName}. Can not parse: {0}",strCur);
              } else {
                Repository repo = (Repository)resolveName(strPath);
                if (repo == null) {
                  vlogError("Failed to find repository {0} referenced by value of additionalReferencedItemDescriptors.",strPath);
                } else {
                  RepositoryItemDescriptor descriptor;
                  // A lookup exception is treated like a missing descriptor: it is logged as an
                  // error, with the stack only at debug.
                  try {
                    descriptor = repo.getItemDescriptor(strItemType);
                  } catch (RepositoryException e) {
                    descriptor = null;
                    if (isLoggingDebug()) logDebug(e);
                  } // end try-catch
                  if (descriptor == null) {
                    vlogError("Failed to find item descriptor {0} of repository {1} referenced by value of additionalReferencedItemDescriptors.",strItemType,strPath);
                  } else {
                    result.add(descriptor);
                  } // end else
                } // end else
              } // end else
            } // end else
          } // end if
        } // end for
      } // end if
      
      mAdditionalReferencedItemDescriptorsSet = result;
    }
    return result;
  } // end getAdditionalReferencedItemDescriptorsSet()
  
  /**
   * Contains cached Set of item descriptors that are referenced through the additional referenced item descriptors.
   */
  private Set<RepositoryItemDescriptor> mAdditionalReferencedItemDescriptorsSet;
  
  public Set<RepositoryItemDescriptor> getContributingItemDescriptors(){
    // A new set is built, so the cached additional descriptors are not altered by the union.
    Set<RepositoryItemDescriptor> result = new HashSet<RepositoryItemDescriptor>(
        getItemDescriptors());
    Set<RepositoryItemDescriptor> additions = getAdditionalReferencedItemDescriptorsSet();
    if (additions != null && !additions.isEmpty()){
      result.addAll(additions);
    }
    return result;    
  }
  
  
  /**
   * Report back all repositories associated with the main and sub- {@link OutputItemSpecifier} objects associated with
   * this configuration, if any.
   *
   * @return The set of {@link Repository} objects impacted by this indexing definition, or the empty set if we have
   * none.
   */
  public Set<Repository> getRepositories() {
    // Only specifier repositories count here, not repositories reached through additional
    // referenced descriptors.
    List<OutputItemSpecifier> specifiers = new ArrayList<OutputItemSpecifier>();
    getAllOutputItemSpecifiers(specifiers,getOutputItemSpecifier());
    Set<Repository> repositories = new HashSet<Repository>();
    Iterator<OutputItemSpecifier> iter = specifiers.iterator();
    while (iter.hasNext()) {
      OutputItemSpecifier specCur = iter.next();
      if (specCur.getRepository() != null) {
        repositories.add(specCur.getRepository());
      } // end if
    } // end while
    return repositories;
  } // end getRepositories()
  
  /**
   * Recalculate the cached output property name array values, and clear the cached item descriptors.
   */
  protected void calculateOutputPropertyNames() {
    // null selects both kinds, FALSE text properties only, and TRUE meta properties only.
    mAllOutputPropertyNames = calculateOutputPropertyNames(null);
    mTextOutputPropertyNames = calculateOutputPropertyNames(Boolean.FALSE);
    mMetaOutputPropertyNames = calculateOutputPropertyNames(Boolean.TRUE);
    
    // Clearing both caches makes the next getItemDescriptors(boolean) call rebuild them from the
    // current specifier.
    mItemDescriptorCache= null;
    mItemDescriptorIncludingSubTypesCache= null;   

  } // end calculateOutputPropertyNames()
  
  /**
   * Gets a list of all {@link OutputProperty} objects contained within this {@link IndexingOutputConfig}
   */
  public List<OutputProperty> getAllOutputProperties() {
    return getOutputProperties(null);
  }
  
  /**
   * Gets a list of {@link OutputProperty} objects contained within the {@link OutputItemSpecifier} of this {@link
   * IndexingOutputConfig} which can be narrowed by the result to retrieve only those properties which are meta
   * properties, or text properties, or both.
   *
   * @param pIsMeta <code>true</code> to return all meta properties, and <code>false</code> to return only text
   * properties, or <code>null</code> to return both.
   *
   * @return List of {@link OutputProperty} objects narrowed by the value of boolean <code>pIsMeta</code>, or an empty
   * list if none could be obtained.
   */
  protected List<OutputProperty> getOutputProperties(Boolean pIsMeta) {
    return getOutputProperties(getOutputItemSpecifier(),pIsMeta);
  }
  
  public List<OutputProperty> getOutputProperties(OutputItemSpecifier pOIS, Boolean pIsMeta) {
    List<OutputItemSpecifier> specifiers = new ArrayList<OutputItemSpecifier>();
    getAllOutputItemSpecifiers(specifiers,pOIS);
    List<OutputProperty> listResult = new ArrayList<OutputProperty>();
    Iterator<OutputItemSpecifier> iter = specifiers.iterator();
    while (iter.hasNext()) {
      OutputItemSpecifier ois = iter.next();
      // The Boolean is compared by identity, so callers must pass Boolean.TRUE, Boolean.FALSE or
      // null. Any other Boolean instance, even one holding false, selects both kinds.
      if (pIsMeta != Boolean.FALSE) {
        // For each specifier, meta properties come before text properties, and specifiers are
        // visited depth-first, so the list order follows the specifier tree.
        addOutputProperties(listResult,ois.getMetaProperties());
        addOutputProperties(listResult,ois.getGenerativeMetaProperties());
      } // end if
      if (pIsMeta != Boolean.TRUE) {
        addOutputProperties(listResult,ois.getTextProperties());
        addOutputProperties(listResult,ois.getGenerativeTextProperties());
      } // end if
    } // end while
    return listResult;
  } // end getOutputProperties()
  
  /**
   * Calculate an array of output property names, including only meta properties or only text properties or both.
   * Names containing "$" are left out if {@link #isFilterOutDollarOutputPropertyNames()} is true.
   *
   * @param pIsMeta Flag set to TRUE to make this be for meta properties only, or FALSE to make it be only for text
   * properties, or null to include both.
   *
   * @return Newly calculated array of names.
   */
  protected synchronized String[] calculateOutputPropertyNames(Boolean pIsMeta) {
    List<OutputProperty> listProperties = getOutputProperties(pIsMeta);
    int size = listProperties.size();
    List<String> listPropNames = new ArrayList<String>(size);
    for (int i = 0; i < size; i++) {
      OutputProperty oprop = listProperties.get(i);
      String strName = oprop.getOutputName();
      if (strName != null) {
        // Example: names {title, $url, price} give {title, price} when filtering and all three
        // otherwise. A "$" anywhere in the name excludes it, and null names are always skipped.
        if (!isFilterOutDollarOutputPropertyNames() || -1 == strName.indexOf("$")) {
          listPropNames.add(strName);
        } // end if
      } // end if
    } // end for
    String[] arrayResult = new String[listPropNames.size()];
    listPropNames.toArray(arrayResult);
    return arrayResult;
  }
  /**
   * Copy the output properties, ignoring a null array.
   * @param pList List receiving the output properties.
   * @param pProperties Output properties to copy over to the given list.
   */
  private void addOutputProperties(List<OutputProperty> pList, OutputProperty[] pProperties) {
    if (pProperties != null) {
      for (OutputProperty propCur : pProperties) {
        pList.add(propCur);
      }
    }
  }
  
  
  /**
   * Start incremental updating of an index.  This just calls {@link IncrementalLoader#monitor} immediately.
   */
  public void incrementallyLoad() {
    if (getIncrementalLoader() == null) {
      if (isLoggingError()) logError(ResourceUtils.getMsgResource("errorNoIncrementalLoaderConfigured",MY_RESOURCE_NAME,sResourceBundle));
    } else {
      if (isLoggingDebug()) logDebug("starting incremental loader");
      getIncrementalLoader().monitor(this);
      if (isLoggingDebug()) logDebug("started incremental loader");
    } // end else
  } // end incrementallyLoad()
  
  /**
   * Create an {@link IndexInfo} instance to use as the default instance for bulk or incremental work against this
   * configuration when the caller of the incremental/bulk loading method did not provide one.
   *
   * @return IndexInfo which will be used.
   */
  protected IndexInfo createDefaultIndexInfo() {
    return new IndexInfo().createLegacyInstance();
  }
  
  /**
   * Process all queued incremental updates up to the current point, using a new {@link IndexInfo}.
   *
   * @return Result of load.
   */
  public LoaderResults processQueuedIncrementalUpdates() throws IndexingException {
    // This uses a plain new IndexInfo rather than createDefaultIndexInfo, so overrides of that
    // method do not affect this path.
    return processQueuedIncrementalUpdates(new IndexInfo());
  }
  
  /**
   * Process all queued incremental updates up to the current point.
   *
   * @param pIndexInfo Identifies this particular incremental update generation.
   *
   * @return Result of load.
   */
  public LoaderResults processQueuedIncrementalUpdates(IndexInfo pIndexInfo) throws IndexingException {
    // On the publishing server this returns empty results instead of throwing.
    if (isOnPubServer()) {
      getDocumentSubmitter().endSession(null);
      logError("In this configuration, load operations must be run on target site");
      return new BulkLoaderResults(pIndexInfo); // return an empty BulkLoaderResults object
    } // end if
    notifyIndexingInitialization();
    // The incremental loader must be set here; unlike incrementallyLoad, there is no null check.
    LoaderResults lr =  getIncrementalLoader().processQueuedChangesForConfig(this,pIndexInfo);
    notifyIndexingTermination(lr);
    return lr;
  }
  
  /** 
   * This can be called to notify all registered propertyAccessor components of the fact that we're about to start
   * indexing again.
   */
  protected void notifyIndexingInitialization () throws IndexingException {
    Map<PropertyAccessor, Set<OutputProperty>> map = getPropertyAccessorToOutputPropertySet();
    // Each accessor receives the output names it serves; for example, an accessor used by title
    // and summary gets {title, summary}. An exception from one accessor stops the loop, and the
    // remaining accessors are not notified.
    for (Map.Entry<PropertyAccessor,Set<OutputProperty>> me : map.entrySet()) {
      Set<String> propNames = new HashSet<String>();
      for (OutputProperty op : me.getValue()) propNames.add(op.getOutputName());
      me.getKey().onIndexingInitialization(this,propNames);
    } // end for
  }
  
  /**
   * This can be called to notify all registered propertyAccessor components of the fact that we're done indexing.
   * @param pLoaderResults Loader results.
   */
  protected void notifyIndexingTermination (LoaderResults pLoaderResults) throws IndexingException {
    Map<PropertyAccessor, Set<OutputProperty>> map = getPropertyAccessorToOutputPropertySet();
    // This mirrors initialization; an exception from one accessor leaves the rest without the
    // termination notice.
    for (Map.Entry<PropertyAccessor,Set<OutputProperty>> me : map.entrySet()) {
      Set<String> propNames = new HashSet<String>();
      for (OutputProperty op : me.getValue()) propNames.add(op.getOutputName());
      me.getKey().onIndexingTermination(this,propNames);
    } // end for
  }
  
  /**
   * Given some array of strings (perhaps null or empty), return an array of strings composed of the strings in the
   * original array but with all the given required strings in there as well, so that users don't have to specify the
   * required strings but can include more strings if they're interested in doing so.  Strings starting with "-"
   * remove themselves and the string they name from the result.
   *
   * @param pStrings (optional) Array with actual strings (or null, if no strings were given).
   * @param pRequiredStrings Required strings.
   *
   * @return pStrings or a modified copy of it, or pRequiredStrings if pStrings is null or empty.
   */
  protected String[] addInStrings(String[] pStrings, String[] pRequiredStrings) {
    // copy the strings if they have to be added in or excluded
    if (pStrings != null && pStrings.length != 0) {
      // alist stays null until something has to be added or removed. An input that already holds
      // every required entry and has no "-" entries is returned as the very same array.
      List<String> alist = null;
      // Walking the required list backwards and inserting each missing entry at index 0 keeps the
      // required entries in their declared order, ahead of the given ones. Example: required
      // {A,B,C} and given {X,C} add B, then A, giving {A,B,X,C}.
      for (int i = pRequiredStrings.length-1; i >=0 ; i--) {
        // A required entry counts as present only on an exact match. "-B" does not count as B, so
        // B is first added here and then taken out again by the removal pass.
        if (!containsString(pRequiredStrings[i],pStrings)) {
          if (alist == null) {
            alist = new ArrayList<String>();
            for (int j = 0;  j < pStrings.length; j++) alist.add(pStrings[j]);
          } // end if
          alist.add(0,pRequiredStrings[i]);
        } // end if
      } // end for
      // now remove the exclude strings (e.g., '-$url means to remove $url from the list)
      for (String strProp : pStrings) {
        if (strProp.startsWith("-")) {
          if (alist == null) {
            alist = new ArrayList<String>();
            for (int j = 0;  j < pStrings.length; j++) alist.add(pStrings[j]);
          } // end if
          // Both the "-name" marker and the entry it names are dropped. List.remove takes out only
          // the first equal element each time.
          alist.remove(strProp);
          alist.remove(strProp.substring(1));
        } // end if
      } // end for
      if (alist == null) {
        // nothing was added or excluded
        return pStrings;
      } else {
        return alist.toArray(new String[alist.size()]);
      } // end else      
    }else{
      // no strings given, so just the required ones
      return pRequiredStrings;
    }
  } // end addInStrings()

  /**
   * Do a .equal comparison on the string arrays and return true if found.
   * @param pString String to look for.
   * @param pStrings Strings to search for the given string.
   * @return true if the string was found, false if not.
   */
  protected boolean containsString(String pString, String[] pStrings) {
    // pString must be non-null, since equals is called on it.
    if (pStrings == null) return false;
    for (int i = 0; i < pStrings.length; i++) if (pString.equals(pStrings[i])) return true;
    return false;
  } // end containsString()

  /**
   * Verify that the component is consistently configured.  Issues are logged.
   *
   * @see #getValidationMessages()
   */
  protected void validateConfiguration() {
    // Any type other than "error" or "warning" is logged at debug.
    for (String[] message : getValidationMessages()) {
      if ("error".equals(message[0])) {
        logError(message[1]);
      } else if ("warning".equals(message[0])) {
        logWarning(message[1]);
      } else {
        logDebug(message[1]);
      } // end else
    } // end for
  } // end validateConfiguration()
  
  /**
   * Adds the given validation message to the list mentioned by {@link #getValidationMessages()}, returning it.
   * @param pType Message is "error" or "warning" or something else (for "debug" level logging).
   * @param pMessage Actual message.
   * @return The added message array.
   */
  protected String[] addValidationMessage(String pType, String pMessage) {
    String[] message = { pType,pMessage };
    mValidationMessages.add(message);
    return message;
  }
  
  /**
   * From the array of {@link OutputProperty} properties, returns a {@link List} of those that are specified to be used
   * for hashing
   * @param pProps array of {@link OutputProperty}s
   * @return List of the hash properties, empty if none.
   */
  protected List<OutputProperty> getHashOutputProps(OutputProperty [] pProps) {
    List<OutputProperty> res = new ArrayList<OutputProperty>();
    if (pProps != null) {
      for (OutputProperty op : pProps) 
        if (op.isUseForHash()) 
          res.add(op);
    }
    return res;
  }
  
  /**
   * Gather an output item spec -> List of hash props based on {@link IndexingOutputConfig#getAllOutputItemSpecifiers}
   * @return Map of specifiers to their hash properties, only for specifiers that have any.
   */
  protected Map<OutputItemSpecifier, List<OutputProperty>> getIndexingHashOutputProperties() {
    List<OutputItemSpecifier> specifiers = new ArrayList<OutputItemSpecifier>();
    getAllOutputItemSpecifiers(specifiers,getOutputItemSpecifier());
    Map<OutputItemSpecifier, List<OutputProperty>> res = new HashMap<OutputItemSpecifier, List<OutputProperty>> ();
    for(OutputItemSpecifier ois : specifiers) {
      List<OutputProperty> props = new ArrayList<OutputProperty>();
      // Only meta and text properties are checked for the hash flag; generative properties are
      // not.
      props.addAll(getHashOutputProps(ois.getMetaProperties()));
      props.addAll(getHashOutputProps(ois.getTextProperties()));
      if(!props.isEmpty()) {
        res.put(ois, props);
      }
    }
    return res;
  }
  
  /**
   * The array of arrays returned by this method will have the first element be "warning" or "error" (or something else
   * which causes that message to be dumped out with debug logging severity).  The second element will be an actual
   * message.
   *
   * <p>
   *
   * Note that the stored messages go away the next time the component is started.
   *
   * @return List of message arrays as described, or empty list if no validation issues were detected at all.
   */
  protected List<String[]> getValidationMessages() {
    // The stored list is copied, so the messages computed below are rebuilt on each call instead
    // of piling up.
    List<String[]> messages = (List<String[]>)mValidationMessages.clone();
    Repository repository = getRepository();
    if (repository != null) {
      if (repository instanceof VersionRepository) {
        messages.add(new String[] { "warning", ResourceUtils.getMsgResource("indexingVersionedRepository",MY_RESOURCE_NAME,sResourceBundle,new Object[] { repository.getRepositoryName() }) });
      } // end if
      RepositoryItemGroup rig = getRepositoryItemGroup();
      if (rig != null) {
        try {
        Object obj = DynamicBeans.getPropertyValue(rig,"repository");
        if (obj != null && obj instanceof Repository) {
          Repository other = (Repository)obj;
          // This is an identity comparison: the group must use the very same repository instance.
          if (other != repository) {
            messages.add(new String[] { "error",ResourceUtils.getMsgResource("repositoryMismatch",MY_RESOURCE_NAME,sResourceBundle,new Object[] {
                repository.getRepositoryName(),other.getRepositoryName()
              }) });
          } // end if
        } // end if
        } catch (PropertyNotFoundException pnfe) {
          messages.add(new String[] { "error",ResourceUtils.getMsgResource("repositoryItemGroupNoRepository",MY_RESOURCE_NAME,sResourceBundle,new Object[] { rig, pnfe.getMessage() }) });
        } // end try-catch
      } // end if
    } // end if
    if (haveNestedDocumentLevelSpecifiers()) {
      messages.add(new String[] { "error",ResourceUtils.getMsgResource("nestedDocumentLevelSpecifiers",MY_RESOURCE_NAME,sResourceBundle) });
    } // end if
    int hashPropCount = 0;
    Map<OutputItemSpecifier, List<OutputProperty>> hashTags = getIndexingHashOutputProperties();
    if (hashTags.size() > 0) {
      StringBuffer buff = new StringBuffer();
      for(Map.Entry<OutputItemSpecifier, List<OutputProperty>> entry : hashTags.entrySet()) {
        buff.append(entry.getKey().getItemDescriptorName());
        buff.append(": [ ");
        for(OutputProperty op : entry.getValue()) {
          buff.append(op.getPropertyName()).append(" ");
          hashPropCount ++;
        }
        buff.append("] ");
      }
      String hashMsg = buff.toString();
      // Example: one hash property in total gives no warning. Two, in one specifier or spread over
      // several, give one warning listing them as "descriptor: [ prop prop ] ".
      if (hashPropCount > 1) messages.add(new String[] { "warning", ResourceUtils.getMsgResource("multipleUseForHash",MY_RESOURCE_NAME,sResourceBundle,new Object[] { hashMsg }) });
    }
    return messages;
  }
  
  /**
   * Do basic service startup and then go validate the configuration.
   * @throws ServiceException 
   */
  @Override
  public synchronized void doStartService() throws ServiceException {
    // The list is replaced before anything else runs. Messages from an earlier start are
    // discarded, and the warnings recorded later in this method belong to this start only.
    mValidationMessages = new ArrayList<String[]>();
    super.doStartService();
    // A target name marks the publishing server. This has to be set before the
    // correctRepositoryPath decision below, and it makes every load method refuse to run.
    if(getTargetName() != null) {
      setOnPubServer(true);
    }

    // Defaults are filled in only where nothing was configured.
    if (getIterationProducer() == null) setIterationProducer(new IterationProducerImpl());
    if (getVariantProducers() == null) setVariantProducers(new VariantProducer[] { new VariantProducerImpl() });
    // Scheduling is set up before the definition file is read. Registering as a post-startup
    // action makes performAction run once Nucleus startup completes.
    startScheduledJob();
    Nucleus.getGlobalNucleus().addPostStartupAction(this);
    // The basic formatters, filters and property accessors must be in their maps before
    // resolveComponents looks names up in those maps.
    addBasicFormatters();
    addBasicFilters();
    addBasicPropertyAccessors();
    if (getSpecifierModifier() == null) {
      // if not explicitly specified, try to read the value from nucleus
      // (tests can set the property directly, so we must not override it if set)
      setSpecifierModifier((SpecifierModifier)resolveName(DEFAULT_DERIVED_PROPERTIES_MODIFIER));
    }
    
    // Without a definition file there is nothing to build the specifier from, so startup fails.
    if (getDefinitionFile() == null) throw new ServiceException("Must specify an XML definition file.");
    
    VirtualFile[] vfiles = getDefinitionFile().getSourceFiles();
    if (vfiles!=null && vfiles.length==0) {
    }
    
    try {
      // Parsing uses the bulk loader's unmarshaller, so a bulk loader must be configured before
      // start.
      Item itype = jaxbParseFile();

      // A configured repository overrides whatever repository path the definition file names.
      if (getRepository()!=null) {
        itype.setRepositoryPath(((GenericService)getRepository()).getAbsoluteName());
      }
      warnIfMisconfiguredForSearchAdmin(true);
      // On the publishing server the item's path is replaced by the deployment target's
      // unversioned repository path before the specifier is built from it.
      if(isOnPubServer()) {
        correctRepositoryPath(itype);
      }
      OutputItemSpecifier ois = createOutputItemSpecifier();
      if(getRepository() != null) {
        ois.setRepository(getRepository());
      }
      if(getRepositoryItemGroup() != null) {
        ois.setRepositoryItemGroup(getRepositoryItemGroup());
      }
      // The required document-level and every-item properties are merged into the specifier here.
      // Changes to those arrays therefore take effect only at the next start.
      ois.setFromItemType(itype,null,getDocumentLevelOutputProperties(),getEveryItemOutputProperties(),this);
      // The field is assigned before resolution and modification, which both work on this same
      // instance.
      mOutputItemSpecifier = ois;
      
      // When no repository or item group was configured, the ones the specifier resolved from the
      // definition are adopted. These getters are populated after start either way.
      if(getRepository() == null) {
        setRepository(ois.getRepository());
      }
      if(getRepositoryItemGroup() == null) {
        setRepositoryItemGroup(ois.getRepositoryItemGroup());
      }
      // resolve all of the specifier components against our configuration
      resolveComponents(mOutputItemSpecifier,null,null);
      
      if(isLoggingDebug()) {
        if (getRepository() instanceof GenericService) {
          logDebug("repository path = "+((GenericService)getRepository()).getAbsoluteName());
        }
        logDebug("ois = " + ois);

      }
      // Modification runs after resolution, so the specifier modifier sees resolved components.
      modifyOutputItemSpecifier(mOutputItemSpecifier);
      // make a deep copy of this specifier for others to use
      mStaticOutputItemSpecifier = mOutputItemSpecifier.createDeepCopy();
      
      // Names are computed only after modification, so properties added by the specifier modifier
      // are included. This also clears the item descriptor caches.
      calculateOutputPropertyNames();
      
      // Validation comes after the specifier is complete because it inspects the finished tree and
      // the warnings recorded above.
      validateConfiguration();
      
      // This reads the field directly, so the incremental loader starts here only if loading was
      // enabled before start. Enabling it later goes through setEnableIncrementalLoading.
      if (mEnableIncrementalLoading) incrementallyLoad();
      // The analyzer is created after the specifier is final. getAnalyzer returns null until then.
      initializeAnalyzer();
      
    } catch (IOException e) {
      // Read and parse failures are all reported as a ServiceException labelled with the
      // definition file.
      throw new ServiceException(getDefinitionFile()+"",e);
    } catch(JAXBException e){
      throw new ServiceException(getDefinitionFile()+"",e);
    } catch (XMLFileException e) {
      throw new ServiceException(getDefinitionFile()+"",e);
    } // end try-catch
  } // end doStartService()
  
  /**
   * Creates the {@link DescriptorDependencyAnalyzerImpl} and adds the current config to it.
   * 
   */
  protected void initializeAnalyzer() {
    mAnalyzer = new DescriptorDependencyAnalyzerImpl(this);
    mAnalyzer.addConfig(this);
  }

  /**
   * Resolve the components in the given specifier and all of its descendents against the Nucleus name service that this
   * service is attached to.
   * @param pSpecifier Specifier.
   * @param pParentSpecifier Parent specifier, if this isn't the topmost specifier.
   * @param pParentPath Parent path, if this isn't the topmost specifier.
   *
   * @return true if resolution was a success, or false there was a failure.
   */
  public boolean resolveComponents(OutputItemSpecifier pSpecifier, OutputItemSpecifier pParentSpecifier, String pParentPath) {
    return pSpecifier.resolveComponents(pParentSpecifier,pParentPath,this,getNucleus().getNameUnresolver(),this,getPropertyAccessorMap(),getFormatterMap(),getFilterMap(),getDefaultPropertyAccessor(),true);
  }

  /**
   * Allow derived classes to add in whatever derived specifiers they're interested in.  This method gets called from
   * {@link #doStartService} after the components of the specifier have been resolved.  The default implementation uses
   * the {@link #setSpecifierModifier specifierModifier} component (which will default to {@link
   * #DEFAULT_DERIVED_PROPERTIES_MODIFIER} if not provided).
   * @param pSpecifier 
   */
  protected void modifyOutputItemSpecifier(OutputItemSpecifier pSpecifier) throws ServiceException {
    try{
      if (getSpecifierModifier() !=null){
        getSpecifierModifier().modifyOutputItemSpecifier(this, pSpecifier);
      }
    } catch (IndexingException e){
      throw new ServiceException(e);
    }
  }
  
  /**
   * Instantiate the type of {@link OutputItemSpecifier} object to use for this configuration.  This is currently
   * called from {@link #doStartService}, and subclasses can override it to use a particular type.
   *
   * @return The object.
   */
  protected OutputItemSpecifier createOutputItemSpecifier() { return new OutputItemSpecifier(); }
  
  /**
   * Add the given key and value into the given map if the given key doesn't already exist.
   */
  protected void addIfNotPresent(Map pMap, String pKey, Object pValue) {
    // Configured entries keep precedence over the built-in ones. A key mapped to null counts as
    // absent.
    if (pMap.get(pKey) == null) pMap.put(pKey,pValue);
  }
  
  /**
   * Report back TRUE if the given value is a path to a versioned repository (a {@link VersionRepository} or a {@link
   * GenericSecuredMutableVersionContentRepository}).
   *
   * @param pPath Path to repository.
   *
   * @return TRUE if it resolves to a versioned repository.
   */
  public boolean isVersionRepository (String pPath) {
    Object obj = resolveName(pPath);
    return (obj != null &&
            (obj instanceof VersionRepository ||
             obj instanceof GenericSecuredMutableVersionContentRepository));
  } // end isVersionRepository()

  /**
   * Return the absolute name of the repository wrapped by the given GenericSecuredMutableVersionContentRepository.
   * @param pPath Path, possibly to a GenericSecuredMutableVersionContentRepository.  If it isn't, then the path is
   * returned as is.
   *
   * @return AbsoluteNameable.getAbsoluteName() value of the wrapped repository, or pPath.
   */
  protected String unwrapVersionRepository(String pPath) {
    Object obj = resolveName(pPath);
    // Only the secured wrapper is unwrapped. A plain VersionRepository path, or a wrapped
    // repository without an absolute name, comes back unchanged.
    if (obj != null && obj instanceof GenericSecuredMutableVersionContentRepository) {
      Repository wrapped = ((GenericSecuredMutableVersionContentRepository)obj).
        getWrappedRepository();
      if (wrapped instanceof AbsoluteNameable) return ((AbsoluteNameable)wrapped).getAbsoluteName();
    } // end if
    return pPath;
  } // end unwrapVersionRepository()
  
  /**
   * Report back TRUE if the given value is a path to a {@link Repository} that is not a versioned repository.
   *
   * @param pPath Path to repository.
   *
   * @return TRUE if it resolves to a non-versioned {@link Repository}
   */
  public boolean isNonVersionRepository(String pPath) {
    Object obj = resolveName(pPath);
    return (obj != null &&
            obj instanceof Repository &&
            !isVersionRepository(pPath));
  } // end isNonVersionRepository()
  
  
  /**
   * Report the versioned repository path associated with the given repository path.
   *
   * @param pPath Path to an actual repository.
   * @param pMap Map that holds the path entries for a versioned repository.
   *
   * @return The unwrapped path of pPath if it is a versioned repository, otherwise the unwrapped path of a key in pMap
   * that is a versioned repository and whose value is pPath, or null if none.  If pMap has more than one valid entry,
   * then the winner is indeterminate.
   */
  public String getVersionRepositoryPath(String pPath, Map pMap) {
    if (isVersionRepository(pPath)) return unwrapVersionRepository(pPath);
    // pMap must hold String keys and values. When several keys map to pPath, whichever the
    // iterator meets first wins.
    Iterator<Map.Entry<String,String>> ii = pMap.entrySet().iterator();
    while (ii.hasNext()) {
      Map.Entry<String,String> entry = ii.next();
      String value = entry.getValue();
      String key = entry.getKey();
      if (pPath.equals(value) && isVersionRepository(key)) return unwrapVersionRepository(key);
    } // end while
    return null;
  } // end getVersionRepositoryPath()
  
  /**
   * Report the nonversioned repository path associated with the given repository path.
   *
   * @param pPath Path to an actual repository or to a versioned repository.
   * @param pMap Map that holds the path entries for a versioned repository.
   *
   * @return pPath if it is already a path to a non-versioned repository, otherwise the value mapped to pPath in pMap
   * if that is a different non-versioned repository, or null if none.
   */
  public String getNonVersionRepositoryPath(String pPath, Map pMap) {
    if (isNonVersionRepository(pPath)) return pPath;
    String value = (String)pMap.get(pPath);
    // A value equal to pPath is rejected, so a path is never mapped to itself.
    if (value != null && !pPath.equals(value) && isNonVersionRepository(value)) return value;
    return null;
  } // end getNonVersionRepositoryPath()
  
  /**
   * Looks up the unversioned and versioned repository paths for the deployment target, then sets the various path
   * properties.
   * @param pType Type to set path on.
   */
  protected void correctRepositoryPath(Item pType) {
    String originalPath = pType.getRepositoryPath();
    String[] mainRepositoryPathsTuple = getUnversionedVersionedRepositoryPaths(originalPath);
    if(mainRepositoryPathsTuple != null){
      String nonVersionPath = mainRepositoryPathsTuple[0];
      String versionPath = mainRepositoryPathsTuple[1];
      // An empty or null path leaves the previous value in place; only a found unversioned path
      // replaces the item's path.
      if (!StringUtils.isEmpty(nonVersionPath)) {
        pType.setRepositoryPath(nonVersionPath);
        setUnversionedRepositoryPath(nonVersionPath);
      } // end if
      if (!StringUtils.isEmpty(versionPath)) {
        setVersionedRepositoryPath(versionPath);
      } // end if
    }
  }
  
  /**
   * Gets the path to the repository before and after versioning takes place, using the destinations of the
   * deployment server target named by {@link #getTargetName()}.
   * @param pRepositoryPath repository path.
   * @return String[] containing the the non versioned repository path and the versioned repository path, or null if
   * they couldn't be determined.
   */
  protected String[] getUnversionedVersionedRepositoryPaths(String pRepositoryPath) {
    String[] result = null;
    // Any reflection failure is logged and null is returned, which leaves the repository path
    // unchanged in correctRepositoryPath.
    try {
      // the deployment server classes are accessed by reflection
      Class depServerClass = Class.forName("atg.deployment.server.DeploymentServer");
      Method getTargetByNameMethod = depServerClass.getDeclaredMethod("getTargetByName", 
                                          Class.forName("java.lang.String"));
      Class targetClass = Class.forName("atg.deployment.server.Target");
      Method getDestinationsMethod = targetClass.getDeclaredMethod("getDestinations");
      Object depServer = resolveName("/atg/epub/DeploymentServer");
      Object targetObj = getTargetByNameMethod.invoke(depServer,getTargetName());
      if(isLoggingDebug()) logDebug("CA Target name \""+getTargetName()+"\" has CA target: " + targetObj);
      // An unknown target name is recorded as a validation error and yields null.
      if(targetObj == null){
         if(isLoggingError()){
           String message = ResourceUtils.getMsgResource("errorTargetNameDoesNotExist",MY_RESOURCE_NAME,sResourceBundle,new Object[]{getTargetName()}); 
           logError(addValidationMessage("error", message)[1]);
         }
         return result;
      }
      Object destMapObj = getDestinationsMethod.invoke(targetObj);
      Map destMap = (Map) destMapObj;
      vlogDebug("DestMap: {0}",destMap);
      String originalPath = pRepositoryPath; 
      if (isLoggingDebug()) logDebug("correctRepositoryPath() originalPath="+originalPath);
      // These lookups treat the destinations map as versioned path to unversioned path. Example:
      // with {"/x/VRepo"→"/x/Repo"}, asking for "/x/VRepo" gives "/x/Repo" and the unwrapped
      // "/x/VRepo"; asking for "/x/Repo" gives "/x/Repo" and "/x/VRepo".
      String nonVersionPath = getNonVersionRepositoryPath(originalPath,destMap);
      String versionPath = getVersionRepositoryPath(originalPath,destMap);
      if(isLoggingDebug()) logDebug("Original path: " + originalPath + ", versioned path: " + versionPath + ", non-versioned path: " + nonVersionPath);
      result = new String[]{nonVersionPath,versionPath};
    } catch(ClassNotFoundException e) {
      if(isLoggingError()){
        logError(e);
      }
    } catch (NoSuchMethodException e) {
      if(isLoggingError()){
        logError(e);
      }
    } catch (IllegalAccessException e) {
      if(isLoggingError()){
        logError(e);
      }
    } catch (IllegalArgumentException e) {
      if(isLoggingError()){
        logError(e);
      }
    } catch (InvocationTargetException e) {
      if(isLoggingError()){
        logError(e);
      }
    }
    
    return result;
  } // end getUnversionedVersionedRepositoryPaths()
  
  /**
   * If the RMI server is running and enabled, then export this object as a remote service.
   */
  protected void exportAsRemoteService() {
    // Without an RMI server component there is no export and no message.
    RmiServer rmiServer = (RmiServer)resolveName("/atg/dynamo/server/RmiServer");
    if(rmiServer == null) {
      return;
    } // end if
    if(rmiServer.isRunning() && rmiServer.getEnabled()) {
      // Checking the bound path first keeps the component from being exported twice.
      if(!rmiServer.isComponentPathBound(getAbsoluteName())) {
        rmiServer.exportService(this);
        rmiServer.addExportedService(this);
      } // end if
    } else if(isLoggingDebug()){
      String message = "Unable to export '" + getAbsoluteName() + "' as a remote service because '" 
                   + rmiServer.getAbsoluteName() + "' is not running or is not enabled"; 
      logDebug(addValidationMessage("error",message)[1]);
    } // end if
  } // end exportAsRemoteService()
  
  protected void addBasicPropertyAccessors() {
    addIfNotPresent(getPropertyAccessorMap(),"firstWithLocale",new FirstWithLocalePropertyAccessor());
    addIfNotPresent(getPropertyAccessorMap(),"null",new NullPropertyAccessor());
  }
  
  /** register the default formatter under ".".
   */
  protected void addBasicFormatters() {
    // Unlike the filters and accessors, the default formatter always overwrites the "." entry.
    if (getDefaultFormatter() != null)
      getFormatterMap().put(".",getDefaultFormatter());
  }
  
  /** add basic service filters
   */
  protected void addBasicFilters() {
    addIfNotPresent(getFilterMap(),"unique",new UniqueFilter());
    addIfNotPresent(getFilterMap(),"concat",new ConcatFilter());
    addIfNotPresent(getFilterMap(),"uniqueword",new UniqueWordFilter());
    addIfNotPresent(getFilterMap(),"html",new HtmlFilter());
  }
  
  protected Item jaxbParseFile() throws IOException, XMLFileException,JAXBException{
    InputStream is = null;
    Thread threadCur = Thread.currentThread();
    ClassLoader clRestore = threadCur.getContextClassLoader();
    // The context class loader is switched to this class's loader for unmarshalling. The outer
    // finally restores it, even when parsing fails.
    threadCur.setContextClassLoader(getClass().getClassLoader());
    try{
      Item item = null;
      XMLFile.XMLFileOptions options = new XMLFile.XMLFileOptions();
      options.setUseClassLoaderURL(true);
      is = getDefinitionFile().getAsStream(options);
      try{
       
        item = (Item) getBulkLoader().getJaxbUnmarshaller().unmarshalObject("atg.repository.search.config", is);
      }finally{
        // The stream is closed in its own finally, before the class loader is restored.
        is.close();
      }
      return item;
    }finally{
      threadCur.setContextClassLoader(clRestore);
    }
  }


  /**
   * Report back TRUE if the given specifier or any of its descendents has isDocument() set TRUE, and it's not the first
   * one up the ancestor list that had that value set.
   * @param pOis Specifier to look at.
   * @param pFoundDocLevel TRUE if we've found a document level already (not counting this guy).
   *
   * @return TRUE if it has a violation.
   */
  protected boolean haveNestedDocumentLevelSpecifiers(OutputItemSpecifier pOis,boolean pFoundDocLevel) {
    if (pOis == null) return false;  // end if
    // Example: a document specifier under another document specifier is a violation. Two document
    // siblings under a non-document root are not, since neither is the other's ancestor.
    if (pOis.isDocument() && pFoundDocLevel) return true;  // end if
    boolean found = false;
    OutputItemSpecifier[] subItems = pOis.getSubItems();
    // The walk stops at the first violation found.
    for (int ii = 0; !found && subItems != null && ii < subItems.length; ii++) {
      found = haveNestedDocumentLevelSpecifiers (subItems[ii],pFoundDocLevel||pOis.isDocument());
    } // end for
    return found;
  } // end haveNestedDocumentLevelSpecifiers()
  
  /**
   * Report back TRUE if the configuration has nested document-level specifiers.
   * @return TRUE if it encounters an OIS marked as a document where another encountered OIS is also marked as a document.
   */
  public boolean haveNestedDocumentLevelSpecifiers() {
    return haveNestedDocumentLevelSpecifiers(getOutputItemSpecifier(),false);
  } // end haveNestedDocumentLevelSpecifiers()
  
  /**
   * A utility method that returns the array of all first-level document-level specifiers included in the
   * configuration.  If the configuration has nested document-level specifiers, this may be a subset of all
   * document-level specifiers.  Keep that in mind when working with nested document-level specifiers!
   * @return The array of all first-level document-level specifiers included in the configuration, computed once.
   */
  public OutputItemSpecifier[] getDocumentLevelSpecifiers() {
    // This is computed once and kept. Example: a non-document root with children A (a document
    // holding document C) and B (a document) gives [A, B]; C stays hidden behind A.
    if (mDocumentSpecifiers == null) {
      List<OutputItemSpecifier> list = new ArrayList<OutputItemSpecifier>();
      addDocumentLevelSpecifiers(getOutputItemSpecifier(),list);
      mDocumentSpecifiers = list.toArray(new OutputItemSpecifier[0]);
    } // end if
    return mDocumentSpecifiers;
  } // end getDocumentLevelSpecifiers()
  
  /**
   * Add the first incidence of {@link OutputItemSpecifier#isDocument isDocument} set to true from the given specifier
   * instance.
   *
   * @param pSpecifier Specifier to search for first instance.
   * @param pListFound List to store found instances.
   */
  protected void addDocumentLevelSpecifiers(OutputItemSpecifier pSpecifier, List pListFound) {
    // The walk does not go below a document, which is why nested document specifiers are not
    // returned. pSpecifier must be non-null, so this works only once the specifier exists.
    if (pSpecifier.isDocument()) {
      pListFound.add(pSpecifier);
      return;
    } // end if
    OutputItemSpecifier[] subItems = pSpecifier.getSubItems();
    for (int i = 0; i < subItems.length; i++) addDocumentLevelSpecifiers(subItems[i],pListFound);
  } // end addDocumentLevelSpecifiers()
  
  
  //-------------------------------------
  // methods
  //-------------------------------------
  /**
   * From Schedulable.
   * @param pScheduler The scheduler telling us that it's time to do it.
   * @param pJob The job that is ready to be done.
   */
  public void performScheduledTask (Scheduler pScheduler, ScheduledJob pJob) {
    // Both the property and the allowPeriodicIndexing hook must allow the load. The check is made
    // at each firing, so disabling takes effect without removing the job.
    if (!isEnableScheduledBulkLoading()) return;
    try {
      bulkLoadWithRetry();
    } catch (ConfigurationClaimedIndexingException e) {
      // A claim by another server or a busy submitter only means this firing does nothing. These
      // are logged at info level, with the stack only at debug.
      if (isLoggingInfo()) logInfo(ResourceUtils.getMsgResource("infoConfigClaimedByOtherServer",MY_RESOURCE_NAME,sResourceBundle,new Object[] { e.getMessage() }));
      if (isLoggingDebug()) logDebug(e);
    } catch (DocSubmitterBusyIndexingException e) {
      if (isLoggingInfo()) logInfo(ResourceUtils.getMsgResource("infoDocSubmitterBusy",MY_RESOURCE_NAME,sResourceBundle,new Object[] { e.getMessage() }));
      if (isLoggingDebug()) logDebug(e);
    } catch (IndexingException e) {
      if (isLoggingError()) logError(e);
    } // end try-catch
  } // end performScheduledTask()
  
  public void setScheduler (Scheduler pScheduler) {
    if (isLoggingWarning()) logWarning(ResourceUtils.getMsgResource("warningUseBulkSchedulerProperty",MY_RESOURCE_NAME,sResourceBundle));
    mScheduler = pScheduler;
  }
  
  public Scheduler getBulkScheduler () { return getScheduler(); }
  public void setBulkScheduler (Scheduler pBulkScheduler) { setScheduler(pBulkScheduler); }
  
  public Schedule getBulkSchedule () { return getSchedule(); }
  public void setBulkSchedule (Schedule pBulkSchedule) { setSchedule(pBulkSchedule); }

  /**
   * Set the time (in minutes) within which a previous full index makes a scheduled bulk load unnecessary.
   * @param pBulkScheduleConsiderIndexedMinutes The number of minutes, or non-positive number flagging to turn the
   * consideration off.
   */
  public void setBulkScheduleConsiderIndexedMinutes(int pBulkScheduleConsiderIndexedMinutes) {
    mBulkScheduleConsiderIndexedMinutes = pBulkScheduleConsiderIndexedMinutes;
  }
  
  /**
   * Return the time (in minutes) within which a previous full index makes a scheduled bulk load unnecessary.
   * @return The number of minutes, or non-positive number flagging to turn the consideration off.
   */
  public int getBulkScheduleConsiderIndexedMinutes() { return mBulkScheduleConsiderIndexedMinutes; }
  
  public void setEnableScheduledBulkLoading(boolean pEnableScheduledBulkLoading) {
    mEnableScheduledBulkLoading = pEnableScheduledBulkLoading;
  } // end setEnableScheduledBulkLoading()

  // A subclass that returns false from allowPeriodicIndexing disables scheduled loads whatever the
  // property says.
  public boolean isEnableScheduledBulkLoading() { return allowPeriodicIndexing() && mEnableScheduledBulkLoading; }

  /**
   * Set the number of failures to allow before we decide not to commit.
   * @param pMaxFailuresAllowedForCommitting 0 to don't allow committing if any failures occurred, or positive integer
   * to set the maximum failures allowed.
   */
  public void setMaxFailuresAllowedForCommitting(int pMaxFailuresAllowedForCommitting) {
    mMaxFailuresAllowedForCommitting = pMaxFailuresAllowedForCommitting;
  } // end setMaxFailuresAllowedForCommitting
  
  /**
   * Get the number of failures to allow before we decide not to commit.
   * @return 0 to don't allow committing if any failures occurred, or positive integer to set the maximum failures
   * allowed.
   */
  public int getMaxFailuresAllowedForCommitting() {
    return mMaxFailuresAllowedForCommitting;
  } // end getMaxFailuresAllowedForCommitting
  
  /**
   * Create the job.
   */
  protected synchronized void startScheduledJob () {
    // The bulk scheduler is the same property as the scheduler. The job is registered only when
    // allowPeriodicIndexing permits it.
    if (getBulkScheduler() != null) {
      if (allowPeriodicIndexing()){
        if (isLoggingDebug()) logDebug("Starting bulkScheduler job.");
        superStartScheduledJob();
      } else {
        if (isLoggingDebug()) logDebug("Not allowing periodic indexing, so not starting bulkScheduler job.");
      } // end else
    } else {
      if (isLoggingDebug()) logDebug("No bulkScheduler set.");
    } // end else        
  }
   
  /**
   * Do a bulk load with retry, using a default {@link IndexInfo}.  Retry waiting time is governed by {@link
   * #getBulkLoadWithRetryMinutes}.
   * @return Results of generation.
   * @throws {@link IndexingException} if anything goes wrong.
   */
  public BulkLoaderResults bulkLoadWithRetry() throws IndexingException {
    IndexInfo defaultIndexInfo = createDefaultIndexInfo();
    return bulkLoadWithRetry(null,defaultIndexInfo);
  }
  

  /**
   * Do a bulk load, retrying it for up to {@link #getBulkLoadWithRetryMinutes} if it doesn't complete correctly.  The
   * load is skipped if the last full index happened within {@link #getBulkScheduleConsiderIndexedMinutes}.
   *
   * @param pDocSubSession (optional) Previously opened document submitter session, or null if a new session should be
   * created.
   * @param pIndexInfo (optional) IndexInfo to specify a name/contentId for this bulk/incremental run.
   *
   * @return Load results.
   * @throws {@link IndexingException} if anything goes wrong.
   *
   * @see #processQueuedIncrementalUpdates
   */
  public BulkLoaderResults bulkLoadWithRetry(DocumentSubmitterSession pDocSubSession, IndexInfo pIndexInfo)
    throws IndexingException
  {
    // On the publishing server this returns empty results, whereas
    // bulkLoad(DocumentSubmitterSession, IndexInfo) throws. The caller's session is ended either
    // way.
    if(isOnPubServer()) {
      getDocumentSubmitter().endSession(pDocSubSession);
      logError("In this configuration, load operations must be run on target site");
      return new BulkLoaderResults(pIndexInfo);
    } // end if
    long msecBegan = System.currentTimeMillis();
    if (isLoggingInfo()) logInfo(ResourceUtils.getMsgResource("infoStartingBulkLoadWithRetry",MY_RESOURCE_NAME,sResourceBundle));
    try {
      // The skip check applies only when the setting is positive, the loader is a BulkLoaderImpl,
      // a state persister exists and an IndexInfo was given. With a null IndexInfo the last full
      // index date stays null and the load always runs.
      if (getBulkScheduleConsiderIndexedMinutes() > 0 &&
          getBulkLoader() instanceof BulkLoaderImpl)
      {
        ConfigStatePersister csp = ((BulkLoaderImpl)getBulkLoader()).getConfigStatePersister();
        if (csp != null) {
          Date dateLastFull = null;
          if (pIndexInfo != null) dateLastFull = csp.getLastFullIndexTime(getAbsoluteName(),pIndexInfo.getContentId());
          long timeNow = System.currentTimeMillis();
          // Example: 10 minutes gives 600000 ms, and a full index finished 4 minutes ago falls
          // inside that window, so the load is skipped and flagged unnecessary. The product is
          // computed in int arithmetic, so the setting must stay at or below 35791 minutes.
          long millisConsideredIndexed = getBulkScheduleConsiderIndexedMinutes() * 60 * 1000;
          if (dateLastFull != null && (timeNow - dateLastFull.getTime()) < millisConsideredIndexed) {
            if (isLoggingDebug()) logDebug("Last bulk load is within bulkScheduleConsiderIndexedMinutes, so skipping bulkLoad");
            BulkLoaderResults blr = new BulkLoaderResults(pIndexInfo);
            blr.setBulkLoadUnnecessary(true);
            return blr;
          }
        }
      }
      
      // Retry timing is left to the loader; this only passes getBulkLoadWithRetryMinutes through.
      BulkLoaderResults blr = getBulkLoader().bulkLoadWithRetry(this,pDocSubSession,getBulkLoadWithRetryMinutes(), pIndexInfo);
      if (isLoggingInfo()) logInfo(ResourceUtils.getMsgResource("infoCompletedBulkLoadWithRetry",MY_RESOURCE_NAME,sResourceBundle,new Object[] { blr.isSuccessful() ? Boolean.TRUE : Boolean.FALSE, new Long(System.currentTimeMillis() - msecBegan) }));
      return blr;
    } catch (IndexingException e) {
      if (isLoggingError()) logError(e);
      throw e;
    } // end try-catch
  }
  
  /**
   * Start the periodic activity update thread, stopping any previously running one first.  The thread periodically
   * records the last activity time for the given index info and generation until it is interrupted.
   * @param pConfigStatePersister Config state persister that records the activity.
   * @param pIndexInfo Index info instance describing indexing work to update with activity.
   * @param pGeneration Generation number which we are resetting activity for.
   *
   * @return boolean flagging if the thread was started.
   */
  boolean startPeriodicActivityUpdateThread(ConfigStatePersister pConfigStatePersister, IndexInfo pIndexInfo, int pGeneration) {
    boolean result = false;
    // Stopping first always leaves the field null, so a new updater is always started and true is
    // returned. The previous updater is interrupted and waited on for up to 10 seconds.
    stopPeriodicActivityUpdateThread();
    if (mPeriodicActivityUpdateThread == null) {
      mPeriodicActivityUpdateThread = new Thread(new PeriodicActivityUpdater(this,pIndexInfo,pConfigStatePersister,pGeneration));
      mPeriodicActivityUpdateThread.start();
      result = true;
    } // end if
    if (isLoggingDebug()) logDebug("startPeriodicActivityUpdateThread() thread started?: " + result + ", thread running?: " + isPeriodicActivityUpdateThreadRunning());
    return result;
  } // end startPeriodicActivityUpdateThread()
  
  /**
   * Report back whether or not the {@link #startPeriodicActivityUpdateThread} is running.
   * @return Return boolean flag as described.
   */
  public boolean isPeriodicActivityUpdateThreadRunning() { return mPeriodicActivityUpdateThread != null; }
  
  /**
   * Terminate the thread running from {@link #startPeriodicActivityUpdateThread}.  This may have already been halted,
   * in in which case this method does nothing.
   *
   * @return TRUE if the thread was halted.
   */
  public boolean stopPeriodicActivityUpdateThread() {
    boolean result = false;
    if (!isPeriodicActivityUpdateThreadRunning()) {
      if (isLoggingDebug()) logDebug("terminatePeriodicActivityUpdateThread(): PeriodicActivityUpdater thread not running, so not terminating it.");
    } else {
      if (isLoggingDebug()) logDebug("terminatePeriodicActivityUpdateThread(): interrupting thread");
      mPeriodicActivityUpdateThread.interrupt();
      try {
        if (isLoggingDebug()) logDebug("terminatePeriodicActivityUpdateThread(): joining thread");
        // join returns after 10 seconds even if the thread is still alive. True therefore means
        // the wait ended, not that the thread has exited.
        mPeriodicActivityUpdateThread.join(10000);
        result = true;
        if (isLoggingDebug()) logDebug("terminatePeriodicActivityUpdateThread(): thread has been terminated");
      } catch (InterruptedException ie) {
        logWarning("stopPeriodicActivityUpdateThread() interrupted while waiting for PeriodicActivityUpdater thread to stop");
      } // end try-catch
    } // end else
    // The field is cleared in every case, so isPeriodicActivityUpdateThreadRunning reports false
    // afterwards.
    mPeriodicActivityUpdateThread = null;
    return result;
  } // end stopPeriodicActivityUpdateThread()
  
  
  /**
   * Report if an item should go into a document or not.  The default implementation returns true if the item is a
   * member of the given OutputItemSpecifier's group.
   * @param pContext Context representing this indexing operation.
   * @param pSpecifier OutputItemSpecifier instance we're interested in.
   * @param pItem The repository item that we're evaluating for this specifier.
   * @return true if this item should have documents created for it, or false if it shouldn't have any.
   */
  public boolean shouldIncludeItem(Context pContext, OutputItemSpecifier pSpecifier, RepositoryItem pItem) {
    // Membership in the specifier's item group decides; subclasses can narrow this.
    return pSpecifier.isGroupMember(pItem);
  }
  
  /**
   * This gets called after each indexing session has started, and passes the call on to the configured
   * {@link #getIndexingSynchronizations indexing synchronizations}.
   * @param pContext Context representing this indexing operation.
   */
  @Override
  public void afterSessionStart(Context pContext) throws IndexingException  {
    IndexingSynchronization[] synchros = getIndexingSynchronizations();
    if (synchros != null) {
      // Synchronizations are called in array order. An exception from one stops the rest and
      // propagates to the caller.
      for (int i = 0; i < synchros.length; i++) {
        synchros[i].afterSessionStart(pContext);
      } // end for
    } // end if
  } // end afterSessionStart()
  
  /**
   * This gets called before each indexing session ends, and passes the call on to the configured
   * {@link #getIndexingSynchronizations indexing synchronizations}.
   * @param pContext Context representing this indexing operation.
   */
  @Override
  public void beforeSessionEnd(Context pContext) throws IndexingException  {
    IndexingSynchronization[] synchros = getIndexingSynchronizations();
    if (synchros != null) {
      // Synchronizations are called in array order. An exception from one stops the rest and
      // propagates to the caller.
      for (int i = 0; i < synchros.length; i++) {
        synchros[i].beforeSessionEnd(pContext);
      } // end for
    } // end if
  } // end beforeSessionEnd()
  
  
  public boolean allowPeriodicIndexing() { return true; }
  
  public boolean shouldCommitSession(Context pContext, boolean pAtEnd) {
    // Example: with maxFailuresAllowedForCommitting 0, a bulk load with 1 failure is not
    // committed; with 5, up to 5 failures still commit. Incremental sessions ignore the failure
    // count, and a canceling context never commits.
    boolean result = true;
    // if we had too many failures, we might not want to commit
    if (pContext.isBulkLoad() && pContext.getNumFailures() > getMaxFailuresAllowedForCommitting()) result = false;
    // if canceled, might want to skip committing
    if (result && ContextStatusEnum.CANCELING == pContext.getStatus()) result = false;
    return result;
  } // end shouldCommitSession()
  
  /**
   * Same as {@link #bulkLoad(DocumentSubmitterSession, IndexInfo)} except that the documents are submitted through a
   * {@link RepositoryDocumentSubmitterProxy} built from the given remote submitter information.
   *
   * @param pSubmitterId The RMI naming ID for a {@link DocumentSubmitter} instance.
   * @param pSessionId ID to use for the submission session.
   * @param pCallbackUrl (optional) URL to use for doing remote callback.
   * @param pIndexInfo IndexInfo to use for this load.
   * @return Results of generation.
   * @throws {@link RemoteException} if a remote-access problem occurs.
   * @throws {@link IndexingException} if an error other than generating a document is encountered.
   *
   * @see RemoteIndexingOutputConfig#bulkLoad(String,String,String,IndexInfo)
   */
  @Override
  public LoaderResults bulkLoad(String pSubmitterId, String pSessionId, String pCallbackUrl,IndexInfo pIndexInfo)
    throws RemoteException, IndexingException
  {
    // The proxy wraps the remote submitter's RMI ID, session ID and optional callback URL for this
    // load only.
    RepositoryDocumentSubmitterProxy docSubmitter = new RepositoryDocumentSubmitterProxy(pSubmitterId,pSessionId,pCallbackUrl,this);
    if(isOnPubServer()) {
      // The proxy's session is ended before refusing, so the session opened for the remote
      // submitter is closed on this path too.
      docSubmitter.endSession(null);
      logError("In this configuration, load operations must be run on target site");
      throw new IndexingException(ResourceUtils.getMsgResource("configuredForRemoteTarget",MY_RESOURCE_NAME,sResourceBundle,new Object[]{getAbsoluteName(),getTargetName()}));
    } // end if
    warnIfMisconfiguredForSearchAdmin(false);
    // The proxy is bound to this thread, so getDocumentSubmitter returns it during the bulk load
    // that follows on the same thread.
    mDocumentSubmitterTL.set(docSubmitter);
    try { return bulkLoad(null,pIndexInfo); } finally { mDocumentSubmitterTL.remove(); } // for this call only
  } // end bulkLoad()
  
  /**
   * Same as {@link #processQueuedIncrementalUpdates(IndexInfo)} except that the documents are submitted through a
   * {@link RepositoryDocumentSubmitterProxy} built from the given remote submitter information, which is stored in the
   * static thread local.
   *
   * @param pSubmitterId The RMI naming ID for a DocumentSubmitter to receive all documents associated with this load.
   * @param pSessionId ID to use for the submission session.
   * @param pCallbackUrl (optional) URL to use for doing remote callback.
   * @param pIndexInfo Index info associated with this incremental load.
   * @return LoaderResults are returned.
   * @throws {@link RemoteException} if a remote-access problem occurs.
   * @throws {@link IndexingException} if an error other than generating a document is encountered.
   *
   * @see #processQueuedIncrementalUpdates(IndexInfo)
   * @see RemoteIndexingOutputConfig#processQueuedIncrementalUpdates(String,String,String,IndexInfo)
   */
  @Override
  public LoaderResults processQueuedIncrementalUpdates(String pSubmitterId, String pSessionId
                                                                        , String pCallbackUrl, IndexInfo pIndexInfo)
    throws RemoteException, IndexingException
  {
    if (getOutputItemSpecifier() == null) {
      throw new IndexingException(ResourceUtils.getMsgResource("errorInSpecification",MY_RESOURCE_NAME,sResourceBundle));
    }
    boolean result = false;
    RepositoryDocumentSubmitterProxy docSubmitter = new RepositoryDocumentSubmitterProxy(pSubmitterId,pSessionId,pCallbackUrl,this);
    warnIfMisconfiguredForSearchAdmin(false);
    if(isOnPubServer()) {
      docSubmitter.endSession(null);
      logError("In this configuration, load operations must be run on target site");
      // These empty results carry no IndexInfo, unlike the other refusal paths.
      return new BulkLoaderResults(); // return an empty BulkLoaderResults object
    } // end if
    // As with the remote bulk load, the proxy must be bound to the thread before the load so that
    // it receives the documents.
    mDocumentSubmitterTL.set(docSubmitter);
    try { return processQueuedIncrementalUpdates(pIndexInfo); } finally { mDocumentSubmitterTL.remove(); } // for this call only
  }
  @Override
  public boolean cancelBulkLoad() throws RemoteException {
    // The loader must be a LoaderImpl, or the cast throws. The active context is looked up by this
    // component's absolute name.
    if (((LoaderImpl)mBulkLoader).cancelActiveContext(getAbsoluteName())) {
      if (isLoggingInfo()) logInfo("Canceling bulk load of " + getAbsoluteName());
      return true;
    } else {
      if (isLoggingInfo()) logInfo("Failed to cancel incremental load of " + getAbsoluteName() + ", probably because no bulk load was running.");
      return false;
    } // end else
  } // end cancelBulkLoad()
  
  /**
   * Interrupts any active incremental update activity initiated by this config object.
   */
  @Override
  public boolean cancelIncrementalUpdate() throws RemoteException {
    // The loader must be a LoaderImpl, or the cast throws. The active context is looked up by this
    // component's absolute name.
    if (((LoaderImpl)mIncrementalLoader).cancelActiveContext(getAbsoluteName())) {
      if (isLoggingInfo()) logInfo("Canceling incremental load of " + getAbsoluteName());
      return true;
    } else {
      if (isLoggingInfo()) logInfo("Failed to cancel incremental load of " + getAbsoluteName() + ", probably because no incremental load was running.");
      return false;
    } // end else
  } // end cancelIncrementalUpdate()
  
  
  
  
  protected int mJobId = -1;
  
  
  /** the scheduler we will be running this task with. */
  Scheduler mScheduler;
  
  /** the schedule we will be performing this task on. */
  Schedule mSchedule;
  
  
  /**
   * the name of the job when this agent is scheduled.
   */
  String mJobName ;
  
  
  /**
   * the description of the job.
   */
  String mJobDescription;
  
  
  
  /** get the scheduler being used. */
  public Scheduler getScheduler(){return mScheduler;}
  
  
  /** set the schedule to be used for this job */
  public void setSchedule(Schedule pSchedule){mSchedule = pSchedule;}
  
  /** get the schedule which is in use. */
  public Schedule getSchedule(){return mSchedule;}
  
  
  /**
   * set the job name to be used.
   * @beaninfo description: The name of the job.
   *
   */
  public void setJobName(String pJobName){mJobName = pJobName;}
  
  /** get the name of the current job. */
  public String getJobName(){return mJobName;}
  
  /** set the job description. */
  public void setJobDescription(String pJobDescription){mJobDescription = pJobDescription;}
  
  /** get the job description. */
  public String getJobDescription(){return mJobDescription;}
  
  
  //-------------------------------------
  // property: ThreadMethod
  //-------------------------------------
  /**
   * If bulk loading is done via the scheduler then this value will be used.
   */
  int mThreadMethod = ScheduledJob.REUSED_THREAD;
  
  public void setThreadMethod(int pThreadMethod) {
    mThreadMethod = pThreadMethod;
  } // end setThreadMethod()
  
  /**
   * Scheduler thread method to use.
   * @see ScheduledJob
   */
  public int getThreadMethod() { return mThreadMethod; }
  
  //-------------------------------------
  // property: Transactional
  //-------------------------------------
  /**
   * Whether the scheduled job should be run transactionally.
   */
  boolean mTransactional;
  
  /**
   * Set whether the scheduled job should be run transactionally.
   * @param pTransactional
   */
  public void setTransactional(boolean pTransactional) {
    mTransactional = pTransactional;
  } // end setTransactional()
  
  /**
   * Whether the scheduled job should be run transactionally.
   */
  public boolean isTransactional() {     return mTransactional; }
  
  /**
   * Potentially set the maximum number of items to stop at.
   * @param pMax
   */
  public void setMaxIndexedItems(int pMax) {
    mMaxIndexedItems = pMax;
  }
  
  /**
   * Limit on number of indexed items.
   */
  public int getMaxIndexedItems() {
    return mMaxIndexedItems;
  }
  
  /**
   * Set the maximum number of items process concurrently.
   * @param pMaxNumberProcessItemThreads
   */
  public void setMaxNumberProcessItemThreads(int pMaxNumberProcessItemThreads) {
    mMaxNumberProcessItemThreads = pMaxNumberProcessItemThreads;
  }
  
  /**
   * Maximum number of items that can be concurrently processed.
   */
  public int getMaxNumberProcessItemThreads() {
    return mMaxNumberProcessItemThreads;
  }
  
  
  /**
   * Bundle for doing localization.
   */
  private String mResourceBundleName;
  
  /** Bundle for doing localization.
   *
   * @beaninfo description: The resource bundle that contains localized internationalization messages.
   */
  public String getResourceBundleName(){
     return mResourceBundleName;
  }
  
  
  /** Bundle for doing localization.
   * @see #getResourceBundleName()
   */
  public void setResourceBundleName(String pResourceBundleName){
    mResourceBundleName = pResourceBundleName;
  }
  
  /**
   * Extra {@link ProcessingPropertiesCallback}s that will be inserted.
   */
  private ProcessingPropertiesCallback[] mProcessingPropertiesCallbacks;
  
  /**
   * Report back all the extra {@link ProcessingPropertiesCallback}s that will be inserted.
   *
   * @return Instances as described, or null if there are none.
   */
  public ProcessingPropertiesCallback[] getProcessingPropertiesCallbacks() {
    return mProcessingPropertiesCallbacks;
  } // end getProcessingPropertiesCallbacks()
  
  /**
   * Set up the extra components that will be utilized as {@link ProcessingPropertiesCallback}s.
   *
   * @param pProcessingPropertiesCallbacks Callbacks as described.
   */
  public void setProcessingPropertiesCallbacks(ProcessingPropertiesCallback[] pProcessingPropertiesCallbacks) {
    mProcessingPropertiesCallbacks = pProcessingPropertiesCallbacks;
  } // end setProcessingPropertiesCallbacks()
  
  
  private boolean mDisableSiteContextFiltering;
  
  /**
   * disableSiteContextFiltering property default accessor. 
   */
  public boolean isDisableSiteContextFiltering() {
    return mDisableSiteContextFiltering;
  }

  /**
   * disableSiteContextFiltering property setter.
   */
  public void setDisableSiteContextFiltering(boolean pDisableSiteContextFiltering) {
    mDisableSiteContextFiltering = pDisableSiteContextFiltering;
  }

  

    private SpecifierModifier mSpecifierModifier;
    /**
     * Allow a configuration to inject a component which can modify the specifier in order to add special items.
     */
    public void setSpecifierModifier(SpecifierModifier pSpecifierModifier) {
        mSpecifierModifier = pSpecifierModifier;
    }
    
    /**
     * Allow a configuration to inject a component which can modify the specifier in order to add special items.
     */
    public SpecifierModifier getSpecifierModifier() {
        return mSpecifierModifier;
    }

  /**
   *
   * @see atg.nucleus.GenericService#doStopService()
   */
  @Override
  public void doStopService() throws ServiceException {
    super.doStopService();
    // The job is removed after the superclass has stopped, and the reset job ID lets a restart
    // schedule it again.
    stopScheduledJob();
  }

  protected synchronized void superStartScheduledJob () {
    // A job ID of -1 means no job is registered. Requiring it stops a second start from adding a
    // duplicate job, and both a scheduler and a schedule are needed.
    if(getScheduler() != null && getSchedule() != null && mJobId == -1) {
      if(isLoggingDebug())
        logDebug("starting scheduled job: " + getJobName());
      ScheduledJob job = new ScheduledJob(getJobName(), getJobDescription(),
          getAbsoluteName(), getSchedule(), this, getThreadMethod(),
          isTransactional());
      mJobId = getScheduler().addScheduledJob(job);
    } else {
      if(isLoggingDebug())
        logDebug("NOT starting. scheduler: " + getScheduler() + ", schedule: "
            + getSchedule() + ", job id: " + mJobId);
    }
  }

  /**
   * stop the running job.
   */
  protected synchronized void stopScheduledJob() {
    if(getScheduler() != null && mJobId != -1) {
      if(isLoggingDebug())
        logDebug("stopping scheduled job: " + getJobName());
      getScheduler().removeScheduledJob(mJobId);
      // Resetting the ID to -1 lets a later start register the job again.
      mJobId = -1;
    } else {
      if(isLoggingDebug())
        logDebug("NOT stopping. scheduler: " + getScheduler() + ", job id: "
            + mJobId);
    }
  }

  
  /**
   * Log warnings if the component appears to be misconfigured for SearchAdmin.
   */
  public void warnIfMisconfiguredForSearchAdmin() { warnIfMisconfiguredForSearchAdmin(false); }
  
  /**
   * Log warnings if the component appears to be misconfigured for SearchAdmin: scheduled bulk loading is enabled, or
   * incremental loading is enabled with positive incremental update seconds.
   * @param pStartUp If true then component is just starting up and the warnings are also added as validation
   * messages; false if component is being set up remotely.
   */
  public void warnIfMisconfiguredForSearchAdmin(boolean pStartUp) {
    if (isEnableScheduledBulkLoading()) {
      String logmsg = ResourceUtils.getMsgResource("warningScheduleBulkLoading",MY_RESOURCE_NAME,sResourceBundle);
      // Only at startup are the warnings also kept as validation messages; remote calls only log
      // them.
      if(pStartUp) {
        addValidationMessage("warning", logmsg);
      }
      vlogWarning(logmsg);
    } // end if
    if (isEnableIncrementalLoading() && getIncrementalUpdateSeconds() > 0) {
      String logmsg = ResourceUtils.getMsgResource("warningIncrementalUpdateSeconds",MY_RESOURCE_NAME,sResourceBundle);
      if(pStartUp) {
        addValidationMessage("warning", logmsg);
      }
      vlogWarning(logmsg);
    } // end if
  } // end warnIfMisconfiguredForSearchAdmin()
 
  /**
   * No longer supported.
   *
   * @throws UnsupportedOperationException always.
   */
  public boolean executeSynchronizationsOnly () throws IndexingException {
    throw new UnsupportedOperationException("This method is no longer supported");
  } // end executeSynchronizationsOnly()
  
  protected Servlet createAdminServlet() {
    return new IndexingOutputConfigAdminServlet(this, getNucleus());
  }

  /**
   * From {@link PostStartupAction}.  This will create initial incremental queues by default, and export this as an RMI
   * component.
   */
  public void performAction() {
    // Queues are created only when autoCreateInitialQueues is true, while the export happens
    // regardless.
    createInitialIncrementalQueues(createDefaultIndexInfo());
    exportAsRemoteService();
  }
    
  /**
   * This sets up the context for a new document for the given item: its base URL, URL, document ID, empty output
   * content and repository ID.
   * @param pContext Context representing this indexing operation.
   * @param pItem Base document that is being indexed.
   * @param pMapParams Params to use for constructing the URL.
   * @param pLoader Loader doing the indexing.
   */
  protected void setupContextForNewDocument(Context pContext, RepositoryItem pItem, Map pMapParams, LoaderImpl pLoader) {
    // If the URI cannot be built, "unknown" is used and the document is still set up.
    String strURI = "unknown";
    try {
      strURI = getUriForRepositoryItem(pContext,pItem);
    }catch (IndexingException e) {
      if(isLoggingError()){
        logError(e);
      }
    }
    // The base URL is recorded before unique parameters are appended; the current URL carries
    // them.
    pContext.setCurrentBaseURL(strURI);
    pContext.setDocumentInDevLine(false);
    strURI = pLoader.addUniqueParamsToURL(strURI,pMapParams);
    pContext.setCurrentURL(strURI);
    // The document ID defaults to the URL with its parameters; a configured generator replaces it.
    String documentId = strURI;
    if (getDocumentIdGenerator() != null) {
      documentId = getDocumentIdGenerator().generateDocumentId(pContext,pItem);
    }
    pContext.setDocumentId(documentId);
    if (isLoggingDebug()) {
      logDebug("setupContextForNewDocument() pItem: " + pItem + ", uri: " + strURI + ", baseUri: " + pContext.getCurrentBaseURL());
    }
    // Each document starts with fresh empty content.
    pContext.setOutputDocumentContent(pLoader.createEmptyOutputDocumentContent());
    pContext.setDocumentRepositoryId(pItem.getRepositoryId());    
  }

  /**
   * Can be overridden to produce a logical partition name for a given item, for incremental processing purposes.
   * 
   * @param pContext context for loading
   * @param pItem repository item being loaded
   * @return String value to be treated as the logical partition name of the repository item, or null (the default)
   * @throws IndexingException if something goes wrong
   */
  public String determineLogicalPartitionName (Context pContext, RepositoryItem pItem) throws IndexingException {
    return null;
  }

  public Query getBulkLoadQuery(RepositoryView pView, Query pOptionalQuery) throws IndexingException {
    try {
      // The order of precedence is the explicit query, then the item group's query, then an
      // unconstrained query. When the group yields no query, the fallback selects every item of
      // the view.
      if (pOptionalQuery != null) return pOptionalQuery;
      RepositoryItemGroup group = getRepositoryItemGroup();
      QueryBuilder qbuilder = pView.getQueryBuilder();
      Query query = null;
      if (group == null)
        query = qbuilder.createUnconstrainedQuery();
      else {
        query = group.getGroupQuery();
        if (query == null) {
          if (isLoggingError()) logError("Cannot generate paged query because cannot get repository item group query.");
          query = qbuilder.createUnconstrainedQuery();
        } // end if
      } // end else:
      return query;
    } catch (RepositoryException e) {
      throw new IndexingException(e);
    } // end catch
  }

  
    //-------------------------------------
    static class PeriodicActivityUpdater implements Runnable {
        //-------------------------------------
        private ConfigStatePersister mConfigStatePersister;
        private IndexingOutputConfig mOutputConfig;
        private IndexInfo mIndexInfo;

        private int mGeneration;


        //-------------------------------------
        public PeriodicActivityUpdater(IndexingOutputConfig pOutputConfig, IndexInfo pIndexInfo, ConfigStatePersister pConfigStatePersister
                , int pGeneration) {
            mConfigStatePersister = pConfigStatePersister;
            mIndexInfo = pIndexInfo;
            mGeneration = pGeneration;
            mOutputConfig = pOutputConfig;
        }

        //-------------------------------------
        public ConfigStatePersister getConfigStatePersister() {
            return mConfigStatePersister;
        }

        //-------------------------------------
        public IndexInfo getIndexInfo() {
            return mIndexInfo;
        }

        //-------------------------------------
        protected IndexingOutputConfig getIOC() {
            return mOutputConfig;
        }

        //-------------------------------------
        protected int getGeneration() {
            return mGeneration;
        }

        //-------------------------------------
        @Override
        public void run() {
            try {
                // Each pass records activity first and then sleeps 30 seconds, so the first update
                // happens as soon as the thread starts. The loop ends on interruption, either at
                // this check or when sleep throws.
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        getConfigStatePersister().updateLastActivityTime(getIOC().getAbsoluteName(), getIndexInfo().getContentId(), getGeneration());
                        if (getIOC().isLoggingDebug()) {
                            getIOC().logDebug("PeriodicActivityUpdateThread updated last activity for " + getIndexInfo());
                        } // end if
                    } catch (IndexingException ie) {
                        // A failed update is logged and the loop continues; only interruption ends
                        // the thread.
                        getIOC().logError("Exception attempting to update last activity for IndexingOutputConfig: " +
                                getIOC().getAbsoluteName() + ", IndexInfo: " + getIndexInfo() + " and generation: " + getGeneration());
                        // keep going after a failed update
                    } // end try-catch

                    // sleep for 30 seconds
                    Thread.sleep(30000);
                } // end while
            } catch (InterruptedException ie) {
                if (getIOC().isLoggingDebug()) {
                    getIOC().logDebug("PeriodicActivityUpdateThread interrupted for " + getIndexInfo());
                } // end if
                // done
            } // end try-catch
        } // end run()
        //-------------------------------------
    } // end PeriodicActivityUpdater

}
