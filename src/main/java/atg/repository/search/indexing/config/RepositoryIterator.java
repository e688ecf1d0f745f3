package atg.repository.search.indexing.config;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.ClassLoggingFactory;
import atg.repository.ContextFilteringRules;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryOptions;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;

import java.util.ArrayList;
import java.util.NoSuchElementException;

import javax.transaction.TransactionManager;

/**
 * Fetches and iterates through the RepositoryItems of a Repository
 * ItemDescriptor in batches, sorted by the id property.
 *
 * Each batch is read in its own transaction, so the query view and its
 * results are not held open between batches, and only one batch of
 * items is kept in memory at a time.
 */
public class RepositoryIterator {

    //-------------------------------------
    /**
     * Class version string
     */
    public static final String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/config/RepositoryIterator.java#3 $$Change: 1174377 $";
    //-------------------------------------
    /**
     * Class logger
     */
    public static ApplicationLogging mLogger =
        ClassLoggingFactory.getFactory().
            getLoggerForClass(RepositoryIterator.class);

	//-------------------------------------
	// constants
	//-------------------------------------
	private static final int M_DEFAULT_BATCH_SIZE = 1000;

	//-------------------------------------
	// member variables
	//-------------------------------------
	private ArrayList mBatch = null;
	private java.util.Iterator mIterator = null;
	private RepositoryView mView = null;
	/**
	 * Position within the sorted item set where the next batch will start.
	 */
	private int mIndex = 0;
	/**
	 * Item count from the last reset. It bounds every batch and the start index lists.
	 */
	private int mNumItems = 0;
	private Query mGetAllQuery = null;
	private SortDirectives mSds = null;

	//-------------------------------------
	// properties
	//-------------------------------------
	private Repository mRepository = null;
	/**
	 * setRepository
	 */
	private void setRepository(Repository pRepository) {
		mRepository = pRepository;
		if (this.getLogger().isLoggingDebug())
			this.getLogger().logDebug("mRepository <" + mRepository + ">");
	} //setRepository
	/**
	 * getRepository
	 */
	public Repository getRepository() {
		return mRepository;
	} //getRepository

    private ContextFilteringRules mContextFilteringRules = null;

    /**
     * Set a set of non-null, non-empty ContextFilteringRules to add context membership
     * filters to the query used to fetch the items.
     *
     * As default, this property will be null, which in turn will have no effect on executed
     * queries.
     */
    public void setContextFilteringRules(ContextFilteringRules pContextFilteringRules) {
        mContextFilteringRules = pContextFilteringRules;
        if (this.getLogger().isLoggingDebug())
            this.getLogger().logDebug("mContextFilteringRules <" + mContextFilteringRules + ">");
    }

    /**
     * Retrieve the property
     */
    public ContextFilteringRules getContextFilteringRules() {
        return mContextFilteringRules;
    }

	private String mItemDescriptorName = null;
	/**
	 * setItemDescriptorName
	 */
	private void setItemDescriptorName(String pItemDescriptorName) {
		mItemDescriptorName = pItemDescriptorName;
		// Cleared so that doReset() builds a view for the new descriptor.
		mView = null;  // lose the repository view so it gets recreated;
		if (this.getLogger().isLoggingDebug()) {
			this.getLogger().logDebug("mItemDescriptorName <" + mItemDescriptorName + ">");
			this.getLogger().logDebug("mView <" + mView + ">");
		}
	} //setItemDescriptorName
	/**
	 * getItemDescriptorName
	 */
	public String getItemDescriptorName() {
		return mItemDescriptorName;
	} //getItemDescriptorName

	private int mBatchSize = M_DEFAULT_BATCH_SIZE;
	/**
	 * setBatchSize
	 */
	public void setBatchSize(int pBatchSize) {
		mBatchSize = pBatchSize;
		// Values below 1 fall back to 1000, so batch index arithmetic always moves forward.
		if (mBatchSize < 1) {
			if (this.getLogger().isLoggingDebug())
				this.getLogger().logDebug("pBatchSize <" + pBatchSize + "> less than 1, will use default.");
			mBatchSize = M_DEFAULT_BATCH_SIZE;
		} // if
		if (this.getLogger().isLoggingDebug())
			this.getLogger().logDebug("mBatchSize <" + mBatchSize + ">");
	} //setBatchSize

	/**
	 * getBatchSize
	 */
	public int getBatchSize() {
		return mBatchSize;
	} //getBatchSize

