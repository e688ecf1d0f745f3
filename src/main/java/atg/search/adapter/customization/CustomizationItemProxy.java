package atg.search.adapter.customization;

import atg.search.adapter.exception.AdapterException;
import atg.search.adapter.exception.CustomizationItemNotFoundException;
import atg.search.adapter.loader.AcquireSession;
import atg.search.adapter.loader.AcquireSessionStatus;
import atg.search.adapter.loader.RemoteAcquireSessionService;
import atg.search.adapter.loader.command.CustomizationItemCommand;

import java.rmi.RemoteException;

/**
 * This acts as a local representation of a remote customiation item.
 */
public class CustomizationItemProxy 
  implements ComparableCustomizationItem {
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/customization/CustomizationItemProxy.java#3 $$Change: 1174377 $";

  /**
   * Fixed at construction. The proxy keeps no remote state or cached values, only the adapter, id
   * and type used to address each remote call.
   */
  CustomizationDataAdapterProxy mAdapterProxy;
  String mCustomizationItemId;
  CustomizationType mType;

  /**
   * Customized constructor.
   */
  public CustomizationItemProxy ( 
    CustomizationDataAdapterProxy pAdapterProxy, 
    String pCustomizationItemId, CustomizationType pCustomizationType) {

      // No argument is checked. A null adapter fails on the first remote call, not here.
      mAdapterProxy = pAdapterProxy;
      mCustomizationItemId = pCustomizationItemId;
      mType = pCustomizationType;
  }

  /**
   * Returns the id of this item within the source system.
   *
   * @return String id of the customization
   */
  public String getId() {
    return mCustomizationItemId;
  }

  /**
   * Returns the delivered display name of this service.
   *
   * @return String the display name of the search source.
   */
  public String getDisplayName() {
    try {
      // The interface declares no exceptions, so lookup, RMI and not-found failures are rethrown
      // unchecked.
      return mAdapterProxy.getInvoker().getDisplayName(
          mAdapterProxy.getRemoteCustomizationDataAdapterNucleusPath(), mCustomizationItemId, mType);
    } catch (AdapterException e) {
      throw new RuntimeException(e);
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } catch (CustomizationItemNotFoundException e) {
      throw new RuntimeException(e);
    }
}

  /**
   * Returns the type of this customization item.  If this 
   * item represents more than one type, one of which is considered
   * the primary, then returns the primary.
   *
   * @return CustomizationType the type of this item
   */
  public CustomizationType getCustomizationType() {
    return mType;
  }

  /**
   * Returns customizations defined for this item, if requested
   * customizations are triggered to be sent.
   *
   * @param pAcquireSession the session that we'll be registered to;
   *   this is required because if customizations are triggered then
   *   those customizations are eventually made available via the
   *   session object.
   * @return AcquireSessionStatus the status of this job (may or may not be finished)
   * @exception AdapterException this happens only if no CustomizationItem is found
   */
  public AcquireSessionStatus acquireCustomizations (
    AcquireSession pAcquireSession)    
    throws AdapterException {
     
      // The session is registered with the local service before the remote call. The remote side
      // receives the RMI location and session id to reach it.
      RemoteAcquireSessionService ras = mAdapterProxy.getLocalRemoteAcquireSessionService();
      String serviceRmiString = ras.getRmiLocation();
      String sessionId = ras.registerAcquireSession(pAcquireSession);

      try {
        RemoteCustomizationInvoker theInvoker = mAdapterProxy.getInvoker();
        AcquireSessionStatus status = 
          theInvoker.acquireCustomizations(
              serviceRmiString, sessionId, 
              mAdapterProxy.getRemoteCustomizationDataAdapterNucleusPath(), mCustomizationItemId, mType);
        return status;
      } catch (CustomizationItemNotFoundException e) {
        throw new AdapterException(e);
      } catch(RemoteException e){
        throw new AdapterException(e);
      } finally {
        // Runs on both success and failure, so the session id is registered only while the remote
        // acquireCustomizations call is in progress.
        ras.deregisterAcquireSession(sessionId);
      }
  }
  
  /**
   * Returns the timestamp when this customization was last changed.
   * 
   * @return long the number of milliseconds since 1970
   */
  public long getTimestamp(){
    try {
      // Not cached; each call asks the remote adapter. Failures surface as RuntimeException.
      return mAdapterProxy.getInvoker().getTimestamp(mAdapterProxy.getRemoteCustomizationDataAdapterNucleusPath(), 
                                                     mCustomizationItemId, mType);
    } catch (AdapterException e) {
      throw new RuntimeException(e);
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    } catch (CustomizationItemNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Check the given command and see if it is different from what was
   * loaded last from the original source (project id).
   * <p>
   * The result object will include the commands on each of the 
   * language property.
   * 
   * @param pCommand
   */
  @Override
  public CompareCustomCommandResult checkCommandChanged(
      CustomizationItemCommand pCommand) {
    try {
      // The comparison runs on the remote adapter. The command travels there and the result comes
      // back by value.
      return mAdapterProxy.getInvoker().checkCommandChanged(
          mAdapterProxy.getRemoteCustomizationDataAdapterNucleusPath(), 
          mCustomizationItemId, mType, pCommand);
    } catch (CustomizationItemNotFoundException e) {
      throw new RuntimeException(e);
    } catch (AdapterException e) {
      throw new RuntimeException(e);
    } catch (RemoteException e) {
      throw new RuntimeException(e);
    }
      
  }

}
