// Stand-in for the host platform's atg.search.routing.command.indexing.MemMapInfo, written from this project's calls.
package atg.search.routing.command.indexing;

import atg.search.routing.command.SearchEngineRequest;

/** Request for the memory-map information of the index partitions. */
public class MemMapInfo extends SearchEngineRequest {

  private static final long serialVersionUID = 1L;
}
