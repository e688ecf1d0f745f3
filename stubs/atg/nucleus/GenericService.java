// Stand-in for the host platform's atg.nucleus.GenericService, written from this project's calls.
package atg.nucleus;

import atg.core.util.BeanUtils;
import atg.naming.NameContextElement;
import atg.naming.NameResolver;
import atg.nucleus.annotation.Service;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.LoggingSupport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.Servlet;

/**
 * Base class of components. A component is registered in a Nucleus under an absolute
 * name, resolves other components relative to its own folder, logs under its absolute
 * name and is started and stopped through startService/stopService, which call the
 * doStartService/doStopService hooks that subclasses override.
 */
public class GenericService extends LoggingSupport
  implements NameContextElement, NameResolver, ApplicationLogging {

  private String mName;
  private String mAbsoluteName;
  private Nucleus mNucleus;
  private volatile boolean mRunning;
  private Servlet mAdminServlet;

  // ---- naming

  public String getName() {
    return mName;
  }

  public void setName(String pName) {
    mName = pName;
  }

  public String getAbsoluteName() {
    return mAbsoluteName;
  }

  /** Sets the absolute name; the short name becomes its last segment. */
  public void setAbsoluteName(String pAbsoluteName) {
    mAbsoluteName = pAbsoluteName;
    if (pAbsoluteName != null) setName(pAbsoluteName.substring(pAbsoluteName.lastIndexOf('/') + 1));
  }

  /** @return the Nucleus this component is registered in; the global one if not registered */
  public Nucleus getNucleus() {
    return mNucleus != null ? mNucleus : Nucleus.getGlobalNucleus();
  }

  public void setNucleus(Nucleus pNucleus) {
    mNucleus = pNucleus;
  }

  /** Log lines carry the absolute name of the component. */
  @Override
  public String getLoggingIdentifier() {
    return mAbsoluteName != null ? mAbsoluteName : super.getLoggingIdentifier();
  }

  /**
   * Resolves pName in this component's Nucleus. A relative name ("Other", "../x/Y") is taken
   * relative to the folder that holds this component.
   */
  public Object resolveName(String pName) {
    if (pName == null) return null;
    String folder = "/";
    if (mAbsoluteName != null && mAbsoluteName.lastIndexOf('/') > 0) {
      folder = mAbsoluteName.substring(0, mAbsoluteName.lastIndexOf('/'));
    }
    return getNucleus().resolveName(Nucleus.absolutePath(pName, folder));
  }

  // ---- life cycle

  public boolean isRunning() {
    return mRunning;
  }

  /**
   * Starts the component: checks the properties its @Service annotation requires, then
   * calls doStartService. Does nothing when it is already running.
   */
  public synchronized void startService() throws ServiceException {
    if (mRunning) return;
    checkRequiredProperties();
    doStartService();
    mRunning = true;
  }

  /** Stops a running component through doStopService. */
  public synchronized void stopService() throws ServiceException {
    if (!mRunning) return;
    try {
      doStopService();
    } finally {
      mRunning = false;
    }
  }

  /** Start hook for subclasses. */
  public void doStartService() throws ServiceException {
    if (isLoggingDebug()) logDebug("starting service");
  }

  /** Stop hook for subclasses. */
  public void doStopService() throws ServiceException {
    if (isLoggingDebug()) logDebug("stopping service");
  }

  /** Fails when a readable property named in the class's @Service(requiredProperties) is null. */
  private void checkRequiredProperties() throws ServiceException {
    Service service = getClass().getAnnotation(Service.class);
    if (service == null || service.requiredProperties().length == 0) return;
    try {
      for (String required : service.requiredProperties()) {
        // a name without a getter cannot be checked and is passed over
        Method getter = BeanUtils.findGetter(getClass(), required);
        if (getter != null && getter.invoke(this) == null) {
          throw new ServiceException("Required property '" + required + "' of "
                                     + getLoggingIdentifier() + " is not set");
        }
      }
    } catch (IllegalAccessException e) {
      throw new ServiceException(e);
    } catch (InvocationTargetException e) {
      throw new ServiceException(e.getCause());
    }
  }

  // ---- administration

  /** Creates the servlet of this component's admin page; subclasses return their own. */
  protected Servlet createAdminServlet() {
    return new ServiceAdminServlet(this, getNucleus());
  }

  /** @return the admin servlet, created on first use */
  public synchronized Servlet getAdminServlet() {
    if (mAdminServlet == null) mAdminServlet = createAdminServlet();
    return mAdminServlet;
  }

  @Override
  public String toString() {
    return mAbsoluteName != null ? getClass().getName() + ":" + mAbsoluteName : super.toString();
  }
}
