package atg.repository.search.indexing;

import atg.core.util.MapSet;
import atg.core.util.StringUtils;
import atg.core.util.SynchronizedCounter;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.search.indexing.threading.ProcessItemDispatcher;
import atg.search.index.IndexInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.transaction.TransactionManager;

/**
 * This object tracks contextual information about the indexing
 * session of a given indexing configuration.  It is used for
 * passing information between the various modules.
 */
public class Context extends ItemAndSpecifierStack implements ContextStatus {
  /**
   * Copies made through copyFrom share the session-wide state: global attributes, generated and
   * deleted URL sets, success and failure counters, and the dispatcher. They keep their own local
   * attributes and output document content. Anything added to the session-wide group must be
   * shared in copyFrom, or counts and lookups will split between copies.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/Context.java#4 $$Change: 1179550 $";

    /**
     * Volatile so that a thread reading status through ContextStatus sees the latest URL without
     * taking a lock.
     */
    volatile String mURL;
    private volatile String mDocumentId;
    /**
     * Shared by reference between a Context and its copies. ConcurrentHashMap rejects null keys
     * and values, which is why the setters below treat null specially.
     */
    ConcurrentHashMap<String, Object> mGlobalAttributes = new ConcurrentHashMap<String, Object>();
    /**
     * Local to one Context. copyFrom gives each copy its own HashMap, so this map is not meant for
     * use across threads.
     */
    Map mAttributes = new HashMap();
    PropertyAccessor mDefaultAccessor;
    Map mPropertyPathToAccessor;
    OutputDocumentContent mOutputDocumentContent;
    DocumentSubmitterSession mDocumentSubmitterSession;
    String mDocumentRepositoryId;
    boolean mOnlyNonDocumentItems;
    boolean mAllowingMultipleSubmitsPerURL = true;
    int mClaimedGeneration;
    LoaderImpl mLoader;
    boolean mBulkLoad = true;
    String mCurrentBaseURL;
    String mIndexingHashValue;
    Locale mCurrentDocumentLocale;
    // A set of generated document URLs:
    Set mGeneratedDocumentURLs = new MapSet(new ConcurrentHashMap());
    // A set of deleted document URLs:
    Set mDeletedDocumentURLs = Collections.synchronizedSet(new TreeSet());
    // A set of generated document IDs:
    Set mGeneratedDocumentIds = new MapSet(new ConcurrentHashMap());
    // A set of deleted document IDs:
    Set mDeletedDocumentIds = Collections.synchronizedSet(new TreeSet());
    /**
     * Long.MIN_VALUE means activity has not been persisted yet for this Context.
     */
    volatile long mLastActivityPersistedTime = Long.MIN_VALUE;
    IndexingOutputConfig mIndexingOutputConfig;
    Map mIterationUniqueParams;
    /**
     * -1 means no split-property value is being processed.
     */
    int mSplitValueIndex = -1;
    /**
     * These counters are shared across copies, so increments from every copy add up to one session
     * total.
     */
    SynchronizedCounter mNumFailures = new SynchronizedCounter(0);
    SynchronizedCounter mNumSuccesses = new SynchronizedCounter(0);
    /**
     * Volatile because status may be changed, for example to CANCELING, by a thread other than the
     * one doing the indexing.
     */
    volatile ContextStatusEnum mStatus = ContextStatusEnum.STARTING;
    private Map mDevelopmentLineItems;
    private boolean mDocumentInDevLine = false;
    private DevLineIndexInfo mDevLineIndexInfo;
    private ProcessItemDispatcher mDispatcher;
    TransactionDemarcation mTransactionDemarcation;
    private IndexInfo mIndexInfo;
    private String mLogicalPartitionName;
    
    /**
     * Returns true if the document currently being processed contains development line items.
     * @return true if the document currently being processed contains development line items.
     */
    public boolean isDocumentInDevLine() {
      return mDocumentInDevLine;
    }
    
    public void setDocumentInDevLine(boolean pInDevLine) {
      mDocumentInDevLine = pInDevLine;
    }
    public void setDevelopmentLineItems(Map pItems) {
        mDevelopmentLineItems = pItems;
    }
    public Map getDevelopmentLineItems() {
      return mDevelopmentLineItems;
    }
    
    public void setDevLineIndexInfo(DevLineIndexInfo pDevLineIndexInfo) {
        mDevLineIndexInfo = pDevLineIndexInfo;
    }
    public DevLineIndexInfo getDevLineIndexInfo() {
      return mDevLineIndexInfo;
    }
    

