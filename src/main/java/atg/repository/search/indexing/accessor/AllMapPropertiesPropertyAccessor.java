package atg.repository.search.indexing.accessor;

import atg.core.util.StringUtils;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.search.indexing.AdditionalPropertiesPropertyAccessor;
import atg.repository.search.indexing.Context;
import atg.repository.search.indexing.IndexingOutputConfig;
import atg.repository.search.indexing.PropertyAccessor;
import atg.repository.search.indexing.PropertyAccessorImpl;
import atg.repository.search.indexing.ReplacePropertyPropertyAccessor;
import atg.repository.search.indexing.specifier.OutputItemSpecifier;
import atg.repository.search.indexing.specifier.OutputProperty;
import atg.repository.search.indexing.specifier.PropertyTypeEnum;
import atg.repository.search.indexing.specifier.SecurityConstraints;

import java.util.ArrayList;
import java.util.List;

/**
 * Expands the "*" output property into one output property for every
 * property of the item descriptor of the indexed item.
 * 
 * <h1>Example Xml File:</h1>
 * <pre>
 *  &lt;bean name="..." class="atg.search.repository.indexing.IndexServiceEngine"&gt;
 *    &lt;!-- SNIP --&gt;
 *    &lt;property name="documentBuilder"&gt;
 *      &lt;bean class="atg.search.repository.indexing.specifier.IndexingConfigByEvent"&gt;
 *        &lt;property name="itemToIndex"&gt;
 *          &lt;bean class="atg.search.repository.indexing.specifier.OutputItemSpecifier" &gt;
 *            &lt;property name="itemName"&gt;
 *              &lt;value&gt;test&lt;/value&gt;
 *            &lt;/property&gt;
 *            &lt;property name="itemRepository"&gt;
 *              &lt;value&gt;/atg/test/TestRepository&lt;/value&gt;
 *            &lt;/property&gt;
 *            &lt;!-- SNIP --&gt;
 *            &lt;property name="keyPropertyManager"&gt;
 *              &lt;bean class="atg.search.repository.indexing.specifier.OutputKeyProperty"&gt;
 *                &lt;property name="outputValueName" value="id" /&gt;
 *                &lt;property name="repositoryPropertyName" value="id" /&gt;
 *              &lt;/bean&gt;
 *            &lt;/property&gt;
 *            &lt;property name="propertyAccessor"&gt;
 *              &lt;bean class="atg.search.repository.indexing.accessor.AllMapPropertiesPropertyAccessor"&gt;
 *              &lt;/bean&gt;
 *            &lt;/property&gt;
 *            &lt;property name="textProperties"&gt;
 *              &lt;array&gt;
 *                &lt;bean class="atg.search.repository.indexing.specifier.OutputProperty" xsi:type="minimal_j2ee_outputproperty"&gt;
 *                  &lt;property name="propertyName" value="aMapProperty" /&gt;
 *                  &lt;property name="outputName" value="aMapProperty_map.*" /&gt;
 *                  &lt;property name="securityAttributes"&gt;
 *                    &lt;list /&gt;
 *                  &lt;/property&gt;
 *                  &lt;property name="writeable" value="true" /&gt;
 *                &lt;/bean&gt;
 *              &lt;/array&gt;
 *            &lt;/property&gt;
 *          &lt;/bean&gt;
 *        &lt;/property&gt;
 *        &lt;property name="updateOutputs"&gt;
 *          &lt;list&gt;
 *            &lt;bean class="atg.search.repository.indexing.output.SolrUpdateOutput" xsi:type="out_solr_update"&gt;
 *              &lt;property name="indexConfiguration" ref="solrConfiguration" /&gt;
 *              &lt;property name="itemTypeProperty" value="true" /&gt;
 *            &lt;/bean&gt;
 *          &lt;/list&gt;
 *        &lt;/property&gt;
 *        &lt;!-- SNIP --&gt;
 *      &lt;/bean&gt;
 *    &lt;/property&gt;
 *    &lt;!-- SNIP --&gt;
 *  &lt;/bean&gt;
 * </pre>
 */
