/*
 * Renders the index definition's admin page through AdminPages.page, passing request parameters as
 * name and value pairs, and checks the returned HTML. Each test gets its own IncrementalHost,
 * which is built with scheduled bulk loading turned on and then started, and is stopped after the
 * test. The first test covers the page's forms and warning, a test document for one item, and how
 * many items each manual index request queues. The second covers a missing item, an unknown
 * parameter type, escaping of submitted values and a query argument order that names no parameter.
 */
package atg.repository.search.indexing;

import static atg.repository.search.indexing.AdminPages.page;
import static atg.repository.search.indexing.IncrementalHost.CONFIG;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The index definition's admin page: test document form, validation messages, manual index requests. */
class IndexingOutputConfigAdminServletTest {
  /**
   * Rebuilt before every test, so settings a test changes on mHost.mConfig never reach the next
   * test.
   */
  IncrementalHost mHost;

  @BeforeEach
  void start() throws Exception {
    mHost = AdminPages.host();
    // a configuration the page warns about
    mHost.mConfig.setEnableScheduledBulkLoading(true);
    mHost.start();
  }

  @AfterEach
  void stop() {
    mHost.stop();
  }

  @Test
  void pageGeneratesTestDocumentsAndQueuesManualRequests() throws Exception {
    // With no parameters the page only renders its forms, the configuration rows and one section
    // per manual index request.
    String page = page(mHost.mConfig);
    // The form posts back to the configuration's own Nucleus path, which is /nucleus followed by
    // CONFIG.
    assertTrue(page.contains("<form method=\"POST\" action=\"/nucleus" + CONFIG + "\">"), page);
    assertTrue(page.contains("<input type=\"text\" size=\"30\" name=\"itemId\">"));
    assertTrue(page.contains("<td>warning</td>\n    <td>Scheduled bulk loading is enabled"));
    assertTrue(page.contains("<h2>Queue the products that have a SKU of a color</h2>"));
    assertTrue(page.contains("<input type=\"hidden\" name=\"manualIndexRequestName\" value=\"ProductsById\"/>"));
    assertTrue(page.contains("<tr><td>ids</td><td>Product ids, separated by commas</td>"));

    // An itemId renders that item's test document inside the HTML, so its meta tags come back
    // escaped as &lt; and &gt;.
    assertTrue(page(mHost.mConfig, "itemId", "prod1")
      .contains("&lt;meta name=\"atg:string:childSKUs.color\" content=\"blue\"/&gt;"));
    assertTrue(page(mHost.mConfig, "manualIndexRequestName", "ProductsByColor", "color", "blue")
      .contains("<b>2 items were queued for incremental indexing"));
    // Three ids are submitted but only 2 items are queued, because "none" matches no product.
    assertTrue(page(mHost.mConfig, "manualIndexRequestName", "ProductsById", "ids", "prod2,prod3,none")
      .contains("<b>2 items were queued for incremental indexing"));

    // a request without parameters has its form too, and queues every product
    ManualIndexRequestRql all =
      mHost.mHost.addManualIndexRequest(mHost.mConfig, "AllProducts", new ManualIndexRequestRql(), "none");
    // ALL with null parameter names makes a request that takes no arguments, yet the page still
    // renders a form for it, and submitting it queues all 3 products.
    all.setRql("ALL");
    all.setParameterNames(null);
    assertTrue(page(mHost.mConfig)
      .contains("<input type=\"hidden\" name=\"manualIndexRequestName\" value=\"AllProducts\"/>"));
    assertTrue(page(mHost.mConfig, "manualIndexRequestName", "AllProducts")
      .contains("<b>3 items were queued for incremental indexing"));
  }

  @Test
  void pageShowsAMissingItemAndTheRequestErrors() throws Exception {
    // An unknown id gives a message in the page rather than an error section.
    assertTrue(page(mHost.mConfig, "itemId", "none").contains("<p>\nNo item found for ID: none\n</p>"));

    // Index 0 is ProductsByColor; the cast gives access to the setters, and the changes last until
    // the host is rebuilt for the next test.
    ManualIndexRequestImpl byColor = (ManualIndexRequestImpl) mHost.mConfig.getManualIndexRequests()[0];
    // "colour" is not among the known types, so submitting the request lists the known types as an
    // error.
    byColor.setParameterTypes(List.of("colour"));
    String page = page(mHost.mConfig, "manualIndexRequestName", "ProductsByColor", "color", "blue");
    assertTrue(page.contains("<h2>Errors</h2>"), page);
    assertTrue(page.contains("Unknown parameter type colour; the known types are "
                             + "[TIMESTAMP, STRING, FLOAT, DOUBLE, INTEGER, LONG]."), page);
    // submitted values are shown escaped
    page = page(mHost.mConfig, "manualIndexRequestName", "ProductsByColor", "color", "<b>x");
    // The value "<b>x" has to come back escaped, and the raw tag must not appear anywhere in the
    // page.
    assertTrue(page.contains("Query args: [&lt;b&gt;x]"), page);
    assertFalse(page.contains("<b>x"), page);

    // Setting the type back to string gets past the type check, so only the mismatch remains: the
    // argument order names "colour" while the parameter is "color".
    byColor.setParameterTypes(List.of("string"));
    byColor.setQueryArgumentOrder(List.of("colour"));
    page = page(mHost.mConfig, "manualIndexRequestName", "ProductsByColor", "color", "blue");
    assertTrue(page.contains("The query argument colour, named in the query argument order [colour], "
                             + "is not a parameter of this manual index request."), page);
  }
}
