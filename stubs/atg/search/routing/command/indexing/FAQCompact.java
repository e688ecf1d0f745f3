// Stand-in for the host platform's atg.search.routing.command.indexing.FAQCompact, written from this project's calls.
package atg.search.routing.command.indexing;

import atg.search.routing.command.SearchEngineRequest;

/** Request that compacts the FAQ data of the index. */
public class FAQCompact extends SearchEngineRequest {

  private static final long serialVersionUID = 1L;
}
