package atg.repository.search.indexing;

import atg.search.index.IndexInfo;

import java.io.Serializable;
import java.util.Set;

/**
 *  Holds the results from indexing with the IncrementalLoader.
 *
 **/

public class IncrementalLoaderResults
    extends AbstractLoaderResults
    implements Serializable
{
    public static String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/IncrementalLoaderResults.java#3 $$Change: 1174377 $";

    //---------------------------------------
    /** Indicates the generations processed by the incremental loading */
    private Set<Integer> mGenerations;
    /**
     * Defaults to false; only the boolean constructor sets it, so the other constructors always
     * report unsuccessful.
     */
    private boolean mSuccess;
    /**
     * Set independently of success; defaults to false.
     */
    private boolean mHadNoQueuedChanges;

    //---------------------------------------
	public IncrementalLoaderResults() {
	}
	
    /**
     * Generations stay null here and in the no-arg constructor, so toString shows
     * "generations=null".
     */
    public IncrementalLoaderResults(IndexInfo pIndexInfo) {
        setIndexInfo(pIndexInfo);
    }

    /**
     * The given set is stored as is, not copied.
     */
    public IncrementalLoaderResults (boolean pSuccess, Set<Integer> pGenerations) {
        mSuccess = pSuccess;
        mGenerations = pGenerations;
    }


    //-------------------------------------
    /**
     *  Returns the set of generations that was processed.
     *
     *  @return the set of generations processed by this incremental load.
     **/
    public Set<Integer> getGenerations() {
        return mGenerations;
    }


    //-------------------------------------
    /**
     *  Returns the results as a string.
     *
     *  @return the results as a string.
     **/
    @Override
    public String toString() {
        return "IncrementalLoaderResults: successfull=" + isSuccessful() +
            ", generations=" + getGenerations() + ", " + super.toString();
    }


    @Override
    public boolean isSuccessful() {
        return mSuccess;
    }

    public void setHadNoQueuedChanges(boolean pHadNoQueuedChanges) {
        mHadNoQueuedChanges = pHadNoQueuedChanges;
    }

    public boolean isHadNoQueuedChanges() {
        return mHadNoQueuedChanges;
    }
}
