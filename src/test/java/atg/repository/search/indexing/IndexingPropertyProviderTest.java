/*
 * Checks what IndexingPropertyProvider reports for the product definition in product-index.xml:
 * meta properties with their display names, optionally filtered by type, and text properties
 * listed separately. It also checks how FieldVariableRankingProperty keys those text properties.
 */
package atg.repository.search.indexing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import atg.repository.search.MetaProperty;
import atg.repository.search.indexing.config.FieldVariableRankingProperty;
import atg.search.example.ExampleHost;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * setUp gives the provider its configuration before the host starts it, and tearDown stops the
 * host after every test.
 */
class IndexingPropertyProviderTest {
  ExampleHost mHost;
  IndexingPropertyProvider mProvider = new IndexingPropertyProvider();

  /** The host starts the catalog, a configuration of product-index.xml and the provider over it. */
  @BeforeEach
  void setUp() throws Exception {
    mHost = new ExampleHost();
    mHost.addRepository("Products", "atg/search/adapter/products.xml");
    mProvider.setIndexingOutputConfig(mHost.addConfig("ProductOutputConfig", "atg/search/adapter/product-index.xml", null));
    mHost.add("IndexingPropertyProvider", mProvider);
    mHost.start();
  }

  @AfterEach
  void tearDown() {
    mHost.stop();
  }

  /**
   * Maps each property's name to its display name in a TreeMap; if two properties share a name,
   * the later one wins.
   */
  static Map<String, String> displayNames(Set<MetaProperty> pProperties) {
    Map<String, String> names = new TreeMap<>();
    for (MetaProperty property : pProperties)
      names.put(property.getName(), property.getDisplayName());
    return names;
  }

  @Test
  void metaAndTextPropertiesAreListedWithDisplayNamesAndKeyedForRanking() {
    // A null type set applies no filter, and properties reached through a reference get display
    // names such as "Category -> Id".
    assertEquals(Map.of("$repositoryId", "Id", "price", "Price", "parentCategory.$repositoryId", "Category -> Id",
                        "category", "Category -> Name"), displayNames(mProvider.getProperties(null)));
    // Only price is of type float.
    assertEquals(Map.of("price", "Price"), displayNames(mProvider.getProperties(Set.of("float"))));
    assertEquals(Map.of("description", "Description"), displayNames(mProvider.getTextProperties(null)));

    FieldVariableRankingProperty field = new FieldVariableRankingProperty();
    field.setIndexingPropertyProvider(mProvider);
    // Each text property is keyed as "role:" followed by its name, and its display name is the
    // value.
    assertEquals(Map.of("role:description", "Description"), field.getValueResourceMap());
  }
}
