/*
 * Watches one item descriptor in a shadow repository and passes its property-change events on to
 * the owning MonitorInfo, wrapped as ShadowPropertiesChangedEvent. enable finds the shadow
 * repository through the IndexingOutputConfig's shadow repository map, first keyed by the source
 * repository object and then by its Nucleus absolute name. It then registers this object as a
 * PropertiesChangedListener on the item descriptor that has the same name. disable removes that
 * registration. The enabled flag and the stored item descriptor are the state shared by these
 * methods, and propertiesChanged forwards events only while the flag is set.
 */
package atg.repository.search.indexing;

import atg.nucleus.GenericService;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.ItemDescriptorImpl;
import atg.repository.PropertiesChangedEvent;
import atg.repository.PropertiesChangedListener;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

class ShadowMonitor implements PropertiesChangedListener {
  //--------------------------------------------------------------------------
  // constants
  //--------------------------------------------------------------------------
  
  public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/MonitorInfo.java#4 $$Change: 1179550 $";

  //--------------------------------------------------------------------------
  // instance variables
  //--------------------------------------------------------------------------
  
  private boolean mEnabled = false;
  
  /**
   * Supplies the source repository, the item descriptor name and the IndexingOutputConfig used for
   * the shadow-map lookup and for logging; forwarded events are delivered to it.
   */
  private MonitorInfo mMonitorInfo;
  
  /**
   * disable never clears this field, so after a disable it still names the last descriptor, and a
   * later enable compares the newly looked-up descriptor against it.
   */
  private ItemDescriptorImpl mItemDescriptor;
  
  //--------------------------------------------------------------------------
  // getters / setters
  //--------------------------------------------------------------------------
  
  public ShadowMonitor (MonitorInfo pMonitorInfo) {
    mMonitorInfo = pMonitorInfo;
  }
  
  public boolean isEnabled () {
    return mEnabled;
  }
  
  public void setEnabled (boolean pEnabled) {
    // Only flips the flag and does not add or remove the listener; enable and disable call it
    // right after registering or removing so the flag matches the registration.
    mEnabled = pEnabled;
  }

  //-------------------------------------

  /**
   * The monitor info containing the information about this shadow
   * monitor.  Do not modify the monitor info.
   */
  MonitorInfo getMonitorInfo () {
    return mMonitorInfo;
  }
  
  /**
   * The item descriptor the monitor is listening to in the shadow
   * repository.  This is set when the monitor is enabled.
   */
  ItemDescriptorImpl getItemDescriptor () {
    return mItemDescriptor;
  }

  /**
   * Sets the item descriptor to monitor in the shadow repository.
   * 
   * @see #enable()
   */
  void setItemDescriptor (ItemDescriptorImpl pID) {
    mItemDescriptor = pID;
  }
  
  //--------------------------------------------------------------------------
  // methods
  //--------------------------------------------------------------------------
  
