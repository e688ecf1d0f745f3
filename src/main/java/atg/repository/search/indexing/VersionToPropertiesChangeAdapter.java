package atg.repository.search.indexing;

import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.VersionRepository;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.BeanUtils;
import atg.diff.PropertyChangeList;
import atg.diff.versioned.Diff;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepository;
import atg.repository.PropertiesChangedEvent;
import atg.repository.PropertiesChangedListener;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryUtils;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.Workspace;
import atg.versionmanager.event.VersionEvent;
import atg.versionmanager.event.VersionListener;
import atg.versionmanager.exceptions.VersionException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An adapter for dispatching VersionEvent to PropertiesChangedListeners.
 */

public class VersionToPropertiesChangeAdapter implements VersionListener {

  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/VersionToPropertiesChangeAdapter.java#4 $$Change: 1179550 $";
  //-------------------------------------
  // Member variables.
  //-------------------------------------
  /**
   *
   * Version Manager referenced by this class
   **/
  VersionManager mVersionManager;
  /**
   * Current item descriptor
   **/
  ItemDescriptorImpl mItemDescriptor;
  /**
   * Used for logging output.
   **/
  ApplicationLogging mLogger;
  /**
   * PropertiesChangedListener to dispatch VersionEvent objects to
   */
  PropertiesChangedListener mPropertiesChangedListener;

  //-------------------------------------
  /**
   * Determines if this adapter writes debug messages to the log.
   *
   * @return True if the logger is in debug mode.
   */
  public boolean isLoggingDebug() {
    // Delegates to the logger passed at construction, so that logger must not be null.
    return mLogger.isLoggingDebug();
  }

  //-------------------------------------
  /**
   * Logs a debugging message.
   *
   * @param pMsg the string to log
   */
  public void logDebug(String pMsg) {
    mLogger.logDebug(pMsg);
  }

  public VersionRepository getVersionRepository() {
    return (VersionRepository) mItemDescriptor.getRepository();
  }

  public MutableRepository getRepository() {
    return (MutableRepository) mItemDescriptor.getRepository();
  }

  // -----------------------------------
  /**
   * Creates an adapter for the given item descriptor and listener; the version
   * manager is taken from the item descriptor's version repository.
   **/
  public VersionToPropertiesChangeAdapter(final ItemDescriptorImpl pItemDescriptor, 
                                          final PropertiesChangedListener pPropertiesChangedListener, 
                                          final ApplicationLogging pLogger) {
    mItemDescriptor = pItemDescriptor;
    mPropertiesChangedListener = pPropertiesChangedListener;
    mLogger = pLogger;
    // Throws ClassCastException if the item descriptor's repository is not a VersionRepository.
    mVersionManager =
        ((VersionRepository) pItemDescriptor.getRepository()).getVersionManager();
  }

  //---------------------------------------------------------------------------

  protected boolean isRightBranch(VersionEvent pEvent) throws VersionException {
    // A workspace is judged by its parent branch, so check-ins in workspaces off main are
    // accepted.
    Object developmentLine = pEvent.getDevelopmentLine();
    if (developmentLine != null && developmentLine instanceof Workspace) {
      developmentLine = ((DevelopmentLine) developmentLine).getParentBranch();
    }
    if (!mVersionManager.getMainBranch().equals(developmentLine)) {
      if (isLoggingDebug()) {
        logDebug("Development line is not 'main'. Ignoring event " + pEvent);
      }
      return false;
    }
    return true;
  }
  
