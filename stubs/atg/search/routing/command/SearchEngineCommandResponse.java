// Stand-in for the host platform's atg.search.routing.command.SearchEngineCommandResponse, written from this project's calls.
package atg.search.routing.command;

import java.io.Serializable;

/**
 * A search engine's answer to a request. The project only carries it inside a loader command
 * response, which crosses RMI, so it is serializable.
 */
public class SearchEngineCommandResponse implements Serializable {

  private static final long serialVersionUID = 1L;
}
