/*
 * Holds the URL and hash string from a delete call. validate compares the recorded URL with an
 * expected URL and adds an error entry when they differ.
 */
package atg.repository.search.indexing.submitter.actions;

import java.util.List;

public class DeleteDocumentAction implements ValidateableAction 
{
  public static String CLASS_VERSION = 
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/submitter/actions/DeleteDocumentAction.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------------
  
  private String mDocumentURL;
  private String mIndexingHashString;

  //---------------------------------------------------------------------------

  public DeleteDocumentAction (String pDocumentURL, String pIndexingHashString)
  {
    mDocumentURL = pDocumentURL;
    mIndexingHashString = pIndexingHashString;
  }

  //---------------------------------------------------------------------------

  public String getDocumentURL ()
  {
    return mDocumentURL;
  }

  //---------------------------------------------------------------------------

  public String getIndexingHashString(){
    return mIndexingHashString;
  }

  // ---
  // Validateable interface impl.  
  // --------------------------------------------------------------------------

  //---------------------------------------------------------------------------

  public String toString (){
    return "DeleteDocumentAction: [ "+
      "documentURL: "+getDocumentURL()+
      ", indexingHashString: "+getIndexingHashString()+
      " ]"; 
  }
  
  //---------------------------------------------------------------------------
  
  public boolean validate (Object pValidationData, List pErrors)
  {
    // Only the URL is compared; the hash string plays no part. Because equals is called on the
    // stored URL, a null stored URL throws, while null expected data simply fails.
    boolean valid = getDocumentURL().equals(pValidationData);
    if (!valid) {
      // Each error is an Object[] pair of this action and a message, the same shape the other
      // action classes append to pErrors.
      pErrors.add( new Object[]{ this, "documentURL: "+getDocumentURL()+
                                 " != "+pValidationData});
    }
    
    return valid;
  }

} // end class
