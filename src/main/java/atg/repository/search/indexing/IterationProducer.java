package atg.repository.search.indexing;

import java.util.Map;

/**
 * Implementations decide from iterationCount and args whether another pass exists. Returning false
 * means no further iteration has been prepared.
 */
public interface IterationProducer {
    /**
     * Class version string
     */
    public static final String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/IterationProducer.java#4 $$Change: 1179550 $";
    
    /**
     * This method will be called by the parent indexing process to prepare or refresh an
     * iteration that will be processed by the parent indexing process.
     * 
     * @param iterationCount the iteration count
     * @param args the iteration arguments
     *
     * @return True if a new iteration exists to be processed; false otherwise.
     */
    public boolean prepareNextIteration(int iterationCount, Map<String, String> args);

 }
