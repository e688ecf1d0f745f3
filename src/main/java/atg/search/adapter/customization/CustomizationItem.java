package atg.search.adapter.customization;

import atg.search.adapter.exception.AdapterException;
import atg.search.adapter.loader.AcquireSession;
import atg.search.adapter.loader.AcquireSessionStatus;

/**
 * Instances of this class represent a customization item in the source 
 * repository.
 */
public interface CustomizationItem  {
  /**
   * CustomizationItemProxy implements this by sending getDisplayName, getTimestamp and
   * acquireCustomizations to a remote invoker on every call, so each can fail over RMI. getId and
   * getCustomizationType answer locally. acquireCustomizations may return a status for unfinished
   * work.
   */
  public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/customization/CustomizationItem.java#3 $$Change: 1174377 $";

  /**
   * Returns the id of this item within the source system.
   *
   * @return String id of the customization
   */
  String getId();

  /**
   * Returns the delivered display name of this service.
   *
   * @return String the display name of the search source.
   */
  String getDisplayName();

  /**
   * Returns the type of this customization item.  If this 
   * item represents more than one type, one of which is considered
   * the primary, then returns the primary.
   *
   * @return CustomizationType the type of this item
   */
  CustomizationType getCustomizationType();

  /**
   * Returns customizations defined for this item, if requested
   * customizations are triggered to be sent.
   *
   * @param pAcquireSession the session that we'll be registered to;
   *   this is required because if customizations are triggered then
   *   those customizations are eventually made available via the
   *   session object.
   * @return AcquireSessionStatus the status of this job 
   * (may or may not be finished)
   * @exception AdapterException this happens only if no 
   * CustomizationItem is found
   */
  AcquireSessionStatus acquireCustomizations (
    AcquireSession pAcquireSession)
    throws AdapterException;
  
  /**
   * Returns the timestamp when this customization was last changed.
   * 
   * @return long the number of milliseconds since 1970
   */
  long getTimestamp();
}
