package atg.search.adapter.loader;

import atg.nucleus.logging.ApplicationLogging;
import atg.search.core.SynchronizationCallback;
import atg.search.index.IndexInfo;

/**
* <p>
* An abstraction of an acquisition session within the indexing system. It
* represents the state of the index acquisition process for which an
* adapter loader is acquiring data, and accepts the commands and status
* notifications of that process.
*
* <P>Types of sessions:
* <UL>
* <LI/>Full Acquire
* <LI/>Incremental Acquire
* </ul>
*/
public interface AcquireSession
    extends
      ApplicationLogging
{
  public static final String CLASS_VERSION =
      "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/AcquireSession.java#3 $$Change: 1174377 $";
      
  //-------------------------------------
  /**
   * A setter for the session status.
   */
  void notify(AcquireSessionStatus pStatus);

  /**
   * Runs one loader command within this session. Through AcquireSessionProxy the command first
   * crosses RMI.
   */
  LoaderCommandResponse processCommand(LoaderCommand pCommand);

  AcquireSessionStatus getStatus();

  //---------------------------------------
  /**
   * Returns the acquisition type of this acquire session (e.g. complete,
   * incremental).
   */
  AcquireSessionMode getMode();
  
  /**
   * These ids describe the acquisition this session serves. Remotely each one is fetched with its
   * own RMI call.
   */
  String getContentSourceId();
  String getCustomizationItemInfoId();
  String getProjectId();



  //---------------------------------------
  /**
   * Returns the current index Id of the project when beginning the index
   * acquisition.
   */
  String getProjectsCurrentIndexId();

  // ---------------------------------------
  /**
   * Returns the new index Id that is being acquired.
   */
  String getNewIndexId();
  
  /**
   * AcquireSessionProxy always rejects this with RuntimeException, so callbacks work only on local
   * sessions.
   */
  void addSynchronizationCallback(SynchronizationCallback callback);

  //---------------------------------------
  /**
   * Stores a named attribute on this acquire session.
   */
  void setAttribute(String pName, Object pValue);

  // ---------------------------------------
  /**
   * 
   * @see #setAttribute(String, Object)
   */
  Object getAttribute(String pName);



  /**
   * Returns the id of the index that was last updated for the content source.
   * 
   * @return the last updated index id
   */
  String getLastUpdatedIndexIdForContentSource();


  /**
   * The proxy reports its own transport failures here as non-fatal, with a null document URL.
   */
  void notifyError(Exception pException, boolean pIsFatal, String pDocumentUrl);


  /**
   * Remotely the returned IndexInfo must be serializable.
   */
  IndexInfo getIndexInfo();
  
  
}
