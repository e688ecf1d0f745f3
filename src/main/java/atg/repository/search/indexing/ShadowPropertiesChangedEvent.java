/*
 * Wraps a property-change event raised by a shadow repository so that it can be passed to
 * MonitorInfo while keeping both the original event and the MonitorInfo it is meant for. The copy
 * repeats the original's fields, so existing handlers can read it like any PropertiesChangedEvent.
 */
package atg.repository.search.indexing;

import atg.repository.PropertiesChangedEvent;

class ShadowPropertiesChangedEvent extends PropertiesChangedEvent {
  
  //--------------------------------------------------------------------------
  // constants
  //--------------------------------------------------------------------------
  
  public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/MonitorInfo.java#4 $$Change: 1179550 $";

  //--------------------------------------------------------------------------
  // instance variables
  //--------------------------------------------------------------------------
  
  PropertiesChangedEvent mOriginalEvent;
  
  MonitorInfo mMonitorInfo;

  //--------------------------------------------------------------------------
  // getters / setters
  //--------------------------------------------------------------------------
  
  public ShadowPropertiesChangedEvent (PropertiesChangedEvent pEvent, MonitorInfo pMonitorInfo) {
    // The superclass constructor copies the source, repository id, original item descriptor name,
    // change type and changed properties; the item is not one of its arguments, so setItem copies
    // it below.
    super(pEvent.getSource(), pEvent.getRepositoryId(), pEvent.getOriginalItemDescriptorName(),
          pEvent.getType(), pEvent.getProperties());
    // The unwrapped event is kept so receivers can reach details not copied into this one.
    mOriginalEvent = pEvent;
    setItem(pEvent.getItem());
    mMonitorInfo = pMonitorInfo;
  }

  public MonitorInfo getMonitorInfo () {
    return mMonitorInfo;
  }
  
  public PropertiesChangedEvent getOriginalEvent () {
    return mOriginalEvent;
  }

  //--------------------------------------------------------------------------
  // methods
  //--------------------------------------------------------------------------
  
  @Override
  public String toString () {
    StringBuilder sb = new StringBuilder();
    sb.append("ShadowPropertiesChangedEvent{");
    sb.append(super.toString());
    sb.append("}");
    return sb.toString();
  }
  
}