    /** See ContextStatus.getCurrentURL(). */
    public String getCurrentURL() {
        return mURL;
    }

    /** Sets the URL of the current document being processed. */
    public void setCurrentURL(String pURL){
        mURL = pURL;
    }
    
    /** 
     * Returns the document ID of the document that resides in this context.
     */
    public String getDocumentId(){
      return mDocumentId;
    }
    
    /**
     * Sets the document ID that identifies the current document.
     * @param pDocumentId - the value to set.
     */
    public void setDocumentId(String pDocumentId){
      mDocumentId = pDocumentId;
    }

    /** The base URL for this document. */
    public void setCurrentBaseURL(String pCurrentBaseURL){
        mCurrentBaseURL = pCurrentBaseURL;
    }
    /** The base URL for this document. */
    public String getCurrentBaseURL(){
        return mCurrentBaseURL;
    }
    
    /** Gets the hash value of the incremental index. */
    public String getIndexingHashValue() {
        return mIndexingHashValue;
    }
    
    /** 
     * Sets the hash value generated for the incremental index.  This is initially
     * null. */
    public void setIndexingHashValue(String pValue) {
        mIndexingHashValue = pValue;
    }
    
    public void setDocumentRepositoryId(String pDocumentRepositoryId){
        mDocumentRepositoryId = pDocumentRepositoryId;
    }
    public String getDocumentRepositoryId(){
        return mDocumentRepositoryId;
    }
    
    /**
     * Lookup order is the accessor set on this Context, then the config's default, then null when
     * no config is set.
     */
    public PropertyAccessor getDefaultAccessor() {
        if(mDefaultAccessor != null)
            return mDefaultAccessor;
        if(getIndexingOutputConfig() != null)
            return getIndexingOutputConfig().getDefaultPropertyAccessor();
        return null;
    }


    void setPropertyPathToAccessor(Map pPropertyPathToAccessor){
        mPropertyPathToAccessor = pPropertyPathToAccessor;
    }
    Map getPropertyPathToAccessor(){
        return mPropertyPathToAccessor;
    }
    /**
     * The property path map must be set before this is called, or the lookup throws
     * NullPointerException. A path missing from the map falls back to getDefaultAccessor(), which
     * may itself return null.
     */
    public PropertyAccessor getAccessorForPropertyPath(String pPropertyPath) {
        PropertyAccessor paResult = (PropertyAccessor)getPropertyPathToAccessor().get(pPropertyPath);
        if(paResult == null)
            paResult = getDefaultAccessor();
        return paResult;
    }

    public void setOutputDocumentContent(OutputDocumentContent pOutputDocumentContent){
        mOutputDocumentContent = pOutputDocumentContent;
    }
    public OutputDocumentContent getOutputDocumentContent(){
        return mOutputDocumentContent;
    }

    public void setDocumentSubmitterSession(DocumentSubmitterSession pDocumentSubmitterSession){
        mDocumentSubmitterSession = pDocumentSubmitterSession;
    }
    public DocumentSubmitterSession getDocumentSubmitterSession(){
        return mDocumentSubmitterSession;
    }
    
    public void setOnlyNonDocumentItems(boolean pOnlyNonDocumentItems){
        mOnlyNonDocumentItems = pOnlyNonDocumentItems;
    }
    public boolean isOnlyNonDocumentItems(){
        return mOnlyNonDocumentItems;
    }
    
   
    /**
     * Used to determine whether multiple documents can be submitted with the same URL.
     * The default value is true.
     */
    public boolean isAllowingMultipleSubmitsPerURL() {
        return mAllowingMultipleSubmitsPerURL;
    }

    /**
     * Sets whether multiple documents can be submitted with the same URL.
     */
    public void setAllowingMultipleSubmitsPerURL(boolean pAllowingMultipleSubmitsPerURL) {
        mAllowingMultipleSubmitsPerURL = pAllowingMultipleSubmitsPerURL;
    }

    private Long mIndexingStartTime = null;

    public Long getIndexingStartTime() {
    	return mIndexingStartTime;
    }

    public void setIndexingStartTime(Long pIndexingStartTime) {
    	mIndexingStartTime = pIndexingStartTime;
    }


    
    /**
     * Sets an attribute that will be shared among all Context objects
     * used in this indexing session.  When this is accessed in a Context
     * object, it is as though it was a shared variable among all the
     * Context objects.  A null value removes the attribute.
     */
    public void setGlobalAttribute(String pName, Object pGlobalAttribute){
        // A ConcurrentHashMap cannot hold a null value, so a null here removes the entry instead
        // of storing it.
        if(pGlobalAttribute == null)
            mGlobalAttributes.remove(pName);
        else
            mGlobalAttributes.put(pName, pGlobalAttribute);
    }

