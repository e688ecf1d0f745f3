package atg.search.example;

import atg.adapter.gsa.GSARepository;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.search.indexing.BulkLoaderImpl;
import atg.repository.search.indexing.DocumentSubmitter;
import atg.repository.search.indexing.IndexingOutputConfig;
import atg.repository.search.indexing.PropertyAccessorImpl;
import atg.service.util.CurrentDate;
import atg.xml.XMLFile;
import atg.xml.jaxb.JaxbInvoker;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

  /** The Catalog repository, read from catalog.xml. */
  public GSARepository addCatalog() throws ServiceException {
    GSARepository catalog = new GSARepository();
    catalog.setDefinitionFile(DATA + "catalog.xml");
    return add("Catalog", catalog);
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

  /** An IndexingOutputConfig for an index definition file of the example folder. */
  public IndexingOutputConfig addConfig(String pName, String pDefinitionFile, DocumentSubmitter pSubmitter)
    throws ServiceException, RemoteException {
    IndexingOutputConfig config = new IndexingOutputConfig();
    config.setDefinitionFile(new XMLFile(DATA + pDefinitionFile));
    config.setBulkLoader(getBulkLoader());
    config.setDocumentSubmitter(pSubmitter);
    // loads are run by the example, not by a schedule
    config.setEnableScheduledBulkLoading(false);
    return add(pName, config);
  }

  /** Starts every registered component, then runs the post-startup actions. */
  public void start() {
    mNucleus.startup();
  }

  public void stop() {
    mNucleus.shutdown();
  }

  /**
   * Fills the catalog: two categories, five SKUs and four products: prod1 to prod3 with a category
   * and SKUs (prod3 discontinued), prod4 with neither.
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
}
