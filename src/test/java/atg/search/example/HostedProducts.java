package atg.search.example;

import atg.adapter.gsa.GSARepository;
import atg.repository.search.indexing.DocumentSubmitter;
import atg.repository.search.indexing.IndexingOutputConfig;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Tests that run the example's product configuration in a fresh example host, with a temporary folder. */
public abstract class HostedProducts {
  @TempDir
  protected Path mFolder;
  protected ExampleHost mHost;
  protected GSARepository mCatalog;

  @BeforeEach
  void createHost() throws Exception {
    mHost = new ExampleHost();
    mCatalog = mHost.addCatalog();
  }

  @AfterEach
  void stopHost() {
    mHost.stop();
  }

  /** Registers the product configuration, starts the host and fills the catalog. */
  protected IndexingOutputConfig startProducts(DocumentSubmitter pSubmitter) throws Exception {
    IndexingOutputConfig config = mHost.addConfig("ProductOutputConfig", ExampleHost.DATA + "product-index.xml", pSubmitter);
    mHost.start();
    ExampleHost.addProducts(mCatalog);
    return config;
  }
}
