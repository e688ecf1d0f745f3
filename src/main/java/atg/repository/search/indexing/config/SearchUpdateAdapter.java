package atg.repository.search.indexing.config;

import atg.multisite.SiteContextException;
import atg.multisite.SiteMembershipManager;
import atg.repository.ContextFilteringRule;
import atg.repository.ContextFilteringRules;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemGroup;
import atg.search.adapter.customization.CustomizationDataAdapterImpl;
import atg.search.adapter.customization.CustomizationItem;
import atg.search.adapter.customization.CustomizationType;
import atg.search.adapter.exception.CustomizationItemNotFoundException;
import atg.search.index.IndexInfo;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.transaction.TransactionManager;

/**
 * Customization data adapter that loads search update XML as auxiliary data.
 * 
 * A single customization item is exposed. When that item is acquired, the
 * indexed repository is processed one batch at a time: for each batch the
 * search update XML is created using the configured collectors and XML
 * generator, and then handed to the loader.
 */
public class SearchUpdateAdapter
extends CustomizationDataAdapterImpl {

	/**
	 * Only auxiliary data is supported. Every type check in this class compares against this one
	 * value.
	 */
	private static final List<CustomizationType> SUPPORTED_TYPES =
		Collections.singletonList(CustomizationType.AUXILIARY_DATA);

	/**
	 * ID of the one customization item. getCustomizationItem does not check incoming IDs against
	 * it.
	 */
	private static final String SEARCH_UPDATE_ITEM_ID = "0";

	/** single-element list used as the customization item IDs */
	private ArrayList<String> mSearchUpdateItemIdList = null;

	/**
	 * The list is built once. _enumerateCustomizationItems hands out this same list object rather
	 * than a copy, so callers must not modify it.
	 */
	public SearchUpdateAdapter() {
		mSearchUpdateItemIdList = new ArrayList<String>(1);
		mSearchUpdateItemIdList.add(SEARCH_UPDATE_ITEM_ID);
	}

	/**
	 * Indicates whether the adapter automatically applies all added auxiliary
	 * data.
	 */
	@Override
	public boolean isAutoApplyAll() {
		// Because this is true, enumerateCustomizationItems always returns an empty list. Unless a
		// subclass overrides this, the item is reported only through
		// enumerateAutoApplyCustomizationItemsByTypeAndProject.
		return true;
	}

	/**
	 * Enumerates customization items of the specified type. It is called by the
	 * loader to get a list of customization items which had been added for
	 * application.
	 * 
	 * @param pCustomizationType
	 *            customization type to enumerate.
	 * @return collection of customization item Ids.
	 */
	@Override
	public List enumerateCustomizationItemsByType(
		CustomizationType pCustomizationType) {
		if (pCustomizationType != CustomizationType.AUXILIARY_DATA) {
			return Collections.EMPTY_LIST;
		}

		return enumerateCustomizationItems();
	}

	/**
	 * Enumerate customization items. It is called by the loader to get a list of
	 * customization items which had been added for application. Returns a list
	 * of customization item Ids
	 */
	@Override
	public List enumerateCustomizationItems() {
		// Empty while auto-apply is on. The item is then listed by
		// enumerateAutoApplyCustomizationItemsByTypeAndProject instead.
		if (isAutoApplyAll()) {
			return Collections.EMPTY_LIST;
		}

		List rList = null;
		try {
			rList = _enumerateCustomizationItems();
		} catch (CustomizationItemNotFoundException e) {
			rList = Collections.EMPTY_LIST;
		}
		return rList;
	}

	/**
	 * Enumerates customization items of the specified type and project. It is
	 * called by the loader to get a list of customization items which are marked
	 * for automatic application. Returns a list of customization item Ids.
	 */
	@Override
	public List enumerateAutoApplyCustomizationItemsByTypeAndProject(
		CustomizationType pCustomizationType,
		String pProjectId)
		throws CustomizationItemNotFoundException {
		if (isAutoApplyAll() == false) {
			return Collections.EMPTY_LIST;
		}

		if (pCustomizationType != CustomizationType.AUXILIARY_DATA) {
			return Collections.EMPTY_LIST;
		}

		// The project ID plays no part, so every project gets the same single item.
		return _enumerateCustomizationItems();
	}

	/** actual enumeration method. Not based on search criteria. */
	private List _enumerateCustomizationItems()
		throws CustomizationItemNotFoundException {
		if (isLoggingDebug()) {
			logDebug("_enumerateCustomizationItems() called");
		}

		List items = new ArrayList();
		
		// Return an empty list if we are not configured correctly
		if (!isAdapterFullyConfigured()) {
			if (isLoggingDebug()) {
				logDebug("Adapter is not properly configured - aborting");
			}
			// A misconfigured adapter reports no items, so the loader is offered nothing to
			// acquire.
			return Collections.EMPTY_LIST;
		}
		
		if (isLoggingDebug()) {
			logDebug("mAuxDataItemIdList == " + mSearchUpdateItemIdList);
		}
		
		// The shared field itself is returned, so a change made by any caller shows up in later
		// enumerations.
		items = mSearchUpdateItemIdList;
		
		return items;
	}

	/**
	 * Returns the customization item with the specified customization item id.
	 * It is called by the loader when a customization item is getting read
	 * 
	 * The actual processing is done when the returned item's
	 * acquireCustomizations(AcquireSession) is called.
	 */
	@Override
	public CustomizationItem getCustomizationItem(
		CustomizationType pCustomizationType,
		String pCustomizationItemId)
		throws CustomizationItemNotFoundException {
		if (pCustomizationType != CustomizationType.AUXILIARY_DATA) {
			throw new CustomizationItemNotFoundException(
				"Unknown customization type: " + pCustomizationType);
		}
		// Any item ID is accepted. A new item is built on each call and starts with no load
		// status, so the status of an earlier acquisition does not carry over.
		CustomizationItem item =
			new SearchUpdateCustomizationItem(this, pCustomizationItemId);
		return item;
	}

	/**
	 * Returns the enum string of the supported customization types. It is called
	 * by the loader to get a list of supported customization types.
	 */
	@Override
	public Collection getSupportedCustomizationTypes() {
		return SUPPORTED_TYPES;
	}

	/**
	 * The name used to describe this adapter, this defaults to: Commerce Search
	 * Update Adapter
	 */
	private String mDisplayName = "Commerce Search Update Adapter";

	/**
	 * @return Returns the displayName.
	 */
	@Override
	public String getDisplayName() {
		return mDisplayName;
	}

	/**
	 * @param pDisplayName
	 *            The displayName to set.
	 */
	public void setDisplayName(String pDisplayName) {
		mDisplayName = pDisplayName;
	}

	private RepositoryItemGroup mIndexedItemsGroup = null;

	/**
	 * Group of items to index. Items that are not members of this group are
	 * skipped.
	 */
	public void setIndexedItemsGroup(RepositoryItemGroup pIndexedItemsGroup) {
		mIndexedItemsGroup = pIndexedItemsGroup;
	}

	public RepositoryItemGroup getIndexedItemsGroup() {
		return mIndexedItemsGroup;
	}

	private SearchUpdateHelper mSearchUpdateHelper = null;

	/** helper object that has methods to help us fill in parts of Search Updates. */
	public void setSearchUpdateHelper(SearchUpdateHelper pSearchUpdateHelper) {
		mSearchUpdateHelper = pSearchUpdateHelper;
	}

	public SearchUpdateHelper getSearchUpdateHelper() {
		return mSearchUpdateHelper;
	}
	
	/**
	 * Get the XML for the search update. This method will create the XML for all
	 * of the items that the repository iterator provides, using the collectors.
	 * 
	 * <p>
	 * This method will <font color=
	 * "red">NOT</font> rebuild the indexedItems repository item group object. If
	 * that repository item group object is not in sync with the state of the
	 * repository then there could be unexpected results.
	 * 
	 * @param pRepositoryIterator
	 *            the iterator over the items for the document. The update id will
	 *            be set to its start index
	 * @return the xml string
	 * @throws SearchUpdateException
	 *             if there is a problem generating the xml
	 */
	public String getBatchXMLAsString(RepositoryIterator pRepositoryIterator)
		throws SearchUpdateException {
		if (isLoggingDebug()) {
			logDebug("getBatchXMLAsString() called");
		}

		List<String> itemIds = enumerateItems(pRepositoryIterator);

		if (isLoggingDebug()) {
			logDebug("items == " + itemIds);
		}

		Iterator<String> it = itemIds.iterator();
		String id;
		List outputProperties = new ArrayList();

		while (it.hasNext()) {
			id = it.next();
			populateListForItem(id, outputProperties);
		}

		if (isLoggingDebug()) {
			logDebug("outputProperties == " + outputProperties);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// The update ID written into the document is the iterator's start index. Every item the
		// iterator yields goes into this one document; unlike processBatches, the output is not
		// split by batchSize.
		Integer index = pRepositoryIterator.getStartIndex();
		generateXMLForProperties(index.toString(), outputProperties, out);

		if (isLoggingDebug()) {
			logDebug("out == " + out);
		}

		return out.toString();

	}

	/**
	 * Generate a Search Update XML for the batch starting at the given index. All
	 * items of that batch are put into one document.
	 * 
	 * @param pId
	 *            the start index of the batch, also used as the update id
	 * 
	 * @return A search Update XML which contains the items of the batch.
	 * @throws SearchUpdateException
	 *             if something goes wrong with the search update creation process.
	 */
	public String getBatchXMLAsString(String pId) throws SearchUpdateException {

		RepositoryIterator repositoryIterator = null;
		try {
			// The iterator reads only the batch at pId, with no auto-fetch and the batch
			// preloaded, and applies no site filtering. A non-numeric pId fails parseInt and is
			// rethrown as a SearchUpdateException.
			repositoryIterator =
				createRepositoryIterator(false, Integer.parseInt(pId), true, null);
		} catch (Exception e) {
			if (isLoggingDebug()) {
				logError(e);
			}
			throw new SearchUpdateException(e);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		List items = enumerateItems(repositoryIterator);
		Iterator it = items.iterator();
		List outputProperties = new ArrayList();
		String id = null;

		while (it.hasNext()) {
			id = (String) it.next();
			populateListForItem(id, outputProperties);
		}

		// pId is reused unchanged as the update ID.
		generateXMLForProperties(pId, outputProperties, out);

		return out.toString();
	}

	/**
	 * Get a list of all of the ids that we will use to generate a search update
	 * xml string that covers them all. For each item of the iterator that is a
	 * member of the indexed items group (if one is configured), the
	 * SearchUpdateHelper's updateIdList method adds the ids to the list.
	 * 
	 * @param pRepositoryIterator
	 *            the iterator over the items to enumerate
	 * @throws SearchUpdateException
	 *             if there is a problem processing the document.
	 */
	protected List<String> enumerateItems(RepositoryIterator pRepositoryIterator)
		throws SearchUpdateException {

		if (isLoggingDebug()) {
			logDebug("Entered enumerateItems().");
			logDebug("pRepositoryIterator == " + pRepositoryIterator);
		}

		ArrayList<String> idList = new ArrayList<String>();

		// A null group means every item the iterator yields is indexed.
		RepositoryItemGroup indexedItems = getIndexedItemsGroup();

		try {
			RepositoryItem item;

			while (pRepositoryIterator.hasNext()) {

				item = pRepositoryIterator.next();

				// skip items that are not members of the indexed items group
				if (indexedItems != null) {
					if (indexedItems.isGroupMember(item) == false) {
						continue;
					}
				}

				SearchUpdateHelper helper = getSearchUpdateHelper();

				// The helper can add more than one ID per item, so the list can be longer than the
				// number of items read. processBatches splits it into batchSize chunks either way.
				helper.updateIdList(idList, item);
			}

		} catch (Exception re) {
			if (isLoggingError()) {
				logError("Failed to iterate through " + "repository to get ids.", re);
			}

			// Any failure ends enumeration, including a runtime exception from the group check or
			// the helper. The underlying exception appears only in this log entry and is not
			// attached to the one thrown.
			throw new SearchUpdateException(
				"Failed to iterate through " + "repository to get ids.");
		}

		if (isLoggingDebug()) {
			logDebug("idList == " + idList);
		}

		return idList;
	}

	/**
	 * Add the entries to the given output properties list based on a particular
	 * item, using each of the configured collectors.
	 */
	protected void populateListForItem(String pId, List pOutputProperties) {
		if (isLoggingDebug()) {
			logDebug("populateListForItem() called for ID: " + pId);
		}

		SearchUpdateCollector[] collectors = getCollectors();
		SearchUpdateCollector coll;

		// A collector that throws is logged and skipped for this item only. The other collectors'
		// properties are still added, so an item can end up with partial properties.
		for (int i = 0; i < collectors.length; i++) {
			try {
				coll = collectors[i];
				pOutputProperties.addAll(
					Arrays.asList(coll.processItem(pId, getIndexedItemDescriptor())));

			} catch (SearchUpdateException sue) {
				if (isLoggingWarning()) {
					logWarning("Failed to collect " + "properties for collector.", sue);
				}
			}
		}
	}

	/**
	 * Generate the xml string for the given properties and write it to the
	 * output stream, using the configured XML generator.
	 */
	protected void generateXMLForProperties(
		String pId,
		List pOutputProperties,
		OutputStream pOut)
		throws SearchUpdateException {

		try {
			// Errors are logged here and rethrown unchanged, so callers see the generator's own
			// exception.
			getXMLGenerator().generateXMLForProperties(pId, pOutputProperties, pOut);
		} catch (SearchUpdateException se) {
			if (isLoggingError()) {
				logError("Failed to generate XML " + "for item properties.", se);
			}

			throw se;
		}
	}

	/**
	 * Construct and return ContextFilteringRules based on the sites for which the
	 * data repository should return items.<br>
	 * <br>
	 * The set of sites is determined by inspecting the IndexInfo object. In
	 * particular, the sites are taken from the IndexInfo.SiteIndexInfo.siteIDs
	 * property.<br>
	 * <br>
	 * This method will check if multisite support is enabled and if not will
	 * return null.<br>
	 * <br>
	 * For multisite, a ContextFilteringRule is created for each site membership
	 * id.<br>
	 * <br>
	 * Clients of this method assume that a return value of null means the context
	 * isn't available, not that all values should be returned.<br>
	 * <br>
	 * 
	 * @param pIndexInfo
	 *            Indexing pipeline metadata. Used to retrieve the sites for which
	 *            items should be returned by the repository.
	 * @return A ContextFilteringRules object with at least one
	 *         ContextFilteringRule object or null, if the context isn't
	 *         available.
	 */
	protected ContextFilteringRules getContextFilteringRules(
		IndexInfo pIndexInfo) {

		ContextFilteringRules contextFilteringRules = null;

		// Returns null in these cases: no index info, no site info, a non-multisite index, or a
		// null or empty site ID set.
		if ((pIndexInfo != null) && (pIndexInfo.getSiteIndexInfo() != null)) {

			if (isLoggingDebug()) {
				logDebug("pIndexInfo parameter contains a SiteIndexInfo object");
			}

			if (pIndexInfo.getSiteIndexInfo().isMultisite()) {
				Set<String> siteIds = pIndexInfo.getSiteIndexInfo().getSiteIDs();
				if (siteIds != null && siteIds.size() > 0) {
					if (isLoggingDebug()) {
						logDebug("At least one site in the SiteIndexInfo.siteIDs property");
						logDebug("About to query the repository for related catalogs");
					}

					// map the site IDs to their site membership IDs
					try {
						// If the lookup fails, the error is logged and the unmapped site IDs are
						// used instead. The cast relies on the manager returning a Set.
						siteIds = (Set<String>) SiteMembershipManager
								.getSiteMembershipManager()
								.getSiteMembershipIdsForSiteIds(siteIds);
					} catch (RepositoryException e) {
						vlogError(e, "Error getting SiteMemberships.", new Object[0]);
					} catch (SiteContextException e) {
						vlogError(e, "Error getting SiteMemberships.", new Object[0]);

					}

					// getContextFilteringRulesForSites runs its own membership lookup on the IDs
					// passed in.
					contextFilteringRules = getContextFilteringRulesForSites(
							siteIds);

				} else {
					if (isLoggingDebug()) {
						logDebug("No sites in the SiteIndexInfo.siteIDs property");
					}
				}
			}
		}
		return contextFilteringRules;
	}

	/**
	 *
	 * @see #getContextFilteringRules(IndexInfo)
	 * @param pSites
	 *            Set of Site Ids or Site Membership Ids. Used to
	 *            determine which items should be returned from the indexed
	 *            repository.
	 * @return a ContextFilteringRules object.
	 */
	protected ContextFilteringRules getContextFilteringRulesForSites(Collection<String> pSites) {

		if (isLoggingDebug()) {
			logDebug("getContextFilteringRulesForSites() called");
			logDebug("pSites == " + pSites);

		}

		// Null or empty input gives null, not an empty rules object.
		if (pSites != null && pSites.size() != 0) {
			
			Collection<String> siteIds = pSites;

			try {
				// If the lookup fails, the IDs passed in are used unchanged to build the rules.
				siteIds = SiteMembershipManager.getSiteMembershipManager()
						.getSiteMembershipIdsForSiteIds(siteIds);
			} catch (RepositoryException e) {
				vlogError(e, "Error getting SiteMemberships.", new Object[0]);

			} catch (SiteContextException e) {
				vlogError(e, "Error getting SiteMemberships.", new Object[0]);
			}

			ContextFilteringRules contextFilteringRules = null;

			List<ContextFilteringRule> rules = new ArrayList<ContextFilteringRule>();
			ContextFilteringRule rule;

			for (String siteId : siteIds) {
				rule = new ContextFilteringRule(siteId);
				rules.add(rule);
			}

			// An empty lookup result also gives null, so a non-null return always holds at least
			// one rule.
			if (!rules.isEmpty()) {
				contextFilteringRules = new ContextFilteringRules(rules.toArray(new ContextFilteringRule[0]));
			}

			if (isLoggingDebug()) {
				logDebug("contextFilteringRules == " + contextFilteringRules);
			}

			return contextFilteringRules;

		} else {
			return null;
		}

	}

	/**
	 * This method will process batches, instead of the full update processed by
	 * getBatchXMLAsString. For each repository query batch it collects the ids
	 * of the items, splits them into chunks of at most batchSize ids, generates
	 * a SearchUpdateXML document for each chunk and hands it to the given
	 * handler.
	 */
	public synchronized void processBatches(
		SearchUpdateXMLHandler pSearchUpdateXMLHandler,
		IndexInfo pIndexInfo)
		throws Exception {
		if (isLoggingDebug()) {
			logDebug("processBatches() called");
			logDebug("pIndexInfo == " + pIndexInfo);
		}

		// The method is synchronized, so acquisitions through the same adapter run one at a time.
		// A misconfigured adapter returns here without ever calling the handler.
		if (!isAdapterFullyConfigured()) {
			if (isLoggingWarning()) {
				logWarning("The adapter is not properly configured - Aborting");
			}
			
			return;
		}

		// This is null when no site restriction can be built, and the iterator then receives null
		// rules.
		ContextFilteringRules rules = getContextFilteringRules(pIndexInfo);
		
		// get an iterator from the repository
		RepositoryIterator repositoryIterator =
			createRepositoryIterator(false, 0, false, rules);

		// get the list of Integers of repository query batch starting offsets
		List<Integer> batchStartIndexes =
			repositoryIterator.getBatchesStartIndexList();
		if (isLoggingDebug()) {
			logDebug("batchStartIndexes == " + batchStartIndexes);
		}

		// The one iterator is reused for every query batch. Setting its start index moves it to
		// the next batch, and with auto-fetch off, enumerateItems reads only that batch.
		for (Integer index : batchStartIndexes) {
			// reset the iterator's start index so it refreshes with the proper
			// next batch
			repositoryIterator.setStartIndex(index);

			// collect the ids of the items in this query batch
			List<String> itemIds = enumerateItems(repositoryIterator);
			// subList is a view of itemIds, so clearing it at the end of each pass removes those
			// IDs from itemIds; this is what ends the loop. Example: 25,000 IDs with batchSize
			// 10,000 give chunks of 10,000, 10,000 and 5,000.
			while (itemIds.size() > 0) {
				// now that we have a sensible chunk (based on batch size) move
				// out those items and process them!
				List outputProperties = new ArrayList();

				// the amount of data we're going to use right now
				int endIndex =
					itemIds.size() > getBatchSize() ? getBatchSize() : itemIds.size();
				// get out only the items we're going to be working on
				List<String> subList = itemIds.subList(0, endIndex);
				if (isLoggingDebug()) {
					logDebug("subList == " + subList);
				}

				Iterator<String> it = subList.iterator();
				String id;
				while (it.hasNext()) {
					id = it.next();
					populateListForItem(id, outputProperties);
				}

				if (isLoggingDebug()) {
					logDebug("outputProperties == " + outputProperties);
				}

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Every chunk of a query batch carries the same update ID: the batch start index.
				generateXMLForProperties(index.toString(), outputProperties, out);

				if (isLoggingDebug()) {
					logDebug("out == " + out);
				}

				// this is called once for each processing chunk of the
				// current query batch
				pSearchUpdateXMLHandler.handleSearchUpdateXML(out.toString());

				// release the items we just processed
				// go through, see if there are any more, and loop back if there
				// are
				subList.clear();
			} // while repository data remains
		} // for each repository iterator query batch

		if (isLoggingDebug()) {
			logDebug("Leaving processBatches()");
		}
	}

	/**
	 * perform some failsafe checks to make sure we haven't been improperly
	 * configured.
	 */
	protected boolean isAdapterFullyConfigured() {
		if (isLoggingDebug()) {
			logDebug("isAdapterFullyConfigured() called");
		}
		
		// Every check runs even after an earlier one fails, so a single call logs all missing
		// settings.
		boolean isConfigured = true;
		
		// The descriptor getters look up and cache the descriptors on first use, so this check may
		// query the repository.
		if (getBatchItemDescriptor() == null) {
			if (isLoggingWarning()) {
				logWarning("SearchUpdateAdapter is not configured " +
					"correctly (batchItemDescriptor == null).  No work will be " +
					"done.");
			}
			isConfigured = false;
		}

		if (getIndexedItemDescriptor() == null) {
			if (isLoggingWarning()) {
				logWarning("SearchUpdateAdapter is not configured " +
					"correctly (indexedItemDescriptor == null).  No work will be " +
					"done.");
			} 
			isConfigured = false;
		}

		if (getSearchUpdateHelper() == null) {
			if (isLoggingWarning()) {
				logWarning("SearchUpdateAdapter is not configured " +
					"correctly (searchUpdateHelper == null).  No work will be done.");
			}
			isConfigured = false;
		}

		SearchUpdateCollector[] collectors = getCollectors();
		// A null or empty array also leaves anyCollectorEnabled false below, so it is reported
		// twice.
		if (collectors == null || collectors.length <= 0) {
			if (isLoggingWarning()) {
				logWarning("SearchUpdateAdapter has no collectors " +
					"configured, so no work to do.");
			}
			isConfigured = false;
		}
		
		// Even if collectors are configured, at least one of them must be
		// enabled. If all of them are disabled, we consider it not configured.
		boolean anyCollectorEnabled = false; 
		SearchUpdateCollector coll;
		if (collectors != null) {
			for (int i = 0; i < collectors.length; i++) {
				coll = collectors[i];
				if (isLoggingDebug()) {
					logDebug("Collector " + coll.getCollectorName() + " enabled=" + 
						coll.isCollectorEnabled());
				}
				if (coll.isCollectorEnabled()){
					// found one that is enabled, we don't need to continue. 
					anyCollectorEnabled = true;
					break;
				}
			}
		}
		// Logged at debug level, not at warning level like the other checks.
		if (!anyCollectorEnabled) {
			if (isLoggingDebug()) {
				logDebug("SearchUpdateAdapter has no collectors " +
							"enabled, so no work to do.");
			}
			isConfigured = false;
		}
		
		if (isLoggingDebug()) {
			logDebug("isConfigured == " + isConfigured);
		}
		
		return isConfigured;
	}
	
	/**
	 * Initialize the repository iterator for the next batch. We have to have a
	 * properly initialized repository iterator to go through and get stating
	 * points for the next batches
	 * 
	 * @param pAutoFetchNextBatch false prevents the repository iterator from
	 * loading future batches - use this to tell it to only go through the
	 * current batch.
	 * @throws CustomizationItemNotFoundException if the iterator can't be
	 * created.
	 */
	protected RepositoryIterator createRepositoryIterator(
		boolean pAutoFetchNextBatch,
		int pStartIndex,
		boolean pPreloadBatch,
		ContextFilteringRules pRules)
		throws CustomizationItemNotFoundException {
		if (isLoggingDebug()) {
			logDebug("createRepositoryIterator() called");
			logDebug("pAutoFetchNextBatch == " + pAutoFetchNextBatch);
			logDebug("pStartIndex == " + pStartIndex);
			logDebug("pPreloadBatch == " + pPreloadBatch);
			logDebug("pRules == " + pRules);
		}

		// create the repository iterator
		RepositoryIterator repositoryIterator = null;

		try {
			
			// Any exception from the constructor is logged and surfaces as a
			// CustomizationItemNotFoundException, with the cause present only in the log.
			repositoryIterator =
				new RepositoryIterator(
					getIndexedRepository(),
					getBatchItemDescriptorName(),
					getBatchSize(),
					getTransactionManager(),
					getIndexedIdPropertyName(),
					pAutoFetchNextBatch,
					pStartIndex,
					pPreloadBatch,
					pRules);
		} catch (Exception e) {
			if (isLoggingError()) {
				logError("Failed to initialize repository iterator.", e);
			}

			throw new CustomizationItemNotFoundException(
				"Failed to initialize repository iterator.");
		}

		if (isLoggingDebug()) {
			logDebug("repositoryIterator == " + repositoryIterator);
		}

		return repositoryIterator;

	}
	
	// BEGIN static var
	public static final String CLASS_VERSION =
		"$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/config/SearchUpdateAdapter.java#4 $"
		+ "$Change: 1179550 $";
	// END static var
	
	// BEGIN getter/setters for transaction manager
	private TransactionManager mTransactionManager = null;

	/** transaction manager passed to the repository iterator. */ 
	public void setTransactionManager(TransactionManager pTransactionManager) {
		mTransactionManager = pTransactionManager;
	}

	public TransactionManager getTransactionManager() {
		return mTransactionManager;
	}
	// END getter/setters for transaction manager


	// BEGIN item stuff
	private Repository mIndexedRepository = null;

	/** the repository whose items are indexed. */
	public Repository getIndexedRepository() {
		return mIndexedRepository;
	}

	/** the repository whose items are indexed. */
	public void setIndexedRepository(Repository pIndexedRepository) {
		mIndexedRepository = pIndexedRepository;
	}

	private SearchUpdateXMLGenerator mXMLGenerator = null;

	/** SearchUpdateXMLGenerator */
	public SearchUpdateXMLGenerator getXMLGenerator() {
		return mXMLGenerator;
	}

	/** SearchUpdateXMLGenerator */
	public void setXMLGenerator(SearchUpdateXMLGenerator pXMLGenerator) {
		mXMLGenerator = pXMLGenerator;
	}
	// END item stuff

	// batch stuff
	private int mBatchSize = 10000;

	/** the size of batches to process data in... if set below 1, 1 is used */ 
	public void setBatchSize(int pBatchSize) {
		mBatchSize = pBatchSize;
		// Values below 1 are raised to 1; for example, 0 or -5 becomes 1. This keeps the chunk
		// size in processBatches positive.
		if (mBatchSize < 1) {
			mBatchSize = 1;
		}
	}

	public int getBatchSize() {
		return mBatchSize;
	}
	// END batch stuff
	
	// BEGIN Descriptor Stuff

	private String mIndexedItemDescriptorName = null;

	/**
	 * @param pIndexedItemDescriptorName
	 *            the name of the item descriptor of the indexed items.
	 */
	public void setIndexedItemDescriptorName(String pIndexedItemDescriptorName) {
		mIndexedItemDescriptorName = pIndexedItemDescriptorName;
	}

	/**
	 * @see #setIndexedItemDescriptorName(String)
	 */
	public String getIndexedItemDescriptorName() {
		return mIndexedItemDescriptorName;
	}

	private RepositoryItemDescriptor mIndexedItemDescriptor = null;

	/** repository item descriptor of the indexed items, passed to the collectors */
	public RepositoryItemDescriptor getIndexedItemDescriptor() {
		// Cached after the first successful lookup. On a RepositoryException the error is logged,
		// the method returns null, and the lookup is retried on the next call.
		if (mIndexedItemDescriptor == null) {
			try {
				mIndexedItemDescriptor =
					getIndexedRepository().getItemDescriptor(getIndexedItemDescriptorName());
			} catch (RepositoryException re) {
				if (isLoggingError()) {
					logError(
						"SearchUpdateAdapter can't get the " + "repository item descriptor.",
						re);
					logError("Repository:" + getIndexedRepository().getRepositoryName());
					logError("RepositoryItemDescriptorName:" + getIndexedItemDescriptorName());
				}
			}
		}

		return mIndexedItemDescriptor;
	}

	private String mBatchItemDescriptorName = null;

	/** the name of the item descriptor to use for batches */
	public void setBatchItemDescriptorName(String pBatchItemDescriptorName) {
		mBatchItemDescriptorName = pBatchItemDescriptorName;
	}

	/**
	 * @see #setBatchItemDescriptorName(String)
	 */
	public String getBatchItemDescriptorName() {
		return mBatchItemDescriptorName;
	}

	private RepositoryItemDescriptor mBatchItemDescriptor = null;

	/**
	 * @see #setBatchItemDescriptorName(String) this is how we'll actually get our
	 *      item descriptor
	 */
	public RepositoryItemDescriptor getBatchItemDescriptor() {
		// Same caching and retry rule as getIndexedItemDescriptor.
		if (mBatchItemDescriptor == null) {
			try {
				mBatchItemDescriptor =
					getIndexedRepository().getItemDescriptor(getBatchItemDescriptorName());
			} catch (RepositoryException re) {
				if (isLoggingError()) {
					logError(
						"SearchUpdateAdapter can't get the " + "repository item descriptor.",
						re);
					logError("Repository:" + getIndexedRepository().getRepositoryName());
					logError("RepositoryItemDescriptorName:" + getBatchItemDescriptorName());
				}
			}
		}
		
		return mBatchItemDescriptor;
	}

	private String mIndexedIdPropertyName = null;

	/**
	 * the id property of the indexed items, passed to the repository iterator.
	 */
	public void setIndexedIdPropertyName(String pIndexedIdPropertyName) {
		mIndexedIdPropertyName = pIndexedIdPropertyName;
	}

	public String getIndexedIdPropertyName() {
		return mIndexedIdPropertyName;
	}

	private SearchUpdateCollector[] mCollectors = null;

	/** collectors that provide the output properties for each item */
	public void setCollectors(SearchUpdateCollector[] pCollectors) {
		mCollectors = pCollectors;
	}

	public SearchUpdateCollector[] getCollectors() {
		return mCollectors;
	}
	// END Descriptor Stuff
}
