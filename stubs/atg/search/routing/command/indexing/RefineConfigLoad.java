// Stand-in for the host platform's atg.search.routing.command.indexing.RefineConfigLoad, written from this project's calls.
package atg.search.routing.command.indexing;

/** Request that loads a refinement configuration, or with the delete flag removes it. */
public class RefineConfigLoad extends IndexingRequestWithFileContent {

  private static final long serialVersionUID = 1L;
}
