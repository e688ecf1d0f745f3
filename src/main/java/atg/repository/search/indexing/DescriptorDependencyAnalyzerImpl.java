package atg.repository.search.indexing;

import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.LoggingFormatter;
import atg.repository.PropertiesChangedEvent;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.search.indexing.specifier.OutputItemSpecifier;
import atg.repository.search.indexing.specifier.OutputProperty;
import atg.service.dynamo.LangLicense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records which output configs depend on which properties of which item descriptor, so that a
 * repository change reaches only the configs it affects. There are two caches keyed by repository
 * path plus item descriptor name: one for plain properties and one for item-ref properties. In
 * each cache, every registered config is also listed under ANY_PROPERTY, which answers events that
 * carry no property list.
 */
public class DescriptorDependencyAnalyzerImpl extends LoggingFormatter {
  //-------------------------------------
/**
 * The class version string.
 */
//-------------------------------------
public static String CLASS_VERSION =
  "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/DescriptorDependencyAnalyzerImpl.java#5 $$Change: 1179931 $";

//-------------------------------------
/**
 * This is a wildcard property name used to indicate that an output configuration depends on all properties of an
 * item descriptor.
 */
//-------------------------------------
public static final String ANY_PROPERTY =
        "*";

//-------------------------------------
  static final String MY_RESOURCE_NAME =
    "atg.repository.search.indexing.Resources";
  /** Cache of resources localized to default locale for this class. */
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());
  
  /**
   * Cached map. Key is RepositoryPathAndItemName, and value is itself a map; that inside map is indexed by property
   * name, and has as its value a list of the configuration paths that depend on that property.
   */
  Map<RepositoryPathAndItemName, Map<String, List<String>>> mRepoAndItemNameToPropertyToConfigs = 
          new ConcurrentHashMap<RepositoryPathAndItemName, Map<String, List<String>>>();
  
  /**
   * Cached map. Key is RepositoryPathAndItemName, and value is itself a map; that inside map is indexed by item-ref
   * property name, and has as its value a list of the configuration paths that depend on that property.
   */  
  Map<RepositoryPathAndItemName, Map<String, List<String>>> mRepoAndItemNameToItemRefPropertyToConfigs = 
          new ConcurrentHashMap<RepositoryPathAndItemName, Map<String, List<String>>>();

  //-------------------------------------
  /**
   * Creates a new DescriptorDependencyAnalyzerImpl.
   */
  //-------------------------------------
  public DescriptorDependencyAnalyzerImpl (ApplicationLogging pLogging) {
    super(pLogging);
  }

  //-------------------------------------
  /**
   * Update the dependency analyzer with the specified config. This will update the content of the dependency analyzer
   * so that the dependent items for the specified config are the same as the one executed by this method.
   */
  //-------------------------------------
  public synchronized void addConfig(IndexingOutputConfig pConfig) {
    // Synchronized so that only one config is registered at a time; the check-then-put steps in
    // the map helpers rely on this. Lookups are not synchronized and are served by the concurrent
    // maps and copy-on-write lists. Registering the same config again adds no duplicate path,
    // because each list keeps a path only once.
    OutputItemSpecifier spec =
      pConfig.getOutputItemSpecifier();
    addItemSpecifierForConfig(spec, pConfig);
  } // end addConfig

  //-------------------------------------
  /**
   * Get the map that maps property to list of configuration paths for the given repository path and item name,
   * creating it if there is none yet.
   * 
   * @param pRepoAndItemName -
   *          the repository path and item name pair.
   * @return -the map, never null.
   */
  //-------------------------------------
  protected Map<String, List<String>> getPropertyToConfigsMap(RepositoryPathAndItemName pRepoAndItemName) {
    // This get-then-put is not atomic on its own. Within this class it runs only under the
    // addConfig lock, so no two callers can install competing inner maps for one key.
    Map<String, List<String>> mapPropertyToConfigs =
      mRepoAndItemNameToPropertyToConfigs.get(pRepoAndItemName);
    if (mapPropertyToConfigs == null) {
      mapPropertyToConfigs =
        new ConcurrentHashMap<String, List<String>>();
      mRepoAndItemNameToPropertyToConfigs.put(pRepoAndItemName,
        mapPropertyToConfigs);
    }
    return mapPropertyToConfigs;
  } // end  //=== getPropertyToConfigsMap
  
  //-------------------------------------
  /**
   * Takes a repository path and item name and an output property, and returns the map that maps each property on the
   * descriptor to a set of configs that reference that property.
   * 
   * @param pRepoAndItemName -
   *          the repository path and item name pair.
   * @return -the map, never null.
   */
  //-------------------------------------
  protected Map<String, List<String>> getPropertyToConfigsMap(RepositoryPathAndItemName pRepoAndItemName,
    OutputProperty pOutputProperty) {
    RepositoryPathAndItemName repoAndItemName =
      pRepoAndItemName;

    // If this output property references a subtype, then we need to get the map for the subtype instead of the
    // passed-in type.
    if (pOutputProperty.getParentSubtypeItemDescriptor() != null) {
      // When the property is declared on a subtype descriptor, its dependency is filed under the
      // subtype's own key in the same repository. For example, a specifier for "product" with a
      // property from subtype "book" files it under (repository path, "book"). Only the property
      // moves; the ANY_PROPERTY entry stays on the specifier's descriptor.
      String strSubtypeName =
        pOutputProperty.getParentSubtypeItemDescriptor().getItemDescriptorName();
      if (! strSubtypeName.equals(pRepoAndItemName.getItemName())) {
        repoAndItemName =
          new RepositoryPathAndItemName(pRepoAndItemName.getRepositoryPath(), strSubtypeName);
      } // end if
    } // end if

    Map<String, List<String>> mapPropertyToConfigs =
      getPropertyToConfigsMap(repoAndItemName);
    return mapPropertyToConfigs;
  } // end  //=== getPropertyToConfigsMap
  
  //-------------------------------------
  /**
   * Add the item specifier for the specified configuration.
   */
  //-------------------------------------
  protected void addItemSpecifierForConfig(OutputItemSpecifier pSpecifier,
                                           IndexingOutputConfig pConfig) {
    //------------------------------------------------------------
    // check that the item specifier is in fact specifying a
    // repository and item descriptor name.
    //------------------------------------------------------------
    if (pSpecifier.getRepository() == null) {
      // we don't know which repository this property is supposed to be referencing
      vlogWarning(sResourceBundle, "errorNoRepositorySpecifiedForProperty", 
          new Object[] { pSpecifier.getAbsolutePropertyPath(), "repository" });
    } else if (pSpecifier.getRepositoryPath() == null) {
      vlogWarning(sResourceBundle, "errorNoRepositorySpecifiedForProperty", 
          new Object[] { pSpecifier.getAbsolutePropertyPath(), "repositoryPath" });
    } else if (pSpecifier.getItemDescriptorName() == null) {
      vlogWarning(sResourceBundle, "errorNoRepositorySpecifiedForProperty", 
          new Object[] { pSpecifier.getAbsolutePropertyPath(), "itemDescriptorName" });
    } else {
      // Reached only when repository, repository path and item descriptor name are all set.
      // Otherwise a warning names the missing field and this level registers nothing, but its
      // sub-items below are still processed.
      RepositoryPathAndItemName repoAndItemName =
        new RepositoryPathAndItemName(pSpecifier.getRepositoryPath(), pSpecifier.getItemDescriptorName());
      // Every config is listed under ANY_PROPERTY for its own descriptor, even one with no
      // properties, so an event without a property list still reaches it.
      Map<String, List<String>> mapPropertyToConfigs =
        getPropertyToConfigsMap(repoAndItemName);
  
      // Depending on the config model, add (or modify) the map pertaining to the
      // Repository + Item Descriptor.
      //   we say that each configuration depends on all of the properties.
      addPropertyPathToMap(mapPropertyToConfigs, ANY_PROPERTY, pConfig.getAbsoluteName());
      
      // Include meta property in dependency analyzer list.
      OutputProperty[] propertiesMeta =
        pSpecifier.getMetaProperties();
      // The meta, text and monitor arrays are handled the same way. A null array is skipped,
      // non-repository properties are skipped, and names beginning with "$" are dropped in
      // addPropertyPathToMap. The map is fetched again for each property because it may belong to
      // a subtype.
      if (null != propertiesMeta) {
        for (OutputProperty propCur : propertiesMeta) {
          // If this output property references a non-repository property, ignore it.
          if (! propCur.isNonRepositoryProperty()) {
            // Depending on the config model, add (or modify) the map pertaining to the
            // Repository + Item Descriptor.
            mapPropertyToConfigs = getPropertyToConfigsMap(repoAndItemName, propCur);
            addPropertyPathToMap(mapPropertyToConfigs, propCur.getPropertyName(),
              pConfig.getAbsoluteName());
          } // end if
        } // end loop-for meta properties
      } // end if

      // Include text property in dependency analyzer list.
      OutputProperty[] propertiesText =
        pSpecifier.getTextProperties();
      if (null != propertiesText) {
        for (OutputProperty propCur : propertiesText) {
          // If this output property references a non-repository property, ignore it.
          if (! propCur.isNonRepositoryProperty()) {
            // Depending on the config model, add (or modify) the map pertaining to the
            // Repository + Item Descriptor.
            mapPropertyToConfigs = getPropertyToConfigsMap(repoAndItemName, propCur);
            addPropertyPathToMap(mapPropertyToConfigs, propCur.getPropertyName(),
              pConfig.getAbsoluteName());
          } // end if
        } // end loop-for text properties
      } // end if
      
      // Include monitor property in dependency analyzer list.
      OutputProperty[] propertiesMonitor =
        pSpecifier.getMonitorProperties();
      if (null != propertiesMonitor) {
        for (OutputProperty propCur : propertiesMonitor) {
          // If this output property references a non-repository property, ignore it.
          if (! propCur.isNonRepositoryProperty()) {
            // Depending on the config model, add (or modify) the map pertaining to the
            // Repository + Item Descriptor.
            mapPropertyToConfigs = getPropertyToConfigsMap(repoAndItemName, propCur);
            addPropertyPathToMap(mapPropertyToConfigs, propCur.getPropertyName(),
              pConfig.getAbsoluteName());
          } // end if
        } // end loop-for monitor properties
      } // end if

      // For each item-ref property in the map, add the config path for it.
      addItemRefProperties(repoAndItemName, pSpecifier, pConfig);
    } // end if-else
    
    // Process the sub-item specifiers.
    OutputItemSpecifier[] subItems =
      pSpecifier.getSubItems();
    // Each sub-item specifier is registered recursively under its own repository and descriptor,
    // with the same config path. This runs even when this level registered nothing because of a
    // missing repository or name.
    if (subItems != null) {
      for (int i = 0; i < subItems.length; i++) {
        addItemSpecifierForConfig(subItems[i], pConfig);
      } // end loop-for-entries in subItemSpecifiers array
    } // end if-non-null subItemSpecifier
  } // end: addItemSpecifierForConfig

  //-------------------------------------
  /**
   * Add the provided property path and config path to the map. If the config path is already in the map, its index will
   * remain unchanged.
   * 
   * @param pPropertyToConfigs -
   *          the map that maps the property to the list of indexing config paths that depend on that property.
   * @param pPropertyName -
   *          the name of the property to map to the config paths list.
   * @param pComponentPath -
   *          the indexing component path to add to the list.
   */
  //-------------------------------------
  protected void addPropertyPathToMap(Map<String, List<String>> pPropertyToConfigs, String pPropertyName,
    String pComponentPath) {
    // be sure to skip adding any "special" properties.
    if (pPropertyName.startsWith("$"))
      return;

    // Property names are case sensitive in the repository, so they are used as is.
    List<String> listCmpnPaths =
      pPropertyToConfigs.get(pPropertyName);
    // Copy-on-write, so a reader can iterate a list returned by the lookups while addConfig
    // appends to it; the reader keeps the snapshot it started with.
    if (listCmpnPaths == null) {
      listCmpnPaths =
        new CopyOnWriteArrayList<String>();
      pPropertyToConfigs.put(pPropertyName, listCmpnPaths);
    } // end if

    // Keeps each path once, in order of first registration. The contains check is linear, and each
    // add copies the whole array.
    if (! listCmpnPaths.contains(pComponentPath))
      listCmpnPaths.add(pComponentPath);
  } // end //=== addPropertyPathToMap
  
  //-------------------------------------
  /**
   * Add all the item-ref properties that are referenced in the specifier to the cached map of item-ref properties to
   * configs.
   * 
   * @param pRepoAndItemName -
   *          the repository path and item name pair.
   * @param pSpecifier -
   *          the item specifier whose item-ref properties need to be added to the cached map.
   * @param pConfig -
   *          the config that references the item-ref properties. This is needed to get the absolute name of the
   *          config.
   */
  //-------------------------------------
  protected void addItemRefProperties(RepositoryPathAndItemName pRepoAndItemName,
    OutputItemSpecifier pSpecifier, IndexingOutputConfig pConfig) {
    // Same lazy creation as getPropertyToConfigsMap, and likewise relies on the addConfig lock.
    Map<String, List<String>> mapItemRefPropertyToConfigs =
      mRepoAndItemNameToItemRefPropertyToConfigs.get(pRepoAndItemName);
    if (mapItemRefPropertyToConfigs == null) {
      mapItemRefPropertyToConfigs =
        new ConcurrentHashMap<String, List<String>>();
      mRepoAndItemNameToItemRefPropertyToConfigs.put(pRepoAndItemName,
        mapItemRefPropertyToConfigs);
    } // end if

    // we say that each configuration has the potential to depend on each item-ref property.
    addPropertyPathToMap(mapItemRefPropertyToConfigs, ANY_PROPERTY, pConfig.getAbsoluteName());

    // If this specifier has an item-ref property name, add it to the map.
    if (pSpecifier.getParentPropertyName() != null)
      addPropertyPathToMap(mapItemRefPropertyToConfigs, pSpecifier.getParentPropertyName(),
        pConfig.getAbsoluteName());

    // If this specifier has sub-item specifiers, add any that are item-ref properties to the map.
    OutputItemSpecifier[] subItems =
      pSpecifier.getSubItems();
    // Each sub-item is filed under the property it hangs from, in this descriptor's item-ref map,
    // so that a change to that property on this item is traced to the config. Sub-items with no
    // property name add nothing.
    if (subItems != null) {
      for (OutputItemSpecifier specCur : subItems) {
        if (specCur.getPropertyName() != null)
          addPropertyPathToMap(mapItemRefPropertyToConfigs, specCur.getPropertyName(),
            pConfig.getAbsoluteName());
      } // end loop-for all sub-specifiers.
    } // end if-non-null subItems
  } // end: addItemRefProperties

  //-------------------------------------
  /**
   * Get the configuration paths for the provided repository path and item descriptor name.
   */
  //-------------------------------------
  protected Map<String, List<String>> getPropertyToConfigPathsForRepositoryAndItem(String pRepositoryPath,
    String pItemDescriptorName) {
    // Lookup only: returns null for a pair that was never registered, and never creates a map.
    Map<String, List<String>> mapPropertyToConfigs =
      mRepoAndItemNameToPropertyToConfigs.get(new RepositoryPathAndItemName(pRepositoryPath, pItemDescriptorName));

    return mapPropertyToConfigs;
  } // end //=== getPropertyToConfigPathsForRepositoryAndItem

  
  //-------------------------------------
  /**
   * Get the configuration pathnames for the provided repository path and item descriptor name and property name.
   */
  //-------------------------------------
  public List<String> getConfigPathsForRepositoryAndProperty(String pRepositoryPath, String pItemDescriptorName,
    String pPropertyName) {
    Map<String, List<String>> mapPropertyToConfigs =
      getPropertyToConfigPathsForRepositoryAndItem(pRepositoryPath, pItemDescriptorName);

    // Returns null when the descriptor has no registrations, and also when it has registrations
    // but none for this property. A non-null result is the cached list itself.
    if (mapPropertyToConfigs == null)
      return null;
    List<String> listResult =
      mapPropertyToConfigs.get(pPropertyName);
    return listResult;
  } // end //=== getConfigPathsForRepositoryAndProperty
  
  //-------------------------------------
  /**
   * Get the item-ref property to configuration paths for the provided repository path and item descriptor name.
   */
  //-------------------------------------
  protected Map<String, List<String>> getItemRefPropertyToConfigPathsForRepositoryAndItem(String pRepositoryPath,
    String pItemDescriptorName) {
    Map<String, List<String>> mapPropertyToConfigs =
      mRepoAndItemNameToItemRefPropertyToConfigs.get(new RepositoryPathAndItemName(pRepositoryPath, pItemDescriptorName));

    return mapPropertyToConfigs;
  } // end //=== getItemRefPropertyToConfigPathsForRepositoryAndItem

  
  //-------------------------------------
  /**
   * Get the configuration pathnames for the provided repository path and item descriptor name and item-ref property
   * name.
   */
  //-------------------------------------
  public List<String> getConfigPathsForRepositoryAndItemRefProperty(String pRepositoryPath,
    String pItemDescriptorName, String pPropertyName) {
    Map<String, List<String>> mapPropertyToConfigs =
      getItemRefPropertyToConfigPathsForRepositoryAndItem(pRepositoryPath, pItemDescriptorName);

    if (mapPropertyToConfigs == null)
      return null;
    List<String> listResult =
      mapPropertyToConfigs.get(pPropertyName);
    return listResult;
  } // end //=== getConfigPathsForRepositoryAndItemRefProperty
  
  
  //-------------------------------------
  /**
   * Get a map from item-ref property name to a list of the paths of indexing components that are related to that
   * item-ref property and have a changed property according to the provided properties changed event. If no item-ref
   * properties are related to the event, then an empty map will be returned.
   */
  public  Map<String, List<String>> getItemRefPropertyToComponentPaths(String pRepositoryPath,
    String pItemDescriptorName, PropertiesChangedEvent pPropEvent) {
    // Item-ref properties only, with no set, so the map is the only output. It stays empty when
    // the event is null or nothing matches.
    Map<String, List<String>> mapResult = 
      new HashMap<String, List<String>>();

    addConfigPathsForRepositoryChangedEventToSet(pRepositoryPath, pItemDescriptorName,
      pPropEvent, null, mapResult, false, true);

    return mapResult;
  } // end //== getItemRefPropertyToComponentPaths
  
  //-------------------------------------
  /**
   * Add config pathnames for the provided repository path and item descriptor name to the set.
   */
  //-------------------------------------
  public void addConfigPathsForRepositoryChangedEventToSet(String pRepositoryPath, String pItemDescriptorName,
    PropertiesChangedEvent pPropEvent, Set<String> pSet) {

    // Both kinds of properties feed the set; no per-property map is built.
    addConfigPathsForRepositoryChangedEventToSet(pRepositoryPath, pItemDescriptorName,
      pPropEvent, pSet, null, true, true);

  } // end //=== addConfigPathsForRepositoryChangedEventToSet

  
  //-------------------------------------
  /**
   * Add config pathnames for the provided repository path and item descriptor name to the set and/or map.
   */
  //-------------------------------------
  protected void addConfigPathsForRepositoryChangedEventToSet(String pRepositoryPath, String pItemDescriptorName,
    PropertiesChangedEvent pPropEvent, Set<String> pSetComponents, Map<String,List<String>> pMapPropertyToComponents, 
    boolean pIncludeRegularProperties, boolean pIncludeItemRefProperties) {
    // A null event adds nothing to either output.
    if (pPropEvent == null)
      return;

    Map<String, List<String>> mapPropertyToConfigPaths = null;
    if (pIncludeRegularProperties) {
      mapPropertyToConfigPaths =
        getPropertyToConfigPathsForRepositoryAndItem(pRepositoryPath, pItemDescriptorName);
    } // end if

    Map<String, List<String>> mapItemRefPropertyToConfigPaths = null;
    if (pIncludeItemRefProperties) {
      mapItemRefPropertyToConfigPaths =
        getItemRefPropertyToConfigPathsForRepositoryAndItem(pRepositoryPath, pItemDescriptorName);
    } // end if

    // If nothing of the requested kinds is registered for this pair, both outputs stay unchanged.
    if ((mapPropertyToConfigPaths != null) || (mapItemRefPropertyToConfigPaths != null)) {
      // If the repository changed event is the kind that indicates changes to properties (type 0), then process the
      // individual properties and the dependent configs. This will invalidate only the specific dependent cache entries.
      if ((pPropEvent.getType() == PropertiesChangedEvent.UPDATE) &&
        (null != pPropEvent.getProperties())) {
        // A type 0 event carries a map keyed by RepositoryPropertyDescriptor. Only the keys are
        // read, and names must match exactly as registered. A key of any other type fails the cast
        // with ClassCastException.
        Map changes = pPropEvent.getProperties();
        Iterator iter = changes.keySet().iterator();

        while (iter.hasNext()) {
          RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor) iter.next();
          String strPropName = 
            rpd.getName();

          // If we're interested in regular properties, add them to the result.
          if (mapPropertyToConfigPaths != null) {
            List<String> listConfigPaths =
              mapPropertyToConfigPaths.get(strPropName);
            addStringListToSet(listConfigPaths, pSetComponents);
            // Regular and item-ref matches for the same name merge into one entry, with each path
            // listed once.
            mergeIntoPropertyToComponentMap(pMapPropertyToComponents, strPropName, listConfigPaths);
          } // end if
          
          // If we're interested in item-ref properties, add them to the result.
          if (mapItemRefPropertyToConfigPaths != null) {
            List<String> listConfigPaths =
              mapItemRefPropertyToConfigPaths.get(strPropName);
            addStringListToSet(listConfigPaths, pSetComponents);
            mergeIntoPropertyToComponentMap(pMapPropertyToComponents, strPropName, listConfigPaths);
          } // end if
        } // end loop-while get all the properties that changed.
      } else {
        // The change applies to some property but was not reported as a properties changed. Therefore we must assume
        // that EVERY property changed, so use the "any-property" key to get the relevant components.
        if (mapPropertyToConfigPaths != null) {
          // Without a property list, every property is taken as changed, so the set receives the
          // configs filed under ANY_PROPERTY.
          List<String> listConfigPaths =
            mapPropertyToConfigPaths.get(ANY_PROPERTY);
          addStringListToSet(listConfigPaths, pSetComponents);

          if (pMapPropertyToComponents != null) {
            // putAll replaces rather than merges, so an existing entry with the same name is
            // overwritten; below, item-ref entries overwrite regular ones in the same way.
            // Removing ANY_PROPERTY leaves only real property names. The values put here are the
            // cached lists themselves.
            pMapPropertyToComponents.putAll(mapPropertyToConfigPaths);
            pMapPropertyToComponents.remove(ANY_PROPERTY);
          } // end if
        } // end if

        if (mapItemRefPropertyToConfigPaths != null) {
          List<String> listConfigPaths =
            mapItemRefPropertyToConfigPaths.get(ANY_PROPERTY);
          addStringListToSet(listConfigPaths, pSetComponents);

          if (pMapPropertyToComponents != null) {
            pMapPropertyToComponents.putAll(mapItemRefPropertyToConfigPaths);
            pMapPropertyToComponents.remove(ANY_PROPERTY);
          } // end if
        }
      } // end if
    } // end if
  } // end //=== addConfigPathsForRepositoryChangedEventToSet

  
  //-------------------------------------
  /**
   * Add the pathnames found in pStringList to the pSet.
   * 
   * @param pStringList -
   *          the list of strings that may exist (or not exist) in the set.
   * @param pSet -
   *          the set that contains strings.
   */
  //-------------------------------------
  protected void addStringListToSet(List<String> pStringList, Set<String> pSet) {
    // A null set makes this a no-op, which lets callers that want only the map pass null.
    if (pSet == null)
      return;
    
    if (pStringList != null) {
      int len = pStringList.size();
      for (int i = 0; i < len; i++) {
        String strConfigPath = 
          pStringList.get(i);
        if (! pSet.contains(strConfigPath)) {
          pSet.add(strConfigPath);
        } // end if
      } // end loop-for
    } // end if
  } // end //=== addStringListToSet
  
  //-------------------------------------
  /**
   * Merge the specified list of component paths for the specified property into the target map.
   * 
   * @param pPropertyToComponents -
   *          the map in which to put the property name, and list of components.
   * @param pPropertyName -
   *          the property name that the list pertains to.
   * @param pListComponents -
   *          the list of component paths that are related to the property.
   */
  //-------------------------------------
  protected void mergeIntoPropertyToComponentMap(Map<String, List<String>> pPropertyToComponents,
    String pPropertyName, List<String> pListComponents) {
    if (pPropertyToComponents == null)
      return;

    // A null or empty list adds no key, so every key in the result maps to at least one path.
    if ((pListComponents == null) || (pListComponents.size() == 0))
      return;

    List<String> listExisting =
      pPropertyToComponents.get(pPropertyName);
    if (listExisting == null) {
      // The list is stored as passed. A later merge for the same name replaces it with a fresh
      // ArrayList instead of appending, so a cached list put here is never modified through this
      // map.
      pPropertyToComponents.put(pPropertyName, pListComponents);
    } else {
      List<String> listNew =
        new ArrayList<String>();
      listNew.addAll(listExisting);
      
      int len = pListComponents.size();
      for (int i = 0; i < len; i++) {
        String strComponent = 
          pListComponents.get(i);
        if (! listNew.contains(strComponent)) {
          listNew.add(strComponent);
        } // end if
      } // end loop-for all component paths in provided list.
      pPropertyToComponents.put(pPropertyName, listNew);
    } // end if-else
  } // end //=== mergeIntoPropertyToComponentMap
  
  //-------------------------------------
  /**
   * This representation of a repository path and an item descriptor name permits checking for the existence of a
   * combination of item descriptor and repository in the current configuration.
   */
  //-------------------------------------
  public class RepositoryPathAndItemName {
    //-------------------------------------
    public static final String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/DescriptorDependencyAnalyzerImpl.java#5 $$Change: 1179931 $";

    //-------------------------------------
    /** The repository path. */
    String mRepositoryPath;
    
    /** The name of the item descriptor. */
    String mItemName;
    
    //-------------------------------------
    /**
     * Create a representation of a repository path and item name pair.
     * 
     * @param pRepositoryPath -
     *          cannot be null.
     * @param pItemName -
     *          cannot be null.
     */
    //-------------------------------------
    public RepositoryPathAndItemName(String pRepositoryPath, String pItemName) {
      mRepositoryPath =
        pRepositoryPath;
      mItemName =
        pItemName;
      
      // Nulls are rejected so that hashCode and equals can use both fields without checks. A null
      // in either argument throws IllegalArgumentException naming the parameter.
      if (mRepositoryPath == null)
        throw new IllegalArgumentException("pRepositoryPath");
      if (mItemName == null)
        throw new IllegalArgumentException("pItemName");

    } // end constructor

    //-------------------------------------
    /** Get the repository path. */
    //-------------------------------------
    public String getRepositoryPath() { return mRepositoryPath; }

    //-------------------------------------
    /** Get the item name. */
    //-------------------------------------
    public String getItemName() { return mItemName; }

    //-------------------------------------
    /**
     * Get the hash-code value.
     */
    //-------------------------------------
    public int hashCode() {
      // The sum of the two hashes plus a constant, so swapping the values gives the same hash:
      // ("a","b") and ("b","a") both give 97 + 31 + 98 = 226. equals still tells them apart.
      return mRepositoryPath.hashCode() + 31 + mItemName.hashCode();
    } // end hashCode

    //-------------------------------------
    /**
     * Two instances are equal when both the repository path and the item name are equal.
     */
    //-------------------------------------
    public boolean equals(Object pObject) {
      if (pObject == null) return false;
      // This is a non-static inner class, so each instance holds its analyzer. equals compares
      // only the two strings, so keys built by different analyzers with the same strings are
      // equal.
      if (!(pObject instanceof RepositoryPathAndItemName))
        return false;

      RepositoryPathAndItemName nameAndItem =
        (RepositoryPathAndItemName) pObject;
      if (nameAndItem.getRepositoryPath().equals(getRepositoryPath()) && nameAndItem.getItemName().equals(getItemName()))
        return true;
      else
        return false;
    } // end equals
    
    //-------------------------------------
    public String toString() {
      return(getClass().getName() + "(" + "repoPath=" + getRepositoryPath() + "," + "itemName=" + getItemName() + ")");
    } // end: toString
  } // end InnerClass RepositoryPathAndItemName

  //-----------------------------------
  /**
   * Debugging aid.
   */
  //-----------------------------------
  public String toString() {
    // Prints both caches in full, so the output grows with every registered config and property.
    StringBuilder strbuf =
      new StringBuilder(super.toString());
    strbuf.append("[");
    strbuf.append("repoAndItemNameToPropertyToConfigs=");
    strbuf.append(mRepoAndItemNameToPropertyToConfigs);
    strbuf.append(", repoAndItemNameToItemRefPropertyToConfigs=");
    strbuf.append(mRepoAndItemNameToItemRefPropertyToConfigs);
    strbuf.append("]");

    return strbuf.toString();
  } // end: toString
  
} // end class DescriptorDependencyAnalyzerImpl
