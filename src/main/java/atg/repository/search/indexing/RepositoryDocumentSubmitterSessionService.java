package atg.repository.search.indexing;

import atg.core.net.URLUtils;
import atg.nucleus.GenericRMIService;
import atg.server.rmi.RmiServer;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

/**
 * This is the implementation of the <code>RemoteRepositoryDocumentSubmitterSession</code>
 * interface, and provides the network plumbing for calling the Submitter methods over JRMP.
 */
public class RepositoryDocumentSubmitterSessionService
  extends GenericRMIService
  implements RemoteRepositoryDocumentSubmitterSession
{
  //------------------------
  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/RepositoryDocumentSubmitterSessionService.java#3 $$Change: 1174377 $";

  //------------------------
  // Member variables
  //------------------------
  /** Session id to session object mapping **/
  private Map mSessionMap = new HashMap();
  /** Submitter id to submitter object mapping **/
  private Map mSubmitterMap = new HashMap();
  RmiServer mRmiServer;

  //-------------------------------------
  /** @param pRmiServer The mRmiServer to set. */
  public synchronized void setRmiServer(RmiServer pRmiServer) {
    mRmiServer= pRmiServer;
  }

  /** @return Returns the Rmi Server. */
  public synchronized RmiServer getRmiServer()
  {
    // The RmiServer is resolved lazily on first access. Synchronization makes concurrent callers
    // resolve it once and see the same instance.
    if (mRmiServer==null)
      mRmiServer= (RmiServer) resolveName("/atg/dynamo/server/RmiServer");
    return mRmiServer;
  }

  //-------------------------------------
  // Public methods
  //-------------------------------------

  /** Default constructor */
  public RepositoryDocumentSubmitterSessionService()
    throws RemoteException
  {
  }

  /**
   * This method submits a <code>SerializableContext</code> object to the
   * <code>DocumentSubmitterSession</code> so that it can be submitted.
   * @param pContext The serializable context object being submitted
   * @param pContent This is the content of the document to be submitted.
   * @param pSessionID Document submitter session id.
   * @exception IndexingException If the URL fails to submit properly.
   * @exception RemoteException If the URL fails to submit properly.
   */
  public void submitDocument
    (
     SerializableContext pContext,
     String pContent,
     String pSessionID)
    throws IndexingException,
      RemoteException
  {
    // pSessionID must have been registered through addSession; otherwise session is null and the
    // call fails with NullPointerException. The same precondition holds for every session-keyed
    // method below.
    DocumentSubmitterSession session = (DocumentSubmitterSession) mSessionMap.get(pSessionID);
    // Use an instance by value.
    Context localContext =  new Context();
    // Only the URL, document locale and indexing hash are copied into a fresh local Context; any
    // other state in pContext is not carried over.
    localContext.setCurrentURL(pContext.getCurrentURL());
    localContext.setCurrentDocumentLocale(pContext.getCurrentDocumentLocale());
    localContext.setIndexingHashValue(pContext.getIndexingHashValue());
    session.submitDocument(localContext,pContent);
  }

  /**
   * This method submits the name of a document to be deleted.
   *
   * @param pDocumentName
   * @param pHashKey
   * @param pSessionID Document submitter session id.
   * @exception IndexingException If the document can't be deleted.
   * @exception RemoteException for connection problems
   */
  public void deleteDocument
    (
     String pDocumentName,
     String pHashKey,
     String pSessionID
     )
    throws IndexingException, RemoteException
  {
    DocumentSubmitterSession session = (DocumentSubmitterSession) mSessionMap.get(pSessionID);
    session.deleteDocument(pDocumentName,pHashKey);
  }

  /**
   * This method submits the documents matching the property so that they can be deleted.
   * @param propertyName
   * @param propertyValue
   * @param pSessionID Document submitter session id.
   * @exception IndexingException If the document fails to submit.
   * @exception RemoteException for connection problems
   */
  public void deleteDocumentByProperty
    (
     String propertyName,
     String propertyValue,
     String pSessionID
     )
    throws IndexingException, RemoteException
  {
    DocumentSubmitterSession session = (DocumentSubmitterSession) mSessionMap.get(pSessionID);
    session.deleteDocumentByProperty(propertyName,propertyValue);
  }


  /**
   * This method submits the documents matching a given set of properties
   * @param pProperties A map of property names to values
   * @param pSessionID Document submitter session id.
   * @exception IndexingException If the document fails to submit.
   * @exception RemoteException for connection problems
   */
  public void deleteDocumentByProperties
    (
     Map pProperties,
     String pSessionID
     )
    throws IndexingException, RemoteException
  {
    DocumentSubmitterSession session = (DocumentSubmitterSession) mSessionMap.get(pSessionID);
    session.deleteDocumentByProperties(pProperties);
  }


  /**
   * This method submits an XML file describing the refinement to be performed on the document set.
   *
   * @param pRefinementXML The XML file.
   * @exception IndexingException If the document can't be submitted.
   * @exception RemoteException For connection problems.
   */
  public void submitRefinementConfig
    (
     String pRefinementXML,
     String pSessionID
     )
    throws IndexingException,
      RemoteException
  {
    DocumentSubmitterSession session = (DocumentSubmitterSession) mSessionMap.get(pSessionID);
    session.submitRefinementConfig(pRefinementXML);
  }

  /**
   * Tell the loader to register this exception
   * id documnet with the erros tables.
   * @param pDocumentUrl Id of document
   * @param pThrowable the real exception
   * @param pSessionID Document submitter session id.
   * @exception IndexingException If the document fails to submit.
   */
  public void reportException(String pDocumentUrl,
                              Throwable pThrowable,
                              String pSessionID)
    throws IndexingException
  {
    DocumentSubmitterSession session =  (DocumentSubmitterSession) mSessionMap.get(pSessionID);

    // An unregistered session, or one that does not log exceptions, drops the report without
    // error.
    if (session instanceof ExceptionLoggingDocumentSubmitterSession) {
      ((ExceptionLoggingDocumentSubmitterSession) session).reportException(pDocumentUrl, pThrowable);
    }


  }


  /**
   * This method deletes a refinement configuration. This method is used
   * to signal the document refinement servers to reduce the reference
   * count in the specified refinement configurations. For each
   * refinement configuration with a reference count of zero, the
   * refinement configuration will be deleted.
   *
   * @param pRefinementURL The URL of the refinement configuration.
   * @param pSessionID Document submitter session id.
   * @exception IndexingException If the refinement configuration can't be deleted.
   * @exception RemoteException For connection problems
   */
  public void deleteRefinementConfig
    (
     String pRefinementURL,
     String pSessionID)
    throws IndexingException, RemoteException {
    DocumentSubmitterSession session = (DocumentSubmitterSession) mSessionMap.get(pSessionID);
    session.deleteRefinementConfig(pRefinementURL);
  }


  /**
   * This method signals that the document submitter is ready to end the documents.
   *
   * @param pSubmitterID The document submitter id.
   * @param pSessionID Document submitter session id.
   * @exception IndexingException If the document fails to submit.
   * @exception RemoteException for connection problems
   */
  public void endSession
    (
     String pSubmitterID,
     String pSessionID
     )
    throws IndexingException, RemoteException
  {
    // Both ids must already be registered, through addSubmitter and addSession respectively.
    DocumentSubmitter submitter = (DocumentSubmitter) mSubmitterMap.get(pSubmitterID);
    DocumentSubmitterSession session= (DocumentSubmitterSession) mSessionMap.get(pSessionID);
    // The entries stay in both maps after ending, so the same ids still resolve afterwards.
    submitter.endSession(session);
  }

  /**
   * This method cancels a session in the document submitter.
   * @param pSubmitterID The document submitter id.
   * @param pSessionID Document submitter session id.
   * @exception IndexingException If the session is not canceled properly.
   * @exception RemoteException for connection problems
   */
  public void cancelSession(String pSubmitterID, String pSessionID)
    throws IndexingException, RemoteException {
    DocumentSubmitter submitter = (DocumentSubmitter) mSubmitterMap.get(pSubmitterID);
    DocumentSubmitterSession session = (DocumentSubmitterSession) mSessionMap.get(pSessionID);
    submitter.cancelSession(session);
  }

  /**
   * Add a session to the session map
   * @param pSessionID Document submitter session id.
   * @param pSession The document submitter session.
   */
  public void addSession (String pSessionID, DocumentSubmitterSession pSession)
  {
    // The maps are plain HashMaps. Registering the same id again replaces the earlier session or
    // submitter.
    mSessionMap.put(pSessionID, pSession);
  }

  /**
   * Add a submitter to the submitter map
   * @param pSubmitterId The document submitter id.
   * @param pSubmitter
   */
  public void addSubmitter (String pSubmitterId, DocumentSubmitter pSubmitter)
  {
    mSubmitterMap.put(pSubmitterId, pSubmitter);
  }

  //-------------------------------------
  /**
   *
   * @return The RmiLocation
   */
  public String getRmiLocation()
  {
    String rmiString= "rmi://"+URLUtils.getAddressForUrl(getRmiServer().getHostName())+":"+getRmiServer().getPort()+getAbsoluteName();
    return rmiString;
  }
}
