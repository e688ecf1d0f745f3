package atg.search.core;

import atg.core.net.URLUtils;
import atg.core.util.StringUtils;
import atg.nucleus.GenericRMIService;
import atg.search.SearchAdminException;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

//--------------------------------------------------------------------------
// class: RemoteSynchronizationInvokerService
/**
 * RMI service that forwards synchronization requests to a local SynchronizationInvoker.
 */
//--------------------------------------------------------------------------
public class RemoteSynchronizationInvokerService extends GenericRMIService implements RemoteSynchronizationInvoker {
    /** Class version string */
    public static String CLASS_VERSION =
            "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/core/RemoteSynchronizationInvokerService.java#3 $$Change: 1174377 $";

    //-----------------------------------------------------------------------
    /* Public Properties */

    /**
     * Port of the remote invoker.
     */
    int mPort;

    /**
     * A port of 0 makes getRemoteInvoker() skip the lookup and return null.
     */
    public void setPort(int pPort) {
        mPort = pPort;
    }

    public int getPort() {
        return mPort;
    }

    /**
     * Host of the remote invoker.
     */
    String mHost;

    /**
     * Return Host.
     */
    public String getHost() {
        return mHost;
    }

    /**
     * Set the host.
     */
    public void setHost(String pHost) {
        // A blank host makes getRemoteInvoker() skip the lookup and return null.
        mHost = pHost;
    }

    /**
     * The Local SynchronizationInvoker we use to perform the invoker task.
     */
    SynchronizationInvoker mLocalSynchronizationInvoker;

    /**
     * Must be set before any forwarding call. Every delegate except getIndexingOutputConfigPaths
     * dereferences it without a null check.
     */
    public void setLocalSynchronizationInvoker(SynchronizationInvoker pLocalSynchronizationInvoker) {
        mLocalSynchronizationInvoker = pLocalSynchronizationInvoker;
    }

    public SynchronizationInvoker getLocalSynchronizationInvoker() {
        return mLocalSynchronizationInvoker;
    }

    //-----------------------------------------------------------------------
    /* Constructor */

    /**
     * Constructor.
     * @throws RemoteException RMI exception.
     */
    public RemoteSynchronizationInvokerService()
            throws RemoteException {
    }

    /* (non-Javadoc)
     * @see atg.search.core.RemoteSynchronizationInvoker#executeSynchronizationBySyncTaskDefId(java.lang.String)
     */
    @Override
    public String executeSynchronizationBySyncTaskDefId(String pSyncTaskDef)
            throws SearchAdminException, RemoteException {
        // Runs the task in this JVM; the RMI layer only carries the call here.
        return getLocalSynchronizationInvoker().executeSynchronizationBySyncTaskDefId(pSyncTaskDef);
    }
    
    /* (non-Javadoc)
	 * @see atg.search.core.RemoteSynchronizationInvoker#executeBasicSynchronization(java.lang.String, java.lang.String, java.lang.String, java.lang.String[])
	 */
	@Override
	public String executeBasicSynchronization(String pProjectName,
			String pSyncTaskDescription, String pType,
			String[] pTargetEnvironmentNames) throws SearchAdminException,
			RemoteException {
		return getLocalSynchronizationInvoker().executeBasicSynchronization(pProjectName, pSyncTaskDescription, pType, pTargetEnvironmentNames);
	}

	/**
     * Looks up the RemoteSynchronizationInvoker bound via RMI at the given host and port.
     *
     * @param host
     * @param port
     * @return the remote invoker
     * @throws SearchAdminException if the lookup fails
     * @throws RemoteException
     */
    public static RemoteSynchronizationInvoker getRemoteInvoker(String host, int port)
            throws SearchAdminException, RemoteException {
        String strRMI =
                "rmi://" + URLUtils.getAddressForUrl(host) + ":" + port +
                "/atg/searchadmin/core/RemoteSynchronizationInvoker";

        // All three lookup failures are wrapped in SearchAdminException with the URL as the
        // message, so the RemoteException in the signature never comes from the lookup itself.
        try {
            RemoteSynchronizationInvoker invoker = (RemoteSynchronizationInvoker) Naming.lookup(strRMI);
            return invoker;
        } catch (NotBoundException e) {
            throw new SearchAdminException(strRMI, e);
        } catch (MalformedURLException e) {
            throw new SearchAdminException(strRMI, e);
        } catch (RemoteException e) {
            throw new SearchAdminException(strRMI, e);
        }
    }

