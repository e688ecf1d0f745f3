/*
 * Keeps document submitter sessions in memory so callers can inspect them after indexing.
 * beginSession creates a RAMDocumentSubmitterSession that records every call made on it.
 * endSession and cancelSession append the session to one of two lists, which are exposed through
 * getters.
 */
package atg.repository.search.indexing.submitter;

import atg.nucleus.GenericService;
import atg.repository.search.indexing.DocumentSubmitter;
import atg.repository.search.indexing.DocumentSubmitterSession;
import atg.repository.search.indexing.IndexingException;

import java.util.LinkedList;
import java.util.List;

/**
 *  In memory implementation of DocumentSubmitter.  Ended and canceled
 * sessions are kept in lists for later inspection.
 */

public class RAMDocumentSubmitter
  extends GenericService implements DocumentSubmitter 
{
  public static String CLASS_VERSION = 
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/submitter/RAMDocumentSubmitter.java#3 $$Change: 1174377 $";

  // ---
  // Initialize.  
  // --------------------------------------------------------------------------
  
  private LinkedList mEndedSessions = new LinkedList();
  /**
   * Neither list is synchronized and neither is ever cleared, so each grows by one entry per ended
   * or cancelled session for the life of the service.
   */
  private LinkedList mCanceledSessions = new LinkedList();
  
  //---------------------------------------------------------------------------

  public List getEndedSessions ()
  {
    // The field itself is returned, so callers see later additions and can modify the list.
    return mEndedSessions;
  }
  
  //---------------------------------------------------------------------------
  
  public List getCanceledSessions ()
  {
    return mCanceledSessions;
  }
  
  // ---
  // DocumentSubmitter impl.  
  // --------------------------------------------------------------------------

  public DocumentSubmitterSession beginSession (String pIndexingMode)
    throws IndexingException
  {
    return new RAMDocumentSubmitterSession(pIndexingMode);
  }
  
  //---------------------------------------------------------------------------

  public void endSession (DocumentSubmitterSession pSubmitterSession)
    throws IndexingException
  {
    // Any session is appended as given, including one not created by beginSession. A session ended
    // twice appears twice.
    getEndedSessions().add(pSubmitterSession);
  }

  //---------------------------------------------------------------------------
  
  public void cancelSession (DocumentSubmitterSession pSubmitterSession)
    throws IndexingException
  {
    getCanceledSessions().add(pSubmitterSession);
  }

} // end class
