// Stand-in for the host platform's atg.search.routing.command.indexing.AddDocset, written from this project's calls.
package atg.search.routing.command.indexing;

import atg.search.routing.command.SearchEngineRequest;

/** Request that creates a content set (docset) in the index. */
public class AddDocset extends SearchEngineRequest {

  private static final long serialVersionUID = 1L;
}
