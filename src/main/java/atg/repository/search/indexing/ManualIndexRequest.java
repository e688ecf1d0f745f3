package atg.repository.search.indexing;

import atg.repository.Repository;

import java.util.List;
import java.util.Map;

/**
 * Interface for an object that allows manual requests to index {@link RepositoryItem}s.
 */
public interface ManualIndexRequest
{
  /** 
   * Class version string
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ManualIndexRequest.java#3 $$Change: 1174377 $";

  /**
   * Returns the name of this ManualIndexRequest.
   */
  String getName();

  /**
   * Gets the description of this ManualIndexRequest.
   */
  String getDescription();

  /**
   * Returns the repository for the manual index capability.
   * 
   * @return the repository
   */
  Repository getRepository();

  /**
   * Gets the item descriptor name for the query for this ManualIndexRequest.
   *
   * @return the item descriptor name 
   */
  String getItemDescriptorName();

  /**
   * Returns the list of parameter names. 
   * 
   * @return the list of parameter names.
   */
  List<String> getParameterNames();

  /**
   * Returns the list of parameter types. 
   * 
   * @return the list of parameter types.
   */
  List<String> getParameterTypes();

  /**
   * Returns a description for the given parameter name
   * 
   * @param pParameterName the parameter name
   * @return the parameter description
   */
  String getParameterDescription(String pParameterName);
  
  /**
   * Returns the Map of parameter names to descriptions
   * 
   * @return the parameter descriptions
   */
  Map<String,String> getParameterDescriptions();

  /**
   * Returns the order in which the arguments of the dynamically generated
   * query are specified. 
   * 
   * @return the query arguments order
   */
  List<String> getQueryArgumentOrder();

  /**
   * Queues items for indexing and returns the number of items queued. Does not perform the
   * indexing itself; that is done later.
   * 
   * @param pParameters the list of query parameter values
   * @return the number of items queued
   */
  long queueItems(List<String> pParameters) throws IndexingException;

}
