// Stand-in for the host platform's atg.repository.RepositoryView, written from this project's calls.
package atg.repository;

/**
 * The items of one item descriptor (with its subtypes), as a target for queries.
 */
public interface RepositoryView {

  String getViewName();

  RepositoryItemDescriptor getItemDescriptor() throws RepositoryException;

  QueryBuilder getQueryBuilder();

  /** Returns the matching items, or null when none match. */
  RepositoryItem[] executeQuery(Query pQuery) throws RepositoryException;

  /** Returns the matching items in the range and order of pOptions, or null when none. */
  RepositoryItem[] executeQuery(Query pQuery, QueryOptions pOptions) throws RepositoryException;

  int executeCountQuery(Query pQuery) throws RepositoryException;
}
