package atg.repository.search.indexing.listener;

import atg.adapter.version.VersionRepository;
import atg.nucleus.DelayedResolver;
import atg.nucleus.GenericService;
import atg.nucleus.PostStartupAction;
import atg.nucleus.ServiceException;
import atg.repository.ItemDescriptorImpl;
import atg.repository.PropertiesChangedEvent;
import atg.repository.PropertiesChangedListener;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryUtils;
import atg.repository.search.indexing.ConfigRepositoryItemChanged;
import atg.repository.search.indexing.DescriptorDependencyAnalyzerImpl;
import atg.repository.search.indexing.IncrementalLoaderImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.NotNull;

/**
 * A PropertiesChangedListener which queues changes to indexed items.
 * <P>
 * If no monitored properties are configured, any change to an item of the
 * configured item descriptor is queued. Items referenced through the
 * configured referencing properties are queued for each IOC which indexes
 * their item type.
 */
public class QueueingPropertiesChangeListener extends GenericService
  implements PropertiesChangedListener
{
    //-------------------------------------
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/" +
        "src/classes/atg/repository/search/indexing/listener/" +
        "QueueingPropertiesChangeListener.java#3 $$Change: 1179550 $";

    //-------------------------------------
    /**
     * The IncrementalLoader we're reporting our events to
     */
    private IncrementalLoaderImpl mIncrementalLoader;

    /**
     * @param pIncrementalLoader
     * @beaninfo description: The IncrementalLoader we're reporting our events to
     */
    public void setIncrementalLoader (IncrementalLoaderImpl pIncrementalLoader) {
        mIncrementalLoader = pIncrementalLoader;
    }

    /**
     * @return The IncrementalLoader we're reporting our events to
     */
    @NotNull
    public IncrementalLoaderImpl getIncrementalLoader() {
        return mIncrementalLoader;
    }

    //-------------------------------------
    /**
     * Mapping between the names of properties which may reference indexed
     * repository items and the metadata required to bring a new queued item
     * into the {@link ConfigRepositoryItemChanged} package.
     */
    private Map<String, IndexedRepositoryAndType> mReferencingPropertyToIndexedRepositoryAndType =
        new HashMap<String, IndexedRepositoryAndType> ();

    
    /**
     * Struct-like class for grouping the properties needed by a
     * {@link ConfigRepositoryItemChanged} instead of passing all around
     * separately. Also tracks whether we've attempted to resolve the component
     * and descriptor yet, and if so Repository and ItemDescriptor may be
     * null if sufficient Nucleus configuration is not injected or if
     * configuration is not correct.
     */
    public class IndexedRepositoryAndType {
        /**
         * Nucleus path of the repository component.
         */
        private String mRepositoryPath;
        
        /**
         * Repository if it could be resolved.
         */
        private Repository mRepository;
        
        /**
         * ItemDescriptor's name.
         */
        private String mItemDescriptorName;
        
        /**
         * ItemDescriptor if it could be resolved.
         */
        private RepositoryItemDescriptor mRepositoryItemDescriptor;
        
        /**
         * Whether we've attempted to resolve the component and descriptor.
         */
        volatile boolean mResolved;
        
        /**
         * Basic constructor with required fields.
         * @param pRepositoryPath
         * @param pItemDescriptorName
         */
        public IndexedRepositoryAndType (String pRepositoryPath, String pItemDescriptorName) {
            // Nothing is resolved here; the repository and descriptor are looked up on first use
            // through resolveIfNeeded.
            mRepositoryPath = pRepositoryPath;
            mItemDescriptorName = pItemDescriptorName;
        }

        public String getRepositoryPath() { return mRepositoryPath; }

        public void setRepository (Repository pRepository) { mRepository = pRepository; }
        /**
         * Reading the repository triggers the one-time resolution, so this may return null if the
         * path did not resolve.
         */
        public Repository getRepository() { resolveIfNeeded(); return mRepository; }

        public String getItemDescriptorName() { return mItemDescriptorName; }

        @Override
        public String toString() { return "" + getRepositoryPath() + ":" + getItemDescriptorName(); }

        public void setRepositoryItemDescriptor (
                RepositoryItemDescriptor pRepositoryItemDescriptor) { mRepositoryItemDescriptor = pRepositoryItemDescriptor; }

        public RepositoryItemDescriptor getRepositoryItemDescriptor() { resolveIfNeeded(); return mRepositoryItemDescriptor; }

        /**
         * Determines the item descriptor of the given repository item.
         * @param pRepositoryId the repository item ID
         * @return the item descriptor name or if error, the parent item
         * descriptor's name.
         */
        protected String getSubtypeForItem (String pRepositoryId) {
            // Falls back to the configured descriptor name when the ID is null, the repository is
            // unresolved, the lookup throws, or no item has that ID. The result is always a name,
            // never null unless the configured name is null.
            if (pRepositoryId != null && getRepository() != null) {
                RepositoryItem item = null;
                try {
                    item = getRepository().getItem (pRepositoryId, getItemDescriptorName());
                } catch (RepositoryException exc) {
                    vlogDebug (exc, "Failed to get item {0} of type {1}", pRepositoryId, getItemDescriptorName());
                }
                if (item != null) {
                    return getSubtypeForItem (item);
                } else {
                    return getItemDescriptorName();
                }
            } else {
                return getItemDescriptorName();
            }
        }
        
        /**
         * The item's own descriptor name gives the concrete subtype, e.g. a subtype item under a
         * base descriptor reports the subtype's name.
         */
        protected String getSubtypeForItem (RepositoryItem pItem) {
            try {
                if (pItem != null) {
                    return pItem.getItemDescriptor().getItemDescriptorName();
                } else {
                    return getItemDescriptorName();
                }
            } catch (RepositoryException exc) {
                return getItemDescriptorName();
            }
        }

        /**
         * Double-checked lock on the volatile flag, so only one thread performs the lookup.
         */
        public void resolveIfNeeded () {
            if (! mResolved) {
                synchronized (this) {
                    if (!mResolved) {
                        // The flag is set only once resolution has finished, so other threads never
                        // read the fields half set. The fields are read directly here because
                        // getRepository() and getRepositoryItemDescriptor() call back into this
                        // method. A failed resolution is never retried, and the fields stay null
                        // from then on.
                        
                        try {
                            setRepository( (Repository) resolveName (getRepositoryPath()));
                            if (mRepository == null) {
                                vlogError ("Failed to resolve repository {0}", getRepositoryPath());
                                return;
                            }
                            // A versioned repository is only warned about; it is still used for the
                            // descriptor lookup below.
                            if (mRepository instanceof VersionRepository) {
                                vlogWarning ("Repository {0} is a versioned repository, which is probably a " +
                                        "misconfiguration. Perhaps the _production or _staging version of the " +
                                        "repository should be referenced by the referencingPropertyToIndexedRepositoryAndType " +
                                        "property value, instead.", 
                                        getNucleus().getAbsoluteNameOf (mRepository));
                            }
                        
                            try {
                                setRepositoryItemDescriptor( mRepository.getItemDescriptor (getItemDescriptorName()) );
                            } catch (RepositoryException exc) {
                                vlogError (exc, "Failed to resolve item descriptor {0} of repository {1}", 
                                                getItemDescriptorName(), getRepositoryPath());
                                return;
                            }
                            if (mRepositoryItemDescriptor == null) {
                                vlogError ("Failed to resolve item descriptor {0} of repository {1}", 
                                        getItemDescriptorName(), getRepositoryPath());
                                return;
                            }
                        } finally {
                            mResolved = true;
                        }
                    }
                }
            }
        }
    }
    //-------------------------------------
    /**
     * @param pReferencingPropertyToIndexedRepositoryAndType
     * @beaninfo description: mapping between the names of properties which may reference indexed
     * repository items and the metadata required to bring a new queued item
     * into the {@link ConfigRepositoryItemChanged} package.
     */
    public void setReferencingPropertyToIndexedRepositoryAndType (
            Map<String,String> pReferencingPropertyToIndexedRepositoryAndType) {
        // Each value has the form "repositoryPath:itemDescriptorName" and is split at the first
        // colon, e.g. "/my/Repo:product" gives path "/my/Repo" and type "product". Entries without
        // a colon are logged and dropped.
        Map<String, IndexedRepositoryAndType> mapNew =
            new HashMap<String, IndexedRepositoryAndType>();
        
        if (pReferencingPropertyToIndexedRepositoryAndType != null) {
            for (Map.Entry<String,String> entryCur : pReferencingPropertyToIndexedRepositoryAndType.entrySet()) {
                String strPropName = entryCur.getKey();
                String strPathAndType = entryCur.getValue();
                
                int idxColon = strPathAndType.indexOf (":");
                if (idxColon == -1) {
                    vlogError ("referencingPropertyToIndexedRepositoryAndType entry for {0} missing colon: {1}", 
                            strPropName, strPathAndType);
                    continue;
                }
                
                String strPath = strPathAndType.substring (0, idxColon);
                String strType = strPathAndType.substring (idxColon+1);
                
                mapNew.put (strPropName, new IndexedRepositoryAndType (strPath, strType));
            }
        }
        
        // A new map replaces the old one rather than being edited, so a loop already iterating the
        // old map is not disturbed.
        mReferencingPropertyToIndexedRepositoryAndType = mapNew;
        // Referencing properties are part of the monitored descriptor set, so the cached set must
        // be rebuilt.
        mMonitoredPropertyDescriptors = null;
    }

    /**
     * @return mapping between the names of properties which may reference indexed
     * repository items and the metadata required to bring a new queued item
     * into the {@link ConfigRepositoryItemChanged} package.
     */
    public Map<String,String> getReferencingPropertyToIndexedRepositoryAndType() {
        // Rebuilt from the parsed entries, so entries dropped by the setter for a missing colon do
        // not appear here.
        Map<String,String> mapResult =
            new HashMap<String,String> ();
        for (Map.Entry<String,IndexedRepositoryAndType> entryCur : mReferencingPropertyToIndexedRepositoryAndType.entrySet()) {
            mapResult.put (entryCur.getKey(), entryCur.getValue().toString());
        }
        return mapResult;
    }

    //-------------------------------------
    private DelayedResolver<Repository> mRepository;
    /**
     * @param pRepository is the component path of our Repository component.
     * @beaninfo description: is the component path of our Repository component.
     */
    public void setRepository (DelayedResolver<Repository> pRepository) { mRepository = pRepository; }
    /** @return Our Repository component. */
    @NotNull
    public DelayedResolver<Repository> getRepository() { return mRepository; }

    //-------------------------------------
    private String mItemDescriptorName;
    /**
     * @param pItemDescriptorName is the name of the item descriptor whose changes
     * this class is interested in processing.
     * @beaninfo description: the name of the item descriptor whose changes
     * this class is interested in processing.
     */
    public void setItemDescriptorName (String pItemDescriptorName) { mItemDescriptorName = pItemDescriptorName; }
    /**
     * @return the name of the item descriptor whose changes
     * this class is interested in processing. */
    public String getItemDescriptorName() { return mItemDescriptorName; }

    //-------------------------------------
    private RepositoryItemDescriptor mItemDescriptor;
    /**
     * @param pItemDescriptor is the ItemDescriptor whose changes
     * this class is interested in processing. This is normally set by this class.
     * @beaninfo description: the ItemDescriptor whose changes
     * this class is interested in processing.
     */
    public void setItemDescriptor (RepositoryItemDescriptor pItemDescriptor) { mItemDescriptor = pItemDescriptor; }
    /** @return the ItemDescriptor whose changes
     * this class is interested in processing. */
    public RepositoryItemDescriptor getItemDescriptor() { return mItemDescriptor; }

    //-------------------------------------
    private boolean mDelayStartup;
    /**
     * @param pDelayStartup whether to delay setup until post startup. By
     * default this is false.
     * @beaninfo description: whether to delay setup until post startup. By
     * default this is false.
     * <p/>
     */
    public void setDelayStartup (boolean pDelayStartup) { mDelayStartup = pDelayStartup; }
    /**
     * @return whether to delay setup until post startup. By
     * default this is false. */
    public boolean isDelayStartup() { return mDelayStartup; }
    
    //-------------------------------------
    private String[] mMonitoredPropertyNames;
    /**
     * @param pMonitoredPropertyNames are the property names of the descriptor which we are
     * interested in. If one or more of the properties are changed on an item,
     * the change will be queued up. By default this is null, i.e.
     * any change to the base item will result in the item being queued.
     * @beaninfo description: the properties which will be checked for changes
     * @attribute: string, delimiter: ";",
     */
    public void setMonitoredPropertyNames (String[] pMonitoredPropertyNames) { 
        mMonitoredPropertyNames = pMonitoredPropertyNames; 
        // Drops the cached descriptors so the next read derives them from the new names.
        mMonitoredPropertyDescriptors = null;
    }
    /**
     * @return The properties which are being monitored; if null, then no properties are being monitored.
     */
    public String[] getMonitoredPropertyNames() { return mMonitoredPropertyNames; }
    
    /**
     * The set of RepositoryPropertyDescriptor related to the monitored
     * properties. This is derived lazily from other properties. These
     * descriptors are checked against the set of changed properties/descriptors
     * from the {@link PropertiesChangedEvent}. This field may be null
     * while monitoring properties are being de/reconfigured.
     */
    private volatile Set<RepositoryPropertyDescriptor> mMonitoredPropertyDescriptors;
    
    /**
     * @return The set of RepositoryPropertyDescriptor related to the monitored
     * properties. This is derived lazily from other properties. These
     * descriptors are checked against the set of changed properties/descriptors
     * from the {@link PropertiesChangedEvent}.
     */
    public Set<RepositoryPropertyDescriptor> getMonitoredPropertyDescriptors() {
        // The volatile field is read once into a local so a concurrent reset to null cannot change
        // the value returned.
        Set<RepositoryPropertyDescriptor> setResult = mMonitoredPropertyDescriptors;
        if (setResult == null) {
            synchronized (this) {
                if (setResult == null) {
                    setResult = new HashSet<RepositoryPropertyDescriptor>();

                    // With no monitored names the result is an empty set, which shouldQueueChange
                    // treats as "queue every change".
                    if (getMonitoredPropertyNames() == null) {
                        // always queue the item
                    } else if (getItemDescriptor() == null) {
                        // item descriptor not resolved yet; don't cache the empty set
                    } else {
                        // Names missing from the descriptor are logged and left out; if none
                        // resolve, the set stays empty and every change is queued.
                        for (String strPropName : getMonitoredPropertyNames()) {
                            RepositoryPropertyDescriptor propDesc = 
                                (RepositoryPropertyDescriptor) getItemDescriptor().getPropertyDescriptor(strPropName);
                            if (propDesc == null) {
                                vlogError ("Unable to find property descriptor {0}", strPropName);
                            } else {
                                setResult.add (propDesc);
                            }
                        }

                        // Referencing properties are monitored too, so a change to a reference
                        // also passes the filter.
                        for (String strPropName : mReferencingPropertyToIndexedRepositoryAndType.keySet()) {
                            RepositoryPropertyDescriptor propDesc = 
                                (RepositoryPropertyDescriptor) getItemDescriptor().getPropertyDescriptor(strPropName);
                            if (propDesc == null) {
                                vlogError ("Unable to find property descriptor {0}", strPropName);
                            } else {
                                setResult.add (propDesc);
                            }
                        }                        
                        // Cached only once the item descriptor is known; the empty sets from the
                        // branches above are rebuilt on every call.
                        mMonitoredPropertyDescriptors = setResult;
                    }                
                }
            }
        }
        // Never null; an empty set means no filtering.
        return setResult;
    }
    
    //-------------------------------------
    /**
     * Utility method for queueing a {@link ConfigRepositoryItemChanged} for
     * every IOC which indexes the given item type.
     *
     * @param pRepositoryPath is the path of a repository component which is
     * either the changing repository or the target of reference from a
     * changed item.
     * @param pItemDescriptorName is the name of the item descriptor that we're
     * queueing up
     * @param pRepositoryId the repository ID of the changing item
     * @return true if a change was queued, or false if not.
     */
    protected boolean queueItemChanged (String pRepositoryPath,
                                        String pItemDescriptorName,
                                        String pSubTypeItemDescriptorName,
                                        String pRepositoryId,
                                        int pEventType) {
        IncrementalLoaderImpl loader = getIncrementalLoader();
        DescriptorDependencyAnalyzerImpl analyzer = loader.getAnalyzer();
        // The "*" property matches any property, so every IOC indexing this repository and type is
        // returned.
        List<String> iocPaths = analyzer.getConfigPathsForRepositoryAndProperty (pRepositoryPath, pItemDescriptorName, "*");

        boolean bQueuedChange = false;
        
        // Short-circuit for items that aren't expected to be indexed
        if (iocPaths == null || iocPaths.isEmpty()) {
            vlogDebug ("Ignoring change for repository item {0} of type {1} because no indexing IOCs found.",
                        pRepositoryId, pItemDescriptorName);            
        } else {
            // Queue up the change for every IOC which indexes this item type
            loader.getIncrementalItemQueue();
            for (String iocPath : iocPaths) {
                loader.getMonitoredOutputConfigByPath (iocPath);
                ConfigRepositoryItemChanged itemChanged =
                    new ConfigRepositoryItemChanged (iocPath,
                                                    pRepositoryPath,
                                                    pItemDescriptorName,
                                                    pSubTypeItemDescriptorName,
                                                    pRepositoryId,
                                                    pEventType);
                vlogDebug ("Queueing change for repository item {0} of type {1} for IOC {2}",
                            pRepositoryId, pItemDescriptorName, iocPath);                
                // One ConfigRepositoryItemChanged is queued per IOC path, so an item indexed by
                // three IOCs is queued three times.
                loader.queueItemChanged (itemChanged);
                bQueuedChange = true;                
            }
        }
        // True when at least one IOC was found and a change was queued for it.
        return bQueuedChange;
    }
    
    //-------------------------------------
    /**
     * Non-exception-throwing implementation of PropertiesChangeListener.
     */
    @Override
    public void propertiesChanged (PropertiesChangedEvent pEvent) {
        vlogDebug ("Invoked propertiesChanged({0})", pEvent);
        // Type 3 is a cache invalidation; it is dropped before any other check or item lookup.
        if (3 == pEvent.getType()) {
            // ignore cache invalidations
            vlogDebug("Ignoring cache invalidate change event {0}.", pEvent);
            return;
        }
        
        // The loader's recording switch is checked before filtering so no descriptor work is done
        // while recording is off.
        if (! getIncrementalLoader().getRecordChangeEvents()) {
            vlogDebug("PropertiesChangedEvent recording is disabled, returning");
            return;
        }
        
        if (! shouldQueueChange (pEvent)) {
            vlogDebug("Ignoring change event {0}.", pEvent);
            return;
        }
        
        RepositoryItem item = null;
        try {
            item = pEvent.getItem();
            if (item == null) {
                // When the event carries no item, it is loaded by ID using the configured base
                // descriptor name.
                item = getRepository().getComponent().getItem (pEvent.getRepositoryId(), getItemDescriptorName());
            }
        } catch (RepositoryException exc) {
            // Errors are logged, never thrown, because this listener must not fail the
            // repository's event dispatch.
            vlogError (exc, "Error processing change event", pEvent);
        }
        
        if (item == null) {
            vlogError ("Could not find item {0} of type {1}. Ignoring change event {2}.",
                    pEvent.getRepositoryId(), getItemDescriptorName(), pEvent);
            return;
        } else {
            try {
                handlePropertiesChanged (pEvent, item);
            } catch (RepositoryException exc) {
                vlogError (exc, "Error handling event {0}", pEvent);
            }
        }
    }

    /**
     * Permits implementations to implement stricter or more accurate
     * determination of whether the incremental item queue should be updated for
     * the given properties update event. This implementation ensures type is not
     * cache invalidation, and if monitored properties are set then at least one
     * of the modified properties was among the monitored properties, or if not
     * set, no filtering will be done, and <code>true</code> will be returned.
     * 
     * @param pEvent the properties that changed
     * @return whether the change should be queued up.
     */
    protected boolean shouldQueueChange (PropertiesChangedEvent pEvent) {
        int type = pEvent.getType();

        // Additions and deletions bypass the monitored-property filter.
        if (1 == type || 2 == type) {
            // Item additions & deletions are always queued
            return true;
        } else if (3 == type) {
            // Ignore it if its a cache inavlidation event
            return false;
        } else {
            Set<RepositoryPropertyDescriptor> setPropDescs =
                getMonitoredPropertyDescriptors();
            // An empty set covers unset monitored names, an unresolved item descriptor, and names
            // that all failed to resolve.
            if (setPropDescs.isEmpty()) {
                return true;
            } else {
                Map<RepositoryPropertyDescriptor,Object> mapProps =
                    pEvent.getProperties();
                // A single changed property in the monitored set is enough to queue the item.
                for (RepositoryPropertyDescriptor propDesc : mapProps.keySet()) {
                    if (setPropDescs.contains (propDesc)) {
                        return true;
                    } 
                }
                return false;
            }
        }
    }
    
    //-------------------------------------
    /**
     * This method is called for all property change events which we have not
     * decided to filter out.
     *
     * @param pEvent represents the change being reported
     * @param pItem the item obtained from the event, or which may be cached.
     */
    protected void handlePropertiesChanged (PropertiesChangedEvent pEvent,
                                            RepositoryItem pItem 
                                            ) throws RepositoryException {
        String strSubTypeName = pItem.getItemDescriptor().getItemDescriptorName();
        // The changed item itself is queued for every IOC which indexes its type.
        queueItemChanged (getRepository().getPath(), getItemDescriptorName(), strSubTypeName,
                          pItem.getRepositoryId(), pEvent.getType());
        
        // For every referencing property, queue updates for the items it
        // references, both before and after the change.
        for (Map.Entry<String,IndexedRepositoryAndType> entryCur : mReferencingPropertyToIndexedRepositoryAndType.entrySet()) {
            // Find the property descriptor to resolve referencing repository items
            RepositoryPropertyDescriptor rpdSource =
                (RepositoryPropertyDescriptor) pItem.getItemDescriptor().getPropertyDescriptor(entryCur.getKey());
            if (rpdSource == null) {
                vlogError ("Failed to find property {0} of {1}", entryCur.getKey(), pItem);
                continue;
            }

            IndexedRepositoryAndType trat = entryCur.getValue();
            trat.resolveIfNeeded();
            // An unresolved target is logged and skipped on every event, since resolution is
            // attempted only once.
            if (trat.getRepositoryItemDescriptor() == null) {
                vlogError ("Target item descriptor not found for {0}", trat);
                continue;
            } else {
                // Tracks the IDs already queued for this property, so a reference whose old and
                // new value are both "p1" is queued only once.
                Set<String> queuedIds = new HashSet<String>(3);
                
                // For a change event, enqueue the old property value
                if (pEvent.getType() == PropertiesChangedEvent.UPDATE && pEvent.getItem() != null) {
                    Object oldValue = pEvent.getItem().getOldPropertyValue (rpdSource);
                    String[] strOldIds = getRepositoryIdsFromValue (oldValue);
                    if (strOldIds != null) {
                        for (String strOldId : strOldIds) {
                            if (strOldId != null && ! queuedIds.contains (strOldId)) {
                                // Referenced items are always queued as changes (type 0), whatever
                                // the type of the source event.
                                queueItemChanged (trat.getRepositoryPath(),
                                                  trat.getItemDescriptorName(),
                                                  trat.getSubtypeForItem (strOldId),
                                                  strOldId,
                                                  0);
                                queuedIds.add (strOldId);
                            }
                        }
                    }
                }
                
                // Then enqueue the new property value
                Object curValue = pItem.getPropertyValue (entryCur.getKey());
                // The current reference is queued too, so the newly referenced item is reindexed.
                String strIds[] = getRepositoryIdsFromValue (curValue);
                if (strIds != null) {
                    for (String strId : strIds) {
                        if (strId != null && ! queuedIds.contains (strId)) {
                            queueItemChanged (trat.getRepositoryPath(),
                                              trat.getItemDescriptorName(),
                                              trat.getSubtypeForItem (strId),
                                              strId,
                                              0);
                            queuedIds.add (strId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Extracts repository IDs from the given property. If the
     * property is a {@link RepositoryItem}, its repository ID is extracted.
     * Otherwise if the value is a String it is used as the repository ID.
     * Otherwise null is returned.
     *
     * @param pValue The property's value on the event-changing item.
     * @return String[] of the repository IDs encountered in the property,
     * or null if the value was not of a recognized type or was null.
     */
    protected String[] getRepositoryIdsFromValue (Object pValue) {
        // Only single references are understood: an item gives its ID and a String is taken as the
        // ID itself.
        if (pValue instanceof RepositoryItem) {
            return new String[] { ((RepositoryItem)pValue).getRepositoryId() };
        } else if (pValue instanceof String) {
            String strId = (String) pValue;
            if (strId == null) {
                return null;
            } else {
                return new String[] { strId };
            }
        } else {
            // Any other non-null value, such as a collection, is logged and yields no IDs; null
            // yields none silently.
            if (pValue != null) {
                vlogWarning ("Unable to obtain repository ID from value {0}", pValue);
            }
            return null;
        }
    }

    //-------------------------------------
    /**
     * Performs the lazy init of our descriptor and inject values etc.
     * This is the implementation of the PostStartupAction.
     */
    public void setup() {
        // Registers the listener on the descriptor resolved here, or on the one already set.
        Repository repo = getRepository().getComponent();
        if (null == repo) {
            vlogError ("Failed to resolve {0.path}", getRepository());            
        } else if (getItemDescriptor() == null) {
            try {
                RepositoryItemDescriptor itemDesc = repo.getItemDescriptor (getItemDescriptorName());
                setItemDescriptor (itemDesc);
                if (itemDesc == null) {
                    vlogError ("Failed to find item descriptor {0}", getItemDescriptorName());
                } else {
                    addOrRemoveAsPropertiesChangedListener (true);
                }
            } catch (RepositoryException exc) {
                if (isLoggingError()) {
                    logError (exc);
                }
            }
        } else {
            try {
                addOrRemoveAsPropertiesChangedListener (true);
            } catch (RepositoryException exc) {
                if (isLoggingError()) {
                    logError (exc);
                }
            }
        }

        // Referencing targets are resolved now so bad paths or types are logged at startup rather
        // than on the first event.
        for (Map.Entry<String,IndexedRepositoryAndType> entryCur : mReferencingPropertyToIndexedRepositoryAndType.entrySet()) {
            IndexedRepositoryAndType trat = entryCur.getValue();
            trat.resolveIfNeeded();
        }
    }

    /**
     * Adds or removes this as a properties-changed listener on the configured
     * item descriptor and on the item descriptors collected with it by
     * {@link RepositoryUtils#addItemDescriptors}. This method is also used by
     * {@link #doStopService} to deregister when stopping the service.
     */
    protected void addOrRemoveAsPropertiesChangedListener (boolean pAdd) throws RepositoryException {
        Repository repo = getRepository().getComponent();
        RepositoryItemDescriptor itemDesc = getItemDescriptor();
        if (itemDesc == null) {
            vlogError ("No item descriptor, cannot add or remove as properties change listener.");
        }
        
        // The configured descriptor and those collected with it by
        // RepositoryUtils.addItemDescriptors all get the same registration.
        List<RepositoryItemDescriptor> itemDescs = new ArrayList<RepositoryItemDescriptor>();
        RepositoryUtils.addItemDescriptors (
            itemDesc,
            itemDescs);
        
        // set self as listener
        for (RepositoryItemDescriptor itemDescCur : itemDescs) {
            // Registration requires ItemDescriptorImpl; any other descriptor type fails the cast.
            ItemDescriptorImpl itemDescImpl =
                (ItemDescriptorImpl) itemDescCur;
            
            if (pAdd) {
                // Skips descriptors that already hold this listener, so running setup again does
                // not register it twice.
                if (itemDescImpl.getPropertiesChangedListeners() != null 
                        && itemDescImpl.getPropertiesChangedListeners().contains(this))
                {
                    continue;
                }
                itemDescImpl.addPropertiesChangedListener(this);
            } else {
                itemDescImpl.removePropertiesChangedListener(this);
            }
        }
        
    }
    
    //-------------------------------------
    /**
     * Default initializer
     */
    @Override
    public void doStartService() throws ServiceException {
        super.doStartService();
        
        // Add self as listener on the appropriate item descriptors.
        if (! isDelayStartup()) {
            // Without delayStartup, registration happens during service start.
            setup();
        } else {
            // With delayStartup, setup runs as a Nucleus post-startup action rather than during
            // service start.
            getNucleus().addPostStartupAction (
                new PostStartupAction () {
                    public void performAction() { 
                        setup();
                    }
                });
        }
    }
    
    
    /**
     * Shut-down method unregisters listener registered.
     */
    @Override
    public void doStopService() throws ServiceException {
        super.doStopService();
        
        // Deregistration is attempted only for an ItemDescriptorImpl, the type
        // addOrRemoveAsPropertiesChangedListener casts to.
        if (getItemDescriptor() instanceof ItemDescriptorImpl) {
            try {
                addOrRemoveAsPropertiesChangedListener (false);
            } catch (RepositoryException exc) {
                if (isLoggingError()) {
                    logError (exc);
                }
            }
        }
    }
    
}
