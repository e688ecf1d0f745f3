/*
 * Renders the incremental loader's admin page for a started host after one rename and one removal.
 * It checks the change counts per item descriptor, the link to the monitored-properties view, and
 * that view itself.
 */
package atg.repository.search.indexing;

import static atg.repository.search.indexing.AdminPages.page;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The incremental loader's admin page: change counts per item descriptor and the monitored properties. */
class IncrementalLoaderAdminServletTest {

  @Test
  void pageCountsChangesAndListsMonitoredProperties() throws Exception {
    // the host adds 3 products and 3 SKUs, each SKU also updating its product's childSKUs
    IncrementalHost host = AdminPages.host().start();
    // The finally block stops the host even when an assertion fails.
    try {
      host.update("product", "prod1", "displayName", "Product prod1 renamed");
      host.mCatalog.removeItem("prod3", "product");
      // Stripping newlines and indentation lets whole table rows be matched as one string.
      String page = page(host.mLoader).replaceAll("\n *", "");
      // For product the counts read as 3 additions, 4 updates (three childSKUs changes plus the
      // rename) and 1 removal; SKUs were only added.
      assertTrue(page.contains("<td>Catalog</td><td>product</td><td>3</td><td>4</td><td>1</td>"), page);
      assertTrue(page.contains("<td>Catalog</td><td>sku</td><td>3</td><td>0</td><td>0</td>"));
      assertTrue(page.contains("<a href=\"/nucleus/atg/search/example/IncrementalLoader?showMonitored=true\">"));
      assertFalse(page.contains("<h1>Monitored Properties</h1>"));

      // With showMonitored=true each descriptor's monitored properties are listed; sku has only
      // color, so its second cell is empty.
      page = page(host.mLoader, "showMonitored", "true").replaceAll("\n *", "");
      assertTrue(page.contains("<td>product</td><td>displayName</td><td>childSKUs</td>"), page);
      assertTrue(page.contains("<td>sku</td><td>color</td><td></td>"));
    }
    finally {
      host.stop();
    }
  }
}
