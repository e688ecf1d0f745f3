/*
 * Generates a random set of derived output properties for one source property, to exercise
 * generative property handling. Each call yields between zero and nine entries, keyed
 * "<property>@<i>of<n>". ownsDynamicPropertyName claims any output name that starts with the
 * property name followed by "@", which matches the keys the generator produces.
 */
package atg.repository.search.indexing;

import atg.repository.RepositoryItem;
import atg.repository.search.indexing.specifier.OutputProperty;
import atg.repository.search.indexing.specifier.PropertyTypeEnum;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * This PropertyAccessor is a test-case that generates a random number of
 * output properties derived from the given property.
 */
public class TestGenerativePropertyAccessor extends GenerativePropertyAccessor 
                                            implements AdditionalPropertiesMapPropertyAccessor {
  //--------------------------------------------------------------------------
  // constants
  //--------------------------------------------------------------------------
  
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/TestGenerativePropertyAccessor.java#3 $$Change: 1174377 $";

  ////////////////////////////////////////////////////////////////////////
  // member variables
  ////////////////////////////////////////////////////////////////////////
  
  static private  Random sRandom;

  //--------------------------------------------------------------------------
  // constructors
  //--------------------------------------------------------------------------
  
  public TestGenerativePropertyAccessor () {
    // Each construction replaces the shared static generator, and every instance then draws from
    // the newest one.
    sRandom = new Random();
  }

  //--------------------------------------------------------------------------
  // protected methods
  //--------------------------------------------------------------------------

  @Override
  protected Map<String,Object> getPropertyNamesAndValues (Context pContext, RepositoryItem pItem,
                                                          String pPropertyName,PropertyTypeEnum pType,
                                                          boolean pIsMeta) {
    Map<String,Object> result = new HashMap<String,Object>();
    // nextInt(10) yields 0 to 9. For example, with property "price" and a result of 3, the keys
    // are "price@0of3", "price@1of3" and "price@2of3".
    int nProps = sRandom.nextInt(10);
    for (int ii = 0; ii < nProps; ++ii) {
      // Meta values are the bare "0of3" form, while ordinary values read "random value 0 of 3".
      result.put(pPropertyName + "@" + ii + "of" + nProps,
                 pIsMeta ? "" + ii + "of" + nProps : "random value " + ii + " of " + nProps);
    }
    if (result.size() == 0) {
      // nextInt(1) always returns 0, so an empty draw returns null rather than an empty map.
      return sRandom.nextInt(1) == 0 ? null : result;
    }
    return result;
  }

  @Override
  public boolean ownsDynamicPropertyName (String pOutputPropertyName, IndexingOutputConfig pConfig,
                                          OutputProperty pOutputProperty) {
    // The "@" suffix matches the key format above: "price@2of3" is claimed for output property
    // "price", but "priceList" is not.
    if (pOutputPropertyName.startsWith(pOutputProperty.getPropertyName() + "@")) { 
      return true;
    }
    return false;
  }
}
