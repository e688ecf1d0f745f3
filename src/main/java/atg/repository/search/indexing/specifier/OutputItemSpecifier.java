package atg.repository.search.indexing.specifier;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.naming.NameResolver;
import atg.naming.NameUnresolver;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceMap;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemGroup;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.search.config.Item;
import atg.repository.search.config.OutputToProperty;
import atg.repository.search.config.Prefix;
import atg.repository.search.config.Property;
import atg.repository.search.config.Secured;
import atg.repository.search.config.Suffix;
import atg.repository.search.config.Translate;
import atg.repository.search.indexing.IndexingPropertyFilter;
import atg.repository.search.indexing.NullPropertyAccessor;
import atg.repository.search.indexing.PropertyAccessor;
import atg.repository.search.indexing.PropertyFormatter;
import atg.repository.search.indexing.PropertyValuesFilter;
import atg.repository.search.indexing.Utils;
import atg.repository.search.indexing.accessor.AllMapPropertiesPropertyAccessor;
import atg.service.dynamo.LangLicense;
import atg.servlet.RequestLocale;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

/**
 * An OutputItemSpecifier is a holder of data that determines which properties should be output, etc.
 *
 */
public class OutputItemSpecifier implements Cloneable
{
  //-------------------------------------
  // class version string
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/specifier/OutputItemSpecifier.java#4 $$Change: 1179550 $";
  //-------------------------------------
  /**
   * The map iteration type indicating that the property is to be traversed considering just the
   * values in the nested property.
   */
  public static final int MAP_ITER_TYPE_VALUES = 0;
  
  /**
   * The map iteration type indicating that the property is to be traversed considering just the
   * entries in the nested property.
   */
  public static final int MAP_ITER_TYPE_ENTRIES = 1;
  
  /**
   * The map iteration type indicating that the property is to be traversed considering just all
   * of the properties of the value objects.
   */
  public static final int MAP_ITER_TYPE_WILDCARD = 2;
  
  
  /**
   * A Map Iteration type for Value only iteration.
   * @see #MAP_ITER_TYPE_VALUES
   */
  public static final String MAP_ITER_TYPE_VALUES_STRING = "values";
  
  /**
   * A Map Iteration type for entries only iteration.
   * @see #MAP_ITER_TYPE_ENTRIES
   */
  public static final String MAP_ITER_TYPE_ENTRIES_STRING = "entries";
  
  /**
   * A Map Iteration type for Wildcard iteration.
   * @see #MAP_ITER_TYPE_WILDCARD
   */
  public static final String MAP_ITER_TYPE_WILDCARD_STRING = "wildcard";
  
  //-------------------------------------
  /**
   * The special name value for the repositoryItemGroup setting that should
   * be used for binding no repository item group.
   * This value <b>none</b> or <b>null</b> can be used to disable matching based on RepositoryItemGroup.
   */
  public static final String NONE_REPOSITORY_ITEM_GROUP_NAME = "none";
  //-------------------------------------
  /**
   * Just an empty array so we don't have to create one every time.
   */
  static final OutputProperty[] EMPTY_OUTPUT_PROPERTY_ARRAY = new OutputProperty[0];

  /**
   * Just an empty array so we don't have to create one every time.
   */
  static final PropertyValuesFilter[] EMPTY_FILTER_ARRAY = new PropertyValuesFilter[0];
  //-------------------------------------
  /**
   * The name of the resource file.
   */
  static final String MY_RESOURCE_NAME = "atg.repository.search.indexing.Resources";

  /** 
   * The resources for this class. 
   */
  static ResourceBundle sResourceBundle;

