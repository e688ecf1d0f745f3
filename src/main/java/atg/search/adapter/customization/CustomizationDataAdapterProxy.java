package atg.search.adapter.customization;

import atg.core.i18n.LayeredResourceBundle;
import atg.core.util.LocalHostTest;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.search.adapter.exception.AdapterException;
import atg.search.adapter.exception.CustomizationItemNotFoundException;
import atg.search.adapter.loader.RemoteAcquireSessionService;
import atg.service.dynamo.Configuration;

import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This is used (1) as a local service that acts on the behalf of a remote data adapter, (2) as a parameter
 * to the remote processing service to coordinate the processing of data in the local environment.
 */
public class CustomizationDataAdapterProxy
  extends GenericService
  implements CustomizationDataAdapter {

  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/customization/CustomizationDataAdapterProxy.java#3 $$Change: 1174377 $";

  /**
   * Appended directly after host and port by getInvokerURL, so it must begin with '/'.
   */
  public static final String REMOTE_INVOKER_PATH
    = "/atg/search/adapter/RemoteCustomizationInvokerService";
  public static final String DEFAULT_LOCAL_REMOTE_ACQUIRE_SESSION_SERVICE_PATH
    = "/atg/search/adapter/RemoteAcquireSessionService";

  /**
   * If true then this adapter is enabled.
   */  
  boolean mEnabled = true;
  public void setEnabled ( boolean b ) { mEnabled = b; }
  public boolean isEnabled () { return mEnabled; }

  /**
   * The host that has the adapter that this adapter represents.
   */  
  String mRemoteHost;
  /**
   * Dropping mRemoteInvoker keeps getInvoker from returning a stub bound to the previous host.
   * setRemotePort does the same.
   */
  public synchronized void setRemoteHost ( String s ) { mRemoteHost = s; mRemoteInvoker=null; }
  public synchronized String getRemoteHost () { return mRemoteHost; }

  /**
   * The RMI port associated with the remote host.
   */  
  int mRemotePort;
  public synchronized void setRemotePort ( int i ) { mRemotePort = i; mRemoteInvoker=null; }
  public synchronized int getRemotePort () { return mRemotePort; }

  /**
   * The absolute Nucleus path to the remote Customization service.
   */  
  String mRemoteCustomizationDataAdapterNucleusPath;
  /**
   * Not synchronized. The path is passed on every remote call, so a change applies from the next
   * call on.
   */
  public void setRemoteCustomizationDataAdapterNucleusPath ( String s ) 
    { mRemoteCustomizationDataAdapterNucleusPath = s; }
  public String getRemoteCustomizationDataAdapterNucleusPath () 
    { return mRemoteCustomizationDataAdapterNucleusPath; }

  /**
   * The RMI path to the CustomizationInvoker that will be used to
   * issue the remote data ingestor service calls.
   */
  String mInvokerNucleusPath = REMOTE_INVOKER_PATH;
  public void setInvokerNucleusPath ( String s ) { mInvokerNucleusPath = s; }
  public String getInvokerNucleusPath () { return mInvokerNucleusPath; }

  /** 
   * If true, then this adapter checks to see that the configuration
   * of remoteHost and remotePort don't correspond to the local host;
   * a warning is logged if the adapter is configured to point to the
   * local host.  By default, this is true.  Test is unsuccessful if
   * UnknownHostException occurs.
   * @beaninfo description: If true, then this adapter checks to see that the configuration of <code>remoteHost</code> and <code>remotePort</code> properties don't correspond to the local host; a warning is logged if the adapter is configured to point to the local host. By default, this is true.
   * @return if true, then do circular host reference; default is true.
   **/
  boolean mCircularRefereceTestEnabled = true;
  public boolean isCircularHostReferenceTestEnabled() { return mCircularRefereceTestEnabled; }
  public void isCircularHostReferenceTestEnabled(boolean pBool) { mCircularRefereceTestEnabled=pBool; }
  public void setCircularHostReferenceTestEnabled(boolean pBool) { mCircularRefereceTestEnabled=pBool; }

  /**
   * This is the proxy to an instance of RemoteAcquireSessionService that runs
   * in the local ATG.
   *
   * If not set, it is resolved from the default path on first access.
   */
  RemoteAcquireSessionService mLocalRemoteAcquireSessionService;
  public synchronized void setLocalRemoteAcquireSessionService ( RemoteAcquireSessionService service ) 
    { mLocalRemoteAcquireSessionService = service; }
  /**
   * Synchronized, so concurrent first callers resolve the default path once. If resolution yields
   * null, the field stays null and the lookup repeats on the next call. A component of another
   * type at that path fails with ClassCastException.
   */
  public synchronized RemoteAcquireSessionService getLocalRemoteAcquireSessionService () 
    { 
      if(null==mLocalRemoteAcquireSessionService){
        mLocalRemoteAcquireSessionService = 
          (RemoteAcquireSessionService)resolveName(DEFAULT_LOCAL_REMOTE_ACQUIRE_SESSION_SERVICE_PATH);
      }
      return mLocalRemoteAcquireSessionService; 
    }

  /**
   * If not null then a ResourceBundle is retrieved
   * using this name as the basename and is used for localized
   * version of various displance strings.
   * Otherwise, no localization is performed by the
   * <code>getLocalizedDisplayName</code> method. 
   * @beaninfo description: Base name of resource bundle used for localized versions of display fields
   * @return ResourceBundle base name
   **/
  private String mResourceBundleName;
  public String getResourceBundleName() { return mResourceBundleName; }
  public void setResourceBundleName(String pResourceBundleName) { mResourceBundleName = pResourceBundleName; }

  /**
   * Key name within resource bundle that specifies the display name
   * of this destination.
   * @beaninfo description: Key within resource bundle used for the display name
   * @return ResourceBundle key name
   **/
  private String mDisplayNameResource;
  public String getDisplayNameResource() { return mDisplayNameResource; }
  public void setDisplayNameResource(String pDisplayNameResource) { mDisplayNameResource = pDisplayNameResource; }

  /**
   * Verifies that the required configuration properties are set,
   * otherwise disables this component.
   **/
  public void doStartService () throws ServiceException {
    if ( isEnabled() ) {
      String strNotSet = null;
      // The checks form an else-if chain and stop at the first missing property, so the warning
      // names only one. A port of 0 counts as unset.
      if ( getRemoteHost() == null ) strNotSet = "remoteHost";
      else if ( getRemotePort() == 0 ) { if ( strNotSet != null ) strNotSet += ", remotePort"; else strNotSet = "remotePort"; }
      else if ( getRemoteCustomizationDataAdapterNucleusPath() == null )
        { if ( strNotSet != null ) strNotSet += ", remoteCustomizationDataAdapterNucleusPath"; else strNotSet = "remoteCustomizationDataAdapterNucleusPath";}
      if ( strNotSet != null ) {
        if (isLoggingWarning()) logWarning("Disabling " + getAbsoluteName() + " because " + strNotSet + " not set.");
        // Once disabled, every adapter method returns its empty default, or throws not-found,
        // instead of contacting the remote host.
        setEnabled(false);
      }
      else { // verify configuration for CIRCULAR REMOTE HOST REFERENCE
        // The circular test runs at startup only when warning logging is also on. Its outcome is a
        // warning; the component stays enabled.
        if (isLoggingWarning() && isCircularHostReferenceTestEnabled()) {
          if(isCircularHostReference()){
            logWarning("Adapter is configured to refer to local host: "+getRemoteHost()+":"+getRemotePort()+", should be remote host");
          }          
        }          
      }
    }
  }
  
  /**
   * Return true if remote host is this host, which is undesirable
   * in most cases.
   **/
  public boolean isCircularHostReference()
  {
      // A disabled proxy is never reported as circular.
      if(!this.isEnabled())
          return false;
      boolean result=false;
      // The local Configuration supplies the RMI port of this process. If it cannot be resolved,
      // the answer is false after an error is logged.
      Object n=this.getNucleus().resolveName("/atg/dynamo/Configuration");
      if(!(n instanceof Configuration))
      {
          if (this.isLoggingError())
              this.logError("Unable to determine local host status for host="+getRemoteHost()+", and port: "+getRemotePort());
          return false;
      }
      Configuration cc=(Configuration)n;
      // The host is tested only when the ports match. Same machine on a different port, for
      // example remote 8861 vs local 8860, counts as not circular.
      if(cc.getRmiPort()==this.getRemotePort())
      try {
           // An unresolvable host name is logged and treated as not local.
           result=new LocalHostTest().isLocalHost(this.getRemoteHost(),5);
           } catch(UnknownHostException uke) {
               if (this.isLoggingWarning())
                   this.logWarning("Unknown host: "+uke.getMessage());
           }
      return result;
  }

  /**
   * Returns "rmi://"+getRemoteHost()+":"+getRemotePort()+getInvokerNucleusPath(); used when attempting to obtain the remote invoker.
   **/
  protected String getInvokerURL () {
    return "rmi://"+getRemoteHost()+":"+getRemotePort()+getInvokerNucleusPath();
  }

  RemoteCustomizationInvoker mRemoteInvoker;
  
  /**
   * Returns the RemoteCustomizationInvoker that is used to make the 
   * remote calls for this adapter proxy.
   * 
   * @return RemoteCustomizationInvoker the remote invoker for this data adapter
   */
  public synchronized RemoteCustomizationInvoker getInvoker () throws AdapterException {

      if (mRemoteInvoker != null) return mRemoteInvoker;

      // A null host or a port of 0 fails here before any RMI lookup, even if doStartService was
      // bypassed.
      if ((getRemotePort() == 0) || (getRemoteHost() == null)) {
          throw new AdapterException("remoteHost and/or remotePort is not configured but must be configured.  remoteHost: "+getRemoteHost()+":"+getRemotePort());
      }

      // circular host reference test (for remote service that returns local host)
      if (isCircularHostReferenceTestEnabled()) {
          // Unlike startup, the circular case is logged as an error, but the lookup still
          // proceeds.
          if(isCircularHostReference()){
              String error = "Adapter is configured to refer to local host: "+getRemoteHost()+":"+getRemotePort()+", should be remote host";
              if (isLoggingError()) logError(error);
          }          
      }          

      String strRMI = getInvokerURL();
      RemoteCustomizationInvoker invoker;
      try {
          // The lookup goes through the RMI registry at the URL built from the current host, port
          // and invoker path. Each failure is wrapped in AdapterException carrying that URL.
          invoker = (RemoteCustomizationInvoker) Naming.lookup (strRMI);
      }
      catch (NotBoundException nbe) 
        { throw new AdapterException(strRMI, nbe); }
      catch (MalformedURLException mfe) 
        { throw new AdapterException(strRMI, mfe); }
      catch (RemoteException re) 
        { throw new AdapterException(strRMI, re); }

      return invoker;
  }

  /**
   * Returns a list of all top level Customizations exposed by the 
   * Customization Repository.
   *
   * @return collection of objects of type CustomizationItem
   */
  public List enumerateCustomizationItems () {

      // Disabled gives an immutable empty list. Configuration and remote failures become unchecked
      // RuntimeException, because the interface method declares no exception.
      if ( ! isEnabled() ) return Collections.EMPTY_LIST;

      try {
            return getInvoker().enumerateCustomizationItems(getRemoteCustomizationDataAdapterNucleusPath());
      }
      catch (RemoteException re) { throw new RuntimeException(re); }
      catch (AdapterException ae) { throw new RuntimeException(ae); }
              
  }

  /**
   * Returns a list of all top level Customizations of the given type
   * exposed by the Customization Repository.
   *
   * @param pCustomizationType the customization type to filter on or
   * null to indicate no filtering by type
   * @return Collection of objects of the given Customization Item type
   */
  public List enumerateCustomizationItemsByType ( 
    CustomizationType pCustomizationType) {

      if ( ! isEnabled() ) return Collections.EMPTY_LIST;

      try {
            return getInvoker().enumerateCustomizationItemsByType(pCustomizationType,getRemoteCustomizationDataAdapterNucleusPath());
      }
      catch (RemoteException re) { throw new RuntimeException(re); }
      catch (AdapterException ae) { throw new RuntimeException(ae); }
  }

  /**
   * This method enumerate all  CustomizationItem that should be auto applied by the index process for
   * the given customization type and project id.
   * 
   */
  public List enumerateAutoApplyCustomizationItemsByTypeAndProject(
      CustomizationType pCustomizationType, String pProjectId) 
  throws CustomizationItemNotFoundException {
    // Unlike the other enumerate methods, remote and configuration failures here become the
    // checked CustomizationItemNotFoundException.
    if ( ! isEnabled() ) return Collections.EMPTY_LIST;
    try {
      return getInvoker().enumerateAutoApplyCustomizationItemsByTypeAndProject(pCustomizationType, pProjectId,
                                                                     getRemoteCustomizationDataAdapterNucleusPath());
    }
    catch (RemoteException re) { throw new CustomizationItemNotFoundException(re); }
    catch (AdapterException ae) { throw new CustomizationItemNotFoundException(ae); }
  }
  
  /**
   * Obtains the CustomizationItem with the given id.
   *
   * @param pCustomizationType identifies the type of the item being requested,
   * must not be null
   * @param pCustomizationItemId identifies the item being requested
   * @return a CustomizationItem representing the customization item
   * for the given id within the customization repository 
   * @exception CustomizationItemNotFoundException if the requested 
   * item cannot be found, this happens only if no CustomizationItem 
   * is found
   */
  public CustomizationItem getCustomizationItem (
      CustomizationType pCustomizationType, String pCustomizationItemId)
      throws CustomizationItemNotFoundException {

    // A disabled proxy throws here instead of returning an empty value, since a missing item has
    // no empty form.
    if ( ! isEnabled() ) 
        throw new CustomizationItemNotFoundException(getAbsoluteName()+" is disabled.");
    try {
      RemoteCustomizationInvoker theInvoker = getInvoker();
      // Existence is checked remotely first. The returned proxy holds only id and type, and each
      // later call goes remote again, so the item can disappear in between.
      if(theInvoker.hasCustomizationItem(pCustomizationType, 
                                         pCustomizationItemId, 
                                         getRemoteCustomizationDataAdapterNucleusPath())){
        return new CustomizationItemProxy(this,pCustomizationItemId,pCustomizationType);
                   
      } else {
        throw new CustomizationItemNotFoundException("Failed to find "+pCustomizationItemId+" from component "+getRemoteCustomizationDataAdapterNucleusPath()+" on "+getInvokerURL());
      }
    }
    catch (AdapterException ae) { throw new CustomizationItemNotFoundException(ae); }
    catch (RemoteException re) { throw new CustomizationItemNotFoundException(re); }
  }

  /**
   * Returns a list of CustomizationTypes that are supported by this 
   * customization repository.
   *
   * @return collection of String objects that are Customization Types
   */
  public Collection getSupportedCustomizationTypes () {

      if ( ! isEnabled() ) return Collections.EMPTY_LIST;

      try {
              return getInvoker().getSupportedCustomizationTypes (
                  getRemoteCustomizationDataAdapterNucleusPath());
      }
      catch (RemoteException re) { throw new RuntimeException(re); }
      catch (AdapterException ae) { throw new RuntimeException(ae); }
  }

  /**
   * Returns the delivered display name of this data adapter.
   *
   * @return String in an arbitrary known or comprehensible language, may be used to facilitate debugging
   */
  public String getDisplayName() {

    // A disabled proxy returns "Disabled " plus its absolute name without contacting the remote
    // host.
    if ( ! isEnabled() )
        return "Disabled "+getAbsoluteName();

    try {
        return getInvoker().getDisplayName(getRemoteCustomizationDataAdapterNucleusPath());
    }
    catch (RemoteException re) { throw new RuntimeException(re); }
    catch (AdapterException ae) { throw new RuntimeException(ae); }
  }

  /**
   * Returns the locallized display name of this destination. If
   * resourceBundleName or displayNameResource is not set, the remote
   * adapter is asked for it instead.
   *
   * @param pLocale The locale to be used in retrieving the distination's
   *   localized display name
   * @return String A localized version of the display name of the search source; 
   * may be null
   */
  public String getLocalizedDisplayName ( Locale pLocale ) {

    // Unlike CustomizationDataAdapterImpl, an unset bundle name or key does not yield null. The
    // remote adapter is asked for its localized name.
    if ((getResourceBundleName() == null) || (getDisplayNameResource() == null))  {
        // try calling remote method
        try {
            RemoteCustomizationInvoker invoker =getInvoker();
            if (invoker==null) {
                if (isLoggingError()) logError("Unable to obtain remote customization invoker");
                return null;
            }
            return invoker.getLocalizedDisplayName(pLocale,getRemoteCustomizationDataAdapterNucleusPath());
          }
          catch (RemoteException re) {
              if (isLoggingError()) logError(re);
              // A remote failure returns a visible marker such as "???/atg/search/MyProxy???"
              // instead of null, so the display still shows something.
              return "???"+getAbsoluteName()+"???";
          }
          catch (AdapterException ae) {
              if (isLoggingError()) logError(ae);
              return "???"+getAbsoluteName()+"???";
          }          
    }
    // Reached only when both properties are set. From here the behavior matches
    // CustomizationDataAdapterImpl: a missing bundle or key gives null.
    ResourceBundle bundle = null;
    try {
      bundle = LayeredResourceBundle.getBundle(getResourceBundleName(), pLocale);
    } catch (MissingResourceException exc) {
      if (isLoggingWarning()) 
        logWarning("No resource bundle found named: " + getResourceBundleName());
    }
    if (bundle == null) return null;
    try {
      return bundle.getString(getDisplayNameResource());
    } catch (MissingResourceException exc) {
      if (isLoggingWarning()) 
        logWarning(getName() + " - No resource found in resource bundle for key: " 
                   + getDisplayNameResource());
      return null;
    }
  }

  /**
   * Asks the remote adapter whether all automatic customizations
   * should be applied.
   */
  public boolean isAutoApplyAll() {
    // A disabled proxy reports false. Remote failures become RuntimeException.
    if ( ! isEnabled() ) 
        return false;
    
    try {
      return getInvoker().isAutoApplyAll(getRemoteCustomizationDataAdapterNucleusPath());
    }
    catch (RemoteException re) { throw new RuntimeException(re); }
    catch (AdapterException ae) { throw new RuntimeException(ae); }
  }
}