	private TransactionManager mTransactionManager = null;
	/**
	 * setTransactionManager
	 */
	private void setTransactionManager(TransactionManager pTransactionManager) {
		mTransactionManager = pTransactionManager;
		if (this.getLogger().isLoggingDebug())
			this.getLogger().logDebug("mTransactionManager <" + mTransactionManager + ">");
	} //setTransactionManager
	/**
	 * getTransactionManager
	 */
	public TransactionManager getTransactionManager() {
		return mTransactionManager;
	} //getTransactionManager

	private String mIdPropertyName = null;
	/**
	 * setIdPropertyName
	 */
	private void setIdPropertyName(String pIdPropertyName) {
		mIdPropertyName = pIdPropertyName;
		if (this.getLogger().isLoggingDebug())
			this.getLogger().logDebug("mIdPropertyName <" + mIdPropertyName + ">");
	} //setIdPropertyName
	/**
	 * getIdPropertyName
	 */
	public String getIdPropertyName() {
		return mIdPropertyName;
	} //getIdPropertyName

    /**
     * When false, hasNext() and next() never query beyond the current batch.
     */
    private boolean mAutoFetchNextBatch = true;

    /**
     * Flag indicating whether a new batches of items in the repository should be automatically
     * fetched by the iterator when the current batch is exhausted on the next() call. Default is true.
     */
    public boolean isAutoFetchNextBatch() {
        return mAutoFetchNextBatch;
    }

    /**
     * Property setter for autoFetchNextBatch
     */
    public void setAutoFetchNextBatch(boolean autoFetchNextBatch) {
        mAutoFetchNextBatch = autoFetchNextBatch;
    }

    //-------------------------------------
	// Constructors
	//-------------------------------------
	/**
	 * Creates an iterator positioned at the first item, with the first batch loaded.
	 */
	public RepositoryIterator (Repository pRepository,
				        	   String pItemDescriptorName,
				        	   int pBatchSize,
				        	   TransactionManager pTransactionManager,
				        	   String pIdPropertyName)
		throws RepositoryException, TransactionDemarcationException {

		if (this.getLogger().isLoggingDebug())
			this.getLogger().logDebug("Constructor called.");

		// capture the transaction manager
		setTransactionManager(pTransactionManager);

		// capture the repository info
		setRepository(pRepository);
		// The descriptor, id property and batch size must be set before reset(), because doReset()
		// builds the view, query and sort from them.
		setItemDescriptorName(pItemDescriptorName);
		setIdPropertyName(pIdPropertyName);
		setBatchSize(pBatchSize);

		// reset the state of the iterator to the start
		reset();

		if (this.getLogger().isLoggingDebug())
			this.getLogger().logDebug("Constructor complete.");

	} //Constructor

    /**
     * Constructor for initialising the helper with ItemDescriptor name and the start index
     * for the full item set and the flag indicating wether or not first batch should be fetched.
     * <p>
     * Every call to reset() method will recreate the iteration set. Subsequent calls to next()
     * on this indexer will yield exactly the same sequence of items from the repository.
     *
     * @param pRepository repository to fetch and iterate through
     * @param pItemDescriptorName An ItemDescriptor name for items to iterate through
     * @param pBatchSize Amount of items to cache at a time
     * @param pTransactionManager jta transaction
     * @param pIdPropertyName name of the item descriptor property used to order items
     * @param pStartIndex start index for item iterator
     * @param pPreLoadBatch flag indicating whether the next batch should be pre-fetched
     *
     * @throws RepositoryException
     * @throws TransactionDemarcationException
     */
    public RepositoryIterator (Repository pRepository,
                               String pItemDescriptorName,
                               int pBatchSize,
                               TransactionManager pTransactionManager,
                               String pIdPropertyName,
                               boolean pAutoFetchNextBatch,
                               int pStartIndex,
                               boolean pPreLoadBatch)
        throws RepositoryException, TransactionDemarcationException {

        if (this.getLogger().isLoggingDebug())
            this.getLogger().logDebug("Constructor called.");

        setTransactionManager(pTransactionManager);
        setRepository(pRepository);
        setItemDescriptorName(pItemDescriptorName);
        setIdPropertyName(pIdPropertyName);
        setBatchSize(pBatchSize);
        setAutoFetchNextBatch(pAutoFetchNextBatch);
        // reset(int) does not load a batch; pPreLoadBatch decides whether one is read now.
        reset(pStartIndex);
        if (pPreLoadBatch)
            loadBatch();

        if (this.getLogger().isLoggingDebug())
            this.getLogger().logDebug("Constructor complete.");
    } //Constructor

