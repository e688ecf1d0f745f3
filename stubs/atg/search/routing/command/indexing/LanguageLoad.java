// Stand-in for the host platform's atg.search.routing.command.indexing.LanguageLoad, written from this project's calls.
package atg.search.routing.command.indexing;

/** Request that loads a language configuration. */
public class LanguageLoad extends IndexingRequestWithFileContent {

  private static final long serialVersionUID = 1L;
}
