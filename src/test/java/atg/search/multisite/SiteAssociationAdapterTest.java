/*
 * Tests the SiteAssociationAdapter that the example host adds with addSites(true). The adapter
 * enumerates one SITES_CONFIG customization item per content set. Acquiring an item through an
 * AdapterFixtures session records a LoadSites command holding the sites of that content set. setUp
 * stores three sites: s1 has no contentSetId, while s2 and s3 share "outlet". The tests cover the
 * multisite case, a site manager with multisite turned off, and a load answered with EAborted.
 */
package atg.search.multisite;

import static atg.search.example.ExampleHost.addItem;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.adapter.gsa.GSARepository;
import atg.search.adapter.AdapterFixtures;
import atg.search.adapter.customization.ComparableCustomizationItem;
import atg.search.adapter.customization.CompareCustomCommandResult;
import atg.search.adapter.customization.CustomizationItem;
import atg.search.adapter.customization.CustomizationType;
import atg.search.adapter.exception.AdapterException;
import atg.search.adapter.loader.AcquireSessionStatus;
import atg.search.adapter.loader.LoaderCommandResponseCode;
import atg.search.adapter.loader.command.LoadSites;
import atg.search.example.ExampleHost;
import atg.search.index.IndexInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SiteAssociationAdapterTest {
  SiteAssociationAdapter mAdapter;
  SiteIndexInfoService mService;
  GSARepository mSites;
  AdapterFixtures mSession = new AdapterFixtures();

  /** The main store indexes in the default content set; two outlets share the content set "outlet". */
  @BeforeEach
  void setUp() throws Exception {
    ExampleHost host = new ExampleHost();
    mAdapter = host.addSites(true);
    mService = mAdapter.getSiteIndexInfoService();
    mSites = (GSARepository) host.getNucleus().resolveName(ExampleHost.FOLDER + "SiteRepository");
    addItem(mSites, "siteConfiguration", "s1", "name", "Main Store");
    addItem(mSites, "siteConfiguration", "s2", "name", "Outlet", "contentSetId", "outlet");
    addItem(mSites, "siteConfiguration", "s3", "name", "Outlet EU", "contentSetId", "outlet");
  }

  @Test
  void siteAssociationItemLoadsTheSitesOfItsContentSet() throws Exception {
    // s1, having no contentSetId, falls into the default content set, and the two outlet sites add
    // a single entry, so the list has two ids with the default first.
    assertEquals(List.of(IndexInfo.DEFAULT_CONTENT_ID, "outlet"),
                 mAdapter.enumerateAutoApplyCustomizationItemsByTypeAndProject(CustomizationType.SITES_CONFIG, null));
    CustomizationItem item = mAdapter.getCustomizationItem(CustomizationType.SITES_CONFIG, "outlet");

    // The session records each command it is sent in mCommands, so the LoadSites read next is the
    // one this acquire produced.
    assertEquals(AcquireSessionStatus.EDone, item.acquireCustomizations(mSession.session()));
    LoadSites command = (LoadSites) mSession.mCommands.get(0);
    assertTrue(command.isMultisite());
    assertEquals("outlet", command.getContentSetId());
    // The command holds only the sites of its own content set, as a map from site id to site name;
    // s1 is left out.
    assertEquals(Map.of("s2", "Outlet", "s3", "Outlet EU"), command.getSites());

    IndexInfo index = new IndexInfo();
    index.setSiteIndexInfo(new SiteIndexInfo());
    // The SiteIndexInfo filled by the service is not limited to a content set: it holds the ids of
    // all three sites.
    mService.populateSiteIndexInfo(index.getSiteIndexInfo());
    assertTrue(index.getSiteIndexInfo().isMultisite());
    assertEquals(Set.of("s1", "s2", "s3"), index.getSiteIndexInfo().getSiteIDs());

    // a renamed site changes the command of its content set
    ExampleHost.update(mSites, "siteConfiguration", "s3", "name", "Outlet Europe");
    // A fresh item is fetched after the rename so that it reads the new name. checkCommandChanged
    // compares the command that item would send now with the old one, and the changed command is
    // found under its content set id.
    CompareCustomCommandResult result = ((ComparableCustomizationItem) mAdapter
      .getCustomizationItem(CustomizationType.SITES_CONFIG, "outlet")).checkCommandChanged(command);
    assertFalse(result.isEquals());
    assertEquals(Map.of("s2", "Outlet", "s3", "Outlet Europe"),
                 ((LoadSites) result.getChangedCommandsPerLPMap().get("outlet")).getSites());
  }

  @Test
  void withoutMultisiteOnlyTheDefaultContentSetIsLoadedWithoutSites() throws Exception {
    // With multisite off, the enumeration shrinks to the default content set, and its command
    // carries neither a content set id nor a sites map.
    mService.getSiteManager().setMultisiteEnabled(false);
    assertEquals(List.of(IndexInfo.DEFAULT_CONTENT_ID),
                 mAdapter.enumerateAutoApplyCustomizationItemsByTypeAndProject(CustomizationType.SITES_CONFIG, null));
    mAdapter.getCustomizationItem(CustomizationType.SITES_CONFIG, IndexInfo.DEFAULT_CONTENT_ID)
      .acquireCustomizations(mSession.session());
    LoadSites command = (LoadSites) mSession.mCommands.get(0);
    assertFalse(command.isMultisite());
    assertNull(command.getContentSetId());
    assertNull(command.getSites());
  }

  @Test
  void aFailedLoadFails() throws Exception {
    // The fixture's commands now get EAborted as their response, so acquiring must throw
    // AdapterException rather than return a status.
    mSession.mResponseCode = LoaderCommandResponseCode.EAborted;
    CustomizationItem item = mAdapter.getCustomizationItem(CustomizationType.SITES_CONFIG, "outlet");
    assertThrows(AdapterException.class, () -> item.acquireCustomizations(mSession.session()));
  }
}
