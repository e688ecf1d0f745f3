package atg.repository.search.indexing;

import atg.core.util.BeanUtils;
import atg.nucleus.GenericRMIService;
import atg.nucleus.GenericService;
import atg.repository.ItemDescriptorImpl;
import atg.repository.PropertiesChangedEvent;
import atg.repository.PropertiesChangedListener;
import atg.repository.Repository;
import atg.repository.RepositoryException;

/**
 * Stores information about item monitoring performed for incremental index.
 * Includes the IncrementalLoader, IndexingOutputConfig, 
 * the ItemDescriptor and the ShadowMonitor (if used).
 */
public class MonitorInfo implements PropertiesChangedListener {

    public static String CLASS_VERSION =
            "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/MonitorInfo.java#4 $$Change: 1179550 $";

    private int mUpdateCount;
    private int mDeleteCount;
    private int mInsertCount;
    IncrementalLoaderImpl mIncrementLoader;
    private ItemDescriptorImpl mItemDescriptor;
    private IndexingOutputConfig mIndexingOutputConfig;

    /**
     * Shadow Monitor
     */
    private ShadowMonitor mShadowMonitor;


    /**
     * Construct the MonitorInfo.
     * @param pItemDescriptor the item descriptor to monitor
     * @param pIncrementLoader the IncrementalLoader that is notified of property changes
     * @param pIndexingOutputConfig the IndexingOutputConfig for the monitored item descriptor
     */
    MonitorInfo(ItemDescriptorImpl pItemDescriptor, IncrementalLoaderImpl pIncrementLoader, IndexingOutputConfig pIndexingOutputConfig) {
        mItemDescriptor = pItemDescriptor;
        mIncrementLoader = pIncrementLoader;
        mIndexingOutputConfig = pIndexingOutputConfig;
    }


    /**
     * @return the shadow monitor
     */
    public ShadowMonitor getShadowMonitor() {
        return mShadowMonitor;
    }

    /**
     * @return the indexingOutputConfig
     */
    public IndexingOutputConfig getIndexingOutputConfig() {
        return mIndexingOutputConfig;
    }

    @Override
    public void propertiesChanged(PropertiesChangedEvent pEvent) {
        // This passes itself along so the loader can tell which item descriptor and output config
        // the event belongs to.
        mIncrementLoader.propertiesChanged(pEvent,this);        
    }

    /**
     * Gets the ItemDescriptor being monitored.
     * @return the ItemDescriptor being monitored.
     */
    public ItemDescriptorImpl getItemDescriptor() {
        return mItemDescriptor;
    }

    /**
     * Get the name of the ItemDescriptor being monitored.
     * @return the name of the ItemDescriptor being monitored
     */
    public String getItemDescriptorName() {
        return mItemDescriptor.getItemDescriptorName();
    }

    /**
     * Gets the repository for the item descriptor being monitored.
     * @return the repository for the item descriptor being monitored.
     */
    public Repository getRepository() {
        return mItemDescriptor.getRepository();
    }

    /**
     * Gets the repository name for the item descriptor being monitored.
     * @return the repository name for the item descriptor being monitored.
     */
    public String getRepositoryName() {
        return mItemDescriptor.getRepository().getRepositoryName();
    }


    /**
     * Gets the Nucleus path of the repository being monitored.
     * @return the Nucleus path of the repository being monitored
     */
    public String getRepositoryPath() {
        // A repository that is a GenericService knows its own Nucleus path. Any other repository
        // is looked up through the loader's Nucleus name unresolver.
        if (mItemDescriptor.getRepository() instanceof GenericService) {
            return ((GenericService) mItemDescriptor.getRepository()).getAbsoluteName();
        }
        else {
            return mIncrementLoader.getNucleus().getNameUnresolver().unresolveName(mItemDescriptor.getRepository());
        }
    }

    /**
     * Get the number of Items check that have been check for update.
     * @return the number of Items check that have been check for update.
     */
    public int getUpdateCount() {
        return mUpdateCount;
    }


    /**
     * Adds one the number of Items check that have been check for update
     */
    public void incrementUpdateCount() {
        mUpdateCount++;
    }

    /**
     * Get the number of Items check that have been check for delete.
     * @return the number of Items check that have been check for delete.
     */
    public int getDeleteCount() {
        return mDeleteCount;
    }

    /**
     * Adds one the number of Items check that have been check for delete
     */
    public void incrementDeleteCount() {
        mDeleteCount++;
    }


    /**
     * Get the number of Items check that have been check for insert.
     * @return the number of Items check that have been check for insert.
     */
    public int getInsertCount() {
        return mInsertCount;
    }

    /**
     * Adds one the number of Items check that have been check for insert
     */
    public void incrementInsertCount() {
        mInsertCount++;
    }


    /**
     * Update the MonitorInfo based on property changed event type.
     * @param pEvent property changed event
     */
    public void update(PropertiesChangedEvent pEvent) {
        // Type 0 counts as an update, 1 as a delete and 2 as an insert. Any other type is ignored
        // and leaves all three counters unchanged.
        switch (pEvent.getType()) {
        case 0: // update
            mUpdateCount++;
            break;
        case 1: // delete
            mDeleteCount++;
            break;
        case 2: // insert
            mInsertCount++;
            break;
        default:
        }       
    }

