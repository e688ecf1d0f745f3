// Stand-in for the host platform's atg.search.routing.command.indexing.StopWordLoad, written from this project's calls.
package atg.search.routing.command.indexing;

/** Request that loads stop words. */
public class StopWordLoad extends IndexingRequestWithFileContent {

  private static final long serialVersionUID = 1L;
}
