package atg.repository.search.indexing.submitter;

import atg.repository.search.indexing.Context;
import atg.repository.search.indexing.DocumentSubmitterSession;

import java.util.Map;

/**
 * An implementation of DocumentSubmitterSession that writes submitted documents to the
 * console.  Useful for testing.
 *
 */
public class ConsoleDocumentSubmitterSession
  implements DocumentSubmitterSession
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/submitter/ConsoleDocumentSubmitterSession.java#3 $$Change: 1174377 $";

  /**
   * Submit the document in question.
   */
  public synchronized void submitDocument(Context pContext, String pContent)
  {
    System.out.println("-----------------------------------");
    // Only the current URL and the raw content are printed. No other context data appears.
    System.out.println("Submitting URL=" + pContext.getCurrentURL());
    System.out.println("--");
    // Content is printed unchanged and may span many lines. The dashed lines bracket each
    // document.
    System.out.println(pContent);
    System.out.println("-----------------------------------");
  }

  /**
   * Delete a document from the index by id and index.
   */
  public void deleteDocument(String pDocumentURL, String pIndexingHashString)
  {
    // The delete and refinement methods only print their arguments. Nothing is stored between
    // calls.
    System.out.println("Deleting document URL=" + pDocumentURL +
                       ", indexingHashString=" + pIndexingHashString);
    
  }

  /**
   * Delete a document from the index by property.
   */
  public void deleteDocumentByProperty(String pPropertyName, 
                                       String pValue)
  {
    System.out.println("Deleting documents with property " + pPropertyName + "=" + pValue);
  }

  /**
   * Delete a document from the index by properties.
   */
  public void deleteDocumentByProperties(Map pProperties)
  {
    // The map is printed through its toString.
    System.out.println("Deleting documents with properties " + pProperties);
  }

  /**
   * Submit a refinement configuration XML to the index.
   */
  public void submitRefinementConfig(String pRefinementXML)
  {
    System.out.println("Submitting refinement XML " + pRefinementXML);
  }
  
  /**
   * Delete a refinement configuration XML from the index.
   */
  public void deleteRefinementConfig(String pName)
  {
    System.out.println("Deleting refinement XML " + pName);
  }
}
