/*
 * Builds a product and a category indexing configuration in ExampleHost, then runs each job in
 * turn from main and prints its outcome. Every component is registered before host.start(), and
 * the catalog, site and search configuration items are added only after it. The product
 * configuration is shared by all later steps: its submitter switches from files to the console
 * before the incremental rounds. Its incremental loader and queue, built by addIncrementalLoading,
 * carry both catalog changes and manual requests into processQueuedIncrementalUpdates.
 */
package atg.search.example;

import atg.adapter.gsa.GSARepository;
import atg.nucleus.GenericService;
import atg.repository.search.indexing.BulkLoaderResults;
import atg.repository.search.indexing.IncrementalLoaderImpl;
import atg.repository.search.indexing.IndexingOutputConfig;
import atg.repository.search.indexing.IndexingPeriodicService;
import atg.repository.search.indexing.ManualIndexRequestIdList;
import atg.repository.search.indexing.ManualIndexRequestRql;
import atg.repository.search.indexing.MultiConfigLoader;
import atg.repository.search.indexing.config.RankConfigAdapter;
import atg.repository.search.indexing.submitter.ConsoleDocumentSubmitter;
import atg.repository.search.indexing.submitter.FileDocumentSubmitter;
import atg.search.adapter.customization.CustomizationType;
import atg.search.multisite.SiteAssociationAdapter;
import atg.service.scheduler.PeriodicSchedule;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Starts the module in the example host and runs its jobs: a bulk load of the products to one
 * file per product, the test document of one product, an incremental round after changes to the
 * catalog, a manual index request and the round that indexes its items, a MultiConfigLoader
 * session over the product and category definitions to the console, and the content sets and
 * rank configurations the customization adapters find. Given a port, it then serves the admin
 * pages on the loopback address, with an incremental round every 5 seconds, until stopped.
 * Usage: IndexingExample [output folder [port]], default target/example-documents and no server.
 */
public class IndexingExample {

