/*
 * Supplies site-association customization items for the SITES_CONFIG type only, drawing content
 * set ids and site data from the injected SiteIndexInfoService. In multisite mode every content
 * set id becomes an item; otherwise only the first one does. Because isAutoApplyAll returns true,
 * callers get items only through the project-scoped auto-apply enumeration, and the unscoped
 * enumerations return empty lists. getCustomizationItem builds one SiteAssociationItem per id,
 * mapping each associated site's repository id to its site name.
 */
package atg.search.multisite;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.search.adapter.customization.CustomizationDataAdapterImpl;
import atg.search.adapter.customization.CustomizationItem;
import atg.search.adapter.customization.CustomizationType;
import atg.search.adapter.exception.CustomizationItemNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An adapter provides the functionality to interact with the content repository. It enables the site association
 * customization data updates.
 *
 **/
public class SiteAssociationAdapter extends CustomizationDataAdapterImpl {

    public static String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/multisite/"
            + "SiteAssociationAdapter.java#3 $$Change: 1174377 $";

    /** List of supported types. */
    private static final List<CustomizationType> SUPPORTED_TYPES =
        Collections.singletonList(CustomizationType.SITES_CONFIG);

    private String mDisplayName;

    /**
     * Must be set before any enumeration or lookup, because every path that queries sites
     * dereferences it without a null check.
     */
    private SiteIndexInfoService mSiteIndexInfoService;

    /**
     * Get display name for this Adapter.
     *
     * @return name.
     */
    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Set new display name for this adapter.
     *
     * @param pDisplayName
     *            display name.
     */
    public void setDisplayName(String pDisplayName) {
        mDisplayName = pDisplayName;
    }

    /**
     * @return the siteIndexInfoService
     */
    public SiteIndexInfoService getSiteIndexInfoService() {
        return mSiteIndexInfoService;
    }

    /**
     * @param pSiteIndexInfoService
     *            the siteIndexInfoService to set
     */
    public void setSiteIndexInfoService(SiteIndexInfoService pSiteIndexInfoService) {
        mSiteIndexInfoService = pSiteIndexInfoService;
    }

    /**
     * Returns true for this adapter.
     */
    @Override
    public boolean isAutoApplyAll() {
        // Drives the split between the enumeration methods: with true, enumerateCustomizationItems
        // returns nothing and the auto-apply enumeration returns the items.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public Collection getSupportedCustomizationTypes() {
        return SUPPORTED_TYPES;
    }

    /** {@inheritDoc} */
    @Override
    public List enumerateAutoApplyCustomizationItemsByTypeAndProject(CustomizationType pCustomizationType,
                                                                     String pProjectId) throws CustomizationItemNotFoundException {

        // currently the same as from unscoped query
        if (!isAutoApplyAll()) {
            return Collections.EMPTY_LIST;
        }

        // if no, or other types then no items
        if (!CustomizationType.SITES_CONFIG.equals(pCustomizationType)) {
            return Collections.EMPTY_LIST;
        }

        // The project id is not consulted, so every project gets the same list.
        List listResult = _enumerateCustomizationItems();
        return listResult;
    }

    /** {@inheritDoc} */
    @Override
    public List enumerateCustomizationItems() {
        // Always taken while isAutoApplyAll returns true, so this path hands out no items.
        if (isAutoApplyAll()) {
            return Collections.EMPTY_LIST;
        }

        return _enumerateCustomizationItems();
    }

    /** {@inheritDoc} */
    @Override
    public List enumerateCustomizationItemsByType(CustomizationType pCustomizationType) {
        // at the moment just forward call to enumerate for all items
        return CustomizationType.SITES_CONFIG.equals(pCustomizationType) ? enumerateCustomizationItems()
            : Collections.EMPTY_LIST;
    }

    /**
     * Builds the item id list shared by both enumeration paths; a RepositoryException is logged
     * and the list comes back empty.
     */
    private List _enumerateCustomizationItems() {
        List result = new ArrayList<>();

        try {
            Collection<String> siteIdsFromSiteAssociations = mSiteIndexInfoService.getContentSetIdsFromSiteAssociations();
            // The multisite flag is queried with a null argument, the same call that
            // getCustomizationItem makes.
            if (mSiteIndexInfoService.isMultisite(null)) { // All.
                result.addAll(siteIdsFromSiteAssociations);
            } else {
                // Outside multisite only the first id in the collection's iteration order is kept,
                // e.g. ids [a, b] yield [a]; a null or empty collection yields an empty list.
                if (siteIdsFromSiteAssociations != null && !siteIdsFromSiteAssociations.isEmpty()) {
                    // Default only.
                    result.add(siteIdsFromSiteAssociations.iterator().next());
                }
            }
        } catch (RepositoryException e) {
            if (isLoggingError()) {
                logError(e);
            }
        }

        return result;
    }

    /** {@inheritDoc} */
    @Override
    public CustomizationItem getCustomizationItem(CustomizationType pCustomizationType, String pCustomizationItemId
    ) throws CustomizationItemNotFoundException {
        // Unsupported types - corresponding message
        if (!CustomizationType.SITES_CONFIG.equals(pCustomizationType)) {
            throw new CustomizationItemNotFoundException("Unsupported type of " + pCustomizationType + " for item " +
                pCustomizationItemId);
        }
        SiteAssociationItem sitesItem = null;
        // Read before the try so the item records the mode; SiteAssociationItem keeps the id and
        // sites only when this is true.
        boolean multisite = mSiteIndexInfoService.isMultisite(null);
        try {
            @SuppressWarnings("unchecked")
            Collection<RepositoryItem> siteItems = mSiteIndexInfoService.getSitesAssociatedWithContentIds(
                Arrays.asList(new String[] { pCustomizationItemId }));
            // Keyed by site repository id, so a site returned twice keeps only its last name.
            Map<String, String> sitesMap = new HashMap<>();
            for (RepositoryItem site : siteItems) {
                sitesMap.put(site.getRepositoryId(), mSiteIndexInfoService.getSiteName(site));
            }
            sitesItem = new SiteAssociationItem(multisite, pCustomizationItemId, sitesMap);
        } catch (RepositoryException e) {
            if (isLoggingError()) {
                logError(e);
            }
        }

        // Null here only when the repository lookup threw, so a logged repository failure reaches
        // the caller as a not-found exception.
        if (sitesItem == null) {
            throw new CustomizationItemNotFoundException("Customization item not found");
        }

        return sitesItem;
    }
}
