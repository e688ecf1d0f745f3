package atg.repository.search.indexing;

import atg.search.index.IndexInfo;

import java.util.Set;

/**
 * {@link IncrementalLoader} is a component that
 * runs on a periodic basis to process changes to repository items to be sent to the text
 * index.
 * 
 * <p>
 * 
 * An incremental loader listens to events fired by {@link DeltaFilter}
 * objects and saves them in queues that can be processed when the
 * incremental loader runs.
 * 
 * <p>
 * 
 * The incremental loader uses a property analyzer to determine which
 * repository item changes to monitor.
 * 
 **/
public interface IncrementalLoader 
{
  /**
   * monitor adds a config to those whose changes are recorded. The two
   * processQueuedChangesForConfig overloads select work either by target index or by a set of
   * generations. postIndexingCleanup takes a success flag, so it is meant to run after a config's
   * indexing ends, whether it succeeded or failed.
   */
  public static final String CLASS_VERSION = 
		"$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/IncrementalLoader.java#3 $$Change: 1174377 $"; 	

  
  /**
   *  Adds the described config to the set of configs for which change
   *  records should be recorded.
   *
   *  @param pOutputConfig the repository output config object
   *
   **/
  public void monitor(IndexingOutputConfig pOutputConfig);

    
  /**
   * Start incremental indexing process.
   * 
   * @param pOutputConfig -
   *          what to index
   * @param pIndexInfo -
   *          where to index
   * @return - LoaderResults
   * @throws IndexingException
   *           -
   */
  public LoaderResults processQueuedChangesForConfig(
      IndexingOutputConfig pOutputConfig, IndexInfo pIndexInfo)
      throws IndexingException;
  
    /**
     *  Start incremental indexing process.
     *
     *  @param pOutputConfig -  what to index
     *  @param pGenerations -  what generation changes to index.
     *  @return - LoaderResults
     *  @throws IndexingException -
     */
    public LoaderResults processQueuedChangesForConfig(
        IndexingOutputConfig pOutputConfig, Set<Integer> pGenerations)
        throws IndexingException;  

  /**
   * Gets the monitored output configuration by path.
   * 
   * @param pPath -
   *          path to config
   * @return - index output configuration
   */
  public IndexingOutputConfig getMonitoredOutputConfigByPath(String pPath);

  /**
   * Gets all of the monitored output configurations.
   * 
   * @return - all monitored index configs.
   */
  public IndexingOutputConfig[] getMonitoredOutputConfigs();

  /**
   * Starts loading according to the monitored output configuration.
   * 
   * @param pOutputConfig -
   *          what to load
   */
  public void startLoading(IndexingOutputConfig pOutputConfig);

  
  /**
   * Called after incremental indexing has finished for a config.
   * 
   * @param outputConfig -
   *          what was indexed
   * @param successful -
   *          was indexing successfull
   * @param results -
   *          incremental loader results
   * @exception IndexingException -
   *              indexing exception
   */
  public void postIndexingCleanup(IndexingOutputConfig outputConfig,
      boolean successful, IncrementalLoaderResults results)
      throws IndexingException;

  /**
   * Get recordChangeEvents flag.
   */
  public boolean getRecordChangeEvents();

  /**
   * Set recordChangeEvents flag.
   */
  public void setRecordChangeEvents(boolean pRecordChangeEvents);

  /**
   * Take items out of the queue, fire the change events, then put them back in
   * the queue.
   * 
   * @param pOutputConfig
   * @throws IndexingException
   */
  public void adjustIncrementalQueue(IndexingOutputConfig pOutputConfig,
      IndexInfo pIndexInfo) throws IndexingException;
  
  /**
   * Call the delta filter for config with the monitorShadowRepository property
   * set to the pMonitor value.
   * 
   * @param pConfig -
   *          flag config
   * @param pMonitor -
   *          enable or disable monitoring
   */
  public void monitorShadowRepositoryFor(IndexingOutputConfig pConfig,
      boolean pMonitor);


}
