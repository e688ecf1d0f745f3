package atg.repository.search.indexing;

import atg.repository.RepositoryItem;

import java.util.Map;

/**
 * Variant producers contained within the producers map will have the
 * prepareNextVariant method invoked before the output method is invoked to
 * prepare variants for the document.
 */
public interface VariantProducer
{
  /**
   * Interface fields are implicitly public, static and final, so every implementation sees this
   * one string and none can reassign it.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/VariantProducer.java#3 $$Change: 1174377 $";

  /**
   * Prepare the next variant for the current property being processed for the
   * given item.  This method is called before the next variant is output,
   * therefore the first call to this method for a given variantIndex, a value
   * of 0, is expected to do first-time initialization.
   * @param pContext the context in which the item is being indexed.
   * @param pPropertyName the name of the property on the item to be processed.
   * @param pItem the RepositoryItem to process.
   * @param pVariantIndex the variant index.  The first call to this method for
   * a given item will pass the value of 0, and each subsequent call for that
   * value will be increased by one.  This can be used for initializing on the
   * first variant and getting the next one at subsequent calls.
   * @param pProducers The map of producers that are not used to create the actual
   * variants.  Can be used to add new producers that may be processed in each
   * variant.
   * @return true if a variant was created, false if not.
   */
  public boolean prepareNextVariant(Context pContext,
                                    String pPropertyName,
                                    RepositoryItem pItem,
                                    int pVariantIndex,
                                    Map pProducers);
}
