package atg.repository.search.indexing;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.Nucleus;
import atg.nucleus.PostStartupAction;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryUtils;
import atg.repository.RepositoryView;
import atg.service.dynamo.LangLicense;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
  * This is a utility class used by Spiders to persist and manage state
  * between crawls - especially in regards to incremental crawls.
  *  The key operations are:<BR>
  * 
  *  <OL>
  *  <LI>The persister keeps track of the generation for each Config and Content ID pair.
  * 
  * <LI>If two servers are both running a Config and ContentID pair at
  * the same time, it is important that they claim unique generations
  * for incremental indexing.
  * 
  *  <LI>It keeps track of the last full and last incremental
  * indexings.
  * </OL>
  *  This class is NOT intended to be a public API. Calls from outside
  * this package to ConfigStatePersister or ConfigState are not
  * supported or expected to be stable between releases.
  *  <p> The name of the repository item descriptor is specified in the
  * ConfigStatePersister service Nucleus configuration file.
  *  <p> Three main String properties must be defined in the repository
  * item descriptor:
  * 
  * <OL>
  *  <LI><EM> Configuration Path property name. </EM> The name of the
  * property that contains the Configuration Path. It can be set using
  * the <i> configPathPropertyName </i> property.
  * 
  *  <LI><EM> Generation property name. </EM> The name of the property
  * that contains the crawl generation. It can be set using the <i>
  * generationPropertyName </i> property.
  * 
  *  <LI><EM> Unique Server Id property name. </EM> The name of the
  * property that contains the unique server id. The unique server id
  * consists of the session ID address hostname, a ":", and the
  * session ID port. It can be set using the <i>
  * uniqueServerIdPropertyName </i> property.
  * </OL>
  *  <p> A repository-level lock (aka write-lock) is required when
  * updating items in the repository item descriptor. If multiple items
  * can be updated within a single method invocation, that "whole"
  * update operation is locked.
  */
