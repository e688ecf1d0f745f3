package atg.repository.search.indexing;

import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.transaction.TransactionManager;

/**
 * Finds or creates items of the configured item descriptor that link a config path and content id
 * to a repository path. An in-memory cache is checked before the repository.
 */
public class ConfigAndRepositoryPersister extends GenericService {
  /** Class version */
  public static String CLASS_VERSION =
      "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ConfigAndRepositoryPersister.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------------
  // ---------------------------------------------------------------------------
  //
  // Fields
  //
  // ---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  // the name of the item descriptor used by this persister to persist matching configPath, contentId
  // repositoryPath info
  private String mItemDescriptorName = "configAndRepository";

  // the repository for this persister
  private Repository mRepository;

  // the name of the id property for items of item descriptor <code>mItemDescriptorName</code>
  private String mIdPropertyName = "id";

  // the name of the configPath for items of item descriptor <code>mItemDescriptorName</code>
  private String mConfigPathPropertyName = "configPath";

  // the name of the repositoryPath property for items of item descriptor <code>mItemDescriptorName</code>
  private String mRepositoryPathPropertyName = "repositoryPath";

  // the name of the contentId property for items of item descriptor <code>mItemDescriptorName</code>
  private String mContentIdPropertyName = "contentId";
  
  /**
   * Two-level cache keyed first by configPath + ":" + contentId, then by repository path. Example:
   * ("/atg/test/MyIOC", "cs0", "/atg/test/MyRepo1") is stored in the map for "/atg/test/MyIOC:cs0"
   * under "/atg/test/MyRepo1". Entries live until clearCache or a delete for the same config path and content id.
   */
  private Map<String, Map<String, RepositoryItem>> mConfigAndRepositoryCache = new HashMap<String, Map<String, RepositoryItem>>();
  

  //---------------------------------------------------------------------------
  // package private
  // transaction manager
  TransactionManager mTransactionManager;

  // the search (RQL) statement for retrieving an existing 'configAndRepository' item based on configPath, repositoryPath and contentId
  RqlStatement mConfigAndRepositorySearchStatement;

  //the search RQL statement used to determine association between configAndRepository and
  // config path and contentId;
  RqlStatement mConfigAndContentIdSearchStatement;
  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  //
  // Properties
  //
  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------

  /**
   * @param pTransactionManager
   */
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  /**
   * @return the transactionManager
   */
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  /**
   * @param pConfigAndRepositorySearchStatement
   *          the mConfigAndRepositorySearchStatement to set
   */
  public void setConfigAndRepositorySearchStatement(RqlStatement pConfigAndRepositorySearchStatement) {
    mConfigAndRepositorySearchStatement = pConfigAndRepositorySearchStatement;
  }

  /**
   * @return the mConfigAndRepositorySearchStatement
   */
  public RqlStatement getConfigAndRepositorySearchStatement() {
    return mConfigAndRepositorySearchStatement;
  }

  /**
   * @param pConfigAndContentIdSearchStatement
   *          the mConfigAndContentIdSearchStatement to set
   */
  public void setConfigAndContentIdSearchStatement(RqlStatement pConfigAndContentIdSearchStatement) {
    mConfigAndContentIdSearchStatement = pConfigAndContentIdSearchStatement;
  }

  /**
   * @return the mConfigAndContentIdSearchStatement
   */
  public RqlStatement getConfigAndContentIdSearchStatement() {
    return mConfigAndContentIdSearchStatement;
  }

  /**
   * @param pItemDescriptorName
   *          the mItemDescriptorName to set
   */
  public void setItemDescriptorName(String pItemDescriptorName) {
    mItemDescriptorName = pItemDescriptorName;
  }

  /**
   * @return the mItemDescriptorName
   */
  public String getItemDescriptorName() {
    return mItemDescriptorName;
  }

  /**
   * @param pRepository
   *          the mRepository to set
   */
  public void setRepository(Repository pRepository) {
    mRepository = pRepository;
  }