    /**
     * Constructor for initialising this iterator with more props including contextfilteringrules
     * to be used with the repository view when items are fetched.
     *
     * @param pRepository repository to fetch and iterate through
     * @param pItemDescriptorName An ItemDescriptor name for items to iterate through
     * @param pBatchSize Amount of items to cache at a time
     * @param pTransactionManager jta transaction
     * @param pIdPropertyName name of the item descriptor property used to order items
     * @param pStartIndex start index for item iterator
     * @param pPreLoadBatch flag indicating whether the next batch should be pre-fetched
     * @param pRules a set of context filtering rules defining the contexts the items will be
     *               targeted for.
     * @param pAutoFetchNextBatch - flag indicating whether new batches should be automatically fetched
     *                              when the current batch is exhausted.
     *
     * @throws RepositoryException
     * @throws TransactionDemarcationException
     */
    public RepositoryIterator (Repository pRepository,
                              String pItemDescriptorName,
                              int pBatchSize,
                              TransactionManager pTransactionManager,
                              String pIdPropertyName,
                              boolean pAutoFetchNextBatch,
                              int pStartIndex,
                              boolean pPreLoadBatch,
                              ContextFilteringRules pRules)
       throws RepositoryException, TransactionDemarcationException {

       if (this.getLogger().isLoggingDebug())
           this.getLogger().logDebug("Constructor called.");

       setTransactionManager(pTransactionManager);
       setRepository(pRepository);
       setItemDescriptorName(pItemDescriptorName);
       setIdPropertyName(pIdPropertyName);
       setBatchSize(pBatchSize);
       setAutoFetchNextBatch(pAutoFetchNextBatch);
       setContextFilteringRules(pRules);
       // Rules are set before reset(int) so that the count and every batch query use the filtered
       // query.
       reset(pStartIndex);
       if (pPreLoadBatch)
           loadBatch();

       if (this.getLogger().isLoggingDebug())
           this.getLogger().logDebug("Constructor complete.");
    } //Constructor


	//-------------------------------------
	// Iterator implementation
	//-------------------------------------

	/**
	 * Returns <tt>true</tt> if the iteration has more elements. (In other
	 * words, returns <tt>true</tt> if <tt>next</tt> would return an element
	 * rather than throwing an exception.)
	 *
	 * If the cached batch is exhausted and autoFetchNextBatch is set,
	 * the next batch of items will be read and cached.
	 *
	 * @return <tt>true</tt> if the iterator has more elements.
	 * @throws RepositoryException
	 * @throws TransactionDemarcationException
	 */
	public synchronized boolean hasNext()
		throws RepositoryException, TransactionDemarcationException {

		if (this.getLogger().isLoggingDebug())
			this.getLogger().logDebug("hasNext() called.");

		// mIterator is assigned only by loadBatch(); while no batch has been loaded yet it is
		// treated as exhausted.
		boolean hasNext = mIterator != null && mIterator.hasNext();

		// if not, maybe need to refresh the iterator from the repository
		if (!hasNext && isAutoFetchNextBatch()) {
			if (this.getLogger().isLoggingDebug())
				this.getLogger().logDebug("hasNext() == false. About refresh iterator from repository.");
			// Fetches at most one further batch per call. If that batch is empty, the iteration is
			// over and false is returned.
			this.loadBatch();
			hasNext = mIterator.hasNext();
		} // if

		if (this.getLogger().isLoggingDebug())
			this.getLogger().logDebug("hasNext() complete.");

		return hasNext;
	}

	/**
	 * Returns the next element in the iteration. Calling this method
	 * repeatedly until the {@link #hasNext()} method returns false will
	 * return each element in the underlying collection exactly once.
	 *
	 * @return the next element in the iteration.
	 * @exception NoSuchElementException iteration has no more elements.
	 * @throws RepositoryException
	 * @throws TransactionDemarcationException
	 */
	public synchronized RepositoryItem next()
		throws RepositoryException, TransactionDemarcationException {

		if (this.getLogger().isLoggingDebug())
			this.getLogger().logDebug("next() called.");

		// throw an exception if there aren't any
		if (!this.hasNext()) {
			// With autoFetchNextBatch off, this is also thrown once the current batch is used up,
			// even though later batches may exist.
			throw new NoSuchElementException("No more repository items to iterate through");
		} //if not true

		if (this.getLogger().isLoggingDebug())
			this.getLogger().logDebug("next() complete.");

		return (RepositoryItem)mIterator.next();
	}