public class AllMapPropertiesPropertyAccessor
  extends PropertyAccessorImpl
  implements AdditionalPropertiesPropertyAccessor, ReplacePropertyPropertyAccessor
{
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/accessor/AllMapPropertiesPropertyAccessor.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  PropertyAccessor mParent;

  /**
   * The parent properties accessor
   * @return The parent property accessor.  Used to get all of the properties
   *         before adding the dynamic portion.
   */
  public PropertyAccessor getParent ()
  {
    return mParent;
  }

  //----------------------------------------------
  /**
   * Set the parent property accessor
   * @param pParent Set the parent property accessor
   */
  public void setParent(PropertyAccessor pParent)
  {
    mParent = pParent;
  }

  //-------------------------------------
  /**
   * Constructor
   */
  public AllMapPropertiesPropertyAccessor()
  {
    super();
  }

  //-------------------------------------------
  /**
   * Constructor
   * @param pParent The parent property accessor to get the real properties from
   */
  public AllMapPropertiesPropertyAccessor(PropertyAccessor pParent)
  {
    super();
    // The parent supplies every property value and security constraint, and, when it implements
    // the matching interfaces, replacement and additional property definitions too.
    setParent(pParent);
  }

  //----------------------------------------
  /**
   * Replace the * property with a calculated list of values.
   *
   * @param pContext The context for the property accessor
   * @param pItem The repository item being updated
   * @param pProperty The property being replaced
   *
   * @return The properties that are expanded based on the open ended property
   */
  @Override
  public OutputProperty[] getReplacementPropertyDefs(Context pContext,
                                                     RepositoryItem pItem,
                                                     OutputProperty pProperty)

 {
   // The "*" entry itself is never written. Returning an empty array drops it here, and
   // getAdditionalProperties writes one copy of it per item property instead.
   if(pProperty.getPropertyName().equals("*")) {
     return new OutputProperty[0];
   }
   // Any other property is handed to the parent when the parent can replace properties.
   if (getParent() instanceof ReplacePropertyPropertyAccessor) {
     return ((ReplacePropertyPropertyAccessor) getParent()).getReplacementPropertyDefs(pContext,
                                                                                         pItem,
                                                                                         pProperty);
   }

   // With no replacing parent, the property is kept as configured, as a one-element array.
   return new OutputProperty[]{pProperty};
 }

  //---------------------------------------------------
  /**
   * Returns a get of additional output properties to be written along with
   * the specified item.  This method must return every property to written
   * but must not return any property that is already listed in the output
   * properties passed to this class.
   * @param pContext The context for the property accessor
   * @param pItem The repository item being updated
   * @param pItemSpecifier The item specifier which contains details about which properties
   *        might need to be written
   * @param pIsMetaData True to use the meta properties, false to use the text properties
   * @return A array of properties.
   */
   @Override
   public OutputProperty[] getAdditionalProperties(Context pContext,
                                                   RepositoryItem pItem,
                                                   OutputItemSpecifier pItemSpecifier,
                                                   boolean pIsMetaData)
   {
     // The list is built from the names on the item's descriptor, so each item type expands to its
     // own set of properties.
     String propNames[] = null;
     try {
       propNames = pItem.getItemDescriptor().getPropertyNames();
     } catch (RepositoryException e) {
       // A descriptor failure is logged and yields an empty array, and the parent's additional
       // properties are not asked for in that case.
       if(pContext.getLoader().isLoggingError()) {
            pContext.getLoader().logError(e);
       }
       return new OutputProperty[0];
     }
     OutputProperty propertySource = null;
     // The "*" template is looked up only in the list that matches pIsMetaData, so meta and text
     // expand independently.
     if(pIsMetaData) {
       propertySource = getOutputPropertyByName(pItemSpecifier.getMetaProperties(),
                                                "*");
     } else {
       propertySource = getOutputPropertyByName(pItemSpecifier.getTextProperties(),
                                                "*");
     }
     // Without a "*" template, the result is exactly the parent's additional properties, or an
     // empty array when there is no such parent.
     if(propertySource == null) {
       if (getParent() instanceof AdditionalPropertiesPropertyAccessor)   {
         return  ((AdditionalPropertiesPropertyAccessor) getParent()).getAdditionalProperties(pContext, pItem,
                                                                                              pItemSpecifier, pIsMetaData);
       }
       else {
         return new OutputProperty[0];
       }
     }
     // Sized for one output per property name, though parent properties may be added after these.
     List<OutputProperty> listResult = new ArrayList<OutputProperty>(propNames.length);
     for(int i = 0; i < propNames.length; i++) {
       // Each output is built from createCopy() rather than from propertySource, because the
       // template's "*" names are needed again for every later name and item.
       OutputProperty outputProperty = propertySource.createCopy();
       outputProperty.setPropertyName(propNames[i]);
       String strOutputName = outputProperty.getOutputName();
       // Every "*" in the output name is replaced. With output name "aMapProperty_map.*" and
       // property "color", the output name becomes "aMapProperty_map.color".
       strOutputName = strOutputName.replace("*", propNames[i]);
       outputProperty.setOutputName(strOutputName);
       listResult.add(outputProperty);
     }

     // The parent's additional properties come after the expanded ones, and no check is made
     // against names already in the list.
     if (getParent() instanceof AdditionalPropertiesPropertyAccessor)   {
       OutputProperty[] props = ((AdditionalPropertiesPropertyAccessor) getParent()).getAdditionalProperties(pContext, pItem,
                                                                                            pItemSpecifier, pIsMetaData);
       // A null from the parent is treated as no properties.
       if (props != null)  {
         for (int i = 0; i < props.length; i++) {
           listResult.add(props[i]);
         }
       }
     }
     // Passing a zero-length array makes toArray allocate one of the right size and type.
     return listResult.toArray(new OutputProperty[0]);
   }


 //------------------------------------------------
 /**
   * Get the output property by name from the properties
   * @param pOutputProperties The properties to search for the name indicated
   * @param pName The name of the property to find.
   * @return Get an output property with the name indicated.
   */
  OutputProperty getOutputPropertyByName(OutputProperty[] pOutputProperties,
                                         String pName)
  {
    // A null list means no match. Otherwise the first entry with an exactly equal name wins.
    if(pOutputProperties == null) {
      return null;
    }
    for(int i = 0; i < pOutputProperties.length; i++) {
      if(pName.equals(pOutputProperties[i].getPropertyName())){
        return pOutputProperties[i];
      }
    }
    return null;
  }

  //--------------------------------
  /**
   * Returns the text property value for the given property name.
   * Calls the <code>getTextPropertyValue</code> for the
   * parent property accessor.
   * @param pContext The context for the indexing operation
   * @param pItem The repository item being indexed.
   * @param pPropertyName The name of the property being indexed.
   * @return The value to be indexed.
   */
  @Override
  public Object getTextPropertyValue(Context pContext,
                                     RepositoryItem pItem,
                                     String pPropertyName)
  {
    // When a parent is set, values come only from it. Without a parent, the inherited behaviour is
    // used. The methods below follow the same rule.
    if(mParent != null) {
      return mParent.getTextPropertyValue(pContext, pItem, pPropertyName);
    }
    return super.getTextPropertyValue(pContext, pItem, pPropertyName);
  }

  //--------------------------------
  /**
   * Returns the meta property value for the given property name.
   * Calls the <code>getMetaPropertyValue</code> for the
   * parent property accessor.
   * @param pContext The context for the indexing operation
   * @param pItem The repository item being indexed.
   * @param pPropertyName The name of the property being indexed.
   * @param pType The type of the property being indexed.
   * @return The value to be indexed.
   */
  @Override
  public Object getMetaPropertyValue(Context pContext,
                                     RepositoryItem pItem,
                                     String pPropertyName,
                                     PropertyTypeEnum pType)
  {
    if(mParent != null) {
      return mParent.getMetaPropertyValue(pContext, pItem, pPropertyName, pType);
    }
    return super.getMetaPropertyValue(pContext, pItem, pPropertyName, pType);
  }

  //--------------------------------
  /**
   * Returns the sub item property value for the given property name.
   * Calls the <code>getSubItemPropertyValue</code> for the parent
   * property.
   * @param pContext The context for the indexing operation
   * @param pItem The repository item being indexed.
   * @param pPropertyName The name of the property being indexed.
   * @return The value to be indexed.
   */
  @Override
  public Object getSubItemPropertyValue(Context pContext,
                                        RepositoryItem pItem,
                                        String pPropertyName)
  {
    if(mParent != null) {
      return mParent.getSubItemPropertyValue(pContext, pItem, pPropertyName);
    }
    return super.getSubItemPropertyValue(pContext, pItem, pPropertyName);
  }

  //--------------------------------
  /**
   * Returns the security attributes of the meta property with the name
   * <code>pPropertyName</code>. If the string array already contains
   * the attribute for this property, then it is left as is.
   * Calls the <code>getMetaSecurityConstraint</code> for the
   * parent property accessor.
   * @param pContext The context for the indexing operation
   * @param pItem The repository item being indexed.
   * @param pPropertyName The name of the property being indexed.
   * @param pType The type of the property being indexed.
   * @param pPropertyValue The value of the property being indexed.
   * @param pSecurityConstraints The security constraints.
   * @return A set of security constraints for the property indexed.
   */
  @Override
  public SecurityConstraints getMetaSecurityConstraint(Context pContext,
                                                       RepositoryItem pItem,
                                                       String pPropertyName,
                                                       PropertyTypeEnum pType,
                                                       Object  pPropertyValue,
                                                       SecurityConstraints pSecurityConstraints)
  {
    if(mParent != null) {
      return mParent.getMetaSecurityConstraint(pContext,pItem,pPropertyName,pType,
                                               pPropertyValue,pSecurityConstraints);
    }
    return super.getMetaSecurityConstraint(pContext,pItem,pPropertyName,pType,
                                           pPropertyValue,pSecurityConstraints);
  }

  //--------------------------------
  /**
   * Returns the security attributes of the text property with the name
   * <code>pPropertyName</code>. If the string array already contains
   * the attribute for this property, then it is left as is.
   * Calls the <code>getTextSecurityConstraint</code> for the parent
   * property.
   * @param pContext The context for the indexing operation
   * @param pItem The repository item being indexed.
   * @param pPropertyName The name of the property being indexed.
   * @param pPropertyValue The value of the property being indexed.
   * @param pSecurityConstraints The security constraints.
   * @return A set of security constraints for the property indexed.
   */
  @Override
  public SecurityConstraints getTextSecurityConstraint(Context pContext,
                                                       RepositoryItem pItem,
                                                       String pPropertyName,
                                                       Object  pPropertyValue,
                                                       SecurityConstraints pSecurityConstraints)
  {
    if(mParent != null) {
      return mParent.getTextSecurityConstraint(pContext,pItem,pPropertyName,
                                          pPropertyValue,pSecurityConstraints);
    }
    return super.getTextSecurityConstraint(pContext,pItem,pPropertyName,
                                           pPropertyValue,pSecurityConstraints);
  }

  //-------------------------------------
  /**
   * Called to determine if this accessor owns a specific dynamically named property.
   * @param pOutputPropertyName The name of the property being found owned by this class.
   * @param pConfig The indexer output configuration
   * @param pOutputProperty The metadata of the output property
   *        as defined in the indexer configuration file.
   * @return True if this accessor owns this dymamic output property name.
   */
  @Override
  public boolean ownsDynamicPropertyName(String pOutputPropertyName,
                                         IndexingOutputConfig pConfig,
                                         OutputProperty pOutputProperty)
  {
    // A name is owned only when the configured entry is the "*" template and its output name holds
    // a wildcard. For example, "aMapProperty_map.*" owns "aMapProperty_map.color" but not
    // "other.color".
    if(pOutputProperty.getPropertyName().equals("*")) {
      if(pOutputProperty.getOutputName().contains("*")) {
        if(matchesWildcardExpression(pOutputPropertyName, pOutputProperty.getOutputName())) {
          return true;
        }
      }
    }

    return false;
  }

  //---------------------------------------
  /**
   * Returns true if the string matches the wildcard expression
   * @param pString The string to check
   * @param pExpression The expression with asterisks to check against
   * @return True if the string matches the expression
   */
  protected boolean matchesWildcardExpression(String pString,
                                              String pExpression)
  {
    // Each literal part between asterisks must appear in pString in order, without overlapping.
    String []nameParts = StringUtils.splitStringAtCharacter(pExpression,'*');
    // Search start for the next part. It moves past each match, so later parts can only match
    // further on.
    int idxLastFound = 0;
    for(int i = 0; i < nameParts.length; i++) {
      String strNamePart = nameParts[i];
      // An empty part moves the search start one character on, so the next part must begin at
      // least one character further.
      if(strNamePart.length() == 0) {
        // we found an "**" in the expression
        idxLastFound++;
        continue;
      }

      // Takes the leftmost occurrence at or after the search start.
      int idxFoundAt = pString.indexOf(strNamePart, idxLastFound);
      if(idxFoundAt == -1) {
        return false;
      }

      // found match
      int idxFoundEnd = idxFoundAt + strNamePart.length();
      // The first part is anchored at position 0 unless the expression begins with "*".
      if(i == 0) {
        // first pattern to match must start with string
        if(pExpression.startsWith("*") == false){
          if(idxFoundAt != 0) {
            // first part of expression not at start of string
            return false;
          }
        }
      }

      // The last part is anchored at the end unless the expression ends with "*". This checks
      // endsWith, not where the part was found. For example, "a*c" against "abc" finds "a" at 0
      // and "c" at 2, and "abc" ends with "c", so it matches.
      if(i == nameParts.length-1) {
        // last pattern to match must end with string
        if(pExpression.endsWith("*") == false) {
          if(pString.endsWith(strNamePart) == false) {
            return false;
          }
        }
      }

      idxLastFound = idxFoundAt + strNamePart.length();
    }

    // All parts were found in order with their anchors satisfied.
    return true;
  }
}
