package atg.repository.search.indexing;

import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

/**
 * <p>Subclass of {@link IncrementalItemQueue IncrementalItemQueue} designed to
 * support versioned repositories.
 * A 'config path' and 'repository path' are stored with each queued
 * item change. The compound ID uses the properties with the following
 * ordering:
 * <ul>
 * <li>config path
 * <li>repository path
 * <li>item descriptor name
 * <li>repository ID
 * <li>generation
 * <li>development line ID
 * <li>asset version
 * </ul>
 **/
public class VersionedIncrementalItemQueue extends IncrementalItemQueue {

  public static String CLASS_VERSION =
      "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/VersionedIncrementalItemQueue.java#4 $$Change: 1179550 $";

  /**
   * <p>The property name on the queued item of the development line ID.</p>
   */
  private String mDevelopmentLineIdPropertyName = "developmentLineId";
 
  /**
   * <p>The property name on the queued item of the asset version.</p>
   */
  private String mAssetVersionPropertyName = "assetVersion";

  /**
   * <p>The property name on the queued item of the configuration path.</p>
   **/
  private String mConfigPathPropertyName = "configPath";

  /**
   * <p>The property name on the queued item of the repository path.</p>
   **/
  private String mRepositoryPathPropertyName = "repositoryPath";

  /**
   * <p>Supports the 
   * {@link IncrementalItemQueue#getCompoundIdFromItemChangedPropertyNames() IncrementalItemQueue.getCompoundIdFromItemChangedPropertyNames}
   * property.</p>
   */
  private String[] mCompoundIdFromItemChangedPropertyNames =
    new String[] {
      "configPath",
      "repositoryPath",
      "itemDescriptorName",
      "repositoryId",
      "generation",
      "developmentLineId",
      "assetVersion"
    };

//-----------------------------------------------------

  /**
   * <p>Will initialize the compoundIdFromItemChangedPropertyNames property
   * leaving subclasses with the option of re-setting this property
   * to include additional properties.
   */
  public VersionedIncrementalItemQueue() {

    // Installs the seven-entry compound ID order from the class comment. These are literal names:
    // changing a property name through a setter does not update this array, so both must be kept
    // in step.
    setCompoundIdFromItemChangedPropertyNames(mCompoundIdFromItemChangedPropertyNames);
  }

//-------------------------------------
  /**
   * <p>Specifies the property name on the queued item of the development line
   * ID.</p>
   */
  public void setDevelopmentLineIdPropertyName(String pDevelopmentLineIdPropertyName) {
    mDevelopmentLineIdPropertyName = pDevelopmentLineIdPropertyName;
  }

//-------------------------------------
  /**
   * <p>Returns the property name on the queued item of the development line
   * ID.</p>
   */
  public String getDevelopmentLineIdPropertyName() {
    return mDevelopmentLineIdPropertyName;
  }

//-------------------------------------
  /**
   * <p>Specifies the property name on the queued item of the asset version.</p>
   */
  public void setAssetVersionPropertyName(String pAssetVersionPropertyName) {
    mAssetVersionPropertyName = pAssetVersionPropertyName;
  }

//-------------------------------------
  /**
   * <p>returns the property name on the queued item of the asset version.</p>
   */
  public String getAssetVersionPropertyName() {
    return mAssetVersionPropertyName;
  }

//-------------------------------------
  /**
   * <p>Specifies the property name on the queued item of the repository paths.</p>
   */
  public void setRepositoryPathPropertyName(String pRepositoryPathPropertyName) {
    mRepositoryPathPropertyName = pRepositoryPathPropertyName;
  }

//-------------------------------------
  /**
   * <p>Returns the property names on the queued item of the repository paths</p>
   **/
  public String getRepositoryPathPropertyName() {
    return mRepositoryPathPropertyName;
  }

//-------------------------------------
  /**
   * <p>Specifies the property names on the queued item of the configuration
   * paths.</p>
   */
  public void setConfigPathPropertyName(String pConfigPathPropertyName) {
    mConfigPathPropertyName = pConfigPathPropertyName;
  }

//-------------------------------------