  public boolean enable () throws RepositoryException {
    
    IndexingOutputConfig ioc = getMonitorInfo().getIndexingOutputConfig();

    Repository repository = getMonitorInfo().getRepository();
    // The map is first queried with the repository object itself as the key.
    Repository shadowRepository = ioc.getShadowRepositoryMap().get(repository);

    // maybe it is a nucleus component in which case lookup using component name
    if (shadowRepository == null && repository instanceof GenericService) {
      // Fallback lookup keyed by the component's absolute name string, for maps configured by
      // component name rather than by object.
      shadowRepository = ioc.getShadowRepositoryMap().get(((GenericService) repository).getAbsoluteName());
    }

    ApplicationLogging al = getMonitorInfo().getIndexingOutputConfig();
    if (al.isLoggingDebug()) {
      if (shadowRepository == null) {
        al.logDebug(toString() + ": no repository associated with repository: " + getMonitorInfo().getRepository() +
                                 ", shadowmap: " + ioc.getShadowRepositoryMap());
      } else {
        al.logDebug(toString() + ": enable monitoring of repository: " + shadowRepository
                               + ", shadowmap: " + ioc.getShadowRepositoryMap());
      }
    }

    // With no shadow repository, disable drops any listener registered by an earlier enable, and
    // false tells the caller nothing is being monitored.
    if (shadowRepository == null) {
      disable();
      return false;
    }
    
    // The shadow descriptor is looked up under the same item descriptor name as the monitored
    // source descriptor.
    RepositoryItemDescriptor rid = shadowRepository.getItemDescriptor(getMonitorInfo().getItemDescriptorName());
    
    if (al.isLoggingDebug()) {
      getMonitorInfo().getIndexingOutputConfig().logDebug("Shadow repository item descriptor is: " + rid +
                               ", for: " + getMonitorInfo().getItemDescriptorName());
    }

    if (rid instanceof ItemDescriptorImpl) {
      if (al.isLoggingDebug()) {
        getMonitorInfo().getIndexingOutputConfig().logDebug("setting ItemDescriptorImpl: " + rid);
      }
      // found ourselves an ID
      if (isEnabled() && getItemDescriptor() != rid) {
        disable();
      }
      setItemDescriptor((ItemDescriptorImpl)rid);

      ItemDescriptorImpl idi = getItemDescriptor();
      if (al.isLoggingDebug()) {
        getMonitorInfo().getIndexingOutputConfig().logDebug("getItemDescriptor() = " + idi);
      }
      if (idi != null) {
        if (!isEnabled()) {
          // listen for property changed events on the shadow item descriptor
          if (al.isLoggingDebug()) {
            al.logDebug("Enabling: " + this);
          }
          // The listener is added before the flag is set, so propertiesChanged starts forwarding
          // only once registration has happened.
          idi.addPropertiesChangedListener(this);
          setEnabled(true);
        } else {
          if (al.isLoggingDebug()) {
            getMonitorInfo().getIndexingOutputConfig().vlogInfo("{0} is Already monitoring shadow respository",
                                                                this);
          }
        }
      } else {
        if (al.isLoggingDebug()) {
          getMonitorInfo().getIndexingOutputConfig().vlogWarning("Shadow monitored Item descriptor is null for {0}",
                                                                 this);
        }
        disable();
      }
      // Returns true both when monitoring was newly started and when it was already running on
      // this descriptor.
      return true;  
      
    } else {
      if (al.isLoggingDebug()) {
        getMonitorInfo().getIndexingOutputConfig().logDebug("ItemDescriptor: " + rid + " is not an ItemDescriptorImpl, disabling");
      }
      // A null or non-ItemDescriptorImpl descriptor cannot take the listener, so any earlier
      // registration is removed and false is returned.
      disable();
      return false;
    }
  }

  public boolean disable () throws RepositoryException {
    Repository shadowRepository = null;
    // Which repository to detach from comes from the stored descriptor. Without one there is
    // nothing registered, so only the flag is cleared and false is returned.
    if (getItemDescriptor() != null) {
      shadowRepository = getItemDescriptor().getRepository();
    }

    ApplicationLogging al = getMonitorInfo().getIndexingOutputConfig();
    if (al.isLoggingDebug()) {
      al.logDebug("MonitorInfo: disabling monitoring of repository: " + shadowRepository);
    }
    if (shadowRepository == null) {
      setEnabled(false);
      return false;
    }

    ItemDescriptorImpl idi = getItemDescriptor();
    if (idi != null) {
      if (isEnabled()) {
        if (al.isLoggingDebug()) {
          al.logDebug("Disabling: " + this);
        }
        // The listener is removed only while enabled, which avoids removing a registration that
        // was never made.
        idi.removePropertiesChangedListener(this);
        setEnabled(false);        
      } else {
        getMonitorInfo().getIndexingOutputConfig().vlogInfo("{0} was not monitoring shadow respository", this);
      }
    } else {
      getMonitorInfo().getIndexingOutputConfig().vlogWarning("Shadow monitored Item descriptor is null for {0}", this);
    }
    // Returns true whenever a stored descriptor with a repository existed, even if no listener was
    // removed.
    return true;
  }

  @Override
  public String toString () {
    ItemDescriptorImpl idi = getItemDescriptor();
    String repository = "<null>";
    if (idi != null && idi.getRepository() != null) {
      if (idi.getRepository() instanceof GenericService) {
        // Nucleus repositories are shown by their absolute name, so the text matches the keys used
        // in the shadow map.
        repository = ((GenericService) idi.getRepository()).getAbsoluteName();
      } else {
        repository = idi.getRepository().toString();
      }
    }
    return "ShadowMonitor{" + "enabled?:" + isEnabled() + ", ItemDescriptor:" + idi + ", repository: " + repository + "}";
  }

  @Override
  public void propertiesChanged (PropertiesChangedEvent pEvent) {
    ApplicationLogging al = getMonitorInfo().getIndexingOutputConfig();
    if (al.isLoggingDebug()) {
      al.logDebug("PropertiesChangedEvent: " + pEvent);
    }
    // Events that arrive while the flag is false are only logged and then dropped.
    if (isEnabled()) {
      // Wrapping the event lets MonitorInfo tell that it came from the shadow repository and which
      // MonitorInfo it belongs to.
      getMonitorInfo().propertiesChanged(new ShadowPropertiesChangedEvent(pEvent, getMonitorInfo()));
    }
  }
}
