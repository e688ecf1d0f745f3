/*
 * Supplies a document submitter whose sessions accept every submit, delete and refinement call and
 * keep nothing. beginSession hands out a new NullDocumentSubmitterSession. endSession and
 * cancelSession only log. The session class is an inner (non-static) class, so all its methods
 * check and write through the enclosing service's debug logging. Nothing is stored, counted or
 * validated on either side.
 */
package atg.repository.search.indexing.submitter;

import atg.nucleus.GenericService;
import atg.repository.search.indexing.Context;
import atg.repository.search.indexing.DocumentSubmitter;
import atg.repository.search.indexing.DocumentSubmitterSession;
import atg.repository.search.indexing.IndexingException;

import java.util.Map;

/**
 * DocumentSubmitter that discards everything, only logging the calls
 * when debug logging is enabled.
 */
public class NullDocumentSubmitter extends GenericService implements DocumentSubmitter {

  public static String CLASS_VERSION = 
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/submitter/NullDocumentSubmitter.java#3 $$Change: 1174377 $";

  // ---
  // Initialize
  // --------------------------------------------------------------------------

  //---------------------------------------------------------------------------
  
  public NullDocumentSubmitter ()
  {
  }

  // ---
  // Delgate interface impl.  
  // --------------------------------------------------------------------------
  
  public DocumentSubmitterSession beginSession (String pIndexingMode)
    throws IndexingException
  {
    // Debug text is built only when debug logging is on, so normal runs pay nothing for the string
    // concatenation.
    if (isLoggingDebug()) {
      logDebug("beginSession(" + pIndexingMode + ")");
    }
    // A fresh, stateless session is returned on each call. The indexing mode is only logged and is
    // not kept in the session.
    return new NullDocumentSubmitterSession();
  }
  
  //---------------------------------------------------------------------------
  
  public void endSession (DocumentSubmitterSession pSubmitterSession)
    throws IndexingException
  {
    if (isLoggingDebug()) {
      // Nothing is flushed or released. Any session object is accepted and only printed, including
      // one from another submitter or a null, which prints as "null".
      logDebug("endSession("+pSubmitterSession+")");
    }
  }
  

  //---------------------------------------------------------------------------
  
  public void cancelSession (DocumentSubmitterSession pSubmitterSession)
    throws IndexingException
  {
    if (isLoggingDebug()) {
      // Cancelling does exactly what ending does, because no submitted work was ever held that
      // could be discarded.
      logDebug("cancelSession("+pSubmitterSession+")");
    }
  }
  
  //---------------------------------------------------------------------------

  class NullDocumentSubmitterSession implements DocumentSubmitterSession 
  {    
    public static final
      String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/submitter/NullDocumentSubmitter.java#3 $$Change: 1174377 $";

    // ---
    // Delgate interface impl.  
    // ------------------------------------------------------------------------
    
    public void submitDocument (Context pContext, String pContent)
      throws IndexingException
    {
      // Because the session is an inner class, isLoggingDebug and logDebug here belong to the
      // enclosing NullDocumentSubmitter, so its debug setting governs every session it created.
      if (isLoggingDebug()) {
        String strBeginning = pContent;
        // Long content is cut to its first 50 characters plus "..." to keep one debug line short.
        // For example, 120 characters log as 50 plus the ellipsis, while exactly 50 are logged
        // whole. pContent must be non-null when debug logging is on, because its length is read.
        if (pContent.length() > 50) {
          strBeginning = pContent.substring(0, 50) + "...";
        }
        logDebug("submitDocument("+pContext+", "+strBeginning+")");
      }
    }

    //-------------------------------------------------------------------------

    public void deleteDocument (String pDocumentURL, String pIndexingHashString)
      throws IndexingException
    {
      // The URL and hash string are only logged; no document is removed.
      if (isLoggingDebug()) {
        logDebug("deleteDocument("+pDocumentURL+", "+pIndexingHashString+")");
      }
    }  

    //-------------------------------------------------------------------------

    public void deleteDocumentByProperty (String pPropertyName, String pValue)
      throws IndexingException
    {
      if (isLoggingDebug()) {
        logDebug("deleteDocumentByProperty("+pPropertyName+", "+pValue+")");
      }
    }

    //-------------------------------------------------------------------------

    public void deleteDocumentByProperties (Map pProperties)
      throws IndexingException
    {
      // The map is printed with its own toString, so a large map gives a long debug line.
      if (isLoggingDebug()) {
        logDebug("deleteDocumentByProperties("+pProperties+")");
      }
    }

    //-------------------------------------------------------------------------

    public void submitRefinementConfig (String pRefinementXML)
    {
      if (isLoggingDebug()) {
        logDebug("submitRefinementConfig("+pRefinementXML+")");
      }
    }

    //-------------------------------------------------------------------------

    public void deleteRefinementConfig (String pName)
      throws IndexingException
    {
      if (isLoggingDebug()) {
        logDebug("deleteRefinementConfig("+pName+")");
      }
    }

  }

} // end class
