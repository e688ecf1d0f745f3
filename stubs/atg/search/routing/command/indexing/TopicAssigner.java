// Stand-in for the host platform's atg.search.routing.command.indexing.TopicAssigner, written from this project's calls.
package atg.search.routing.command.indexing;

import atg.search.routing.command.SearchEngineRequest;

/** Request that assigns topics to the indexed documents. */
public class TopicAssigner extends SearchEngineRequest {

  private static final long serialVersionUID = 1L;
}
