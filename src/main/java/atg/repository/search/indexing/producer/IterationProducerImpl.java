package atg.repository.search.indexing.producer;

import atg.repository.search.indexing.IterationProducer;

import java.util.Map;

public class IterationProducerImpl
  implements IterationProducer
{
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/producer/IterationProducerImpl.java#3 $$Change: 1174377 $";

  /**
   *  This is an implementation of <code>IterationProducer</code>
   *  which allows only the first iteration and
   *  does not create a second iteration.
   **/
  public boolean prepareNextIteration(int pIterationIndex, Map pUniqueParams)
  {
    // Only index 0 returns true, so callers always get exactly one iteration. Any later index ends
    // the loop.
    return pIterationIndex == 0;
  }
}
