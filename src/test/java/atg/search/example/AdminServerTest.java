/*
 * Starts the product configuration on the shared host with an in-memory submitter and runs an
 * AdminServer on port 0 over the host's Nucleus. It then checks over HTTP that a POST naming an
 * item returns the component's admin page, and that an unknown path gets 404. The server is
 * stopped in finally, so a failed assertion does not leave it running.
 */
package atg.search.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.repository.search.indexing.submitter.RAMDocumentSubmitter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The host's admin server serves each component's admin page at /nucleus + its path, on loopback. */
class AdminServerTest extends HostedProducts {

  @Test
  void servesTheAdminPageOfAComponentAndItsForm() throws Exception {
    startProducts(new RAMDocumentSubmitter());
    AdminServer server = new AdminServer(0, mHost.getNucleus());
    server.start();
    try {
      // The argument is the component's Nucleus path; the form action checked below shows the page
      // posting back to /nucleus plus that same path.
      String url = server.getUrl(ExampleHost.FOLDER + "ProductOutputConfig");
      assertTrue(url.startsWith("http://127.0.0.1:"), url);
      HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
      post.setDoOutput(true);
      try (OutputStream out = post.getOutputStream()) {
        out.write("itemId=prod1".getBytes(StandardCharsets.UTF_8));
      }
      assertEquals(200, post.getResponseCode());
      String page;
      try (InputStream in = post.getInputStream()) {
        page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
      assertTrue(page.contains("<form method=\"POST\" action=\"/nucleus/atg/search/example/ProductOutputConfig\">"));
      // The item's generated output shows on the page with its tags escaped; "Trail Runner" is
      // what the catalog filled by startProducts holds for prod1.
      assertTrue(page.contains("&lt;title&gt;Trail Runner&lt;/title&gt;"), page);

      // getResponseCode alone sends the request, a GET by default, so no body is read here.
      HttpURLConnection missing = (HttpURLConnection) new URL(server.getUrl("/no/Such")).openConnection();
      assertEquals(404, missing.getResponseCode());
    }
    finally {
      server.stop();
    }
  }
}