    /**
     * Used to get the remote SynchronizationInvoker object.
     * @return null if the host or port is not configured, otherwise
     *         the remote invoker object.
     * @throws SearchAdminException if it fails to get the remote invoker
     * @throws RemoteException if it encounters any RMI connector errors.
     */
    public RemoteSynchronizationInvoker getRemoteInvoker()
            throws SearchAdminException, RemoteException {
        RemoteSynchronizationInvoker invoker = null;

        // The lookup runs only when both host and port are configured. Otherwise the result is
        // null, not an exception.
        if (!StringUtils.isBlank(getHost()) && getPort() != 0) {
            try {
                invoker = getRemoteInvoker(getHost(), getPort());
            } catch (SearchAdminException e) {
                // Logged here before rethrowing, so the caller still sees the failure.
                if (isLoggingError())
                    logError(e);
                throw e;
            }
        }

        return invoker;
    }

    /**
     * Forwards the indexing job request to the local SynchronizationInvoker.
     * 
     * @param pCATargetName
     * @param pIndexingType
     * @param pAffectedCAItemTypes
     * @param pBulkIndexingOutputConfigPaths
     * @param pIncrementalIndexingOutputConfigPaths
     * @param pAncillaryIndexingOutputConfigPaths 
     * @throws SearchAdminException
     * @throws RemoteException
     */
    @Override
    public void executeIndexingJobsFor(String pCATargetName, String pIndexingType,
                                       Map<String, String> pAffectedCAItemTypes,
                                       Set<String> pBulkIndexingOutputConfigPaths,
                                       Set<String> pIncrementalIndexingOutputConfigPaths,
                                       Set<String> pAncillaryIndexingOutputConfigPaths)
            throws SearchAdminException, RemoteException {
        // Forwards all six arguments unchanged and in the same order.
        getLocalSynchronizationInvoker().executeIndexingJobsFor(pCATargetName, pIndexingType, pAffectedCAItemTypes,
                                                                pBulkIndexingOutputConfigPaths, pIncrementalIndexingOutputConfigPaths,
                                                                pAncillaryIndexingOutputConfigPaths);
    }

    /**
     * Notifies the local SynchronizationInvoker that CA deployments affecting the
     * given output config paths have taken place.
     */
    @Override
    public void onCADeploymentChanges(Set<String> pAffectedIOCPaths) {
      // Declares no RemoteException, which narrows the interface signature.
      getLocalSynchronizationInvoker().onCADeploymentChanges(pAffectedIOCPaths);
    }
    
    @Override
    public Set<String> getIndexingOutputConfigPaths() {
      Object si = getLocalSynchronizationInvoker();
      if (si != null) {
        // the method is optional on the local invoker, so it is looked up reflectively
        Class<?> claz = si.getClass();
        try {
          Method method = claz.getMethod("getIndexingOutputConfigPaths");
          // The cast checks only that the result is a Set, not its element type. A non-Set result
          // throws ClassCastException, which the generic catch below logs and turns into null.
          return (Set<String>) method.invoke(si);
        }
        catch (NoSuchMethodException ex) {
          // Absent method means the local invoker does not offer it. The result is null, and
          // nothing is logged.
          return null;
        }
        catch (Exception ex) {
          // Any other failure is logged and falls through to return null.
          logError("Error in SynchronizationInvoker", ex);
        }
      }
      return null;
    }

}
