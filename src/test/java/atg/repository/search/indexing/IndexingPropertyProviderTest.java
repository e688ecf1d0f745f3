package atg.repository.search.indexing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import atg.adapter.gsa.GSARepository;
import atg.nucleus.Nucleus;
import atg.repository.search.MetaProperty;
import atg.repository.search.indexing.config.FieldVariableRankingProperty;
import atg.xml.XMLFile;
import atg.xml.jaxb.JaxbInvoker;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class IndexingPropertyProviderTest {
  Nucleus mNucleus = new Nucleus();
  IndexingPropertyProvider mProvider = new IndexingPropertyProvider();

  /** The container starts the catalog, a configuration of product-index.xml and the provider over it. */
  @BeforeEach
  void setUp() throws Exception {
    Nucleus.setGlobalNucleus(mNucleus);
    GSARepository products = new GSARepository();
    products.setDefinitionFile("atg/search/adapter/products.xml");
    mNucleus.addComponent("/test/Products", products);
    BulkLoaderImpl bulkLoader = new BulkLoaderImpl();
    bulkLoader.setJaxbUnmarshaller(new JaxbInvoker());
    mNucleus.addComponent("/test/BulkLoader", bulkLoader);
    IndexingOutputConfig config = new IndexingOutputConfig();
    config.setDefinitionFile(new XMLFile("atg/search/adapter/product-index.xml"));
    config.setBulkLoader(bulkLoader);
    config.setEnableScheduledBulkLoading(false);
    mNucleus.addComponent("/test/ProductOutputConfig", config);
    mProvider.setIndexingOutputConfig(config);
    mNucleus.addComponent("/test/IndexingPropertyProvider", mProvider);
    mNucleus.startup();
  }

  @AfterEach
  void tearDown() {
    mNucleus.shutdown();
  }

  static Map<String, String> displayNames(Set<MetaProperty> pProperties) {
    Map<String, String> names = new TreeMap<>();
    for (MetaProperty property : pProperties)
      names.put(property.getName(), property.getDisplayName());
    return names;
  }

  @Test
  void metaAndTextPropertiesAreListedWithDisplayNamesAndKeyedForRanking() {
    assertEquals(Map.of("$repositoryId", "Id", "price", "Price", "parentCategory.$repositoryId", "Category -> Id",
                        "category", "Category -> Name"), displayNames(mProvider.getProperties(null)));
    assertEquals(Map.of("price", "Price"), displayNames(mProvider.getProperties(Set.of("float"))));
    assertEquals(Map.of("description", "Description"), displayNames(mProvider.getTextProperties(null)));

    FieldVariableRankingProperty field = new FieldVariableRankingProperty();
    field.setIndexingPropertyProvider(mProvider);
    assertEquals(Map.of("role:description", "Description"), field.getValueResourceMap());
  }
}
