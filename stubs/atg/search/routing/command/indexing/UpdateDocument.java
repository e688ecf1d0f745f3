// Stand-in for the host platform's atg.search.routing.command.indexing.UpdateDocument, written from this project's calls.
package atg.search.routing.command.indexing;

import java.util.List;

/**
 * Request that updates an indexed document, or, with the delete flag, removes the documents that
 * match its conditional deletes.
 */
public class UpdateDocument extends DocumentCommandProperties {

  private static final long serialVersionUID = 1L;

  /** Conditions choosing the documents a delete applies to; null when none are given. */
  private List<String> mConditionalDeletes;

  public List<String> getConditionalDeletes() {
    return mConditionalDeletes;
  }

  public void setConditionalDeletes(List<String> pConditionalDeletes) {
    mConditionalDeletes = pConditionalDeletes;
  }
}
