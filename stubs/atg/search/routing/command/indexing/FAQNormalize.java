// Stand-in for the host platform's atg.search.routing.command.indexing.FAQNormalize, written from this project's calls.
package atg.search.routing.command.indexing;

import atg.search.routing.command.SearchEngineRequest;

/** Request that normalizes the FAQ data of the index. */
public class FAQNormalize extends SearchEngineRequest {

  private static final long serialVersionUID = 1L;
}