	/**
	 * Resets this iterator to the start. Rebuilds the query and item count, then loads the first batch.
	 *
	 */
	public void reset()
		throws RepositoryException, TransactionDemarcationException {

		if (this.getLogger().isLoggingDebug())
			this.getLogger().logDebug("reset() called.");

		// reset the state of the iterator to the start
		mIndex = 0;
		doReset();

		// refresh the batch
		loadBatch();


		if (this.getLogger().isLoggingDebug())
			this.getLogger().logDebug("reset() complete.");

	} //reset

	/**
	 * Resets this iterator to consider the full item set from the repository, but start
	 * iteration at a specified index, without loading the first batch.
	 * <p>
	 * Every call to reset() method will recreate the iteration set. Subsequent calls to next()
	 * on this indexer will yield exactly the same sequence of items from the repository.
	 *
	 * @param pIndex starting index for the batched item set
	 * @throws RepositoryException
	 * @throws TransactionDemarcationException
	 */
	public void reset(int pIndex)
		throws RepositoryException, TransactionDemarcationException {

		if (this.getLogger().isLoggingDebug())
			this.getLogger().logDebug("reset() called.");

		// Starting index into the id-sorted item set; no batch is loaded here.
		mIndex = pIndex;
		doReset();

		if (this.getLogger().isLoggingDebug())
			this.getLogger().logDebug("reset() complete.");
	}

	/**
	 * Rebuilds the query, the id sort and the item count, but leaves mIndex and the current batch
	 * untouched.
	 */
	protected void doReset() throws RepositoryException, TransactionDemarcationException {
		// refresh the view
		if (mView == null) {
			// The view is looked up only when absent. setItemDescriptorName() clears it so that a
			// new descriptor gets its own view.
			mView = getRepository().getView(this.getItemDescriptorName());
			if (this.getLogger().isLoggingDebug()) {
				this.getLogger().logDebug("mView <" + mView + ">");
				if (mView != null)
					this.getLogger().logDebug("view name <" + mView.getViewName() + ">");
			}
		} // if view null

		// refresh the getAll query
		TransactionDemarcation td = new TransactionDemarcation();
		try {
		    td.begin(this.getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);

		    QueryBuilder queryBuilder = mView.getQueryBuilder();
		    mGetAllQuery = queryBuilder.createUnconstrainedQuery();

            // extend the unconstrained query with the context rules
            if (mContextFilteringRules != null && !mContextFilteringRules.isEmpty()) {
                // Filters are applied only for non-null, non-empty rules; otherwise every item of
                // the descriptor is counted and fetched.
                mGetAllQuery = queryBuilder.addContextMembershipFilters(mGetAllQuery, mContextFilteringRules);
            } // if

            if (this.getLogger().isLoggingDebug()) {
			    this.getLogger().logDebug("queryBuilder <" + queryBuilder + ">");
			    this.getLogger().logDebug("getAllQuery <" + mGetAllQuery + ">");
			    this.getLogger().logDebug("query <" + mGetAllQuery.getQueryRepresentation() + ">");
			}

			// refresh the sets directive on the ID property in case it has changed
			//  - we want to enforces ever-increasing IDs in the item sequence
			String sortProp = this.getIdPropertyName();
			// Paging by start and end index only gives disjoint, gap-free batches if every query
			// returns items in the same order, so the order is fixed on the id property.
			SortDirective sd = new SortDirective(sortProp, SortDirective.DIR_ASCENDING);
			mSds = new SortDirectives();
			mSds.addDirective(sd);

			// refresh the number of items contained in the view
			mNumItems = mView.executeCountQuery(mGetAllQuery);

			if (this.getLogger().isLoggingDebug()) {
				this.getLogger().logDebug("numItems <" + mNumItems + ">");
			}

		    td.end();
		} //try
		finally {
		    // Ends the transaction when the count or query building throws.
		    td.end();
		} //finally
	} //doReset

