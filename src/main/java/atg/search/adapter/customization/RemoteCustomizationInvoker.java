package atg.search.adapter.customization;

import atg.search.adapter.exception.AdapterException;
import atg.search.adapter.exception.CustomizationItemNotFoundException;
import atg.search.adapter.loader.AcquireSessionStatus;
import atg.search.adapter.loader.command.CustomizationItemCommand;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Remote interface for factory of customization items.
 * 
 * @see CustomizationDataAdapter
 */
public interface RemoteCustomizationInvoker extends Remote {
    
    /** Class version string */
    public static final String CLASS_VERSION = 
            "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/customization/RemoteCustomizationInvoker.java#3 $$Change: 1174377 $";
    
    /**
     * Returns the list of CustomizationItems supported by the specified CustomizationDataAdapter.
     * @param pCmpnPath CustomizationDataAdapter to use. 
     * @return A list of all customization items exported from the specified CustomizationDataAdapter.
     * @throws RemoteException
     */  
    public List enumerateCustomizationItems(String pCmpnPath) throws RemoteException;

    /**
     * Returns a list of CustomizationItems supported by the specified 
     * CustomizationDataAdapter for a given customization type.
     * @param pCustomizationType - the customization Type 
     * @param pCmpnPath CustomizationDataAdapter to use. 
     * @return A list of CustomizationItems that support the specified 
     * CustomizationType exported from the specified CustomizationDataAdapter.
     * @throws RemoteException
     */
    public List enumerateCustomizationItemsByType(
        CustomizationType pCustomizationType, String pCmpnPath)
        throws RemoteException;

    /**
     * Returns a list of CustomizationItems supported by the 
     * specified CustomizationDataAdapter for a given customization type and that 
     * should be applied to a specified project.
     * @param pCustomizationType the customization Type 
     * @param pProjectId the project id to use
     * @param pCmpnPath CustomizationDataAdapter to use. 
     * @return list of customizationItems that support the specified 
     * CustomizationType and should be applied to the specified project, 
     * exported from the specified CustomizationDataAdapter
     */
    public List enumerateAutoApplyCustomizationItemsByTypeAndProject(
        CustomizationType pCustomizationType, String pProjectId, String pCmpnPath)
        throws RemoteException, CustomizationItemNotFoundException;

    /**
     * @param pCmpnPath CustomizationDataAdapter to use. 
     * @return if all customization items for this component are
     * auto-apply customization items.
     */
    public boolean isAutoApplyAll(String pCmpnPath)
    		throws RemoteException;

    /**
     * @param pType the customization type
     * @param pCustomizationItemId the customization item ID
     * @param pCmpnPath CustomizationDataAdapter to use. 
     * @return true if a customization item with the given ID and type exists, false otherwise
     * 
     */
    public boolean hasCustomizationItem(CustomizationType pType,
                                        String pCustomizationItemId,
                                        String pCmpnPath)
        throws RemoteException, CustomizationItemNotFoundException;

    /**
     * @param pCmpnPath CustomizationDataAdapter to use. 
     * @return a collection of customization types supported by this adapter
     */
    public Collection getSupportedCustomizationTypes(String pCmpnPath)
        throws RemoteException;

    /**
     * @param pCmpnPath CustomizationDataAdapter to use. 
     * @return the display name of this customization data adapter
     */
    public String getDisplayName(String pCmpnPath)
        throws RemoteException;

    /**
     * @param pLocale
     * @param pCmpnPath CustomizationDataAdapter to use.
     * @return the localized display name of the customization data adapter.
     */
    public String getLocalizedDisplayName(Locale pLocale, String pCmpnPath)
        throws RemoteException;

    /**
     * Returns the id of the customization item
     * @param pCmpnPath CustomizationDataAdapter to use.
     * @param pCustomizationItemConfigPath 
     * @param pCustType
     * @return the id of the customization item
     * @throws CustomizationItemNotFoundException
     * @throws RemoteException
     */
    public String getId(String pCmpnPath,
                String pCustomizationItemConfigPath,
                CustomizationType pCustType) throws CustomizationItemNotFoundException,  RemoteException;

    /**
     * Returns the displayName of the customization item
     * @param pCmpnPath CustomizationDataAdapter to use.
     * @param pCustomizationItemConfigPath 
     * @param pCustType
     * @return the display name of the customization item
     * @throws CustomizationItemNotFoundException
     * @throws RemoteException
     */
    public String getDisplayName(String pCmpnPath,
                         String pCustomizationItemConfigPath,
                         CustomizationType pCustType) throws CustomizationItemNotFoundException ,  RemoteException;

    /**
     * @param pCmpnPath CustomizationDataAdapter to use.
     * @param pCustomizationItemConfigPath 
     * @param pCustType
     * @return the customization type enumeration
     * @throws CustomizationItemNotFoundException
     */
    public CustomizationType getCustomizationType(String pCmpnPath,
                                String pCustomizationItemConfigPath,
                                CustomizationType pCustType) throws CustomizationItemNotFoundException ,  RemoteException;

    /**
     *
     * @param pAcquireSessionCallbackUrl the callback URL to the index machine
     * @param pAcquireSessionId the Acquire Session Id
     * @param pCmpnPath CustomizationDataAdapter to use.
     * @param pCustomizationItemConfigPath 
     * @param pCustType
     * @return the acquire session status for the given parameters.
     */
    public AcquireSessionStatus acquireCustomizations(String pAcquireSessionCallbackUrl,
                String pAcquireSessionId,
                String pCmpnPath,
                String pCustomizationItemConfigPath,
                CustomizationType pCustType) throws CustomizationItemNotFoundException, 
                AdapterException ,  RemoteException;
    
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
    		CustomizationItemCommand pCommand) throws CustomizationItemNotFoundException, RemoteException;
    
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
    		CustomizationType pCustType) throws CustomizationItemNotFoundException, RemoteException;

}
