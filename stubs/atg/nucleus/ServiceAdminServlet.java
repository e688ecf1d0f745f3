// Stand-in for the host platform's atg.nucleus.ServiceAdminServlet, written from this project's calls.
package atg.nucleus;

import atg.naming.AbsoluteNameable;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The admin page of a component: writes an HTML page frame and lets printAdmin fill in
 * the body. The default body is a table of the component's readable bean properties;
 * subclasses override printAdmin. Admin URLs are the servlet's URL followed by a
 * component path.
 */
public class ServiceAdminServlet implements Servlet {
  /** The component administered. */
  protected Object mService;
  /** The Nucleus the component runs in. */
  protected Nucleus mNucleus;
  private ServletConfig mServletConfig;

  public ServiceAdminServlet(Object pService, Nucleus pNucleus) {
    mService = pService;
    mNucleus = pNucleus;
  }

  public void init(ServletConfig pConfig) throws ServletException {
    mServletConfig = pConfig;
  }

  public ServletConfig getServletConfig() {
    return mServletConfig;
  }

  public String getServletInfo() {
    return "Administration page of " + getServiceName();
  }

  public void destroy() {
    mServletConfig = null;
  }

  /** @return the absolute name of the component, or its class name */
  protected String getServiceName() {
    String name = mService instanceof AbsoluteNameable ? ((AbsoluteNameable) mService).getAbsoluteName() : null;
    if (name == null && mNucleus != null) name = mNucleus.unresolveName(mService);
    return name != null ? name : mService.getClass().getName();
  }

  public void service(ServletRequest pRequest, ServletResponse pResponse)
    throws ServletException, IOException {
    if (!(pRequest instanceof HttpServletRequest) || !(pResponse instanceof HttpServletResponse)) {
      throw new ServletException("HTTP requests only");
    }
    HttpServletRequest request = (HttpServletRequest) pRequest;
    HttpServletResponse response = (HttpServletResponse) pResponse;
    response.setContentType("text/html; charset=UTF-8");
    ServletOutputStream out = response.getOutputStream();
    String title = escapeHtml(getServiceName());
    out.println("<html><head><title>" + title + "</title></head><body>");
    out.println("<h1>Service " + title + "</h1>");
    out.println("<p>Class " + escapeHtml(mService.getClass().getName()) + "</p>");
    printAdmin(request, response, out);
    out.println("</body></html>");
    out.flush();
  }

  /** Writes the page body: a table of the component's properties. */
  protected void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse,
                            ServletOutputStream pOut) throws ServletException, IOException {
    pOut.println("<h2>Properties</h2>");
    pOut.println("<table border>");
    pOut.println("  <tr><th>Name</th><th>Value</th></tr>");
    try {
      for (PropertyDescriptor pd : Introspector.getBeanInfo(mService.getClass(), Object.class)
             .getPropertyDescriptors()) {
        if (pd.getReadMethod() == null || pd.getReadMethod().getParameterCount() != 0) continue;
        Object value;
        try {
          value = pd.getReadMethod().invoke(mService);
        } catch (ReflectiveOperationException | RuntimeException e) {
          value = e;
        }
        pOut.println("  <tr><td>" + escapeHtml(pd.getName()) + "</td><td>"
                     + escapeHtml(String.valueOf(value)) + "</td></tr>");
      }
    } catch (java.beans.IntrospectionException e) {
      throw new ServletException(e);
    }
    pOut.println("</table>");
  }

  /** @return the admin URL of the component path pPath: context path + servlet path + pPath */
  protected String formatServiceName(String pPath, HttpServletRequest pRequest) {
    String path = pPath == null ? "/" : (pPath.startsWith("/") ? pPath : "/" + pPath);
    return nullToEmpty(pRequest.getContextPath()) + nullToEmpty(pRequest.getServletPath()) + path;
  }

  /** @return an HTML link to the admin page of pPath, labelled with the path */
  protected String formatCompleteServiceLink(String pPath, HttpServletRequest pRequest) {
    return "<a href=\"" + escapeHtml(formatServiceName(pPath, pRequest)) + "\">"
      + escapeHtml(pPath) + "</a>";
  }

  private static String nullToEmpty(String pValue) {
    return pValue == null ? "" : pValue;
  }

  /** Escapes the HTML special characters of pText. */
  protected static String escapeHtml(String pText) {
    if (pText == null) return "";
    StringBuilder sb = new StringBuilder(pText.length());
    for (char c : pText.toCharArray()) {
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
