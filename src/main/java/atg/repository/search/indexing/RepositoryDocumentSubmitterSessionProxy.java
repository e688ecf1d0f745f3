package atg.repository.search.indexing;

import java.io.IOException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * The client side of a remote document submitter session, as made by
 * {@link RepositoryDocumentSubmitterProxy#beginSession}. Each call is forwarded, together with the
 * session id, to the {@link RemoteRepositoryDocumentSubmitterSession} bound at the session
 * service URL; the Context of a submitted document travels as a {@link SerializableContext}.
 * Failures to reach the service become {@link IndexingException}s. Being a
 * {@link SearchAdminLoaderSession}, it tells the loaders that they index through a search
 * administration session.
 */
public class RepositoryDocumentSubmitterSessionProxy
  implements ExceptionLoggingDocumentSubmitterSession, SearchAdminLoaderSession
{
  private final String mSessionId;

  private final String mSessionServiceURL;

  /**
   * @param pSessionId the id under which the remote service knows the session
   * @param pSessionServiceURL the RMI URL the remote session service is bound at
   */
  public RepositoryDocumentSubmitterSessionProxy(String pSessionId, String pSessionServiceURL) {
    mSessionId = pSessionId;
    mSessionServiceURL = pSessionServiceURL;
  }

  /**
   * Looks the remote session service up at the session service URL. The lookup is repeated on
   * every call, so a service that was bound again is found.
   * @return the remote service
   * @throws IndexingException if the service is not bound, the URL is malformed or the naming
   *   service cannot be reached
   */
  protected RemoteRepositoryDocumentSubmitterSession getService() throws IndexingException {
    try {
      return (RemoteRepositoryDocumentSubmitterSession) Naming.lookup(mSessionServiceURL);
    }
    catch (NotBoundException e) {
      throw new IndexingException("No document submitter session service is bound at " + mSessionServiceURL, e);
    }
    catch (IOException e) {
      // Covers RemoteException and MalformedURLException.
      throw new IndexingException("Cannot reach the document submitter session service at " + mSessionServiceURL, e);
    }
    catch (ClassCastException e) {
      throw new IndexingException("The service bound at " + mSessionServiceURL
                                  + " is not a remote document submitter session service", e);
    }
  }

  /**
   * Copies what can travel of a Context: the current URL, the document locale and the indexing
   * hash value.
   * @param pContext the context, may be null
   * @return the serializable copy, or null for a null context
   */
  public static SerializableContext toSerializableContext(Context pContext) {
    if (pContext == null) {
      return null;
    }
    SerializableContext sc = new SerializableContext();
    sc.setCurrentURL(pContext.getCurrentURL());
    sc.setCurrentDocumentLocale(pContext.getCurrentDocumentLocale());
    sc.setIndexingHashValue(pContext.getIndexingHashValue());
    return sc;
  }

  public void submitDocument(Context pContext, String pDocumentExternalId) throws IndexingException {
    try {
      getService().submitDocument(toSerializableContext(pContext), pDocumentExternalId, mSessionId);
    }
    catch (RemoteException e) {
      throw remoteFailure("submitDocument", e);
    }
  }

  public void deleteDocument(String pDocumentExternalId, String pSubTypeItemDescriptorName) throws IndexingException {
    try {
      getService().deleteDocument(pDocumentExternalId, pSubTypeItemDescriptorName, mSessionId);
    }
    catch (RemoteException e) {
      throw remoteFailure("deleteDocument", e);
    }
  }

  public void deleteDocumentByProperty(String pPropertyName, String pPropertyValue) throws IndexingException {
    try {
      getService().deleteDocumentByProperty(pPropertyName, pPropertyValue, mSessionId);
    }
    catch (RemoteException e) {
      throw remoteFailure("deleteDocumentByProperty", e);
    }
  }

  public void deleteDocumentByProperties(Map pProperties) throws IndexingException {
    try {
      getService().deleteDocumentByProperties(pProperties, mSessionId);
    }
    catch (RemoteException e) {
      throw remoteFailure("deleteDocumentByProperties", e);
    }
  }

  public void submitRefinementConfig(String pConfigName) throws IndexingException {
    try {
      getService().submitRefinementConfig(pConfigName, mSessionId);
    }
    catch (RemoteException e) {
      throw remoteFailure("submitRefinementConfig", e);
    }
  }

  public void deleteRefinementConfig(String pConfigName) throws IndexingException {
    try {
      getService().deleteRefinementConfig(pConfigName, mSessionId);
    }
    catch (RemoteException e) {
      throw remoteFailure("deleteRefinementConfig", e);
    }
  }

  /**
   * Reports the exception to the remote session, which records it without ending the indexing.
   */
  public void reportException(String pMessage, Throwable pException) throws IndexingException {
    try {
      getService().reportException(pMessage, pException, mSessionId);
    }
    catch (RemoteException e) {
      throw remoteFailure("reportException", e);
    }
  }

  private IndexingException remoteFailure(String pOperation, RemoteException pCause) {
    return new IndexingException(pOperation + " failed for document submitter session " + mSessionId
                                 + " at " + mSessionServiceURL, pCause);
  }

  @Override
  public String toString() {
    return getClass().getName() + "[sessionId=" + mSessionId + ", sessionServiceURL=" + mSessionServiceURL + "]";
  }
}
