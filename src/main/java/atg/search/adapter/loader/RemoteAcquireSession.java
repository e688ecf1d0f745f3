/*
 * Declares the RMI contract behind AcquireSession. Each operation mirrors the local one, with the
 * session id appended so one exported service can route calls to many registered sessions.
 * AcquireSessionProxy is the caller that supplies that id.
 */
package atg.search.adapter.loader;

import atg.search.core.SynchronizationCallback;
import atg.search.index.IndexInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * An RMI representation of the AcquireSession interface. All methods take
 * the acquire session id as an additional argument and declare
 * RemoteException in their throws. Parameters passed into methods defined on
 * RemoteAcquireSession must be serializable.
 * 
 */
public interface RemoteAcquireSession
    extends
      Remote
{  
	
  public static final String CLASS_VERSION =
      "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/RemoteAcquireSession.java#3 $$Change: 1174377 $";
  
  void notify(AcquireSessionStatus pStatus, String pAcquireSessionId) throws RemoteException;
  /**
   * Both the command and the returned response cross the RMI boundary; the proxy loads any file
   * content into the request before calling this.
   */
  LoaderCommandResponse processCommand(LoaderCommand pCommand, String pAcquireSessionId) throws RemoteException;
  AcquireSessionStatus getStatus(String pAcquireSessionId) throws RemoteException;
  AcquireSessionMode getMode(String pAcquireSessionId) throws RemoteException;  
  String getContentSourceId(String pAcquireSessionId) throws RemoteException;
  String getCustomizationItemInfoId(String pAcquireSessionId) throws RemoteException;
  String getProjectId(String pAcquireSessionId) throws RemoteException;
  String getProjectsCurrentIndexId(String pAcquireSessionId) throws RemoteException;  
  String getNewIndexId(String pAcquireSessionId) throws RemoteException;  
  /**
   * RemoteAcquireSessionService throws a RuntimeException for this call, and AcquireSessionProxy
   * never makes it.
   */
  void addSynchronizationCallback(SynchronizationCallback pCallback, String pAcquireSessionId) throws RemoteException;
  void setAttribute(String pName, Object pValue, String pAcquireSessionId) throws RemoteException;
  Object getAttribute(String pName, String pAcquireSessionId) throws RemoteException;  
  String getLastUpdatedIndexIdForContentSource(String pAcquireSessionId) throws RemoteException;
  IndexInfo getIndexInfo(String pAcquireSessionId) throws RemoteException;
  /**
   * The exception is sent over RMI as an argument, so it and its cause must be serializable.
   */
  void notifyError(Exception exception, boolean isFatal, String documentUrl, String pAcquireSessionId) throws RemoteException;  
    
}
