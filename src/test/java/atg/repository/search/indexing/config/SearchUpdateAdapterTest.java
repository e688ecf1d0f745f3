/*
 * Checks that the search update adapter turns a collector's output for each product into auxiliary
 * data load commands, batched two products at a time and limited to the sites of the index being
 * loaded. setUp builds five products and wires the adapter to them with a single price collector.
 * Each test then fetches the auxiliary data customization item and hands it the recording session
 * from AdapterFixtures. It then inspects the commands that session received. The response code the
 * session answers with decides whether the item goes on to the next batch.
 */
package atg.repository.search.indexing.config;

import static atg.search.adapter.AdapterFixtures.xpath;
import static atg.search.example.ExampleHost.addItem;
import static org.junit.jupiter.api.Assertions.assertEquals;

import atg.adapter.gsa.GSARepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.search.adapter.AdapterFixtures;
import atg.search.adapter.customization.CustomizationItem;
import atg.search.adapter.customization.CustomizationType;
import atg.search.adapter.loader.AcquireSessionStatus;
import atg.search.adapter.loader.LoaderCommandResponseCode;
import atg.search.adapter.loader.command.LoadAuxiliaryData;
import atg.search.index.IndexInfo;
import atg.search.multisite.SiteIndexInfo;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SearchUpdateAdapterTest {
  SearchUpdateAdapter mAdapter = new SearchUpdateAdapter();
  AdapterFixtures mSession = new AdapterFixtures();

  /** A collector of another module: each product's price, keyed by its id. */
  static class PriceCollector implements SearchUpdateCollector {
    public String getCollectorName() { return "price"; }
    public boolean isCollectorEnabled() { return true; }
    /**
     * Reads the product's price through the descriptor's repository and returns it as one float
     * output property keyed by the product id, so p3 yields key "p3" and value "30.0". A
     * repository failure is rethrown wrapped in SearchUpdateException.
     */
    public SearchUpdateOutputProperty[] processItem(String pId, RepositoryItemDescriptor pDesc) throws SearchUpdateException {
      SearchUpdateOutputProperty property = new SearchUpdateOutputProperty();
      property.setOutputName("price");
      property.setPropertyType(SearchUpdateOutputProperty.FLOAT);
      property.setKey(pId);
      try {
        property.setPropertyValue(String.valueOf(pDesc.getRepository().getItem(pId, "product").getPropertyValue("price")));
      }
      catch (RepositoryException e) {
        throw new SearchUpdateException(e);
      }
      return new SearchUpdateOutputProperty[] { property };
    }
  }

  /** Products p1..p5 priced 10..50; p5 is of site s2, the others of s1. Batches of two. */
  @BeforeEach
  void setUp() throws Exception {
    GSARepository products = new GSARepository();
    products.setDefinitionFile("atg/search/adapter/products.xml");
    for (int i = 1; i <= 5; i++)
      addItem(products, "product", "p" + i, "price", 10.0 * i, "siteIds", Set.of(i == 5 ? "s2" : "s1"));
    mAdapter.setIndexedRepository(products);
    mAdapter.setIndexedItemDescriptorName("product");
    mAdapter.setBatchItemDescriptorName("product");
    mAdapter.setIndexedIdPropertyName("id");
    // With a batch size of 2, the four products of site s1 fill exactly two commands.
    mAdapter.setBatchSize(2);
    mAdapter.setSearchUpdateHelper(new SearchUpdateHelper());
    mAdapter.setXMLGenerator(new SearchUpdateXMLGenerator());
    mAdapter.setCollectors(new SearchUpdateCollector[] { new PriceCollector() });
  }

  @Test
  void auxiliaryDataOfTheIndexSitesIsLoadedInBatches() throws Exception {
    mSession.mIndexInfo = new IndexInfo();
    // The index covers site s1 only, so p5 of site s2 is left out of the loaded batches.
    mSession.mIndexInfo.setSiteIndexInfo(new SiteIndexInfo(true, List.of("s1")));
    // The auto-apply enumeration answers the single item id "0" for the auxiliary data type.
    assertEquals(List.of("0"),
                 mAdapter.enumerateAutoApplyCustomizationItemsByTypeAndProject(CustomizationType.AUXILIARY_DATA, null));
    CustomizationItem item = mAdapter.getCustomizationItem(CustomizationType.AUXILIARY_DATA, "0");

    assertEquals(AcquireSessionStatus.EDone, item.acquireCustomizations(mSession.session()));
    assertEquals(2, mSession.mCommands.size());
    String first = ((LoadAuxiliaryData) mSession.mCommands.get(0)).getSpecificSearchEngineRequest().getFileContent();
    String second = ((LoadAuxiliaryData) mSession.mCommands.get(1)).getSpecificSearchEngineRequest().getFileContent();
    // Each property element holds its product id as text, which is why an XPath that selects a
    // property by name, type and value yields "p1".
    assertEquals("2", xpath(first, "count(/queryReport/propertyReport/property)"));
    assertEquals("p1", xpath(first, "//property[@name='price' and @type='float' and @value='10.0']"));
    assertEquals("p2", xpath(first, "//property[2]"));
    // The second batch carries p3 first and p4 with the value 40.0.
    assertEquals("p3 p4", xpath(second, "//property[1]") + " " + xpath(second, "//property[@value='40.0']"));

    // Asked directly for batch "4", the adapter gives XML with p5 alone, including the s2 product
    // that the site-limited load above skipped.
    String batch = mAdapter.getBatchXMLAsString("4");
    assertEquals("1", xpath(batch, "count(//property)"));
    assertEquals("p5", xpath(batch, "//property[@value='50.0']"));
  }

  @Test
  void loadingStopsAfterAFailedBatch() throws Exception {
    // Every command is answered as failed, and mIndexInfo stays unset in this test.
    mSession.mResponseCode = LoaderCommandResponseCode.EFailed;
    CustomizationItem item = mAdapter.getCustomizationItem(CustomizationType.AUXILIARY_DATA, "0");
    // The item gives up after the first failed batch, reports EError, and sends no second command.
    assertEquals(AcquireSessionStatus.EError, item.acquireCustomizations(mSession.session()));
    assertEquals(1, mSession.mCommands.size());
  }
}
