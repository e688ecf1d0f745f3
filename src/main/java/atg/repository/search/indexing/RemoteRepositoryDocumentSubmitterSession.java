package atg.repository.search.indexing;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * This interface defines the wrapper used to submit documents
 * remotely across the network. There is no factory method for
 * constructing this service. The factory that creates the
 * DocumentSubmitterSession using the appropriate locale is the
 * <code>SimpleLocalizerFactory</code> or any of the current factories.
 *
 */
public interface RemoteRepositoryDocumentSubmitterSession
  extends Remote
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/RemoteRepositoryDocumentSubmitterSession.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Public Methods
  //-------------------------------------
  
  /**
   * This method submits the specified document identified by the specification
   * included in pDocumentSpecification (which normally is a URL
   * or a POST encoded string, etc). The Context object may
   * contain useful information in addition to the document
   * specification (like the POST query, etc).
   * This Context object must be serializable, and makes the
   * version of the submitDocument() that takes a context object
   * different from the version that specifies a String URL.
   *
   * <b>This method is only meant to be used outside of an
   * indexing operation.</b> When used within an indexing
   * operation (i.e. the methods of the WriteObject interface),
   * the versions of submitDocument() that takes a Context
   * object are more efficient (as they don't require the
   * serialization of the Context object).
   *
   * @param pContext The cntext object for the Document being submitted
   * @param pDocumentSpecification The URL, POST document specification, or view specification for the doc
   * @param pSessionID Document submitter session id.
   * @exception RemoteException If there is an RMI connection problem
   * @exception IndexingException If the document fails to submit.
   */
  public void submitDocument(SerializableContext pContext, String pDocumentSpecification, String pSessionID)
     throws IndexingException, RemoteException;

  /**
   * This method deletes the specified document.
   *
   * @param pDocumentURL This is the document URL
   * @param pIndexingHashString This is the hash of the object, useful for reference counting
   * @param pSessionID Document submitter session id.
   * @exception RemoteException If there is an RMI connection problem
   * @exception IndexingException If the document fails to submit.
   */
  public void deleteDocument(String pDocumentURL,
                             String pIndexingHashString,
                             String pSessionID)
    throws IndexingException, RemoteException;

  /**
   * This method is intended to delete the set of documents
   * that have the given property is set to the given value.
   * This method is usually used to do a ... DELETE
   * FROM DOCLIBRARY WHERE LOT ID = "123456" ... Note that the operation
   * always succeeds, even if no documents are actually deleted.
   *
   * The name of the property is normally is a URL
   * or a POST encoded string, etc). The Context object may
   * contain useful information in addition to the document. The
   * value of the property is use to eliminate the remaining
   * options.
   *
   * @param propertyName The name of the property to delete
   * @param propertyValue The value of the property to delete
   * @param pSessionID Document submitter session id.
   * @exception RemoteException If there is an RMI connection problem
   * @exception IndexingException If the document fails to submit.
   */
  public void deleteDocumentByProperty(String propertyName,
                                       String propertyValue,
                                       String pSessionID)
    throws IndexingException, RemoteException;

  /**
   * This method is intended to delete a set of property names
   * with the given values of the given properties. The delete operation
   * is accomplished by an AND operation across each property.
   * In other words, the following query ...
   *
   * DELETE * FROM DOCLIBRARY WHERE LOT ID = "123456" AND PROCESS = "PROCESSA";
   *
   * ... is equivalent to the call deleteDocumentByProperties( { "LOT ID"="123456", "PROCESS" = "PROCESSA" } )
   *
   * @param pProperties set of properties
   * @param pSessionID Document submitter session id.
   * @exception RemoteException If there is an RMI connection problem
   * @exception IndexingException If the document fails to submit.
   */
  public void deleteDocumentByProperties(Map pProperties,
                                         String pSessionID)
    throws IndexingException, RemoteException;

  /**
   * This method submits an XML file describing the refinement to be performed
   * on the document set.
   *
   * @param pRefinementXML The refinement XML document.
   * @param pSessionID Document submitter session id.
   * @exception RemoteException If there is an RMI connection problem
   * @exception IndexingException If the document fails to submit.
   */
  public void submitRefinementConfig(String pRefinementXML,
                                     String pSessionID)
    throws IndexingException, RemoteException;

  /**
   * This method deletes a refinement configuration. This method is used
   * to signal the document refinement servers to reduce the reference
   * count in the specified refinement configurations. For each
   * refinement configuration with a reference count of zero, the
   * refinement configuration will be deleted.
   *
   * @param pRefinementURL The URL of the refinement configuration.
   * @param pSessionID Document submitter session id.
   * @exception RemoteException If there is an RMI connection problem
   * @exception IndexingException If the document fails to submit.
   */
  public void deleteRefinementConfig(String pRefinementURL,
                                     String pSessionID)
    throws IndexingException, RemoteException;

  /**
   * This method signals to the Loader service to end submission with the specified session id.
   *
   * @param pSubmitterID The document submitter id.
   * @param pSessionID Document submitter session id.
   * @exception RemoteException If there is an RMI connection problem
   * @exception IndexingException If the document fails to submit.
   */
  public void endSession(String pSubmitterID, String pSessionID)
    throws IndexingException, RemoteException;

  /**
   * This method signals that the document submitter has a problem and
   * cannot continue indexing. This should happen infrequently, like
   * in the case of a major server crash.
   *
   * @param pSubmitterID The document submitter id.
   * @param pSessionID Document submitter session id.
   * @exception RemoteException If there is an RMI connection problem
   * @exception IndexingException If the document fails to submit.
   */
  public void cancelSession(String pSubmitterID, String pSessionID)
    throws IndexingException, RemoteException;

  /** 
   * Tell loader we couldn't handle this document.
   * @param pDocumentUrl Document we're sending information about.
   * @exception RemoteException for connection problems
   * @exception IndexingException if problem with loader
   */
  public void reportException(String pDocumentUrl, Throwable pThrowable, String pSessionId)
    throws IndexingException, RemoteException;

}