  public static void main(String[] pArgs) throws Exception {
    File folder = new File(pArgs.length > 0 ? pArgs[0] : "target/example-documents");
    // -1 means no admin server; 0 still passes the port >= 0 test and lets AdminServer pick a free
    // port.
    int port = (pArgs.length > 1) ? Integer.parseInt(pArgs[1]) : -1;
    // An existing folder is accepted as is; mkdirs is tried only when the folder is missing, and
    // its failure stops the run.
    if (!folder.isDirectory() && !folder.mkdirs())
      throw new IllegalArgumentException("Cannot create output folder " + folder);

    ExampleHost host = new ExampleHost();
    GSARepository catalog = host.addCatalog();
    FileDocumentSubmitter files = new FileDocumentSubmitter();
    files.setBaseDirectory(folder);
    // Naming by repository id gives one file per product, and overwriting lets a rerun reuse the
    // same folder.
    files.setNameByRepositoryId(true);
    files.setOverwriteExistingFiles(true);
    host.add("FileDocumentSubmitter", files);
    ConsoleDocumentSubmitter console = host.add("ConsoleDocumentSubmitter", new ConsoleDocumentSubmitter());
    IndexingOutputConfig products = host.addConfig("ProductOutputConfig", ExampleHost.DATA + "product-index.xml", files);
    IndexingOutputConfig categories = host.addConfig("CategoryOutputConfig", ExampleHost.DATA + "category-index.xml", console);
    // One session covers both configurations, with its documents going to the console rather than
    // to the product files.
    MultiConfigLoader multi = new MultiConfigLoader();
    multi.setIndexingOutputConfigs(new IndexingOutputConfig[] { products, categories });
    multi.setDocumentSubmitter(console);
    host.add("MultiConfigLoader", multi);
    // Only the product configuration gets incremental loading, so only its changes are queued and
    // indexed in the rounds below.
    IncrementalLoaderImpl incremental = host.addIncrementalLoading(products);
    ManualIndexRequestRql byColor = new ManualIndexRequestRql();
    // ?0 is bound to the request's single parameter, color, when items are queued.
    byColor.setRql("childSKUs.color = ?0 AND NOT discontinued = true");
    host.addManualIndexRequest(products, "ProductsByColor", byColor, "color");
    host.addManualIndexRequest(products, "ProductsById", new ManualIndexRequestIdList(), "ids");
    SiteAssociationAdapter sites = host.addSites(true);
    RankConfigAdapter rankConfigs = host.addRankConfigs("store");
    host.start();
    ExampleHost.addProducts(catalog);
    addSitesAndSearchConfigs(host);

    System.out.println("== Bulk load of " + products.getAbsoluteName() + " to " + folder);
    BulkLoaderResults results = products.bulkLoad();
    System.out.println("successful: " + results.isSuccessful());
    // The folder is known to be a directory here, and sorting keeps the listing in the same order
    // from run to run.
    String[] names = folder.list();
    Arrays.sort(names);
    for (String name : names)
      System.out.println("  " + new File(folder, name));

    System.out.println("== Test document for prod1");
    for (String document : products.generateTestDocument("prod1"))
      System.out.println(document);

    System.out.println("== Incremental round to the console: prod1 described anew, prod5 added, prod2 removed,"
                       + " sku4 renamed (not indexed: the SKU listener queues its product prod3)");
    // From here on, product documents print to the console instead of going to files.
    products.setDocumentSubmitter(console);
    ExampleHost.update(catalog, "product", "prod1", "description", "<p>Light <b>trail</b> shoe, now waterproof</p>");
    ExampleHost.addItem(catalog, "product", "prod5", "displayName", "Rain Jacket", "description", "Packable jacket",
                        "brand", "Bolt", "keywords", List.of("rain"));
    catalog.removeItem("prod2", "product");
    ExampleHost.update(catalog, "sku", "sku4", "displayName", "Day Pack olive");
    System.out.println("successful: " + products.processQueuedIncrementalUpdates().isSuccessful());

    System.out.println("== Manual index request ProductsByColor (" + byColor.getRql() + ") with color blue");
    // With color blue, only sku2 matches, and its product prod1 is not discontinued, so prod1 is
    // what the next round indexes.
    System.out.println("queued: " + byColor.queueItems(List.of("blue")) + "; the next incremental round:");
    System.out.println("successful: " + products.processQueuedIncrementalUpdates().isSuccessful());

    System.out.println("== MultiConfigLoader session to the console");
    System.out.println("successful: " + multi.bulkLoad());

    System.out.println("== Customization adapters");
    System.out.println("content sets of the sites: "
                       + sites.enumerateAutoApplyCustomizationItemsByTypeAndProject(CustomizationType.SITES_CONFIG, null));
    System.out.println("rank configurations of application store:");
    // The ids are cast to String because getCustomizationItem takes the id as a String.
    for (Object id : rankConfigs.enumerateAutoApplyCustomizationItemsByTypeAndProject(CustomizationType.RANK_CONFIG, null))
      System.out.println("  " + id + ": " + rankConfigs.getCustomizationItem(CustomizationType.RANK_CONFIG, (String) id).getDisplayName());

    if (port >= 0) {
      // The 5-second update interval matches the 5000 ms schedule set below, which must be in
      // place before startScheduledJob.
      products.setIncrementalUpdateSeconds(5);
      IndexingPeriodicService periodic = incremental.getIndexingPeriodicService();
      periodic.setSchedule(new PeriodicSchedule(5000));
      periodic.startScheduledJob();
      // The admin server resolves components by path in the host's Nucleus, so it sees everything
      // registered above.
      AdminServer admin = new AdminServer(port, host.getNucleus());
      admin.start();
      System.out.println("== Admin pages, until stopped (Ctrl-C); queued items are indexed to the console every 5 seconds");
      for (GenericService component : new GenericService[] { products, host.getBulkLoader(), incremental })
        System.out.println("  " + admin.getUrl(component.getAbsoluteName()));
      // join blocks until the server stops; without a port the host is stopped right after the
      // adapter output.
      admin.join();
    }
    host.stop();
  }

  /** Two sites, one in the content set "outlet"; two search configurations of "store", one based on the other. */
  private static void addSitesAndSearchConfigs(ExampleHost pHost) throws Exception {
    // resolveName returns Object, so the repositories registered by addSites and addRankConfigs
    // are cast back.
    GSARepository sites = (GSARepository) pHost.getNucleus().resolveName(ExampleHost.FOLDER + "SiteRepository");
    ExampleHost.addItem(sites, "siteConfiguration", "site1", "name", "Main Store");
    ExampleHost.addItem(sites, "siteConfiguration", "site2", "name", "Outlet", "contentSetId", "outlet");
    GSARepository configs = (GSARepository) pHost.getNucleus().resolveName(ExampleHost.FOLDER + "SearchConfigRepository");
    // sc1 and f1 are added inside the argument list, before sc2, so sc2 can point to them as its
    // base configuration and folder.
    ExampleHost.addItem(configs, "searchConfig", "sc2", "displayName", "Summer", "application", "store",
      "baseSearchConfig", ExampleHost.addItem(configs, "searchConfig", "sc1", "displayName", "Default", "application", "store"),
      "parentDimensionFolders", Set.of(ExampleHost.addItem(configs, "dimensionFolder", "f1", "displayName", "Shoes")));
  }
}
