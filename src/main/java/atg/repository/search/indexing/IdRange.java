/*
 * Holds the bounds of a range of repository items: a first item and a flag, both passed at
 * construction, plus a last item that is filled in later through setLastItem. The ID getters read
 * IDs from those items and return null when an item is missing. A range lacking either item counts
 * as terminal.
 */
package atg.repository.search.indexing;

import atg.repository.RepositoryItem;

/**
 *  Simple holder for an ID range, handles null items.
 *
 **/
class IdRange {
    public static final String CLASS_VERSION =
            "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ThreadedItemQueue.java#4 $$Change: 1179550 $";

    private RepositoryItem mFirstItem;
    private RepositoryItem mLastItem;
    private boolean mInclusive;

    /**
     * The last item stays null until setLastItem is called, so a range built here is terminal at
     * first; for example, IdRange(item, true) reports terminal until a last item is set.
     */
    public IdRange(RepositoryItem pFirstItem, boolean pInclusive) {
        mFirstItem = pFirstItem;
        mInclusive = pInclusive;
    }

    /**
     * Both ends are null and the range is not inclusive, so it is terminal from the start.
     */
    public IdRange() {
        this(null, false);
    }

    public RepositoryItem getFirstItem() {
        return mFirstItem;
    }

    /**
     * Guards against a missing item, so a null first item yields a null ID instead of an
     * exception.
     */
    public String getFirstId() {
        return getFirstItem() != null ? getFirstItem().getRepositoryId() : null;
    }

    public RepositoryItem getLastItem() {
        return mLastItem;
    }

    public String getLastId() {
        return getLastItem() != null ? getLastItem().getRepositoryId() : null;
    }

    public void setLastItem(RepositoryItem pLast) {
        mLastItem = pLast;
    }

    public boolean isInclusive() {
        return mInclusive;
    }

    public void setInclusive(boolean pInc) {
        mInclusive = pInc;
    }

    /**
     * If first or last are null, we are terminal
     **/
    public boolean isTerminal() {
        return (getFirstItem() == null) || (getLastItem() == null);
    }

    /**
     * @return  - "IdRange{firstItem:" + getFirstItem() + ", lastItem:"
     *             + getLastItem() + ", inclusive?: " + isInclusive() +
     *             ", terminal?:" + isTerminal() + "}"
     **/
    @Override
    public String toString() {
        return "IdRange{firstItem:" + getFirstItem() + ", lastItem:"
                + getLastItem() + ", inclusive?: " + isInclusive()
                + ", terminal?:" + isTerminal() + "}";
    }
}
