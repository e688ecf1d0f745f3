package atg.repository.search.indexing.modifier;

import atg.nucleus.GenericService;
import atg.repository.search.indexing.IndexingException;
import atg.repository.search.indexing.IndexingOutputConfig;
import atg.repository.search.indexing.specifier.OutputItemSpecifier;

/**
 * This {@link atg.repository.search.indexing.modifier.SpecifierModifier} just iterates over its own list of {@link atg.repository.search.indexing.modifier.SpecifierModifier} invoking
 * each one in succession and returning true if any we invoked return true.
 * <p></p>
 */
public class ArraySpecifierModifier
    extends GenericService
    implements SpecifierModifier {
  //-------------------------------------
  // class members and methods
  //-------------------------------------

  /**
   * Version Info
   */
  @SuppressWarnings("hiding")
  public static final String
    CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/modifier/ArraySpecifierModifier.java#1 $";


  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Default constructor
   */
  public ArraySpecifierModifier () {
  }

  //-------------------------------------
  // properties
  //-------------------------------------

  //---------------------------------------------------------------------------
  // property: specifierModifiers

  /**
   * These are the specifier modifiers that we iterative over and invoker in succession.
   */
  private SpecifierModifier[] mSpecifierModifiers;

  /**
   * Sets property specifierModifiers.<p/>These are the specifier modifiers that we iterative over and invoker in succession.
   */
  public void setSpecifierModifiers (SpecifierModifier[] pSpecifierModifiers) {
    mSpecifierModifiers = pSpecifierModifiers;
  }

  /**
   * Returns property specifierModifiers.<p/>These are the specifier modifiers that we iterative over and invoker in succession.
   */
  public SpecifierModifier[] getSpecifierModifiers () {
    return mSpecifierModifiers;
  }

  //-------------------------------
  // method section
  //-------------------------------

  //-------------------------------------
  /**
   * Calls each of the specifier modifiers defined by the specifierModifiers property in succession.
   * @param pConfig the configuration object to use
   * @param pOIS the specifier object to modify
   * @return true if this affected any changes to pOIS which require the components to be re-resolved, false otherwise.
   * @throws atg.repository.search.indexing.IndexingException if one occurs
   * @see SpecifierModifier#modifyOutputItemSpecifier(atg.repository.search.indexing.IndexingOutputConfig, atg.repository.search.indexing.specifier.OutputItemSpecifier)
   */
  public boolean modifyOutputItemSpecifier ( IndexingOutputConfig pConfig, OutputItemSpecifier pOIS ) throws IndexingException {
    SpecifierModifier[] modifiers = getSpecifierModifiers ();

    // A null or empty array means there is nothing to run, so no re-resolve is reported.
    if ( modifiers == null || modifiers.length == 0 ) {
      vlogDebug ( "No modifiers to invoked." );
      return false;
    } // if

    boolean bReResolve = false;

    // Modifiers run in array order, so each one sees the changes made by those before it.
    for ( SpecifierModifier modCur : modifiers ) {
      // Null entries in the array are skipped instead of failing the whole pass.
      if ( modCur != null ) {
        vlogDebug ( "Invoking modifier {0}",modCur );
        // The call is placed before the || so every modifier runs even after an earlier one
        // returned true. Swapping the operands would short-circuit and skip the remaining
        // modifiers.
        bReResolve = modCur.modifyOutputItemSpecifier ( pConfig, pOIS ) ||
                     bReResolve;
      } // if
    }  // for
    
    // True if at least one modifier asked for a re-resolve.
    return bReResolve;
  } // method: modifyOutputItemSpecifier

} // class:ArraySpecifierModifier
