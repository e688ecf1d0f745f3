/*
 * Produces one indexing variant per configured string: the index chooses the value, which is
 * written both to a context attribute and to the unique-parameter map. Once the index passes the
 * end of the values array, the attribute is cleared to null and false ends the sequence.
 */
package atg.repository.search.indexing.producer;

import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;
import atg.repository.search.indexing.Context;
import atg.repository.search.indexing.VariantProducer;

import java.util.Map;

public class ListVariantProducer
  extends GenericService
  implements VariantProducer
{
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/producer/ListVariantProducer.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // property: Values
  String[] mValues;
  public void setValues(String[] pValues) { mValues = pValues; }
  public String[] getValues() { return mValues; }
  //-------------------------------------
  // property: UniqueParamName
  String mUniqueParamName = "listItem";
  public void setUniqueParamName(String pUniqueParamName) { mUniqueParamName = pUniqueParamName; }
  public String getUniqueParamName() { return mUniqueParamName; }
  //-------------------------------------
  // property: AttributeName
  String mAttributeName = getName();
  public void setAttributeName(String pAttributeName) { mAttributeName = pAttributeName; }
  public String getAttributeName() { return mAttributeName; }
  //-------------------------------------

  public boolean prepareNextVariant(Context pContext,
                                    String pPropertyName,
                                    RepositoryItem pItem,
                                    int pIndex,
                                    Map pUniqueParams)
  {
    // Indexes 0 through length-1 yield variants. For example, with values {"a","b"}, index 0 gives
    // "a", index 1 gives "b", and index 2 clears the attribute and returns false.
    if(pIndex >= mValues.length)
    {
      // The attribute is cleared so that later work does not see the last value.
      pContext.setAttribute(getAttributeName(), null);
      return false;
    }
    pContext.setAttribute(getAttributeName(), mValues[pIndex]);
    // The unique parameter keeps the variants distinct, and a later step can read it back.
    pUniqueParams.put(getUniqueParamName(), mValues[pIndex]);
    return true;
  }
  
  
}
