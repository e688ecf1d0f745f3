package atg.repository.search.indexing;

import atg.adapter.gsa.GSAView;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.rql.RqlStatement;

/**
 * An indexing request to load items from RQL query.
 * <br><dl><dt>ItemDescriptor Properties:</dt><dd>
 * <ul>
 * <li> <b>itemDescriptorName:</b> The name of the item descriptor for which this request will insert items into.
 * <li> <b>repository:</b> The name of the Nucleus component to which this item descriptor will manipulate items
 * </ul>
 *  </dd>
 * </dl>
 */
public class ManualIndexRequestRql extends ManualIndexRequestImpl {

    public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ManualIndexRequestRql.java#3 $$Change: 1174377 $";

    /**
     * RQL statement for loading items.
     */
    private String mRql;

    /**
     * Get the RQL statement for loading items.
     * @return the RQL statement for loading items.
     */
    public String getRql() {
        return mRql;
    }

    /**
     * Set the RQL statement for loading items.
     * @param pRql the RQL statement for loading items.
     */
    public void setRql(String pRql) {
        mRql = pRql;
    }

    /**
     * Generate a query for this ManualIndexRequest by parsing the RQL statement
     * and applying it to the query builder of the item descriptor's view.
     * @param pParams parameters for the RQL statement
     * @return Query  the query to load the items.
     */
    @Override
    protected Query generateQuery(Object[] pParams) throws IndexingException {
        try {
            // The cast requires the repository's view for this item descriptor to be a GSAView;
            // any other view type fails with ClassCastException, which the catch below does not
            // handle.
            GSAView view = (GSAView)getRepository().getView(getItemDescriptorName());
            QueryBuilder qb = view.getQueryBuilder();
            // The statement is parsed again on every call, so a changed rql property takes effect
            // on the next query.
            RqlStatement statement = RqlStatement.parseRqlStatement(getRql());
            Query query = statement.getQuery().getQuery(qb, view,  pParams);
            // This runs last, on the fully built RQL query and with the same builder, so the item
            // group restriction is applied on top of the parsed statement.
            query = appendRepositoryItemGroupQuery(qb, query);
            return query;
        } catch( RepositoryException e ) {
            // A RepositoryException from the view lookup, the parse or the query building reaches
            // callers only as an IndexingException.
            throw new IndexingException(e);
        }
    }
}
