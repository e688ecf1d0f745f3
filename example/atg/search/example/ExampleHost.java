package atg.search.example;

import atg.adapter.gsa.GSARepository;
import atg.multisite.SiteManager;
import atg.nucleus.DelayedResolver;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.rql.RqlStatement;
import atg.repository.search.config.admin.SearchConfigurationPropertyManager;
import atg.repository.search.indexing.BulkLoaderImpl;
import atg.repository.search.indexing.ConfigAndRepositoryPersister;
import atg.repository.search.indexing.ConfigStatePersister;
import atg.repository.search.indexing.DocumentSubmitter;
import atg.repository.search.indexing.IncrementalItemQueue;
import atg.repository.search.indexing.IncrementalLoaderImpl;
import atg.repository.search.indexing.IndexingOutputConfig;
import atg.repository.search.indexing.IndexingPeriodicService;
import atg.repository.search.indexing.ManualIndexRequest;
import atg.repository.search.indexing.ManualIndexRequestImpl;
import atg.repository.search.indexing.PropertyAccessorImpl;
import atg.repository.search.indexing.config.RankConfigAdapter;
import atg.repository.search.indexing.config.SearchConfigurationXMLGenerator;
import atg.repository.search.indexing.listener.QueueingPropertiesChangeListener;
import atg.search.multisite.SiteAssociationAdapter;
import atg.search.multisite.SiteIndexInfoService;
import atg.service.lockmanager.ClientLockManager;
import atg.service.scheduler.Scheduler;
import atg.service.util.CurrentDate;
import atg.xml.XMLFile;
import atg.xml.jaxb.JaxbInvoker;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.transaction.TransactionManager;
import javax.transaction.xa.XAException;

import org.apache.geronimo.transaction.manager.TransactionManagerImpl;

/**
 * Does the host's part for the example and the tests: creates the Nucleus, creates and configures
 * the components as the container would from their configuration, registers them under
 * /atg/search/example/ and starts them. Data files are read from example/atg/search/example/,
 * relative to the project's root.
 */
public class ExampleHost {
  public static final String FOLDER = "/atg/search/example/";
  public static final String DATA = "example/atg/search/example/";

  private final Nucleus mNucleus = new Nucleus();
  private final Scheduler mScheduler = new Scheduler();
  private BulkLoaderImpl mBulkLoader;

  /**
   * Creates a Nucleus, makes it the process's global one and registers the module's shared
   * components at the paths the module resolves by default.
   */
  public ExampleHost() throws ServiceException {
    Nucleus.setGlobalNucleus(mNucleus);
    mNucleus.addComponent("/atg/search/repository/DefaultPropertyAccessor", new PropertyAccessorImpl());
  }

  public Nucleus getNucleus() {
    return mNucleus;
  }

  /** Registers pComponent under the example folder and returns it. */
  public <T> T add(String pName, T pComponent) throws ServiceException {
    mNucleus.addComponent(FOLDER + pName, pComponent);
    return pComponent;
  }

  /** An in-memory repository read from pDefinitionFile (a file or class-path resource), registered as pName. */
  public GSARepository addRepository(String pName, String pDefinitionFile) throws ServiceException {
    GSARepository repository = new GSARepository();
    repository.setDefinitionFile(pDefinitionFile);
    return add(pName, repository);
  }

  /** The Catalog repository, read from catalog.xml. */
  public GSARepository addCatalog() throws ServiceException {
    return addRepository("Catalog", DATA + "catalog.xml");
  }

  /** The bulk loader the configurations share, registered on first use. */
  public BulkLoaderImpl getBulkLoader() throws ServiceException {
    if (mBulkLoader == null) {
      mBulkLoader = new BulkLoaderImpl();
      mBulkLoader.setJaxbUnmarshaller(new JaxbInvoker());
      mBulkLoader.setCurrentDate(new CurrentDate());
      add("BulkLoader", mBulkLoader);
    }
    return mBulkLoader;
  }

  /** An IndexingOutputConfig for an index definition file (a file or class-path resource). */
  public IndexingOutputConfig addConfig(String pName, String pDefinitionFile, DocumentSubmitter pSubmitter)
    throws ServiceException, RemoteException {
    IndexingOutputConfig config = new IndexingOutputConfig();
    config.setDefinitionFile(new XMLFile(pDefinitionFile));
    config.setBulkLoader(getBulkLoader());
    config.setDocumentSubmitter(pSubmitter);
    // loads are run by the example, not by a schedule
    config.setEnableScheduledBulkLoading(false);
    return add(pName, config);
  }

  /**
   * Incremental loading for pConfig (addIncrementalLoader with a queue of the module's itemChanged
   * records) and a listener that queues a changed SKU's product (parentProduct). pConfig is
   * monitored once started.
   */
  public IncrementalLoaderImpl addIncrementalLoading(IndexingOutputConfig pConfig)
    throws ServiceException, RepositoryException, XAException {
    IncrementalItemQueue queue = new IncrementalItemQueue();
    queue.setItemDescriptorName("itemChanged");
    IncrementalLoaderImpl loader = addIncrementalLoader(queue);
    pConfig.setIncrementalLoader(loader);
    pConfig.setEnableIncrementalLoading(true);

    QueueingPropertiesChangeListener skus = new QueueingPropertiesChangeListener();
    skus.setRepository(new DelayedResolver<>(FOLDER + "Catalog"));
    skus.setItemDescriptorName("sku");
    skus.setReferencingPropertyToIndexedRepositoryAndType(Map.of("parentProduct", FOLDER + "Catalog:product"));
    skus.setIncrementalLoader(loader);
    add("SkuChangeListener", skus);
    return loader;
  }