    /**
     * Sets the global attribute only if the attribute name is not currently associated with a value.
     * @return the previous value associated with the specified key, or null 
     * if there was no mapping for the key.
     */
    public Object setGlobalAttributeIfAbsent(String pName, Object pGlobalAttribute) {
        // This is atomic across threads sharing the map. pGlobalAttribute must not be null,
        // because ConcurrentHashMap throws NullPointerException on a null value.
        return mGlobalAttributes.putIfAbsent(pName, pGlobalAttribute);
    }
    
    public Object getGlobalAttribute(String pName){
        return mGlobalAttributes.get(pName);
    }
    
    /**
     * Removes the global attribute from the map  
     */
    public Object removeGlobalAttribute(String pName) {
    	return mGlobalAttributes.remove(pName);
    }
    
    public Map getGlobalAttributes() {
      // This is a read-only view, not a snapshot. Later changes made by any sharing Context show
      // through it.
      return Collections.unmodifiableMap(mGlobalAttributes);
    }
    
    /**
     * Sets an attribute that will apply to the local Context object only.
     * Note: the ability to modify the local Context differs from 
     * <code>setGlobalAttribute()</code>.
     */
    public void setAttribute(String pName, Object pAttribute){
        mAttributes.put(pName, pAttribute);
    }
    public Object getAttribute(String pName){
        return mAttributes.get(pName);
    }
    public boolean containsAttribute(String pName) {
      return mAttributes.containsKey(pName);
    }

    public Object removeAttribute(String pName) {
      return mAttributes.remove(pName);
    }
    
    public Map getAttributes() {
      // A read-only view of the live local map, so later setAttribute calls are visible through
      // it.
      return Collections.unmodifiableMap(mAttributes);
    }
    
    public void addGeneratedDocumentURL(String pURL){
        mGeneratedDocumentURLs.add(pURL);
    }
    
    public boolean hasGeneratedDocumentURL(String pURL){
        return mGeneratedDocumentURLs.contains(pURL);
    }
    
    public void addDeletedDocumentURL(String pURL){
        mDeletedDocumentURLs.add(pURL);
    }

    public boolean hasDeletedDocumentURL(String pURL){
        return mDeletedDocumentURLs.contains(pURL);
    }
    
    /** @return true if pDocumentId was not recorded yet, so that concurrent callers can claim it */
    public boolean addGeneratedDocumentId(String pDocumentId){
        return mGeneratedDocumentIds.add(pDocumentId);
    }
    
    public boolean hasGeneratedDocumentId(String pDocumentId){
        return mGeneratedDocumentIds.contains(pDocumentId);
    }
    
    public void addDeletedDocumentId(String pDocumentId){
        mDeletedDocumentIds.add(pDocumentId);
    }

    public boolean hasDeletedDocumentId(String pDocumentId){
        return mDeletedDocumentIds.contains(pDocumentId);
    }
    
    /**
     * Updates the last activity persisted time of this context object.
     * @param pLastActivityPersistedTime
     */
    public void setLastActivityPersistedTime(long pLastActivityPersistedTime) {
        mLastActivityPersistedTime = pLastActivityPersistedTime;
    }
    public long getLastActivityPersistedTime() {
        return mLastActivityPersistedTime;
    }
    
    /**
     * Sets the generation number that this Context is claiming.
     */
    public void setClaimedGeneration(int pClaimedGeneration){
        mClaimedGeneration = pClaimedGeneration;
    }
    public int getClaimedGeneration(){
        return mClaimedGeneration;
    }
    
    public void setIndexingOutputConfig(IndexingOutputConfig pIndexingOutputConfig) {
        mIndexingOutputConfig = pIndexingOutputConfig;
    }
    public IndexingOutputConfig getIndexingOutputConfig() {
        return mIndexingOutputConfig;
    }
    
    public void setIterationUniqueParams(Map pIterationUniqueParams){
        mIterationUniqueParams = pIterationUniqueParams;
    }
    public Map getIterationUniqueParams(){
        return mIterationUniqueParams;
    }
    
    public boolean hasIterationUniqueParams() {
        // Any ancestor is enough to return true, because buildIterationUniqueParams adds one entry
        // for each ancestor.
        if(getAncestorCount() > 0)
            return true;
        Map iup = getIterationUniqueParams();
        if(iup != null && iup.size() > 0)
            return true;
        return false;
    }
    
