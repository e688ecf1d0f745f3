// Stand-in for the host platform's atg.multisite.SiteContextManager, written from this project's calls.
package atg.multisite;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Looks up sites through its SiteManager and keeps, per thread, a stack of the site contexts work
 * is being done in; the top one is the current site.
 */
public class SiteContextManager {
  static final ThreadLocal<Deque<SiteContext>> sContextStacks = ThreadLocal.withInitial(ArrayDeque::new);

  SiteManager mSiteManager;

  public SiteManager getSiteManager() {
    return mSiteManager;
  }

  public void setSiteManager(SiteManager pSiteManager) {
    mSiteManager = pSiteManager;
  }

  /** The id of the site of the calling thread's current site context, or null if there is none. */
  public static String getCurrentSiteId() {
    SiteContext context = sContextStacks.get().peek();
    return (context == null) ? null : context.getSiteId();
  }

  /** The site with id pSiteId, or null if there is no such site. */
  public RepositoryItem getSite(String pSiteId) throws SiteContextException {
    if (mSiteManager == null)
      throw new SiteContextException("No siteManager is configured to find site " + pSiteId);
    try {
      return mSiteManager.getSite(pSiteId);
    }
    catch (RepositoryException e) {
      throw new SiteContextException("Cannot read site " + pSiteId, e);
    }
  }

  /** A new context for the site with id pSiteId, or null if there is no such site. */
  public SiteContext getSiteContext(String pSiteId) throws SiteContextException {
    return (getSite(pSiteId) == null) ? null : new SiteContext(pSiteId);
  }

  /** Makes pContext the calling thread's current site context. */
  public void pushSiteContext(SiteContext pContext) {
    if (pContext == null)
      throw new IllegalArgumentException("Cannot push a null site context");
    sContextStacks.get().push(pContext);
  }

  /**
   * Removes pContext, which must be the calling thread's current site context; returns false and
   * leaves the stack alone otherwise.
   */
  public boolean popSiteContext(SiteContext pContext) {
    Deque<SiteContext> stack = sContextStacks.get();
    if (stack.peek() != pContext)
      return false;
    stack.pop();
    if (stack.isEmpty())
      sContextStacks.remove();
    return true;
  }
}
