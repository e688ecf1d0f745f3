package atg.search.adapter.loader;

import atg.core.net.URLUtils;
import atg.nucleus.GenericRMIService;
import atg.search.core.SynchronizationCallback;
import atg.search.index.IndexInfo;
import atg.server.rmi.RmiServer;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class acts as a service that integrates an RMI transport layer into the
 * rest of the infrastructure. A remote process can access an AcquireSession
 * object through a binding to this component. A single instance of
 * RemoteAcquireSessionService is responsible for managing a variable number
 * of AcquireSession objects.
 * 
 * This implementation uses a synchronized HashMap to hold all registered
 * acquire sessions.
 * 
 */
public class RemoteAcquireSessionService 
  extends GenericRMIService
  implements RemoteAcquireSession
{  
	public static String CLASS_VERSION =
      "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/RemoteAcquireSessionService.java#3 $$Change: 1174377 $";

	/**
   * A map of acquire session ids to their corresponding AcquireSession
   * objects.
   */
  Map<String, AcquireSession> mSessionIdToAcquireSessionMap =
      Collections.synchronizedMap(new HashMap<>());
  
	//-----------------------------------
	RmiServer mRmiServer;
	/**
	 * Setter and getter share the lock, so the lazy lookup cannot overwrite a server that was just
	 * set.
	 */
	public synchronized void setRmiServer(RmiServer pRmiServer) {
		mRmiServer = pRmiServer;
	}

	public synchronized RmiServer getRmiServer() {
		if(mRmiServer == null) {
			// Resolved once on first use, then cached. If the lookup returns null, it is repeated
			// on the next call.
			mRmiServer = (RmiServer) resolveName("/atg/dynamo/server/RmiServer");
		}
		return mRmiServer;
	}	
    
  /**
   * The default constructor.
   * 
   * @throws RemoteException thrown if there is an exception creating the RMI
   *           component of this class.
   */
	public RemoteAcquireSessionService()
			throws RemoteException {
	}

	/**
     * This method registers an AcquireSession object with this remote service.
     * 
     * @param acquisitionSession the AcquireSession object to register.
     * @return The id of the newly registered AcquireSession object.
     */
  public String registerAcquireSession(AcquireSession acquisitionSession) {
    // The id is the session's identity hash in decimal, e.g. 305419896 gives "305419896",
    // or the next free number if another session already holds that id.
    // Registering the same object again returns the same id and rewrites the same entry.
    synchronized (mSessionIdToAcquireSessionMap) {
      for (Map.Entry<String, AcquireSession> entry : mSessionIdToAcquireSessionMap.entrySet()) {
        if (entry.getValue() == acquisitionSession) {
          return entry.getKey();
        }
      }
      long hash = System.identityHashCode(acquisitionSession);
      String id = Long.toString(hash);
      while (mSessionIdToAcquireSessionMap.containsKey(id)) {
        id = Long.toString(++hash);
      }
      mSessionIdToAcquireSessionMap.put(id, acquisitionSession);
      return id;
    }
  }
    
  // ---------------------------------------
  /**
   * This method unregisters an AcquireSession object with this remote service.
   * 
   * @param pAcquisitionSessionId the acquire session id associated with the
   *          AcquireSession to unregister.
   */
  public void deregisterAcquireSession(String pAcquisitionSessionId) {
    // Removing an id that is not registered changes nothing.
    mSessionIdToAcquireSessionMap.remove(pAcquisitionSessionId);
  }
    
  // ---------------------------------------
  /**
   * This method returns the AcquireSession object for the given acquire
   * session id.
   * 
   * @param pAcquisitionSessionId the id of the acquire session to return.
   * @return the AcquireSession object referenced by the given acquire session
   *         id.
   */
  public AcquireSession getAcquireSessionById(String pAcquisitionSessionId) {
    // Every remote method below requires pSessionId to be registered here.
    return mSessionIdToAcquireSessionMap.get(pAcquisitionSessionId);
  }

  
	/**
	 * Each method looks the session up by id and calls the matching AcquireSession method.
	 * Arguments and results cross RMI, so they must be serializable.
	 */
	public void notify(AcquireSessionStatus pStatus, String pSessionId)
			throws RemoteException {
		AcquireSession session = getAcquireSessionById(pSessionId);
		session.notify(pStatus);
	}

  public LoaderCommandResponse processCommand(LoaderCommand pCommand,
      String pSessionId) throws RemoteException {
		AcquireSession session = getAcquireSessionById(pSessionId);
		return session.processCommand(pCommand);
	}

  public AcquireSessionStatus getStatus(String pSessionId)
      throws RemoteException {
		AcquireSession session = getAcquireSessionById(pSessionId);
		return session.getStatus();
	}

  public AcquireSessionMode getMode(String pSessionId) throws RemoteException {
		AcquireSession session = getAcquireSessionById(pSessionId);
		return session.getMode();
	}

  public String getContentSourceId(String pSessionId) throws RemoteException {
		AcquireSession session = getAcquireSessionById(pSessionId);
		return session.getContentSourceId();
	}

  public String getCustomizationItemInfoId(String pSessionId)
      throws RemoteException {
		AcquireSession session = getAcquireSessionById(pSessionId);
		return session.getCustomizationItemInfoId();
	}

  public String getProjectId(String pSessionId) throws RemoteException {
		AcquireSession session = getAcquireSessionById(pSessionId);
		return session.getProjectId();
	}

  public String getProjectsCurrentIndexId(String pSessionId)
      throws RemoteException {
		AcquireSession session = getAcquireSessionById(pSessionId);
		return session.getProjectsCurrentIndexId();
	}

  public String getNewIndexId(String pSessionId)
      throws RemoteException {
		AcquireSession session = getAcquireSessionById(pSessionId);
		return session.getNewIndexId();
	}

  public void addSynchronizationCallback(SynchronizationCallback pCallback,
      String pSessionId) throws RemoteException {
		// Always fails, matching AcquireSessionProxy, because a callback cannot be delivered to a
		// remote caller.
		throw new RuntimeException("Not supported for remote proxies.");
	}

  public void setAttribute(String pName, Object pValue, 
      String pSessionId) throws RemoteException {
		AcquireSession session = getAcquireSessionById(pSessionId);
		session.setAttribute(pName, pValue);
	}

  public Object getAttribute(String pName, String pSessionId)
      throws RemoteException {
		AcquireSession session = getAcquireSessionById(pSessionId);
		return session.getAttribute(pName);
	}

  public String getLastUpdatedIndexIdForContentSource(String pSessionId)
      throws RemoteException {
		AcquireSession session = getAcquireSessionById(pSessionId);
		return session.getLastUpdatedIndexIdForContentSource();
	}

  public void notifyError(Exception pException, boolean pFatal,
      String pDocumentUrl, 
      String pSessionId) throws RemoteException {
		AcquireSession session = getAcquireSessionById(pSessionId);
		session.notifyError(pException, pFatal, pDocumentUrl);
	}
  
	@Override
	public IndexInfo getIndexInfo(String pSessionId) throws RemoteException {
		// Looks up and delegates in one step, like the methods above.
		return getAcquireSessionById(pSessionId).getIndexInfo();
		
	}
	
	public String getRmiLocation() {
    String rmiString =
        "rmi://" + URLUtils.getAddressForUrl(getRmiServer().getHostName()) + ":" +
        getRmiServer().getPort() + getAbsoluteName();
    return rmiString;
  }	
}
