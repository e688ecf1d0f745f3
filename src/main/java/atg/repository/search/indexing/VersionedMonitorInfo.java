package atg.repository.search.indexing;

import atg.repository.ItemDescriptorImpl;
import atg.repository.PropertiesChangedEvent;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.event.VersionEvent;

/**
 * <p>Versioned sub-type of {@link MonitorInfo MonitorInfo}. Supports
 * versioned repositories. Forwards property changes to the associated
 * {@link IncrementalLoaderImpl IncrementalLoaderImpl}.
 **/
public class VersionedMonitorInfo extends MonitorInfo {

  public static String CLASS_VERSION =
      "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/VersionedMonitorInfo.java#4 $$Change: 1179550 $";

  /**
   * <p>The converted URI of the version URI for this item to minimize
   * string conversions.</p>
   **/
  private VersionManagerURI mVersionManagerURI;
  
  /**
   * <p>Saved version event, for debugging.</p>
   */
  private VersionEvent mVersionEvent;

//----------------------------------------------------------------
  /**
   * <p>Creates an instance for the specified item descriptor, incremental
   * loader and indexing output config.</p>
   **/
  VersionedMonitorInfo(ItemDescriptorImpl pItemDescriptor,
                       IncrementalLoaderImpl pIncrementLoader,
                       IndexingOutputConfig pIndexingOutputConfig) {

    // Package-private, so instances are created only within this package.
    super(pItemDescriptor, pIncrementLoader, pIndexingOutputConfig);
  }

//-------------------------------------
  public void setVersionEvent(VersionEvent pEvent) {
    mVersionEvent = pEvent;
  }

//-------------------------------------
  public VersionEvent getVersionEvent() {
    return mVersionEvent;
  }

//-------------------------------------
  /**
   * <p>Will return the {@link VersionManagerURI VersionManagerURI} held
   * for this item.</p>
   **/
  public VersionManagerURI getVersionManagerURI() {
    return mVersionManagerURI;
  }

//-------------------------------------
  /**
   * <p>Will return the string form of the version manager URI, or
   * <code>null</code> if there is none.</p>
   **/
  public String getAssetURI() {

    String uri = null;
    if (getVersionManagerURI() != null)
      uri = getVersionManagerURI().toString();

    return uri;
  }

//-------------------------------------
  public VersionedIndexingOutputConfig getVersionedIndexingOutputConfig() {
    // Returns null when the configured output config is not the versioned kind.
    if (getIndexingOutputConfig() instanceof VersionedIndexingOutputConfig)
      return (VersionedIndexingOutputConfig) getIndexingOutputConfig();
    else
      return null;
  }

//-------------------------------------
  @Override
  public void propertiesChanged(PropertiesChangedEvent pEvent) {
    System.out.println("propertiesChanged() pEvent: " + pEvent + ", devline: " + WorkingContext.getCurrentDevelopmentLine());
    // Passes this monitor info along with the event, so the loader can tell which monitored
    // descriptor changed.
    mIncrementLoader.propertiesChanged(pEvent, this);
  }

  //-------------------------------------
  /**
   * <p>Will return <tt>false</tt> if the argument is not a
   * VersionedMonitorInfo, otherwise defers to the superclass comparison.</p>
   */
  @Override
  public boolean equals(Object pOther) {

    // A plain MonitorInfo is never equal to this, whatever its fields; when both are
    // VersionedMonitorInfo, the superclass comparison decides.
    if (!(pOther instanceof VersionedMonitorInfo))
      return false;

    return super.equals(pOther);
  }

//-------------------------------------
  @Override
  public String toString() {

    // Unset values print as "null", and the output config is shown as null when it is not
    // versioned.
    return "" + getClass().getName() + " [" +
      "versionEvent: " + getVersionEvent() +
      ", versionManagerURI: " + getVersionManagerURI() +
      ", assetURI: " + getAssetURI() +
      ", versionedIndexingOutputConfig: " + getVersionedIndexingOutputConfig() +
      "]";
  }

}
