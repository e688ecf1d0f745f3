/*
 * Adapts a remote acquisition session to the local AcquireSession interface. Each call is
 * forwarded to the RemoteAcquireSession, with the session id captured at construction appended, so
 * many proxies can share one remote service. A RemoteException is logged if error logging is on,
 * reported back through notifyError as non-fatal with no document URL, then rethrown wrapped in a
 * RuntimeException, so callers never see checked exceptions. Adding synchronization callbacks is
 * rejected without any remote call.
 */
package atg.search.adapter.loader;

import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.LoggingFormatter;
import atg.search.core.SynchronizationCallback;
import atg.search.index.IndexInfo;
import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.IndexingRequestWithFileContent;

import java.io.IOException;
import java.rmi.RemoteException;

/**
 *  
 * An AcquireSession that works with a remote acquisition session.
 * Methods in this class redirect calls to the corresponding methods of the {@link atg.search.adapter.loader.RemoteAcquireSession}
 * interface converting any RemoteExceptions to RuntimeExceptions.
 * 
 */
public class AcquireSessionProxy extends LoggingFormatter
  implements AcquireSession {

  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/AcquireSessionProxy.java#3 $$Change: 1174377 $";

  /**
   * Key the remote service uses to look up the target session; it is passed as the last argument
   * of every forwarded call.
   */
  String mAcquireSessionId;
  /**
   * Remote endpoint shared by every forwarded call; it is assigned once, in the constructor.
   */
  RemoteAcquireSession mRemoteAcquireSession;

  public AcquireSessionProxy(RemoteAcquireSession pRemoteAcquireSession,
                             String pAcquireSessionId, 
                             ApplicationLogging pLogger){
    // The logger goes to the formatter base class, which supplies the isLoggingError and logError
    // calls used in each catch block.
    super(pLogger);
    mRemoteAcquireSession = pRemoteAcquireSession;
    mAcquireSessionId = pAcquireSessionId;
  }
  
  @Override
  public void notify(AcquireSessionStatus pStatus) {
    try {
      mRemoteAcquireSession.notify(pStatus, mAcquireSessionId);
    } catch (RemoteException e) {
      if (isLoggingError())
        logError(e);
      // If this remote error report also fails, notifyError throws its own RuntimeException, and
      // that one propagates instead of the exception built on the next line.
      notifyError(e, false, null);
      throw new RuntimeException(e);
    }
  }

  @Override
  public LoaderCommandResponse processCommand(LoaderCommand pCommand) {
    try {
      SearchEngineRequest ser = pCommand.getSearchEngineRequest();
      // file content has to be loaded before the request is sent to the remote session
      if (ser instanceof IndexingRequestWithFileContent) {
        // An IOException here is wrapped inside the outer try, so the RemoteException handler
        // below never sees it; the remote call is skipped entirely.
        try {
          ((IndexingRequestWithFileContent)ser).internalize();
        } catch (IOException e) {
          if (isLoggingError())
            logError(e);
          notifyError(e, false, null);
          throw new RuntimeException(e);
        }
      }      
      // The request now carries its file content, and it travels with the command to the remote
      // session, which produces the response returned here.
      return mRemoteAcquireSession.processCommand(pCommand, mAcquireSessionId);
    } catch (RemoteException e) {
      if (isLoggingError())
        logError(e);
      notifyError(e, false, null);
      throw new RuntimeException(e);
    }
  }

  @Override
  public AcquireSessionStatus getStatus() {
    try {
      // The status is read from the remote session on every call; nothing is cached locally.
      return mRemoteAcquireSession.getStatus(mAcquireSessionId);
    } catch (RemoteException e) {
      if (isLoggingError())
        logError(e);
      notifyError(e, false, null);
      throw new RuntimeException(e);
    }
  }

  @Override
  public AcquireSessionMode getMode() {
    try {
      return mRemoteAcquireSession.getMode(mAcquireSessionId);
    } catch (RemoteException e) {
      if (isLoggingError())
        logError(e);
      notifyError(e, false, null);
      throw new RuntimeException(e);
    }
  }

  @Override
  public String getContentSourceId() {
    try {
      return mRemoteAcquireSession.getContentSourceId(mAcquireSessionId);
    } catch (RemoteException e) {
      if (isLoggingError())
        logError(e);
      notifyError(e, false, null);
      throw new RuntimeException(e);
    }
  }

  @Override
  public String getCustomizationItemInfoId() {
    try {
      return mRemoteAcquireSession.getCustomizationItemInfoId(mAcquireSessionId);
    } catch (RemoteException e) {
      if (isLoggingError())
        logError(e);
      notifyError(e, false, null);
      throw new RuntimeException(e);
    }
  }

  @Override
  public String getProjectId() {
    try {
      return mRemoteAcquireSession.getProjectId(mAcquireSessionId);
    } catch (RemoteException e) {
      if (isLoggingError())
        logError(e);
      notifyError(e, false, null);
      throw new RuntimeException(e);
    }
  }

  @Override
  public String getProjectsCurrentIndexId() {
    try {
      return mRemoteAcquireSession.getProjectsCurrentIndexId(mAcquireSessionId);
    } catch (RemoteException e) {
      if (isLoggingError())
        logError(e);
      notifyError(e, false, null);
      throw new RuntimeException(e);
    }
  }

  @Override
  public String getNewIndexId() {
    try {
      return mRemoteAcquireSession.getNewIndexId(mAcquireSessionId);
    } catch (RemoteException e) {
      if (isLoggingError())
        logError(e);
      notifyError(e, false, null);
      throw new RuntimeException(e);
    }
  }

  @Override
  public void addSynchronizationCallback(SynchronizationCallback pCallback) {
    // Fails immediately without contacting the remote service, which also rejects this operation.
    throw new RuntimeException("Not supported for remote adapters");
  }

  @Override
  public void setAttribute(String pName, Object pValue) {
    try {
      // Name and value are sent to the remote session over RMI, so the value must be serializable;
      // getAttribute reads back whatever the remote session stored under that name.
      mRemoteAcquireSession.setAttribute(pName, pValue, mAcquireSessionId);
    } catch (RemoteException e) {
      if (isLoggingError())
        logError(e);
      notifyError(e, false, null);
      throw new RuntimeException(e);
    }

  }

  @Override
  public Object getAttribute(String pName) {
    try {
      return mRemoteAcquireSession.getAttribute(pName, mAcquireSessionId);
    } catch (RemoteException e) {
      if (isLoggingError())
        logError(e);
      notifyError(e, false, null);
      throw new RuntimeException(e);
    }
  }

  @Override
  public String getLastUpdatedIndexIdForContentSource() {
    try {
      return mRemoteAcquireSession.getLastUpdatedIndexIdForContentSource(mAcquireSessionId);
    } catch (RemoteException e) {
      if (isLoggingError())
        logError(e);
      notifyError(e, false, null);
      throw new RuntimeException(e);
    }
  }

  @Override
  public IndexInfo getIndexInfo() {
    try {
      // The returned IndexInfo is the result of the remote call, not a local object shared with
      // the session.
      return mRemoteAcquireSession.getIndexInfo(mAcquireSessionId);
    } catch (RemoteException e) {
      if (isLoggingError()){
        logError(e);
      }        
      notifyError(e, false, null);
      throw new RuntimeException(e);
    }
  }

  @Override
  public void notifyError(Exception exception, boolean isFatal, String documentUrl) {
    try {
      mRemoteAcquireSession.notifyError(exception, isFatal, documentUrl, mAcquireSessionId);
    } catch (RemoteException e) {
      if (isLoggingError()){
        logError(e);
      }        
      throw new RuntimeException(e);
    }
  }



}
