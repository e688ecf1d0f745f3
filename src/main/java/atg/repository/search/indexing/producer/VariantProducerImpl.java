package atg.repository.search.indexing.producer;

import atg.repository.RepositoryItem;
import atg.repository.search.indexing.Context;
import atg.repository.search.indexing.VariantProducer;

import java.util.Map;

/**
 * Produces one variant.
 *
 */
public class VariantProducerImpl implements VariantProducer
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/producer/VariantProducerImpl.java#3 $$Change: 1174377 $";
    
  /**
   * The implementation produces only one variant (no locale or security
   * variants, for example).
   * <p>
   * This implementation does nothing except verify that index == 0.
   */
  @Override
  public boolean prepareNextVariant(Context pContext,
                                    String pPropertyName, 
                                    RepositoryItem pItem, 
                                    int pIndex, 
                                    Map pUniqueParams)
  {
    // Index 0 is the only variant. Callers asking for index 1 or above get false, so they see
    // exactly one variant.
    return pIndex == 0;
  }
}