    //
    // Shadow Monitor methods follow
    //
    /**
     * Returns true if the pEvent is a ShadowPropertiesChangedEvent event.
     * @return true if the pEvent is a ShadowPropertiesChangedEvent event
     */
    public boolean isShadowEvent(PropertiesChangedEvent pEvent) {
        return (pEvent instanceof ShadowPropertiesChangedEvent);
    }

    /**
     * Enable or disable the shadow monitor, creating it first if it is being enabled.
     *
     * @param pEnable - true if shadow property monitor should be enabled, false if it should be disabled
     * @return true if a shadow monitor exists, false otherwise
     * @throws RepositoryException - if repository error occurs
     */
    public boolean enableShadowMonitor(boolean pEnable) throws RepositoryException {
        // if we are enabling and the monitor is null try to create it
        if (mShadowMonitor == null && pEnable) {
            // The shadow monitor is created only when enabling. Disabling before one exists
            // creates nothing and returns false.
            mShadowMonitor = new ShadowMonitor(this);
        }
        // Once created, the monitor is kept when disabled and reused on a later enable.
        if (mShadowMonitor != null) {
            if (pEnable) {
                mShadowMonitor.enable();
            }
            else {
                mShadowMonitor.disable();
            }
        }
        getIndexingOutputConfig().vlogDebug("enableShadowMonitor({0}) for {1}", pEnable, this);
        // The return value reports only that a monitor exists, not that it is enabled, so it stays
        // true after a disable.
        return (mShadowMonitor != null);
    }

    /**
     * Provide easy access to the path of the specified component.
     * @param pService get path of this service
     * @return the path of the specified component.
     */
    private String getPathOf(GenericService pService) {
        // This null check lets equals and hashCode handle MonitorInfos whose components are unset.
        if (pService == null) {
            return null;
        }
        else {
            return pService.getAbsoluteName();
        }

    }


    /**
     * Provide easy access to the path of the specified component.
     * @param pService get path of this service
     * @return the path of the specified component.
     */
    private String getPathOf(GenericRMIService pService) {
        if (pService == null) {
            return null;
        }
        else {
            return pService.getAbsoluteName();
        }

    }


    /**
     * Compares this MonitorInfo with the given object for equality.  MonitorInfos are equal if all
     * three of their referenced components (IncrementalLoader, IndexingOutput, ItemDescriptor)
     * are equivalent.
     * @param pOther an object to compare to this MonitorInfo
     * @return true, if pOther equals this MonitorInfo, false otherwise
     */
    @Override
    public boolean equals(Object pOther) {
        if (pOther == this)
            return true;
        if (!(pOther instanceof MonitorInfo))
            return false;
        MonitorInfo other = (MonitorInfo)pOther;
        // The loader and output config are compared by Nucleus path rather than by identity, so
        // separate references to components with the same path are equal. The shadow monitor and
        // the counters are not compared, so equal instances can differ in state.
        if (! BeanUtils.nullSafeEquals(getPathOf(mIncrementLoader),getPathOf(other.mIncrementLoader)))
            return false;
        if (! BeanUtils.nullSafeEquals(getPathOf(mIndexingOutputConfig),getPathOf(other.mIndexingOutputConfig)))
            return false;
        if (! BeanUtils.nullSafeEquals(mItemDescriptor,other.mItemDescriptor))
            return false;
        // Else the MonitorInfos are the same
        return true;
    }

    /**
     * Generates the hash code for this MonitorInfo.  The hash code is based solely on
     * the referenced objects (IncrementalLoader, IndexingOutput, ItemDescriptor),
     * so two MonitorInfos with the same references will have the same hash code.
     * @return the hashcode for this MonitorInfo
     */
    @Override
    public int hashCode() {
        // Consider the hash code of the various component paths.
        int hashCode = 0;
        // This uses exactly the values that equals compares, which keeps equal MonitorInfos at the
        // same hash code.
        hashCode = BeanUtils.addObjectsToHashCode(hashCode,
                                                  getPathOf(mIncrementLoader),
                                                  getPathOf(mIndexingOutputConfig),
                                                  mItemDescriptor);
        return hashCode;
    }

    /**
     * Returns a string representation of the MonitorInfo.
     * @return a string representation of the MonitorInfo
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("MonitorInfo{");
        // Unlike equals, this dereferences the loader and the output config directly, so it throws
        // NullPointerException if either is null.
        b.append("incrementalLoader: ").append(mIncrementLoader.getAbsoluteName()).append(", ");
        b.append("indexingOutputConfig: ").append(getIndexingOutputConfig().getAbsoluteName()).append(", ");
        b.append("itemDescriptor: ").append(getItemDescriptor()).append(", ");
        b.append("shadowMonitor: ").append(getShadowMonitor());
        b.append("}");
        return b.toString();
    }
}
