package atg.repository.search.indexing;

/**
 * Describes a change made to a repository item for an indexing configuration.
 * 
 */
public class ConfigRepositoryItemChanged
{

  //---------------------------------------------------------------------------
  // ---------------------------------------------------------------------------
  //
  // Fields
  //
  // ---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  public static String CLASS_VERSION =
      "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ConfigRepositoryItemChanged.java#4 $$Change: 1179550 $";
  
  /**
   * These names are the only ones getIdForPropertyName accepts and getPropertyNameForID returns.
   * Each corresponds to exactly one id below.
   */
  public static final String CONFIG_PATH_PROPERTY_NAME = "configPath";
  public static final String REPOSITORY_PATH_PROPERTY_NAME = "repositoryPath";
  public static final String ITEM_DESCRIPTOR_NAME_PROPERTY_NAME = "itemDescriptorName";
  public static final String SUB_TYPE_ITEM_DESCRIPTOR_NAME_PROPERTY_NAME = "subTypeItemDescriptorName";
  public static final String REPOSITORY_ID_PROPERTY_NAME = "repositoryId";
  public static final String CHANGE_TYPE_PROPERTY_NAME = "changeType";
  public static final String GENERATION_PROPERTY_NAME = "generation";
  public static final String DEVELOPMENT_LINE_ID_PROPERTY_NAME = "developmentLineId";
  public static final String ASSET_VERSION_PROPERTY_NAME = "assetVersion";
  
  /**
   * Stored by the six-argument constructor when a change carries no development line.
   */
  public static final String NO_DEV_LINE = "!!NO-DEV-LINE!!";
  
  /**
   * Int ids of the properties that can be read from this object.
   */
  public static final int NONE_ID = 0; // null value - internal use only!
  /**
   * Ids 1 to 9 select values in getPropertyValue, and NONE_ID (0) marks a slot to skip. A new
   * property needs a case in getPropertyValue, getPropertyNameForID and getIdForPropertyName, or
   * those methods throw IllegalArgumentException.
   */
  public static final int CONFIG_PATH_ID = 1;
  public static final int REPOSITORY_PATH_ID = 2;
  public static final int ITEM_DESCRIPTOR_NAME_ID = 3;
  public static final int REPOSITORY_ID_ID = 4;
  public static final int CHANGE_TYPE_ID = 5;
  public static final int GENERATION_ID = 6;
  public static final int DEVELOPMENT_LINE_ID_ID = 7;
  public static final int ASSET_VERSION_ID = 8;
  /**
   * The subtype id is the highest even though its name constant comes earlier. Lookups go by
   * value, not by declaration order.
   */
  public static final int SUB_TYPE_ITEM_DESCRIPTOR_NAME_ID = 9;
  

  // defined if there is one
  String mConfigPath;

  // the path of the repository
  String mRepositoryPath;
  
  // the name of the item descriptor used by the repository item that has been changed
  String mItemDescriptorName;
  
  // This is different than mItemDescriptorName, if this is a polymorphic item 
  // descriptor. This is set to the sub type.
  String mSubTypeItemDescriptorName;
        
  // the id of the repository item that has been changed.
  String mRepositoryId;

  // The ID of the development line in which the WorkingContext is setup
  String mDevelopmentLineId;

  // The ID of the AssetVersion the ConfigRepositoryItem represents
  int mAssetVersion;

  /**
   * Change codes are 0 update, 1 delete, 2 insert and 3 cache invalidate. Any other value makes
   * all four is-methods return false.
   */
  int mChangeType;
  //---------------------------------------------------------------------------
  //
  // Method: isInsert
  //
  //---------------------------------------------------------------------------
  /**
   * @return true if this wraps an insertion event
   */
  public boolean isInsert() {
    return 2 == mChangeType;
  } // isInsert

  //---------------------------------------------------------------------------
  //
  // Method: isDelete
  //
  //---------------------------------------------------------------------------
  /**
   * @return true if this wraps an deletion event
   */
  public boolean isDelete() {
    return 1 == mChangeType;
  } // isDeletion

  //---------------------------------------------------------------------------
  //
  // Method: isUpdate
  //
  //---------------------------------------------------------------------------
  /**
   * @return true if this wraps an update event
   */
  public boolean isUpdate() {
    return 0 == mChangeType;
  } // isUpdate

  //---------------------------------------------------------------------------
  //
  // Method: isCacheInvalidate
  //
  //---------------------------------------------------------------------------
  /**
   * @return true if this wraps an cache invalidate event
   */
  public boolean isCacheInvalidate() {
    return 3 == mChangeType;
  } // isCacheInvalidate
  
