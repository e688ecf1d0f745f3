// Stand-in for the host platform's atg.search.routing.command.indexing.RankConfigLoad, written from this project's calls.
package atg.search.routing.command.indexing;

/** Request that loads a ranking configuration. */
public class RankConfigLoad extends IndexingRequestWithFileContent {

  private static final long serialVersionUID = 1L;
}
