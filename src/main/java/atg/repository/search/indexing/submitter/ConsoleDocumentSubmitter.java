package atg.repository.search.indexing.submitter;

import atg.nucleus.GenericService;
import atg.repository.search.indexing.DocumentSubmitter;
import atg.repository.search.indexing.DocumentSubmitterSession;
import atg.repository.search.indexing.IndexingException;

/**
 * An implementation of DocumentSubmitter that writes submitted documents to the
 * console.  Useful for testing.
 *
 */
public class ConsoleDocumentSubmitter extends GenericService
  implements DocumentSubmitter
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/submitter/ConsoleDocumentSubmitter.java#3 $$Change: 1174377 $";

  /**
   * Begin a session of document submissions to the console.
   */
  public DocumentSubmitterSession beginSession(String pIndexingMode) throws IndexingException
  {
    System.out.println("Beginning session");
    // Each call returns a new session object with no state, so sessions do not affect each other.
    return new ConsoleDocumentSubmitterSession();
  }

  /**
   * End the session.
   */
  public void endSession(DocumentSubmitterSession pSubmitterSession) throws IndexingException
  {
    // Ending and canceling only print. The session passed in is not used and nothing is released.
    System.out.println("Ending session");

  }

  /**
   * Cancel the session.
   */
  public void cancelSession(DocumentSubmitterSession pSubmitterSession) throws IndexingException
  {
    System.out.println("Canceling session");
  }
}