  /**
   * @return the mItemDescriptorName
   */
  public String getItemDescriptorName() {
    return mItemDescriptorName;
  }
  
  //---------------------------------------------------------------------------
  //
  // Method: setSubTypeItemDescriptorName
  //
  //---------------------------------------------------------------------------
  /**
   * This is done separately as it is an optional value. 
   */
  public void setSubTypeItemDescriptorName(String pSubTypeItemDescriptorName) {
    mSubTypeItemDescriptorName = pSubTypeItemDescriptorName;
  } // setSubTypeItemDescriptorName
  
  //---------------------------------------------------------------------------
  //
  // Method: getSubTypeItemDescriptorName
  //
  //---------------------------------------------------------------------------
  /**
   * Since this is an optional value, it relies on mItemDescriptorName if it isn't set.
   */
  public String getSubTypeItemDescriptorName() {
    // When no subtype was given, the item descriptor name is returned. For a non-polymorphic
    // descriptor both properties then read the same.
    String result = mSubTypeItemDescriptorName;
    
    if (result == null) {
      result = getItemDescriptorName();
    }

    return result;
  } // getSubTypeItemDescriptorName


  //---------------------------------------------------------------------------
  //
  // Method: getConfigPath
  //
  //---------------------------------------------------------------------------
  /**
   * @return the path of the config file triggered for the changed repository item.
   */
  public String getConfigPath() {
    return mConfigPath;
  } // getConfigPath

  //---------------------------------------------------------------------------
  //
  // Method: getRepositoryPath
  //
  //---------------------------------------------------------------------------
  /**
   * @return the name of the repository
   */
  public String getRepositoryPath() {
    return mRepositoryPath;
  }

  //---------------------------------------------------------------------------
  //
  // Method: setRepositoryPath
  //
  //---------------------------------------------------------------------------
  /**
   * @param pRepositoryPath - the path of the repository.
   */
  public void setRepositoryPath(String pRepositoryPath) {
    mRepositoryPath = pRepositoryPath;
  }


   //---------------------------------------------------------------------------
  //
  // Method: getRepositoryId
  //
  //---------------------------------------------------------------------------
  /**
   * @return the id of the repositoryItem that got changed
   */
  public String getRepositoryId() {
    return mRepositoryId;
  }



  //---------------------------------------------------------------------------
  //
  // Method: getDevelopmentLineId
  //
  //---------------------------------------------------------------------------
  /**
   * @return the ID of the development line when this ConfigRepositoryItem was created.
   */
  public String getDevelopmentLineId() {
    return mDevelopmentLineId;
  }



  //---------------------------------------------------------------------------
  //
  // Method: setDevelopmentLineId
  //
  //---------------------------------------------------------------------------
  /**
   * Sets the development line ID
   */
  public void setDevelopmentLineId(String pDevelopmentLineId) {
    mDevelopmentLineId = pDevelopmentLineId;
  }
  
  

  //---------------------------------------------------------------------------
  //
  // Method: getAssetVersion
  //
  //---------------------------------------------------------------------------
  /**
   * @return the ID of the AssetVersion that this ConfigRepositoryItem represents 
   */
  public int getAssetVersion() {
    return mAssetVersion;
  }



  //---------------------------------------------------------------------------
  //
  // Method: setAssetVersion
  //
  //---------------------------------------------------------------------------
  /**
   * Sets the asset version
   */
  public void setAssetVersion(int pAssetVersion) {
    mAssetVersion = pAssetVersion;
  }

  //---------------------------------------------------------------------------
  //
  // Method: getChangeType
  //
  //---------------------------------------------------------------------------
  /**
   * @return the id of the change described by this object (2 added, 1 removed, 0 updated, 3 cache invalidate).
   */
  public int getChangeType() {
    return mChangeType;
  }

  //---------------------------------------------------------------------------
  //
  // Constructor
  //
  //---------------------------------------------------------------------------
  public ConfigRepositoryItemChanged
                     (String pConfigPath,
                      String pRepositoryPath,
                      String pItemDescriptorName,
                      String pSubTypeItemDescriptorName,
                      String pRepositoryId,
                      int pChangeType)
  {
    mConfigPath = pConfigPath;
    mRepositoryPath = pRepositoryPath;
    mItemDescriptorName = pItemDescriptorName;
    mSubTypeItemDescriptorName = pSubTypeItemDescriptorName;
    mRepositoryId = pRepositoryId;
    mChangeType = pChangeType;
    // Changes built without version information get the no-dev-line sentinel and asset version 0.
    mDevelopmentLineId = NO_DEV_LINE;
    mAssetVersion = 0;
  } // ConfigRepositoryItemChanged

