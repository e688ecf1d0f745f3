// Stand-in for the host platform's atg.nucleus.Nucleus, written from this project's calls.
package atg.nucleus;

import atg.naming.AbsoluteNameable;
import atg.naming.NameResolver;
import atg.naming.NameUnresolver;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The component container: components registered by absolute path (addComponent),
 * name resolution in both directions, and the start-up sequence (startup) that starts
 * every GenericService and then runs the queued post-startup actions once.
 */
public class Nucleus implements NameResolver, NameUnresolver {
  private static Nucleus sGlobalNucleus;

  private final Map<String, Object> mComponents = new LinkedHashMap<>();
  private final Map<Object, String> mNames = new IdentityHashMap<>();
  private final List<PostStartupAction> mPostStartupActions = new ArrayList<>();
  private boolean mStarted;

  /** @return the Nucleus of this process, created on first use */
  public static synchronized Nucleus getGlobalNucleus() {
    if (sGlobalNucleus == null) sGlobalNucleus = new Nucleus();
    return sGlobalNucleus;
  }

  /** Makes pNucleus the Nucleus of this process, as a host does when it boots. */
  public static synchronized void setGlobalNucleus(Nucleus pNucleus) {
    sGlobalNucleus = pNucleus;
  }

  /**
   * Registers pComponent under pAbsoluteName. A GenericService learns its name and this
   * Nucleus; one added after startup() is started right away.
   */
  public void addComponent(String pAbsoluteName, Object pComponent) throws ServiceException {
    String path = absolutePath(pAbsoluteName, "/");
    boolean start;
    synchronized (this) {
      Object old = mComponents.put(path, pComponent);
      if (old != null) mNames.remove(old);
      mNames.put(pComponent, path);
      start = mStarted;
    }
    if (pComponent instanceof GenericService) {
      GenericService service = (GenericService) pComponent;
      service.setAbsoluteName(path);
      service.setNucleus(this);
      if (start) service.startService();
    }
  }

  /** Resolves an absolute name, or a name relative to the root folder. */
  public synchronized Object resolveName(String pName) {
    if (pName == null) return null;
    return mComponents.get(absolutePath(pName, "/"));
  }

  /** @return the absolute name pComponent is registered under, or its own absolute name */
  public synchronized String unresolveName(Object pComponent) {
    if (pComponent == null) return null;
    String path = mNames.get(pComponent);
    if (path == null && pComponent instanceof AbsoluteNameable) {
      path = ((AbsoluteNameable) pComponent).getAbsoluteName();
    }
    return path;
  }

  public NameUnresolver getNameUnresolver() {
    return this;
  }

  public String getAbsoluteNameOf(Object pComponent) {
    return unresolveName(pComponent);
  }

  /**
   * Queues pAction to run when startup() has started every component. Once startup is
   * over, the action runs at once.
   */
  public void addPostStartupAction(PostStartupAction pAction) {
    synchronized (this) {
      if (!mStarted) {
        mPostStartupActions.add(pAction);
        return;
      }
    }
    pAction.performAction();
  }

  /**
   * Starts every registered GenericService in registration order, then runs the post-startup
   * actions queued so far, each once. A component that fails to start is logged and skipped.
   */
  public void startup() {
    for (Object component : snapshot()) {
      if (component instanceof GenericService) {
        GenericService service = (GenericService) component;
        try {
          service.startService();
        } catch (ServiceException | RuntimeException e) {
          service.logError("failed to start", e);
        }
      }
    }
    List<PostStartupAction> actions;
    synchronized (this) {
      mStarted = true;
      actions = new ArrayList<>(mPostStartupActions);
      mPostStartupActions.clear();
    }
    for (PostStartupAction action : actions) action.performAction();
  }

  /** Stops every running GenericService, in reverse registration order. */
  public void shutdown() {
    List<Object> components = snapshot();
    for (int i = components.size() - 1; i >= 0; i--) {
      if (components.get(i) instanceof GenericService) {
        GenericService service = (GenericService) components.get(i);
        try {
          service.stopService();
        } catch (ServiceException | RuntimeException e) {
          service.logError("failed to stop", e);
        }
      }
    }
    synchronized (this) {
      mStarted = false;
    }
  }

  private synchronized List<Object> snapshot() {
    return new ArrayList<>(mComponents.values());
  }

  /**
   * Turns pName into a normalized absolute path: a relative name is taken relative to
   * pFolder, "." and ".." segments are applied and a trailing "/" is dropped.
   */
  public static String absolutePath(String pName, String pFolder) {
    String full = pName.startsWith("/") ? pName : (pFolder.endsWith("/") ? pFolder : pFolder + "/") + pName;
    Deque<String> segments = new ArrayDeque<>();
    for (String segment : full.split("/")) {
      if (segment.isEmpty() || segment.equals(".")) continue;
      if (segment.equals("..")) {
        segments.pollLast();
      } else {
        segments.addLast(segment);
      }
    }
    return "/" + String.join("/", segments);
  }
}
