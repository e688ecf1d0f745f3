/*
 * Extends a document submitter session with one setter, so callers can hand it the indexing
 * Context it should use.
 */
package atg.repository.search.indexing;

/**
 * Add setContext() to a DocumentSubmitterSession.
 */
public interface ContextAwareDocumentSubmitterSession extends DocumentSubmitterSession {
  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ContextAwareDocumentSubmitterSession.java#3 $$Change: 1174377 $";
    void setContext(Context pContext);
}
