// Stand-in for the host platform's atg.search.routing.command.indexing.QueryRuleLoad, written from this project's calls.
package atg.search.routing.command.indexing;

/** Request that loads query rules, or with the clear flag removes the loaded ones. */
public class QueryRuleLoad extends IndexingRequestWithFileContent {

  private static final long serialVersionUID = 1L;

  private Boolean mClear;

  public Boolean getClear() {
    return mClear;
  }

  public void setClear(Boolean pClear) {
    mClear = pClear;
  }
}
