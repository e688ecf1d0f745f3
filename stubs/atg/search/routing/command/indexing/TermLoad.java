// Stand-in for the host platform's atg.search.routing.command.indexing.TermLoad, written from this project's calls.
package atg.search.routing.command.indexing;

/** Request that loads terms (dictionary entries). */
public class TermLoad extends IndexingRequestWithFileContent {

  private static final long serialVersionUID = 1L;
}
