package atg.search.adapter.customization;

import atg.nucleus.GenericRMIService;
import atg.search.adapter.exception.AdapterException;
import atg.search.adapter.exception.CustomizationItemNotFoundException;
import atg.search.adapter.loader.AcquireSessionProxy;
import atg.search.adapter.loader.AcquireSessionStatus;
import atg.search.adapter.loader.RemoteAcquireSession;
import atg.search.adapter.loader.command.CustomizationItemCommand;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * RemoteCustomizationInvokerService provides remote access
 * to CustomizationDataAdapters.
 *
 * CDAs deployed on the host are exposed through this service.
 */
public class RemoteCustomizationInvokerService extends GenericRMIService implements RemoteCustomizationInvoker {

    public static String CLASS_VERSION = 
            "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/customization/RemoteCustomizationInvokerService.java#3 $$Change: 1174377 $";

    public static final String REMOTE_ACQUIRE_SESSION_PATH = "/atg/search/adapter/RemoteAcquireSession";


    Map mAcquireSessionIdsToAcquireSession = Collections.synchronizedMap(new HashMap());

    public RemoteCustomizationInvokerService() throws RemoteException {
        super();
    }

    public CustomizationDataAdapter getCustomizationDataAdapterByPath(String pComponentName) {
        CustomizationDataAdapter cda = (CustomizationDataAdapter) resolveName(pComponentName);
        if (cda == null) throw new RuntimeException ("Failed to find CustomizationDataAdapter " + pComponentName);
        return cda;
    }


    /**
     * Return customization item with the specified ID and type.
     * @throws CustomizationItemNotFoundException if customization item is not found locally.
     */
    protected CustomizationItem getCustomizationItem(String pCmpnPath,
                                                  String pCustomizationItemId,
                                                  CustomizationType pCustomizationType)
    throws CustomizationItemNotFoundException 
    {
        CustomizationDataAdapter cda = getCustomizationDataAdapterByPath (pCmpnPath);
        return (cda.getCustomizationItem(pCustomizationType, pCustomizationItemId));
    }

    
    /**
     * Returns the list of CustomizationItems supported by the
     * specified CustomizationDataAdapter.
     * @return A list of all customization items exported from the
     *     specified CustomizationDataAdapter.
     */
    @SuppressWarnings("rawtypes")
	public List enumerateCustomizationItems(String pCmpnPath)
    throws RemoteException 
    {
        CustomizationDataAdapter cda = getCustomizationDataAdapterByPath (pCmpnPath);
        return cda.enumerateCustomizationItems();
    }

    /**
     * Returns a list of CustomizationItems supported by the
     * specified CustomizationDataAdapter for a given customization
     * type.
     * @param pCustomizationType the  customization Type
     * @return A list of CustomizationItems that support the
     *    specified  CustomizationType exported from the specified
     *    CustomizationDataAdapter.
     */
    @SuppressWarnings("rawtypes")
	public List enumerateCustomizationItemsByType(CustomizationType pCustomizationType, String pCmpnPath)
    throws RemoteException
    {
        CustomizationDataAdapter cda = getCustomizationDataAdapterByPath (pCmpnPath);
        return cda.enumerateCustomizationItemsByType (pCustomizationType);
    }

    /**
     * Returns a list of CustomizationItems supported by the
     specified CustomizationDataAdapter for a given customization
     type and that should be applied (auto-apply) to a specified project.
     * @param pCustomizationType the customization Type
     * @param pProjectId the project id to use
     * @return list of customizationItems that support the
     *     specified CustomizationType and should be
     *     applied to the specified project, exported from the
     *     specified CustomizationDataAdapter
     */
    @SuppressWarnings("rawtypes")
	public java.util.List enumerateAutoApplyCustomizationItemsByTypeAndProject(
            CustomizationType pCustomizationType, String pProjectId, String pCmpnPath)
            throws RemoteException, CustomizationItemNotFoundException {
        CustomizationDataAdapter cda = getCustomizationDataAdapterByPath (pCmpnPath);
        return cda.enumerateAutoApplyCustomizationItemsByTypeAndProject (pCustomizationType, pProjectId);
    }
    
    /**
     * @return if all customization items for this component are
     *   auto-apply customization items.
     *@param pCmpnPath component path for identifying the adapter.
     */
     public boolean isAutoApplyAll(String pCmpnPath)
    		 throws RemoteException {
        CustomizationDataAdapter cda = getCustomizationDataAdapterByPath (pCmpnPath);
        return cda.isAutoApplyAll ();
     }

    /**
     * @param pType the customization type
     * @param pCustomizationItemId
     * @return true if a customization item with the given ID and
     *    type exists, false otherwise
     * @param pCmpnPath 
     *
     */
    public boolean hasCustomizationItem(CustomizationType pType, String pCustomizationItemId, String pCmpnPath)
        throws RemoteException, CustomizationItemNotFoundException {
        return (null != getCustomizationItem(pCmpnPath, pCustomizationItemId, pType));
    }

    /**
     * @return a collection of customization types supported by this
     *    adapter
     *
     */
    @SuppressWarnings("rawtypes")
	public Collection getSupportedCustomizationTypes(String pCmpnPath)
        throws RemoteException {
        CustomizationDataAdapter cda = getCustomizationDataAdapterByPath (pCmpnPath);
        return cda.getSupportedCustomizationTypes ();
    }

