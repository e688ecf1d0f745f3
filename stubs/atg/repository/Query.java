// Stand-in for the host platform's atg.repository.Query, written from this project's calls.
package atg.repository;

/**
 * A query built by a QueryBuilder, run by a RepositoryView.
 */
public interface Query {

  /** Returns a readable form of the query. */
  String getQueryRepresentation();
}