  /**
   * The incremental loader around pQueue, with the components it needs: the module's own
   * repository (its definition ships with the module), the persisters, the periodic service (on
   * the host's scheduler, without a schedule until one is set). The queue is also handed to the
   * bulk loader, which clears it after a full load.
   */
  public IncrementalLoaderImpl addIncrementalLoader(IncrementalItemQueue pQueue)
    throws ServiceException, RepositoryException, XAException {
    TransactionManager transactionManager = new TransactionManagerImpl();
    mScheduler.setTransactionManager(transactionManager);
    GSARepository repository =
      addRepository("IndexingRepository", "atg/repository/search/indexing/indexingRepository.xml");
    repository.setTransactionManager(transactionManager);
    ConfigStatePersister state = add("ConfigStatePersister", configStatePersister(repository));

    ConfigAndRepositoryPersister pairs = new ConfigAndRepositoryPersister();
    pairs.setRepository(repository);
    pairs.setTransactionManager(transactionManager);
    pairs.setConfigAndRepositorySearchStatement(
      RqlStatement.parseRqlStatement("configPath = ?0 AND contentId = ?1 AND repositoryPath = ?2"));
    pairs.setConfigAndContentIdSearchStatement(RqlStatement.parseRqlStatement("configPath = ?0 AND contentId = ?1"));
    add("ConfigAndRepositoryPersister", pairs);

    pQueue.setRepository(repository);
    pQueue.setTransactionManager(transactionManager);
    pQueue.setConfigStatePersister(state);
    pQueue.setConfigAndRepositoryPersister(pairs);
    pQueue.setQueueInSeparateThread(false);
    pQueue.setDeleteChangesInBackgroundThread(false);
    add("IncrementalItemQueue", pQueue);

    IncrementalLoaderImpl loader = new IncrementalLoaderImpl();
    IndexingPeriodicService periodic = new IndexingPeriodicService();
    loader.setConfigStatePersister(state);
    loader.setIncrementalItemQueue(pQueue);
    loader.setCurrentDate(new CurrentDate());
    loader.setIndexingPeriodicService(periodic);
    add("IncrementalLoader", loader);
    periodic.setConfigStatePersister(state);
    periodic.setIncrementalLoader(loader);
    periodic.setScheduler(mScheduler);
    add("IndexingPeriodicService", periodic);

    getBulkLoader().setConfigStatePersister(state);
    getBulkLoader().setIncrementalItemQueue(pQueue);
    return loader;
  }

  /** A ConfigStatePersister, not registered yet, of the configuration states in pRepository (the module's own). */
  public static ConfigStatePersister configStatePersister(GSARepository pRepository) {
    ConfigStatePersister state = new ConfigStatePersister();
    state.setRepository(pRepository);
    state.setItemDescriptorName("configState");
    state.setClientLockManager(new ClientLockManager());
    state.setTransactionManager(pRepository.getTransactionManager());
    state.setRefreshCurrentGenerationMsecs(0);
    return state;
  }

  /**
   * Configures pRequest as a manual index request of pConfig over the catalog's products with one
   * string parameter, described by the keys manualIndexRequest.&lt;name&gt;(.&lt;parameter&gt;) of
   * atg.search.Resources; registers it under pName and adds it to pConfig's manualIndexRequests.
   */
  public <T extends ManualIndexRequestImpl> T addManualIndexRequest(IndexingOutputConfig pConfig, String pName,
                                                                    T pRequest, String pParameter) throws ServiceException {
    String key = "manualIndexRequest." + Character.toLowerCase(pName.charAt(0)) + pName.substring(1);
    pRequest.setIndexingOutputConfig(pConfig);
    pRequest.setIncrementalLoader((IncrementalLoaderImpl) pConfig.getIncrementalLoader());
    pRequest.setRepository((Repository) mNucleus.resolveName(FOLDER + "Catalog"));
    pRequest.setItemDescriptorName("product");
    pRequest.setDescriptionKey(key);
    pRequest.setParameterNames(List.of(pParameter));
    pRequest.setParameterTypes(List.of("string"));
    pRequest.setParameterDescriptionKeys(Map.of(pParameter, key + "." + pParameter));
    List<ManualIndexRequest> requests = new ArrayList<>();
    if (pConfig.getManualIndexRequests() != null)
      requests.addAll(Arrays.asList(pConfig.getManualIndexRequests()));
    requests.add(pRequest);
    pConfig.setManualIndexRequests(requests.toArray(new ManualIndexRequest[0]));
    return add(pName, pRequest);
  }

