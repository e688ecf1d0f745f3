/*
 * Records the property map from a delete-by-properties call and checks it against expected
 * key/value rows. validate goes through every row rather than stopping at the first mismatch, so
 * all differences are reported in one pass.
 */
package atg.repository.search.indexing.submitter.actions;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeleteDocumentByPropertiesAction implements ValidateableAction 
{
  public static String CLASS_VERSION = 
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/submitter/actions/DeleteDocumentByPropertiesAction.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------------
  
  private Map mProperties;
  
  //---------------------------------------------------------------------------

  public DeleteDocumentByPropertiesAction (Map pProperties)
  {
    mProperties = pProperties;
  }
    
  //---------------------------------------------------------------------------

  public Map getProperties ()
  {
    return mProperties;
  }

  // ---
  // Validateable interface impl.  
  // --------------------------------------------------------------------------

  //---------------------------------------------------------------------------

  public String toString (){
    StringBuffer buff = new StringBuffer(
         "DeleteDocumentByPropertiesAction: [ ");
    // A null map prints as an empty bracket pair. Each entry is followed by ", ", null values
    // print as <null>, and keys must be non-null because toString is called on them.
    if( getProperties() != null) {
      for (Iterator ii=getProperties().entrySet().iterator(); ii.hasNext();) {
        Map.Entry me = (Map.Entry)ii.next();
        buff.append(me.getKey().toString());
        buff.append("=");
        buff.append( me.getValue() == null ? "<null>" : me.getValue().toString() );
        buff.append(", ");
      }
    }
    buff.append(" ]");

    return buff.toString(); 
  }

  //---------------------------------------------------------------------------
  
  public boolean validate (Object pValidationData, List pErrors)
  {    
    boolean valid = true;
    // Expected data must be a String[][] of {key, value} rows, and the stored map must be
    // non-null. A null expected value means the key is absent or maps to null, so {{"color",
    // null}} passes for a map with no color entry.
    String[][] data = (String[][]) pValidationData;
    for (int ii=0; ii<data.length; ii++){
      boolean res = data[ii][1] == null
        ? getProperties().get(data[ii][0]) == null
        : data[ii][1].equals(getProperties().get(data[ii][0]));
      if(!res) {
        pErrors.add( new Object[]{ this, "data, key: "+data[ii][0]+
                                   ", value: "+data[ii][1]+
                                   " != property value: "+getProperties().get(data[ii][0])
                                 });
      }
      // The &= keeps the result false after a failure while later rows are still checked. An empty
      // data array validates as true.
      valid &= res;
    }
    
    return valid;
  }
  
} // end class
