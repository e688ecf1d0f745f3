// Stand-in for the host platform's atg.search.routing.command.indexing.PrefAnswerLoad, written from this project's calls.
package atg.search.routing.command.indexing;

/** Request that loads preferred answers. */
public class PrefAnswerLoad extends IndexingRequestWithFileContent {

  private static final long serialVersionUID = 1L;
}
