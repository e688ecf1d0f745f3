/*
 * Records the single property name and value from a delete-by-property call and validates them
 * against an expected {name, value} pair.
 */
package atg.repository.search.indexing.submitter.actions;

import java.util.List;

public class DeleteDocumentByPropertyAction implements ValidateableAction 
{
  public static String CLASS_VERSION = 
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/submitter/actions/DeleteDocumentByPropertyAction.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------------
  
  private String mPropertyName;
  private String mPropertyValue;

  //---------------------------------------------------------------------------
  
  public DeleteDocumentByPropertyAction (String pPropertyName, String pPropertyValue)
  {
    mPropertyName = pPropertyName;
    mPropertyValue = pPropertyValue;
  }
  
  //---------------------------------------------------------------------------

  public String getPropertyName ()
  {
    return mPropertyName;
  }

  //---------------------------------------------------------------------------

  public String getPropertyValue(){
    return mPropertyValue;
  }

  //---------------------------------------------------------------------------

  public String toString (){
    return "DeleteDocumentByPropertyAction: [ "+
      "propertyName: "+getPropertyName()+
      ", propertyValue: "+getPropertyValue()+
      " ]"; 
  }

  //---------------------------------------------------------------------------
  
  public boolean validate (Object pValidationData, List pErrors)
  {    
    String[] data = (String[])pValidationData;
    // data[0] and data[1] must be non-null because equals is called on them; a null stored value
    // never matches. Both parts must match, and && skips the value check once the name differs.
    boolean res = data[0].equals(getPropertyName()) &&
                  data[1].equals(getPropertyValue()); 
    
    if (!res)  {
      // The message lists both expected and recorded parts even when only one differs, so the
      // mismatch can be read straight off it.
      pErrors.add( new Object[]{ this, "data[0]: "+data[0]+
                                 ", property name: "+getPropertyName()+
                                 ", data[1]: "+data[1]+
                                 ", property value: "+getPropertyValue()});
    }
    
    return res;
  }
  
} // end class
