// Stand-in for the host platform's atg.search.routing.command.indexing.Options, written from this project's calls.
package atg.search.routing.command.indexing;

import atg.search.routing.command.SearchEngineRequest;

/** Text processing options sent to the search engine. */
public class Options extends SearchEngineRequest {

  private static final long serialVersionUID = 1L;
}
