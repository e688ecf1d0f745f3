/*
 * Records the context and XML content of a submit call. validate parses the content into an
 * IndexDocument and runs the caller's element test rows against it.
 */
package atg.repository.search.indexing.submitter.actions;

import atg.repository.search.indexing.Context;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SubmitDocumentAction implements ValidateableAction
{
  public static String CLASS_VERSION = 
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/submitter/actions/SubmitDocumentAction.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------------
 
  private Context mContext;
  private String mContent; 
  /**
   * The hash value is read from the context once, at construction, and kept in this field. With a
   * null context it stays null.
   */
  private String mIndexingHashValue;

  //---------------------------------------------------------------------------

  public SubmitDocumentAction (Context pContext, 
    String pContent)
  {
    mContext = pContext;
    mContent = pContent;
    if (getContext() != null){
      mIndexingHashValue = getContext().getIndexingHashValue();
    }
  }

  //---------------------------------------------------------------------------

  public Context getContext (){
    return mContext;
  }

  //---------------------------------------------------------------------------

  public String getContent ()
  {
    return mContent;
  }

  //---------------------------------------------------------------------------

  public String getIndexingHashValue (){
    return mIndexingHashValue;
  }

  //---------------------------------------------------------------------------

  public String toString (){
    return "SubmitDocumentAction: [ "+
      "context: "+getContext()+
      ", content: "+getContent()+"]"; 
  }

  //---------------------------------------------------------------------------

  public boolean validate (Object pValidationData, List pErrors){  
    boolean result = true;
    
    // Validation data must be a String[][] of five-string rows in the form
    // IndexDocument.validateElements expects; any other type throws ClassCastException before
    // parsing starts.
    String[][] data = (String[][])pValidationData;

    try {
      IndexDocument doc = new IndexDocument( getContent());
      result = doc.validateElements(data, pErrors);
    } catch (IOException ioe){
      System.err.println("validate(): "+ioe);
      result = false;
    } catch ( SAXException se){
      System.err.println("validate(): "+se);
      result = false;
    } catch ( ParserConfigurationException pce){
      System.err.println("validate(): "+pce);
      result = false;
    }

    if (!result) {
      // Any failure, parse or mismatch, also prints the full content to stderr so the offending
      // document can be seen.
      System.err.println( "SubmitDocumentAction: Failed to validate: "+
                          getContent() );
    }

    return result;
  }

}
