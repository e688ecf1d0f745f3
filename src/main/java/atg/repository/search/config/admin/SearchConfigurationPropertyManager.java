package atg.repository.search.config.admin;

/**
 * Names the item descriptors and properties of the search configuration repository, so that
 * code reading search configurations does not hard-code them. Every name is a property with a
 * default; a repository with other names is handled by configuring this bean.
 * <p>
 * The property names follow the pattern &lt;item type&gt;&lt;Property&gt;PropertyName: for
 * example searchConfigBaseSearchConfigPropertyName names the baseSearchConfig property of a
 * searchConfig item.
 */
public class SearchConfigurationPropertyManager {

  private String mSearchConfigItemName = "searchConfig";

  private String mSearchConfigBaseSearchConfigPropertyName = "baseSearchConfig";

  private String mSearchConfigApplicationPropertyName = "application";

  private String mDimensionFolderParentDimensionFoldersPropertyName = "parentDimensionFolders";

  private String mDimensionFolderDisplayNamePropertyName = "displayName";

  /** The item descriptor name of search configurations; default "searchConfig". */
  public String getSearchConfigItemName() {
    return mSearchConfigItemName;
  }

  public void setSearchConfigItemName(String pSearchConfigItemName) {
    mSearchConfigItemName = pSearchConfigItemName;
  }

  /**
   * The property of a search configuration that holds the configuration it is based on; default
   * "baseSearchConfig".
   */
  public String getSearchConfigBaseSearchConfigPropertyName() {
    return mSearchConfigBaseSearchConfigPropertyName;
  }

  public void setSearchConfigBaseSearchConfigPropertyName(String pName) {
    mSearchConfigBaseSearchConfigPropertyName = pName;
  }

  /**
   * The property of a search configuration that names the application it belongs to; default
   * "application".
   */
  public String getSearchConfigApplicationPropertyName() {
    return mSearchConfigApplicationPropertyName;
  }

  public void setSearchConfigApplicationPropertyName(String pName) {
    mSearchConfigApplicationPropertyName = pName;
  }

  /**
   * The property, of a folder or a search configuration, that holds the set of folders it is
   * in; default "parentDimensionFolders".
   */
  public String getDimensionFolderParentDimensionFoldersPropertyName() {
    return mDimensionFolderParentDimensionFoldersPropertyName;
  }

  public void setDimensionFolderParentDimensionFoldersPropertyName(String pName) {
    mDimensionFolderParentDimensionFoldersPropertyName = pName;
  }

  /** The property holding a folder's display name; default "displayName". */
  public String getDimensionFolderDisplayNamePropertyName() {
    return mDimensionFolderDisplayNamePropertyName;
  }

  public void setDimensionFolderDisplayNamePropertyName(String pName) {
    mDimensionFolderDisplayNamePropertyName = pName;
  }
}