    public Map buildIterationUniqueParams() {
        Map iup = new HashMap();
        if(getIterationUniqueParams() != null)
            iup.putAll(getIterationUniqueParams());
        // Ancestor entries go in after the base params, so an ancestor key replaces a base param
        // with the same name. Among ancestors, a later one overwrites an earlier one that has the
        // same name.
        if(getAncestorCount() > 0) {
            // Each ancestor contributes "_" + its property name (or item descriptor name) -> its repository ID.
            for(int ii = 0; ii < getAncestorCount(); ii++){
                ItemAndSpecifier ias = getNthAncestorItemAndSpecifier(ii);
                String parentParamName = ias.getSpecifier().getPropertyName();
                if(StringUtils.isEmpty(parentParamName))
                    parentParamName = ias.getSpecifier().getItemDescriptorName();
                // Example: an ancestor reached through property "sku" with repository ID "123"
                // adds "_sku" -> "123". If it has no property name, its item descriptor name is
                // used instead.
                iup.put("_" + parentParamName, ias.getItem().getRepositoryId());
            }

        }
        return iup;
    }
    
    /**
     * Sets the index of the current split-property value being processed.
     * The initial value is -1.
     * @param pSplitValueIndex the index of the current split-property value.
     */
    public void setSplitValueIndex(int pSplitValueIndex){
        mSplitValueIndex = pSplitValueIndex;
    }
    
    /**
     * Gets the current value of the index of the current split-property value.
     * @return the index of the current split-property value, or -1 if not set.
     */
    public int getSplitValueIndex(){
        return mSplitValueIndex;
    }
    
    public void setCurrentDocumentLocale(Locale pCurrentDocumentLocale){
        mCurrentDocumentLocale = pCurrentDocumentLocale;
    }
    public Locale getCurrentDocumentLocale(){
        return mCurrentDocumentLocale;
    }
    
    public int getNumSuccesses(){
        return mNumSuccesses.value();
    }
    public void setNumSuccesses(int pCount){
        mNumSuccesses.setValue(pCount);
    }
    public void incrementSuccesses(){
        mNumSuccesses.increment();
    }
    
    public int getNumFailures(){
        return mNumFailures.value();
    }
    public void setNumFailures(int pCount){
        mNumFailures.setValue(pCount);
    }
    public void incrementFailures(){
        mNumFailures.increment();
    }
    
    public void setStatus(ContextStatusEnum pStatus){
        mStatus = pStatus;
    }
    public ContextStatusEnum getStatus(){
        return mStatus;
    }

    /**
     * Sets whether this Context is associated with the bulk-load form of the loading
     * process.  The default value is true.
     */
    public void setBulkLoad(boolean pBulkLoad){
        mBulkLoad = pBulkLoad;
    }
    public boolean isBulkLoad(){
        return mBulkLoad;
    }
    
    public void setLoader(LoaderImpl pLoader) {
        mLoader = pLoader;
    }
    public LoaderImpl getLoader() {
        return mLoader;
    }
    
    
    public String getIndexingOutputConfigurationPath(){
        if(mIndexingOutputConfig == null)
            return null;
        return mIndexingOutputConfig.getAbsoluteName();
    }
    
    public void updateLastActivityTime() throws IndexingException  {
        if(getLoader() != null)
            getLoader().updateActivity(this);
    }

    
    public IndexInfo getIndexInfo() {
        return mIndexInfo;
    }
    public void setIndexInfo(IndexInfo pIndexInfo){
        mIndexInfo = pIndexInfo;
    }

    /**
     * This is true if we had a beginTransaction() and have not yet
     * done an endTransaction().
     */
    public boolean hasTransactionDemarcation(){
        return null != mTransactionDemarcation;
    }
    
    /**
     * Starts an unconditional transaction.  This call is not nested.
     * This should be followed immediately by a try(){finally()} block
     * where endTransaction() is called.
     */
    public TransactionDemarcation beginTransaction(TransactionManager pTransactionManager)
    throws TransactionDemarcationException {
        // Transactions do not nest. A second begin before endTransaction throws, and the existing
        // demarcation is left untouched.
        if(mTransactionDemarcation != null)
            throw new TransactionDemarcationException("Already have TransactionDemarcation.");
        TransactionDemarcation td = new TransactionDemarcation();
        td.begin(pTransactionManager, TransactionDemarcation.REQUIRES_NEW);
        mTransactionDemarcation = td;
        return mTransactionDemarcation;
    }    
    
