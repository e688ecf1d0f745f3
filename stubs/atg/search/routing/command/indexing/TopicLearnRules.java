// Stand-in for the host platform's atg.search.routing.command.indexing.TopicLearnRules, written from this project's calls.
package atg.search.routing.command.indexing;

import atg.search.routing.command.SearchEngineRequest;

/** Request that sets the rules used for topic learning. */
public class TopicLearnRules extends SearchEngineRequest {

  private static final long serialVersionUID = 1L;
}
