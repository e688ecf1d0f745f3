package atg.repository.search.indexing.producer;

import atg.core.net.URLUtils;
import atg.repository.search.indexing.Context;
import atg.repository.search.indexing.IndexingOutputConfig;
import atg.repository.search.indexing.VariantProducer;
import atg.servlet.DynamoHttpServletRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A type of {@link VariantProducer} that needs to update parameters 
 * in a {@link DynamoHttpServletRequest} in order to work.
 *
 */
public interface UpdateFromRequestVariantProducer extends VariantProducer
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/producer/UpdateFromRequestVariantProducer.java#3 $$Change: 1174377 $";

  /**
   * Update an {@link Context} to reflect a request.
   */
  public void updateContextToReflectRequest(Context pContext,
                                            DynamoHttpServletRequest pRequest, 
                                            Map<String,String> pUniqueParams);
  
  /**
   * Update a {@link DynamoHttpServletRequest} to include some parameters.
   * @return an object that can be passed into {@link #restoreRequestState}
   * to retrieve to original state.
   */
  public Object updateRequestStateFromParameterMap(DynamoHttpServletRequest pRequest, 
                                                   IndexingOutputConfig pIndexingOutputConfig,
                                                   Map<String, String> pUniqueParams);

  /**
   * Restore a {@link DynamoHttpServletRequest} to its original state.
   * @param pRestoreState returned from a previous call to 
   * {@link #updateRequestStateFromParameterMap}
   */
  public void restoreRequestState(DynamoHttpServletRequest pRequest,
                                   Object pRestoreState);
  
  /**
   * Updates the request state from all update-capable variant producers,
   * runs {@link #doWithState}, and always restores the original request
   * state afterwards, even if an exception is thrown.
   */
  static abstract class UpdateAndRestoreRequestStateHelper<T, E extends Throwable>
  {
    /**
     * Keeps only the query string of the URL, and only the first value of each parameter. For
     * example, "/p?a=1&a=2&b=3" yields {a=1, b=3}.
     */
    public T execute(DynamoHttpServletRequest pRequest, 
                     IndexingOutputConfig pIndexingOutputConfig,
                     String pFullUrl) throws E
    {
      Map<String, String> mapParams = new HashMap<String,String>();
      int idxQuestion = pFullUrl.indexOf("?");
      
      // If there is no '?', or the '?' is the last character, the map stays empty, and the
      // producers are updated with no parameters.
      if (idxQuestion != -1 && idxQuestion != pFullUrl.length() - 1)
      {
        Map<String, String[]> hashParams = 
          URLUtils.parseQueryStringToMap(pFullUrl.substring(idxQuestion + 1));

        for (Map.Entry<String, String[]> entryCur : hashParams.entrySet())
        {
          // A repeated parameter keeps only its first value, because producers take one string per
          // name.
          mapParams.put(entryCur.getKey(), entryCur.getValue()[0]);
        }
      }
      
      return execute(pRequest, pIndexingOutputConfig, mapParams);
    }
    
    public T execute(DynamoHttpServletRequest pRequest, 
                     IndexingOutputConfig pIndexingOutputConfig,
                     Map<String, String> pUniqueParams) throws E
    {
      // Holds only producers whose update has already returned. If a later update throws, the
      // finally block still restores the earlier ones and skips the one that failed.
      Map<UpdateFromRequestVariantProducer,Object> variantToRestoreMap = new HashMap<UpdateFromRequestVariantProducer, Object>();
      try
      {
        // A null producer list means doWithState runs on the unchanged request.
        if (pIndexingOutputConfig.getVariantProducers() != null)
        {
          for (VariantProducer vProducer : pIndexingOutputConfig.getVariantProducers())
          {
            if (vProducer instanceof  UpdateFromRequestVariantProducer)
            {
              UpdateFromRequestVariantProducer uvProducer = (UpdateFromRequestVariantProducer)vProducer;
              Object objRestore =
                uvProducer.updateRequestStateFromParameterMap(pRequest, 
                                                              pIndexingOutputConfig, 
                                                              pUniqueParams);
              // A producer listed twice is a single key, so it is restored once, with the restore
              // object from its last update.
              variantToRestoreMap.put(uvProducer, objRestore);
            }
          }
        }
 
        return doWithState(pRequest, pIndexingOutputConfig, pUniqueParams);
      }
      finally
      {
        // Restores run in HashMap iteration order, not in reverse update order.
        for (Map.Entry<UpdateFromRequestVariantProducer, Object> entryCur : variantToRestoreMap.entrySet())
        {
          entryCur.getKey().restoreRequestState(pRequest, entryCur.getValue());
        }
      }
    }

    /**
     * Called after every update-capable producer has changed the request. The request is restored
     * when this returns or throws.
     */
    public abstract T doWithState(DynamoHttpServletRequest pRequest, 
                                  IndexingOutputConfig pIndexingOutputConfig, 
                                  Map<String, String> pUniqueParams) throws E;
  }

}
