package atg.search.multisite;

import atg.search.adapter.customization.ComparableCustomizationItem;
import atg.search.adapter.customization.CompareCustomCommandResult;
import atg.search.adapter.customization.CustomizationType;
import atg.search.adapter.exception.AdapterException;
import atg.search.adapter.loader.AcquireSession;
import atg.search.adapter.loader.AcquireSessionStatus;
import atg.search.adapter.loader.LoaderCommandResponse;
import atg.search.adapter.loader.LoaderCommandResponseCode;
import atg.search.adapter.loader.command.CustomizationItemCommand;
import atg.search.adapter.loader.command.LoadSites;

import java.util.Map;

/**
 * Class represents the site association customization item.
 *
 **/
public class SiteAssociationItem implements ComparableCustomizationItem {

    public static String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/multisite/SiteAssociationItem.java#3 $$Change: 1174377 $";

    /** Default display name of customization items. */
    public static final String DEFAULT_DISPLAY_NAME = "SitesAssociationItem";

    /** property: Multisite. */
    private boolean mMultisite;

    /** property: Content set id. */
    private String mContentSetId;

    public boolean isMultisite() {
        return mMultisite;
    }

    /**
     * Setting this to true after construction does not fill in the id or sites that the
     * constructor skipped.
     */
    public void setMultisite(boolean pMultisite) {
        mMultisite = pMultisite;
    }

    /** property: Sites. */
    private Map<String, String> mSites;

    public Map<String, String> getSites() {
        return mSites;
    }

    public void setSites(Map<String, String> pSites) {
        // Keeps the given map itself, so later changes to it show in getSites() and in any
        // LoadSites command built afterwards.
        mSites = pSites;
    }

    /**
     * Create customization item.
     *
     * @param pMultisite whether it's multisite
     * @param pContentSetId the content set id
     * @param pSites the sites association
     */
    public SiteAssociationItem(boolean pMultisite, String pContentSetId, Map<String, String> pSites) {
        // The content set id and sites are stored only when multisite is true. Otherwise both stay
        // null, and so do getId(), getSites() and the LoadSites arguments.
        super();
        mMultisite = pMultisite;
        if (mMultisite) {
            mContentSetId = pContentSetId;
            setSites(pSites);
        }
    }

    /**
     * Get customization type.
     *
     * @return Type for this customization.
     */
    @Override
    public CustomizationType getCustomizationType() {
        return CustomizationType.SITES_CONFIG;
    }

    /**
     * Get Id of this customization item, unique for this adapter.
     * 
     * @return customization ID unique for the adapter.
     */
    @Override
    public String getId() {
        return mContentSetId;
    }

    /**
     * Get current timestamp of this customization item.
     *
     * @return timestamp.
     */
    @Override
    public long getTimestamp() {
        // always return 0 (zero)
        return 0;
    }

    /**
     * Get display name of this customization item.
     * 
     * @return item name.
     */
    @Override
    public String getDisplayName() {
        return DEFAULT_DISPLAY_NAME;
    }
    
    /**
     * Acquire customization data from external source.
     *
     * @param pSession
     *            session.
     *
     * @return indication of status of AcquireSession.
     */
    @Override
    public AcquireSessionStatus acquireCustomizations(AcquireSession pSession) throws AdapterException {

        // Any response code other than EDone becomes an AdapterException, so callers see either
        // EDone or an exception.
        LoadSites command = new LoadSites(isMultisite(), getId(), getSites());
        LoaderCommandResponse response = pSession.processCommand(command);

        if (response.getResponseCode() != LoaderCommandResponseCode.EDone) {
            throw new AdapterException("Command " + command + " failed");
        }

        return AcquireSessionStatus.EDone;
    }
    
    /**
     * Compare command with this item.
     *
     * @param pCommand
     *            command to compare with.
     *
     * @return result.
     */
    @Override
    public CompareCustomCommandResult checkCommandChanged(CustomizationItemCommand pCommand) {

        // Builds the same command as acquireCustomizations, so the comparison matches what would
        // be loaded. Any change to the arguments must be made in both places.
        LoadSites command = new LoadSites(isMultisite(), getId(), getSites());
        return command.compareTo(pCommand);
    }

}
