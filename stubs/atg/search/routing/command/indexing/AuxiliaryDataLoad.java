// Stand-in for the host platform's atg.search.routing.command.indexing.AuxiliaryDataLoad, written from this project's calls.
package atg.search.routing.command.indexing;

/** Request that loads auxiliary data (search update XML) into the index. */
public class AuxiliaryDataLoad extends IndexingRequestWithFileContent {

  private static final long serialVersionUID = 1L;
}