    /**
     * @return the display name of this customization data adapter
     *
     */
    public String getDisplayName(String pCmpnPath)
        throws RemoteException {
        CustomizationDataAdapter cda = getCustomizationDataAdapterByPath (pCmpnPath);
        return cda.getDisplayName();
    }

    /**
     * @return the localized display name of this customization data
     *    adapter.
     * @param pCmpnPath 
     *
     */
    public String getLocalizedDisplayName(Locale pLocale, String pCmpnPath)
        throws RemoteException {
        CustomizationDataAdapter cda = getCustomizationDataAdapterByPath (pCmpnPath);
        // the method is looked up reflectively; if it is missing or
        // not accessible, null is returned
        try {
			Class<?>  invClass = cda.getClass();
            Method getLocalizedDisplayName = invClass.getMethod("getLocalizedDisplayName", new Class [] { Locale.class});
            Object localizedDisplayName = getLocalizedDisplayName.invoke(cda, pLocale);
            if ((null == localizedDisplayName) || (localizedDisplayName.getClass().equals(String.class))) {
                return (String) localizedDisplayName;               
            }
            else {
                if (isLoggingWarning()) {
                    logWarning("getLocalizedDisplayName method of class " 
                            + localizedDisplayName.getClass().getName() 
                            + " does not have correct signature: " 
                            + "result is not instance of java.lang.String"); 
                }
                return null;
            }
        } catch (SecurityException e) {
            //ignore
            return null;
        } catch (NoSuchMethodException e) {
            //ignore
            return null;
        } catch (IllegalAccessException e) {
            //ignore
            return null;
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    /** Returns the id of the customization item */
    public String getId(String pCmpnPath,
                String pCustomizationItemConfigPath,
                CustomizationType pCustType
                ) throws CustomizationItemNotFoundException,  RemoteException {
        CustomizationItem ci = getCustomizationItem(pCmpnPath, pCustomizationItemConfigPath, pCustType);
        return ci.getId();
    }

    /** Returns the displayName of the customization item */
    public String getDisplayName(String pCmpnPath,
                         String pCustomizationItemConfigPath,
                         CustomizationType pCustType
                         ) throws CustomizationItemNotFoundException ,  RemoteException {
        CustomizationItem ci = getCustomizationItem(pCmpnPath, pCustomizationItemConfigPath, pCustType);
        return ci.getDisplayName();
    }

    /**
     * @return the customization type enumeration
     *
     */
    public CustomizationType getCustomizationType(String pCmpnPath,
                                String pCustomizationItemConfigPath,
                                CustomizationType pCustType
                                 ) throws CustomizationItemNotFoundException ,  RemoteException {
        CustomizationItem ci = getCustomizationItem(pCmpnPath, pCustomizationItemConfigPath, pCustType);
        return ci.getCustomizationType();
    }

    /**
     *
     *
     * @param pAcquireSessionCallbackUrl the callback URL to the index machine
     * @param pAcquireSessionId the Acquire Session Id
     * @return the acquire session status for the given
     *    parameters.
     */
    public AcquireSessionStatus acquireCustomizations(String pAcquireSessionCallbackUrl,
                String pAcquireSessionId,
                String pCmpnPath,
                String pCustomizationItemConfigPath,
                CustomizationType pCustType
                ) throws CustomizationItemNotFoundException, 
                 AdapterException ,  RemoteException {

        CustomizationItem ci = getCustomizationItem(pCmpnPath, pCustomizationItemConfigPath, pCustType);

        try {
            RemoteAcquireSession rac = (RemoteAcquireSession) Naming.lookup(pAcquireSessionCallbackUrl);
            AcquireSessionProxy session = new AcquireSessionProxy(rac, pAcquireSessionId, this);
            return ci.acquireCustomizations(session);
        } catch (NotBoundException e) {
            throw new CustomizationItemNotFoundException(e);                
        } catch (MalformedURLException e) {
            throw new CustomizationItemNotFoundException(e);
        } 
    }

    /**
     * Checks whether given command was changed
     * @param pCmpnPath CustomizationDataAdapter to use.
     * @param pCustomizationItemConfigPath
     * @param pCustType
     * @param pCommand
     * @throws CustomizationItemNotFoundException
     * @throws RemoteException
     */
    public CompareCustomCommandResult checkCommandChanged(String pCmpnPath,
    		String pCustomizationItemConfigPath,
    		CustomizationType pCustType,
    		CustomizationItemCommand pCommand) throws CustomizationItemNotFoundException , RemoteException {
        CustomizationItem ci = getCustomizationItem(pCmpnPath, pCustomizationItemConfigPath, pCustType);
        if (ci instanceof ComparableCustomizationItem) {
        	ComparableCustomizationItem comparableItem = (ComparableCustomizationItem) ci;
        	return comparableItem.checkCommandChanged(pCommand);
        } else {
        	throw new RemoteException("Remote item " + ci.getDisplayName() + " doesn't supprots comparison to customization commands");
        }
    }

	/**
   * @param pCmpnPath CustomizationDataAdapter to use.
	 * @param pCustomizationItemConfigPath
	 * @param pCustType
	 * @return timestamp of the last modification of the specified customization item
	 * @throws CustomizationItemNotFoundException
	 * @throws RemoteException
	 */
	public long getTimestamp(String pCmpnPath,
			String pCustomizationItemConfigPath,
			CustomizationType pCustType) throws CustomizationItemNotFoundException,
			RemoteException {
    CustomizationItem ci = getCustomizationItem(pCmpnPath, pCustomizationItemConfigPath, pCustType);
    return ci.getTimestamp();
	}

}
