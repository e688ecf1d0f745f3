package atg.repository.search.indexing.config;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;
import atg.repository.search.config.admin.SearchConfigurationPropertyManager;
import atg.search.adapter.customization.CustomizationDataAdapterImpl;
import atg.search.adapter.customization.CustomizationItem;
import atg.search.adapter.customization.CustomizationType;
import atg.search.adapter.exception.CustomizationItemNotFoundException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 *
 *         A customization data adapter for rank configs.
 */
public class RankConfigAdapter extends CustomizationDataAdapterImpl
{
  /**
   * The version identifier
   */
  public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/config/RankConfigAdapter.java#3 $$Change: 1174377 $";

  
  /** Supported types */
  private static final List<CustomizationType> SUPPORTED_TYPES = Collections.singletonList(CustomizationType.RANK_CONFIG);

  /** Path separator */
  public static final String PATH_SEPARATOR = "/";

  // Member fields
  
  /** SearchConfigurationXMLGenerator */
  private SearchConfigurationXMLGenerator mSearchConfigurationXMLGenerator;

  /** The search config repository */
  Repository mRefinementRepository;

  private String mDisplayName;

  // Properties

  /**
   * @return the XML generator for search configs
   */
  public SearchConfigurationXMLGenerator getSearchConfigurationXMLGenerator() {
    return mSearchConfigurationXMLGenerator;
  }

  /**
   * 
   * @param pSearchConfigurationXMLGenerator
   * @beaninfo description: XML Generator for search configs
   */
  public void setSearchConfigurationXMLGenerator(SearchConfigurationXMLGenerator pSearchConfigurationXMLGenerator) {
    mSearchConfigurationXMLGenerator = pSearchConfigurationXMLGenerator;
  }

  
  /**
   * Gets the refinementRepository.
   *
   * @return Returns the refinementRepository.
   */
  public Repository getRefinementRepository() {
      return mRefinementRepository;
  }
  
  /**
   * Sets the refinementRepository.
   *
   * @param pRefinementRepository the refinementRepository to set.
   * @beaninfo description: Search Configuration repository
   */
  public void setRefinementRepository(Repository pRefinementRepository) {
      mRefinementRepository = pRefinementRepository;
  }


  /**
   * This method returns a display name for this adapter,
   *
   * @see atg.search.adapter.customization.CustomizationDataAdapter#getDisplayName()
   */
  @Override
  public String getDisplayName() {
    return mDisplayName;
  }