  static
  {
    // The bundle is loaded once, when the class is initialised, in the licensed default locale.
    // Every log message in this class depends on it.
    sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,LangLicense.getLicensedDefault());
  }
  //-------------------------------------
  /**
   * A Null Property Accessor.
   * This property accessor is helpful for providing a baseline so we can
   * distinguish between the default Java BeanInfo property accessor and
   * one that we have supplied explicitly.
   */
  static final PropertyAccessor NULL_PROPERTY_ACCESSOR = new NullPropertyAccessor();
  //-------------------------------------
  /**
   * The platform dependent line separator used to separate lines.
   */
  static String LF = System.getProperty("line.separator");
  //-------------------------------------
  // properties
  //-------------------------------------
  /**
   * Flag to indicate whether the item is a document.
   */
  boolean mDocument;

  /**
   * The property path used to retrieve the item.
   */
  String mPropertyName;

  /**
   * The property path used to retrieve this item's parent.
   */
  String mParentPropertyName;

  /**
   * The name of the optional item subtype which can be used to narrow lookup of the property name that appears.
   */
  String mSubtypeName;

  /**
   * The name of the property on the item which contains the collection of sites.
   */
  String mSitesPropertyName;

  /**
   * The name of the property on the item which contains the collection of site groups.
   */
  String mSiteGroupsPropertyName;
  
  /**
   * The path of the repository that the item is found in.
   */
  String mRepositoryPath;

  /**
   * The fully qualified name of the item type as is used
   * in the repository <code>itemdescriptor</code> specification.
   */
  String mItemDescriptorName;

  /**
   * The absolute string property path used
   * for resolving properties and subitems.
   * This value is computed by prefixing the
   * property name with parent specifier property names.
   * Since this value is computed from parent property names, it cannot be set from the config file.
   */
  String mAbsolutePropertyPath;

  /**
   * The property used to title the document (when the itemDescriptor is a document).
   * This property can be either a document-level property, or a non-document propety.
   */
  String mTitlePropertyName;

  /**
   * Flag for determining whether the title property is a non-repository property.
   */
  boolean mTitleNonDocumentProperty;

  /**
   * The security constraints associated with this item and all of its properties.
   */
  SecurityConstraints mSecurityConstraints;

  /**
   * The item descriptor for this object.
   * This value is computed from the <code>mItemDescriptorName</code> field
   * after all component specifiers are loaded.
   */
  RepositoryItemDescriptor mItemDescriptor;

  /**
   * The subtype item descriptor, if the enclosing specifier is itself a nested component
   * and it has a subtype specifier parameter.
   */
  RepositoryItemDescriptor mParentSubtypeItemDescriptor;

  /**
   * A specified property accessor.
   **/
  PropertyAccessor mPropertyAccessor;

  /**
   * The OutputProperty object used to output the title during traversal phase.
   */
  OutputProperty mTitleOutputProperty;

  /**
   * Flag to indicate whether property is single valued or multi-valued.
   */
  boolean mMulti;

  /**
   * Map iteration type for multi-valued propert values containing a Map.  
   */
  int mMapIterType;
  
  /**
   * Flag to indicate whether there are no document-level sub-components
   * in this branch.
   */
  boolean mNonDocumentBranch = true;

  /**
   * Flag to indicate whether this specifier is a document or lies below
   * a document-level specifier.
   */
  boolean mInDocument;
  
  /**
   * The set of meta property specifications at this level in the item hierarchy
   * that do NOT employ generative property accessors. 
   */
  OutputProperty[] mMetaProperties;

  /**
   * The set of text property specifications at this level in the item hierarchy
   * that do NOT employ generative property accessors.
   */
  OutputProperty[] mTextProperties;

  /**
   * The set of text property specifications at this level in the item hierarchy
   * that DO employ generative property accessors. 
   */
  OutputProperty[] mGenerativeTextProperties;
  
  /**
   * The set of meta property specifications at this level in the item hierarchy
   * that DO employ generative property accessors. 
   */
  OutputProperty[] mGenerativeMetaProperties;
  
  /**
   * The set of monitor property specifications at this level in the item hierarchy.
   */
  OutputProperty[] mMonitorProperties;

  /**
   * The set of sub-item specs for direct children of this item in the hierarchy.
   */
  OutputItemSpecifier[] mSubItems;

  /**
   * The repository that we will obtain this item from.
   */
  Repository mRepository;
  
  /**
   * The name of the repository items group to be matched against a given item
   * in order to decide whether this specifier will apply to it.
   */
  String mRepositoryItemGroupName;

    /**
   * The RepositoryItemGroup to match against.
   */
  RepositoryItemGroup mRepositoryItemGroup;
  
  /**
   * The name by which the property accessor is known.
   */
  String mPropertyAccessorName;

  /**
   * The parent subitem specifier, if this object was created from a parent subitem specifier.
   */
  private OutputItemSpecifier mParentSpecifier;

  /**
   * The property descriptor for this object.
   * This value is computed from the <code>mItemDescriptorName</code> field
   * and the item descriptor field <code>mItemDescriptor</code> after all specifiers are loaded.
   */
  private RepositoryPropertyDescriptor mPropertyDescriptor;

  /**
   * The filter to evaluate the eligibility of an item.
   */
  IndexingPropertyFilter mPropertyFilter;

  /**
   * The name resolved to obtain the eligibility filter.
   */
  String mPropertyFilterPath;

  //-------------------------------------
  /**
   * Constructs a new OutputItemSpecifier.
   */  
  public OutputItemSpecifier()
  {
  }
  //-------------------------------------  
  /**
   * Sets the name of the property to be used from the parent
   * item to get to this object.
   * This value could be blank, in the case of a repository item with a repositoryPath.
   * A Top-level property cannot have this field, since there is no parent.
   *
   * @param pPropertyName The property name.
   */
  public void setPropertyName(String pPropertyName)
  {
    mPropertyName = pPropertyName;
  }
  //-------------------------------------  
  /**
   * Retrieves the property path of the parent item for this object,
   * relative to its containing or parent item.
   *
   * @return The property name.
   */
  public String getPropertyName()
  {
    return (mPropertyName);
  }
  //-------------------------------------  
  /**
   * Sets the name of the title property.
   *
   * @param pTitlePropertyName The property name of the title property.
   */
  public void setTitlePropertyName(String pTitlePropertyName)
  {
    mTitlePropertyName = pTitlePropertyName;
  }
  //-------------------------------------  
  /**
   * Retrieves the name of the title property.
   *
   * @return The property name of the title property.
   */
  public String getTitlePropertyName()
  {
    return (mTitlePropertyName);
  }
  //-------------------------------------
  /**
   * Sets the flag whether the title property is a non-document property.
   *
   * @param pTitleNonDocumentProperty Whether the title property is a non-repository property.
   */
  public void setTitleNonDocumentProperty(Boolean pTitleNonDocumentProperty)
  {
    // A null value is treated as false.
    mTitleNonDocumentProperty = (pTitleNonDocumentProperty != null)
                     ? pTitleNonDocumentProperty.booleanValue()
                     : false;
  }
  //-------------------------------------  
  /**
   * Whether the title property is a non document property.
   *
   * @return true if the title property is a non document property.
   */
  public boolean isTitleNonDocumentProperty()
  {
    return (mTitleNonDocumentProperty);
  }
  //-------------------------------------  
  /**
   * Sets the name of the property to be used from the parent
   * item to get to this object. The parent has a repositoryPath.
   *
   * @param pParentPropertyName  The property name.
   *
   * @see #getParentPropertyName()
   */
  public void setParentPropertyName(String pParentPropertyName)
  {
    mParentPropertyName = pParentPropertyName;
  }
  //-------------------------------------  
  /**
   * Retrieves the name of the property to be used from the parent
   * item to get to this object.
   *
   * @return The property name.
   *
   * @see #setParentPropertyName(String)
   */
  public String getParentPropertyName()
  {
    return (mParentPropertyName);
  }
  //-------------------------------------
  /**
   * Sets the logical repository path to the repository that this
   * item root or subitem can be found in.
   *
   * @param pRepositoryPath The repository path to a component that refers to a repository.
   */
  public void setRepositoryPath(String pRepositoryPath)
  {
    mRepositoryPath = pRepositoryPath;
  }
  //-------------------------------------  
  /**
   * Gets the logical repository path to the repository that this
   * item root or subitem can be found in.
   *
   * @return The repository path to the repository that this item root or subitem can be found in.
   *
   * @see #getRepositoryName()
   * @see #setRepositoryPath(String)
   */
  public String getRepositoryPath()
  {
    return (mRepositoryPath);
  }
  //-------------------------------------
  /**
   * Retrieves the name of the repository that this item resides in.
   * The value returned by this method may not always be the same as the value returned
   * by <code>getRepositoryPath()</code>.
   *
   * @return The repository name.
   *
   * @see #getRepositoryPath()
   * @see #setRepositoryPath(String)
   * @see #getRepository()
   */
  public String getRepositoryName()
  {
    // Needs a resolved repository, since it calls through getRepository without a null check.
    return (getRepository().getRepositoryName());
  }
  //-------------------------------------
  /**
   * Sets the repository, used during resolveComponents.
   *
   * @param pRepository The actual repository component that the item resides in.
   *
   * @see #resolveComponents(OutputItemSpecifier,String,atg.naming.NameResolver,atg.naming.NameUnresolver,atg.nucleus.logging.ApplicationLogging,atg.nucleus.ServiceMap,atg.nucleus.ServiceMap,atg.nucleus.ServiceMap,atg.repository.search.indexing.PropertyAccessor,boolean)
   */
  public void setRepository(Repository pRepository)
  {
    mRepository = pRepository;
  }
  //-------------------------------------
  /**
   * Gets the repository, which may be null if the repository
   * was just set from a logical name and not from an actual repository object.
   *
   * @return The actual repository component that the item resides in.
   *
   * @see #resolveComponents(OutputItemSpecifier,String,atg.naming.NameResolver,atg.naming.NameUnresolver,atg.nucleus.logging.ApplicationLogging,atg.nucleus.ServiceMap,atg.nucleus.ServiceMap,atg.nucleus.ServiceMap,atg.repository.search.indexing.PropertyAccessor,boolean)
   */
  public Repository getRepository()
  {
    return (mRepository);
  }
  //-------------------------------------  
  /**
   * Sets the logical item descriptor name, which is used
   * for loading document and subitem collections.
   *
   * @param pItemDescriptorName The logical item descriptor name.
   *
   * @see #getItemDescriptorName()
   */
  public void setItemDescriptorName(String pItemDescriptorName)
  {
    mItemDescriptorName = pItemDescriptorName;
  }
  //-------------------------------------  
  /**
   * Gets the logical item descriptor name.
   *
   * @return The logical item descriptor name for this item or subitem group.
   *
   * @see #setItemDescriptorName(String)
   */
  public String getItemDescriptorName()
  {
    // Falls back to the resolved descriptor's name, so specifiers reached through a parent
    // property still report a name.
    if ((mItemDescriptorName == null) &&
        (getItemDescriptor() != null))
    {
      return (getItemDescriptor().getItemDescriptorName());
    }
    return (mItemDescriptorName);
  }
  //-------------------------------------
  /**
   * Sets the item descriptor, used during resolveComponents.
   *
   * @param pItemDescriptor The item descriptor for this item or subitem group.
   *
   * @see #resolveComponents(OutputItemSpecifier,String,atg.naming.NameResolver,atg.naming.NameUnresolver,atg.nucleus.logging.ApplicationLogging,atg.nucleus.ServiceMap,atg.nucleus.ServiceMap,atg.nucleus.ServiceMap,atg.repository.search.indexing.PropertyAccessor,boolean)
   */
  public void setItemDescriptor(RepositoryItemDescriptor pItemDescriptor)
  {
    mItemDescriptor = pItemDescriptor;
  }
  //-------------------------------------
  /**
   * Gets the repository item descriptor, which may be null
   * if the item descriptor was just set from a logical name
   * and not from an actual item descriptor object.
   *
   * @return The item descriptor for this item or subitem group.
   *
   * @see #resolveComponents(OutputItemSpecifier,String,atg.naming.NameResolver,atg.naming.NameUnresolver,atg.nucleus.logging.ApplicationLogging,atg.nucleus.ServiceMap,atg.nucleus.ServiceMap,atg.nucleus.ServiceMap,atg.repository.search.indexing.PropertyAccessor,boolean)
   */
  public RepositoryItemDescriptor getItemDescriptor()
  {
    return (mItemDescriptor);
  }
  //-------------------------------------
  /**
   * Gets the flag that indicates whether this branch contains no document-level specifier.
   *
   * @return true if this is a non-document branch, false otherwise.
   *
   * @see #setNonDocumentBranch(boolean)
   */
  public boolean isNonDocumentBranch()
  {
    return (mNonDocumentBranch);
  }
  //-------------------------------------
  /**
   * Sets the flag indicating whether this is a non-document branch.
   *
   * @param pNonDocumentBranch true if we are in a non-document configured branch.
   *
   * @see #isNonDocumentBranch()
   */
  public void setNonDocumentBranch(boolean pNonDocumentBranch)
  {
    mNonDocumentBranch = pNonDocumentBranch;
  }
  //-------------------------------------
  /**
   * Sets the name of the subtype that this item represents.
   * This field tells us which subtype of the one that we are resolving is really
   * being specified by the user as the type for the output item specifier.
   * This value is optional and does not need to be specified.
   * If the parent of this item refers to a property that can have multiple subtypes,
   * then use this field to restrict our declaration to a particular subtype for that
   * parent property.
   *
   * @param pSubtypeName The fully qualified name of the subtype.
   */
  public void setSubtypeName(String pSubtypeName)
  {
    mSubtypeName = pSubtypeName;
  }
  //-------------------------------------
  /**
   * Gets the name of the subtype that this item represents.
   *
   * @return The fully qualified name of the subtype.
   *
   * @see #setSubtypeName(String)
   */
  public String getSubtypeName()
  {
    return (mSubtypeName);
  }
  //-------------------------------------
  /**
   * Sets the name of the property to query from each document that contains held site ids.
   *
   * @param pSitesPropertyName The name of the property to query from each document that contains held site ids.
   *
   * @see #getSitesPropertyName()
   */
  public void setSitesPropertyName(String pSitesPropertyName)
  {
    mSitesPropertyName = pSitesPropertyName;
  }
  //-------------------------------------
  /**
   * Gets the name of the property to query from each document that contains held site ids.
   *
   * @return The name of the property to query from each document that contains held site ids.
   *
   * @see #setSitesPropertyName(String)
   */
  public String getSitesPropertyName()
  {
    return (mSitesPropertyName);
  }
  //-------------------------------------
  /**
   * Sets the name of the property to query from each document that contains held sitegroup ids.
   *
   * @param pSiteGroupsPropertyName The name of the property to query from each document that contains held sitegroup ids.
   *
   * @see #getSiteGroupsPropertyName()
   */
  public void setSiteGroupsPropertyName(String pSiteGroupsPropertyName)
  {
    mSiteGroupsPropertyName = pSiteGroupsPropertyName;
  }
  //-------------------------------------
  /**
   * Gets the name of the property to query from each document that contains held sitegroup ids.
   *
   * @return The name of the property to query from each document that contains held sitegroup ids.
   *
   * @see #setSiteGroupsPropertyName(String)
   */
  public String getSiteGroupsPropertyName()
  {
    return (mSiteGroupsPropertyName);
  }
  //-------------------------------------
  /**
   * Gets the optional item descriptor that this specifier's enclosing item
   * represents, if the enclosing output spec defines a subtypename, 
   * and the enclosing parent spec refers to a nested component (not a top-level repository item).
   *
   * @return The item descriptor for the subtype, or null if the enclosing type is a subtype
   * which is a top-level repository item.
   *
   * @see #setParentSubtypeItemDescriptor(atg.repository.RepositoryItemDescriptor)
   */
  public RepositoryItemDescriptor getParentSubtypeItemDescriptor()
  {
    return (mParentSubtypeItemDescriptor);
  }
  //-------------------------------------
  /**
   * Sets the optional item descriptor that this specifier's enclosing item
   * represents, if the enclosing output spec defines a subtypename, 
   * and the enclosing parent spec refers to a nested component (not a top-level repository item).
   *
   * @param pParentSubtypeItemDescriptor The item descriptor for the subtype, or null if the enclosing type is a subtype
   * which is a top-level repository item.
   *
   * @see #getParentSubtypeItemDescriptor()
   */
  public void setParentSubtypeItemDescriptor(RepositoryItemDescriptor pParentSubtypeItemDescriptor)
  {
    mParentSubtypeItemDescriptor = pParentSubtypeItemDescriptor;
  }
  //-------------------------------------
  /**
   * Sets the security constraints, which refer to the particular
   * permission and role groups that restrict access to this object
   * and its properties.
   *
   * @param pSecurityConstraints The security constraints.
   */
  public void setSecurityConstraints(SecurityConstraints pSecurityConstraints)
  {
    mSecurityConstraints = pSecurityConstraints;
  }
  //-------------------------------------  
  /**
   * Gets the security constraints, which refer to the particular
   * permission and role groups that restrict access to this object
   * and its properties.
   *
   * @return The security constraints.
   *
   * @see #setSecurityConstraints(SecurityConstraints)
   */
  public SecurityConstraints getSecurityConstraints()
  {
    return (mSecurityConstraints);
  }
  //-------------------------------------  
  /**
   * Sets a flag indicating whether this OutputItemSpecifier
   * is, or is part of, a repository document.
   *
   * @param pInDocument True if this describes a document object or an object nested in one.
   */
  public void setInDocument(boolean pInDocument)
  {
    mInDocument = pInDocument;
  }
  //-------------------------------------  
  /**
   * Returns a flag indicating whether this OutputItemSpecifier
   * is, or is part of, a repository document.
   *
   * @return True if this describes a document object or an object nested in one.
   */
  public boolean isInDocument()
  {
    return (mInDocument);
  }
  //-------------------------------------  
   /**
   * Sets a flag indicating wether this OutputItemSpecifier
   * has a multi-valued property at this level.
   *
   * @param pMulti true if this item appears in a multi-valued property at this level.
   */
  public void setMulti(Boolean pMulti)
  {
    mMulti = (pMulti != null)
                     ? pMulti.booleanValue()
                     : false;
  }
  //-------------------------------------
  /**
   * Return a flag indicating wether this OutputItemSpecifier
   * has a multi-valued property at this level.
   *
   * @return A boolean indicating whether this item appears in a multi-valued property at this level.
   *
   * @see #setMulti(Boolean)
   */
  public boolean isMulti()
  {
    return (mMulti);
  }
  //-------------------------------------  
  /**
   * Sets the children subitem specifications that hierarchically
   * appear as children of this OutputItemSpecifier object.
   *
   * @param pSubItems The subitems of this specifier.
   *
   * @see #resolveComponents(OutputItemSpecifier,String,atg.naming.NameResolver,atg.naming.NameUnresolver,atg.nucleus.logging.ApplicationLogging,atg.nucleus.ServiceMap,atg.nucleus.ServiceMap,atg.nucleus.ServiceMap,atg.repository.search.indexing.PropertyAccessor,boolean)
   * @see #getSubItems()
   */
  public void setSubItems(OutputItemSpecifier [] pSubItems)
  {
    // Every element must be non-null. Each child's parent specifier is pointed back at this
    // object, so parent links always follow the latest array set here.
    mSubItems = pSubItems;
    if (mSubItems != null)
    {
      for (OutputItemSpecifier childCur : pSubItems)
      {
        childCur.setParentSpecifier(this);
      }
    }
  }
  //-------------------------------------  
  /**
   * Gets the children subitem specifications that hierarchically
   * appear as children of this OutputItemSpecifier object.
   *
   * @return Array of zero or more subitem specifications.
   *
   * @see #setSubItems(OutputItemSpecifier[])
   */
  public OutputItemSpecifier [] getSubItems()
  {
    return (mSubItems);
  }
  //-------------------------------------  
  /**
   * Sets the meta properties that generate indexed
   * attributes that are not evaluated against search queries.
   *
   * @param pMetaProperties Array of meta property specifications.
   *
   * @see #getMetaProperties()
   */
  public void setMetaProperties(OutputProperty [] pMetaProperties)
  {
    mMetaProperties = pMetaProperties;
    // Each property's parent specifier is pointed at this object, so an array shared with another
    // specifier now points here.
    if (pMetaProperties != null)
    {
      for (OutputProperty propCur : pMetaProperties)
      {
        propCur.setParentSpecifier(this);
      }
    }
  }
  //-------------------------------------  
  /**
   * Gets the meta properties that generate indexed
   * attributes that are not evaluated against search queries.
   *
   * @return The meta properties.
   *
   * @see #setMetaProperties(OutputProperty[])
   */
  public OutputProperty [] getMetaProperties()
  {
    return (mMetaProperties);
  }
  //-------------------------------------  
  /**
   * Sets the text properties that generate token value.
   *
   * @param pTextProperties Array of text property specifications.
   *
   * @see #getTextProperties()
   */
  public void setTextProperties(OutputProperty [] pTextProperties)
  {
    mTextProperties = pTextProperties;
    if (pTextProperties != null)
    {
      for (OutputProperty propCur : pTextProperties)
      {
        propCur.setParentSpecifier(this);
      }
    }
  }
  //-------------------------------------  
  /**
   * Gets the text properties that generate token value.
   *
   * @return The array of text properties.
   *
   * @see #setTextProperties(OutputProperty[])
   */
  public OutputProperty [] getTextProperties()
  {
    return (mTextProperties);
  }
  //-------------------------------------  
  /**
   * Sets the text properties that generate token value 
   * that use generative property accessors.
   *
   * @param pGenerativeTextProperties 
   *    The array of text property specifications.
   *
   * @see #getGenerativeTextProperties()
   */
  public void setGenerativeTextProperties(OutputProperty [] pGenerativeTextProperties)
  {
    // Unlike the other property setters, this one does not set the parent specifier of the
    // properties it receives.
    mGenerativeTextProperties = pGenerativeTextProperties;
  }
  //-------------------------------------  
  /**
   * Gets the text properties that generate token value
   * that use generative property accessors.
   *
   * @return The array of text properties that have generative property accessors..
   *
   * @see #setGenerativeTextProperties(OutputProperty[])
   */
  public OutputProperty [] getGenerativeTextProperties()
  {
    return (mGenerativeTextProperties);
  }
  //-------------------------------------  
  /**
   * Sets the meta properties that generate indexed
   * attributes that are not evaluated against search queries
   * using a generative accessor that supplies the property name 
   * and value to our own custom property accessor.
   *
   * @param pGenerativeMetaProperties 
   *    The array of meta property specifications.
   *
   * @see #getGenerativeMetaProperties()
   */
  public void setGenerativeMetaProperties(OutputProperty [] pGenerativeMetaProperties)
  {
    mGenerativeMetaProperties = pGenerativeMetaProperties;
  }
  //-------------------------------------  
  /**
   * Gets the meta properties that generate indexed
   * attributes that are not evaluated against search queries 
   * using a generative accessor that supplies the property name
   * and value to our own custom property accessor.
   *
   * @return The array of meta properties that have generative property accessors.
   *
   * @see #setGenerativeMetaProperties(OutputProperty[])
   */
  public OutputProperty [] getGenerativeMetaProperties()
  {
    return (mGenerativeMetaProperties);
  }
  //-------------------------------------  
  /**
   * Sets the monitor properties, which are a set of properties
   * whose modification can trigger refresh of an entire object hierarchy,
   * even though they are not directly part of the object hierarchy.
   *
   * @param pMonitorProperties Array of meta property specifications to monitor for changes
   * @see #getMonitorProperties()
   */
  public void setMonitorProperties(OutputProperty [] pMonitorProperties)
  {
    mMonitorProperties = pMonitorProperties;
    if (pMonitorProperties != null)
    {
      for (OutputProperty propCur : pMonitorProperties)
      {
        propCur.setParentSpecifier(this);
      }
    }
  }
  //-------------------------------------  
  /**
   * Gets the monitor properties, which are a set of properties
   * whose modification can trigger refresh of an entire object hierarchy,
   * even though they are not directly part of the object hierarchy.
   *
   * @return The monitor properties.
   *
   * @see #setMonitorProperties(OutputProperty[])
   */
  public OutputProperty [] getMonitorProperties()
  {
    return (mMonitorProperties);
  }
  //-------------------------------------  
  /**
   * Sets a flag indicating wether this OutputItemSpecifier
   * represents a repository document.
   *
   * @param pDocument Whether this specifies a document object.
   */
  public void setDocument(Boolean pDocument)
  {
    mDocument = (pDocument != null)
                     ? pDocument.booleanValue()
                     : false;
  }
  //-------------------------------------  
  /**
   * Returns a flag indicating wether this OutputItemSpecifier
   * represents a repository document.
   *
   * @return True if this describes a document object, false if it describes a sub-object.
   *
   * @see #setDocument(Boolean)
   */
  public boolean isDocument()
  {
    return (mDocument);
  }
  //-------------------------------------  
  /**
   * Returns the absolute property path to this output item.
   * This path represents the property names leading up to this item.
   *
   * @return The absolute property path to this output item.
   */
  public String getAbsolutePropertyPath()
  {
    return (mAbsolutePropertyPath);
  }
  //-------------------------------------
  /**
   * Sets the property accessor used to process properties for this specifier.
   * In the config file, this value is normally a logical value which
   * refers to the name of a specific search property accessor that has been previously defined.
   *
   * @param pPropertyAccessorName The string name of the property accessor.
   */
  public void setPropertyAccessorName(String pPropertyAccessorName)
  {
    mPropertyAccessorName = pPropertyAccessorName;
  }
  //-------------------------------------  
  /**
   * Returns the string name of the property accessor used to process a property
   * for this spec, if the accessor was named in the config file.
   *
   * @return The string name of the property accessor to use for this specifier.
   */
  public String getPropertyAccessorName()
  {
    return (mPropertyAccessorName);
  }
  //-------------------------------------  
  /**
   * Returns a specific search property accessor to be used to 
   * process the property encapsulated by this OutputItemSpecifier.
   *
   * @return The resolved search property accessor.
   *
   * @see #setPropertyName(String)
   * @see #getPropertyName()
   */
  public PropertyAccessor getPropertyAccessor()
  {
    return (mPropertyAccessor);
  }
  //-------------------------------------
  /**
   * Sets the Map Iteration type for a multi-valued property of type 
   * java.util.Map. This value can be of 3 types:
   * <ul>
   * <li><b>values</b> - the name value pairs in the live Map will be converted to a list of values.</li>
   * <li><b>entries</b> - the name value pairs in the live Map will be converted to a list of entries.</li>
   * <li><b>wildcard</b> - the live map will just be iterated, without conversion. </li>
   * </ul>
   *
   * @param pMapIterType The map iteration type for this property. This value should be set to:
   * MAP_ITER_TYPE_VALUES, MAP_ITER_TYPE_ENTRIES or MAP_ITER_TYPE_WILDCARD
   *
   * @see #getMapIterType()
   */
  public void setMapIterType(int pMapIterType)
  {
    mMapIterType = pMapIterType;
  }
  //-------------------------------------  
  /**
   * Gets the Map Iteration type for a multi-valued property.
   * 
   * @return The configured map iteration type. MAP_ITER_TYPE_VALUES is
   * the default setting for this property.
   *
   * @see #setMapIterType(int)
   */
  public int getMapIterType()
  {
    return (mMapIterType);
  }
  //-------------------------------------
  /**
   * Sets the repositoryItemGroupName that is used to match details of the current
   * state of the repository item with those of the current specifier.
   * If no set, or the value is "none", then no item group matching will take place.
   *
   * @param pRepositoryItemGroupName to match.
   */
  public void setRepositoryItemGroupName(String pRepositoryItemGroupName)
  {
    mRepositoryItemGroupName = pRepositoryItemGroupName;
  }
  //-------------------------------------  
  /**
   * Gets the repositoryItemGroupName that is used to match details of the current
   * state of the repository item with those of the current specifier.
   * If no set, or the value is "none", then no item group matching will take place.
   *
   * @return The configured string name of the repositoryItemGroup, or null if none.
   *
   * @see #setRepositoryItemGroupName(String)
   */
  public String getRepositoryItemGroupName()
  {
    return (mRepositoryItemGroupName);
  }
  //-------------------------------------
  /**
   * Sets the RepositoryItemGroup, used to match details of the current
   * state of the repository item with those of the current specifier.
   *
   * @param pRepositoryItemGroup to match.
   */
  public void setRepositoryItemGroup(RepositoryItemGroup pRepositoryItemGroup)
  {
    mRepositoryItemGroup = pRepositoryItemGroup;
  }
  //-------------------------------------  
  /**
   * Gets the RepositoryItemGroup, used to match details of the current
   * state of the repository item with those of the current specifier.
   *
   * @return The repositoryItemGroup, or null if none.
   *
   * @see #setRepositoryItemGroup(RepositoryItemGroup)
   */
  public RepositoryItemGroup getRepositoryItemGroup()
  {
    return (mRepositoryItemGroup);
  }
  //-------------------------------------
  /**
   * Sets the parent subitem specifier that encloses this one.
   *
   * @param pParentSpecifier The parent subitem specifier that encloses this one.
   *
   * @see #getParentSpecifier()
   */
  public void setParentSpecifier(OutputItemSpecifier pParentSpecifier)
  {
    mParentSpecifier = pParentSpecifier;
  }
  //-------------------------------------  
  /**
   * Gets the parent subitem specifier that encloses this one.
   *
   * @return The parent subitem specifier that encloses this one.
   *
   * @see #setParentSpecifier(OutputItemSpecifier)
   */
  public OutputItemSpecifier getParentSpecifier()
  {
    return (mParentSpecifier);
  }
  //-------------------------------------
  /**
   * Gets the first document-level OutputItemSpecifier at or below this spec in the hierarchy.
   *
   * @return The document-level OutputItemSpecifier, or null if there is none.
   */
  public OutputItemSpecifier getDocumentLevelOutputItemSpecifier()
  {
    // Depth-first search in subitem order. The first document found wins, and a document above
    // another document hides the one below.
    if (isDocument())
    {
      return (this);
    }
    
    OutputItemSpecifier [] subItems = getSubItems();
    if (subItems != null)
    {
      for (OutputItemSpecifier subItem : subItems)
      {
        OutputItemSpecifier docItem = subItem.getDocumentLevelOutputItemSpecifier();
        if (docItem != null)
        {
          return (docItem);
        }
      }
    }
    return (null);
  }
  //-------------------------------------
  /**
   * Sets the property descriptor of the property used to reach this item.
   *
   * @param pPropertyDescriptor the property descriptor.
   */
  public void setPropertyDescriptor(RepositoryPropertyDescriptor pPropertyDescriptor)
  {
    mPropertyDescriptor = pPropertyDescriptor;
  }
  //-------------------------------------  
  /**
   * Gets the property descriptor of the property used to reach this item.
   *
   * @return the property descriptor, or null if not yet set.
   */
  public RepositoryPropertyDescriptor getPropertyDescriptor()
  {
    return (mPropertyDescriptor);
  }
  //-------------------------------------
  /**
   * Sets an optional property filter. If that filter indicates that the item
   * is not eligible, that item will not be part of the indexing hierarchy.
   *
   * @param pPropertyFilter an optional property filter.
   */
  public void setPropertyFilter(IndexingPropertyFilter pPropertyFilter)
  {
    mPropertyFilter = pPropertyFilter;
  }
  //-------------------------------------  
  /**
   * Gets an optional property filter. If that filter indicates that the item
   * is not eligible, that item will not be part of the indexing hierarchy.
   *
   * @return the optional property filter component or null if there is none.
   */
  public IndexingPropertyFilter getPropertyFilter()
  {
    return (mPropertyFilter);
  }
  //-------------------------------------
  /**
   * Gets the optional name resolved to obtain the {@link IndexingPropertyFilter}.
   *
   * @return The property filter path
   */
  public String getPropertyFilterPath()
  {
    return (mPropertyFilterPath);
  }
  //-------------------------------------
  /**
   * Sets the name resolved to obtain the {@link IndexingPropertyFilter}.
   *
   * @param pPropertyFilterPath The property filter path
   */
  public void setPropertyFilterPath(String pPropertyFilterPath)
  {
    mPropertyFilterPath = pPropertyFilterPath;
  }
  //-------------------------------------  
  /**
   * Extracts from a list all entries whose class is assignable to the specified class.
   *
   * @param pSourceList The list to extract from.
   * @param pClass The class filter.
   *
   * @return The list of objects from the pSourceList that satisfy the class filter
   */
  List extractFromListByClass(List pSourceList, Class pClass)
  {
    ArrayList alist = new ArrayList();
    if (pSourceList != null)
    {
      Iterator iterCur = pSourceList.iterator();
      while (iterCur.hasNext())
      {
        Object objCur = iterCur.next();
        // Null elements are skipped, and elements of subclasses of pClass are included.
        if ((objCur != null) &&
            pClass.isAssignableFrom(objCur.getClass()))
        {
          alist.add(objCur);
        }
      }
    }
    return (alist);
  }
  //-------------------------------------
  /**
   * Sets the value of this configuration object from a config file definition.
   *
   * @param pItemType          The configuration value to load.
   * @param pSecurityConstraints     The security constraints (if any) in effect for this document (and possibly all properties and sub objects).
   * @param pAdditionalDocMetaProperties  An array of additional metaproperties to apply at the document level.
   * @param pAdditionalMetaProperties  An array of additional metaproperties to apply at any level.
   * @param pLogging  Message logger.
   */
  public void setFromItemType(Item pItemType,
                              SecurityConstraints pSecurityConstraints,
                              String[] pAdditionalDocMetaProperties,
                              String[] pAdditionalMetaProperties,
                              ApplicationLogging pLogging)
  {
    // Only reports unknown tags and does not stop loading. The settings below are copied directly,
    // and anything that needs a component or a descriptor is resolved later in resolveComponents.
    verifyItem(pItemType, pLogging);

    setPropertyFilterPath(pItemType.getFilter());
    setParentPropertyName(pItemType.getParentProperty());
    setSubtypeName(pItemType.getSubtype());
    setSitesPropertyName(pItemType.getSitesPropertyName());
    setSiteGroupsPropertyName(pItemType.getSitegroupsPropertyName());
    // Boolean.TRUE.equals maps a missing flag to false, so an absent attribute and an explicit
    // false are treated the same.
    setMulti(Boolean.TRUE.equals(pItemType.isIsMulti()));
    setMapIterType(getIntValueForMapIterTypeString(pItemType.getMapIterationType()));
    setItemDescriptorName(pItemType.getItemDescriptorName());
    setRepositoryItemGroupName(pItemType.getRepositoryItemGroup());
    setPropertyName(pItemType.getPropertyName());
    setRepositoryPath(pItemType.getRepositoryPath());
    setSecurityConstraints(pSecurityConstraints);
    setDocument(Boolean.TRUE.equals(pItemType.isIsDocument()));
    setPropertyAccessorName(pItemType.getPropertyAccessor());
    // Without a title element, the title name and flag keep their current values.
    if (pItemType.getTitle() != null)
    {
      setTitlePropertyName(pItemType.getTitle().getPropertyName());
      setTitleNonDocumentProperty(Boolean.TRUE.equals(pItemType.getTitle().isIsNonRepositoryProperty()));
    }

    // Each set* call below also points the new properties' parent specifier back at this object.
    if (pItemType.getMetaProperties() != null)
    {
      setMetaProperties(createOutputPropertiesFromPropertyTypeList(pItemType.getMetaProperties().getProperty(), pSecurityConstraints));
    }

    if (pItemType.getTextProperties() != null)
    {
      setTextProperties(createOutputPropertiesFromPropertyTypeList(pItemType.getTextProperties().getProperty(), pSecurityConstraints));
    }

    if (pItemType.getMonitor() != null)
    {
      setMonitorProperties(createOutputPropertiesFromPropertyTypeList(pItemType.getMonitor().getProperty(), pSecurityConstraints));
    }

    // process subitems
    List listItemTypes = pItemType.getItem();
    // The configuration must supply a list here, even an empty one, because size() is called on it
    // directly.
    int len = listItemTypes.size();
    OutputItemSpecifier [] oids = new OutputItemSpecifier[len];
    for (int i = 0; i < len; ++i)
    {
      // Children are created through createSpecifier, so a subclass gets its own type throughout
      // the tree. Each child inherits the same security constraints and the same additional meta
      // property names.
      oids[i] = createSpecifier();
      Item itemTypeCur = (Item) listItemTypes.get(i);
      oids[i].setFromItemType(itemTypeCur, pSecurityConstraints,
                              pAdditionalDocMetaProperties, pAdditionalMetaProperties,
                              pLogging);
    }

    // Setting the subitems also points each child's parent specifier back at this object.
    setSubItems(oids);

    // process inline, secured
    List listSecuredTypes = pItemType.getSecured();
    // Each secured block adds its own properties with its own group constraints. They are appended
    // after the plain properties, and duplicate names are not removed.
    if (listSecuredTypes != null)
    {
      int len1 = listSecuredTypes.size();
      for (int i = 0; i < len1; ++i)
      {
        Secured secType = (Secured) listSecuredTypes.get(i);

        SecurityConstraints secCons = buildSecurityConstrains(secType);
        
        processSecuredType(secType, secCons, pLogging);
      }
    }

    // Document-level extras are added first, so on a name clash they take precedence over the
    // general extras below. Configured properties take precedence over both, because
    // joinUniqueOutputProperties drops any extra whose name is already present.
    if (isDocument())
    {
      if (pAdditionalDocMetaProperties != null)
      {
        setMetaProperties(joinUniqueOutputProperties(getMetaProperties(), 
                          createOutputPropertiesFromStringArray(pAdditionalDocMetaProperties, null, pLogging), pLogging));
      }
    }

    // The general extras are added at every level, including subitems, because each child runs
    // this same method.
    if (pAdditionalMetaProperties != null)
    {
      setMetaProperties(joinUniqueOutputProperties(getMetaProperties(), 
                        createOutputPropertiesFromStringArray(pAdditionalMetaProperties, null, pLogging), pLogging));
    }
  }
  //-------------------------------------
  /**
   * Builds the security constraints based on the specified Secured type.
   * 
   * @param pSecType the Secured type.
   *
   * @return the built security constraints.
   */
  protected SecurityConstraints buildSecurityConstrains(Secured pSecType)
  {
    SecurityConstraints secCons;
    if (pSecType.getGroups() == null)
    {
      secCons = new SecurityConstraints(null);
    }
    else
    {
      secCons = new SecurityConstraints(StringUtils.splitStringAtCharacter(pSecType.getGroups(), ','));
    }
    
    return (secCons);
  }
  //-------------------------------------
  /**
   * Processes the specified secured type.
   * 
   * @param pSecType the type to process.
   * @param pSecCons the built security constraints.
   * @param pLogging the logging service.
   */
  protected void processSecuredType(Secured pSecType, SecurityConstraints pSecCons, ApplicationLogging pLogging)
  {
    verifySecured(pSecType, pLogging);

    if (pSecType.getMetaProperties() != null)
    {
      OutputProperty [] aeProps = createOutputPropertiesFromPropertyTypeList(pSecType.getMetaProperties().getProperty(),
                                                                             pSecCons);
      setMetaProperties(joinOutputProperties(getMetaProperties(), aeProps));
    }

    if (pSecType.getTextProperties() != null)
    {
      OutputProperty [] aeTexts = createOutputPropertiesFromPropertyTypeList(pSecType.getTextProperties().getProperty(),
                                                                             pSecCons);
      setTextProperties(joinOutputProperties(getTextProperties(), aeTexts));
    }    
  }  
  //-------------------------------------
  /**
   * Creates an OutputItemSpecifier.
   * 
   * @return The created output item specifier.
   */
  public OutputItemSpecifier createSpecifier()
  {
    return (new OutputItemSpecifier());
  }
  //-------------------------------------
  /**
   * Joins two OutputProperty arrays into one.
   * If the first is null or a 0 length array, the second is returned unchanged;
   * otherwise if the second is null or a 0 length array, the first is returned unchanged.
   * If both are non-blank, then a new output property array will result,
   * containing all properties of both input arrays.
   *
   * @param pOutputProperties1 The first OutputProperty array.
   * @param pOutputProperties2 The second OutputProperty array.
   *
   * @return The joined OutputProperty array.
   */
  protected OutputProperty [] joinOutputProperties(OutputProperty [] pOutputProperties1,
                                                   OutputProperty [] pOutputProperties2)
  {
    // When either array is empty, the other array itself is returned, not a copy. The result may
    // therefore be the same instance as one of the inputs.
    if ((pOutputProperties1 == null) || (pOutputProperties1.length == 0))
    {
      return (pOutputProperties2);
    }

    if ((pOutputProperties2 == null) || (pOutputProperties2.length == 0))
    {
      return (pOutputProperties1);
    }

    int len1 = pOutputProperties1.length;
    int len2 = pOutputProperties2.length;

    // The result is the first array followed by the second, with duplicates kept. For example,
    // lengths 2 and 3 give an array of 5.
    OutputProperty [] opNew = new OutputProperty[len1 + len2];

    System.arraycopy(pOutputProperties1, 0, opNew, 0, len1);
    System.arraycopy(pOutputProperties2, 0, opNew, len1, len2);

    return (opNew);
  }
  //-------------------------------------
  /**
   * Joins two OutputProperty arrays into one.
   * If the first is null or a 0 length array, the second is returned unchanged;
   * otherwise if the second is null or a 0 length array, the first is returned unchanged.
   * If both are non-blank, then a new output property array will result,
   * containing all properties of the first array followed by those properties of
   * the second array whose property name does not appear in the first.
   *
   * @param pOutputProperties1 The first OutputProperty array.
   * @param pOutputProperties2 The second OutputProperty array.
   * @param pLogging An instance {@link ApplicationLogging}.
   *
   * @return The joined OutputProperty array.
   */
  protected OutputProperty [] joinUniqueOutputProperties(OutputProperty [] pOutputProperties1,
                                                         OutputProperty [] pOutputProperties2,
                                                         ApplicationLogging pLogging)
  {
    if ((pOutputProperties1 == null) || (pOutputProperties1.length == 0))
    {
      return (pOutputProperties2);
    }

    if ((pOutputProperties2 == null) || (pOutputProperties2.length == 0))
    {
      return (pOutputProperties1);
    }

    // The first array is copied in full. Only entries of the second array are checked against it.
    ArrayList outputProps = new ArrayList();

    for (int i = 0; i < pOutputProperties1.length; i++)
    {
      outputProps.add(pOutputProperties1[i]);
    }

    // An entry of the second array is kept only if its name is not in the first array. For
    // example, [a, b] joined with [b, c] gives [a, b, c]. Duplicates inside the second array are
    // all kept, and every entry there needs a non-null property name.
    for (int i = 0; i < pOutputProperties2.length; i++)
    {
      if (!containsOutputPropertyWithName(pOutputProperties1, pOutputProperties2[i].getPropertyName()))
      {
        outputProps.add(pOutputProperties2[i]);
      }
      else
      {
        if (pLogging.isLoggingDebug())
          pLogging.logDebug("Ignoring output property with name ='" + pOutputProperties2[i].getPropertyName() + "' (Output name = '" + pOutputProperties2[i].getOutputName() + "') as the property name is not unique.");
      }
    }

    return ((OutputProperty[])outputProps.toArray(EMPTY_OUTPUT_PROPERTY_ARRAY));
  }
  //-------------------------------------
  /**
   * Determines whether the given array of properties contains a property with the given property name.
   * 
   * @param pOutProperties an array of {@link atg.repository.search.indexing.specifier.OutputProperty}s.
   * @param pPropertyName a property name: {@link atg.repository.search.indexing.specifier.OutputProperty#getPropertyName()}
   * 
   * @return true if pOutProperties contains a property with the name specified by pPropertyName
   */
  protected boolean containsOutputPropertyWithName(OutputProperty[] pOutProperties,
                                                   String pPropertyName)
  {
    // Null entries are skipped. The comparison is exact and case-sensitive, and pPropertyName must
    // not be null.
    for (int i = 0; i < pOutProperties.length; i++)
    {
      if (pOutProperties [i] != null)
      {
        if (pPropertyName.equals(pOutProperties[i].getPropertyName()))
        {
          return true;
        }
      }
    }
    
    return false;
  }
  //-------------------------------------
  /**
   * Sets the output property infos on the given OutputProperty,
   * if there are any in the output-to-property attribute.
   * 
   * @param pProp the input property.
   * @param pOutputProp the output property.
   */
  void addOutputPropertyInfos(Property pProp, OutputProperty pOutputProp)
  {
    List ops = pProp.getOutputToProperty();
    
    if (ops != null && ops.size() > 0)
    {
      // The TreeMap is keyed by target name, so two entries with the same target keep only the
      // last one, and the infos come out sorted by target name.
      Map<String, OutputPropertyInfo> result = new TreeMap<String, OutputPropertyInfo>();
      
      for (Iterator ii = ops.iterator(); ii.hasNext();)
      {
        OutputToProperty opt = (OutputToProperty) ii.next();
        result.put(opt.getName(), new OutputPropertyInfo(opt.getName(), opt.getOrder()));
      }
      
      if (result.size() > 0)
      {
        pOutputProp.setOutputPropertyInfos(result.values());
      }
    }
  }
  //-------------------------------------
  /**
   * Checks for any new output-property's and adds them to the parents OutputProp (non-repository) ref 
   * 
   * @param pOutputProps The map of property name to OutputProperty
   * 
   * @return ArrayList list of added default OutputProperties
   */
  ArrayList addDefaultOutputProperties(Map<String, OutputProperty> pOutputProps)
  {
    ArrayList result = new ArrayList();
    
    // Works on a copy so that targets created here can be found by later sources without adding
    // them to the caller's map. If the map is null the copy stays empty, but the loop below still
    // reads the caller's map directly.
    HashMap<String, OutputProperty> outputProps = new HashMap<String, OutputProperty>();
    if (pOutputProps != null)
      for (Map.Entry<String, OutputProperty> copy : pOutputProps.entrySet())
      {
        outputProps.put(copy.getKey(), copy.getValue());
      }

    // Map where the first key is the target 
    Map<OutputProperty, Map<String, Set<OutputProperty>>> sorted = new HashMap<OutputProperty, Map<String, Set<OutputProperty>>>();
    
    // For each source property and each of its output-to targets, the target is either found among
    // the configured properties or created, and the source is recorded under its order value.
    for (String name : pOutputProps.keySet())
    {
      OutputProperty op = pOutputProps.get(name);
      
      if (op.getOutputPropertyInfos() != null)
      {
        for (OutputPropertyInfo opi : op.getOutputPropertyInfos())
        {
          OutputProperty target = outputProps.get(opi.getTargetPropertyName());
          
          // A target that is not configured is created as a composed, non-repository string
          // property whose output name and property name are both the target name. It takes the
          // locale of the first source that refers to it and is returned so the caller can append
          // it.
          if (target == null)
          {
            target = createOutputProperty();
            result.add(target); // Added to return value
            target.setComposedProperty(true);
            target.setNonRepositoryProperty(true);
            target.setPropertyType(PropertyTypeEnum.STRING);
            target.setOutputName(opi.getTargetPropertyName());
            target.setPropertyName(opi.getTargetPropertyName());
            target.setLocale(op.getLocale());
            outputProps.put(target.getPropertyName(), target);
          }
          else
          {
            if (!target.isNonRepositoryProperty())
            {
              System.err.println("Setting property: " + target.getPropertyName() + " to non-document type because it is an output-property target of property: " + op.getPropertyName());
            }
            
            // A configured property that becomes a target is turned into a composed non-repository
            // property, so its value comes from its sources and is not read from the repository.
            if (!target.isComposedProperty())
            {
              target.setComposedProperty(true);
              target.setNonRepositoryProperty(true);
            }
          }
          
          // Tracking source properties 
          Map<String, Set<OutputProperty>> sourceMap = sorted.get(target);
          
          if (sourceMap == null)
          {
            sourceMap = new LinkedHashMap<String, Set<OutputProperty>>();
            sorted.put(target, sourceMap);
          }
          
          // Sources are grouped by their order value, which is compared as a string. The buckets
          // keep the order in which each order value was first met, and each set keeps insertion
          // order and ignores a source added twice.
          Set<OutputProperty> targetBucket = sourceMap.get(opi.getOrder());
          
          if (targetBucket == null)
          {
            targetBucket = new LinkedHashSet<OutputProperty>();
            sourceMap.put(opi.getOrder(), targetBucket);
          }
          
          targetBucket.add(op);
        }
      }
    }
    
    // Flattens the buckets into one list per target, bucket by bucket. For example, buckets "1" ->
    // {a, b} and "2" -> {c} give [a, b, c].
    for (Map.Entry<OutputProperty, Map<String, Set<OutputProperty>>> target : sorted.entrySet())
    {
      LinkedList<OutputProperty> ll = new LinkedList<OutputProperty>();
      for (Map.Entry<String, Set<OutputProperty>> source : target.getValue().entrySet())
      {
        for (OutputProperty op : source.getValue())
        {
          ll.addLast(op);
        }
      }
      
      target.getKey().setOutputPropertySources(ll);
    }
    
    return result;
  }
  //-------------------------------------
  /**
   * Creates an OutputProperty instance.
   * 
   * @return The created OutputProperty object.
   */
  public OutputProperty createOutputProperty()
  {
    return (new OutputProperty());
  }
  //-------------------------------------
  /**
   * Sets the suppress attribute based on the suppress and output-to-property attributes.
   * Suppression is assumed when output-to-property is specified and no explicit
   * suppress value is given.
   * 
   * @param pPropType the configuration property.
   * @param pOutputProp the output property object to set.
   */
  protected void conditionallySetSuppression(Property pPropType, OutputProperty pOutputProp)
  {
    boolean hasOutputProperties = (pPropType.getOutputToProperty() != null && pPropType.getOutputToProperty().size() > 0);
    String suppress = pPropType.getSuppress();
    
    // With no suppress value, having output-to targets turns suppression on. Otherwise only
    // "true", in any case, suppresses. For example, suppress="false" with targets gives false, and
    // an empty suppress without targets gives false.
    if ((StringUtils.isEmpty(suppress)) && (hasOutputProperties))
    {
      pOutputProp.setSuppress(true);
    }
    else
    {
      pOutputProp.setSuppress("true".equalsIgnoreCase(suppress));
    }
  }
  //-------------------------------------
  /**
   * Creates a map of prefixes from the input collection.
   *
   * @param pInput The input value
   *
   * @return A map of locale to prefix, or null if the input is null or empty
   */
  public Map createPrefixMap(List pInput)
  {
    Map<String, String> result = null;

    if (pInput != null && pInput.size() > 0)
    {
      result = new HashMap<String, String>();

      for (Iterator ii = pInput.iterator(); ii.hasNext();)
      {
        Prefix pt = (Prefix) ii.next();
        
        // An entry flagged as default, or one with a blank locale, is stored under "default". A
        // locale spelled "Default" in another case is normalised to the same key.
        String locale = ((!Boolean.TRUE.equals(pt.isDefault())) && (!StringUtils.isBlank(pt.getLocale()))) ? pt.getLocale() : "default";
        
        if ("default".equalsIgnoreCase(locale))
        {
          locale = "default";
        }
        
        // A later entry with the same locale key replaces an earlier one.
        result.put(locale, pt.getValue()); 
      }
    }

    return (result);
  }
  //-------------------------------------
  /**
   * Converts a collection of suffixes into a map for fast retrieval.
   * 
   * @param pInput The input collection of suffix objects
   *
   * @return A map of locale to suffix, or null if the input is null or empty
   */
  public Map createSuffixMap(List pInput)
  {
    Map<String, String> result = null;

    if (pInput != null && pInput.size() > 0)
    {
      result = new HashMap<String, String>();

      for (Iterator ii = pInput.iterator(); ii.hasNext();)
      {
        Suffix st = (Suffix) ii.next();
        
        // Suffixes use the same locale keys as prefixes: "default" for default or blank locales,
        // and the same rule that a later entry replaces an earlier one.
        String locale = ((!Boolean.TRUE.equals(st.isDefault())) && (!StringUtils.isBlank(st.getLocale()))) ? st.getLocale() : "default";
        
        if ("default".equalsIgnoreCase(locale))
        {
          locale = "default";
        }
        
        result.put(locale, st.getValue()); 
      }
    }

    return (result);
  }
  //-------------------------------------
  /**
   * Converts the Translation objects to a simpler map format.
   * 
   * @param pProp The output property to set translations on
   * @param pInput The input list of translation objects
   */
  public void createTranslationMap(OutputProperty pProp, List pInput)
  {
    // When the list is null or empty the translations are left untouched, so translations set
    // earlier are not cleared.
    if (pInput != null && pInput.size() > 0)
    {
      Map<String, Map<String, Translate>> result = new HashMap<String, Map<String, Translate>>();
      
      for (Iterator ii = pInput.iterator(); ii.hasNext();)
      {
        Translate tt = (Translate) ii.next();
        
        String locale = ((!Boolean.TRUE.equals(tt.isDefault())) && (!StringUtils.isBlank(tt.getLocale()))) ? tt.getLocale() : "default";
        
        if ("default".equalsIgnoreCase(locale))
        {
          locale = "default";
        }
        
        Map<String, Translate> transMap = result.get(locale);
        
        if (transMap == null)
        {
          transMap = new HashMap<String, Translate>();
          result.put(locale, transMap);
        }
        
        // Two-level lookup from locale to input value to Translate. A later entry with the same
        // locale and input replaces the earlier one.
        transMap.put(tt.getInput(), tt);
      }
      
      pProp.setTranslations(result);
    }
  }
  //-------------------------------------
  /**
   * Creates a set of OutputProperty's from a set of PropertTypes.
   * 
   * @param pPropertyTypeList 
   *    The list of configuration properties.
   * @param pSecurityConstraints 
   *    The security constraints to apply to the created property.
   *
   * @return
   *    {@link #EMPTY_OUTPUT_PROPERTY_ARRAY} if pPropertyTypeList is null or empty.
   */
  protected OutputProperty[] createOutputPropertiesFromPropertyTypeList(List pPropertyTypeList,
                                                                        SecurityConstraints pSecurityConstraints)
  {
    // Returns the shared empty array, which callers must not modify.
    if (pPropertyTypeList == null || pPropertyTypeList.size() == 0)
    {
      return EMPTY_OUTPUT_PROPERTY_ARRAY;
    }
    
    ArrayList alistOutputProps = new ArrayList();
    Map<String, OutputProperty> created = new HashMap<String, OutputProperty>();
    
    for (Iterator iterProps = pPropertyTypeList.iterator(); iterProps.hasNext();)
    {
      Property prop = (Property)iterProps.next();
      OutputProperty outputProp = buildOutputProperty(prop, pSecurityConstraints);
      
      // The map is keyed by configured name, so a repeated name keeps only its last property here.
      // The list keeps all of them.
      created.put(prop.getName(), outputProp); // Mapped by name
      alistOutputProps.add(outputProp); // linear list
    }
      
    // Output-to targets that do not exist among the configured properties are created here and
    // appended after them.
    alistOutputProps.addAll(addDefaultOutputProperties(created));
    
    return (OutputProperty[]) alistOutputProps.toArray(EMPTY_OUTPUT_PROPERTY_ARRAY);
  }  
  //-------------------------------------
  /**
   * Build an output property from an input property descriptor.
   * 
   * @param pPropertyType the config file property.
   * @param pSecurityConstraints the security contraints that apply.
   *
   * @return the built output property.
   */
  protected OutputProperty buildOutputProperty(Property pPropertyType, SecurityConstraints pSecurityConstraints)
  {
    OutputProperty outputProp = createOutputProperty();
    
    outputProp.setPropertyType(OutputProperty.getPropertyTypeFromString(pPropertyType.getType()));
    outputProp.setOutputNameFromConfig(pPropertyType.getOutputName());
    outputProp.setStoreAsDocset(Boolean.TRUE.equals(pPropertyType.isStoreAsDocset()));
    outputProp.setStoreAsMetaIndex(Boolean.TRUE.equals(pPropertyType.isStoreAsMetaIndex()));
    outputProp.setStoreAsCollection(Boolean.TRUE.equals(pPropertyType.isStoreAsCollection()));
    outputProp.setUseForHash(Boolean.TRUE.equals(pPropertyType.isUseForHash()));
    outputProp.setSubtypeName(pPropertyType.getSubtype());
    outputProp.setPropertyName(pPropertyType.getName());
    outputProp.setSecurityConstraints(pSecurityConstraints);
    // Splitting is on unless prevent-split-multi is explicitly true, so a missing attribute means
    // split.
    outputProp.setSplitMulti(!Boolean.TRUE.equals(pPropertyType.isPreventSplitMulti()));
    outputProp.setFormatterName(pPropertyType.getFormatter());
    outputProp.setFilterNames(pPropertyType.getFilter());
    outputProp.setPropertyAccessorName(pPropertyType.getPropertyAccessor());
    outputProp.setNonRepositoryProperty(Boolean.TRUE.equals(pPropertyType.isIsNonRepositoryProperty()));
    outputProp.setLocale(RequestLocale.getCachedLocale(pPropertyType.getLocale()));
    outputProp.setPrefixes(createPrefixMap(pPropertyType.getPrefix()));
    outputProp.setSuffixes(createSuffixMap(pPropertyType.getSuffix()));
    createTranslationMap(outputProp, pPropertyType.getTranslate());
    outputProp.setDefaultValue(pPropertyType.getDefaultValue());
    // Output-to infos and suppression both read the configuration element, so their order relative
    // to each other does not matter.
    addOutputPropertyInfos(pPropertyType, outputProp);
    conditionallySetSuppression(pPropertyType, outputProp);
    outputProp.setDisplayNameResource(pPropertyType.getDisplayNameResource());
    
    return (outputProp);
  }
  //-------------------------------------
  /**
   * Filters out all but the generative properties or non-generative ones 
   * from the given list of properties.
   * 
   * @param pProperties the array of OutputProperty instances to return with the desired embedded contents.
   * @param pGeneratives whether we are filtering in generative or non-generative property accessors.
   *
   * @return the list of all properties matching the specified generative/non-generative specification,
   * or null if there are none.
   */
  protected OutputProperty[] filterGenerativeProperties(OutputProperty[] pProperties, boolean pGeneratives)
  {
    LinkedList<OutputProperty> result = new LinkedList<OutputProperty>();
    
    if (pProperties != null)
    {
      for (OutputProperty op : pProperties)
      {
        boolean isGenerative = op.getHasGenerativePropertyAccessor();
        
        if ((pGeneratives && isGenerative) || (!pGeneratives && !isGenerative))
        {
          result.add(op);
        }
      }
    }
    
    // Returns null, not an empty array, when nothing matches, and callers store that result
    // directly.
    if (result.size() == 0)
    {
      return (null);
    }
    
    return (result.toArray(new OutputProperty[result.size()]));
  }
  //-------------------------------------
  /**
   * Creates an array of output properties from an input array of strings
   * specifying property name, output name, and parameters.
   *
   * @param pPropNames The array of property specifications, e.g.: "name:outputName:index".
   * @param pSecurityConstraints The security contraints that apply to these properties.
   * @param pLogging Logging to report parsing errors.
   *
   * @return
   *    {@link #EMPTY_OUTPUT_PROPERTY_ARRAY} if pPropNames is a null reference 
   *    or a zero-length array.
   */
  protected OutputProperty[] createOutputPropertiesFromStringArray(String[] pPropNames,
                                                                   SecurityConstraints pSecurityConstraints, ApplicationLogging pLogging)
  {
    if ((pPropNames == null) || (pPropNames.length == 0))
    {
      return (EMPTY_OUTPUT_PROPERTY_ARRAY);
    }

    ArrayList outputProps = new ArrayList(pPropNames.length);
    Map mapNameToOutputProperty = new HashMap();

    // entries sharing the same property name are merged into a single output property

    for (int i = 0; i < pPropNames.length; ++i)
    {
      String strName = pPropNames[i];

      // The name is the text before the first colon. For example, "title:docTitle:index:docset"
      // gives the name "title", and a plain "title" is used as it is.
      int idxColon = strName.indexOf(":");
      if (idxColon != -1)
        strName = strName.substring(0, idxColon);

      // Entries with the same name share one OutputProperty instance, so later entries add flags
      // to the one created first.
      OutputProperty outputProp = (OutputProperty)mapNameToOutputProperty.get(strName);

      if (outputProp == null)
      {
        // new property
        outputProp = createOutputProperty();

        mapNameToOutputProperty.put(strName, outputProp);

        outputProp.setPropertyType(OutputProperty.PROP_TYPE_STRING);
        outputProp.setPropertyName(strName);
      }

      if (idxColon != -1)
      {
        String[] parts = StringUtils.splitStringAtCharacter(pPropNames[i], ':');

        // first part might be output name
        String strOutputName = parts[1].trim();
        // The first entry that gives a non-empty output name wins. Later output names for the same
        // name are ignored, and an empty middle part such as in "title::index" leaves the name
        // unset.
        if ((outputProp.getOutputName() == null) &&
            (strOutputName.length() != 0))
        {
          outputProp.setOutputName(strOutputName);
        }

        // Flags start at the third part, and each one is trimmed and matched case-sensitively.
        // "index", "docset", "collection" and "splitMulti" set storage or splitting; "absolute"
        // marks the output name as coming from the configuration.
        for (int j = 2; j < parts.length; ++j)
        {
          String strPart = parts[j].trim();

          if (strPart.equals("index"))
          {
            outputProp.setStoreAsMetaIndex(true);
          }
          else if (strPart.equals("docset"))
          {
            outputProp.setStoreAsDocset(true);
          }
          else if (strPart.equals("collection"))
          {
            outputProp.setStoreAsCollection(true);
          }
          else if (strPart.equals("splitMulti"))
          {
            outputProp.setSplitMulti(true);
          }
          else if (strPart.equals("absolute"))
          {
            outputProp.setOutputNameIsFromConfig(true);
          }
          else
          {
            // Any other flag is tried as a property type name. If it is not one, it is ignored and
            // a warning is logged, so a misspelt flag never stops the parse.
            PropertyTypeEnum type = PropertyTypeEnum.getEnumFromString(strPart);
            if (!type.equals(PropertyTypeEnum.UNKNOWN))
            {
              outputProp.setPropertyType(type);
            }
            else if (pLogging.isLoggingWarning())
            {
              pLogging.logWarning("Uknown property specifier " + strPart + " in string " + pPropNames[i]);
            }
          }
        }
      }

      // Every entry overwrites the security constraints with the same value. The calls from
      // setFromItemType pass null.
      outputProp.setSecurityConstraints(pSecurityConstraints);
      
      outputProps.add(outputProp);
    }

    return ((OutputProperty[])outputProps.toArray(EMPTY_OUTPUT_PROPERTY_ARRAY));
  }
  //-------------------------------------
  /**
   * Determines whether the given item is a member of our repository item group, if any.
   * 
   * @param pItem The repository item to test.
   *
   * @return
   *    true if there is no repository item group, or the item
   *    is a member of this specifier's item group.
   */
  public boolean isGroupMember(RepositoryItem pItem)
  {
    // No group means every item matches. A null name and the name "none" both lead here after
    // resolution.
    if (mRepositoryItemGroup == null)
    {
      return (true);
    }
    
    return (mRepositoryItemGroup.isGroupMember(pItem));
  }  
  //-------------------------------------
  /**
   * Helper method to append an indented version of this object into
   * the given String buffer.
   * Allows recursive calling.
   * Used mainly for debugging.
   *
   * @param pBuffer The StringBuffer to append data to.
   * @param pIndent The current indent for this item.
   *
   * @see #toString()
   */
  public void appendIndentedString(StringBuffer pBuffer,
                                   String pIndent)
  {
    pBuffer.append(pIndent).append(super.toString()).append(":").append(LF);

    // Each nested level adds two spaces. Property entries are indented one level deeper than their
    // list header, and subitems start at that deeper level too.
    String strIndent = pIndent + "  ";

    pBuffer.append(strIndent).append("repositoryPath=").append(getRepositoryPath()).append(LF);
    pBuffer.append(strIndent).append("itemDescriptorName=").append(getItemDescriptorName()).append(LF);

    if (getPropertyName() != null)
    {
      pBuffer.append(strIndent).append("propertyName=").append(getPropertyName()).append(LF);
    }
    if (getSubtypeName() != null)
    {
      pBuffer.append(strIndent).append("subtypeName=").append(getSubtypeName()).append(LF);
    }
    if (isMulti())
    {
      pBuffer.append(strIndent).append("multi=").append(isMulti()).append(LF);
    }
    if (getParentPropertyName() != null)
    {
      pBuffer.append(strIndent).append("parentPropertyName=").append(getParentPropertyName()).append(LF);
    }

    String strIndent2 = strIndent + "  ";

    if ((getMetaProperties() != null) && (getMetaProperties().length != 0))
    {
      pBuffer.append(strIndent).append("metaProperties=[").append(LF);
      for (int i = 0; i < getMetaProperties().length; ++i)
      {
        pBuffer.append(strIndent2).append(getMetaProperties()[i]);
        pBuffer.append(LF);
      }
      pBuffer.append(strIndent).append("]").append(LF);
    }

    if ((getGenerativeMetaProperties() != null) && (getGenerativeMetaProperties().length != 0))
    {
      pBuffer.append(strIndent).append("metaProperties=[").append(LF);
      for (int i = 0; i < getGenerativeMetaProperties().length; ++i)
      {
        pBuffer.append(strIndent2).append(getGenerativeMetaProperties()[i]);
        pBuffer.append(LF);
      }
      pBuffer.append(strIndent).append("]").append(LF);
    }

    if ((getTextProperties() != null) && (getTextProperties().length != 0))
    {
      pBuffer.append(strIndent).append("textProperties=[").append(LF);
      for (OutputProperty oprop : getTextProperties())
      {
        pBuffer.append(strIndent2).append(oprop);
        pBuffer.append(LF);
      }
      pBuffer.append(strIndent).append("]").append(LF);
    }

    if ((getGenerativeTextProperties() != null) && (getGenerativeTextProperties().length != 0))
    {
      pBuffer.append(strIndent).append("generativeTextProperties=[").append(LF);
      for (int i = 0; i < getGenerativeTextProperties().length; ++i)
      {
        pBuffer.append(strIndent2).append(getGenerativeTextProperties()[i]);
        pBuffer.append(LF);
      }
      pBuffer.append(strIndent).append("]").append(LF);
    }

    if ((getMonitorProperties() != null) && (getMonitorProperties().length != 0))
    {
      pBuffer.append(strIndent).append("monitorProperties=[").append(LF);
      for (int i = 0; i < getMonitorProperties().length; ++i)
      {
        pBuffer.append(strIndent2).append(getMonitorProperties()[i]);
        pBuffer.append(LF);
      }
      pBuffer.append(strIndent).append("]").append(LF);
    }
    if ((getSubItems() != null) && (getSubItems().length != 0))
    {
      pBuffer.append(strIndent).append("subItems=[").append(LF);
      for (int i = 0; i < getSubItems().length; ++i)
      {
        // Subitems are printed recursively, each starting at the deeper indent.
        getSubItems()[i].appendIndentedString(pBuffer, strIndent2);
      }
      pBuffer.append(strIndent).append("]").append(LF);
    }
  }
  //-------------------------------------
  /**
   * Returns a string representation of this object.
   *
   * @return A string representation of this object.
   */
  public String toString()
  {
    StringBuffer strbuf = new StringBuffer(super.toString());
    strbuf.append("[");
    strbuf.append("repositoryPath=").append(getRepositoryPath());
    strbuf.append(",itemDescriptorName=").append(getItemDescriptorName());
    if (getPropertyName() != null)
    {
      strbuf.append(",propertyName=").append(getPropertyName());
    }
    if (getSubtypeName() != null)
    {
      strbuf.append(",subtypeName=").append(getSubtypeName());
    }
    if (isMulti())
    {
      strbuf.append(",multi=").append(isMulti());
    }
    if (getParentPropertyName() != null)
    {
      strbuf.append(",parentPropertyName=").append(getParentPropertyName());
    }
    if ((getMetaProperties() != null) && (getMetaProperties().length != 0))
    {
      strbuf.append(",metaProperties=[");
      for (int i = 0; i < getMetaProperties().length; ++i)
      {
        if (i != 0)
        {
          strbuf.append(",");
        }
        strbuf.append(getMetaProperties()[i]);
      }
      strbuf.append("]");
    }
    if ((getTextProperties() != null) && (getTextProperties().length != 0))
    {
      strbuf.append(",textProperties=[");
      for (int i = 0; i < getTextProperties().length; ++i)
      {
        if (i != 0)
        {
          strbuf.append(",");
        }
        strbuf.append(getTextProperties()[i]);
      }
      strbuf.append("]");
    }
    if ((getMonitorProperties() != null) && (getMonitorProperties().length != 0))
    {
      strbuf.append(",monitorProperties=[");
      for (int i = 0; i < getMonitorProperties().length; ++i)
      {
        if (i != 0)
        {
          strbuf.append(",");
        }
        strbuf.append(getMonitorProperties()[i]);
      }
      strbuf.append("]");
    }
    if ((getSubItems() != null) && (getSubItems().length != 0))
    {
      strbuf.append(",\nsubItems=[\n");
      for (int i = 0; i < getSubItems().length; ++i)
      {
        if (i != 0)
        {
          strbuf.append(",");
        }
        // Subitems use their own toString, so the whole tree below is printed on one line.
        strbuf.append(getSubItems()[i]);
      }
      strbuf.append("]\n");
    }
    if (getSecurityConstraints() != null)
    {
      strbuf.append(",securityConstraints=").append(getSecurityConstraints());
    }
    // The flag is printed only when it is true. Absence means the branch contains a document.
    if (isNonDocumentBranch())
    {
      strbuf.append(",nonDocumentBranch=").append(isNonDocumentBranch());
    }
    strbuf.append("]");
    return (strbuf.toString());
  }
  //-------------------------------------
  /**
   * Gets the Subtype ItemDesc for the specified property within the specified parent ItemDescriptor. 
   * If no subtype can be found then null is returned.
   *
   * @param pLogging the logging service.
   * @param pParentItemDesc the parent item descriptor.
   * @param pSubTypeName the string name of the subtype.
   * @param pPropertyPath the path of the property for which we are searching for a subtype.
   *
   * @return
   *    The appropriate subtype of the specified ItemDescriptor; null if there is 
   *    no such subtype.
   */
  protected RepositoryItemDescriptor getSubtypeItemDesc(ApplicationLogging pLogging,
                                                        RepositoryItemDescriptor pParentItemDesc,
                                                        String pSubTypeName,
                                                        String pPropertyPath)
  {
    try
    {
      // The subtype is looked up in the parent's repository. The result is null, with a warning,
      // if it does not exist or is not a subtype of the parent.
      RepositoryItemDescriptor subItemDesc = (RepositoryItemDescriptor)pParentItemDesc.getRepository().getItemDescriptor(pSubTypeName);

      if (subItemDesc == null)
      {
        if (pLogging.isLoggingWarning())
        {
          pLogging.logWarning(ResourceUtils.getMsgResource("warningUnableToGetSubtype", MY_RESOURCE_NAME,
                                                           sResourceBundle, new Object[] { pSubTypeName, pParentItemDesc.getRepository().getRepositoryName(),
                                                                                           pPropertyPath }));
        }
        return (null);
      }

      // check that the specified subtype is not some unrelated type

      if (!Utils.isSubTypeOfItemDesc(subItemDesc, pParentItemDesc))
      {
        if (pLogging.isLoggingWarning())
        {
          pLogging.logWarning(ResourceUtils.getMsgResource("warningSpecifiedSubtypeNotSubtype", MY_RESOURCE_NAME,
                                                           sResourceBundle, new Object[] { pSubTypeName, pParentItemDesc.getItemDescriptorName(),
                                                                                           pPropertyPath }));
        }
        return (null);
      }

      return (subItemDesc);
    }
    catch (RepositoryException e)
    {
      // A repository failure is logged as an error and treated the same as a missing subtype.
      pLogging.logError(ResourceUtils.getMsgResource("errorResolvingItemDescriptor", MY_RESOURCE_NAME,
                                                     sResourceBundle, new Object[] { pSubTypeName, pParentItemDesc.getRepository().getRepositoryName(), pPropertyPath }), e);
      return (null);
    }
  }
  //-------------------------------------
  /**
   * Resolves the components required for this object.
   * This resolution process involves obtaining logical references to logical component paths
   * and resolving them to actual component references that can be used by the object.
   * Also, repositoryPath values are resolved to actual component and item descriptor references.
   * The hierarchy of parent subitems is passed in during this recursive resolution, so that
   * nested properties can be resolved against the parent item descriptor.
   *
   * @param pParentOutputItemSpecifier The parent output item specifier.
   * @param pParentPropertyPath The parent Property path.
   * @param pResolver The Nucleus name resolver which resolves logical pathnames into actual component references.
   * @param pUnresolver The Nucleus name unresolver which converts component references into logical pathnames.
   * @param pLogging A Nucleus logger component for reporting problems.
   * @param pNameToPropertyAccessor An Nucleus Service map containing references to search property accessors.
   * @param pNameToFormatter A Nucleus Service map containing references to property formatters.
   * @param pNameToFilter A Nucleus Service map containing references to property filters.
   * @param pDefaultPropertyAccessor The default search property accessor.
   * @param pVerifyProperties Flag to indicate whether the properties should be checked for unsupported attributes.
   *
   * @return true if this object spec or one below it resolved to a document-level object spec, false if not.
   *
   * @see #setItemDescriptorName(String)
   * @see #getItemDescriptorName()
   * @see #setItemDescriptor(RepositoryItemDescriptor)
   * @see #getItemDescriptor()
   * @see #setRepositoryPath(String)
   * @see #getRepositoryPath()
   * @see #setRepository(Repository)
   * @see #getRepository()
   */
  public boolean resolveComponents(OutputItemSpecifier pParentOutputItemSpecifier,
                                   String pParentPropertyPath,
                                   NameResolver pResolver,
                                   NameUnresolver pUnresolver,
                                   ApplicationLogging pLogging,
                                   ServiceMap pNameToPropertyAccessor,
                                   ServiceMap pNameToFormatter,
                                   ServiceMap pNameToFilter,
                                   PropertyAccessor pDefaultPropertyAccessor,
                                   boolean pVerifyProperties)
  {
    boolean bResolvedToDocument = false;
    
    if (pLogging.isLoggingDebug())
    {
      pLogging.logDebug(new StringBuilder()
        .append("resolveComponents(")
        .append(pParentPropertyPath)
        .append(", ")
        .append(" , ... ,")
        .append(pVerifyProperties)
        .append(") propertyName=")
        .append(getPropertyName())
        .toString());
    }
    
    // A specifier is in a document if it is flagged as a document itself or its parent already is.
    // This relies on the parent running this step before it recurses into its subitems further
    // down, so the flag flows from the document node to every node beneath it.
    if (isDocument() || ((pParentOutputItemSpecifier != null) && (pParentOutputItemSpecifier.isInDocument())))
    {
      setInDocument(true);
      // a branch is a non-document only if neither it nor the parent branch contain a document flag
      setNonDocumentBranch(false);
    }

    if (isDocument())
    {
      bResolvedToDocument = true;
    }

    RepositoryItemDescriptor parentItemDesc = null;
    if (pParentOutputItemSpecifier != null)
    {
      parentItemDesc = pParentOutputItemSpecifier.getItemDescriptor();
    }
    
    // The absolute path is the parent path joined to this property name with a dot. For example,
    // parent path "product.sku" and property "price" give "product.sku.price". A top-level
    // specifier without a parent path keeps just its own property name.
    String strPropertyPath = getPropertyName();
    if (pParentPropertyPath != null)
    {
      strPropertyPath = pParentPropertyPath + "." + strPropertyPath;
    }
    mAbsolutePropertyPath = strPropertyPath;

    String strPropKey = (strPropertyPath == null) ? "." : strPropertyPath;

    mPropertyAccessor = resolvePropertyAccessor(pLogging, pResolver, getPropertyAccessorName(), pNameToPropertyAccessor);

    // Wildcard iteration wraps whatever accessor was resolved by name. The wrap happens before the
    // default fallback below, so in wildcard mode the wrapper gets the named accessor, or null
    // when none is named, and the default accessor is not substituted for it.
    if (getMapIterType() == MAP_ITER_TYPE_WILDCARD)
    {
      mPropertyAccessor = new AllMapPropertiesPropertyAccessor(mPropertyAccessor);
    }

    // Only reached with null when no accessor is named, or a named one could not be resolved, and
    // the map iteration type is not wildcard.
    if (mPropertyAccessor == null)
    {
      mPropertyAccessor = pDefaultPropertyAccessor;
    }

    // There are two ways to locate the item descriptor. With no repository path and no repository
    // object, the property is looked up on the parent's item descriptor. Otherwise the repository
    // and the item descriptor name come from the configuration. A top-level specifier has no
    // parent, so it must take the second route or an error is logged.
    if ((getRepositoryPath() == null) &&
        (getRepository() == null))
    {
      if (parentItemDesc != null)
      {
        // find the property within the parent item
        RepositoryItemDescriptor propParentItemDesc = parentItemDesc;
        RepositoryPropertyDescriptor propDesc;

        // With a subtype name, the property is looked up on that subtype instead of on the
        // parent's declared type, and the subtype descriptor is kept for later use. If the subtype
        // cannot be resolved, the property counts as not found.
        if (getSubtypeName() == null)
        {
          propDesc = (RepositoryPropertyDescriptor)parentItemDesc.getPropertyDescriptor(getPropertyName());
        }
        else
        {
          mParentSubtypeItemDescriptor = getSubtypeItemDesc(pLogging, parentItemDesc, getSubtypeName(), getAbsolutePropertyPath());
          if (mParentSubtypeItemDescriptor == null)
          {
            propDesc = null;
          }
          else
          {
            propDesc = (RepositoryPropertyDescriptor)mParentSubtypeItemDescriptor.getPropertyDescriptor(getPropertyName());
            propParentItemDesc = mParentSubtypeItemDescriptor;
          }
        }

        // A missing property only logs a warning. Repository, item descriptor and property
        // descriptor stay unset, so the property resolution step further down is skipped for this
        // specifier, but its subitems are still visited.
        if (propDesc == null)
        {
          if (pLogging.isLoggingWarning())
          {
            pLogging.logWarning(ResourceUtils.getMsgResource("warningUnableToFindProperty", MY_RESOURCE_NAME, sResourceBundle,
                                                             new Object[] { getPropertyName(), pParentPropertyPath, getAvailableProperties(propParentItemDesc) }));
          }
        }
        else
        {
          // The descriptor lookup returned a property whose name differs from the configured one,
          // in case only in the usual situation. The configured name is kept and a warning is
          // logged.
          if (!getPropertyName().equals(propDesc.getName()) && pLogging.isLoggingWarning())
          {
            pLogging.logWarning(ResourceUtils.getMsgResource("warningPropertyCaseMismatch", MY_RESOURCE_NAME, sResourceBundle,
                                                             new Object[] { getPropertyName(), pParentPropertyPath, propDesc.getName() }));
          }

          RepositoryItemDescriptor subItemDesc;

          // A multi-valued property starts with the descriptor of its elements. A map iterated as
          // entries or as wildcard replaces it with a synthetic descriptor built from the
          // property. If building that descriptor fails, the error is logged and the element
          // descriptor stays in place.
          if (propDesc.isMultiValued())
          {
            subItemDesc = propDesc.getComponentItemDescriptor();

            if (getMapIterType() == MAP_ITER_TYPE_ENTRIES)
            {
              try
              {
                subItemDesc = new EntryRepositoryItemDescriptor(parentItemDesc.getRepository(), propDesc);
              }
              catch (RepositoryException e)
              {
                pLogging.logError(ResourceUtils.getMsgResource("errorResolvingItemDescriptor", MY_RESOURCE_NAME, sResourceBundle,
                                                               new Object[] { "*map*", parentItemDesc.getRepository().getRepositoryName(), strPropertyPath }), e);
              }
            }
            else if (getMapIterType() == MAP_ITER_TYPE_WILDCARD)
            {
              try
              {
                subItemDesc = new MapValueRepositoryItemDescriptor(parentItemDesc.getRepository(), propDesc);
              }
              catch (RepositoryException e)
              {
                pLogging.logError(ResourceUtils.getMsgResource("errorResolvingItemDescriptor", MY_RESOURCE_NAME, sResourceBundle,
                                                               new Object[] { "*map*", parentItemDesc.getRepository().getRepositoryName(), strPropertyPath }), e);
              }
            }
          }
          else
          {
            subItemDesc = propDesc.getPropertyItemDescriptor();
          }

          // A property whose value is not a repository item has no item descriptor, so the
          // repository is taken from the parent. The item descriptor then stays null, and no
          // properties are resolved at this level.
          if (subItemDesc == null)
          {
            setRepository(parentItemDesc.getRepository());
          }
          else
          {
            setRepository(subItemDesc.getRepository());
          }

          // The item descriptor may be null here. Subitems read it through getItemDescriptor as
          // their parent descriptor when they resolve.
          setItemDescriptor(subItemDesc);
          setPropertyDescriptor(propDesc);
          if (getRepository() == null)
          {
            pLogging.logError(ResourceUtils.getMsgResource("errorNoRepositorySpecifiedForProperty", MY_RESOURCE_NAME, sResourceBundle,
                                                           new Object[] { strPropertyPath }));
          }
        }
      }
      else
      {
        pLogging.logError(ResourceUtils.getMsgResource("errorNoRepositorySpecifiedForProperty", MY_RESOURCE_NAME, sResourceBundle,
                                                       new Object[] { strPropertyPath }));
      }
    }
    else
    {
      // A repository set directly, or carried over by a copy, takes precedence. The configured
      // path is resolved only when no repository object is present.
      if (getRepository() == null)
      {
        setRepository((Repository)pResolver.resolveName(getRepositoryPath()));
      }

      if (getRepository() == null)
      {
        pLogging.logError(ResourceUtils.getMsgResource("errorResolvingComponent", MY_RESOURCE_NAME, sResourceBundle,
                                                       new Object[] { getRepositoryPath(), strPropertyPath }));
      }

      // A repository path without an item descriptor name is a configuration error. Logging
      // continues and the item descriptor remains unresolved.
      if (getItemDescriptorName() == null)
      {
        pLogging.logError(ResourceUtils.getMsgResource("errorItemDescriptorNameRequiredWithRepositoryPath", MY_RESOURCE_NAME, sResourceBundle,
                                                       new Object[] { strPropertyPath }));
      }

      if ((getRepository() != null) &&
          (getItemDescriptorName() != null))
      {
        // An item descriptor that is already set is kept, so a copied or preconfigured specifier
        // is not looked up again. A RepositoryException is only visible in debug logging; the
        // error that follows reports the failure.
        if (getItemDescriptor() == null)
        {
          try
          {
            setItemDescriptor(getRepository().getItemDescriptor(getItemDescriptorName()));
          }
          catch (RepositoryException e)
          {
            if (pLogging.isLoggingDebug())
            {
              pLogging.logDebug(e);
            }
          }
          if (getItemDescriptor() == null)
          {
            pLogging.logError(ResourceUtils.getMsgResource("errorResolvingItemDescriptor", MY_RESOURCE_NAME, sResourceBundle,
                                                           new Object[] { getItemDescriptorName(), getRepository().getRepositoryName(), strPropertyPath }));
          }
        }
      }
    }

    // Back-fills the path for repositories reached through a parent property, so every resolved
    // specifier carries a repository path. A GenericService supplies its own absolute name;
    // anything else goes through the unresolver.
    if ((getRepository() != null) && (getRepositoryPath() == null))
    {
      if (getRepository() instanceof GenericService)
      {
        setRepositoryPath(((GenericService)getRepository()).getAbsoluteName());
      }
      else
      {
        setRepositoryPath(pUnresolver.unresolveName(getRepository()));
      }
    }    

    // The group is resolved from its name only when no group object is present. A null or "none"
    // name leaves it null, and isGroupMember then accepts every item.
    if (getRepositoryItemGroup() == null)
    {
      setRepositoryItemGroup(resolveRepositoryItemGroup(pLogging, pResolver, getRepositoryItemGroupName()));
    }    
    
    // All property resolution needs an item descriptor. Without one, meta, text, title and monitor
    // properties are left exactly as they were configured.
    if (getItemDescriptor() != null)
    {
      // The title property is resolved like a text property, so it gets an output name, a
      // descriptor, a formatter and filters. It is kept only in mTitleOutputProperty and is never
      // added to the text properties.
      if (getTitlePropertyName() != null)
      {
        mTitleOutputProperty = createOutputProperty();
        mTitleOutputProperty.setPropertyName(getTitlePropertyName());
        mTitleOutputProperty.setNonRepositoryProperty(isTitleNonDocumentProperty());
        resolveProperties(new OutputProperty[] { mTitleOutputProperty }, pResolver, pLogging, strPropertyPath, pVerifyProperties, false,
                          pNameToPropertyAccessor, pNameToFormatter, pNameToFilter);        
      }
      
      // Accessors are resolved before the split, because whether a property is generative is only
      // known once its accessor has been resolved.
      resolveProperties(getMetaProperties(), pResolver, pLogging, strPropertyPath, pVerifyProperties, true,
                        pNameToPropertyAccessor, pNameToFormatter, pNameToFilter);
      
      // After the split, mMetaProperties holds only the non-generative entries and is null when
      // there are none, since the filter returns null rather than an empty array.
      OutputProperty[] ops = getMetaProperties();
      setMetaProperties(filterGenerativeProperties(ops, false)); 
      setGenerativeMetaProperties(joinUniqueOutputProperties(filterGenerativeProperties(ops, true), getGenerativeMetaProperties(), pLogging)); // Generative properties filtered after resolution
        
      resolveProperties(getTextProperties(), pResolver, pLogging, strPropertyPath, pVerifyProperties, false,
                        pNameToPropertyAccessor, pNameToFormatter, pNameToFilter);
      ops = getTextProperties();
      setTextProperties(filterGenerativeProperties(ops, false));
      setGenerativeTextProperties(joinUniqueOutputProperties(filterGenerativeProperties(ops, true), getGenerativeTextProperties(), pLogging)); // Generative properties filtered after resolution
      
      // The context membership check runs after the split, so it only looks at the non-generative
      // meta and text properties left in these arrays.
      OutputProperty[] monitored = getMonitorProperties();
      // The added monitor property goes in before the monitor resolution below, so it gets the
      // same output name, descriptor and formatter handling as configured monitor properties.
      OutputProperty cmp = createContextMembershipMonitoredProperty(this);
      
      if (cmp != null)
      {
        if (pLogging.isLoggingDebug())
          pLogging.logDebug("Adding monitoring of context membership property: " + cmp + " to: " + this);
        
        List<OutputProperty> newMonitored = new LinkedList<OutputProperty>();
        
        if (monitored != null)
        {
          newMonitored.addAll(Arrays.asList(monitored));
        }
        
        newMonitored.add(cmp);
        
        setMonitorProperties(newMonitored.toArray(new OutputProperty[0]));
      }
      else if (pLogging.isLoggingDebug())
      {
        pLogging.logDebug("OutputItemSpecifier no context membership property for itemDescriptor: " + getItemDescriptorName());
      }
      
      // Monitor properties are resolved as non-meta. With verification on, any meta-only attribute
      // on them produces a warning.
      resolveProperties(getMonitorProperties(), pResolver, pLogging, strPropertyPath, pVerifyProperties, false,
                        pNameToPropertyAccessor, pNameToFormatter, pNameToFilter);
    }

    // The filter is resolved whether or not an item descriptor was found. A path that does not
    // resolve leaves the filter null, and no error is logged here.
    if (getPropertyFilterPath() != null)
    {
      setPropertyFilter((IndexingPropertyFilter)pResolver.resolveName(getPropertyFilterPath()));
    }      

    // Children resolve after this level is complete, so they see this specifier's item descriptor,
    // its in-document flag and its absolute path, which becomes their parent path.
    OutputItemSpecifier [] subItems = getSubItems();
    if (subItems != null)
    {
      for (int i = 0; i < subItems.length; ++i)
      {
        if (pLogging.isLoggingDebug())
          pLogging.logDebug("resolving components for subitem: '" + subItems[i] + "'");
          
        if (subItems[i].resolveComponents(this, strPropertyPath,
                                          pResolver, pUnresolver, pLogging,
                                          pNameToPropertyAccessor, pNameToFormatter, pNameToFilter,
                                          pDefaultPropertyAccessor, pVerifyProperties))
        {
          // the object hierarchy below contains a document node,
          // so this is not a non-document branch either
          bResolvedToDocument = true;
        }
      }
    }

    // A document anywhere below makes this node part of a document branch, even when it is not
    // inside a document itself.
    if (bResolvedToDocument)
    {
      setNonDocumentBranch(false);
    }

    return (bResolvedToDocument);
  }
  //-------------------------------------
  /**
   * Returns whether the output property list contains a property with propertyName propertyName. 
   * If it does, then the matching output property is returned. 
   * If none is found, then null is returned.
   *
   * @param pOutputProperties Array of OutputProperty instances.
   * @param pPropertyName the property name to find.
   *
   * @return The matching OutputProperty instance, or null if not found
   */
  OutputProperty isInOutputPropertyList(OutputProperty[] pOutputProperties, String pPropertyName)
  {
    if (pOutputProperties == null)
    {
      return (null);
    }
    
    // The match is case-sensitive, and the array must not contain null entries.
    for (OutputProperty op : pOutputProperties)
    {
      if (pPropertyName.equals(op.getPropertyName()))
      {
        return (op);
      }
    }
    
    return (null);
  }
  //-------------------------------------
  /**
   * Computes the context membership OutputProperty for the given OutputItemSpecifier,
   * if it is a document whose item descriptor has a context membership property
   * that is not already used by its monitor, meta or text properties.
   *
   * @param pOutputSpecifier The OutputItemSpecifier to use.
   *
   * @return The context membership OutputProperty for this OutputItemSpecifier,
   * or null, if none is required.
   */
  protected OutputProperty createContextMembershipMonitoredProperty(OutputItemSpecifier pOutputSpecifier)
  {
    OutputProperty contextMembership = null;    
        
    // Only document specifiers get the extra monitor property. The caller has already checked that
    // the item descriptor is not null.
    if (pOutputSpecifier.isDocument())
    {
      RepositoryItemDescriptor itemDescriptor = pOutputSpecifier.getItemDescriptor();
      
      if (itemDescriptor.getContextMembershipProperty() != null)
      {
        RepositoryPropertyDescriptor cpd = itemDescriptor.getContextMembershipProperty();

        // The property is added only when no monitor, meta or text property already uses the
        // membership property name, so it is never monitored twice.
        boolean montiorContextProperty = (isInOutputPropertyList(pOutputSpecifier.getMonitorProperties(), cpd.getName()) == null) &&
                                         (isInOutputPropertyList(pOutputSpecifier.getMetaProperties(), cpd.getName()) == null) &&
                                         (isInOutputPropertyList(pOutputSpecifier.getTextProperties(), cpd.getName()) == null);
        
        // If the context membership property is not already being used by this item,
        // create an OutputProperty for it so it can be monitored.
        
        if (montiorContextProperty)
        {
          contextMembership = createOutputProperty();
          contextMembership.setPropertyName(cpd.getName());
          contextMembership.setOutputName(cpd.getName());
        }
      }
    }
    
    return (contextMembership);
  }  
  //------------------------
  /**
   * Resolves any referenced components (filters, formatters or property accessors) on the given property,
   * at the lowest level of the hierarchy, i.e. not on subitem collections.
   *
   * @param pProperty The OutputProperty instance on which to resolve property items.
   * @param pResolver The Nucleus name resolver which resolves logical pathnames into actual component references.
   * @param pLogging A Nucleus logger component for reporting problems.
   * @param pNameToPropertyAccessor An Nucleus Service map containing references to search property accessors.
   * @param pNameToFormatter A Nucleus Service map containing references to property formatters.
   * @param pNameToFilter A Nucleus Service map containing references to property filters.
   */
  protected void resolvePropertyItems(OutputProperty pProperty, NameResolver pResolver, ApplicationLogging pLogging,
                                      ServiceMap pNameToPropertyAccessor,
                                      ServiceMap pNameToFormatter,
                                      ServiceMap pNameToFilter)
  {

    // Filters and formatter are always replaced. A formatter that is not named gets the "."
    // default.
    pProperty.setFilters(resolvePropertyFilters(pLogging, pResolver, pProperty.getFilterNames(), pNameToFilter));
    pProperty.setFormatter(resolvePropertyFormatter(pLogging, pResolver, pProperty.getFormatterName(), pNameToFormatter));

    // The accessor is replaced only when one is named, so an accessor set by other means stays in
    // place.
    if (pProperty.getPropertyAccessorName() != null)
    {
      pProperty.setPropertyAccessor(resolvePropertyAccessor(pLogging, pResolver, pProperty.getPropertyAccessorName(), pNameToPropertyAccessor));
    }
  }
  //------------------------
  /**
   * Resolves any given property: attaches to its parent item descriptor and resolves components
   * on that property.
   *
   * @param pProperties The array OutputProperties to loop through and resolve.
   * @param pResolver The Nucleus name resolver which resolves logical pathnames into actual component references.
   * @param pLogging A Nucleus logger component for reporting problems.
   * @param pParentPropertyPath The complete path to this specifier to be used for generating messages about problems.
   * @param pVerifyProperties Flag indicating whether the properties should be checked for unsupported attributes.
   * @param pAreMetaProperties Flag indicating whether this array is the meta properties.
   * @param pNameToPropertyAccessor An Nucleus Service map containing references to search property accessors.
   * @param pNameToFormatter A Nucleus Service map containing references to property formatters.
   * @param pNameToFilter A Nucleus Service map containing references to property filters.
   */
  protected void resolveProperties(OutputProperty [] pProperties,
                                   NameResolver pResolver, ApplicationLogging pLogging,
                                   String pParentPropertyPath,
                                   boolean pVerifyProperties,
                                   boolean pAreMetaProperties,
                                   ServiceMap pNameToPropertyAccessor,
                                   ServiceMap pNameToFormatter,
                                   ServiceMap pNameToFilter)
  {     
    // Works on a local copy of the flag, so turning off verification for one property does not
    // change what the caller passed in.
    boolean verifyProperties = pVerifyProperties;
    
    if (pProperties != null)
    {
      for (int i = 0; i < pProperties.length; ++i)
      {
        OutputProperty propCur = pProperties[i];
        verifyProperties = pVerifyProperties;
        // The item descriptor is read again for each property, because a subtype name on one
        // property narrows the lookup for that property only.
        RepositoryItemDescriptor itemDesc = getItemDescriptor();

        String strAbsPropertyName = propCur.getPropertyName();
        if (pParentPropertyPath != null)
        {
          strAbsPropertyName = pParentPropertyPath + "." + strAbsPropertyName;
        }

        // The default output name is the absolute property path. For example, property "name"
        // under parent path "product.sku" is written as "product.sku.name". An output name that
        // was configured earlier is kept.
        if (propCur.getOutputName() == null)
        {
          propCur.setOutputName(strAbsPropertyName);
        }

        // A meta property without a type is given the string type. Text and monitor properties
        // keep a null type.
        if (pAreMetaProperties && (null == propCur.getPropertyType()))
        {
          propCur.setPropertyType(OutputProperty.PROP_TYPE_STRING);
        }
        
        // A name starting with "$" is always treated as non-repository. Clearing the local flag
        // here stops verification for this property only.
        if ((propCur.getPropertyName() != null) && propCur.getPropertyName().startsWith("$"))
        {
          propCur.setNonRepositoryProperty(true);
          verifyProperties = false;
        }
        
        if (pLogging.isLoggingDebug())
        {
          pLogging.logDebug("Checking property: " + strAbsPropertyName);
        }

        // If the subtype cannot be resolved, the lookup falls back to the specifier's own item
        // descriptor, and only a warning is logged.
        if (propCur.getSubtypeName() != null)
        {
          RepositoryItemDescriptor subItemDesc = getSubtypeItemDesc(pLogging, itemDesc, propCur.getSubtypeName(), propCur.getOutputName());
          if (subItemDesc == null)
          {
            if (pLogging.isLoggingWarning())
            {
              pLogging.logWarning(ResourceUtils.getMsgResource("warningUnableToFindSubType", MY_RESOURCE_NAME,
                                                               sResourceBundle, new Object[] { propCur.getSubtypeName(), strAbsPropertyName }));
            }
          }
          else
          {
            propCur.setParentSubtypeItemDescriptor(subItemDesc);
            itemDesc = subItemDesc;
          }
        }

        DynamicPropertyDescriptor propDesc = null;

        if (itemDesc != null)
        {
          propDesc = itemDesc.getPropertyDescriptor(propCur.getPropertyName());
        }

        // Non-repository properties are allowed to have no descriptor. Only repository properties
        // that cannot be found produce the warning with the list of available names.
        if (propDesc == null && !propCur.isNonRepositoryProperty())
        {
          if (pLogging.isLoggingWarning())
          {
            pLogging.logWarning(ResourceUtils.getMsgResource("warningUnableToFindProperty", MY_RESOURCE_NAME, sResourceBundle,
                                                             new Object[] { propCur.getPropertyName(), strAbsPropertyName, getAvailableProperties(itemDesc) }));
          }
        }
        else if (propDesc != null)
        {
          // The warning is given only when the names match ignoring case but differ in case. The
          // configured name is left unchanged.
          if (propCur.getPropertyName().equalsIgnoreCase(propDesc.getName()) && !propCur.getPropertyName().equals(propDesc.getName()))
          {
            if (pLogging.isLoggingWarning())
            {
              pLogging.logWarning(ResourceUtils.getMsgResource("warningPropertyCaseMismatch", MY_RESOURCE_NAME, sResourceBundle,
                                                               new Object[] { propCur.getPropertyName(), strAbsPropertyName, propDesc.getName() }));
            }
          }

          // remember the resolved property descriptor
          propCur.setPropertyDescriptor(propDesc);
        }

        // Filters, formatter and accessor are resolved even when no property descriptor was found,
        // so non-repository properties get them too.
        resolvePropertyItems(propCur, pResolver, pLogging, pNameToPropertyAccessor, pNameToFormatter, pNameToFilter);

        // A meta property that writes no type and is stored in no index, docset or collection
        // produces no output, so it is reported as an error. It is still kept in the array.
        if (pAreMetaProperties && (!propCur.getShouldWritePropertyType()) && (!propCur.isStoreAsMetaIndex()) && (!propCur.isStoreAsDocset() && !propCur.isStoreAsCollection()))
        {
          pLogging.logError(ResourceUtils.getMsgResource("errorEmptyMetaProperty", MY_RESOURCE_NAME,
                                                         sResourceBundle, new Object[] { propCur.getPropertyName() }));
        }
        
        if (verifyProperties)
        {
          verifyProperty(propCur, pAreMetaProperties, pLogging);
        }
      }
    }
  }
  //-------------------------------------
  /**
   * Verifies a property, given the current hierarchy level and the property itself.
   * 
   * @param pProperty the property to verify.
   * @param pIsMeta whether the property is a meta property.
   * @param pLogging the logging service.
   */
  protected void verifyProperty(OutputProperty pProperty, boolean pIsMeta, ApplicationLogging pLogging)
  {
    // these attributes are reported as unknown and ignored
    if ((pProperty.isDimension() != null) && pLogging.isLoggingWarning())
    {
      pLogging.logWarning(ResourceUtils.getMsgResource("warningAttributeUnknownIgnore", MY_RESOURCE_NAME,
                                                       sResourceBundle, new Object[] { "is-dimension", pProperty.getOutputName() }));
    }

    if ((pProperty.isTextSearchable() != null) && pLogging.isLoggingWarning())
    {
      pLogging.logWarning(ResourceUtils.getMsgResource("warningAttributeUnknownIgnore", MY_RESOURCE_NAME,
                                                       sResourceBundle, new Object[] { "text-searchable", pProperty.getOutputName() }));
    }
    
    // Storage flags and an explicit property type only have an effect on meta properties. On other
    // properties they produce warnings and are ignored.
    if (!pIsMeta)
    {
      if ((pProperty.isStoreAsMetaIndex() && pLogging.isLoggingWarning()))
      {
        pLogging.logWarning(ResourceUtils.getMsgResource("warningAttributeOnlyForMetaProperties", MY_RESOURCE_NAME,
                                                         sResourceBundle, new Object[] { "store-as-meta-index", pProperty.getOutputName() }));        
      }

      if ((pProperty.isStoreAsDocset() && pLogging.isLoggingWarning()))
      {
        pLogging.logWarning(ResourceUtils.getMsgResource("warningAttributeOnlyForMetaProperties", MY_RESOURCE_NAME,
                                                         sResourceBundle, new Object[] { "store-as-docset", pProperty.getOutputName() }));        
      }

      if ((pProperty.isStoreAsCollection() && pLogging.isLoggingWarning()))
      {
        pLogging.logWarning(ResourceUtils.getMsgResource("warningAttributeOnlyForMetaProperties", MY_RESOURCE_NAME,
                                                         sResourceBundle, new Object[] { "store-as-collection", pProperty.getOutputName() }));        
      }
      
      if (((pProperty.getPropertyType() != null) &&
           (pProperty.getPropertyType() != OutputProperty.PROP_TYPE_UNKNOWN)) &&
          pLogging.isLoggingWarning())
      {
        pLogging.logWarning(ResourceUtils.getMsgResource("warningAttributeOnlyForMetaProperties", MY_RESOURCE_NAME,
                                                         sResourceBundle, new Object[] { "property-type", pProperty.getOutputName() }));        
      }      
    }    
  }
  //-------------------------------------
  /**
   * Verifies the configuration of the "item" element
   * and reports unknown tags.
   * 
   * @param pItemType the xml bean.
   * @param pLogging the logging service.
   */
  protected void verifyItem(Item pItemType, ApplicationLogging pLogging)
  {
    if ((pItemType.getProperties() != null) && (pLogging.isLoggingWarning()))
    {
      pLogging.logWarning(ResourceUtils.getMsgResource("warningTagUnknownIgnore", MY_RESOURCE_NAME,
                                                       sResourceBundle, new Object[] { "properties", "item" }));
    }  
  }
  //-------------------------------------
  /**
   * Verifies the configuration of the "secured" element
   * and reports unknown tags.
   * 
   * @param pSecured the xml bean.
   * @param pLogging the logging service.
   */
  protected void verifySecured(Secured pSecured, ApplicationLogging pLogging)
  {
    if ((pSecured.getProperties() != null) && (pLogging.isLoggingWarning()))
    {
      pLogging.logWarning(ResourceUtils.getMsgResource("warningTagUnknownIgnore", MY_RESOURCE_NAME,
                                                       sResourceBundle, new Object[] { "properties", "secured" }));
    }  
  }
  //-------------------------------------
  /**
   * Resolves the property accessor by name. It is first looked up in the map of name to
   * property accessor; if not found there and the name has a '/' in it, it is resolved as a name.
   *  
   * @param pLogging The logging output if there is an error.
   * @param pNameResolver The name resolver to find service of name pAccessorName in Nucleus.
   * @param pAccessorName The name of the property accessor.
   * @param pNameToAccessor A map of name to property accessor relationship.
   * 
   * @return
   *    The resolved property accessor, or null if it could not be found; 
   *    if pAccessorName is null then null will be returned.
   */
  protected PropertyAccessor resolvePropertyAccessor(ApplicationLogging pLogging,
                                                     NameResolver pNameResolver,
                                                     String pAccessorName,
                                                     ServiceMap pNameToAccessor)
  {
    PropertyAccessor accessorResult = null;
        
    if (pAccessorName != null)
    {
      if (pNameToAccessor != null)
      {
        // Accessors are looked up by name in the map first. A name containing "/" is then tried as
        // a Nucleus path.
        accessorResult = (PropertyAccessor)pNameToAccessor.get(pAccessorName);
      }
      
      if (accessorResult == null && pAccessorName.indexOf("/") != -1)
      {
          accessorResult = (PropertyAccessor)pNameResolver.resolveName(pAccessorName);
      }
            
      // Names that are not found are logged and give null. The caller then falls back to the
      // default accessor where it provides one.
      if (accessorResult == null)
      {
        pLogging.logError(ResourceUtils.getMsgResource("errorCouldNotFindAccessor", MY_RESOURCE_NAME,
                                                       sResourceBundle, new Object[] { pAccessorName }));        
      }
    }
    
    return (accessorResult);
  }
  //-------------------------------------
  /**
   * Resolves a property formatter of name pFormatterName. If pFormatterName is null,
   * or no formatter of that name can be found, then a default formatter,
   * associated with the name "." is looked up.
   * 
   * @param pLogging The logging output if there is an error.
   * @param pNameResolver The name resolver to find service of name pFormatterName in Nucleus.
   * @param pFormatterName The name of the property formatter.
   * @param pNameToFormatter A map of name to property formatter relationship.
   * 
   * @return
   *    The resolved property formatter, or the default formatter.
   */  
  protected PropertyFormatter resolvePropertyFormatter(ApplicationLogging pLogging,
                                                       NameResolver pNameResolver,
                                                       String pFormatterName,
                                                       ServiceMap pNameToFormatter)
  {
    PropertyFormatter formatResult;
    
    // Unlike the accessor map, the formatter map must not be null. It also supplies the "."
    // default used for unnamed or unresolved formatters.
    if (pFormatterName == null)
    {    
      formatResult = (PropertyFormatter)pNameToFormatter.get(".");
    }
    else
    {
      formatResult = (PropertyFormatter)pNameToFormatter.get(pFormatterName);
      
      if (formatResult == null && pFormatterName.indexOf("/") != -1)
      {
        formatResult = (PropertyFormatter)pNameResolver.resolveName(pFormatterName);
      }
      
      if (formatResult == null)
      {
        pLogging.logError(ResourceUtils.getMsgResource("errorCouldNotFindFormatter", MY_RESOURCE_NAME,
                                                       sResourceBundle, new Object[] { pFormatterName }));
        // A named formatter that cannot be found falls back to the default after the error is
        // logged.
        formatResult = (PropertyFormatter)pNameToFormatter.get(".");
      }
    }
    
    return (formatResult);
  }
  //-------------------------------------
  /**
   * Resolves an array of PropertyValuesFilter from a comma separated list of names.
   *
   * @param pLogging The logging output if there is an error.
   * @param pNameResolver The name resolver to find service of name pFormatterName in Nucleus.
   * @param pFilterNames The comma separated list of filter names to look up.
   * @param pNameToFilter A map of name to PropertyValuesFilter relationship.
   *
   * @return
   *    An array of resolved filters, or null if <pre>pFilterNames</pre> is null
   *    or none could be found based on the list of filter names.
   *
   * @see PropertyValuesFilter
   */
  protected PropertyValuesFilter[] resolvePropertyFilters(ApplicationLogging pLogging,
                                                          NameResolver pNameResolver,
                                                          String pFilterNames,
                                                          ServiceMap pNameToFilter)
  {
    if (pFilterNames == null)
    {
      return (null);
    }

    ArrayList listFilters = new ArrayList();
    // Names are trimmed and empty names are skipped. For example, "a, b,,c" looks up "a", "b" and
    // "c". Names that are not found are logged and dropped, and the rest are kept.
    String[] names = StringUtils.splitStringAtCharacter(pFilterNames, ',');

    for (int i = 0; i < names.length; ++i)
    {
      String strName = names[i].trim();
      if (strName.length() > 0)
      {
        PropertyValuesFilter filterFound = (PropertyValuesFilter)pNameToFilter.get(strName);
        
        if (filterFound == null && strName.indexOf("/") != -1)
        {
          filterFound = (PropertyValuesFilter)pNameResolver.resolveName(strName);
        }
        
        if (filterFound == null)
        {
          pLogging.logError(ResourceUtils.getMsgResource("errorCouldNotFindFilter", MY_RESOURCE_NAME,
                                                         sResourceBundle, new Object[] { strName }));
        }
        else
        {
          listFilters.add(filterFound);
        }
      }
    }
    
    // Returns null rather than an empty array when no filter resolved.
    if (listFilters.size() == 0)
    {
      return (null);
    }

    return ((PropertyValuesFilter[])listFilters.toArray(EMPTY_FILTER_ARRAY));
  }
  //-------------------------------------
  /**
   * Resolves the repositoryItemGroup.
   *
   * @param pLogging The logging output if there is an error.
   * @param pNameResolver The name resolver to find service of name pRepositoryItemGroupName in Nucleus.
   * @param pRepositoryItemGroupName The name of the item group that the repository item has to belong to
   * in order for this specification to apply.
   *
   * @return
   *    The repository item group matching pRepositorItemGroupName or null if it cannot found.   
   */  
  protected RepositoryItemGroup resolveRepositoryItemGroup(ApplicationLogging pLogging,
                                                           NameResolver pNameResolver,
                                                           String pRepositoryItemGroupName)
  {
    if (pRepositoryItemGroupName == null)
    {
      return (null);
    }
    
    // The comparison with "none" is case-sensitive, so "None" would be resolved as a component
    // name.
    if (NONE_REPOSITORY_ITEM_GROUP_NAME.equals(pRepositoryItemGroupName))
    {
      return (null);
    }
    
    RepositoryItemGroup itemGroup = (RepositoryItemGroup)pNameResolver.resolveName(pRepositoryItemGroupName);
    
    if (itemGroup == null)
    {
      pLogging.logError(ResourceUtils.getMsgResource("errorCouldNotFindRepositoryItemGroup", MY_RESOURCE_NAME,
                                                     sResourceBundle, new Object[] { pRepositoryItemGroupName }));    
    }
    
    return (itemGroup);
  }
  //-------------------------------------
  /**
   * Gets the propertynames defined on the passed in i tem descriptor.
   *
   * @param pItemDesc the RepositoryItemDescriptor to get the available property names from.
   *
   * @return A delimited string of the available property names.
   */
  protected String getAvailableProperties(RepositoryItemDescriptor pItemDesc)
  {
    if (pItemDesc == null)
    {
      return (ResourceUtils.getMsgResource("infoNoAvailablePropertiesFound", MY_RESOURCE_NAME, sResourceBundle));
    }

    StringBuffer strbuf = new StringBuffer();
    String[] names = pItemDesc.getPropertyNames();

    // Gives the text "null" when the descriptor has no property names.
    if ((names == null) || (names.length == 0))
    {
      strbuf.append("null");
    }

    if (names != null)
    {
      for (int j = 0; j < names.length; ++j)
      {
        if (j != 0)
        {
          strbuf.append(",");
        }
        strbuf.append(names[j]);
      }
    }
    return (strbuf.toString());
  }
  //--------------------------------------
  /**
   * Gets the map iteration type from a String to a int value. This can be set to one of:
   * <ul>
   * <li><b>values</b> for {@link #MAP_ITER_TYPE_VALUES}.</li>
   * <li><b>entries</b> for {@link #MAP_ITER_TYPE_ENTRIES}.</li>
   * <li><b>wildcard</b> for {@link #MAP_ITER_TYPE_WILDCARD}.</li>
   * </ul>
   *
   * @param pMapIterType The string representation of the map iteration type from the configuration file.
   *
   * @return An integer code corresponding to one of MAP_ITER_TYPE_VALUES(0), MAP_ITER_TYPE_ENTRIES(1) or MAP_ITER_TYPE_WILDCARD(2).
   *
   * @see #MAP_ITER_TYPE_VALUES
   * @see #MAP_ITER_TYPE_ENTRIES
   * @see #MAP_ITER_TYPE_WILDCARD
   */
  public static int getIntValueForMapIterTypeString(String pMapIterType)
  {
    // A null or unrecognised value, including one that differs only in case, gives
    // MAP_ITER_TYPE_VALUES (0).
    int mapIterType = MAP_ITER_TYPE_VALUES;

    if (MAP_ITER_TYPE_ENTRIES_STRING.equals(pMapIterType))
    {
      mapIterType = MAP_ITER_TYPE_ENTRIES;
    }
    else if (MAP_ITER_TYPE_VALUES_STRING.equals(pMapIterType))
    {
      mapIterType = MAP_ITER_TYPE_VALUES;
    }
    else if (MAP_ITER_TYPE_WILDCARD_STRING.equals(pMapIterType))
    {
      mapIterType = MAP_ITER_TYPE_WILDCARD;
    }
    return (mapIterType);
  }
  //-------------------------------------
  /**
   * Gets the map iteration type from a int to a String value. 
   * <ul>
   * <li><b>values</b> for {@link #MAP_ITER_TYPE_VALUES}.</li>
   * <li><b>entries</b> for {@link #MAP_ITER_TYPE_ENTRIES}.</li>
   * <li><b>wildcard</b> for {@link #MAP_ITER_TYPE_WILDCARD}.</li>
   * </ul>
   *
   * @param pMapIterType An integer code corresponding to one of MAP_ITER_TYPE_VALUES(0), MAP_ITER_TYPE_ENTRIES(1) or MAP_ITER_TYPE_WILDCARD(2).
   *
   * @return The string representation of the map iteration type.
   *
   * @see #MAP_ITER_TYPE_VALUES
   * @see #MAP_ITER_TYPE_ENTRIES
   * @see #MAP_ITER_TYPE_WILDCARD
   */
  public static String getStringValueForMapIterTypeInt(int pMapIterType)
  {
    // Any code other than 0, 1 or 2 gives null.
    String strMapIterType = null;

    switch (pMapIterType)
    {
      case MAP_ITER_TYPE_VALUES:
        strMapIterType = MAP_ITER_TYPE_VALUES_STRING;
        break;
      case MAP_ITER_TYPE_ENTRIES:
        strMapIterType = MAP_ITER_TYPE_ENTRIES_STRING;
        break;
      case MAP_ITER_TYPE_WILDCARD:
        strMapIterType = MAP_ITER_TYPE_WILDCARD_STRING;
        break;
    }
    return (strMapIterType);
  }
  //-------------------------------------
  /**
   * Copies the properties of an OutputItemSpecifier to this object,
   * including resolved references such as the item and property descriptors.
   * Property arrays and subitems are shared by copy and not copied deeply.
   *
   * @param pSpecifier The specifier to copy from.
   */
  public void copyPropertiesFrom(OutputItemSpecifier pSpecifier)
  {
    setDocument(pSpecifier.isDocument());
    setPropertyName(pSpecifier.getPropertyName());

    setParentPropertyName(pSpecifier.getParentPropertyName());
    setSubtypeName(pSpecifier.getSubtypeName());

    setSitesPropertyName(pSpecifier.getSitesPropertyName());
    setSiteGroupsPropertyName(pSpecifier.getSiteGroupsPropertyName());

    setRepositoryPath(pSpecifier.getRepositoryPath());

    setItemDescriptorName(pSpecifier.getItemDescriptorName());
    // The absolute path is copied as is, so the copy does not need resolving again to have it.
    mAbsolutePropertyPath = pSpecifier.mAbsolutePropertyPath;

    setTitlePropertyName(pSpecifier.getTitlePropertyName());
    setTitleNonDocumentProperty(pSpecifier.isTitleNonDocumentProperty());
    
    setSecurityConstraints(pSpecifier.getSecurityConstraints());

    setItemDescriptor(pSpecifier.getItemDescriptor());
    setParentSubtypeItemDescriptor(pSpecifier.getParentSubtypeItemDescriptor());
    mTitleOutputProperty = pSpecifier.mTitleOutputProperty;

    setMulti(pSpecifier.isMulti());
    setMapIterType(pSpecifier.getMapIterType());

    setNonDocumentBranch(pSpecifier.isNonDocumentBranch());
    setInDocument(pSpecifier.isInDocument());
    
    // The arrays are shared with the source, not copied. They bypass the setters, so the
    // properties' parent specifiers and the subitems' parent specifiers still point to the source.
    mMetaProperties = pSpecifier.getMetaProperties();
    mTextProperties = pSpecifier.getTextProperties();
    mGenerativeTextProperties = pSpecifier.getGenerativeTextProperties();
    mGenerativeMetaProperties = pSpecifier.getGenerativeMetaProperties();
    mMonitorProperties = pSpecifier.getMonitorProperties();
    mSubItems = pSpecifier.getSubItems();
    
    setRepository(pSpecifier.getRepository());
    setRepositoryItemGroupName(pSpecifier.getRepositoryItemGroupName());
    setRepositoryItemGroup(pSpecifier.getRepositoryItemGroup());
    
    setPropertyAccessorName(pSpecifier.getPropertyAccessorName());
    mPropertyAccessor = pSpecifier.getPropertyAccessor();

    // The copy is attached under the source's parent, but the parent's subitem array is not
    // changed to include it.
    setParentSpecifier(pSpecifier.getParentSpecifier());
    setPropertyDescriptor(pSpecifier.getPropertyDescriptor());
  }
  //--------------------------------------
  /**
   * Creates a shallow copy of this OutputItemSpecifier,
   * where the property and subitem specifiers are shared
   * between the two specifiers.
   * Properties are managed by shallow copy.
   *
   * @return A shallow copy of this OutputItemSpecifier, or null if it cannot be cloned.
   */
  public OutputItemSpecifier createCopy()
  {
    try
    {
      // The class implements Cloneable, so Object.clone succeeds unless a subclass overrides clone
      // to throw. The copy shares every array and referenced object with this specifier.
      return ((OutputItemSpecifier)clone());
    }
    catch (CloneNotSupportedException e)
    {
    }
    return (null);
  }
  //--------------------------------------
  /**
   * Creates a deep copy of the OutputProperty array, which means
   * that each OutputProperty is separately managed.
   *
   * @param pOutputProperties The OutputProperty array.
   *
   * @return
   *    null if pOutputProperties is null; {@link #EMPTY_OUTPUT_PROPERTY_ARRAY} 
   *    if pOutputProperties is a zero-length array; otherwise, a copy of the array.
   */
  protected OutputProperty [] cloneOutputPropertyArray(OutputProperty [] pOutputProperties)
  {
    if (pOutputProperties == null)
    {
      return (null);
    }
    
    if (pOutputProperties.length == 0)
    {
      // Returns the shared empty array, not a new one.
      return (EMPTY_OUTPUT_PROPERTY_ARRAY);
    }
    
    OutputProperty [] arrayCopy = pOutputProperties.clone();
    
    for (int i = 0; i < arrayCopy.length; ++i)
    {
      // Each element must be non-null. Each element is replaced by its own copy, so changes to a
      // copied property do not reach the original.
      arrayCopy[i] = arrayCopy[i].createCopy();
    }
    
    return (arrayCopy);
  }  
  //-------------------------------------
  /**
   * Creates a deep copy of this OutputItemSpecifier and 
   * all components in the hierarchy below this item, which
   * means that each property and subitem specifier is managed separately.
   * Properties are managed by deep copy.
   *
   * @return A deep copy of this OutputItemSpecifier, or null if it cannot be cloned.
   */
  public OutputItemSpecifier createDeepCopy()
  {
    OutputItemSpecifier specClone = createSpecifier();
    try
    {
      // perform a shallow copy of all object references
      // at this level of the object hierarchy
      specClone = (OutputItemSpecifier)clone();
    }
    catch (CloneNotSupportedException e)
    {
      return (null);
    }
    
    // make copies of all output properties at this level of the object hierarchy
    specClone.setMetaProperties(cloneOutputPropertyArray(getMetaProperties()));
    // These setters also point each copied property back at the clone.
    specClone.setTextProperties(cloneOutputPropertyArray(getTextProperties()));
    specClone.setMonitorProperties(cloneOutputPropertyArray(getMonitorProperties()));
    // The generative setters do not set parent specifiers, so copied generative properties keep
    // whatever parent their copy carries.
    specClone.setGenerativeMetaProperties(cloneOutputPropertyArray(getGenerativeMetaProperties()));
    specClone.setGenerativeTextProperties(cloneOutputPropertyArray(getGenerativeTextProperties()));

    // create a deep copy of all subitems below this level of the object hierarchy
    if (specClone.getSubItems() != null)
    {
      // The array is cloned before its elements are replaced, so the original subitem array is not
      // changed.
      OutputItemSpecifier [] subItems = specClone.getSubItems().clone();
      for (int i = 0; i < subItems.length; ++i)
      {
        subItems[i] = subItems[i].createDeepCopy();
      }
      // setSubItems points each deep-copied child at the clone. The clone's own parent stays that
      // of the original.
      specClone.setSubItems(subItems);
    }
    
    return (specClone);
  }  
}
