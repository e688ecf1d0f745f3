package atg.repository.search.indexing;

import atg.nucleus.logging.ApplicationLogging;

import java.io.IOException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

/**
 * A <code>DocumentSubmitter</code> that forwards session calls to a
 * remote <code>RemoteRepositoryDocumentSubmitterSession</code> service over RMI.
 */

public class RepositoryDocumentSubmitterProxy implements DocumentSubmitter{
  //-------------------------------------
  /** The version of this file */
  public static String CLASS_VERSION =
  "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/RepositoryDocumentSubmitterProxy.java#3 $$Change: 1174377 $";


  //------------------------
  // Properties
  //------------------------
  private String mSubmitterId;
  private String mSessionId;
  private String mSessionServiceURL;

  /**
   * Note if this is null, stack traces are dumped to stderr
   */
  private ApplicationLogging mLogger;

  //------------------------
  public RepositoryDocumentSubmitterProxy
    (
     String pSubmitterId,
     String pSessionId,
     String pSessionServiceURL,
     ApplicationLogging pLogger)
  {
    mSubmitterId = pSubmitterId;
    mSessionId = pSessionId;
    mSessionServiceURL = pSessionServiceURL;
    mLogger = pLogger;
  }

  /**
   * This method returns a <code>DocumentSubmitterSession</code>
   * instance for submitting documents.
   * @exception IndexingException If the session was not created.
   */
  public DocumentSubmitterSession beginSession(String pIndexingMode)
    throws IndexingException
  {
      // pIndexingMode is not used. Every call builds a new proxy session bound to the same session
      // id and service URL.
      return new RepositoryDocumentSubmitterSessionProxy(mSessionId,mSessionServiceURL);
  }


  /**
   * This method asks the <code>DocumentSubmitter</code> to clean up the session.
   * @exception IndexingException If the session was not ended properly.
   */
  public void endSession(DocumentSubmitterSession pSubmitterSession)
    throws IndexingException
  {
    RemoteRepositoryDocumentSubmitterSession service = null;
    try {
      // The remote service is looked up on every call rather than cached, so a rebound service is
      // found each time.
      service = (RemoteRepositoryDocumentSubmitterSession) Naming.lookup(mSessionServiceURL);
      // The remote side identifies the session by the ids given at construction, not by
      // pSubmitterSession.
      service.endSession(mSubmitterId, mSessionId);
    } catch (RemoteException e) {
      // Every failure is logged and then rethrown as IndexingException. The RemoteException catch
      // must precede the IOException catch, because RemoteException is a subclass of IOException.
      if (isLoggingError()) {
        logError(e);
      }
      throw new IndexingException(e);
    } catch(NotBoundException e) {
      if (isLoggingError()) {
        logError(e);
      }
      throw new IndexingException(e);
    } catch (IOException e) {
      if (isLoggingError()) {
        logError(e);
      }
      throw new IndexingException(e);
    }
  }


  /**
   * This method cancels the session in the <code>DocumentSubmitter</code>.
   * @exception IndexingException If the session was not canceled properly.
   */
  public void cancelSession(DocumentSubmitterSession pSubmitterSession)
    throws IndexingException
  {
    RemoteRepositoryDocumentSubmitterSession service = null;
    try {
      // The lookup and failure handling follow the same rules as endSession.
      service = (RemoteRepositoryDocumentSubmitterSession) Naming.lookup(mSessionServiceURL);
      service.cancelSession(mSubmitterId, mSessionId);
    } catch (RemoteException e) {
      if (isLoggingError()) {
        logError(e);
      }
      throw new IndexingException(e);
    } catch(NotBoundException e) {
      if (isLoggingError()) {
        logError(e);
      }
      throw new IndexingException(e);
    } catch (IOException e) {
      if (isLoggingError()) {
        logError(e);
      }
      throw new IndexingException(e);
    }
  }


  //------------------------
  // Mini logger
  //------------------------
  private boolean isLoggingError()
  {
    // Without a logger, errors are always treated as loggable so they reach stderr.
    if (mLogger != null)
      return mLogger.isLoggingError();
    else
      return true;
  }

  private void logError(Throwable pError)
  {
    if (mLogger != null) {
      if (mLogger.isLoggingError())
        mLogger.logError(pError);
    } else {
      // With no logger, the stack trace goes to stderr.
      pError.printStackTrace();
    }
  }


}
