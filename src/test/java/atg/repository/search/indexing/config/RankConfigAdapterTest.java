/*
 * Tests RankConfigAdapter over the searchConfig items of a GSA refinement repository, for the
 * application "store". setUp adds a folder path Root/Shoes, a base configuration, a ranking
 * property, a configuration based on the base and filed under Shoes, and a configuration of
 * another application. The tests check which items are listed and found, the folder-path display
 * name, the XML that acquireCustomizations sends in its single LoadRankConfig command, and that a
 * failed response code makes the acquire throw. AdapterFixtures records the commands sent and
 * answers them with mResponseCode.
 */
package atg.repository.search.indexing.config;

import static atg.search.adapter.AdapterFixtures.xpath;
import static atg.search.example.ExampleHost.addItem;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import atg.adapter.gsa.GSARepository;
import atg.repository.RepositoryItem;
import atg.search.adapter.AdapterFixtures;
import atg.search.adapter.customization.CustomizationItem;
import atg.search.adapter.customization.CustomizationType;
import atg.search.adapter.exception.AdapterException;
import atg.search.adapter.exception.CustomizationItemNotFoundException;
import atg.search.adapter.loader.AcquireSessionStatus;
import atg.search.adapter.loader.LoaderCommandResponseCode;
import atg.search.adapter.loader.command.LoadRankConfig;
import atg.search.example.ExampleHost;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * mAdapter and the repository items are rebuilt before each test, while mSession lives for one
 * test instance.
 */
class RankConfigAdapterTest {
  RankConfigAdapter mAdapter;
  AdapterFixtures mSession = new AdapterFixtures();

  /** Two configurations of the store, one based on the other and in folder Root/Shoes, and one of an outlet. */
  @BeforeEach
  void setUp() throws Exception {
    // The adapter serves only configurations whose application is "store".
    mAdapter = new ExampleHost().addRankConfigs("store");
    GSARepository configs = (GSARepository) mAdapter.getRefinementRepository();
    RepositoryItem root = addItem(configs, "dimensionFolder", "f1", "displayName", "Root");
    // Shoes sits under Root, so a configuration filed in Shoes is displayed under "/Root/Shoes".
    RepositoryItem shoes = addItem(configs, "dimensionFolder", "f2", "displayName", "Shoes",
                                   "parentDimensionFolders", Set.of(root));
    RepositoryItem base = addItem(configs, "searchConfig", "sc0", "displayName", "Default", "application", "store");
    // Weight 40 and a value rank of 3 for red, which the XML assertions read back.
    RepositoryItem price = addItem(configs, "rankingProperty", "rp1", "propertyName", "price", "weight", 40,
                                   "valueRanks", Map.of("red", 3));
    addItem(configs, "searchConfig", "sc1", "displayName", "Summer", "application", "store", "baseSearchConfig", base,
            "parentDimensionFolders", Set.of(shoes), "rankingProperties", List.of(price));
    // Of the "outlet" application, so the store adapter neither lists nor finds it.
    addItem(configs, "searchConfig", "sc2", "displayName", "Clearance", "application", "outlet");
  }

  @Test
  void rankConfigItemLoadsTheXmlOfItsConfigurationAndBase() throws Exception {
    // Only sc0 and sc1 are listed; a null project places no further limit on the list.
    assertEquals(List.of("sc0", "sc1"),
                 mAdapter.enumerateAutoApplyCustomizationItemsByTypeAndProject(CustomizationType.RANK_CONFIG, null));
    CustomizationItem item = mAdapter.getCustomizationItem(CustomizationType.RANK_CONFIG, "sc1");
    assertEquals("/Root/Shoes/Summer", item.getDisplayName());

    // Acquiring sends exactly one command, whose file content is the configuration's XML.
    assertEquals(AcquireSessionStatus.EDone, item.acquireCustomizations(mSession.session()));
    String xml = ((LoadRankConfig) mSession.mCommands.get(0)).getSpecificSearchEngineRequest().getFileContent();
    assertEquals(1, mSession.mCommands.size());
    assertEquals("Summer", xpath(xml, "/searchConfiguration[@id='sc1']/@displayName"));
    assertEquals("store", xpath(xml, "/searchConfiguration/property[@name='application']"));
    assertEquals("40", xpath(xml, "//property[@name='rankingProperties']/item[@id='rp1']/property[@name='weight']"));
    assertEquals("3", xpath(xml, "//property[@name='valueRanks']/entry[@key='red']"));
    // The base is written inline as a baseSearchConfiguration element, with its own properties.
    assertEquals("Default", xpath(xml, "/searchConfiguration/baseSearchConfiguration[@id='sc0']/property[@name='displayName']"));
    // Neither the base reference nor the folder set appears as a property in the XML.
    assertEquals("0", xpath(xml, "count(//property[@name='baseSearchConfig' or @name='parentDimensionFolders'])"));
  }

  @Test
  void onlyConfigurationsOfTheApplicationAreFoundAndAFailedLoadFails() throws Exception {
    assertThrows(CustomizationItemNotFoundException.class,
                 () -> mAdapter.getCustomizationItem(CustomizationType.RANK_CONFIG, "sc2"));
    // A rank configuration's id is not found under the SITES_CONFIG type.
    assertThrows(CustomizationItemNotFoundException.class,
                 () -> mAdapter.getCustomizationItem(CustomizationType.SITES_CONFIG, "sc1"));

    // Every command is now answered as failed, so acquire throws after sending its one command.
    mSession.mResponseCode = LoaderCommandResponseCode.EFailed;
    CustomizationItem item = mAdapter.getCustomizationItem(CustomizationType.RANK_CONFIG, "sc0");
    assertThrows(AdapterException.class, () -> item.acquireCustomizations(mSession.session()));
    assertEquals(1, mSession.mCommands.size());
  }
}
