package atg.repository.search.indexing;

import atg.nucleus.GenericService;
import atg.repository.PropertiesChangedEvent;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

/**
 * This class processes ConfigRepositoryItemChanged objects for configuration files.
 *
 * This implementation is used to skip adding any cache invalidation requests with a
 * pEvent.getType() of CACHE_INVALIDATE when processing configuration files.
 *
 *  @version $Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/RepositoryItemChangedProcessor.java#4 $
 */
public class RepositoryItemChangedProcessor
  extends GenericService
  implements ConfigRepositoryItemChangedProcessor
{
  //-------------------------------------
  // static class variables
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/RepositoryItemChangedProcessor.java#4 $$Change: 1179550 $";

  //-------------------------------------
  // member variables
  //-------------------------------------
  /**
   * Whether cache invalidation events should be skipped
   */
  private boolean mSkipInvalidationEvents = true;

  //-------------------------------------
  // properties
  //-------------------------------------
  /**
   * @return whether invalidation requests originating from configuration files
   * are skipped
   */
  public boolean isSkipInvalidationEvents ()
  {
    return mSkipInvalidationEvents;
  }

  /**
   * @param pSkipInvalidationEvents set whether invalidation requests originating from
   * configuration files should be skipped
   */
  public void setSkipInvalidationEvents (boolean pSkipInvalidationEvents)
  {
    // Defaults to true, so invalidation events are dropped unless this is set to false.
    mSkipInvalidationEvents = pSkipInvalidationEvents;
  }

  //-------------------------------------
  // methods
  //-------------------------------------

  /**
   * Returns the unchanged value of pItemChanged only if mSkipInvalidationEvents
   * is set to false. Otherwise, returns null if pEvent gets determined to be
   * for an invalidation event (i.e. pEvent.getType() == CACHE_INVALIDATE)
   *
   * @param pConfig the config object
   * @param pItemChanged the item changed event
   * @param pEvent the properties changed event
   * @param pItemDescriptor the item descriptor for the item being modified
   * @param pItem the item being modified
   * @param pMonitorInfo the monitor info object
   *
   * @return the pItemChanged if the mSkipInvalidationEvents value is set
   * to false or pEvent.getType() is not CACHE_INVALIDATE, otherwise null.
   */
  @Override
  public ConfigRepositoryItemChanged modifyPropertiesChangedItem (IndexingOutputConfig pConfig,
                                                                  ConfigRepositoryItemChanged pItemChanged,
                                                                  PropertiesChangedEvent pEvent,
                                                                  RepositoryItemDescriptor pItemDescriptor,
                                                                  RepositoryItem pItem,
                                                                  MonitorInfo pMonitorInfo)
  {
    // With skipping turned off, every call logs this warning, one line per event. The event is
    // returned without its type being inspected.
    if (!mSkipInvalidationEvents) {
      if (isLoggingWarning()) {
        logWarning("skipInvalidationEvents is false, invalidation events will be saved");
      } // end if
      return pItemChanged;
    }

    // Both values are read only for the debug message.
    String eventDescriptorName = pEvent.getOriginalItemDescriptorName();
    String eventItemId = pEvent.getRepositoryId();
    // Gives a prefix such as "[THREAD_42] ". It is built on every call, even when debug logging is
    // off.
    String threadId = "[THREAD_" + Thread.currentThread().getId() + "] ";
    // event type 3 is the cache invalidation event
    if (3 == pEvent.getType()) {
      if (isLoggingDebug()) {
        logDebug(threadId + "skipping invalidation event because pEvent.getType() = CACHE_INVALIDATE" +
                            " for " + eventDescriptorName + " with id " + eventItemId);
      } // end if
      // Null marks this event as skipped. Every other event type falls through and is returned
      // unchanged.
      return null;
    } // end if
    return pItemChanged;
  } // end modifyPropertiesChangedItem ()

  // End of methods

} // end of class
