package atg.repository.search.indexing;

import atg.adapter.gsa.EnumPropertyDescriptor;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.search.MetaProperty;
import atg.repository.search.MetaPropertyFormatter;
import atg.repository.search.MetaPropertyProvider;
import atg.repository.search.indexing.specifier.OutputItemSpecifier;
import atg.repository.search.indexing.specifier.OutputProperty;
import atg.repository.search.indexing.specifier.PropertyTypeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 *
 * Indexing implementation of META Property Provider and Formatter
 *
 */
@SuppressWarnings("all")
public class IndexingPropertyProvider
  extends GenericService
  implements MetaPropertyProvider, MetaPropertyFormatter
{
  //---------------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/IndexingPropertyProvider.java#4 $$Change: 1179550 $";


  /**
   * Display name given to the synthesized "$repositoryId" property when no resource bundle or no
   * resource key is available to localize it.
   */
  private static final String DEFAULT_ID_PROPERTY_NAME = "Id";
 
  //--------------------
  // properties
  //--------------------

  private RepositoryItemDescriptor mTopLevelDescriptor;

  /**
   * @return the topLevelDescriptor
   */
  public RepositoryItemDescriptor getTopLevelDescriptor ()
  {
    return mTopLevelDescriptor;
  }

  /**
   * Set while traversing the specifier tree, to the property descriptor of the last sub item
   * marked as a document. Null means the top-level item itself is the indexed document.
   */
  private DynamicPropertyDescriptor mDocLevelDescriptor;

  /**
   * @return the docLevelDescriptor
   */
  public DynamicPropertyDescriptor getDocLevelDescriptor ()
  {
    return mDocLevelDescriptor;
  }

  /**
   * Set only from a document specifier's first store-as-meta-index property and never cleared, so
   * across repeated traversals the first name found keeps its place.
   */
  private String mMetaIndexPropertyName;

  /**
   * @return the metaIndexPropertyName
   */
  public String getMetaIndexPropertyName ()
  {
    return mMetaIndexPropertyName;
  }

  /**
   * the configuration
   * 
   */
  private IndexingOutputConfig mIndexingOutputConfig;

  /**
   * @return the indexingOutputConfig
   */
  public IndexingOutputConfig getIndexingOutputConfig ()
  {
    return mIndexingOutputConfig;
  }

  /**
   * @param pIndexingOutputConfig
   *          the indexingOutputConfig to set
   */
  public void setIndexingOutputConfig (IndexingOutputConfig pIndexingOutputConfig)
  {
    mIndexingOutputConfig = pIndexingOutputConfig;
  }

  /**
   * the separato for dispalay name Each property in the path generates a line
   * of text in the displayName, each line seperateted by this string
   */
  private String mDisplayNameSeparator =
    " -> ";

  /**
   * @return the displayNameSeparator
   */
  public String getDisplayNameSeparator ()
  {
    return mDisplayNameSeparator;
  }

  /**
   * @param pDisplayNameSeparator
   *          the displayNameSeparator to set
   */
  public void setDisplayNameSeparator (String pDisplayNameSeparator)
  {
    mDisplayNameSeparator = pDisplayNameSeparator;
  }

  /**
   * The resource bundle name for the repository id property
   */
  private String mResourceBundleName;

  /**
   * @return the mResourceBundleName
   */
  public String getResourceBundleName ()
  {
    return mResourceBundleName;
  }

  /**
   * @param pResourceBundleName
   *          the resource bundle name to set
   */
  public void setResourceBundleName (String pResourceBundleName)
  {
    mResourceBundleName = pResourceBundleName;
  }
  /**
   * The resource property name for the repository id property
   */
  private String mRepositoryIdResource =
    "repositoryId.propertyName";

  /**
   * @return the repository ID resource
   */
  public String getRepositoryIdResource ()
  {
    return mRepositoryIdResource;
  }

  /**
   * @param pRepositoryIdResource
   *          the repositoryIdResource to set
   */
  public void setRepositoryIdResource (String pRepositoryIdResource)
  {
    mRepositoryIdResource = pRepositoryIdResource;
  }

  //---------------------------------------------

  /**
   * @return the output Item Specifier
   */
  public OutputItemSpecifier getOutputItemSpecifier ()
  {
    // Requires the output config to be set; there is no null check here.
    return getIndexingOutputConfig().getOutputItemSpecifier();
  }

  //---------------------------------------------

  /**
   * Return a formtateed display name for the given property
   * 
   * @param pProp
   *          the property
   * 
   * @param pLocale
   *          the locale
   *            
   * @return the formatted display name
   */
  public String formatDisplayName (MetaProperty pProp, Locale pLocale)
  {
    String displayName = null;
    DynamicPropertyDescriptor[] parents =
      pProp.getParentPropertyDescriptors();
    boolean isInDocument = false;

    // With no document-level descriptor every path already counts as inside the document, so the
    // top-level descriptor prefix is never added.
    if (mDocLevelDescriptor == null)
    {
      isInDocument = true;
    }
    
    if (parents != null)
    {
      displayName = "";
      for (DynamicPropertyDescriptor parent : parents)
      {
        // Reaching the document-level descriptor discards everything gathered so far, and that
        // descriptor adds no text itself. With parents [a, doc, b] and the default separator the
        // result is "B -> P". With parents [a, b] when the document level lies on another branch,
        // the result is "Top -> A -> B -> P".
        if (!isInDocument && parent == mDocLevelDescriptor)
        {
          isInDocument = true;
          displayName = "";
          continue;
        }

        displayName +=
          pProp.getLocalPropertyDescriptorDisplayName (parent, pLocale);
        displayName += getDisplayNameSeparator ();
      }
    }

    // Null here means the property had no parent array. An empty array gives "" and ends up with
    // the same single-name result.
    if (displayName == null)
    {
      displayName =
        pProp.getLocalPropertyDescriptorDisplayName (
          pProp.getPropertyDescriptor (),
          pLocale);
    }
    else
    {
      displayName +=
        pProp.getLocalPropertyDescriptorDisplayName (
          pProp.getPropertyDescriptor (),
          pLocale);
    }

    if (!isInDocument)
    {
      displayName =
        pProp.getLocalPropertyDescriptorDisplayName (
          mTopLevelDescriptor.getBeanDescriptor (),
          pLocale)
          + getDisplayNameSeparator ()
          + displayName;
    }

    return displayName;
  }

  //---------------------------------------------

  /**
   * Check if the sub items are valid
   *
   * @param pSortProperty
   *          the subitem property to be checked
   *          
   * @return true if the sub items are valid
   */
  public boolean areSubitemsValid (MetaProperty pSortProperty)
  {
    // Valid only when the sort property belongs to an item descriptor other than the indexed one.
    // The two descriptors are compared by their string forms, not by identity.
    boolean areValid = false;
    RepositoryItemDescriptor sortPropertyDesc = null;
    RepositoryItemDescriptor indexedDesc = null;

    if (isLoggingDebug ())
    {
      logDebug ("pSortProperty <" + pSortProperty + ">");
    }

    if (pSortProperty == null)
    {
      if (isLoggingDebug ())
      {
        logDebug ("Subitems are not valid.");
      }
      return false;
    }

    // This is the descriptor that owns the property, not its component type.
    sortPropertyDesc = getPropertyItemDescriptor (pSortProperty);

    if (sortPropertyDesc == null)
    {
      if (isLoggingDebug ())
      {
        logDebug ("Sort property does not have an item descriptor");
      }
      return false;
    }
    
    indexedDesc = getIndexedItemDescriptor ();

    if (!sortPropertyDesc.toString ().equals (indexedDesc.toString ()))
    {
      areValid = true;
    }

    if (isLoggingDebug ())
    {
      logDebug ("Subitems valid: " + areValid);
    }
    return areValid;
  }

  /**
   * Get the repository being indexed
   * 
   * @return The indexed repository
   */
  public Repository getIndexedRepository ()
  {
    Repository repository;
    repository = getIndexingOutputConfig ().getTopLevelItemRepository ();

    if (isLoggingDebug ())
    {
      logDebug ("Indexed repository <" + repository + ">");
    }
    return repository;
  }

  /**
   * Get the indexed item's descriptor.
   * 
   * @return The indexed item's descriptor 
   */
  public RepositoryItemDescriptor getIndexedItemDescriptor ()
  {
    RepositoryItemDescriptor itemDesc = null;
    DynamicPropertyDescriptor docLevelDesc = getDocLevelDescriptor ();

    if (docLevelDesc != null)
    {
      if (docLevelDesc instanceof RepositoryPropertyDescriptor)
      {
        // The component item descriptor is preferred, so a collection property yields its element
        // type. A single item reference yields the referenced item type, and any other property
        // falls back to the descriptor that owns it.
        itemDesc =
          ((RepositoryPropertyDescriptor) docLevelDesc)
            .getComponentItemDescriptor ();

        if (itemDesc == null)
        {
          itemDesc =
            ((RepositoryPropertyDescriptor) docLevelDesc).getPropertyItemDescriptor ();
        }

        if (itemDesc == null)
        {
          itemDesc =
            ((RepositoryPropertyDescriptor) docLevelDesc).getItemDescriptor ();
        }

        if (isLoggingDebug ())
        {
          logDebug ("docLevelDesc property <" + docLevelDesc + ">");
        }
      }
      else if (docLevelDesc instanceof RepositoryItemDescriptor)
      {
        // A document-level descriptor of any other kind leaves the result null.
        itemDesc = (RepositoryItemDescriptor) docLevelDesc;
      }
    }
    else
    {
      itemDesc = getTopLevelDescriptor ();
    }
    if (isLoggingDebug ())
    {
      logDebug ("Indexed item descriptor <" + itemDesc + ">");
    }
    return itemDesc;
  }
  
  /**
   * Get an item's descriptor for a given meta property.
   *
   * @param pProp The MetaProperty
   * 
   * @return The item's descriptor 
   */
  public RepositoryItemDescriptor getPropertyItemDescriptor (MetaProperty pProp)
  {
    RepositoryItemDescriptor itemDesc = null;
    DynamicPropertyDescriptor propDesc = null;
    
    if (isLoggingDebug ())
    {
      logDebug ("pProp <" + pProp + ">");
    }

    if (pProp != null)
    {
      propDesc = pProp.getPropertyDescriptor ();
      if (propDesc instanceof RepositoryPropertyDescriptor)
      {
        itemDesc =
          ((RepositoryPropertyDescriptor) propDesc).getItemDescriptor ();
        if (isLoggingDebug ())
        {
          logDebug ("propDesc property <" + propDesc + ">");
        }
      }
      else if (propDesc instanceof RepositoryItemDescriptor)
      {
        itemDesc = (RepositoryItemDescriptor) propDesc;
      }
    }

    if (isLoggingDebug ())
    {
      logDebug ("Item descriptor <" + itemDesc + ">");
    }
    return itemDesc;
  }

  /**
   * Return a set of properties matching the accepted types. The list of types
   * are as defined in {@link PropertyTypeEnum}
   * 
   * @param pAcceptableTypes
   *          the set of acceptable types
   * @return the set of properties
   */
  public Set<MetaProperty> getProperties (Set<String> pAcceptableTypes)
  {
    // Stored so that the no-argument getProperties call repeats the last filter. Each call also
    // resets the top-level descriptor from the current specifier before the tree is walked again.
    mAcceptableTypes = pAcceptableTypes;
    Set<MetaProperty> properties = new HashSet<> ();
    mTopLevelDescriptor =
      getOutputItemSpecifier ().getItemDescriptor ();
    addPropertiesFromSpecifier (properties, getOutputItemSpecifier (), null, false);
    return properties;
  }
  
  @Override
  public MetaProperty[] getProperties ()
  {
    // Reuses whatever type filter the last call stored. After doStartService that filter is null,
    // which accepts every type.
    return getProperties (mAcceptableTypes).toArray(new MetaProperty[0]);
  }

  @Override
  public Set<MetaProperty> getTextProperties (Set<String> pAcceptableTypes)
  {
    mAcceptableTypes = pAcceptableTypes;
    Set<MetaProperty> properties = new HashSet<> ();
    mTopLevelDescriptor =
      getOutputItemSpecifier ().getItemDescriptor ();
    addPropertiesFromSpecifier (properties, getOutputItemSpecifier (), null, true);
    return properties;
  }
  
  /** 
   * The the set of types to accept. Null means everything 
   * (which is the default)
   */
  private Set<String> mAcceptableTypes = null;
  
  /**
   * Returns true if it accepts this type
   * 
   * @param pType
   *          the type
   * 
   * @return true if accpeted
   */
  protected boolean acceptType (String pType)
  {
    // A null or empty filter accepts everything. A property with no type counts as a string type
    // when it is checked against the filter.
    if ((mAcceptableTypes == null) || mAcceptableTypes.isEmpty ())
      return true;
    
    if (pType == null)
    {
      pType = PropertyTypeEnum.STRING.toString();
    }
    
    return mAcceptableTypes.contains (pType);
    
  }
  
  
  /**
   * Adds the properties from the specifier
   * 
   * @param pProperties
   *          the set the properties of this specifier are added to
   * 
   * @param pSpecifier
   *          the current specifier
   * 
   *          Important: the specifier can be a parent specifier, look at 
   *          the sub items
   *          
   * @param pParents the parent property descriptors
   *   Important: do not modify the parent directly. When a new array
   *   needs to be created, always modify the newly created version or
   *   use clone. This is to prevent subsequent branches in the specifier
   *   tree stomping on each other.
   * 
   * @param pUseTextProperties use meta properties or text properties
   */
  protected void addPropertiesFromSpecifier (Set<MetaProperty> pProperties,
                                             OutputItemSpecifier pSpecifier,
                                             DynamicPropertyDescriptor[] pParents,
                                             boolean pUseTextProperties)
  {
    OutputProperty[] metaProperties = null;
    
    if (pUseTextProperties)
    {
      metaProperties = pSpecifier.getTextProperties ();
    }
    else
    {
      metaProperties = pSpecifier.getMetaProperties ();
    }
    

    if (metaProperties == null)
    {
      if (isLoggingDebug ())
      {
        logDebug ("metaProperties is null for specifier: " + pSpecifier);
      }
      // Treated as empty rather than returning early, so the sub items below are still visited.
      metaProperties = new OutputProperty[0];
    }

    RepositoryItemDescriptor itemDesc =
      pSpecifier.getItemDescriptor ();
    EnumPropertyDescriptor enumDesc = null;
    DynamicPropertyDescriptor propDesc = null;
    String[] enumValues = null;

    if (isLoggingDebug ())
    {
      StringBuffer message = null;
      if (pUseTextProperties)
      {
        message = new StringBuffer ("Adding text properties from specifier:\n");
      }
      else
      {
        message = new StringBuffer ("Adding meta properties from specifier:\n");
      }
      message.append (
        new StringBuffer (
          "Properties from specifier:\n" +
          "  item descriptor: " + pSpecifier.getItemDescriptorName () + "\n" +
          "  property:        " + pSpecifier.getPropertyName () + "\n"));
      message.append ("  properties: \n");

      for (int i = 0; i < metaProperties.length; i++)
      {
        OutputProperty p = metaProperties[i];
        message.append ("    ").append (p.getPropertyName ());
        
        // propDesc and enumDesc are reused as scratch variables here. Both are overwritten in the
        // loop that follows.
        propDesc = getPropertyDescriptor (p, itemDesc);
        
        if (propDesc instanceof EnumPropertyDescriptor)
        {
          enumDesc = (EnumPropertyDescriptor) propDesc;
          enumValues = enumDesc.getEnumeratedValues ();

          if (enumValues != null)
          {
            for (int j = 0; j < enumValues.length; j++)
            {
              message.append ("[" + enumValues[j] + "]");
            }
          }
        }
        
        message.append ("\n");
      }
      logDebug (message.toString ());
    }

    for (int i = 0; i < metaProperties.length; i++)
    {
      OutputProperty outputProperty = metaProperties[i];
      String name = outputProperty.getPropertyName ();
      String outputName = outputProperty.getMetaOutputName ();
      
      if (isLoggingDebug ())
      {
        logDebug (
          "Processing property name=" + name + " outputName=" + outputName);
      }

      // Filter wildcards.
      if (name.startsWith ("*"))
      {
        if (isLoggingDebug ())
        {
          logDebug ("Ignoring wildcard property.");
        }
        continue;
      }
    
      // Filter specifically suppressed properties.
      if (outputProperty.isSuppress ())
      {
        if (isLoggingDebug ())
        {
          logDebug ("Skipping suppressed property.");
        }
        continue;
      }
      
      // Runs after the suppression check, so a suppressed property can never become the meta
      // index. It runs before the type filter, so a property rejected by acceptType still can.
      if (pSpecifier.isDocument ()
          && (getMetaIndexPropertyName () == null)
          && outputProperty.isStoreAsMetaIndex ())
      {
        mMetaIndexPropertyName = outputName;
      }

      if (acceptType (outputProperty.getPropertyTypeAsString ()))
      {
        // Names starting with "$" are handled by the branch below. There, only "$repositoryId"
        // produces a property and any other such name is dropped without a log.
        if (!name.startsWith ("$"))
          {
            propDesc = getPropertyDescriptor (outputProperty, itemDesc);
		        
            if (propDesc != null)
            {
              String type = outputProperty.getPropertyTypeAsString ();
		      
              MetaProperty property = new MetaProperty (propDesc, type);
              

              if (pParents != null)
              {
                property.setParentPropertyDescriptors (pParents);
              }
              property.setMetaPropertyFormatter (this);
		      
              // An empty output name is ignored, so the property keeps its default output name.
              if (outputName != null && !outputName.equals (""))
                {
                  property.setOutputName (outputName);
                }
              
              if (isLoggingDebug ())
                {
                  logDebug ("Adding property " + property);
                }
              pProperties.add (property);
            }
            else if (isLoggingError ())
          {
            logError ("Failed to find [" + name + "] property descriptor for item:"
                + itemDesc.getItemDescriptorName ());
          }
        }
        else
        {
          if (name.equals ("$repositoryId"))
          {
            String type = PropertyTypeEnum.STRING.toString ();

            // The repository id has no property descriptor on the item. One is synthesized with a
            // string type and attached to the current item descriptor, so formatting and owner
            // lookup treat it like a real property.
            RepositoryPropertyDescriptor desc = 
              new RepositoryPropertyDescriptor ();

            desc.setName (name);
            desc.setPropertyType (String.class);
            desc.setItemDescriptor (itemDesc);

            String idResourceName = getRepositoryIdResource ();
            String bundleName = getResourceBundleName ();

            // A bundle name set on this component wins. Otherwise the item descriptor's own
            // "resourceBundle" value is used, and a missing bundle falls back to the default
            // display name.
            if (bundleName == null && idResourceName != null)
            {
              bundleName = (String)itemDesc.getBeanDescriptor ().
                getValue ("resourceBundle");
            }

            if (bundleName != null && idResourceName != null)
            {
              desc.setDisplayNameResource (idResourceName);
              desc.setValue ("resourceBundle", bundleName);
            }
            else
            {
              desc.setDisplayName (DEFAULT_ID_PROPERTY_NAME);
            }
            MetaProperty property = new MetaProperty (desc, type);
                  
            if (pParents != null)
            {
              property.setParentPropertyDescriptors (pParents);
            }
            property.setMetaPropertyFormatter (this);
            
            if (outputName != null && !outputName.equals (""))
            {
              property.setOutputName (outputName);
            }
            
            if (isLoggingDebug ())
            {
              logDebug ("Adding repository id property " + property);
            }
            pProperties.add (property);
          }
        }
      }
    }

    // Must be a non-null array. An empty array ends the recursion for this branch, and the
    // recursion depth follows the depth of the specifier tree.
    OutputItemSpecifier[] subItems = pSpecifier.getSubItems ();

    for (int i = 0; i < subItems.length; i++)
    {
      OutputItemSpecifier subItem = subItems[i];
      String subItemName = subItem.getPropertyName ();
      // To get the item descriptor where the property whose name is
      // subItemName can be found, we need to be aware of a subtypeName
      // attribute specified in the subItem specifier. If we specify
      // a subtypeName and the current itemDesc allows for the possibility
      // of using subtypes then attempt to fetch the subtype and set it
      // to be the propertyItemDesc
      RepositoryItemDescriptor subItemDesc = itemDesc;
      String subTypeName = subItem.getSubtypeName ();

      // Unlike output properties, an empty subtype name is treated as absent here.
      if ((null != subTypeName) && !subTypeName.equals ("") && 
          (itemDesc instanceof RepositoryItemDescriptorContainer))
        {
          try
          {
            subItemDesc = getItemDescriptor (subTypeName, itemDesc);
          }
          catch (RepositoryException re)
          {
            if (isLoggingError ())
            {
              logError ("Failed to get sub item desc for subtype:"
                        + subTypeName, re);
            }
            subItemDesc = null;
          }
        // An unknown subtype, one that is not a subtype of itemDesc, or a lookup exception all
        // fall back to the current item descriptor instead of skipping the sub item.
        if (subItemDesc == null)
        {
          subItemDesc = itemDesc;
        }
      }

      if (isLoggingDebug ())
      {
        logDebug (
          "Looking for subitem " + subItemName
          + " in " + subItemDesc.getItemDescriptorName ());
      }
      propDesc = subItemDesc.getPropertyDescriptor (subItemName);
      
      if (subItem.isDocument ())
      {
        // Assigned even when propDesc is null. When several document sub items exist, the one
        // visited last wins.
        mDocLevelDescriptor = propDesc;
      }

      DynamicPropertyDescriptor[] parents = null;

      if (propDesc != null)
      {
        if (isLoggingDebug ())
        {
          logDebug ("Found propDesc:" + propDesc);
        }

        List<DynamicPropertyDescriptor> parentList = null;

        if (pParents == null)
        {
          // A new array is built for each sub item, so sibling branches never share or overwrite
          // each other's parent chain.
          parents = new DynamicPropertyDescriptor[] { propDesc };
        }
        else
        {
          parentList = 
            new ArrayList<DynamicPropertyDescriptor> (
              Arrays.asList (pParents));
          parentList.add (propDesc);
          parents = parentList.toArray (new DynamicPropertyDescriptor[0]);
        }
      }
      else if (isLoggingError ())
      {
        logError (
          "Failed to find property descriptor of "
          + subItemDesc.getItemDescriptorName ()
          + " for subItem:"
          + subItem);
      }

      // When propDesc was not found, parents stays null. The sub item's properties are then added
      // with no parent path at all, not even the inherited one.
      addPropertiesFromSpecifier (
        pProperties,
        subItems[i],
        parents,
        pUseTextProperties);
    }
  }

  /**
   * Returns the item descriptor associated with the subtype name passed in.
   * 
   * @param subTypeName Name of the subtype for which to obtain the item 
   *   descriptor.
   * @param pParentItemDescriptor The item descriptor of the parent item.
   * @return The appropriate item descriptor.
   * @throws RepositoryException If an error occurs getting the item 
   *   descriptor for the specified item subtype.
   */
  protected RepositoryItemDescriptor getItemDescriptor 
                                        (String subTypeName,
                                         RepositoryItemDescriptor pParentItemDescriptor)
                                   throws RepositoryException
  {
    RepositoryItemDescriptor itemDesc = null;
    RepositoryItemDescriptor subItemDesc = null;

    // Returns null for a null name, an unknown subtype, or a descriptor that is not a subtype of
    // the parent. Callers must handle null.
    if (subTypeName != null)
    {
      subItemDesc =
        pParentItemDescriptor.getRepository ().getItemDescriptor (subTypeName);
      if (subItemDesc == null)
      {
        if (isLoggingWarning ())
        {
          logWarning (
                      "Unable to get item descriptor for subtype "
                      + subTypeName
                      + " on repository "
                      + pParentItemDescriptor.getRepository().getRepositoryName ());
        }
      }
      else
      {
        if (! Utils.isSubTypeOfItemDesc (subItemDesc, pParentItemDescriptor))
        {
          if (isLoggingWarning ())
          {
            logWarning (
                        "Specified subtype " + subTypeName
                        + " is not a sub type of " + 
                        pParentItemDescriptor.getItemDescriptorName ());
          }
        }
        else
        {
          itemDesc = subItemDesc;
        }    
      }
    }

    return itemDesc;
  }

  
  /**
   * Returns the property descriptor for the output property passed in.
   * 
   * @param pOutputProperty The output property of interest.
   * @param pParentItemDescriptor The item descriptor of the item containing
   *   the output property.
   * @return The property descriptor for the property. The value is null if
   *   no such property exists; for example the output property is associated
   *   with a non-existent property in the repository.
   */
  protected DynamicPropertyDescriptor 
                                getPropertyDescriptor 
                                         (OutputProperty pOutputProperty, 
                                          RepositoryItemDescriptor pParentItemDescriptor)
  {
    DynamicPropertyDescriptor propDesc = null;

    if (pOutputProperty.isNonRepositoryProperty ())
    {
      // This is a non repository property. Create a new property 
      // descriptor using the parameters of the output property
      // specification.
      if (isLoggingDebug ())
      {
        logDebug (pOutputProperty.getPropertyName () +
                  " is non-repository property. " +
                  "Create new property descriptor.");
      }

      // The bundle comes from the output config, not from this component's resourceBundleName. No
      // bundle is set when the display name resource is empty.
      propDesc =  new RepositoryPropertyDescriptor ();
      propDesc.setPropertyType 
        (PropertyTypeEnum.getClassFromEnum 
         (pOutputProperty.getPropertyType ()));

      propDesc.setName (pOutputProperty.getPropertyName ());
      
      if(!StringUtils.isEmpty (pOutputProperty.getDisplayNameResource ())) {
        propDesc.setDisplayNameResource (pOutputProperty.getDisplayNameResource ());
        propDesc.setValue ("resourceBundle", 
            getIndexingOutputConfig ().getResourceBundleName ());
      }
      
    }
    else
    {
      // Only null counts as "no subtype" here. An empty name goes to the repository lookup.
      String subTypeName = pOutputProperty.getSubtypeName ();

      if (subTypeName != null)
      {
        // the output property specifies a subtype. Get the proper item descriptor
        // for this subtype and obtain property descriptor from it.
        try
        {
          RepositoryItemDescriptor subItemDesc = 
            pParentItemDescriptor.getRepository ().getItemDescriptor (subTypeName);
          // Every failure on the subtype path leaves propDesc null instead of falling back to the
          // parent descriptor. The caller then logs the property as not found and skips it.
          if (subItemDesc == null)
          {
            if (isLoggingWarning ())
            {
              logWarning (
                          "Unable to get item descriptor for subtype "
                          + subTypeName
                          + " on repository "
                          + pParentItemDescriptor.getRepository().getRepositoryName ()
                          + " for property " + pOutputProperty.getPropertyName ());
            }
          }
          else
          {
            if (! Utils.isSubTypeOfItemDesc (subItemDesc, pParentItemDescriptor))
            {
              if (isLoggingWarning ())
              {
                logWarning (
                            "Specified subtype " + subTypeName
                            + " is not a sub type of " + 
                            pParentItemDescriptor.getItemDescriptorName ());
              }
            }
            else
            {
              propDesc = subItemDesc.getPropertyDescriptor (pOutputProperty.getPropertyName ());
            }    
          }
        }
        catch (RepositoryException re)
        {
          if (isLoggingError ())
          {
            logError (
                      "Error resolving item descriptor for subtype "
                      + subTypeName
                      + " on repository "
                      + pParentItemDescriptor.getRepository().getRepositoryName ()
                      + " for property " + pOutputProperty.getPropertyName (), re);
          }
        }
      }
      else
      {
        propDesc =
          pParentItemDescriptor.getPropertyDescriptor (pOutputProperty.getPropertyName ());
      }
    }
    return propDesc;
  }

  //---------------------------------------------

  @Override
  public void doStartService () throws ServiceException
  {
    // Builds the property set once at startup with no type filter. This fills in the top-level
    // descriptor, the document-level descriptor and the meta index name before other methods read
    // them.
    getProperties(null);
  }

}
