// Stand-in for the host platform's atg.search.routing.command.indexing.IndexDocument, written from this project's calls.
package atg.search.routing.command.indexing;

/** Request that adds a document to the index. */
public class IndexDocument extends DocumentCommandProperties {

  private static final long serialVersionUID = 1L;
}