    /**
     * Ends the most recent unconditional transaction.
     * This should be called within a try() { finally { } } block.
     */
    public void endTransaction()
    throws TransactionDemarcationException {
        if(mTransactionDemarcation == null)
            throw new TransactionDemarcationException("Cannot end transaction, no TransactionDemarcationException");
        // The field is cleared before td.end(). That way, even if end() throws, this Context no
        // longer holds the demarcation and a later beginTransaction can succeed.
        TransactionDemarcation td = mTransactionDemarcation;
        mTransactionDemarcation = null;
        td.end();
    }

    /**
     * Determines whether this Context is currently running within a thread other
     * than its original creating thread.  By default it is false.
     * @return if this is running in a sub-thread
     */
    public boolean isRunningInSubThread() {
        // Always false here. Subclasses that run on worker threads are expected to override this.
        return false;
    }
    
    /**
     * Returns true if this Context is not running in a sub-thread and the
     * indexing output config allows at least two process-item threads.
     */
    public boolean shouldUseDispatcher(){
    	// Returns false inside a sub-thread, so work already running on a dispatcher thread does
    	// not dispatch again. Fewer than two allowed threads also disables the dispatcher.
    	return !isRunningInSubThread() && mIndexingOutputConfig != null &&
    			mIndexingOutputConfig.getMaxNumberProcessItemThreads() >= 2;
    }
    
    /**
     * Synchronized so that concurrent callers get the same single dispatcher. It is built from the
     * loader and config present at the first call, so both should be set before that call.
     */
    public synchronized ProcessItemDispatcher getDispatcher() {
        if(mDispatcher == null)
            mDispatcher = new ProcessItemDispatcher(getLoader(), getIndexingOutputConfig());
        return mDispatcher;
    }
    
    public String getLogicalPartitionName() {
        return mLogicalPartitionName;
    }
    
    public void setLogicalPartitionName(String pLogicalPartitionName){
        mLogicalPartitionName = pLogicalPartitionName;
    }

    @Override
    public void copyFrom(ItemAndSpecifierStack pItemAndSpecifierStack) {
      super.copyFrom(pItemAndSpecifierStack);
      Context context = (Context)pItemAndSpecifierStack;
      mURL = context.mURL;
      mGlobalAttributes = context.mGlobalAttributes;
      // The local attributes are copied so that setAttribute on the copy does not change the
      // source.
      mAttributes = new HashMap(context.mAttributes);
      mDefaultAccessor = context.mDefaultAccessor;
      mPropertyPathToAccessor = context.mPropertyPathToAccessor;
      // A null content stays null. Otherwise the copy gets its own OutputDocumentContent filled
      // from the source's content.
      if(context.mOutputDocumentContent == null){
          mOutputDocumentContent = null;
      }else {
          mOutputDocumentContent = new OutputDocumentContent();
          mOutputDocumentContent.copyFrom(context.mOutputDocumentContent);
      }
      mDocumentSubmitterSession = context.mDocumentSubmitterSession;
      mOnlyNonDocumentItems = context.mOnlyNonDocumentItems;
      mAllowingMultipleSubmitsPerURL = context.mAllowingMultipleSubmitsPerURL;
      mClaimedGeneration = context.mClaimedGeneration;
      mLoader = context.mLoader;
      mBulkLoad = context.mBulkLoad;
      mCurrentBaseURL = context.mCurrentBaseURL;
      mCurrentDocumentLocale = context.mCurrentDocumentLocale;
      // The URL sets are shared, so a URL generated or deleted through any copy is visible to all
      // of them.
      mGeneratedDocumentURLs = context.mGeneratedDocumentURLs;
      mIndexingHashValue = context.mIndexingHashValue;
      mDeletedDocumentURLs = context.mDeletedDocumentURLs;
      mGeneratedDocumentIds = context.mGeneratedDocumentIds;
      mDeletedDocumentIds = context.mDeletedDocumentIds;
      mLastActivityPersistedTime = context.mLastActivityPersistedTime;
      mIndexingOutputConfig = context.mIndexingOutputConfig;
      mIterationUniqueParams = context.mIterationUniqueParams;
      mSplitValueIndex = context.mSplitValueIndex;
      mNumFailures = context.mNumFailures;
      mNumSuccesses = context.mNumSuccesses;
      mDevelopmentLineItems = context.mDevelopmentLineItems;
      mDocumentInDevLine = context.mDocumentInDevLine;
      mDevLineIndexInfo = context.mDevLineIndexInfo;
      mStatus = context.mStatus;
      mDispatcher = context.mDispatcher;
      mIndexInfo = context.mIndexInfo;
      mIndexingStartTime = context.mIndexingStartTime;
    }

}