  /**
   * The sites, read from sites.xml into SiteRepository, for the SiteManager (multisite or not),
   * the SiteIndexInfoService at the path configurations resolve it by, and the
   * SiteAssociationAdapter, which is returned.
   */
  public SiteAssociationAdapter addSites(boolean pMultisite) throws ServiceException {
    SiteManager manager = new SiteManager();
    manager.setSiteRepository(addRepository("SiteRepository", DATA + "sites.xml"));
    manager.setMultisiteEnabled(pMultisite);
    SiteIndexInfoService service = new SiteIndexInfoService();
    service.setSiteManager(manager);
    mNucleus.addComponent(IndexingOutputConfig.DEFAULT_SITE_INDEX_INFO_SERVICE, service);
    SiteAssociationAdapter adapter = new SiteAssociationAdapter();
    adapter.setSiteIndexInfoService(service);
    return add("SiteAssociationAdapter", adapter);
  }

  /** The search configurations, read from searchconfig.xml, and the RankConfigAdapter of pApplication's. */
  public RankConfigAdapter addRankConfigs(String pApplication) throws ServiceException {
    RankConfigAdapter adapter = new RankConfigAdapter();
    adapter.setRefinementRepository(addRepository("SearchConfigRepository", DATA + "searchconfig.xml"));
    adapter.setApplicationName(pApplication);
    adapter.setSearchConfigurationPropertyManager(new SearchConfigurationPropertyManager());
    adapter.setSearchConfigurationXMLGenerator(new SearchConfigurationXMLGenerator());
    return add("RankConfigAdapter", adapter);
  }

  /** Starts every registered component, then runs the post-startup actions. */
  public void start() {
    mNucleus.startup();
  }

  /** Stops the components in reverse order, and the scheduler. */
  public void stop() {
    mNucleus.shutdown();
    mScheduler.shutdown();
  }

  /**
   * Fills the catalog: two categories, five SKUs and four products: prod1 to prod3 with a category
   * and SKUs (prod3 discontinued), prod4 with neither. Each SKU refers back to its parentProduct.
   */
  public static List<RepositoryItem> addProducts(MutableRepository pCatalog) throws RepositoryException {
    RepositoryItem shoes = addItem(pCatalog, "category", "cat1", "name", "Shoes");
    RepositoryItem bags = addItem(pCatalog, "category", "cat2", "name", "Bags");
    List<RepositoryItem> products = new ArrayList<>();
    products.add(addItem(pCatalog, "product", "prod1", "displayName", "Trail Runner",
      "description", "<p>Light <b>trail</b> shoe</p>", "brand", "Acme",
      "keywords", Arrays.asList("trail", "running", "trail"), "parentCategory", shoes,
      "childSKUs", Arrays.asList(addItem(pCatalog, "sku", "sku1", "displayName", "Trail Runner 42", "color", "rd", "price", 89.0),
                                 addItem(pCatalog, "sku", "sku2", "displayName", "Trail Runner 44", "color", "blue", "price", 99.5))));
    products.add(addItem(pCatalog, "product", "prod2", "displayName", "City Walker",
      "description", "Smart shoe for the city", "brand", "Bolt",
      "keywords", Arrays.asList("city"), "parentCategory", shoes,
      "childSKUs", Arrays.asList(addItem(pCatalog, "sku", "sku3", "displayName", "City Walker 40", "color", "black", "price", 120.0))));
    products.add(addItem(pCatalog, "product", "prod3", "displayName", "Day Pack",
      "description", "A bag for one day", "brand", "Acme", "discontinued", true,
      "keywords", Arrays.asList("bag", "hiking"), "parentCategory", bags,
      "childSKUs", Arrays.asList(addItem(pCatalog, "sku", "sku4", "displayName", "Day Pack green", "color", "green", "price", 45.0),
                                 addItem(pCatalog, "sku", "sku5", "displayName", "Day Pack grey", "color", "grey", "price", 45.0))));
    products.add(addItem(pCatalog, "product", "prod4", "displayName", "Gift Card",
      "description", "Any amount", "brand", "Acme"));
    for (RepositoryItem product : products) {
      for (Object sku : (List<?>) product.getPropertyValue("childSKUs"))
        update(pCatalog, "sku", ((RepositoryItem) sku).getRepositoryId(), "parentProduct", product);
    }
    return products;
  }

  /** Creates, fills and adds one item; pValues alternate property names and values. */
  public static RepositoryItem addItem(MutableRepository pRepository, String pType, String pId, Object... pValues)
    throws RepositoryException {
    MutableRepositoryItem item = pRepository.createItem(pId, pType);
    for (int i = 0; i < pValues.length; i += 2)
      item.setPropertyValue((String) pValues[i], pValues[i + 1]);
    return pRepository.addItem(item);
  }

  /** Sets one property of an item through getItemForUpdate and updateItem. */
  public static void update(MutableRepository pRepository, String pType, String pId, String pProperty, Object pValue)
    throws RepositoryException {
    MutableRepositoryItem item = pRepository.getItemForUpdate(pId, pType);
    item.setPropertyValue(pProperty, pValue);
    pRepository.updateItem(item);
  }
}
