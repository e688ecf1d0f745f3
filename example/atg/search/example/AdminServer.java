package atg.search.example;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * The host's admin server: an embedded Jetty on the loopback address that serves the admin page
 * of each component of a Nucleus at /nucleus followed by the component's absolute path, such as
 * http://127.0.0.1:8080/nucleus/atg/search/example/ProductOutputConfig. The page is the
 * component's own admin servlet (GenericService.getAdminServlet), which sees /nucleus as the
 * servlet path and the component path as the path info.
 */
public class AdminServer {
  /** The servlet path under which the pages are served. */
  public static final String SERVLET_PATH = "/nucleus";

  private final Server mServer = new Server();
  private final ServerConnector mConnector = new ServerConnector(mServer);

  /** An admin server on pPort (0 picks a free port) for the components of pNucleus. */
  public AdminServer(int pPort, Nucleus pNucleus) {
    mConnector.setHost(InetAddress.getLoopbackAddress().getHostAddress());
    mConnector.setPort(pPort);
    mServer.addConnector(mConnector);
    ServletContextHandler context = new ServletContextHandler();
    context.addServlet(new ServletHolder(new ComponentPages(pNucleus)), SERVLET_PATH + "/*");
    mServer.setHandler(context);
  }

  public void start() throws Exception {
    mServer.start();
  }

  /** The port listened on. */
  public int getPort() {
    return mConnector.getLocalPort();
  }

  /** The URL of the admin page of the component at pPath. */
  public String getUrl(String pPath) {
    return "http://" + mConnector.getHost() + ":" + getPort() + SERVLET_PATH + pPath;
  }

  /** Waits until the server is stopped. */
  public void join() throws InterruptedException {
    mServer.join();
  }

  public void stop() throws Exception {
    mServer.stop();
  }

  /** Hands each request to the admin servlet of the component its path info names. */
  static class ComponentPages extends HttpServlet {
    private final Nucleus mNucleus;
    private final Set<Servlet> mInitialized = Collections.newSetFromMap(new IdentityHashMap<>());

    ComponentPages(Nucleus pNucleus) {
      mNucleus = pNucleus;
    }

    @Override
    protected void service(HttpServletRequest pRequest, HttpServletResponse pResponse)
      throws ServletException, IOException {
      String path = pRequest.getPathInfo();
      Object component = (path == null) ? null : mNucleus.resolveName(path);
      if (!(component instanceof GenericService)) {
        pResponse.sendError(HttpServletResponse.SC_NOT_FOUND, "No component " + path);
        return;
      }
      Servlet admin = ((GenericService) component).getAdminServlet();
      synchronized (mInitialized) {
        if (mInitialized.add(admin))
          admin.init(getServletConfig());
      }
      admin.service(pRequest, pResponse);
    }

    @Override
    public void destroy() {
      synchronized (mInitialized) {
        for (Servlet admin : mInitialized)
          admin.destroy();
        mInitialized.clear();
      }
    }
  }
}
