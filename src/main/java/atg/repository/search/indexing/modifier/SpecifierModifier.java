package atg.repository.search.indexing.modifier;

import atg.repository.search.indexing.IndexingException;
import atg.repository.search.indexing.IndexingOutputConfig;
import atg.repository.search.indexing.specifier.OutputItemSpecifier;

/**
 * This interface is used by {@link IndexingOutputConfig}'s to allow for an object to
 * make modifications after structure built from loading from either property set or xml.
 * <p></p>
 */
public interface SpecifierModifier {

  //-------------------------------------
  // class members and methods
  //-------------------------------------

  /**
   * Version Info
   */
  public static final String
    CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/modifier/SpecifierModifier.java#4 $$Change: 1179550 $";

  /**
   * This is invoked for each output item specifier of the config.
   * @param pConfig the configuration object to use
   * @param pOIS the specifier object to modify
   * @return true if this affected any changes to pOIS which require the components to be re-resolved, false otherwise.
   * @throws IndexingException if one occurs
   */
  boolean modifyOutputItemSpecifier ( IndexingOutputConfig pConfig, OutputItemSpecifier pOIS ) throws IndexingException;

} // class:SpecifierModifier
