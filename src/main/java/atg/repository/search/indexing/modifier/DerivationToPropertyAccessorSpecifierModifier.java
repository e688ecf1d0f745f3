package atg.repository.search.indexing.modifier;

import atg.beans.DynamicPropertyDescriptor;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceMap;
import atg.repository.dp.Derivation;
import atg.repository.dp.DerivationMethod;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.search.indexing.IndexingException;
import atg.repository.search.indexing.IndexingOutputConfig;
import atg.repository.search.indexing.PropertyAccessor;
import atg.repository.search.indexing.specifier.OutputItemSpecifier;
import atg.repository.search.indexing.specifier.OutputProperty;
import atg.service.dynamo.LangLicense;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * This attempts to map a particular derivation method class to an ATG {@link PropertyAccessor}
 * to use always for the properties that are are tagged by this derivation method.  This plug in will attempt to first
 * do an exact match with the current derivation method and then, if none found and onlyExactMatches is false, look for
 * any mapped derivation method class that the current derivation method is assignable to.
 * This is useful for accessing properties such as DRP's whose getter methods may actually run searches or database calls.
 * <p></p>
 *
 */
public class DerivationToPropertyAccessorSpecifierModifier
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
    CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/modifier/DerivationToPropertyAccessorSpecifierModifier.java#1 $";

  /**
   * Suffix the put the outout name of the property we auto add as the monitor property to
   * <ul><em>outputName</em>(auto add for derived property monitoring)</ul>.
   */
  final String AUTO_ADDED_PROPERTY_NAME_SUFFIX = "(auto added for derived property monitoring).";

  //-------------------------------------
  static final String MY_RESOURCE_NAME = "atg.repository.search.indexing.modifier.Resources";

  /**
   * The bundle is loaded once, when the class is initialised, using the licensed default locale.
   * If it cannot be found, class initialisation fails.
   */
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle ( MY_RESOURCE_NAME, LangLicense.getLicensedDefault () );

  static final String INFO_MODIFIED_PROPERTY_ACCESSORS = "infoModifiedPropertyAccessors";

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Default constructor.
   */
  public DerivationToPropertyAccessorSpecifierModifier () {
  } // constructor


  //-------------------------------------
  // properties
  //-------------------------------------

  //---------------------------------------------------------------------------
  // property: enabled

  /**
   * Set this false to disable this modifier.
   */
  private boolean mEnabled = true;

  /**
   * Sets property enabled.<p/>Set this false to disable this modifier.
   */
  public void setEnabled ( boolean pEnabled ) {
    mEnabled = pEnabled;
  }

  /**
   * Returns property enabled.<p/>Set this false to disable this modifier.
   */
  public boolean isEnabled () {
    return mEnabled;
  }

  //---------------------------------------------------------------------------
  // property: onlyExactMatches

  /**
   * Set this false if you also want to match against the superclass of the derivation method.
   */
  private boolean mOnlyExactMatches = true;

  /**
   * Sets property onlyExactMatches.<p/>Set this false if you also want to match against the superclass of the derivation method.
   */
  public void setOnlyExactMatches ( boolean pOnlyExactMatches ) {
    mOnlyExactMatches = pOnlyExactMatches;
  }

  /**
   * Returns property onlyExactMatches.<p/>Set this false if you also want to match against the superclass of the derivation method.
   */
  public boolean isOnlyExactMatches () {
    return mOnlyExactMatches;
  }

  //---------------------------------------------------------------------------
  // property: derivationMethodToPropertyAccessor

  /**
   * This is a map keyed by class of {@link DerivationMethod} to find a {@link PropertyAccessor} to use when ever we find a property
   * using a derived property descriptor using it's derivation method.
   */
  private Map<Class, PropertyAccessor> mDerivationMethodToPropertyAccessor;

  /**
   * Sets property derivationMethodToPropertyAccessor.<p/>This is a map keyed by class of {@link atg.repository.dp.DerivationMethod} to find a {@link PropertyAccessor} to use when ever we find a property
   * using a derived property descriptor using it's derivation method.
   */
  public void setDerivationMethodToPropertyAccessor ( ServiceMap pDerivationMethodToPropertyAccessor ) {
    // A null map clears the mapping, which turns modifyOutputItemSpecifier into a no-op that
    // returns false.
    if ( pDerivationMethodToPropertyAccessor == null ) {
      mDerivationMethodToPropertyAccessor = null;
    } else {
      Map<Class, PropertyAccessor> result = new HashMap<Class, PropertyAccessor> ();

      // Keys arrive as class names. Entries with a null accessor are dropped. A name that fails to
      // load is logged and skipped, so the other entries still apply.
      for ( Object objCur: pDerivationMethodToPropertyAccessor.entrySet () ) {
        Map.Entry entryCur = (Map.Entry) objCur;
        PropertyAccessor propAccessor = (PropertyAccessor) entryCur.getValue ();
        try {
          if ( propAccessor != null ) {
            // The key is loaded through this class's own loader. Lookups compare Class objects, so
            // the derivation method's class must resolve to this same Class.
            result.put ( this.getClass ().getClassLoader ().loadClass ( entryCur.getKey ().toString () ), propAccessor );
          }
        } catch ( ClassNotFoundException e ) {
          if ( isLoggingError () ) {
            logError ( e );
          } // if
        }
      } // for
      mDerivationMethodToPropertyAccessor = result;
    }
  }

  /**
   * Returns property derivationMethodToPropertyAccessor.<p/>This is a map keyed by class of {@link atg.repository.dp.DerivationMethod} to find a {@link PropertyAccessor} to use when ever we find a property
   * using a derived property descriptor using it's derivation method.
   */
  public ServiceMap getDerivationMethodToPropertyAccessor () {
    // Each call builds a new ServiceMap keyed by class name. Editing the returned map does not
    // change the mapping held here.
    if ( mDerivationMethodToPropertyAccessor == null ) {
      return null;
    } // if

    ServiceMap result = new ServiceMap ();

    for ( Map.Entry<Class,PropertyAccessor>entryCur: mDerivationMethodToPropertyAccessor.entrySet () ) {
      Class clKey = entryCur.getKey ();
      result.put ( clKey != null ? clKey.getName () : null,entryCur.getValue () );
    } // for

    return result;
  } // method: getDerivationMethodToPropertyAccessor

  //-------------------------------
  // method section
  //-------------------------------

  //-----------------------
  /**
   * This loops over the output parameters of pConfig and generates to check every derived property to see if derivation method can be
   * found in the derivationMethodToPropertyAccessor map, and if so assigns that to the output property.  Properties which already
   * have a non-default property accessor assigned are left alone.
   * @param pConfig the configuration object to use
   * @param pOIS the specifier object to modify
   * @return true if this affected any changes to pOIS which require the components to be re-resolved, false otherwise.
   * @throws atg.repository.search.indexing.IndexingException if one occurs
   * @see SpecifierModifier#modifyOutputItemSpecifier(atg.repository.search.indexing.IndexingOutputConfig, atg.repository.search.indexing.specifier.OutputItemSpecifier)
   */
  public boolean modifyOutputItemSpecifier ( IndexingOutputConfig pConfig, OutputItemSpecifier pOIS ) throws IndexingException {
    int cCount = 0;

    // The field is read once, so the whole pass uses a single map even if the property is set
    // again during the call.
    Map<Class, PropertyAccessor> derivedMethodToPropAccessor = mDerivationMethodToPropertyAccessor;
    if ( ! isEnabled () || derivedMethodToPropAccessor == null || derivedMethodToPropAccessor.isEmpty () ) {
      vlogDebug ( "Not enabled or derivedMethodToPropAccessor is null." );
      return false;
    } // if

    List<OutputProperty> listOutputProperties = pConfig.getOutputProperties ( pOIS, null );
    String strSubType = null;
    // The baseline is the specifier's own accessor, or the config default when the specifier has
    // none. Properties still using the baseline, or using no accessor, may be overridden.
    PropertyAccessor paDefault = pOIS.getPropertyAccessor ();
    if ( paDefault == null ) {
      paDefault = pConfig.getDefaultPropertyAccessor ();
    }

    vlogDebug ( "About to examine {0} properties of {1.absoluteName}.", listOutputProperties.size (), pConfig );

    for ( OutputProperty propCur: listOutputProperties ) {
      //------------------------------------------------------------
      // If this property is suppressed then it might not have a property descriptor on it
      // as this is evaluated at runtime during the indexing process on a per instance of the
      // item basis.
      //------------------------------------------------------------
      vlogDebug ( "Looking at property {0.outputName}",propCur );
      if ( propCur.isSuppress () ) {
        continue;
      } // if

      PropertyAccessor paOrig = propCur.getPropertyAccessor ();
      // This is an identity comparison. Any accessor other than the baseline counts as
      // deliberately configured and is never replaced.
      if ( paOrig != null && paOrig != paDefault ) {
        //------------------------------------
        // We have already been set up with an non-default property accessor so skip it.
        //------------------------------------
        vlogDebug ( "{0.outputName} Already has a non-default property accessor", propCur );
        continue;
      } // if

      DynamicPropertyDescriptor propDesc = propCur.getPropertyDescriptor ();
      // A null descriptor also fails the instanceof test and is skipped.
      if ( ! ( propDesc instanceof DerivedPropertyDescriptor ) ) {
        vlogDebug ( "{0.outputName} not a derived property.",propCur );
        continue;
      } // if

      DerivedPropertyDescriptor derivedDesc = (DerivedPropertyDescriptor) propDesc;
      vlogDebug ( "Examining derived property {0.name} of class {0.class} for {1.outputName}",propDesc,propCur );

      Derivation derivationCur = derivedDesc.getDerivation ();
      if ( derivationCur == null || derivationCur.getDerivationMethod () == null ) {
        continue;
      }

        DerivationMethod dmethod = derivationCur.getDerivationMethod ();
        if ( dmethod != null ) {
          Class clDerived = dmethod.getClass (); 
          // The exact class of the derivation method is tried first.
          PropertyAccessor paOverride = derivedMethodToPropAccessor.get ( clDerived );

          //------------------------------------------------------------
          // Apparently we don't have a direct hit on our map so we have to walk up the
          // hierarchy and look for a class in the map that the clDerived class is assignable to
          //------------------------------------------------------------
          if ( paOverride == null && ! isOnlyExactMatches () ) {
            // The map is a HashMap, so when several mapped classes are supertypes of clDerived,
            // which one wins is not defined.
            for ( Map.Entry<Class,PropertyAccessor>entryOverride: derivedMethodToPropAccessor.entrySet () ) {
              Class clCur = entryOverride.getKey ();
              if ( clCur.isAssignableFrom ( clDerived ) && entryOverride.getValue () != null ) {
                paOverride = entryOverride.getValue ();
                if ( paOverride != null ) {
                  break;
                } // if
              } // if
            } // for
          } // if

          // Reassigning the same accessor is skipped, so cCount counts only real changes.
          if ( paOverride != null && paOverride != propCur.getPropertyAccessor () ) {
            vlogDebug ( "Overriding property {0.outputName} to use property accessor {1}",propCur,paOverride );
            // The accessor name is set together with the instance so the two stay consistent.
            propCur.setPropertyAccessorName ( getNucleus ().getAbsoluteNameOf ( paOverride ) );
            propCur.setPropertyAccessor ( paOverride );
            
            ++cCount;
          } // if
        } // if
    } // for

    if ( cCount != 0 ) {
      vlogInfo ( sResourceBundle, INFO_MODIFIED_PROPERTY_ACCESSORS, cCount, pConfig.getAbsoluteName () );
    } // if

    // True only when at least one property received a new accessor.
    return cCount != 0;
  } // method: modifyOutputItemSpecifier

} // class:DerivationToPropertyAccessorSpecifierModifier
