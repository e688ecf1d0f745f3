package atg.search.adapter.customization;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceMap;

/**
 * This class is used as a Nucleus service.
 *
 */
public class CustomizationAdapterRegistry extends GenericService {

  public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/customization/CustomizationAdapterRegistry.java#3 $$Change: 1174377 $";

  /**
   * Maps the name of a customization data adapter to its Nucleus component.
   */
  private ServiceMap mNameToNucleusPath;

  /**
   * @beaninfo description: ServiceMap that maps the unique name of a customization data adapter to
   * the instance of the CustomizationDataAdapter implementation.
   * @return the nameToNucleusPath
   */
  public ServiceMap getNameToNucleusPath() {
    // Null until configured. Values are the adapter components themselves, looked up by the
    // adapter's unique name, not Nucleus path strings.
    return mNameToNucleusPath;
  }

  /**
   * @param pNameToNucleusPath the nameToNucleusPath to set
   */
  public void setNameToNucleusPath(ServiceMap pNameToNucleusPath) {
    mNameToNucleusPath = pNameToNucleusPath;
  }  

}
