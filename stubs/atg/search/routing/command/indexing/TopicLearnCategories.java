// Stand-in for the host platform's atg.search.routing.command.indexing.TopicLearnCategories, written from this project's calls.
package atg.search.routing.command.indexing;

import atg.search.routing.command.SearchEngineRequest;

/** Request that sets the categories used for topic learning. */
public class TopicLearnCategories extends SearchEngineRequest {

  private static final long serialVersionUID = 1L;
}
