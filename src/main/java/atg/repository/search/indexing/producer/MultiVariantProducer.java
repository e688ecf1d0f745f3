/*
 * Combines several variant producers into every combination of their variants, like an odometer:
 * the last producer changes fastest and the first changes slowest. Each producer is wrapped in a
 * VariantState that keeps its own index, done flag, last unique parameters and document locale.
 * Each state receives a copy of the previous state's parameters, so the last state holds the full
 * combination. The first call primes every state in order. Later calls advance the last state and
 * fall back recursively to earlier ones. The instance keeps its position between calls, and
 * nothing here resets mInitialized.
 */
package atg.repository.search.indexing.producer;

import atg.nucleus.logging.ApplicationLogging;
import atg.repository.RepositoryItem;
import atg.repository.search.indexing.Context;
import atg.repository.search.indexing.VariantProducer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MultiVariantProducer
  implements VariantProducer
{
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/producer/MultiVariantProducer.java#3 $$Change: 1174377 $";

  VariantState[] mVariantStates;
  ApplicationLogging mLogging;
  boolean mInitialized = false;

  public MultiVariantProducer(ApplicationLogging pLogging, VariantProducer[] pVariantProducers)
  {
    mLogging = pLogging;
    mVariantStates = new VariantState[pVariantProducers.length];
    for(int i = 0; i < pVariantProducers.length; i++)
    {
      mVariantStates[i] = new VariantState(pVariantProducers[i]);
    }
  }

  public boolean prepareNextVariant(Context pContext,
                                    String pPropertyName,
                                    RepositoryItem pItem,
                                    int pIndex,
                                    Map pUniqueParams)
  {
    // Once the first producer is exhausted, every combination has been produced.
    if(mVariantStates[0].isDone())
      return false;

    // On the first pass each state takes its first variant, building on state i-1's parameters.
    // For example, with a locale producer then a site producer, the site state's map holds both
    // locale and siteId.
    if(!mInitialized)
    {
      for(int i = 0; i < mVariantStates.length; i++)
      {
        Map uniqueParams = pUniqueParams;
        if(i != 0)
          uniqueParams = mVariantStates[i - 1].getUniqueParams();

        boolean bResult = mVariantStates[i].prepareNextVariant(pContext,
                                                               pPropertyName,
                                                               pItem,
                                                               pIndex,
                                                               uniqueParams);
        // If any producer has no first variant, there are no combinations at all.
        if(!bResult)
        {
          if(mLogging.isLoggingDebug())
            mLogging.logDebug("prepareNextVariant returned false on first pass.");
          return false;
        }
        pUniqueParams.putAll(mVariantStates[i].getUniqueParams());
      }
      mInitialized = true;
      return true;
    }//end if(!mInitialized)
    // The caller's pIndex is passed through, but each state uses its own counter. VariantState
    // never forwards pIndex.
    boolean bResult = prepareNext(mVariantStates.length - 1, pContext, pPropertyName, pItem, pIndex, pUniqueParams);
    if(bResult)
    {
      pUniqueParams.putAll(mVariantStates[mVariantStates.length - 1].getUniqueParams());
      // The locale the last state saw is restored, because the recursion may have left a different
      // locale in the context.
      pContext.setCurrentDocumentLocale(mVariantStates[mVariantStates.length - 1].getLocale());
    }
    return bResult;
  }
  
  /**
   * Advances state pVariantStateIndexCur. If it is exhausted, it advances the previous state,
   * resets this one and restarts it. With locales {en,fr} and sites {s1,s2}, the calls give
   * (en,s1), (en,s2), (fr,s1), (fr,s2) and then false.
   */
  boolean prepareNext(int pVariantStateIndexCur,
                      Context pContext,
                      String pPropertyName,
                      RepositoryItem pItem,
                      int pIndex,
                      Map pUniqueParams)
  {
    Map uniqueParams = pUniqueParams;
    // Before asking a state for its next variant, the previous state's parameters and locale are
    // restored, so the producer works in the same context as on the first pass.
    if(pVariantStateIndexCur != 0)
    {
      uniqueParams = mVariantStates[pVariantStateIndexCur - 1].getUniqueParams();
      pContext.setCurrentDocumentLocale(mVariantStates[pVariantStateIndexCur - 1].getLocale());
    }
      
    boolean bResult = mVariantStates[pVariantStateIndexCur].prepareNextVariant(pContext,
                                                                               pPropertyName,
                                                                               pItem,
                                                                               pIndex,
                                                                               uniqueParams);
    // State 0 has nothing earlier to fall back to, so its failure ends everything and leaves it
    // marked done.
    if(!bResult && pVariantStateIndexCur > 0)
    {
      bResult = prepareNext(pVariantStateIndexCur - 1, pContext, pPropertyName, pItem, pIndex, pUniqueParams);
      // If the restarted state yields nothing for the new earlier variant, for example an empty
      // site list for that locale, the earlier state keeps advancing.
      while(bResult)
      {
        // reset sets the counter to 0, so the wrapped producer sees index 0 and starts its
        // sequence again.
        mVariantStates[pVariantStateIndexCur].reset();
        uniqueParams = mVariantStates[pVariantStateIndexCur - 1].getUniqueParams();
        bResult = mVariantStates[pVariantStateIndexCur].prepareNextVariant(pContext,
                                                                           pPropertyName,
                                                                           pItem,
                                                                           pIndex,
                                                                           uniqueParams);
        if(bResult)
          break;
        bResult = prepareNext(pVariantStateIndexCur - 1, pContext, pPropertyName, pItem, pIndex, pUniqueParams);
      }
    }
    return bResult;
  }
  
  /**
   * Wraps one producer and counts its index itself, independently of the caller's index.
   */
  static class VariantState
  {
    VariantProducer mVariantProducer;
    int mNextIndex;
    boolean mDone;
    Map mUniqueParams;
    Locale mLocale;
    
    VariantState(VariantProducer pVariantProducer)
    {
      mVariantProducer = pVariantProducer;
    }
    
    public boolean prepareNextVariant(Context pContext,
                                      String pPropertyName,
                                      RepositoryItem pItem,
                                      int pIndex,
                                      Map pUniqueParams)
    {
      Map uniqueParams = pUniqueParams;
      // Clearing first means a failed call leaves getUniqueParams returning null.
      mUniqueParams = null;
      // A fresh copy stops the producer's writes from changing the previous state's map.
      uniqueParams = new HashMap();
      uniqueParams.putAll(pUniqueParams);
      boolean bResult = mVariantProducer.prepareNextVariant(pContext,
                                                            pPropertyName,
                                                            pItem,
                                                            mNextIndex++,
                                                            uniqueParams);
      if(bResult)
      {
        mUniqueParams = uniqueParams;
        // The locale is captured after the producer runs, so it reflects any locale that producer
        // set.
        mLocale = pContext.getCurrentDocumentLocale();
      }
      
      if(!bResult)
        mDone = true;
      return bResult;

    }//end prepareNextVariant


    public boolean isDone()
    {
      return mDone;
    }


    public Map getUniqueParams()
    {
      return mUniqueParams;
    }

    public int getCurrentIndex()
    {
      return mNextIndex - 1;
    }

    public Locale getLocale()
    {
      return mLocale;
    }

    /**
     * reset leaves mLocale as it is; the next successful call overwrites it.
     */
    public void reset()
    {
      mNextIndex = 0;
      mDone = false;
      mUniqueParams = null;
    }
  }//end class VariantState
}
