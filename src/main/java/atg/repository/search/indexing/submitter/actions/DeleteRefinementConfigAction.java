/*
 * Records the name from a delete-refinement-config call and validates it by exact string equality
 * against an expected name.
 */
package atg.repository.search.indexing.submitter.actions;

import java.util.List;

public class DeleteRefinementConfigAction implements ValidateableAction 
{
  public static String CLASS_VERSION = 
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/submitter/actions/DeleteRefinementConfigAction.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------------
  
  private String mRefinementConfigName;
  
  //---------------------------------------------------------------------------

  public DeleteRefinementConfigAction (String pRefinementConfigName)
  {
    mRefinementConfigName = pRefinementConfigName;
  }

  //---------------------------------------------------------------------------

  public String getRefinementConfigName ()
  {
    return mRefinementConfigName;
  }

  // ---
  // Validateable interface impl.  
  // --------------------------------------------------------------------------

  public boolean validate (Object pValidationData, List pErrors)
  {
    // The stored name is the receiver of equals. Expected data of another type, or null, simply
    // fails, but a null stored name throws NullPointerException.
    boolean valid = getRefinementConfigName().equals(pValidationData);
    if (!valid) {
      // This class defines no toString, so the action in the error entry prints in the default
      // Object form.
      pErrors.add( new Object[]{ this, "refinementConfigName: "+getRefinementConfigName()+
                                 " != "+pValidationData});
    }
    
    return valid;
  }

} // end class