  /**
   * @return the mRepository
   */
  public Repository getRepository() {
    return mRepository;
  }

  /**
   * @param pIdPropertyName
   *          the mIdPropertyName to set
   */
  public void setIdPropertyName(String pIdPropertyName) {
    mIdPropertyName = pIdPropertyName;
  }

  /**
   * @return the mIdPropertyName
   */
  public String getIdPropertyName() {
    return mIdPropertyName;
  }

  /**
   * @param pConfigPathPropertyName
   *          the mConfigPathPropertyName to set
   */
  public void setConfigPathPropertyName(String pConfigPathPropertyName) {
    mConfigPathPropertyName = pConfigPathPropertyName;
  }

  /**
   * @return the mConfigPathPropertyName
   */
  public String getConfigPathPropertyName() {
    return mConfigPathPropertyName;
  }

  /**
   * @param pContentIdPropertyName
   *          the mContentIdPropertyName to set
   */
  public void setContentIdPropertyName(String pContentIdPropertyName) {
    mContentIdPropertyName = pContentIdPropertyName;
  }

  /**
   * @return the mContentIdPropertyName
   */
  public String getContentIdPropertyName() {
    return mContentIdPropertyName;
  }

  /**
   * @param pRepositoryPathPropertyName
   *          the mRepositoryPathPropertyName to set
   */
  public void setRepositoryPathPropertyName(String pRepositoryPathPropertyName) {
    mRepositoryPathPropertyName = pRepositoryPathPropertyName;
  }

  /**
   * @return the mRepositoryPathPropertyName
    */
   public String getRepositoryPathPropertyName() {
      return mRepositoryPathPropertyName;
    }

  
   /**
   * @param pConfigPath - nonnull
   * @param pContentId - possibly null
   * @param pRepositoryPath
   * 
   * @return the associated repository item.
   * @throws IndexingException
   */
  public synchronized RepositoryItem getConfigAndRepositoryItem (String pConfigPath, String pContentId, String pRepositoryPath)
      throws IndexingException {
    RepositoryItem riFound;
    // A null content id concatenates as the text "null", so the key is still built.
    String key = pConfigPath+":"+pContentId;
    Map<String, RepositoryItem> riMap = mConfigAndRepositoryCache.get(key);
    // The inner map is created on first use of a config/content pair. The method is synchronized,
    // so this check-then-put is not interleaved between callers.
    if (riMap == null) {
      riMap = new HashMap<String, RepositoryItem>();
      mConfigAndRepositoryCache.put(key, riMap);
    }

    riFound = riMap.get(pRepositoryPath);
    // A cache miss goes to the repository. The item found or created is cached, so later calls for
    // the same triple skip the query.
    if (riFound == null) {
      riFound = createConfigAndRepository(pConfigPath, pContentId, pRepositoryPath);
      riMap.put(pRepositoryPath, riFound);
    }

    return riFound;
  }
  
