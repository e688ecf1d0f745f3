package atg.repository.search.indexing.filter;

import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.search.indexing.IndexingPropertyFilter;
import atg.repository.search.indexing.specifier.OutputProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Filters out certain output properties of items whose type matches the type
 * mapped to their id.  The properties removed are controlled by
 * the {@link #setPropsToFilter(List) propsToFilter}.
 */
public class GSAPropertyFilter extends GenericService implements IndexingPropertyFilter {

  /**
   * Identifies the version of this class
   */
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/filter/GSAPropertyFilter.java#2 $$Change: 1174377 $";
  
  
  /**
   * The map of ids to types. This should map all item ids in the output tables
   * to a string of the item type.
   */
  private Map<String ,String> mIdToType;
  
  /**
   * Return the id to type map.
   */
  public Map<String, String> getIdToType() {return mIdToType;}
  
  /**
   * Set the id to type map.
   */
  public void setIdToType(Map<String, String> pIdToType) {mIdToType = pIdToType;}
  
  
  /**
   * The list of output property names to filter.
   */
  private List<String> mPropsToFilter;
  
  /**
   * Get the list.
   */
  public List<String> getPropsToFilter() {return mPropsToFilter;}
  
  /**
   * Set the list.
   */
  public void setPropsToFilter(List<String> pPropsToFilter) {mPropsToFilter = pPropsToFilter;}

  
  /**
   * Given a repositoryitem and the output properties that 
   * have been configured for an item type, remove properties 
   * that were specified to be filtered
   * @param pItem the item to use to determine if the output properties should be filtered
   * @param pOutputProperties array to filter if the item matches one of the configured item types
   * @return filtered array of output properties
   */
  public OutputProperty[] filterOutputProperties(RepositoryItem pItem, OutputProperty[]pOutputProperties) {
    // With no configured names or no properties, the given array is returned unchanged.
    List<String> filterProps = getPropsToFilter();
    if (filterProps == null || pOutputProperties == null )
          return pOutputProperties;
    OutputProperty[] filteredProps;
    String id = pItem.getRepositoryId();
    // The idToType map must be set before this runs. Ids missing from the map leave the properties
    // untouched.
    String type = getIdToType().get(id);
    try {
        // Filtering applies only when the mapped type equals the item descriptor name exactly.
        if (type==null || !type.equals(pItem.getItemDescriptor().getItemDescriptorName()))
          return pOutputProperties;
    }
    catch (RepositoryException e) {
      // If the descriptor cannot be read, the error is logged and nothing is removed.
      vlogError(e + "...",new Object[]{});
      return pOutputProperties;
    }
    // Sized for the case where nothing is removed. The input order is kept.
    List<OutputProperty> filteredProps2 = new ArrayList<OutputProperty>(pOutputProperties.length);
    for (OutputProperty opCurr : pOutputProperties) {
        // Matching is on the output name, not the source property name.
        if (!filterProps.contains(opCurr.getOutputName())) {
          filteredProps2.add(opCurr);
        }
    }
    filteredProps = filteredProps2.toArray(new OutputProperty[0]);
    return filteredProps;
  }

}
