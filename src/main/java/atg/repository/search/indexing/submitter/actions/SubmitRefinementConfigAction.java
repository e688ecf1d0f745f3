/*
 * Records the XML string from a submit-refinement-config call and validates it by exact string
 * comparison against expected XML.
 */
package atg.repository.search.indexing.submitter.actions;

import java.util.List;

public class SubmitRefinementConfigAction implements ValidateableAction 
{
  public static String CLASS_VERSION = 
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/submitter/actions/SubmitRefinementConfigAction.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------------
  
  private String mRefinementXML;
   
  //---------------------------------------------------------------------------

  public SubmitRefinementConfigAction (String pRefinementXML)
  {
    mRefinementXML = pRefinementXML;
  }
  
  //---------------------------------------------------------------------------

  public String getRefinementXML ()
  {
    return mRefinementXML;
  }

  // ---
  // Validateable interface impl.  
  // --------------------------------------------------------------------------

  //---------------------------------------------------------------------------
  
  public boolean validate (Object pValidationData, List pErrors)
  {
    // The comparison is on the raw string, so expected XML that differs only in whitespace or
    // attribute order fails. A null stored XML throws NullPointerException.
    boolean valid = getRefinementXML().equals(pValidationData);
    if (!valid) {
      // No toString is defined here, so the action in the error entry prints in the default Object
      // form.
      pErrors.add( new Object[]{ this, "refinementXML: "+getRefinementXML()+
                                 " != "+pValidationData});
    }
    
    return valid;
  }

} // end class
