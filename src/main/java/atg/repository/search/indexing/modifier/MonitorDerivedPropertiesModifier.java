package atg.repository.search.indexing.modifier;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dp.Expression;
import atg.repository.dp.PropertyExpression;
import atg.repository.search.indexing.IndexingException;
import atg.repository.search.indexing.IndexingOutputConfig;
import atg.repository.search.indexing.specifier.OutputItemSpecifier;
import atg.repository.search.indexing.specifier.OutputProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * This is a {@link atg.repository.search.indexing.modifier.SpecifierModifier} that loops through all the properties we are looking at
 * and examines those that are derived properties.  It resolves the <tt>PropertyExpression</tt>'s of their
 * property descriptions and adds them to the monitor properties collection.
 * <p></p>
 * Note: this code relies on checking the output name of the properties listed as monitor properties so try not to monkey with it so severely
 * that it breaks this code.
 * <p></p>
 */
public class MonitorDerivedPropertiesModifier
  extends GenericService
  implements SpecifierModifier {

  //-------------------------------------
  // class members and methods
  //-------------------------------------

  /**
   * Version Info
   */
  @SuppressWarnings("hiding")
  public static String
    CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/modifier/MonitorDerivedPropertiesModifier.java#4 $$Change: 1179550 $";

  //-------------------------------------
  final String AUTO_ADDED_PROPERTY_NAME_SUFFIX = "(auto added for derived property monitoring).";
  
  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Default public constructor.
   */
  public MonitorDerivedPropertiesModifier () {
  } // constructor 

  //-------------------------------------
  // properties
  //-------------------------------------

  //---------------------------------------------------------------------------
  // property: enabled

  /**
   * Set this false to disable this modifier.
   */
  private boolean mEnabled;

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

  //-------------------------------
  // method section
  //-------------------------------

  //-----------------------
  /**
   * This checks for derived property on the item, and if it finds one adds its underlying property expressions to the
   * list of monitor properties for this item specifier, and it sets the newly created monitor properties.
   * @param pConfig the configuration object to use
   * @param pOIS the specifier object to modify
   * @return true if this affected any changes to pOIS which require the components to be re-resolved, false otherwise.
   * @throws IndexingException if one occurs
   * @see SpecifierModifier#modifyOutputItemSpecifier
   */
  public boolean modifyOutputItemSpecifier ( IndexingOutputConfig pConfig, OutputItemSpecifier pOIS ) throws IndexingException {
    // mEnabled starts false, so this modifier does nothing until enabled is set true.
    if ( ! isEnabled () ) {
      return false;
    } // if

    List<OutputProperty> listOutputProperties = pConfig.getOutputProperties ( pOIS, null );
    List<OutputProperty> listAddedMonitorProperties = new ArrayList<OutputProperty> ();
    String strSubType = null;

    for ( OutputProperty propCur: listOutputProperties ) {
      //------------------------------------------------------------
      // If this property is suppressed then it might not have a property descriptor on it
      // as this is evaluated at runtime during the indexing process on a per instance of the
      // item basis.
      //------------------------------------------------------------
      if ( propCur.isSuppress () ) {
        continue;
      } // if

      DynamicPropertyDescriptor propDesc = propCur.getPropertyDescriptor ();
      if ( ! ( propDesc instanceof DerivedPropertyDescriptor ) ) {
        continue;
      } // if

      DerivedPropertyDescriptor derivedDesc = (DerivedPropertyDescriptor) propDesc;
      vlogDebug ( "Examining derived property {0.name} of class {0.class} for {1.outputName}",propDesc,propCur );

      List<PropertyExpression> listExpressions = derivedDesc.getUnderlyingPropertyExpressions ();
      if ( listExpressions == null ) {
        continue;
      }

        PropertyExpression propExp;
        for ( Expression exprCur: listExpressions ) {
          if ( exprCur instanceof PropertyExpression ) {
            propExp = (PropertyExpression) exprCur;

            //------------------------------------------------------------
            // If we are a Map or a collection of Map values then we have to create monitor properties for the keys
            // there under.  But we initialize it to have no subproperties, since this is the case of a multi-valued simple property.
            //------------------------------------------------------------
            int mapIterType = 0;
            // The leading null entry stands for the expression path itself. Every property
            // expression therefore gets at least one monitor, with or without sub-properties.
            List<String>listSubProperties = new ArrayList<String>();
            listSubProperties.add ( null );
            if ( propExp.getPropertyDescriptor () != null ) {
              RepositoryPropertyDescriptor pdescTarget = propExp.getPropertyDescriptor ();
              // Only multi-valued properties whose type is a Map get sub-property monitors.
              if ( pdescTarget.isMultiValued () &&
                   Map.class.isAssignableFrom ( pdescTarget.getPropertyType () ) ) {
                //------------------------------------------------------------
                // Without a component item descriptor only set the map iteration type, otherwise set up
                // the simple properties of the component item as sub properties.
                //------------------------------------------------------------
                if ( pdescTarget.getComponentItemDescriptor () == null ) {
                  // Without a component item descriptor there are no sub-properties to add. Only
                  // the iteration type is recorded.
                  mapIterType = 2;
                } else {
                  mapIterType = 0;
                  strSubType = pdescTarget.getComponentItemDescriptor ().getItemDescriptorName ();

                  for ( DynamicPropertyDescriptor pdescMap: pdescTarget.getComponentItemDescriptor ().getPropertyDescriptors () ) {
                    if ( pdescMap instanceof RepositoryPropertyDescriptor ) {
                      RepositoryPropertyDescriptor rpdescMap = (RepositoryPropertyDescriptor) pdescMap;
                      // Only simple properties, those without their own component item descriptor,
                      // become sub-properties.
                      if ( rpdescMap.getComponentItemDescriptor () == null ) {
                        listSubProperties.add ( pdescMap.getName () );
                      } // if
                    } // if
                  } // for
                }

              } // if
            } // if

            for ( String strSubProp: listSubProperties ) {
              //-------------------------------------
              // The monitored path is the expression itself, or the expression followed by the sub property.
              //-------------------------------------
              String strPropPath = strSubProp == null ? exprCur.toString () : ( exprCur.toString () + "." + strSubProp );
              // The map iteration type is passed only for sub-property paths. The bare expression
              // path always gets 0.
              OutputProperty propNew = addMonitorForPropertyPath ( pConfig, propCur, strPropPath, strSubProp != null ? mapIterType : 0 );
              // A null result means a monitor with that property name already existed, so nothing
              // is recorded for it.
              if ( propNew != null ) {
                // The component subtype is applied only to monitors created for sub-properties.
                if ( strSubType != null && strSubProp != null ) {
                  propNew.setSubtypeName ( strSubType );
                } // if

                vlogDebug ( "Adding monitored property for {0} for derived property {1.outputName} with subproperty path of {2}", strPropPath, propCur, strSubProp );
                listAddedMonitorProperties.add ( propNew );
              } // if
            } // for
          } // if
        } // for
    } // for

    // Renaming runs after the re-resolve, so the suffix is appended to the output names present
    // after resolution.
    if ( ! listAddedMonitorProperties.isEmpty () ) {
      //------------------------------------------------------------
      // Now let's re-resolve the entire structure since things have changed.
      //------------------------------------------------------------
      pConfig.resolveComponents ( pOIS, null, null );

      //------------------------------------------------------------
      // Now let's change the names of the properties we added.
      //------------------------------------------------------------
      for ( OutputProperty propAdded: listAddedMonitorProperties ) {
        if ( propAdded.getOutputName () == null ) {
          vlogDebug ( "No output name for {0.propertyName}", propAdded );
          continue;
        } // if

        // The contains check keeps the suffix from being appended twice when this runs again on
        // the same structure.
        if  ( ! propAdded.getOutputName ().contains ( AUTO_ADDED_PROPERTY_NAME_SUFFIX ) ) {
          propAdded.setOutputName ( propAdded.getOutputName () + AUTO_ADDED_PROPERTY_NAME_SUFFIX );
        } // if
      } // for
    } // if

    // True whenever monitors were added, even though the structure has already been re-resolved
    // above.
    return ! listAddedMonitorProperties.isEmpty ();
  } // method: modifyOutputItemSpecifier

  //-----------------------
  /**
   * This takes the <tt>pPropCur</tt> as a starting point, and drills down in the parentSpecifier structure to find the
   * correct specifier which exposes the exact property we want as defined by
   * <tt>pExpressionPath</tt> and then it create a <tt>OutputProperty</tt> for the base property, adds it to the monitor properties of it's
   * owner specifier, and returns the <tt>OutputProperty</tt> instance which was created.
   * <p>
   * Note: this method does do some lazy evaluation, i.e. it only creates sub structures of <tt>OutputItemSpecifier</tt>'s and <tt>OutputProperty</tt>'s
   * if it actually has to.
   * </p>
   *
   * @param pIOC the configuration object we are populating and modifying
   * @param pPropCur the <tt>OutputProperty</tt> we used as a basis of derivation, an example of this might be the property <tt>job</tt> of our <tt>Event</tt> item.
   * @param pExpressionPath the dotted property path we are looking for
   * @param pMapIterType the map iteration type for the last sub-item created along the path, or 0
   * @return the created <tt>OutputProperty</tt>, or null if a monitor property with that name already existed
  */
  protected OutputProperty addMonitorForPropertyPath ( IndexingOutputConfig pIOC, OutputProperty pPropCur, String pExpressionPath, int pMapIterType ) {
    //-------------------------------------
    // Now drill down based upon the property referenced by property expression.
    //-------------------------------------
    String[] parts = StringUtils.splitStringAtCharacter ( pExpressionPath, '.' );
    // Example: for "job.title", the "job" sub-item is found or created under the owner specifier
    // of pPropCur, and "title" becomes a monitor property on it. For "a.b.c", the sub-items a then
    // b are walked, and only b receives pMapIterType.
    OutputItemSpecifier oisParent = pPropCur.getParentSpecifier ();
    String strParentSubtypeName = pPropCur.getSubtypeName ();
    RepositoryItemDescriptor parentSubType = pPropCur.getParentSubtypeItemDescriptor ();
    String strPropName;

    // A one-part path puts the monitor directly on pPropCur's owner specifier and keeps its
    // subtype name.
    if ( parts.length == 1 ) {
      //------------------------------------------------------------
      // We only have one element on the specifier which means we need to do no looking in the spec tree, just stuff this one path in as our monitor property
      //------------------------------------------------------------
      strPropName = parts[0];
    } else {
      for ( int i = 0; i < parts.length - 1; ++i ) {
        boolean isLast = i == parts.length - 2;
        oisParent = getOrCreateSubItem ( pIOC, oisParent, parts [ i ], parentSubType, isLast ? pMapIterType : 0 );
        // The starting property's subtype applies only to the first step. Deeper sub-items and the
        // final monitor get none from it.
        strParentSubtypeName = null;
        parentSubType = null;
      } // for

      //-------------------------------------
      // OK, now we should be pointing at the last specifier now, which in our example would be the "job" specifier
      //-------------------------------------
      strPropName = parts[parts.length - 1];
    } // if

    OutputProperty oprop = createMonitorPropertyIfNeeded ( strPropName, oisParent, strParentSubtypeName );
    return oprop;
  } // method: addMonitorForPropertyPath

  //-------------------------------------
  /**
   * This retrieves the monitor properties of pSpecifier and looks for an <tt>OutputProperty</tt> with the property name
   * pPropertyName, and returns null if one is found, otherwise it creates one and adds it to the list of
   * monitor properties for pSpecifier and returns it.
   * @param pPropertyName the name of the property to check for
   * @param pSpecifier the owner specifier of the monitor property
   * @param pSubtypeName the subtype name of the monitor proeprty
   * @return null if one wasn't needed, or if the one that was created.
  */
  protected OutputProperty createMonitorPropertyIfNeeded ( String pPropertyName, OutputItemSpecifier pSpecifier, String pSubtypeName ) {
    // Duplicates are detected by property name, not by output name.
    OutputProperty[] propsOld = pSpecifier.getMonitorProperties ();
    int numOldProps = 0;

    if ( propsOld != null ) {
      numOldProps = propsOld.length;

      for ( OutputProperty propCur: propsOld ) {
        if ( pPropertyName.equals ( propCur.getPropertyName () ) ) {
          // An existing monitor is left untouched and null is returned, so the caller does not
          // count it as added.
          return null;
        } // if
      } // for
    } // if

    //------------------------------------------------------------
    // OK, we don't have a monitor property for that property name, so we will create one now.
    //------------------------------------------------------------
    OutputProperty propNew = pSpecifier.createOutputProperty ();
    propNew.setPropertyName ( pPropertyName );
    propNew.setParentSpecifier ( pSpecifier );
    propNew.setSubtypeName ( pSubtypeName );
    // The monitor array is replaced with a copy holding the old entries plus the new one. The old
    // array is not mutated.
    List<OutputProperty> propsNew = new ArrayList<OutputProperty> ( numOldProps + 1 );
    if ( propsOld != null ) {
      propsNew.addAll ( Arrays.asList ( propsOld ) );
    } // if
    propsNew.add ( propNew );

    pSpecifier.setMonitorProperties ( propsNew.toArray ( new OutputProperty[0] ) );
    return propNew;
  } // method: createMonitorPropertyIfNeeded

  //-------------------------------------
  /**
   * This looks within pSpecifier's subitem collection looking for one with the property name pSubItemPropertyName
   * and returns that specifier if it finds one, if it doesn't find one then it creates one with that property name,
   * and also sets the subtype name to the name of the pParentSubtypeItemDescriptor's name (if that is != null) and then re-resolves that new
   * specifier.
   * @param pIOC the configuration object to use
   * @param pSpecifier the specifier containing those sub items
   * @param pSubItemPropertyName the property name on the parent subitem
   * @param pParentSubtypeItemDescriptor if not null, then we set the subtype name
   * @param pMapIterType if this is != 0 then we make this specifier multi and set the map iter type
   * @return non-null <tt>OutputItemSpecifier</tt> for the requested subitem, which might be created.
  */
  protected OutputItemSpecifier getOrCreateSubItem ( IndexingOutputConfig pIOC, OutputItemSpecifier pSpecifier, String pSubItemPropertyName, RepositoryItemDescriptor pParentSubtypeItemDescriptor, int pMapIterType ) {
    int numSubItems = 0;

    if ( pSpecifier.getSubItems () != null ) {
      numSubItems = pSpecifier.getSubItems ().length;

      // Sub-items are matched by property name, and the first match wins. An existing match is
      // returned as is, without applying the subtype or map iteration type.
      for ( OutputItemSpecifier subItem: pSpecifier.getSubItems () ) {
        if ( pSubItemPropertyName.equals ( subItem.getPropertyName () ) ) {
          return subItem;
        } // if
      } // for
    } // if

    //-------------------------------------
    // Else we did not find this specifier so let's create one for this link
    //-------------------------------------
    OutputItemSpecifier oisNew = pSpecifier.createSpecifier ();
    oisNew.setPropertyName ( pSubItemPropertyName );
    // The new specifier starts with empty, non-null arrays rather than nulls.
    oisNew.setSubItems ( new OutputItemSpecifier[0] );
    oisNew.setTextProperties ( new OutputProperty[0] );
    oisNew.setMetaProperties ( new OutputProperty[0] );
    oisNew.setMonitorProperties ( new OutputProperty[0] );
    if ( pParentSubtypeItemDescriptor != null ) {
      oisNew.setSubtypeName ( pParentSubtypeItemDescriptor.getItemDescriptorName () );
    } // if
    // A nonzero map iteration type also marks the new specifier as multi.
    if ( pMapIterType != 0 ) {
      oisNew.setMapIterType ( pMapIterType );
      oisNew.setMulti ( true );
    } // if

    // The new specifier is resolved against its parent and the parent's path before it is added to
    // the parent's sub-items.
    pIOC.resolveComponents ( oisNew, pSpecifier, pSpecifier.getAbsolutePropertyPath () );

    vlogDebug ( "Created sub-item {0.absolutePropertyPath} for property {1}", oisNew, pSubItemPropertyName );
    //-------------------------------------
    // Now populate the subItems array including the new element.
    //-------------------------------------
    ArrayList<OutputItemSpecifier> listCopy = new ArrayList<OutputItemSpecifier> ( numSubItems+1 );
    if ( numSubItems != 0 ) {
      listCopy.addAll ( Arrays.asList ( pSpecifier.getSubItems () ) );
    } // if

    listCopy.add ( oisNew );

    // The sub-item array is replaced with a copy that has the new specifier appended last.
    pSpecifier.setSubItems ( listCopy.toArray ( new OutputItemSpecifier[0] ) );

    return oisNew;
  } // method: getOrCreateSubItem


} // class:MonitorDerivedPropertiesModifier
