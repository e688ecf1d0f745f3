// Stand-in for the host platform's atg.servlet.DynamoHttpServletRequest, written from this project's calls.
package atg.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/** An HttpServletRequest wrapper that also carries the RequestLocale of the request. */
public class DynamoHttpServletRequest extends HttpServletRequestWrapper {
  RequestLocale mRequestLocale;

  public DynamoHttpServletRequest(HttpServletRequest pRequest) {
    super(pRequest);
  }

  /** The request's RequestLocale, or null if none has been set. */
  public RequestLocale getRequestLocale() {
    return mRequestLocale;
  }

  public void setRequestLocale(RequestLocale pRequestLocale) {
    mRequestLocale = pRequestLocale;
  }
}
