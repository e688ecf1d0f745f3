// Stand-in for the host platform's atg.search.routing.command.indexing.DeleteDocset, written from this project's calls.
package atg.search.routing.command.indexing;

import atg.search.routing.command.SearchEngineRequest;

/** Request that removes a content set (docset) and its documents from the index. */
public class DeleteDocset extends SearchEngineRequest {

  private static final long serialVersionUID = 1L;
}
