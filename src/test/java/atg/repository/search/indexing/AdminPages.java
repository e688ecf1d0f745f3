package atg.repository.search.indexing;

import atg.nucleus.GenericService;
import atg.search.adapter.AdapterFixtures;
import atg.search.example.AdminServer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The incremental test host with two manual index requests on ProductOutputConfig, and the admin
 * page of a component requested through the Servlet API as the admin server does: servlet path
 * /nucleus, the component's absolute path as path info.
 */
class AdminPages {

  /**
   * The host, not started, whose configuration lists ProductsByColor (RQL: the products with a
   * SKU of color ?0, or with no SKU) and ProductsById (a list of ids).
   */
  static IncrementalHost host() throws Exception {
    IncrementalHost host = new IncrementalHost();
    ManualIndexRequestRql byColor = new ManualIndexRequestRql();
    byColor.setRql("childSKUs.color = ?0 OR childSKUs IS NULL");
    host.mHost.addManualIndexRequest(host.mConfig, "ProductsByColor", byColor, "color");
    host.mHost.addManualIndexRequest(host.mConfig, "ProductsById", new ManualIndexRequestIdList(), "ids");
    return host;
  }

  /** The admin page of pComponent for a request with the parameters pParams (name, value, ...), in \n lines. */
  static String page(GenericService pComponent, String... pParams) throws Exception {
    Map<String, String> params = new HashMap<>();
    for (int i = 0; i < pParams.length; i += 2)
      params.put(pParams[i], pParams[i + 1]);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ServletOutputStream out = new ServletOutputStream() {
      public void write(int pByte) { bytes.write(pByte); }
      public boolean isReady() { return true; }
      public void setWriteListener(WriteListener pListener) { throw new IllegalStateException("blocking only"); }
    };
    HttpServletRequest request = AdapterFixtures.proxy(HttpServletRequest.class, (pName, pArgs) ->
      pName.equals("getParameter") ? params.get(pArgs[0])
      : pName.equals("getPathInfo") ? pComponent.getAbsoluteName()
      : pName.equals("getServletPath") ? AdminServer.SERVLET_PATH : pName.equals("getContextPath") ? "" : null);
    HttpServletResponse response = AdapterFixtures.proxy(HttpServletResponse.class, (pName, pArgs) ->
      pName.equals("getOutputStream") ? out : null);
    pComponent.getAdminServlet().service(request, response);
    return bytes.toString(StandardCharsets.UTF_8).replace("\r\n", "\n");
  }
}
