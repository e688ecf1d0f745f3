// Stand-in for the host platform's atg.search.routing.command.indexing.TopicLoad, written from this project's calls.
package atg.search.routing.command.indexing;

/** Request that loads topics, or with the info flag asks for information on the loaded ones. */
public class TopicLoad extends IndexingRequestWithFileContent {

  private static final long serialVersionUID = 1L;

  private Boolean mInfo;

  public Boolean getInfo() {
    return mInfo;
  }

  public void setInfo(Boolean pInfo) {
    mInfo = pInfo;
  }
}
