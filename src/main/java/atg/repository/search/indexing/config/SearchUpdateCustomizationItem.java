/*
 * Acts as one auxiliary-data customization item. Acquiring it runs the adapter's batch processing
 * with this object as the handler, and each XML chunk the adapter produces is sent to the loader
 * session as a LoadAuxiliaryData command. The session and the latest load status are fields shared
 * between acquireCustomizations and the handler callback, so handleSearchUpdateXML relies on an
 * acquisition already being under way. After a chunk fails or is aborted, later chunks are
 * skipped, and that status is what the acquisition returns.
 */
package atg.repository.search.indexing.config;

import atg.search.adapter.customization.CustomizationItem;
import atg.search.adapter.customization.CustomizationType;
import atg.search.adapter.exception.AdapterException;
import atg.search.adapter.loader.AcquireSession;
import atg.search.adapter.loader.AcquireSessionStatus;
import atg.search.adapter.loader.LoaderCommandResponse;
import atg.search.adapter.loader.LoaderCommandResponseCode;
import atg.search.adapter.loader.command.LoadAuxiliaryData;

/**
 * This class triggers the generation of the search update XML by the adapter,
 * then takes that XML and pushes it directly into the loader as auxiliary
 * data.
 */
public class SearchUpdateCustomizationItem
    implements CustomizationItem, SearchUpdateXMLHandler
{
	public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/config/SearchUpdateCustomizationItem.java#3 $$Change: 1174377 $";

	private SearchUpdateAdapter mAdapter = null;

	public SearchUpdateAdapter getAdapter() { return mAdapter; }
	public void setAdapter(SearchUpdateAdapter pAdapter) { mAdapter = pAdapter; }
	
	private AcquireSession mAcquireSession = null;
	/**
	 * Null until the first chunk of an acquisition is loaded. After that it holds the status of
	 * the most recent load.
	 */
	private AcquireSessionStatus mAcquireSessionStatus = null;
	
	public SearchUpdateCustomizationItem(SearchUpdateAdapter pAdapter, String pId ) {
		setAdapter(pAdapter);
		setId(pId);
	}

	private String mId = "-1";

	@Override
	public String getId() {
		return mId;
	}

	public void setId(String pId) {
		mId = pId;
	}

	private String mDisplayName = "Search update customization item";

	@Override
	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String pDisplayName) {
		mDisplayName = pDisplayName;
	}

	@Override
	public CustomizationType getCustomizationType() {
		return CustomizationType.AUXILIARY_DATA;
	}

	private long mTimestamp = 0;

	@Override
	public long getTimestamp() {
		return mTimestamp;
	}

	public void setTimestamp(long pTimestamp) {
		mTimestamp = pTimestamp;
	}

	@Override
	public AcquireSessionStatus acquireCustomizations(AcquireSession pSession)
		throws AdapterException {
		mAcquireSession = pSession;
		// Resetting the status keeps a failure from an earlier acquisition from suppressing this
		// one. If processBatches hands over no chunks, for example when the adapter is not fully
		// configured, null is returned.
		mAcquireSessionStatus = null;

		try {
			getAdapter().processBatches(this, pSession.getIndexInfo());
		} catch (Exception e) {

			// Any failure during batch processing, including XML generation, is wrapped here; only
			// the exception's string form is kept in the message.
			throw new AdapterException("Failed to acquireCustomizations : " + e);
		}
		
		return mAcquireSessionStatus;
	}
	
	@Override
	public void handleSearchUpdateXML(String pSearchUpdateXMLString)
	{
		// stop loading once a previous batch did not complete successfully
		if (mAcquireSessionStatus != null) {
			// For example, with three chunks where the second fails, the third is skipped and
			// EError stays stored, so acquireCustomizations returns it.
			if (mAcquireSessionStatus.equals(AcquireSessionStatus.EDone) == false) {
				return;
			}
		}
		
		LoadAuxiliaryData command = new LoadAuxiliaryData();
		command.getSpecificSearchEngineRequest().setFileContent(pSearchUpdateXMLString);
		LoaderCommandResponse commandResponse =
		   mAcquireSession.processCommand(command);
		
		AcquireSessionStatus status = null;
		LoaderCommandResponseCode code = commandResponse.getResponseCode();
		if (code.equals(LoaderCommandResponseCode.EFailed)) {
			status = AcquireSessionStatus.EError;
		}
		else if (code.equals(LoaderCommandResponseCode.EAborted)) {
			status = AcquireSessionStatus.ECancelled;
		}
		else {
			status = AcquireSessionStatus.EDone;
		}
		
		 mAcquireSessionStatus = status;

	}

}