public class ConfigStatePersister 
  extends RepositoryLockingService 
  implements PostStartupAction
{
  //-----------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ConfigStatePersister.java#4 $$Change: 1179550 $";

  //-----------------------------------
  static final String MY_RESOURCE_NAME = 
    "atg.repository.search.indexing.Resources";
  /**
   * Loaded once when the class is initialised, using the licensed default locale. A missing bundle
   * fails class loading.
   */
  static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-----------------------------------
  static final String CLAIMED_LOCK = 
    "atg.repository.search.indexing.ConfigStatePersister.ClaimedLock";

  /** The value stored in the unique server id property when no server owns the configuration. */
  static final String NULL_STRING = "__NULL__";
  ///////////////////////////////////////////////////////////////////////////
  //
  // A cached copy of the ItemDescriptor name for the item that
  // contains the Configuration paths and generations
  //
  String mItemDescriptorName = null;
  
  //------------------------------------
  /**
     *  A cached copy of the ItemDescriptor for the item that contains
     * the Configuration paths and generations
     */
  RepositoryItemDescriptor mItemDescriptor;
  
  //-------------------------------------
  /**
    * The unique server identifier. This is stored in the repository
    * item connected to a Configuration Path.
    */
  String mUniqueServerId;
    
  /**
     * The cached value of #getSessionIdAddress().
     */
  InetAddress mSessionIdAddress;
    
  /**
     * The cached value of #getSessionIdPort().
     */
  int mSessionIdPort;
    
  /**
     * The cached value for {@link #getLocalHost()}.
     */
  InetAddress mLocalHost;
    
  /**
     * The property name of the generation value to use, e.g. <i> generation
     * </i> if this property exists on the {@link #getItemDescriptor() item
     * descriptor}.
     * 
     * @see    #setGenerationPropertyName
     * @see    #getGenerationPropertyName
     */
  String mGenerationPropertyName = "generation";
  
  //-----------------------------------
  /**
     * The property name of the claimed generation value to use, e.g. <i>
     * claimedGeneration </i> if this property exists on the {@link
     * #getItemDescriptor() item descriptor}.
     */
  String mClaimedGenerationPropertyName = "claimedGeneration";
  
  //-----------------------------------
  /**
     * The property name of the path to use, e.g. <i> configPath </i> if this
     * property exists on the {@link #getItemDescriptor() item descriptor}.
     * 
     * @see    #setConfigPathPropertyName
     * @see    #getConfigPathPropertyName
     */
  String mConfigPathPropertyName = "configPath";
  //
  // Configuration of database properties
  //
  /** The property name of the Content Id property. */
  String mContentIdPropertyName = "contentId";
  
  //-----------------------------------
  /**
     * The property name of the unique server id property, e.g. <i>
     * uniqueServerId </i> to store the unique server id corresponding to a
     * Configuration Path generation. Note, that "null" or this property does
     * not exist, the Configuration Path is not currently claimed.
     * 
     * @see    #setUniqueServerIdPropertyName
     * @see    #getUniqueServerIdPropertyName
     */
  String mUniqueServerIdPropertyName = "uniqueServerId";
  
  //-----------------------------------
  /**
    * The property name of the <i> last activity </i> property.
    * 
    * @see    #setLastActivityPropertyName
    * @see    #getLastActivityPropertyName
    */
  String mLastActivityPropertyName = "lastActivity";
  
  //-----------------------------------
  /**
    * The property name of the <i> last full index </i> property.
    * 
    * @see    #setLastFullIndexPropertyName
    * @see    #getLastFullIndexPropertyName
    */
  String mLastFullIndexPropertyName = "lastFullIndex";
  
  //-----------------------------------
  /**
    * The property name of the <i> last incremental index </i> property.
    * 
    * @see    #setLastIncrementalIndexPropertyName
    * @see    #getLastIncrementalIndexPropertyName
    */
  String mLastIncrementalIndexPropertyName = "lastIncrementalIndex";


  //-----------------------------------
  /**
    * The property name of the database property that keeps track of the
    * next crawl generation (used for incremental updates).
    */
  String mNextIncrementalGenerationPropertyName = 
    "nextIncrementalGeneration";

  //-----------------------------------
  /**
    * The timeout value in milliseconds. After this value without
    * activity, the claim on a Configuration Path generation is
    * considered timed out. <b> Default 10 minutes </b>
    */
  long mTimeOutMsecs = 10 * 60 * 1000;

  //-----------------------------------
  /**
    * A short amount of time (or zero seconds) to prevent two or more
    * servers from crawling the same content for each incremental update.
    * This value is added to the end of "claimAndIncrementGeneration()".
    * It is also the refresh interval of the current generation cache.
    */
  long mRefreshCurrentGenerationMsecs = 10000;

  //-----------------------------------
  /**
    * A cache of configuration path generation information.
    */
  Map<String, GenerationAndLastUpdated> mConfigPathToGenerationAndLastUpdated = 
    new HashMap<String, GenerationAndLastUpdated>();

  //---------------------------
  // property: UseConfigurationClaims
  /**
     * Should we enforce that configurations be owned only by the
     * owner that created them?
     */
  boolean mUseConfigurationClaims = false;

  //-----------------------------------------------------------------------
  /** Get the name of the repository item descriptor. */
  public String getItemDescriptorName() {
    return mItemDescriptorName;
  }

  /** Set the name of the repository item descriptor. */
  public void setItemDescriptorName(String pItemDescriptorName) {
    mItemDescriptorName = pItemDescriptorName;
  }

  /** Get the repository item descriptor for this service. */
  public RepositoryItemDescriptor getItemDescriptor() {
    return mItemDescriptor;
  }

  //-----------------------------------------------------------------------

  /**
    * Sets the property name for the path property.
    * 
    * @see    #getConfigPathPropertyName
    */
  public void setConfigPathPropertyName(String pConfigPathPropertyName) {
    mConfigPathPropertyName = pConfigPathPropertyName;
  }

  //-----------------------------------------------------------------------
  /**
    * Gets the property name for the path property.
    * 
    * @see    #setConfigPathPropertyName
    */
  public String getConfigPathPropertyName() {
    return mConfigPathPropertyName;
  }

//-----------------------------------------------------------------------
  /** Sets the property name for the Content ID property. */
  public void setContentIdPropertyName(String pContentIdPropertyName) {
    mContentIdPropertyName = pContentIdPropertyName;
  }

  //-----------------------------------------------------------------------
  /** Gets the property name for the Content ID property. */
  public String getContentIdPropertyName() {
    return mContentIdPropertyName;
  }

  //---------------------------
  // property: GenerationPropertyName
  public void setGenerationPropertyName(String pGenerationPropertyName) {
    this.mGenerationPropertyName = pGenerationPropertyName;
  }

  //-----------------------------------------------------------------------
  /**
    * Gets the property name for the Generation property.
    * 
    * @see    #setGenerationPropertyName
    */
  public String getGenerationPropertyName() {
    return mGenerationPropertyName;
  }

  //---------------------------
  // property: UniqueServerIdPropertyName
  public void setUniqueServerIdPropertyName(
                                            String pUniqueServerIdPropertyName)
  {
    this.mUniqueServerIdPropertyName = pUniqueServerIdPropertyName;
  }

  //-----------------------------------------------------------------------
  /**
    * Gets the property name for the Server ID property.
    * 
    * @see    #setUniqueServerIdPropertyName
    */
  public String getUniqueServerIdPropertyName() {
    return mUniqueServerIdPropertyName;
  }

  //---------------------------
  // property: LastActivityPropertyName
  public void setLastActivityPropertyName(String pLastActivityPropertyName) {
    this.mLastActivityPropertyName = pLastActivityPropertyName;
  }

  //-----------------------------------------------------------------------
  /**
    * Gets the property name for the Last Activity property.
    * 
    * @see    #setLastActivityPropertyName
    */
  public String getLastActivityPropertyName() {
    return mLastActivityPropertyName;
  }

  //---------------------------
  // property: LastFullIndexPropertyName
  public void setLastFullIndexPropertyName(String pLastFullIndexPropertyName)
  {
    this.mLastFullIndexPropertyName = pLastFullIndexPropertyName;
  }

  //-----------------------------------------------------------------------
  /**
    * Gets the property name for the Last Full Index property.
    * 
    * @see    #setLastFullIndexPropertyName
    */
  public String getLastFullIndexPropertyName() {
    return mLastFullIndexPropertyName;
  }

  //---------------------------
  // property: LastIncrementalIndexPropertyName
  public void setLastIncrementalIndexPropertyName(
                                                  String pLastIncrementalIndexPropertyName)
  {
    this.mLastIncrementalIndexPropertyName = pLastIncrementalIndexPropertyName;
  }

  //-----------------------------------------------------------------------
  /**
    * Gets the property name for the Last Incremental Index property.
    * 
    * @see    #setLastIncrementalIndexPropertyName
    */
  public String getLastIncrementalIndexPropertyName() {
    return mLastIncrementalIndexPropertyName;
  }

  //-----------------------------------------------------------------------
  /**
    * Set the value of the property TimeOutMsecs. 
    */
  public void setTimeOutMsecs(long pTimeOutMsecs) {
    mTimeOutMsecs = pTimeOutMsecs;
  }

  //-----------------------------------------------------------------------
  /** Get the value of the property TimeOutMsecs. */
  public long getTimeOutMsecs() {
    return mTimeOutMsecs;
  }

  //-----------------------------------------------------------------------
  /**
    * Set the value of the property RefreshCurrentGenerationMsecs.
    * 
    * @see    #getRefreshCurrentGenerationMsecs
    * @see    #claimAndIncrementGeneration
    */
  public void setRefreshCurrentGenerationMsecs(
    long pRefreshCurrentGenerationMsecs)
  {
    mRefreshCurrentGenerationMsecs = pRefreshCurrentGenerationMsecs;
  }

  //-----------------------------------------------------------------------
  /**
    * Get the value of the property RefreshCurrentGenerationMsecs. 
    */
  public long getRefreshCurrentGenerationMsecs() {
    return mRefreshCurrentGenerationMsecs;
  }

  //-----------------------------------------------------------------------
  /**
    * Sets the property name for the claimed generation property.
    * 
    * @see    #getClaimedGenerationPropertyName
    */
  public void setClaimedGenerationPropertyName(
                                               String pClaimedGenerationPropertyName)
  {
    mClaimedGenerationPropertyName = pClaimedGenerationPropertyName;
  }

  //---------------------------
  // property: ClaimedGenerationPropertyName
  /**
    * Gets the property name for the claimed generation property.
    * 
    * @see    #setClaimedGenerationPropertyName
    */
  public String getClaimedGenerationPropertyName() {
    return mClaimedGenerationPropertyName;
  }

  //---------------------------
  // property: NextIncrementalGenerationPropertyName

  //-----------------------------------------------------------------------
  /**
    * The setter method for the property: the next incremental generation.
    */
  public void setNextIncrementalGenerationPropertyName(
    String pNextIncrementalGenerationPropertyName)
  {
    mNextIncrementalGenerationPropertyName = 
    pNextIncrementalGenerationPropertyName;
  }

  //---------------------------
  /**
    * The getter method for the property: the next incremental
    * generation property.
    * 
    * @see    #setNextIncrementalGenerationPropertyName
    */
  public String getNextIncrementalGenerationPropertyName() {
    return mNextIncrementalGenerationPropertyName;
  }


    /**
     * Gets the unique server id. The unique server id consists of the session
     * ID address hostname, a ":", and the session ID port.
     * 
     * @return the server id.
     */
  public String getUniqueServerId() {
    // The id is built once and cached. Session address or port changes made after the first call
    // do not change it.
    if (mUniqueServerId == null) {
      InetAddress addr = getSessionIdAddress();
      if (addr == null) {
        addr = getLocalHost();
      }
      // The host name of the session address, or of the local host when none is set, joined with
      // the session port. A port that was never set appears as 0.
      mUniqueServerId = addr.getHostName() + ":" + getSessionIdPort();
    }
    return mUniqueServerId;
  }

    /**
     * Gets the session ID Address.
     * 
     * @return the address or null.
     */
    public InetAddress getSessionIdAddress () {
        return mSessionIdAddress;
    }

    /**
     * Sets the session ID Address.
     * 
     * @param pSessionIdAddress the address or null.
     */
    public void setSessionIdAddress (InetAddress pSessionIdAddress) {
        mSessionIdAddress = pSessionIdAddress;
    }

    /**
     * Gets the session ID Port.
     * 
     * @return the port.
     */
    public int getSessionIdPort () {
        return mSessionIdPort;
    }

    /**
     * Sets the session ID Port.
     * 
     * @param pSessionIdPort the port.
     */
    public void setSessionIdPort (int pSessionIdPort) {
        mSessionIdPort = pSessionIdPort;
    }

    /**
     * Gets the localhost address. Logs an error if it cannot
     * find the name of the localhost.
     * 
     * @return the host.
     */
    public synchronized InetAddress getLocalHost () {
        // A failed lookup leaves mLocalHost null. The error is logged and the lookup is retried on
        // the next call.
        if (mLocalHost == null) {
            try {
                mLocalHost = InetAddress.getLocalHost();
            } catch (UnknownHostException exc) {
                if (isLoggingError ()) {
                    logError (ResourceUtils.getMsgResource ("errorUnableToGetLocalhost", MY_RESOURCE_NAME, sResourceBundle));
                }
            }
        }
        return mLocalHost;
    }
    /**
     * Should we enforce that configurations be owned only by
     * the owner that created them?
     */
  public void setUseConfigurationClaims(boolean pUseConfigurationClaims) 
  {
    mUseConfigurationClaims = pUseConfigurationClaims;
  }

  public boolean isUseConfigurationClaims() 
  {
    return mUseConfigurationClaims;
  }

  /**
   * Builds the composite item id from the two values, in the order the item descriptor's composite
   * key expects. The item descriptor must have been loaded by doStartService before this is
   * called.
   */
  public String encodeKey(String pConfigPath,
                          String pContentId)
    throws RepositoryException 
  {
    return getItemDescriptor().
      encodeCompositeKey(new String[]{pConfigPath,
                                      pContentId});
  }

  /**
   * Read-only callers can also create a row here, because a missing pair is always added before it
   * is returned.
   */
  protected RepositoryItem
    getItemForConfig(String pConfigPath,
                     String pContentId,
                     boolean pMutable)
    throws RepositoryException 
  {
    // The key must be built the same way every time: config path first, then content id.
    String key = encodeKey(pConfigPath, pContentId);

    Object itemForUpdate;
    if (pMutable) {
      itemForUpdate =
        getRepository().getItemForUpdate(key,
                                         getItemDescriptorName());

    }
    else {
      itemForUpdate =
        getRepository().getItem(key, getItemDescriptorName());
    }

    if (itemForUpdate == null) {
      // A missing pair is created on first access with generation 0 and next incremental
      // generation 0, then fetched again in the requested mode. A first full claim therefore gets
      // 0 and stores generation 1.
      MutableRepositoryItem itemNew =
        getRepository().createItem(key,
                                   getItemDescriptorName());
      itemNew.setPropertyValue(getGenerationPropertyName(),
                               new Integer(0));
      itemNew.setPropertyValue(getNextIncrementalGenerationPropertyName(),
                               new Integer(0));
      getRepository().addItem(itemNew);
      if (pMutable) {
        itemForUpdate =
          getRepository().getItemForUpdate(key,
                                           getItemDescriptorName());

      }
      else {
        itemForUpdate =
          getRepository().getItem(key,
                                  getItemDescriptorName());
      }
    }

    return (RepositoryItem)itemForUpdate;
  }

  /**
     * Gets the current Generation stored on the Configuration Path.
     */
  public int getGenerationForConfig(String pConfigPath,
                                    final String pContentId)
    throws IndexingException 
  {
    final String strConfigPath = pConfigPath;

    // Do work between beginTransaction..commitTransaction calls
    Integer intResult = (Integer)new IndexingReadLockedTransactionAction(this) {
      public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ConfigStatePersister.java#4 $$Change: 1179550 $";
      @Override protected Object doInTransaction() throws IndexingException {
        try {
          RepositoryItem item;

          item = getItemForConfig(strConfigPath,
                                  pContentId,
                                  false);

          // Read under the repository read lock, so it sees either the state before or after a
          // concurrent claim, not a mix.
          Integer intGeneration = (Integer)item.getPropertyValue(getGenerationPropertyName());

          return intGeneration;
        }
        catch (RepositoryException e) 
        {
          throw new IndexingException
            (ResourceUtils.getMsgResource("exceptionGettingGenerationForConfigPath",
                                          MY_RESOURCE_NAME,
                                          sResourceBundle,
                                          new Object[]{pConfigPath,
                                                       pContentId}), e);
        }
      };
    }.doWithTransaction(getTransactionManager());

    // A newly created pair returns 0, since getItemForConfig stores generation 0 on creation.
    return intResult.intValue();
  }

    /**
     * Gets the Generation stored on the Configuration Path to use for
     * incremental crawling.
     * 
     * @param pOutputConfig the IndexingOutputConfig to get the
     * incremental generation for.
     * @return the generation
     */
  public int getGenerationForIncremental(IndexingOutputConfig pOutputConfig,
                                         String pContentId) 
  {
    int claimedGeneration = -1;
    String strConfigPath = pOutputConfig.getAbsoluteName();
    
    try {
      RepositoryItem itemFound = getItemForConfig(strConfigPath,
                                                  pContentId,
                                                  false);
      
      Integer intNextIncrementalGeneration = (Integer)itemFound.getPropertyValue(getNextIncrementalGenerationPropertyName());
      Integer intGeneration = (Integer)itemFound.getPropertyValue(getGenerationPropertyName());
      int iGeneration = intGeneration.intValue();
      // A forced start generation is honoured only when it is not -1 and not above the current
      // generation. Any other forced value falls through to the stored next incremental
      // generation.
      if (pOutputConfig != null 
        && 
        pOutputConfig.getForceIncrementalIndexingFromGeneration() 
        != 
        -1 
        && 
        pOutputConfig.getForceIncrementalIndexingFromGeneration() 
        <= 
        iGeneration)
      {
        claimedGeneration = pOutputConfig.getForceIncrementalIndexingFromGeneration();
      }
      else {
        claimedGeneration = intNextIncrementalGeneration.intValue();
      }
      
      // Don't do an incremental generation 
      // if claimedGeneration doesn't equal the current generation
      // of the configuration path
      if (claimedGeneration != iGeneration) {
        claimedGeneration = -1;
      }
    }

    catch (RepositoryException e) {
      // Do nothing, not owned,
      // so the generation should always be -1
    }

    return claimedGeneration;
  }

  /**
     * Updates the {@link #getLastActivityPropertyName last activity timestamp}
     * on the Configuration Path generations.
     * 
     * @param pConfigPath     the path of the Configuration which to update the {@link
     * #getLastActivityPropertyName last activity timestamp}
     * @param pGeneration     the generation for which to update the {@link
     * #getLastActivityPropertyName last activity timestamp}
     */
  public void updateLastActivityTime(String pConfigPath,
                                     String pContentId,
                                     final int pGeneration)
    throws IndexingException 
  {
    // Stamps the current time. Callers should call this more often than timeOutMsecs, or other
    // servers may take over the claim.
    updateLastActivityTime(pConfigPath,
                           pContentId,
                           pGeneration,
                           System.currentTimeMillis());
  }

    /**
     * Updates the {@link #getLastActivityPropertyName last activity timestamp}
     * on the Configuration Path generations.
     * 
     * @param pConfigPath     the path of the Configuration which to update the {@link
     * #getLastActivityPropertyName last activity timestamp}
     * @param pGeneration     the generation for which to update the {@link
     * #getLastActivityPropertyName last activity timestamp}
     * @param pLastActivityTime the last activity time in milliseconds since
     * January 1, 1970, 00:00 or the return value of
     * {@link System#currentTimeMillis()}/
     */
  public void updateLastActivityTime(String pConfigPath,
                                     String pContentId,
                                     final int pGeneration,
                                     final long pLastActivityTime)
    throws IndexingException 
  {
    final String strConfigPath = pConfigPath;
    // Do work between beginTransaction..commitTransaction calls
    new IndexingWriteLockedTransactionAction(this) {
      public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ConfigStatePersister.java#4 $$Change: 1179550 $";
      @Override protected Object doInTransaction() throws IndexingException {
        try {
          MutableRepositoryItem item;
          item = (MutableRepositoryItem)getItemForConfig(strConfigPath,
                                                         pContentId,
                                                         true);

          // A null claimed generation means the claim was released, so a heartbeat from a finished
          // or timed-out run changes nothing.
          Integer intGeneration = (Integer)item.getPropertyValue(getClaimedGenerationPropertyName());

          // Null property is okay since
          // it means the ConfigurationPath generation is not owned by anyone
          if (intGeneration == null) 
          {
            if (isLoggingDebug()) {
              logDebug("Not updating item "
                       + pConfigPath + ":" + pContentId
                       + " because generation is no longer claimed.");
            }
            return null;
          }

          int iGeneration = intGeneration.intValue();
          // The heartbeat is ignored when the claimed generation differs from the caller's
          // generation. A stale run therefore cannot keep a newer claim alive.
          if (iGeneration != pGeneration) 
          {
            if (isLoggingWarning()) {
              logWarning(ResourceUtils.getMsgResource("updateLastActivityGenerationMismatch",
                                                      MY_RESOURCE_NAME,
                                                      sResourceBundle,
                                                      new Object[]{new Integer(iGeneration),
                                                                   new Integer(pGeneration)}));
            }
            return null;
          }
            
          String strUniqueServerId = (String)item.getPropertyValue(getUniqueServerIdPropertyName());
          // The activity time is written when this server owns the pair or when the owner is the
          // sentinel value. A pair owned by another server is left as is.
          if (!getUniqueServerId().equals(strUniqueServerId) 
              &&
              !strUniqueServerId.equals(NULL_STRING)) 
          {
            if (isLoggingWarning()) {
              logWarning(ResourceUtils.getMsgResource("dontOwnConfiguration",
                                                      MY_RESOURCE_NAME,
                                                      sResourceBundle,
                                                      new Object[]{strUniqueServerId}));
            }
            return null;
          }
          else {
            item.setPropertyValue(getLastActivityPropertyName(), new Date(pLastActivityTime));
          }
        }
        catch (RepositoryException e) {
          throw new IndexingException( ResourceUtils.getMsgResource("exceptionGettingGenerationForConfigPath",
                                                                    MY_RESOURCE_NAME,
                                                                    sResourceBundle,
                                                                    new Object[]{pConfigPath,
                                                                                 pContentId}), e);
        }
        return null;
      };
    }.doWithTransaction(getTransactionManager());

 }

    /**
     * Gets the next available generation and increments the counter for the Configuration Path
     * generations.
     * <p>
     * At the end of this method, the calling thread sleeps for
     * {@link #getRefreshCurrentGenerationMsecs}.
     * 
     * @param pConfigPath                     the configuration path to get the generation for
     * @param pForIncrementalUpdate           are we doing an incremental update or a full index?
     * @param pUseConfigurationClaims Should we enforce that configurations be
     * owned only by the * owner that created them?
     * @param pIOC                            the IndexingOutputConfig for this request, if non-null we will
     * check it for forcing an incremental index of a particular generation?
     * @throws IndexingException               cannot connect to the database or otherwise
     * manipulate the database.
     * @throws ConfigurationClaimedIndexingException Thrown if we cannot indexor otherwise begin crawling,
     * because a configuration path is already claimed
     */

  public int claimAndIncrementGeneration(String pConfigPath,
                                         String pContentId,
                                         boolean pForIncrementalUpdate,
                                         final boolean pUseConfigurationClaims,
                                         final IndexingOutputConfig pIOC)
    throws IndexingException,
           ConfigurationClaimedIndexingException 
  {
    final String strConfigPath = pConfigPath;
    // Do work between beginTransaction..commitTransaction calls
    Integer intResult
     = (Integer)new IndexingWriteLockedTransactionAction(this) {
      // Runs under the repository write lock held by the enclosing transaction action. That keeps
      // the read of owner, generation and next generation and the update below from interleaving
      // with another claim.
      public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ConfigStatePersister.java#4 $$Change: 1179550 $";
      @Override protected Object doInTransaction() throws IndexingException {
        // Claims are enforced when either the caller asks for it or the component's
        // useConfigurationClaims property is set. The same rule applies in completedIndex.
        boolean bUseConfigurationClaims
          = pUseConfigurationClaims || isUseConfigurationClaims();
        int claimedGeneration;

        try {
          RepositoryItem itemFound
            = getItemForConfig(strConfigPath,
                               pContentId,
                               true);
          String strUniqueServerId
            = (String)itemFound.getPropertyValue(getUniqueServerIdPropertyName());
          Integer intNextIncrementalGeneration
            = (Integer)itemFound.getPropertyValue(getNextIncrementalGenerationPropertyName());
          Integer intGeneration
            = (Integer)itemFound.getPropertyValue(getGenerationPropertyName());

          int iGeneration = intGeneration.intValue();
            
          boolean bShouldClaim = false;
          // The claim checks run in this order: unowned (null or the sentinel), then timed out,
          // then owned by this server, then owned by another server. The timeout check comes
          // before the self-owner check, so a stale claim of this server is retaken even when
          // claims are enforced.
          if (strUniqueServerId == null 
              ||
              strUniqueServerId.equals(NULL_STRING)) 
          {
            bShouldClaim = true;
          }
          else if (hasTimedOut(itemFound)) {
            if (isLoggingDebug()) {
              logDebug("Found timed out configuration "
                       + pConfigPath
                       + ", content ID:" + pContentId
                       + ", previously claimed by "
                       + strUniqueServerId);
            }
            bShouldClaim = true;
          }
          else if (getUniqueServerId().equals(strUniqueServerId)) 
          {
            if (bUseConfigurationClaims) {
              throw new ConfigurationClaimedIndexingException(strUniqueServerId);
            }
            else {
              bShouldClaim = true;

              vlogWarning("Re-claiming configuration lock "
                          + "already owned by this instance", 
                          new Object[]{});
            }
          }
          else if (bUseConfigurationClaims) {
            throw new ConfigurationClaimedIndexingException(strUniqueServerId);
          }
          else {
            bShouldClaim = true;
            vlogWarning("Claiming configuration lock "
                        + "currently owned by server ID \"{0}\"",
                        new Object[]{strUniqueServerId});
          }

          if (bShouldClaim) {
            // The updates go to the item returned by getItemForUpdate and are written by the
            // updateItem call below. All of this happens inside the write-locked transaction.
            MutableRepositoryItem item
             = getRepository().
              getItemForUpdate(encodeKey(strConfigPath,
                                         pContentId),
                               getItemDescriptorName());

            // Mark this Configuration Path as claimed by,
            // when it was claimed
            item.setPropertyValue(getUniqueServerIdPropertyName(),
                                  getUniqueServerId());
            // Claiming restarts the activity clock, so a fresh claim cannot be treated as timed
            // out at once by another server.
            item.setPropertyValue(getLastActivityPropertyName(),
                                  new Date(System.currentTimeMillis()));
            // A full index always claims the current generation. The incremental branches below
            // choose between a forced generation and the stored next incremental one.
            if (!pForIncrementalUpdate) 
            {
              claimedGeneration = iGeneration;
            }
            else if (pIOC != null 
                     && 
                     pIOC.getForceIncrementalIndexingFromGeneration()
                     != 
                     -1 
                     && 
                     pIOC.getForceIncrementalIndexingFromGeneration()
                     <= 
                     iGeneration)
            {
              if (isLoggingDebug()) {
                logDebug("Forcing incremental update from generation "
                         + pIOC.getForceIncrementalIndexingFromGeneration());
              }
              // The forced generation also becomes the stored next incremental generation. That
              // way completedIncrementalIndex sees a match and advances from the forced value.
              claimedGeneration = pIOC.getForceIncrementalIndexingFromGeneration();

              item.setPropertyValue(getNextIncrementalGenerationPropertyName(),
                                    new Integer(claimedGeneration));
              
              // Unset the pIOC so that we don't forever go into
              // an indexing generation that's been completed.
              try {
                // The force setting is reset on the config object so the next claim does not
                // reprocess the same generation. If resetting fails, it is only logged and the
                // claim still stands.
                pIOC.setForceIncrementalIndexingFromGeneration(-1);
              }
              catch (Exception ex) 
              {
                if (isLoggingError()) {
                  logError("Can't set pIOC.setForceIncrementalIndexingFromGeneration back to "
                           + "default value, please reset it to -1 to avoid cyclic indexing", ex);
                }
              }
               
            }
            else {
              // If pForceIncrementalIndexingFromGeneration == -1
              // then use the value of intNextIncrementalGeneration
              if (isLoggingDebug() && pIOC != null) {
                logDebug("Not using pIOC.getForceIncrementalIndexingFromGeneration(), "
                         + "generation to process = " + intNextIncrementalGeneration);
              }
              // This is the stored next incremental generation. It equals the current generation
              // only after a completed full or incremental pass, which is what lets the claim
              // advance the generation.
              claimedGeneration = intNextIncrementalGeneration.intValue();
            }

            // The generation advances only when the claimed value equals the current generation.
            // With generation 5 and next incremental 5, the claim returns 5 and stores 6. A forced
            // claim of 3, or a next incremental of 4, leaves the generation at 5. A full index
            // always claims the current generation, so it always advances it.
            if (claimedGeneration == iGeneration) {
              item.setPropertyValue(getGenerationPropertyName(),
                                    new Integer(iGeneration + 1));
            }

            // Set the claimed generation and update the generation
            item.setPropertyValue(getClaimedGenerationPropertyName(),
                                  new Integer(claimedGeneration));

            getRepository().updateItem(item);

            // The claimed generation is returned, which may be lower than the stored generation
            // when an incremental run was forced or lagging.
            return new Integer(claimedGeneration);
          }
        }
        catch (RepositoryException e) {
          throw new IndexingException
            (ResourceUtils.getMsgResource("exceptionIncrementingGenerationForConfigPath",
                                          MY_RESOURCE_NAME,
                                          sResourceBundle,
                                          new Object[]{pConfigPath,
                                                       pContentId}), e);
        }
        // If we don't want to do the claim, return -1
        return new Integer(-1);
      };
    }.doWithTransaction(getTransactionManager());

    // Sleep for a while to let the previous owner/claimant
    // release the generation
    if (isLoggingDebug()) {
      logDebug("Sleeping for "
               + (getRefreshCurrentGenerationMsecs()/1000)
               + " seconds before "
               + (pForIncrementalUpdate?"incremental":"bulk" ) 
               + " processing of claimed generation: "
               + intResult
               + " for Config: " 
               + pConfigPath
               + " and content ID: "
               + pContentId
               );
    }
    long lStart = System.currentTimeMillis();
    try {
      // The caller waits a full refresh interval after the claim. That is also the lifetime of a
      // current-generation cache entry, so any generation this instance cached before the claim
      // has expired before the caller starts crawling under the claimed generation.
      Thread.sleep(getRefreshCurrentGenerationMsecs());
    }
    catch(ThreadDeath e) {
      throw(e);
    }
    catch(InterruptedException ie) {
      // Sleep out the remainder of the interval after each interruption
      InterruptedException interrupted = ie;
      // An interrupt does not shorten the wait. Each retry sleeps only the time left from lStart:
      // with a 10,000 ms interval and an interrupt at 3,000 ms, the next sleep is 7,000 ms. The
      // loop ends once the remaining time is zero or less.
      while (interrupted != null) {
        try {
          long lSleep 
            = getRefreshCurrentGenerationMsecs() 
            -
            (System.currentTimeMillis() - lStart);
          if (lSleep > 0) {
            Thread.sleep(lSleep);
          } else {
            interrupted = null;
          }
        }
        catch(InterruptedException exc) {
          interrupted = exc;
        }
      }
    }
    
    return intResult.intValue();
  }

  /**
     * Completes the generation for the Config generation for a full index.
     * <p> Completing a generation resets the claim on the given generation of
     * the Config; assume indexing (crawling) has completed what it can in the
     * spider and the corresponding documents have been indexed by the
     * indexing document feeder.
     * 
     * @param pConfigPath           the config path of the generation that has been
     * completed
     * @param pGeneration           the generation that has been completed
     * @param pCompletedSuccessfully was the indexing successful? (if true, the lastFullIndex timestamp
     * is updated and the next generation is incremented)
     * @param pUseConfigurationClaims Enforce configuration claims
     * <p>
     * @see    #completedIncrementalIndex
     * @see    #claimAndIncrementGeneration
     */
  public void completedFullIndex(String pConfigPath,
                                 String pContentId,
                                 final int pGeneration,
                                 final boolean pCompletedSuccessfully,
                                 boolean pUseConfigurationClaims)
    throws IndexingException 
  {
    // Full completion sets the next incremental generation to the completed generation plus one on
    // success.
    completedIndex(pConfigPath,
                   pContentId,
                   pGeneration,
                   pCompletedSuccessfully,
                   false,
                   pUseConfigurationClaims);
  }

  /**
     * Completes the claimed generation for the Config generation for an
     * incremental index, and updates the next incremental generation.
     * <p> Completing a generation resets the claim on the given generation of
     * the Config; assume indexing has completed what it can in the spider and
     * the corresponding documents have been indexed by the indexing document
     * feeder.
     * 
     * @param pConfigPath           the config path of the generation that has been
     * completed
     * @param pContentId            the content ID
     * @param pGeneration           the generation that has been completed
     * @param pCompletedSuccessfully was the indexing successful? (if true, the lastIncrementalIndex timestamp
     * is updated and the next generation is incremented)
     * @param pUseConfigurationClaims Should we enforce claims against the configuration?
     * <p>
     * @see    #completedFullIndex
     * @see    #claimAndIncrementGeneration
     */
  public void completedIncrementalIndex(String pConfigPath,
                                        String pContentId,
                                        final int pGeneration,
                                        final boolean pCompletedSuccessfully,
                                        boolean pUseConfigurationClaims)
    throws IndexingException 
  {
    // Incremental completion advances the next generation only if it still equals the completed
    // generation.
    completedIndex(pConfigPath,
                   pContentId,
                   pGeneration,
                   pCompletedSuccessfully,
                   true,
                   pUseConfigurationClaims);
  }

  /**
     * Gets the next scheduled incremental generation to process for a
     * particular configuration path.
     * 
     * @param pConfigPath     the name of the IndexingOutputConfig
     * @param pContentId      the content ID
     * @return                the next incremental generation
     * @throws IndexingException an indexing exception occurs
     */
  public Integer getNextIncrementalGeneration(String pConfigPath,
                                              final String pContentId)
    throws IndexingException 
  {
    final String strConfigPath = pConfigPath;
    // Do work between beginTransaction..commitTransaction calls
    return (Integer)new IndexingReadLockedTransactionAction(this) {
      public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ConfigStatePersister.java#4 $$Change: 1179550 $";
      @Override protected Object doInTransaction() throws IndexingException {
        try {
          RepositoryItem item = getItemForConfig(strConfigPath, pContentId, false);
          return (Integer)item.getPropertyValue(getNextIncrementalGenerationPropertyName());
        }
        catch (RepositoryException e) {
          throw new IndexingException( ResourceUtils.getMsgResource("exceptionIncrementingGenerationForConfigPath",
                                                                    MY_RESOURCE_NAME,
                                                                    sResourceBundle,
                                                                    new Object[]{pConfigPath,
                                                                                 pContentId}), e);
        }
      };
    }.doWithTransaction(getTransactionManager());
  }

  /**
     * Updates the next scheduled incremental generation to process for a
     * particular configuration path.
     * 
     * @param pConfigPath     the name of the IndexingOutputConfig to update
     * @param pGeneration     the generation number to use for the next
     * incremental update
     * @throws IndexingException an indexing exception occurs
     */
  protected void setNextIncrementalGeneration(String pConfigPath,
                                              final String pContentId,
                                              final int pGeneration)
    throws IndexingException 
  {
    final String strConfigPath = pConfigPath;
    // Do work between beginTransaction..commitTransaction calls
    new IndexingWriteLockedTransactionAction(this) {
      public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ConfigStatePersister.java#4 $$Change: 1179550 $";
      @Override protected Object doInTransaction() throws IndexingException {
        try {
          // Overwrites the next incremental generation without checking who owns the claim.
          MutableRepositoryItem item = (MutableRepositoryItem)getItemForConfig(strConfigPath,
                                                                               pContentId,
                                                                               true);
          item.setPropertyValue(getNextIncrementalGenerationPropertyName(),
                                new Integer(pGeneration));
          getRepository().updateItem(item);
          return Boolean.TRUE;
        }
        catch (RepositoryException e) {
          throw new IndexingException(ResourceUtils.getMsgResource("exceptionIncrementingGenerationForConfigPath",
                                                                   MY_RESOURCE_NAME,
                                                                   sResourceBundle,
                                                                   new Object[]{pConfigPath,
                                                                                pContentId}), e);
        }
      };
    }.doWithTransaction(getTransactionManager());
  }

  /**
     *  Completes the claimed generation for the Config generation for a
     * full or an incremental index.
     *  <p> Completing a generation resets the claim on the given generation
     * of the Config; assume indexing (crawling) has completed what it can in
     * the spider and the corresponding documents have been indexed by the
     * indexing document feeder.
     * @param pConfigPath the config path of the generation that has been completed 
     * @param pContentId the contentId to identify the config state for the config
     * @param pGeneration the generation that has been completed
     * @param pCompletedSuccessfully was the indexing successful? (if true,
     * the last index timestamp is updated and the next generation is
     * incremented)
     * @param pIncremental an indication of whether it is an incremental or
     * full index
     * @param pUseConfigurationClaims if true, throws an exception when a
     * configuration has been modified underneath us
     * @throws IndexingException an indexing exception occurs
     */
  protected void completedIndex(String pConfigPath,
                                String pContentId,
                                final int pGeneration,
                                final boolean pCompletedSuccessfully,
                                final boolean pIncremental,
                                boolean pUseConfigurationClaims)
    throws IndexingException 
  {
    final String strConfigPath = pConfigPath;
    // Do work between beginTransaction..commitTransaction calls
    new IndexingWriteLockedTransactionAction(this) {
      public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ConfigStatePersister.java#4 $$Change: 1179550 $";
      @Override protected Object doInTransaction() throws IndexingException {
        boolean bUseConfigurationClaims
          = pUseConfigurationClaims || isUseConfigurationClaims();

        try 
        {
          MutableRepositoryItem item = (MutableRepositoryItem)getItemForConfig(strConfigPath,
                                                                               pContentId,
                                                                               true);
          // Let's make sure someone else hasn't stolen our configuration path
          // by printing/throwing an error
          String strUniqueServerId
            = (String)item.getPropertyValue(getUniqueServerIdPropertyName());
          // Ownership and the claimed generation are checked only while some server id is stored.
          // Once the sentinel is stored the release proceeds without any check.
          if (!strUniqueServerId.equals(NULL_STRING)) 
          {
            if (!getUniqueServerId().equals(strUniqueServerId)) 
            {
              // Under enforced claims, completing a pair now held by another server fails and
              // leaves the stored claim untouched. Without enforcement the release goes ahead and
              // clears the other server's claim.
              if (bUseConfigurationClaims) {
                throw new IndexingException(ResourceUtils.getMsgResource("dontOwnConfiguration",
                                                                         MY_RESOURCE_NAME,
                                                                         sResourceBundle,
                                                                         new Object[]{strUniqueServerId}));
              }
              else if (isLoggingWarning()) {
                logWarning("completeIndex() releasing generation: " 
                           + pGeneration
                           + " for generation currently claimed by server id:"
                           + strUniqueServerId);
              }
            }
            Integer intClaimedGeneration
              = (Integer)item.getPropertyValue(getClaimedGenerationPropertyName());
            // The claimed generation is compared boxed, so a released claim (null) never matches
            // and is treated as a mismatch.
            if (!new Integer(pGeneration).equals(intClaimedGeneration)) 
            {
              if (bUseConfigurationClaims) {
                throw new IndexingException(ResourceUtils.getMsgResource("generationMismatch",
                                                                         MY_RESOURCE_NAME,
                                                                         sResourceBundle,
                                                                         new Object[]{intClaimedGeneration,
                                                                                      new Integer(pGeneration)}));
              }
              else if (isLoggingWarning()) {
                logWarning("completeIndex() generation to be released: " 
                           + pGeneration
                           + " is not the same as currently claimed generation: "
                           + intClaimedGeneration);
              }
            }
          }

          // Clearing both the owner and the claimed generation is what marks the pair unclaimed
          // for the claim logic, the unclaimed query and updateLastActivityTime.
          item.setPropertyValue(getUniqueServerIdPropertyName(), NULL_STRING);
          item.setPropertyValue(getClaimedGenerationPropertyName(), null);

          // The claim is released above whether or not the index succeeded. Only success advances
          // the next incremental generation and stamps the last index time.
          if (pCompletedSuccessfully) 
          {
            // After a full index of generation 5, the next incremental becomes 6. The claim
            // already moved the generation to 6, so the next incremental claim matches it, returns
            // 6 and moves the generation to 7.
            if (!pIncremental) {
              item.setPropertyValue(getNextIncrementalGenerationPropertyName(),
                                    new Integer(pGeneration + 1));
            }
            else {
              Integer intNextIncrementalGeneration = (Integer)item.
                getPropertyValue(getNextIncrementalGenerationPropertyName());

              // An incremental completion advances the next generation only if it still equals the
              // completed one. If a forced claim or another server moved it in between, it is left
              // alone and an error is logged.
              if (intNextIncrementalGeneration.intValue() != pGeneration) {
                if (isLoggingError()) {
                  logError(ResourceUtils.getMsgResource("errorNotIncrementingDontOwn",
                                                        MY_RESOURCE_NAME,
                                                        sResourceBundle,
                                                        new Object[]{intNextIncrementalGeneration,
                                                                     new Integer(pGeneration)}));
                }
              }
              else {
                item.setPropertyValue(getNextIncrementalGenerationPropertyName(),
                                      new Integer(pGeneration + 1));
              }
            }

            // Store last Index times even if we aren't doing claims
            Date dateCur = new Date(System.currentTimeMillis());
            if (pIncremental) {
              item.setPropertyValue(getLastIncrementalIndexPropertyName(),
                                    dateCur);
            }
            else {
              item.setPropertyValue(getLastFullIndexPropertyName(), dateCur);
            }
          }

          // Update the item in the repository
          getRepository().updateItem(item);
        }
        catch (RepositoryException e) 
        {
          throw new IndexingException( ResourceUtils.getMsgResource("exceptionIncrementingGenerationForConfigPath",
                                                                    MY_RESOURCE_NAME,
                                                                    sResourceBundle,
                                                                    new Object[]{pConfigPath,
                                                                                 pContentId}), e);
        }
        return null;
      }
    }.doWithTransaction(getTransactionManager());
  }

  /**
     * Gets the last full index time from the Configuration Path.
     * 
     * @param     pConfigPath the Configuration Path to get the information for.
     * @return    The last full index time or null.
     * @see       #getLastIncrementalIndexTime
     */
  public Date getLastFullIndexTime(String pConfigPath,
                                   String pContentId)
    throws IndexingException 
  {
    // Returns null until a full index has completed successfully, because completedIndex stamps
    // this date only on success.
    Date dateResult = (Date)getConfigStateProperty(pConfigPath,
                                                   pContentId,
                                                   getLastFullIndexPropertyName());
    return dateResult;
  }

  /**
     * Gets the last incremental index time from the Configuration Path.
     * 
     * @param     pConfigPath the Configuration Path to get the information for.
     * @return    The last incremental index time or null.
     * @see       #getLastFullIndexTime
     */
  public Date getLastIncrementalIndexTime(String pConfigPath,
                                          String pContentId)
    throws IndexingException 
  {
    // Returns null until an incremental index has completed successfully.
    Date dateResult = (Date)getConfigStateProperty(pConfigPath,
                                                   pContentId,
                                                   getLastIncrementalIndexPropertyName());
    return dateResult;
  }

  /**
     * Gets a property with a given name stored on the Configuration Path.
     * 
     * @param pConfigPath     the Configuration Path to get the information for.
     * @param pPropertyName   the name of the property to get
     * @return                The value of the property, or a ConfigState for
     * the Configuration Path if pPropertyName is null.
     */
  public Object getConfigStateProperty(String pConfigPath,
                                       String pContentId,
                                       final String pPropertyName)
    throws IndexingException 
  {
    final String strConfigPath = pConfigPath;
    // Do work between beginTransaction..commitTransaction calls
    return new IndexingReadLockedTransactionAction(this) {
      public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ConfigStatePersister.java#4 $$Change: 1179550 $";
      @Override protected Object doInTransaction() throws IndexingException {
        try {
          RepositoryItem item;

          // Reading a pair that does not exist yet creates it with generations 0, so this read can
          // add a row.
          item = getItemForConfig(strConfigPath,
                                  pContentId,
                                  false);

          Object objResult = null;
          if (item != null) {
            // A null property name returns a ConfigState snapshot of the whole item instead of one
            // value.
            if (pPropertyName == null) { 
              objResult = createConfigState(item);
            }
            else {
              objResult = item.getPropertyValue(pPropertyName);
            }
          }
          return objResult;
        }
        catch (RepositoryException e) 
        {
          throw new IndexingException( ResourceUtils.getMsgResource("exceptionIncrementingGenerationForConfigPath",
                                                                    MY_RESOURCE_NAME,
                                                                    sResourceBundle,
                                                                    new Object[]{pConfigPath,
                                                                                 pContentId}), e);
        }
      };
    }.doWithTransaction(getTransactionManager());
  }

  /**
     * Sets a property with a given name stored on the Configuration Path.
     * 
     * @param pConfigPath     the Configuration Path to set the information for.
     * @param pPropertyName   the name of the property to set
     * @param pValue          the value of the property
     */
  public void setConfigStateProperty(String pConfigPath,
                                     String pContentId,
                                     final String pPropertyName,
                                     final Object pValue)
    throws IndexingException 
  {
    final String strConfigPath = pConfigPath;
    // Do work between beginTransaction..commitTransaction calls
    new IndexingWriteLockedTransactionAction(this) {
      public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ConfigStatePersister.java#4 $$Change: 1179550 $";
      @Override protected Object doInTransaction() throws IndexingException {
        try {
          // The value is set on the item returned for update inside the write-locked transaction.
          // Any property name of the item descriptor can be used.
          MutableRepositoryItem item = RepositoryUtils.getMutableRepositoryItem(getItemForConfig(strConfigPath, pContentId, true));

          item.setPropertyValue(pPropertyName, pValue);

          return null;
        }
        catch (RepositoryException e) 
        {
          throw new IndexingException( ResourceUtils.getMsgResource("exceptionIncrementingGenerationForConfigPath",
                                                                    MY_RESOURCE_NAME,
                                                                    sResourceBundle,
                                                                    new Object[]{pConfigPath,
                                                                                 pContentId}), e);
        }
      };
    }.doWithTransaction(getTransactionManager());
  }

    /**
     * Gets all of the Configuration Paths with a given Unique Server Id.
     * <p>
     * 
     * @param     pUniqueServerId the server id to check, must be set
     * @return    a list of properties for each Configuration Path
     * @see       #getConfigStateItemsForConfig
     */
  protected RepositoryItem[] getConfigStateItemsByUniqueServerId(
    String pUniqueServerId)
    throws RepositoryException 
  {
    // Create query builder object to create query
    QueryBuilder qbuilder = 
    getItemDescriptor().getRepositoryView().getQueryBuilder();

    // Create query that finds the items claimed by the given server id
    Query queryUniqueServerId = qbuilder.createComparisonQuery
      (qbuilder.createConstantQueryExpression(pUniqueServerId),
       qbuilder.createPropertyQueryExpression(getUniqueServerIdPropertyName()),
       QueryBuilder.EQUALS);

    // Run query
    RepositoryItem[] itemsFound
      = getItemDescriptor().getRepositoryView().executeQuery(queryUniqueServerId);

    return itemsFound;
  }

  /**
   * One shared zero-length array. It cannot be modified, so returning it to every caller is
   * harmless.
   */
  private static final RepositoryItem[] emptyRepositoryItemArray
    = new RepositoryItem[0];
  /**
     * Gets all of the Configuration Paths which are currently claimed.
     * 
     * @return       a list of properties for each Configuration Path
     */
  protected RepositoryItem[] getClaimedConfigStateItems()
    throws RepositoryException
  {
    // If the item descriptor or its view is not available, the error is logged and an empty array
    // is returned, not an exception.
    RepositoryItem[] itemsFound = emptyRepositoryItemArray;

    // Cache the item descriptor and view
    RepositoryItemDescriptor rid = getItemDescriptor();
    if (rid != null) {
      RepositoryView rv = rid.getRepositoryView();
      if (rv != null) {
        // Create query builder object to create query
        QueryBuilder qbuilder = rv.getQueryBuilder();

        // Create query that finds items with no owning server
        Query queryIsNull
          = qbuilder.createIsNullQuery
          (qbuilder.createPropertyQueryExpression(getUniqueServerIdPropertyName()));

        Query queryIsNullString
          = qbuilder.createComparisonQuery
          (qbuilder.createConstantQueryExpression(NULL_STRING),
           qbuilder.createPropertyQueryExpression(getUniqueServerIdPropertyName()),
           QueryBuilder.EQUALS);

        Query queryArray[]
          = new Query[]{queryIsNull, queryIsNullString};

        Query orQuery = qbuilder.createOrQuery(queryArray);

        // Claimed means the owner is neither null nor the sentinel string, so both encodings of
        // "no owner" are excluded.
        Query queryIsClaimed = qbuilder.createNotQuery(orQuery);

        // Run query
        itemsFound = getItemDescriptor().
          getRepositoryView().
          executeQuery(queryIsClaimed); 
      }
      else {
        if (isLoggingError()) {
          logError(ResourceUtils.
                     getMsgResource("errorUnableToGetRepositoryView",
                                    MY_RESOURCE_NAME,
                                    sResourceBundle));
        }
      }
    }
    else {
      if (isLoggingError()) {
        logError(ResourceUtils.
                   getMsgResource("errorUnableToGetItemDescriptor",
                                  MY_RESOURCE_NAME,
                                  sResourceBundle));
      }
    }

    return itemsFound;
  }

  //-----------------------------------------------------------------------
  /**
     * Gets all of the config state items for a given Configuration
     * Path. This is useful for pruning the list of database generations.
     * 
     * @param     pConfigPath the name of the IndexingOutputConfig to index
     * @return    the config state items for the Configuration Path
     * @see       #getClaimedConfigStateItems
     * @see       #getConfigStateItemsByUniqueServerId
     */
  public RepositoryItem[] getConfigStateItemsForConfig(String pConfigPath)
    throws IndexingException 
  {
    // Returns every content id's item for the path, which is what pruning needs. Without a
    // descriptor or view it logs and returns an empty array.
    RepositoryItem[] itemsFound = emptyRepositoryItemArray;

    // Cache the item descriptor and view
    RepositoryItemDescriptor rid = getItemDescriptor();
    if (rid != null) {
      RepositoryView rv = rid.getRepositoryView();
      if (rv != null) {
        // Finally retrieve all generations for a given Config
        final String strConfigPath = pConfigPath;
        // The query runs under the repository read lock, inside a transaction from the component's
        // transaction manager.
        itemsFound = (RepositoryItem[])new IndexingReadLockedTransactionAction(this) {
          public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ConfigStatePersister.java#4 $$Change: 1179550 $";
          @Override protected Object doInTransaction() throws IndexingException {
            try 
            {
              // Create query builder object to create query
              QueryBuilder qbuilder = rv.getQueryBuilder();
              
              // Create query that finds the items for the given
              // Configuration Path
              Query byConfigPath = qbuilder.createComparisonQuery
                (qbuilder.createConstantQueryExpression(strConfigPath),
                 qbuilder.createPropertyQueryExpression(getConfigPathPropertyName()),
                 QueryBuilder.EQUALS);
              
              // Run query
              return getItemDescriptor().
                getRepositoryView().
                executeQuery(byConfigPath);
            }
            catch (RepositoryException re) 
            {
              throw new IndexingException(ResourceUtils.getMsgResource("exceptionGettingConfigStateItemsForConfig",
                                                                       MY_RESOURCE_NAME,
                                                                       sResourceBundle,
                                                                       new Object[]{strConfigPath}),
                                     re);
            }
          }
        }.doWithTransaction(getTransactionManager());
      }
      else {
        if (isLoggingError()) {
          logError(ResourceUtils.
                     getMsgResource("errorUnableToGetRepositoryView",
                                    MY_RESOURCE_NAME,
                                    sResourceBundle));
        }
      }
    }
    else {
      if (isLoggingError()) {
        logError(ResourceUtils.
                   getMsgResource("errorUnableToGetItemDescriptor",
                                  MY_RESOURCE_NAME,
                                  sResourceBundle));
      }
    }
    return itemsFound;
  }

    /**
     * Gets all of the Configuration Paths which are not currently claimed.
     * 
     * @return       a list of properties for each Configuration Path
     */
  protected RepositoryItem[] getUnclaimedConfigStateItems()
    throws RepositoryException
  {
    RepositoryItem[] itemsFound = emptyRepositoryItemArray;

    // Cache the item descriptor and view
    RepositoryItemDescriptor rid = getItemDescriptor();
    if (rid != null) {
      RepositoryView rv = rid.getRepositoryView();
      if (rv != null) {
        // Create query builder object to create query
        QueryBuilder qbuilder = rv.getQueryBuilder();

        // Create query that finds items with no owning server
        Query queryIsNull
          = qbuilder.createIsNullQuery
          (qbuilder.createPropertyQueryExpression(getUniqueServerIdPropertyName()));

        Query queryIsNullString
          = qbuilder.createComparisonQuery
          (qbuilder.createConstantQueryExpression(NULL_STRING),
           qbuilder.createPropertyQueryExpression(getUniqueServerIdPropertyName()),
           QueryBuilder.EQUALS);

        Query queryArray[]
          = new Query[]{queryIsNull, queryIsNullString};

        // Unclaimed covers both a null owner and the sentinel string. This must stay the exact
        // complement of the query in getClaimedConfigStateItems.
        Query orQuery = qbuilder.createOrQuery(queryArray);

        // Run query
        itemsFound = getItemDescriptor().
          getRepositoryView().
          executeQuery(orQuery); 
      }
      else {
        if (isLoggingError()) {
          logError(ResourceUtils.
                   getMsgResource("errorUnableToGetRepositoryView",
                                  MY_RESOURCE_NAME,
                                  sResourceBundle));
        }
      }
    }
    else {
      if (isLoggingError()) {
        logError(ResourceUtils.
                 getMsgResource("errorUnableToGetItemDescriptor",
                                MY_RESOURCE_NAME,
                                sResourceBundle));
      }
    }

    return itemsFound;
  }

  /**
     * Returns a list of {@link ConfigState} objects for each Configuration
     * Path which is not currently claimed.
     * 
     * @return     the array of ConfigState objects.
     * @exception  IndexingException
     */
  public ConfigState[] getUnclaimedConfigStates()
    throws IndexingException 
  {
    ConfigState[] configStatesResult
      = (ConfigState[])new IndexingReadLockedTransactionAction(this) {
      public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ConfigStatePersister.java#4 $$Change: 1179550 $";
      @Override protected Object doInTransaction() throws IndexingException {
        try 
        {
          RepositoryItem[] items = getUnclaimedConfigStateItems();
          ConfigState[] configStates;
          // A null or empty result yields a zero-length array, never null.
          if (items == null || items.length == 0) {
            configStates = new ConfigState[0];
          }
          else {
            configStates = new ConfigState[items.length];
            for (int i = 0; i < items.length; i++) {
              configStates[i] = createConfigState(items[i]);
            }
          }
          return configStates;
        }
        catch (RepositoryException e) 
        {
          throw new IndexingException(ResourceUtils.getMsgResource("exceptionGettingGenerationForConfigPath",
                                                                   MY_RESOURCE_NAME,
                                                                   sResourceBundle),
                                      e);
        }
      };
    }.doWithTransaction(getTransactionManager());

    return configStatesResult;
  }

  /**
     * Creates a ConfigState object from a repository item.
     * 
     * @param     pItem the repository item corresponding to
     * @return    a ConfigState object.
     */
  protected ConfigState createConfigState(RepositoryItem pItem) 
  {
    return new ConfigState(pItem);
  }

  /**
     * Determines weather the lastActivity property of the given Repository
     * item has timed out. The {@link #getTimeOutMsecs() time out} between the
     * repository item's {@link #getLastActivityPropertyName() last activity}
     * timestamp and now is used to determine if the item has timed out or not.
     * 
     * @param     pItem the repository item that contains the last activity property
     * @return    true if having timed out or false if not
     * @see       #getTimeOutMsecs()
     * @see       #setTimeOutMsecs(long)
     * @see       #getLastActivityPropertyName()
     * @see       #setLastActivityPropertyName(String)
     * @see       #hasTimedOut(long)
     */
  protected boolean hasTimedOut(RepositoryItem pItem) 
  {
    Date dateLastActivity 
     = (Date)pItem.getPropertyValue(getLastActivityPropertyName());

    long msecLastActivity;
    // null means it just happened now
    if (dateLastActivity == null) {
      // Long.MIN_VALUE makes the difference in hasTimedOut(long) wrap to a negative number. With
      // now at 5,000 ms, 5,000 - Long.MIN_VALUE becomes Long.MIN_VALUE + 5,000. So an item with no
      // last-activity date never counts as timed out and is never released by
      // releaseTimedOutConfigurations.
      msecLastActivity = Long.MIN_VALUE;
    }
    else {
      msecLastActivity = dateLastActivity.getTime();
    }

    return hasTimedOut(msecLastActivity);
  }

  /**
     * Determines weather the last activity system time in milliseconds has
     * timed out, by comparin it with the current time in milliseconds
     * obtained from {@link System#currentTimeMillis()}. The {@link
     * #getTimeOutMsecs() time out} between this value and "now".
     * 
     * @param     pLastActivity the activity time in millisecond
     * @return    true if this value has timed out or false if not
     */
  protected boolean hasTimedOut(long pLastActivity) 
  {
    long msecsDiff = System.currentTimeMillis() - pLastActivity;

    // The comparison is strict. With the default timeout of 600,000 ms, a claim idle for exactly
    // 600,000 ms is still live, and one idle for 600,001 ms has timed out.
    if (msecsDiff > getTimeOutMsecs()) {
      return true;
    }
    return false;
  }

  //-----------------------------------------------------------------------
    /**
     * Releases all of the claimed Configuration Path generations which have
     * the {@link #getUniqueServerId unique server id}. This can be run at
     * startup to release generations which were not released when they timed
     * out. This is would be generations which were claimed when the
     * application crashed.
     * 
     * @exception IndexingException if an indexing
     * exception occurs, often relating to a repository exception
     * occuring during a query or update.
     * @see       #completedFullIndex
     * @see       #completedIncrementalIndex
     * @see       #claimAndIncrementGeneration
     */
  public void releaseAllConfigurations()
    throws IndexingException 
  {
    // Do work between beginTransaction..commitTransaction calls
    new IndexingWriteLockedTransactionAction(this) {
      public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ConfigStatePersister.java#4 $$Change: 1179550 $";
      @Override protected Object doInTransaction() throws IndexingException {
        try {
          // Selects items whose stored owner equals this server's id. Claims left by an earlier
          // run of the same host and port are released regardless of age.
          RepositoryItem[] itemsOwned
            = getConfigStateItemsByUniqueServerId(getUniqueServerId());
          if (itemsOwned == null || itemsOwned.equals(NULL_STRING)) {
            // Nothing to release
          }
          else {
            for (int i = 0; i < itemsOwned.length; i++) 
            {
              // Get the real item for update, otherwise exceptions get thrown
              // if the claim is given up inside a transaction
              MutableRepositoryItem itemCur
                = getRepository().
                getItemForUpdate(itemsOwned[i].getRepositoryId(),
                                 getItemDescriptorName());
                
              if (isLoggingWarning()) {
                logWarning(ResourceUtils.getMsgResource("warningReleasingPreviouslyClaimedConfiguration",
                                                        MY_RESOURCE_NAME,
                                                        sResourceBundle,
                                                        new Object[]{itemCur.getPropertyValue(getConfigPathPropertyName())}));
              }

              // Only the claim is cleared. The generation, next incremental generation and index
              // times keep their values.
              itemCur.setPropertyValue(getClaimedGenerationPropertyName(),
                                       null);
              itemCur.setPropertyValue(getUniqueServerIdPropertyName(),
                                       NULL_STRING);
            }
          }
        }
        catch (RepositoryException e) 
        {
          throw new IndexingException( ResourceUtils.getMsgResource("exceptionReleasingPreviouslyClaimedConfigurations",
                                                                    MY_RESOURCE_NAME,
                                                                    sResourceBundle), e);
        }
        return null;
      };
    }.doWithTransaction(getTransactionManager());
  }

  //-----------------------------------
  /**
    * This method is called from within a transaction when a timed out
    * configuration is released. At the time of this method invocation,
    * pConfigStateItem.getPropertyValue("uniqueServerId") still returns the
    * old, stored value.
    * 
    * @param pConfigStateItem the item whose claim has been released
    */
  protected void logReleseConfigrationMessage(
                                              MutableRepositoryItem pConfigStateItem)
  {
    // Reports path:contentId, owner, last activity and the three generations. Callers must invoke
    // it before clearing the claim, or the owner appears as the sentinel.
    logWarning(ResourceUtils.getMsgResource("warningReleasingPreviouslyClaimedConfigurationClaimedByServer",
                                            MY_RESOURCE_NAME,
                                            sResourceBundle,
                                            new Object[]{pConfigStateItem.getPropertyValue(getConfigPathPropertyName())
                                                         + ":"
                                                         + pConfigStateItem.getPropertyValue(getContentIdPropertyName()),
                                                         pConfigStateItem.getPropertyValue(getUniqueServerIdPropertyName()),
                                                         pConfigStateItem.getPropertyValue(getLastActivityPropertyName()),
                                                         pConfigStateItem.getPropertyValue(getGenerationPropertyName()),
                                                         pConfigStateItem.getPropertyValue(getClaimedGenerationPropertyName()),
                                                         pConfigStateItem.getPropertyValue(getNextIncrementalGenerationPropertyName())}));
  }

  /**
     * Releases all of the claimed Configuration Path generations which have
     * the timed out based on the {@link #getTimeOutMsecs()} value.
     * 
     * @exception IndexingException if an indexing
     * exception occurs, often relating to a repository exception
     * occuring during a query or update.
     * @see       #getTimeOutMsecs() time out msecs value
     * @see       #setTimeOutMsecs(long) the time out msecs value
     */
  public void releaseTimedOutConfigurations()
    throws IndexingException 
  {
    // Do work between beginTransaction..commitTransaction calls
    new IndexingWriteLockedTransactionAction(this) {
      public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ConfigStatePersister.java#4 $$Change: 1179550 $";
      @Override protected Object doInTransaction() throws IndexingException {
        try 
        {
          RepositoryItem[] itemsOwned = getClaimedConfigStateItems();
          if (itemsOwned != null) {
            for (int i = 0; i < itemsOwned.length; i++) 
            {
              // Only claimed items whose last activity is older than the timeout are released.
              // Items with a missing activity date never qualify.
              if (hasTimedOut(itemsOwned[i])) 
              {
                // Get the real item for update, otherwise exceptions get thrown
                // if the claim is given up inside a transaction
                MutableRepositoryItem itemCur 
                 = getRepository().
                  getItemForUpdate(itemsOwned[i].getRepositoryId(),
                                   getItemDescriptorName());
                
                if (isLoggingWarning()) {
                  // The message is built before the properties are cleared, so it reports the old
                  // owner and generations.
                  logReleseConfigrationMessage(itemCur);
                }

                // Releasing resets the claimed generation to null and the owner to the sentinel.
                // These are the same values completedIndex writes.
                itemCur.setPropertyValue(getClaimedGenerationPropertyName(),
                                         null);
                itemCur.setPropertyValue(getUniqueServerIdPropertyName(),
                                         NULL_STRING);
              }
            }
          }
        }
        catch (RepositoryException e) 
        {
          throw new IndexingException(ResourceUtils.
                                      getMsgResource("exceptionReleasingPreviouslyClaimedConfigurations",
                                                     MY_RESOURCE_NAME,
                                                     sResourceBundle),
                                      e);
        }
        return null;
      };
    }.doWithTransaction(getTransactionManager());
  }

  String makeCurrentGenerationCacheKey(String pConfigPath,
                                       String pContentId)
  {
    StringBuffer key = new StringBuffer(pConfigPath);
    key.append(":");
    // A null, empty or blank content id maps to "null", so all of them share one cache entry with
    // a content id of "null". For example, "/a/Config" with "" gives "/a/Config:null".
    if (StringUtils.isBlank(pContentId)) {
      key.append("null");
    }
    else {
      key.append(pContentId);
    }
    return key.toString();
  }

  /**
     * Gets the current generation for the given path from a time-value cache,
     * if the current time and the last time the get was done from the
     * database has not exceeded the value of {@link
     * #getRefreshCurrentGenerationMsecs}.
     *  <p> Because of being time-value based and because crawling can occur
     * across very large spans of time, it is possible different generations
     * could be used for crawling the documents, e.g. a generation could
     * change midway through indexing. The next incremental update could
     * incremental from the old generation or ignore old content items because
     * the generation indicates an update.
     * @param pConfigPath     the configuration path to get the generation for
     * @return                the generation
     * @see                   #getGenerationForConfig
     * @see                   #claimAndIncrementGeneration
     * @see                   #completedFullIndex
     */
  public int getCurrentGenerationForConfig(String pConfigPath,
                                           String pContentId)
    throws IndexingException 
  {
    // The whole lookup runs under the map's lock, including the database read on a miss.
    // Concurrent callers for any path therefore wait for each other.
    synchronized(mConfigPathToGenerationAndLastUpdated) {
      String key = makeCurrentGenerationCacheKey(pConfigPath, pContentId);

      GenerationAndLastUpdated genAndLastUpdated
        = mConfigPathToGenerationAndLastUpdated.get(key);
      long lTime = System.currentTimeMillis();
            
      // Do we have the cached value?
      // Is the cached value too old?
      boolean bGetNew = true;
      if (genAndLastUpdated != null) {
        long lAgo = lTime - genAndLastUpdated.getLastUpdated();
        // An entry is reused while its age is at most the refresh interval. With 10,000 ms, an
        // entry loaded at t=0 is reused up to t=10,000 and reloaded at t=10,001. A refresh
        // interval of 0 reloads on nearly every call.
        if (lAgo <= getRefreshCurrentGenerationMsecs()) {
          bGetNew = false;
        }
      }
            
      // If so, let's get it from the database
      if (bGetNew) {
        int currentGeneration = getGenerationForConfig(pConfigPath, pContentId);
        // We need a value connected to the key
        // so that we can modify this value later
        if (genAndLastUpdated == null) {
          genAndLastUpdated
            = new GenerationAndLastUpdated(currentGeneration, lTime);
          mConfigPathToGenerationAndLastUpdated.put(key, genAndLastUpdated);
        }
        // If it already exists, just change the values
        else {
          genAndLastUpdated.setGeneration(currentGeneration);
          genAndLastUpdated.setLastUpdated(lTime);
        }
      }
            
      // Return the generation kept between calls
      // to this method
      return genAndLastUpdated.getGeneration();
    }
  }

  /**
   * Drops the cached generation so the next getCurrentGenerationForConfig call reads the database.
   * It uses the same key rules as the cache, so blank and null content ids clear the same entry.
   */
  public void removedCachedValueForConfig(String pConfigPath,
                                          String pContentId)
  {
    String key = makeCurrentGenerationCacheKey(pConfigPath, pContentId);
    synchronized(mConfigPathToGenerationAndLastUpdated) {
      mConfigPathToGenerationAndLastUpdated.remove(key);
    }
  }

  /**
   * Remove the repository location associated with the property values
   * in the ConfigState object passed in. This should only be done when the
   * repository location is no longer needed at all.
   * @param pConfigState identifies which repository location to remove
   * @exception RepositoryException if thrown by getRepository().removeItem()
   */
  public void removeObsoleteConfigState(ConfigState pConfigState)
    throws RepositoryException 
  {
    vlogDebug("removeObsoleteConfigState pConfigState={0}",
              new Object[]{pConfigState});
    // Looks up the item by the snapshot's path and content id. A pair that no longer exists is
    // created first and then removed.
    RepositoryItem ri
      = getItemForConfig(pConfigState.getConfigPath(),
                         pConfigState.getContentId(),
                         true);
    getRepository().
      removeItem(ri.getRepositoryId(),
                 ri.getItemDescriptor().getItemDescriptorName());
    vlogDebug("  removed item {0}", new Object[]{ri}); 
  }

  ///////////////////////////////////////////////////////////////////////////
  
  //--------------------------------------------------------------------
  // Service methods
  
  //-----------------------------------
  /**
  * Start the service. This method adds itself to the Nucleus post-startup
  * queue.
  *@exception ServiceException if the super doStartService did
  * This wraps a RepositoryException thrown by getRepository() or
  * getItemDescriptor()
  */
  @Override
  public void doStartService()
    throws ServiceException 
  {
    super.doStartService();
    try {
      // The item descriptor is loaded once here. Every query and key encoding uses this copy, so a
      // missing descriptor name fails startup with ServiceException.
      mItemDescriptor =
        getRepository().getItemDescriptor(getItemDescriptorName());

      // Registering as a post-startup action runs releaseAllConfigurations once Nucleus has
      // started. Claims left by a crash of this same server id are then freed without waiting for
      // the timeout.
      Nucleus.getGlobalNucleus().addPostStartupAction(this);
    }
    catch(RepositoryException e) {
      throw new ServiceException(e);
    }
  }  // end of doStartService()
  //------------------------------------------------------------------
 /*
  Post Startup Action Method(s)
 */
  
  //----------------------------------------
  /**
   * Invoked as a Nucleus post-startup action; releases all
   * configurations owned by the current server.
   * @see #releaseAllConfigurations
   */
  public void performAction() {
    try {
      vlogDebug("performAction()", new Object[]{});
      // A failure is only logged, so startup continues with any old claims still in place until
      // they time out.
      releaseAllConfigurations();
    }
    catch (IndexingException ie) {
      logError(ie);
    }
  }
  
  //------------------------------------------------------------------
  // Helper methods

  private static int getIntPropertyValue(RepositoryItem pItem,
                                         String pPropertyName)
  {
    // A missing integer property reads as -1, so a released claim shows claimedGeneration -1 in
    // ConfigState.
    Integer intValue = (Integer)pItem.getPropertyValue(pPropertyName);
    if (intValue == null) {
      return -1;
    }
    else {
      return intValue.intValue();
    }
  }

  void setConfigPathProperty(String pConfigPath,
                             String pContentId,
                             String pPropertyName,
                             Object pValue)
    throws IndexingException 
  {
    // Changes a property on the mutable item without its own transaction or lock, and without
    // calling updateItem.
    try {
      RepositoryItem item = getItemForConfig(pConfigPath, pContentId, true);
      ((MutableRepositoryItem)item).setPropertyValue(pPropertyName, pValue);
    }
    catch (RepositoryException e) 
    {
      throw new IndexingException(e);
    }
  }

  /**
   * Returns the name
   * of the LockManager claimed lock name that will be used to
   * lock this component at the global scope.
   */
  @Override
  public String getClaimedLockName() {
    // The lock name used for the component-wide claimed lock. All instances share this constant,
    // so they serialise on the same global lock.
    return CLAIMED_LOCK;
  }  // end of getClaimedLockName()
  
  //------------------------------------------------------------------
  /**
  * A data container that simply stores an int generation and the time
  * it was last updated. This is used as internal values from {@link
  * ConfigStatePersister#getCurrentGenerationForConfig} and {@link
  * ConfigStatePersister#mConfigPathToGenerationAndLastUpdated}.
  */
  static class GenerationAndLastUpdated 
  {
    /** The integer generation stored by this class. */
    int mGeneration;
    /**
     * Last time this generation was updated, in milliseconds since January 1,
     * 1970, 00:00 GMT. This is what is returned from
     * {@link System#currentTimeMillis()}.
     */
    long mLastUpdated;

    /** Set the generation stored by this class. */
    public void setGeneration(int pGeneration) {
      mGeneration = pGeneration;
    }

    /** Get the generation stored by this class. */
    public int getGeneration() {
      return mGeneration;
    }

    /**
     * Set the last time this object was updated, in milliseconds since January
     * 1, 1970, 00:00 GMT. This is what is returned from
     * {@link System#currentTimeMillis()}.
     */
    public void setLastUpdated(long pLastUpdated) {
      mLastUpdated = pLastUpdated;
    }

    /** Get the time this object was last updated. */
    public long getLastUpdated() {
      return mLastUpdated;
    }

    /**
     * Stores the generation together with the time it was read from the database. That time is the
     * basis of the refresh check in getCurrentGenerationForConfig.
     */
    public GenerationAndLastUpdated(int pGeneration, long pLastUpdated) 
    {
      mGeneration = pGeneration;
      mLastUpdated = pLastUpdated;
    }

    protected GenerationAndLastUpdated() {
      // nothing
    }

  }  // end of GenerationAndLastUpdated

  //-----------------------------------------------------------------------
  /**
  * Instances of this class represent the state of a Configuration Path in
  * the repository, namely the unique server Id, the generation, the claimed
  * generation, the last activity, the last incremental index, and the last
  * full index. Each of these properties is obtained when the instance of
  * this class is created; so changes in the repository do not affect the
  * property values of this object.
  * 
  */
  public class ConfigState 
  {
    /** Source revision ID. */
    public static final String CLASS_VERSION = 
      "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ConfigStatePersister.java#4 $$Change: 1179550 $";

    /** The generation of the configurartion path. */
    int mGeneration;
    /** The claimed generation. */
    int mClaimedGeneration;
    /** The Configuration Path. */
    String mConfigPath;
    /**
     * The ContnetId for the crawled configuration.
     */
    String mContentId;
    /** The unique server id that has claimed this Configuration Path. */
    String mUniqueServerId;
    /**
     *  The last activity on a configuration path generation. This information
     * is used to determine when a Configuration Path has timed out:
     * currentTime - lastActivity > timeoutInMsecVal
     */
    Timestamp mLastActivity;
    /**
     *  The last full indexing of a configuration path generation, IF IT WAS
     * SUCCESSFUL.
     */
    Timestamp mLastFullIndex;
    /**
     *  The last full incremental of a configuration path generation, IF IT
     * WAS SUCCESSFUL.
     */
    Timestamp mLastIncrementalIndex;
    /**
     *  The next generation of a configuration path that will be used for
     * incremental indexing. This property is set to the last claimed
     * generation plus 1 at the completion of every successful update.
     */
    int mNextIncrementalGeneration;

    /**
     * Values come from the item when the snapshot is built. Later repository changes are not
     * reflected, and -1 means the property was null.
     */
    public int getGeneration() {
      return mGeneration;
    }

    public int getClaimedGeneration() {
      return mClaimedGeneration;
    }

    public String getConfigPath() {
      return mConfigPath;
    }

    /**
     * Return the ContentId for this configuration.
     */
    public String getContentId() {
      return mContentId;
    }

    public String getUniqueServerId() {
      return mUniqueServerId;
    }

    public Timestamp getLastIncrementalIndex() {
      return mLastIncrementalIndex;
    }

    public Timestamp getLastFullIndex() {
      return mLastFullIndex;
    }

    public Timestamp getLastActivity() {
      return mLastActivity;
    }

    public int getNextIncrementalGeneration() {
      return mNextIncrementalGeneration;
    }

    @Override
    public String toString() {
      // Starts with the default Object string, so two snapshots of the same item print
      // differently.
      StringBuffer strbuf = new StringBuffer(super.toString());
      strbuf.append("(generation=").append(mGeneration);
      strbuf.append(",claimedGeneration=").append(mClaimedGeneration);
      strbuf.append(",configPath=").append(mConfigPath);
      strbuf.append(",contentId=").append(mContentId);
      strbuf.append(",uniqueServerId,=").append(mUniqueServerId);
      strbuf.append(",lastActivity,=").append(mLastActivity);
      strbuf.append(",lastFullIndex,=").append(mLastFullIndex);
      strbuf.append(",lastIncrementalIndex,=").append(mLastIncrementalIndex);
      strbuf.append(",nextIncrementalGeneration,=").append(mNextIncrementalGeneration);
      strbuf.append(")");
      return strbuf.toString();
    }  // end of toString()

    /**
    * Create a new ConfigState object.
    */
    public ConfigState(RepositoryItem pItem) {
      super();
      // This is an inner class, so it reads the outer component's property names. A snapshot must
      // be built through a configured persister.
      mGeneration = getIntPropertyValue(pItem, getGenerationPropertyName());
      mClaimedGeneration =
        getIntPropertyValue(pItem, getClaimedGenerationPropertyName());
      mConfigPath =
        (String)pItem.getPropertyValue(getConfigPathPropertyName());
      mContentId =
        (String)pItem.getPropertyValue(getContentIdPropertyName());
      mUniqueServerId =
        (String)pItem.getPropertyValue(getUniqueServerIdPropertyName());
      mLastActivity =
        (Timestamp)pItem.getPropertyValue(getLastActivityPropertyName());
      mLastFullIndex =
        (Timestamp)pItem.getPropertyValue(getLastFullIndexPropertyName());
      mLastIncrementalIndex =
        (Timestamp)pItem.getPropertyValue(getLastIncrementalIndexPropertyName());
      mNextIncrementalGeneration =
        getIntPropertyValue(pItem,
                            getNextIncrementalGenerationPropertyName());
    }  // end of ConfigState()

  }  // end of ConfigState

}  // end of ConfigStatePersister