  /**
   * This method sets a display name for this adapter.
   *
   * @param pDisplayName Display Name
   * @beaninfo description: Display name of the adapter
   */
  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }
  
  private String mApplicationName = null;

  /**
   * This method returns the application name which will be used to find search configs.
   */
  public String getApplicationName() {
    return mApplicationName;
  }

  /**
   * This method sets the Application Name.
   * @param pApplicationName
   *        the name of the application whose search configs are used.
   * @beaninfo description: Application name
   */
  public void setApplicationName(String pApplicationName) {
    mApplicationName = pApplicationName;
  }
  
  private SearchConfigurationPropertyManager mSearchConfigurationPropertyManager = null;

  /**
   * SearchConfigurationPropertyManager
   *
   * @return the searchConfigurationPropertyManager
   */
  public SearchConfigurationPropertyManager getSearchConfigurationPropertyManager() {
    return mSearchConfigurationPropertyManager;
  }

  /**
   * SearchConfigurationPropertyManager
   * @param searchConfigurationPropertyManager the searchConfigurationPropertyManager to set
   * 
   * @beaninfo description: Search Configuration properties manager
   */
  public void setSearchConfigurationPropertyManager(SearchConfigurationPropertyManager searchConfigurationPropertyManager) {
    mSearchConfigurationPropertyManager = searchConfigurationPropertyManager;
  }

  /**
   * Always returns true.
   * @return whether auto apply all is enabled
   */
  @Override
  public boolean isAutoApplyAll() {
    // This is fixed to true, so rank configs are delivered together through
    // enumerateAutoApplyCustomizationItemsByTypeAndProject and never offered one at a time.
    return true;
  }
  
  // Start CustomizationDataAdapter implementation
  
  /* (non-Javadoc)
   * @see atg.search.adapter.customization.CustomizationDataAdapter#enumerateCustomizationItems()
   */
  @Override
  public List enumerateCustomizationItems() {
    // If auto-apply is enabled, we return an empty list so individual items cannot be selected for apply
    if (isAutoApplyAll()) {
      return Collections.EMPTY_LIST;
    }

    return _enumerateCustomizationItems();
  }

  /* (non-Javadoc)
   * @see atg.search.adapter.customization.CustomizationDataAdapter#enumerateCustomizationItemsByType(atg.search.adapter.customization.CustomizationType)
   */
  @Override
  public List enumerateCustomizationItemsByType(CustomizationType pCustomizationType) {
    return CustomizationType.RANK_CONFIG.equals(pCustomizationType) ? enumerateCustomizationItems() : Collections.EMPTY_LIST;
  }

  /* (non-Javadoc)
   * @see atg.search.adapter.customization.CustomizationDataAdapter#enumerateAutoApplyCustomizationItemsByTypeAndProject(atg.search.adapter.customization.CustomizationType, java.lang.String)
   */
  @Override
  public List enumerateAutoApplyCustomizationItemsByTypeAndProject(CustomizationType pCustomizationType, String pProjectId)
      throws CustomizationItemNotFoundException {
    if (!isAutoApplyAll()) {
      return Collections.EMPTY_LIST;
    }
    
    if (!CustomizationType.RANK_CONFIG.equals(pCustomizationType)) {
      return Collections.EMPTY_LIST;
    }
    
    // This returns the repository ids of all search configs of the configured application.
    List listResult = _enumerateCustomizationItems();
    
    return listResult;
  }

  private List _enumerateCustomizationItems() {
    RepositoryItem[] configs = null;
    try {
      // A query failure is logged as an error and handled like having no configs, which
      // gives an empty list.
      configs = getSearchConfigs();
    }
    catch (RepositoryException e) {
      if (isLoggingError()) {
        logError("Error while retrieve list of search configs.", e);
      }
    }
    List customizationIds;
    
    if (configs != null && configs.length > 0) {
      customizationIds = new ArrayList(configs.length);
      for (int i = 0; i < configs.length; i++) {
        // These repository ids are the values that getCustomizationItem matches
        // pCustomizationItemId against.
        customizationIds.add(configs[i].getRepositoryId());
      }
    }
    else {
      if (isLoggingDebug()) {
        logDebug("Search configs list is empty.");
      }
      customizationIds = Collections.EMPTY_LIST;
    }
    return customizationIds;
  }

  /*
   * (non-Javadoc)
   * 
   * @see atg.search.adapter.customization.CustomizationDataAdapter#getCustomizationItem(atg.search.adapter.customization.CustomizationType, java.lang.String)
   */
  @Override
  public CustomizationItem getCustomizationItem(CustomizationType pCustomizationType, String pCustomizationItemId)
      throws CustomizationItemNotFoundException {

    if (isLoggingDebug()) {
      logDebug("Customization type is: [" + pCustomizationType.getClass().getName() + "]");
      logDebug("Customization item id: [" + pCustomizationItemId + "]");
    }

    if (!CustomizationType.RANK_CONFIG.equals(pCustomizationType)) {
      throw new CustomizationItemNotFoundException("Unsupported type of " + pCustomizationType + " for item " + pCustomizationItemId);
    }

    List customizationIds = _enumerateCustomizationItems();

    RankConfigItem rankConfigItem = null;
    
    // List equality holds for any empty list, so any empty result throws here.
    if (customizationIds.equals(Collections.EMPTY_LIST)) {
      if (isLoggingDebug()) {
        logDebug("Customization items list is empty");
      }
      throw new CustomizationItemNotFoundException("Customization items list is empty");
    }
    else {
      try {

        // The id must belong to a config of the configured application. An id from elsewhere falls
        // through to the not-found exception below.
        for (Iterator iter = customizationIds.iterator(); iter.hasNext();) {
          if (pCustomizationItemId.equals(iter.next())) {
            
            final String displayName = 
              getSearchConfigDisplayName(getRefinementRepository().getItem(pCustomizationItemId, 
                  getSearchConfigurationPropertyManager().getSearchConfigItemName()));

            rankConfigItem = new RankConfigItem(this, pCustomizationItemId, displayName);
            if (isLoggingDebug()) {
              logDebug("Rank config found");
            }
            break;
          }
        }

      }
      catch (Exception ex) {
        if (isLoggingError()) {
          logError(ex.getMessage(), ex);
        }
      }
    }

    if (rankConfigItem == null) {
      throw new CustomizationItemNotFoundException("Customization item not found");
    }

    return rankConfigItem;
  }

  /*
   * (non-Javadoc)
   * 
   * @see atg.search.adapter.customization.CustomizationDataAdapter#getSupportedCustomizationTypes()
   */
  @Override
  public Collection getSupportedCustomizationTypes() {
    return SUPPORTED_TYPES;
  }

  /**
   * Returns the search configs of the configured application.
   * 
   * @return array of search configs
   * @throws RepositoryException
   */
  private RepositoryItem[] getSearchConfigs() throws RepositoryException {
    SearchConfigurationPropertyManager manager = getSearchConfigurationPropertyManager();
    RepositoryView searchConfigView = getRefinementRepository().getView(manager.getSearchConfigItemName());
    final RqlStatement findConfigsRQL = 
      RqlStatement.parseRqlStatement(manager.getSearchConfigApplicationPropertyName() + "=\"" + getApplicationName() + "\"");
    // Callers treat a null result and an empty array alike.
    return findConfigsRQL.executeQuery(searchConfigView, null);
  }
  
  /**
   * Returns display name of the search config in the
   * format path/to/search/config_name
   * 
   * @param pSearchConfig search config
   * @return display name
   */
  private String getSearchConfigDisplayName(RepositoryItem pSearchConfig) {
    // Folders "Root" above "Shoes" and a config named "Summer" give "/Root/Shoes/Summer". A config
    // with no folder gives "/Summer".
    final StringBuffer displayName = new StringBuffer();
    displayName.append(getSearchConfigPath(pSearchConfig));
    displayName.append(PATH_SEPARATOR);
    displayName.append(pSearchConfig.getItemDisplayName());
    return displayName.toString();
  }
  
  /**
   * Returns path to the specified search config
   * 
   * @param pSearchConfig search config
   * @return path
   */
  private String getSearchConfigPath(RepositoryItem pSearchConfig) {
    final ArrayList folderNameStack = new ArrayList();
    RepositoryItem parentFolder = null;
    
    // The loop body is empty because each call both moves one level up and records that folder's
    // name. Names are collected child first.
    for (parentFolder = getSearchConfigParentFolder(
        pSearchConfig, folderNameStack); parentFolder != null; parentFolder = getSearchConfigParentFolder(parentFolder, folderNameStack)) {
    }
    
    final StringBuffer searchConfigPath = new StringBuffer();
    // Iterating from the end reverses the collected names, so the path reads from the outermost
    // folder down.
    final ListIterator fItr = folderNameStack.listIterator(folderNameStack.size());
    while (fItr.hasPrevious()) {
      searchConfigPath.append(PATH_SEPARATOR);
      searchConfigPath.append((String) fItr.previous());
    }
    
    return searchConfigPath.toString();
  }
  
  /**
   * Retrieves parent folder of the pItem and pushes its display name to the pFolderNameStack.
   * 
   * @param pItem RepositoryItem
   * @param pFolderNameStack stack for path
   * @return parent folder
   */
  private RepositoryItem getSearchConfigParentFolder(RepositoryItem pItem, List pFolderNameStack) {
    if (pItem == null) {
      return null;
    }
    final Set parentFolders = (Set) pItem.getPropertyValue(
        mSearchConfigurationPropertyManager.getDimensionFolderParentDimensionFoldersPropertyName());
    if (parentFolders == null || parentFolders.isEmpty()) {
      return null;
    }
    // When a folder has several parents, only the first one the set's iterator returns is
    // followed, so the path depends on that set's order.
    final RepositoryItem parentFolder = (RepositoryItem) parentFolders.iterator().next();
    if (parentFolder == null) {
      return null;
    }
    
    // The display name is pushed as an Object and cast to String only when the path is built.
    pFolderNameStack.add(parentFolder.getPropertyValue(
        mSearchConfigurationPropertyManager.getDimensionFolderDisplayNamePropertyName()));
    return parentFolder;
  }  
  
  // End CustomizationDataAdapter implementation
}