  //---------------------------------------------------------------------------
  //
  // Constructor
  //
  //---------------------------------------------------------------------------
  public
    ConfigRepositoryItemChanged(String pConfigPath,
                                                      String pRepositoryPath,
                                                      String pItemDescriptorName,
                                                      String pSubTypeItemDescriptorName,
                                                      String pRepositoryId,
                                                      int pChangeType,
                                                      String pDevelopmentLineId,
                                                      int pAssetVersion)
  {
    // Delegating first sets the defaults, which are then overwritten. A null development line id
    // passed here replaces the sentinel with null.
    this( pConfigPath, pRepositoryPath, pItemDescriptorName, pSubTypeItemDescriptorName,
          pRepositoryId, pChangeType);
    mDevelopmentLineId = pDevelopmentLineId;
    mAssetVersion = pAssetVersion;
  } // ConfigRepositoryItemChanged

  //---------------------------------------------------------------------------
  //
  // Method: fillWithPropertyValues
  //
  //---------------------------------------------------------------------------
  /**
   * @param pPropertyIds - vector of int ids defining the props to grab from this object.
   * @param pTarget - where to place the prop values; pTarget.length must be at least as great as pPropertyIds.length.
   */
  public void
    fillWithPropertyValues( int pGeneration,
                                int [] pPropertyIds,
                                String [] pTarget)
  {
    // Slots whose id is NONE_ID are left untouched and keep their previous content. An unknown id
    // throws part way, leaving earlier slots filled. A pTarget shorter than pPropertyIds throws
    // ArrayIndexOutOfBoundsException.
    for ( int lc = 0; lc < pPropertyIds.length; lc++) {
      if (pPropertyIds[lc] != NONE_ID) {
        pTarget[lc] = getPropertyValue(pGeneration, pPropertyIds[lc]);
      }

    } // for lc
  } // fillWithPropertyValues
  
  //---------------------------------------------------------------------------
  //
  // Method: getPropertyValue
  //
  //---------------------------------------------------------------------------
  /**
   * @param pPropertyId - an int id defining the props to grab from this object.
   */
  public String getPropertyValue(int pGeneration, int pPropertyId) {

    // Every value is returned as a String, and numbers are rendered in decimal. For example, an
    // insert's change type gives "2".
    String strResult;
    switch (pPropertyId)
    {
      case NONE_ID:
        strResult = null;
        break;

      case CONFIG_PATH_ID:
        strResult = getConfigPath();
        break;

      case REPOSITORY_PATH_ID:
        strResult = getRepositoryPath();
        break;

      case ITEM_DESCRIPTOR_NAME_ID:
        strResult = getItemDescriptorName();
        break;

      case REPOSITORY_ID_ID:
        strResult = getRepositoryId();
        break;

      case CHANGE_TYPE_ID:
        strResult = Integer.toString(getChangeType());
        break;
        
      // The generation is not stored on the change but comes from the caller. getPropertyValue(7,
      // GENERATION_ID) returns "7" for any change.
      case GENERATION_ID:
        strResult = Integer.toString(pGeneration);
        break;
      
      case DEVELOPMENT_LINE_ID_ID:
        strResult = getDevelopmentLineId();
        break;

      case ASSET_VERSION_ID:
        strResult = Integer.toString(getAssetVersion());
        break;
      
      case SUB_TYPE_ITEM_DESCRIPTOR_NAME_ID:
        strResult = getSubTypeItemDescriptorName();
        break;

      // Ids outside 0 to 9 are rejected rather than mapped to null.
      default:
        throw new IllegalArgumentException(Integer.toString(pPropertyId));
    } // switch

    return strResult;
  } // getPropertyValue