	/**
	 * getBatchesStartIndexes
	 *
	 * @return list with every batch start index
	 */
	public java.util.List<String> getBatchesStartIndexes() {
	    java.util.ArrayList<String> indexList = new java.util.ArrayList<String>();
	    // Batch size is always at least 1, so this loop ends. With 1100 items and a batch size of
	    // 500 the result is "0", "500", "1000"; with no items it is empty.
	    for (int index=0; index < mNumItems; index+=this.getBatchSize()) {
	        indexList.add(index + "");
	    }
	    return indexList;
	}

	/**
     * Generates and returns a list of all the batches in the repository.
     * <p>
     * For example: if there are 1100 items in the repository, assuming 500 as batch size the
     * start indices of the batches in the repository would be 0, 500, 1000.
     *
     * @return list of integers representing start indexes for the item sets in the repository
     */
    public java.util.List<Integer> getBatchesStartIndexList() {
        java.util.ArrayList<Integer> indexList = new java.util.ArrayList<Integer>();
        // Same start positions as getBatchesStartIndexes(), as integers. Both depend on the count
        // from the last reset.
        for (int index=0; index < mNumItems; index+=this.getBatchSize()) {
            indexList.add(index);
        }
        return indexList;
    }

    /**
	 * setStartIndex
	 *
	 */
	public synchronized void setStartIndex(int pIndex)
		throws RepositoryException, TransactionDemarcationException {

		// Reads the batch at pIndex straight away without recounting. An index at or past
		// getNumItems() gives an empty batch.
		mIndex = pIndex;
		this.loadBatch();
	} //setStartIndex
	/**
	 * getStartIndex
	 *
	 */
	public synchronized int getStartIndex() {
		// loadBatch() moves mIndex to the end of the range it read, so after a load this is the
		// start of the next batch, not the one being iterated.
		return mIndex;
	} //getStartIndex

	/**
	 * getNumItems
	 *
	 */
	public int getNumItems() {
		return mNumItems;
	} //getNumItems

	//-------------------------------------
	// other methods
	//-------------------------------------
	/**
	 * loadBatch
	 *
	 */
	protected void loadBatch()
		throws RepositoryException, TransactionDemarcationException {

		RepositoryItem[] items = null;

		if (this.getLogger().isLoggingDebug())
			this.getLogger().logDebug("loadBatch() called.");

		// Starts empty so that an exhausted position yields an empty iterator rather than reusing
		// the old batch.
		mBatch = new ArrayList(this.getBatchSize());
		TransactionDemarcation td = new TransactionDemarcation();
		try {
			// Only queries while unread items remain. Once mIndex reaches mNumItems, no
			// transaction is begun, mBatch stays the empty list made above, and the iterator is
			// left empty, so hasNext() at the end issues no further queries.
			if (mIndex < mNumItems) {
				// fetch the next batch from the repository
	            int endIndex = mIndex + this.getBatchSize();
	            // Clamps the last batch to the counted total. For example, with 1100 items, a
	            // batch size of 500 and mIndex 1000, endIndex becomes 1100 rather than 1500.
	            if (endIndex > mNumItems) {
	                endIndex = mNumItems;
	            }

				td.begin(this.getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);
				QueryOptions options = new QueryOptions(mIndex, endIndex, mSds, null);
				// Each range is read once per pass, so the query result is kept out of the
				// repository's query cache.
				options.setDoNotCacheQuery(true);
				items = mView.executeQuery(mGetAllQuery, options);
				td.end();

				// increment the index
				if (this.getLogger().isLoggingDebug())
					this.getLogger().logDebug( "mIndex <" + mIndex + "> " +
												"endIndex <" + endIndex + "> " +
												"items.length <" + items.length + ">");
				// Advances to endIndex, not by items.length, so the next batch starts where this
				// range ended even if the query returned fewer rows.
				mIndex = endIndex;
			} //if
		} //try
		finally {
			// Ends the transaction when the batch query throws; mIterator then still points at the
			// previous batch.
			td.end();
		} //finally

		if (items != null) {
			// Replaces the empty list only when a query ran; a null items array leaves the batch
			// empty.
			mBatch = new ArrayList(java.util.Arrays.asList(items));
		} //if
		// The previous iterator is dropped here; items not yet read from the old batch are not
		// reachable afterwards.
		mIterator = mBatch.iterator();

		if (this.getLogger().isLoggingDebug())
			this.getLogger().logDebug("loadBatch() complete.");

	} //loadBatch

	//-------------------------------------
	// logging-related methods
	//-------------------------------------
	public ApplicationLogging getLogger() {
		return mLogger;
	} //getLogger

} //class RepositoryIterator
