package atg.search.example;

import atg.adapter.gsa.GSARepository;
import atg.repository.search.indexing.BulkLoaderResults;
import atg.repository.search.indexing.IndexingOutputConfig;
import atg.repository.search.indexing.MultiConfigLoader;
import atg.repository.search.indexing.submitter.ConsoleDocumentSubmitter;
import atg.repository.search.indexing.submitter.FileDocumentSubmitter;

import java.io.File;
import java.util.Arrays;

/**
 * Starts the module in the example host and runs its jobs: a bulk load of the products to one
 * file per product, the test document of one product, and a MultiConfigLoader session over the
 * product and category definitions to the console.
 * Usage: IndexingExample [output folder], default target/example-documents.
 */
public class IndexingExample {

  public static void main(String[] pArgs) throws Exception {
    File folder = new File(pArgs.length > 0 ? pArgs[0] : "target/example-documents");
    if (!folder.isDirectory() && !folder.mkdirs())
      throw new IllegalArgumentException("Cannot create output folder " + folder);

    ExampleHost host = new ExampleHost();
    GSARepository catalog = host.addCatalog();
    FileDocumentSubmitter files = new FileDocumentSubmitter();
    files.setBaseDirectory(folder);
    files.setNameByRepositoryId(true);
    files.setOverwriteExistingFiles(true);
    host.add("FileDocumentSubmitter", files);
    ConsoleDocumentSubmitter console = host.add("ConsoleDocumentSubmitter", new ConsoleDocumentSubmitter());
    IndexingOutputConfig products = host.addConfig("ProductOutputConfig", "product-index.xml", files);
    IndexingOutputConfig categories = host.addConfig("CategoryOutputConfig", "category-index.xml", console);
    MultiConfigLoader multi = new MultiConfigLoader();
    multi.setIndexingOutputConfigs(new IndexingOutputConfig[] { products, categories });
    multi.setDocumentSubmitter(console);
    host.add("MultiConfigLoader", multi);
    host.start();
    ExampleHost.addProducts(catalog);

    System.out.println("== Bulk load of " + products.getAbsoluteName() + " to " + folder);
    BulkLoaderResults results = products.bulkLoad();
    System.out.println("successful: " + results.isSuccessful());
    String[] names = folder.list();
    Arrays.sort(names);
    for (String name : names)
      System.out.println("  " + new File(folder, name));

    System.out.println("== Test document for prod1");
    for (String document : products.generateTestDocument("prod1"))
      System.out.println(document);

    System.out.println("== MultiConfigLoader session to the console");
    System.out.println("successful: " + multi.bulkLoad());
    host.stop();
  }
}