  //---------------------------------------------------------------------------
  //
  // Method: getIdForPropertyName
  //
  //---------------------------------------------------------------------------
  public static int getIdForPropertyName(String pPropertyName) {
    // A null or empty name maps to NONE_ID, so fillWithPropertyValues skips that slot instead of
    // failing.
    if (pPropertyName == null || pPropertyName.equals("")) {
      return NONE_ID;
    }

    if (CONFIG_PATH_PROPERTY_NAME.equals(pPropertyName)) {
      return CONFIG_PATH_ID;
    }

    if (REPOSITORY_PATH_PROPERTY_NAME.equals(pPropertyName)) {
      return REPOSITORY_PATH_ID;
    }

    if (ITEM_DESCRIPTOR_NAME_PROPERTY_NAME.equals(pPropertyName)) {
      return ITEM_DESCRIPTOR_NAME_ID;
    }
    
    if (SUB_TYPE_ITEM_DESCRIPTOR_NAME_PROPERTY_NAME.equals(pPropertyName)) {
      return SUB_TYPE_ITEM_DESCRIPTOR_NAME_ID;
    }
    
    if (REPOSITORY_ID_PROPERTY_NAME.equals(pPropertyName)) {
      return REPOSITORY_ID_ID;
    }

    if (CHANGE_TYPE_PROPERTY_NAME.equals(pPropertyName)) {
      return CHANGE_TYPE_ID;
    }

    if (GENERATION_PROPERTY_NAME.equals(pPropertyName)) {
      return GENERATION_ID;
    }
    
    if (DEVELOPMENT_LINE_ID_PROPERTY_NAME.equals(pPropertyName)) {
      return DEVELOPMENT_LINE_ID_ID;
    }
    
    if (ASSET_VERSION_PROPERTY_NAME.equals(pPropertyName)) {
      return ASSET_VERSION_ID;
    }
    
    // Any other name throws. Matching uses equals, so "ConfigPath" is rejected.
    throw new IllegalArgumentException(pPropertyName);
  }

  //---------------------------------------------------------------------------
  //
  // Method: toString
  //
  //---------------------------------------------------------------------------
  public String toString() {
    // Starts with Object's class name and hash. The labels repoPath, repoId, itemDescName and
    // subTypeItemDescName are for display only and are not accepted by getIdForPropertyName. The
    // generation is not stored, so it is not printed.
    StringBuffer strbuf = new StringBuffer(super.toString());
    strbuf.append("(");

    strbuf.append(CONFIG_PATH_PROPERTY_NAME).append("=").append(getConfigPath());
    strbuf.append(",");
    strbuf.append("repoPath").append("=").append(getRepositoryPath());
    strbuf.append(",");
    strbuf.append("repoId").append("=").append(getRepositoryId());
    strbuf.append(",");
    strbuf.append("itemDescName").append("=").append(getItemDescriptorName());
    strbuf.append(",");
    strbuf.append("subTypeItemDescName").append("=").append(getSubTypeItemDescriptorName());
    strbuf.append(",");
    strbuf.append(CHANGE_TYPE_PROPERTY_NAME).append("=").append(getChangeType());
    strbuf.append(",");
    strbuf.append(DEVELOPMENT_LINE_ID_PROPERTY_NAME).append("=").append(getDevelopmentLineId());
    strbuf.append(",");
    strbuf.append(ASSET_VERSION_PROPERTY_NAME).append("=").append(getAssetVersion());
    strbuf.append(")");

    return strbuf.toString();
  } // toString

  //---------------------------------------------------------------------------
  //
  // Method: getPropertyNameForID
  //
  //---------------------------------------------------------------------------
  /**
   * @param pPropertyId - an int id defining the props to grab from this object.
   */
  public String getPropertyNameForID(int pPropertyId) {
    // Inverse of getIdForPropertyName. getIdForPropertyName(getPropertyNameForID(id)) returns id
    // for every id from 0 to 9, since NONE_ID maps to null and null maps back to NONE_ID.
    String strResult;

    switch (pPropertyId)
    {
      case NONE_ID:
        strResult = null;
        break;

      case CONFIG_PATH_ID:
        strResult = CONFIG_PATH_PROPERTY_NAME;
        break;

      case REPOSITORY_PATH_ID:
        strResult = REPOSITORY_PATH_PROPERTY_NAME;
        break;

      case ITEM_DESCRIPTOR_NAME_ID:
        strResult = ITEM_DESCRIPTOR_NAME_PROPERTY_NAME;
        break;

      case REPOSITORY_ID_ID:
        strResult = REPOSITORY_ID_PROPERTY_NAME;
        break;

      case CHANGE_TYPE_ID:
        strResult = CHANGE_TYPE_PROPERTY_NAME;
        break;

      case GENERATION_ID:
        strResult = GENERATION_PROPERTY_NAME;
        break;
        
      case DEVELOPMENT_LINE_ID_ID:
        strResult = DEVELOPMENT_LINE_ID_PROPERTY_NAME;
        break;
      
      case ASSET_VERSION_ID:
        strResult = ASSET_VERSION_PROPERTY_NAME;
        break;
        

      case SUB_TYPE_ITEM_DESCRIPTOR_NAME_ID:
        strResult = SUB_TYPE_ITEM_DESCRIPTOR_NAME_PROPERTY_NAME;
        break;
        
      default:
        throw new IllegalArgumentException(Integer.toString(pPropertyId));
    } // switch

    return strResult;
  } // getPropertyNameForID


} // class ConfigRepositoryItemChanged
