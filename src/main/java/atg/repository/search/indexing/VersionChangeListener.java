/*
 * Listens for version-manager events on repository assets and turns check-ins and check-outs of
 * items of one item descriptor, or its subtypes, into PropertiesChangedEvents for a
 * VersionedMonitorInfo. managedItemChanged runs ignoreEvent's filters first, and only events that
 * pass reach processEvent. processEvent picks a handler by event kind, and the handler returns a
 * flat list read in groups of four: development line, changed item, change type and change map.
 * processEvent drains that list, and fireChangedEventsInWorkspace runs the monitor's
 * propertiesChanged with each group's development line pushed onto WorkingContext.
 */
package atg.repository.search.indexing;

import atg.adapter.version.VersionRepository;
import atg.beans.DynamicPropertyDescriptor;
import atg.diff.PropertyChangeList;
import atg.diff.versioned.Diff;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepository;
import atg.repository.PropertiesChangedEvent;
import atg.repository.RepositoryChangedItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.event.VersionEvent;
import atg.versionmanager.event.VersionListener;
import atg.versionmanager.exceptions.VersionException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Keeps no per-event state: its four fields are assigned only in the constructor, and each event
 * is handled through locals and the list a handler returns.
 */
public class VersionChangeListener
implements VersionListener {

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/VersionChangeListener.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  private VersionedMonitorInfo mPropertiesChangedListener;
  /**
   * Resolved from the item descriptor at construction; ignoreEvent matches events against it, and
   * isMainBranch asks it for the main branch.
   */
  private VersionManager mVersionManager;
  private ItemDescriptorImpl mItemDescriptor;
  private ApplicationLogging mLogger;

  /**
   * getRepository and getVersionRepository cast the descriptor's repository, so it must be both a
   * MutableRepository and a VersionRepository for those calls to succeed.
   */
  public VersionChangeListener(ItemDescriptorImpl pItemDescriptor,
                               VersionedMonitorInfo pPropertiesChangedListener,
                               ApplicationLogging pLogger) {
    mItemDescriptor = pItemDescriptor;
    mLogger = pLogger;
    mPropertiesChangedListener = pPropertiesChangedListener;
    mVersionManager = VersionTools.getVersionManager(pItemDescriptor);
  }

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  protected VersionManager getVersionManager() {
    return mVersionManager;
  }

  public boolean isLoggingDebug() {
    return mLogger.isLoggingDebug();
  }

  public void logDebug(String pMsg) {
    mLogger.logDebug(pMsg);
  }

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  public ApplicationLogging getLogger() {
    return mLogger;
  }


  public VersionRepository getVersionRepository() {
    return (VersionRepository) mItemDescriptor.getRepository();
  }


  public MutableRepository getRepository() {
    return (MutableRepository) mItemDescriptor.getRepository();
  }

  //----------------------------------------------------------------------------

  public ItemDescriptorImpl getItemDescriptor() {
    return mItemDescriptor;
  }

  //----------------------------------------------------------------------------

  protected VersionedMonitorInfo getMonitorInfo() {
    return mPropertiesChangedListener;
  }

  /**
   * A Workspace event is judged by its parent branch, so a workspace whose parent is main counts
   * as main; any other line, including null, is compared as is.
   */
  protected boolean isMainBranch(VersionEvent pEvent) throws VersionException {
    Object developmentLine = pEvent.getDevelopmentLine();
    if (developmentLine != null && developmentLine instanceof Workspace) {
      developmentLine = ((DevelopmentLine) developmentLine).getParentBranch();
    }
    if (!getVersionManager().getMainBranch().equals(developmentLine)) {
      if (isLoggingDebug()) {
        logDebug("Development line is not 'main'." + pEvent);
      }
      return false;
    }
    return true;
  }
    
  
  /**
   * Returns null when pDevLine is null or the config has no entry for it; processCheckInEvent then
   * adds no workspace group.
   */
  protected DevLineIndexInfo getDevLineIndexInfo(DevelopmentLine pDevLine)
    throws VersionException {
    DevLineIndexInfo dlii = null;
    if (pDevLine != null) {
      MonitorInfo mi = getMonitorInfo();
      if (getMonitorInfo() instanceof VersionedMonitorInfo) {
        VersionedMonitorInfo vmi = (VersionedMonitorInfo) mi;
        dlii = vmi.getVersionedIndexingOutputConfig().getDevLineIndexInfo(pDevLine);
      }
    }
    //-------------------
    if (isLoggingDebug()) {
      logDebug("getDevLineIndexInfo() " + 
               "DevelopmentLine: " + pDevLine + ", " + 
               "dev line id: " + (pDevLine != null ? pDevLine.getID() : "") + ", " +
               "index info: "  + dlii);
    }
    return dlii;
  }

  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  // interface implementation

  public void managedItemChanged(VersionEvent pEvent) {
    logDebug("VersionChangeListener.managedItemChanged() pEvent: " + pEvent);
    // ignoreEvent turns repository and version exceptions into an ignored event, so an event whose
    // checks fail never reaches processEvent.
    if (!ignoreEvent(pEvent)) {
      processEvent(pEvent);
    }
  }

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  protected boolean ignoreEvent(VersionEvent pEvent) {
    // right version manager?
    // correct repository?
    // correct item-descriptor?
    // what kind of event?
    boolean ignore = false;
    // The checks run in order and the first failing one decides, so later checks may assume the
    // event is from this version manager, is a versioned item event and matches the descriptor.
    try {
      if (!VersionTools.isCorrectVersionManger(getVersionManager(), pEvent)) {
        ignore = true;
        if (isLoggingDebug()) {
          logDebug("Ignoring event: " + pEvent + " because it's the wrong version manager");
        }
      } else if (!VersionTools.isVersionedRepositoryItemEvent(pEvent)) {
        ignore = true;
        if (isLoggingDebug()) {
          logDebug("ignoring event: " + pEvent + " because not versioned repository item event");
        }
      }
      // is this the correct item descriptor or one of its sub-types
      else if (!VersionTools.isCorrectItemDescriptor(pEvent, getItemDescriptor())) {
        ignore = true;
        if (isLoggingDebug()) {
          logDebug("ignoring event: " + pEvent + " because not correct item descriptor");
        }
      } else {
        // what kind of event is it?
        switch(pEvent.getEventType()) {
          // Only types 1, 2 and 4 leave ignore false; type 3 is dropped at debug level, and any
          // other type is dropped with a warning.
          case 1: {
            // check-in
            ignore = false;
            if (isLoggingDebug()) {
              logDebug("Checkin Event: " + pEvent + " not ignoring");
            }
            break;
          }
          case 2: {
            // check-out
            ignore = false;
            if (isLoggingDebug()) {
              logDebug("Checkout Event: " + pEvent + " not ignoring");
            }
            break;
          }
          case 3: {
            // new asset
            ignore = true;
            if (isLoggingDebug()) {
              logDebug("New Asset Event: " + pEvent + " is being ignored");
            }
            break;
          }
          case 4: {
            // resolve
            ignore = false;
            if (isLoggingDebug()) {
              logDebug("Resolve Asset Event: " + pEvent + " is not being ignored");
            }
            break;
          }
          default: {
            // unknown
            ignore = true;
            if (getLogger().isLoggingWarning()) {
              getLogger().logWarning("Unrecognized VersionEvent: " + pEvent);
            }
            break;
          }
        }
        // The null-asset check runs only for kept types, so processEvent and the handlers can call
        // getAsset() without a null test.
        if (!ignore) {
          AssetVersion assetVersion = pEvent.getAsset();
          if (assetVersion == null) {
            ignore = true;
            if (isLoggingDebug()) {
              logDebug("Ignoring version event " + pEvent + " because asset was null.");
            }
          }
        }
      }
    } catch (RepositoryException re) {
      if (getLogger().isLoggingError()) {
        getLogger().logError(re);
      }
      ignore = true;
    } catch (VersionException ve) {
      if (getLogger().isLoggingError()) {
        getLogger().logError(ve);
      }
      ignore = true;
    }
    return ignore;
  }

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  protected void processEvent(VersionEvent pEvent) {
    // getCreatedInWorkspace can throw VersionException; it is dropped here because these lines
    // only log.
    if (isLoggingDebug()) {
      try {
        logDebug("Processing event: " + pEvent);
        logDebug("  oldAssetURI: " + pEvent.getOldAssetURI());
        logDebug("        asset: " + pEvent.getAsset());
        logDebug("  creation ws: " + pEvent.getAsset().getCreatedInWorkspace());

      } catch (VersionException ve) {
        // going to drop this, just used for logging
      }
    }
    LinkedList events = null;
    //
    if (pEvent.wasCheckin()) {
      events = processCheckInEvent(pEvent);
    } else if (pEvent.wasCheckout()) {
      events = processCheckOutEvent(pEvent);
    } else if (pEvent.wasNewAsset()) {
      events = processNewAssetEvent(pEvent);
    } else if (pEvent.wasResolve()) {
      events = processResolveEvent(pEvent);
    }
    // entries come in groups of four: dev line, changed item, change type, changes
    if (events != null) {
      // Stores the event on the monitor info before dispatch; fireChangedEventsInWorkspace sets it
      // back to null in its finally.
      getMonitorInfo().setVersionEvent(pEvent);
      while (!events.isEmpty()) {
        // Four removeFirst calls per pass, in this order, match the casts, so a handler must add
        // entries in whole groups of four in this order or the casts or removeFirst will throw.
        fireChangedEventsInWorkspace(
          (DevelopmentLine) events.removeFirst(),
          (RepositoryChangedItem) events.removeFirst(),
          (Integer) events.removeFirst(),
          (Map) events.removeFirst());
      }
    }

  }

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  protected void fireChangedEventsInWorkspace(DevelopmentLine pDevLine,
                                              RepositoryChangedItem pRepositoryChangedItem,
                                              Integer pChangeType,
                                              Map pMapChanges) {
    if (isLoggingDebug()) {
      logDebug("fireChangedEventsInWorkspace()");
      logDebug("  pDevLine: " + pDevLine);
      logDebug("  pRepositoryChangedItem: " + pRepositoryChangedItem);
      logDebug("  pChangeType: " + pChangeType);
      logDebug("  pMapChanges: " + pMapChanges);
    }
    try {
      // Makes pDevLine the WorkingContext's current development line while the listener runs; the
      // finally block pops it even if the listener throws.
      WorkingContext.pushDevelopmentLine(pDevLine);
      getMonitorInfo().propertiesChanged(
        new PropertiesChangedEvent(
          getItemDescriptor(),
          pRepositoryChangedItem,
          pChangeType.intValue(),
          pMapChanges));
    } catch (Exception ex) {
      // Listener exceptions are logged and not rethrown, so later groups in processEvent's list
      // are still dispatched.
      if (getLogger().isLoggingError()) {
        getLogger().logError("Error invoking propertiesChanged()", ex);
      }
    } finally {
      getMonitorInfo().setVersionEvent(null);
      DevelopmentLine dl = WorkingContext.popDevelopmentLine();
      // Compares by identity to detect a push/pop mismatch during propertiesChanged; a mismatch is
      // only logged.
      if (dl != pDevLine) {
        if (getLogger().isLoggingError()) {
          getLogger().logError("Pushed dev line: " + pDevLine.getID() +
                                             ", popped dev line: " + dl.getID());
        }
      }
    }
  }

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  protected LinkedList processCheckInEvent(VersionEvent pEvent) {
    LinkedList events = new LinkedList();
    try {
      Map changes = null;
      int changeType;
      //
      AssetVersion av = pEvent.getAsset();
      // Example: a first version with no parent is INSERT, a version with a parent whose status is
      // STATUS_DELETED is DELETE, and any other version is UPDATE, where only UPDATE computes a
      // change map; INSERT and DELETE leave changes null.
      if (av.getParentVersion() == null) {
        changeType = PropertiesChangedEvent.INSERT;
      }
      else if (av.getStatusCode() == AssetVersion.STATUS_DELETED) {
        changeType = PropertiesChangedEvent.DELETE;
      }
      else {
        changeType = PropertiesChangedEvent.UPDATE;
        changes = diffItems(
          VersionTools.getEventItemDescriptor(pEvent, getRepository()),
          av.getParentVersion().getRepositoryItem(),
          av.getRepositoryItem());
      }
      //
      events.add(pEvent.getDevelopmentLine());
      // The changed item wraps the checked-in version's repository item, with null as the second
      // argument.
      events.add(
        new RepositoryChangedItemImpl(
          pEvent.getAsset().getRepositoryItem(), null));
      events.add(new Integer(changeType));
      events.add(changes);
      // also notify the workspace the asset was created in
      Workspace ws = av.getCreatedInWorkspace();
      if (ws != null) {
        DevLineIndexInfo dlii = getDevLineIndexInfo(ws);
        if (dlii != null) {
          if (isLoggingDebug()) {
            logDebug("workspace: " + ws + ", checked in?: " + ws.isCheckedIn());
          }
          AssetVersion aa = ws.getAssetVersion(av.getAsset());
          RepositoryItem ri = aa.getRepositoryItem();
          events.add(ws);
          events.add(new RepositoryChangedItemImpl(ri, null));
          events.add(new Integer(dlii.isIndex() ? PropertiesChangedEvent.UPDATE : PropertiesChangedEvent.DELETE));
          events.add(null);
        }
      }
    } catch (RepositoryException re) {
      if (getLogger().isLoggingError()) {
        getLogger().logError("processCheckInEvent() " + "pEvent: " + pEvent, re);
      }
    } catch (VersionException ve) {
      if (getLogger().isLoggingError()) {
        getLogger().logError("processCheckInEvent() " + "pEvent: " + pEvent, ve);
      }
    }
    return events;
  }

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  protected LinkedList processCheckOutEvent(VersionEvent pEvent) {

    // A check-out yields one group on the event's development line, reported as INSERT with no
    // change map.
    LinkedList events = new LinkedList();
    try {
      RepositoryItem item = pEvent.getAsset().getRepositoryItem();
      events.add(pEvent.getDevelopmentLine());
      events.add(
        new RepositoryChangedItemImpl(
          item, null));
      events.add(new Integer(PropertiesChangedEvent.INSERT));
      events.add(null);
    } catch (RepositoryException re) {
      if (getLogger().isLoggingError()) {
        getLogger().logError("processCheckOutEvent() " + "pEvent: " + pEvent, re);
      }
    } catch (VersionException ve) {
      if (getLogger().isLoggingError()) {
        getLogger().logError("processCheckOutEvent() " + "pEvent: " + pEvent, ve);
      }
    }
    return events;
  }

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  protected LinkedList processNewAssetEvent(VersionEvent pEvent) {
    // Returning null makes processEvent skip dispatch; ignoreEvent already drops type 3 events
    // before this point.
    return null;
  }

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  protected LinkedList processResolveEvent(VersionEvent pEvent) {
    // Type 4 events pass ignoreEvent, but this null return means processEvent dispatches nothing
    // for them.
    return null;
  }

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  protected Map diffItems(RepositoryItemDescriptor pItemDesc,
                          RepositoryItem pOldItem, RepositoryItem pNewItem) {
    // Returns null only when Diff returns null; an empty difference list gives an empty map.
    // Example: if only "name" differs, the map holds one entry from the name property descriptor
    // to the new item's name value.
    PropertyChangeList diffs = Diff.getDifferences(pOldItem, pNewItem);
    Map changes = null;
    //
    if (diffs != null) {
      changes = new HashMap();
      Iterator iter = diffs.getPropertyNames().iterator();
      while (iter.hasNext()) {
        String propertyName = (String)iter.next();
        DynamicPropertyDescriptor propDesc =
          pItemDesc.getPropertyDescriptor(propertyName);
        changes.put(propDesc, pNewItem.getPropertyValue(propertyName));
      }
    }
    return changes;
  }

}