  //-------------------------------------
  // Interface implementation.
  //-------------------------------------
  /** 
   * Process a VersionEvent assuming <code>version repository</code> items. 
   * Notify the PropertiesChangedListener only if the event was a checkin
   * on the main branch for the right repository and item descriptor.
   *
   * @see #isRightBranch
   * @param pEvent the version event
   **/
  public void managedItemChanged(VersionEvent pEvent) {

    try {
      // Reference comparison: only events from this exact version manager instance are handled.
      if (!(mVersionManager == pEvent.getVersionManager())) {
        if (isLoggingDebug()) {
          logDebug("Ignoring version event " + pEvent + "because not it is from another version manager.");
        }
        
        return;
      }
      if (!isRightBranch(pEvent)) {
        return;
      }
      if (!pEvent.wasCheckin()) {
        if (isLoggingDebug()) {
          logDebug("Ignoring version event " + pEvent + "because not check-in.");
        }
        return;
      }
      AssetVersion assetVersion = pEvent.getAsset();
      if (assetVersion == null)  {
        if (isLoggingDebug()) {
          logDebug("Ignoring version event " + pEvent + "because asset was null.");
        }
        return;
      }
      VersionManagerURI uri = pEvent.getAsset().getURI();
      // -3 is the repository item URI type
      if (-3 != uri.getType()) {
        if (isLoggingDebug()) {
          logDebug("Ignoring version event " + pEvent + 
                                             "because version manager URI did not refer to a repository item.");
        }
        return;
      }
      RepositoryVersionContainer versionedRepository =
        mVersionManager.getVersionedRepository(uri.getURIPart(1));
      if (versionedRepository == null || 
          !versionedRepository.equals(getRepository())) {
        if (isLoggingDebug()) {
          logDebug("Ignoring version event " + pEvent + "because not correct repository.");
        }
        return;
      }
      String strItemDescriptorName = uri.getURIPart(2);
      RepositoryItemDescriptor itemDesc = 
        getRepository().getItemDescriptor(strItemDescriptorName);
      
      // Subtypes of the configured descriptor are accepted, so itemDesc may be more specific than
      // mItemDescriptor.
      if (!RepositoryUtils.isTypeOfItemDesc(itemDesc, mItemDescriptor)) {
        if (isLoggingDebug()) {
          logDebug("Ignoring version event " + pEvent + "because not correct item descriptor.");
        }
        return;
      }
      String repositoryItemId = uri.getURIPart(3);

      if (isLoggingDebug()) {
          logDebug("Processing event: " + pEvent);
      }
            

      // 2 = add, 1 = delete, 0 = update; status code 30 marks a deleted asset
      int changeType;
      if (assetVersion.getParentVersion() == null) {
        changeType = PropertiesChangedEvent.INSERT;
      }
      else if (assetVersion.getStatusCode() == AssetVersion.STATUS_DELETED) {
        changeType = PropertiesChangedEvent.DELETE;
      }
      else {
        changeType = PropertiesChangedEvent.UPDATE;
      }


      RepositoryChangedItemImpl changedItem = null;
      
      RepositoryItem itemOld = null;
      Map mapChanges = null;
      
      // For a delete, the item is taken from the parent version, and no change map is sent.
      if (changeType == PropertiesChangedEvent.DELETE) {
        // item has been deleted.
        itemOld = assetVersion.getParentVersion().getRepositoryItem();
        changedItem = new RepositoryChangedItemImpl(itemOld, null);
      }
      else if (changeType == PropertiesChangedEvent.INSERT) {
          changedItem = new RepositoryChangedItemImpl(assetVersion.getRepositoryItem(), null);
      }
      else {
        // item being changed
        RepositoryItem itemCur = assetVersion.getRepositoryItem();
        itemOld = assetVersion.getParentVersion().getRepositoryItem();
        // An update carries both the current and the previous item.
        changedItem = new RepositoryChangedItemImpl(itemCur, itemOld);

        PropertyChangeList diffs = Diff.getDifferences(itemOld, itemCur);
        // Unlike VersionChangeListener.diffItems, an update always gets a map here, which is empty
        // when Diff reports no differences.
        mapChanges = new HashMap();
        if (diffs != null) {
          Iterator iter = diffs.getPropertyNames().iterator();
          while (iter.hasNext()) {
            String propertyName = (String)iter.next();
            // Descriptors come from the event's own item descriptor, so properties that exist only
            // on the subtype still resolve.
            DynamicPropertyDescriptor propDesc =
              itemDesc.getPropertyDescriptor(propertyName);
            mapChanges.put(propDesc, itemCur.getPropertyValue(propertyName));
          }
        }

      }

      // The event always names the configured item descriptor, even when the asset belongs to a
      // subtype.
      mPropertiesChangedListener.propertiesChanged(
        new PropertiesChangedEvent(
          mItemDescriptor
          , changedItem
          , changeType
          , mapChanges));

    } catch (RepositoryException e) {
      if (mLogger.isLoggingError()) {
        mLogger.logError(e);
      }
    } catch (VersionException e) {
      if (mLogger.isLoggingError()) {
        mLogger.logError(e);
      }
    }
  }

  // -----------------------------------
  /**
   * An equals method which first tests whether both instances are of the 
   * same class.
   * If they are then return if all Objects are either: both null, or
   * are equal.
   *
   * @param  pOther  The other object to compare to.
   * @return true    If the two objects are similar.
   */
  @Override
  public boolean equals(Object pOther) {
    // First check if they are the same class
    if (!(pOther instanceof VersionToPropertiesChangeAdapter)) {
      return false;
    }
    // If they are then do the comparisons
    VersionToPropertiesChangeAdapter other = (VersionToPropertiesChangeAdapter) pOther;
    if (!BeanUtils.nullSafeEquals(this.mItemDescriptor,
                                  other.mItemDescriptor)) {
      return false;
    }
    if (!BeanUtils.nullSafeEquals(this.mPropertiesChangedListener, 
                                  other.mPropertiesChangedListener)) {
      return false;
    }
    return true;
  }

  // -----------------------------------
  /**
   * Returns a hashcode for the class.
   *
   * @return the hash code.
   */
  @Override
  public int hashCode() {
    return BeanUtils.addObjectsToHashCode(0,
                                          new Object[] { mItemDescriptor, 
                                                         mPropertiesChangedListener });
  }

}