  /**
   * <p>Retuns the property name on the queued item of the configuration
   * paths.</p>
   */
  public String getConfigPathPropertyName() {
    return mConfigPathPropertyName;
  }

//-------------------------------------
  @Override
  public String getConfigPathFromItem(RepositoryItem pItem) {
    
    return (String) pItem.getPropertyValue(getConfigPathPropertyName());
  }

//-------------------------------------
  @Override
  public String getRepositoryPathFromItem(RepositoryItem pItem) {
    
    return (String) pItem.getPropertyValue(getRepositoryPathPropertyName());
  }

  //-------------------------------------
  @Override
  protected void setConfigAndRepositoryPathsOnItem(MutableRepositoryItem pItem,
                                                   String pConfigPath,
                                                   String pContentId,
                                                   String pRepositoryPath)
      throws IndexingException {
    
    // the content set ID is kept, and queried, through the base class's config-and-repository item
    super.setConfigAndRepositoryPathsOnItem(pItem, pConfigPath, pContentId, pRepositoryPath);
    pItem.setPropertyValue(getConfigPathPropertyName(), pConfigPath);
    pItem.setPropertyValue(getRepositoryPathPropertyName(), pRepositoryPath);
  }

//-------------------------------------
  /**
   * <p>Subclasses that maintain additional properties will need to override
   * this method.</p>
   **/
  @Override
  protected QueryExpression createConfigPathPropertyQueryExpression(QueryBuilder pQueryBuilder)
      throws RepositoryException {

    return pQueryBuilder.createPropertyQueryExpression(getConfigPathPropertyName());
  }

//-------------------------------------
  /**
   * <p>Will ensure all the portions of the compound ID are the same.</p>
   **/
  @Override
  protected RepositoryItem getItem(ConfigRepositoryItemChanged pItemChanged, String pContentId, int pGeneration)
      throws RepositoryException, IndexingException {

    RepositoryItem ri = null;

    try {
      RepositoryItem[] items =
        getItemDescriptor().getRepositoryView().
        executeQuery(buildFinderQuery(pItemChanged, mCompoundIdFromItemChangedIds, pGeneration));
      // Exactly one match is required. Zero or several matches are logged as errors and return
      // null; a query failure is passed on to the caller.
      if (items != null && items.length != 1) {
        if (isLoggingError())
          logError("Invalid number of items return for getItem(ConfigRepositoryItemChanged): " + items);
      }
      else if (items != null)
        ri = items[0];
    }
    catch (RepositoryException re) {
      if (isLoggingDebug())
        logDebug("Couldn't find item for: " + pItemChanged, re);
      throw re;
    }

    return ri;
  }

//-------------------------------------
  /**
   * <p>Will build a finder query against the properties specified by the
   * specified indices.</p>
   **/
  protected Query buildFinderQuery(ConfigRepositoryItemChanged pItemChanged,
                                   int[] pIDs, int pGeneration)
      throws RepositoryException, IndexingException {

    QueryBuilder builder = getItemDescriptor().getRepositoryView().getQueryBuilder();

    Query[] queries = new Query[pIDs.length];

    // Every comparison uses the generation the change is queued in.
    int gen = pGeneration;
    
    for (int ii = 0; ii < pIDs.length; ii++) {
      // One comparison per selected ID index, all joined by the AND below, so the match narrows
      // with each added index.
      queries[ii] =
        builder.createComparisonQuery(builder.createConstantQueryExpression(pItemChanged.getPropertyValue(gen,
                                                                                                          pIDs[ii])),
                                      builder.createPropertyQueryExpression(pItemChanged.
                                                                            getPropertyNameForID(pIDs[ii])),
                                      4);
    }

    return builder.createAndQuery(queries);
  }

//-------------------------------------
  /**
   * <p>Subclasses that maintain additional properties will need to override
   * this method.</p>
   **/
  @Override
  protected void setItemPropertiesFromItemChanged(MutableRepositoryItem pItem,
                                                  String pContentId,
                                                  ConfigRepositoryItemChanged pItemChanged)
      throws RepositoryException {

    // The superclass sets the shared properties first; only the development line ID and asset
    // version are added here.
    super.setItemPropertiesFromItemChanged(pItem, pContentId, pItemChanged);

    pItem.setPropertyValue(getDevelopmentLineIdPropertyName(), pItemChanged.getDevelopmentLineId());

    // Stored as an Integer because createItemChangedFromRepositoryItem casts it back to Integer;
    // any other type there throws ClassCastException.
    pItem.setPropertyValue(getAssetVersionPropertyName(),
                           new Integer(pItemChanged.getAssetVersion()));
  }

//-------------------------------------
  /**
   * <p>Extracts a ConfigRepositoryItemChanged from a RepositoryItem of
   * this queue.</p>
   **/
  @Override
  protected ConfigRepositoryItemChanged createItemChangedFromRepositoryItem(RepositoryItem pItem) {

    String developmentLineId = (String) pItem.getPropertyValue(getDevelopmentLineIdPropertyName());

    Integer av = (Integer) pItem.getPropertyValue(getAssetVersionPropertyName());

    // A missing asset version reads back as 0.
    int assetVersion = (av == null ? 0 : av.intValue());

    String strConfigPath = (String) pItem.getPropertyValue(getConfigPathPropertyName());

    String strRepositoryPath = (String) pItem.getPropertyValue(getRepositoryPathPropertyName());

    String strRepositoryId = (String) pItem.getPropertyValue(getRepositoryIdPropertyName());

    String strItemDescriptorName = (String) pItem.getPropertyValue(getItemDescriptorNamePropertyName());

    String strSubTypeItemDescriptorName =
      (String) pItem.getPropertyValue(getSubTypeItemDescriptorNamePropertyName());

    // Unlike the asset version, change type has no default: a missing value throws
    // NullPointerException when unboxed.
    int changeType = ((Integer) pItem.getPropertyValue(getChangeTypePropertyName())).intValue();

    ConfigRepositoryItemChanged cric = new ConfigRepositoryItemChanged(strConfigPath,
                                                                       strRepositoryPath,
                                                                       strItemDescriptorName,
                                                                       strSubTypeItemDescriptorName,
                                                                       strRepositoryId,
                                                                       changeType);

    // The development line ID and asset version are not constructor arguments, so they are set
    // after construction.
    cric.setDevelopmentLineId(developmentLineId);
    cric.setAssetVersion(assetVersion);

    return cric;
  }

  //-------------------------------------
  /**
   * <p>Will create the queue item and populate the generation.</p>
   **/
  @Override
  protected MutableRepositoryItem createItem(ConfigRepositoryItemChanged pItemChanged,
                                             String pContentId,
                                             int pGeneration)
      throws RepositoryException {

    // Only the generation is set here; the caller must fill in every other property.
    MutableRepositoryItem mri = getRepository().createItem(getItemDescriptorName());

    mri.setPropertyValue(getGenerationPropertyName(), new Integer(pGeneration));

    return mri;
  }

//-------------------------------------
  /**
   * <p>Joins the fields into a single key, separated by '|'.</p>
   **/
  @Override
  protected String encodeCompositeKey(String[] pFields)
       throws RepositoryException {

    // Example: {"a", "b", "c"} gives "a|b|c"; an empty array gives "". A null field is appended as
    // "null", and '|' inside a field is not escaped, so {"a|b", "c"} and {"a", "b|c"} produce the
    // same key.
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < pFields.length; i++) {
      if (i != 0)
        sb.append("|");
      sb.append(pFields[i]);
    }

    return sb.toString();
  }
}