  /**
   * @param pConfigPath -defined
   * @param pContentId -possibly null
   * @param pRepositoryPath
   * 
   * @return the repository item that was either created or found that matches the given values.
   * @throws IndexingException
   */
  protected RepositoryItem createConfigAndRepository(final String pConfigPath,
                                        final String pContentId,
                                        final String pRepositoryPath) throws IndexingException{
    // first search to see if such an item already exists, create right here.
    return (RepositoryItem) new TransactionUtil.IndexingTransactionAction() {
      @Override
      protected Object doInTransaction() throws IndexingException {
        try {
          // The repository must be a MutableRepository. The cast comes before the search, so a
          // non-mutable repository fails even when a matching item exists.
          MutableRepository mrepository = (MutableRepository) getRepository();
          RepositoryView view = getRepository().getView(getItemDescriptorName());
          // The argument order must match the parameter positions of the configured search
          // statement: config path, content id, repository path.
          Object[] args = new Object[] { pConfigPath, pContentId, pRepositoryPath };

          RepositoryItem[] itemsFound = getConfigAndRepositorySearchStatement().executeQuery(view, args);

          // When several items match, only the first is used and the others are left in place.
          if (itemsFound != null && itemsFound.length > 0) {
            // the first matched item is returned
            return itemsFound[0];
          }

          // search found no item, create new one.
          MutableRepositoryItem riNew = mrepository.createItem(getItemDescriptorName());
          // The new item gets exactly the three values searched for, so a later search with the
          // same arguments finds it.
          riNew.setPropertyValue(getConfigPathPropertyName(), pConfigPath);
          riNew.setPropertyValue(getContentIdPropertyName(), pContentId);
          riNew.setPropertyValue(getRepositoryPathPropertyName(), pRepositoryPath);

          mrepository.addItem(riNew);

          return riNew;
        } catch (RepositoryException e) {
          // Repository failures leave the transaction action as IndexingException.
          throw new IndexingException(e);
        }
      }
    }.doWithTransaction(getTransactionManager());

  }

  /**
   * Matches on config path and content id only, so items for every repository path are returned.
   * The argument order must match the statement.
   */
  protected RepositoryItem []
      getMatchingConfigAndRepositoryItems(String pConfigPath,
                                          String pContentId) throws RepositoryException {
    RqlStatement rqlStatement = getConfigAndContentIdSearchStatement();
    RepositoryView view = getRepository().getView(getItemDescriptorName());
    Object args[] = new Object[] { pConfigPath, pContentId };
    return rqlStatement.executeQuery(view, args);
  }
  
  /**
   * @param pConfigPath
   * @param pContentId
   * 
   * @return the set of repositoryId of 'configAndRespoitory' item to be deleted
   * @throws IndexingException
   */
  public Set<String> deleteMatchingConfigAndRepositoryItems(final String pConfigPath,
                                               final String pContentId) throws IndexingException {

    // Returns the ids of removed items. The set is empty when nothing matches or the query returns
    // null.
    return (Set<String>) new TransactionUtil.IndexingTransactionAction() {
      @Override
      protected Object doInTransaction() throws IndexingException {

        Set<String> deletedIds = new HashSet<String>();

        try {
          RepositoryItem[] itemsFound = getMatchingConfigAndRepositoryItems(pConfigPath, pContentId);

          if (itemsFound != null) {
            MutableRepository mrepository = (MutableRepository) getRepository();

            // Each id is recorded just before its item is removed. A failure on any removal
            // discards the set and throws IndexingException.
            for (RepositoryItem ri : itemsFound) {
              deletedIds.add(ri.getRepositoryId());
              vlogDebug("deleteConfigAndRepository() removing item: {0} ", new Object[] { ri });
              mrepository.removeItem(ri.getRepositoryId(), getItemDescriptorName());
            }
            synchronized (ConfigAndRepositoryPersister.this) {
              mConfigAndRepositoryCache.remove(pConfigPath + ":" + pContentId);
            }
          }
          return deletedIds;
        } catch (RepositoryException e) {
          throw new IndexingException(e);
        }
      }
    }.doWithTransaction(getTransactionManager());

  }
  
  /**
   * Empties the cache, so the next lookup for each triple queries the repository again and may
   * create a new item.
   */
  public synchronized void clearCache() {
    mConfigAndRepositoryCache.clear();
  }
  
  /**
   * Looks up two sample items that differ only in the repository path.
   *
   * @return the item for the second repository path
   * @throws IndexingException
   */
  public RepositoryItem test() throws IndexingException {
    
    // Both calls share config path and content id, so they use the same inner cache map under
    // different repository paths.
    RepositoryItem item = getConfigAndRepositoryItem("/atg/test/MyIOC", "cs0", "/atg/test/MyRepo1");
    item = getConfigAndRepositoryItem("/atg/test/MyIOC", "cs0", "/atg/test/MyRepo2");

    return item;
  }

}
