// Stand-in for the host platform's atg.search.routing.command.indexing.ConvertText, written from this project's calls.
package atg.search.routing.command.indexing;

import atg.search.routing.command.SearchEngineRequest;

/** Request that converts a document to plain text. */
public class ConvertText extends SearchEngineRequest {

  private static final long serialVersionUID = 1L;
}
