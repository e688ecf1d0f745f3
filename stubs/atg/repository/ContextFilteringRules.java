// Stand-in for the host platform's atg.repository.ContextFilteringRules, written from this project's calls.
package atg.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A set of context filtering rules: an item passes when it belongs to any of their contexts.
 */
public class ContextFilteringRules {

  private final ContextFilteringRule[] mRules;

  public ContextFilteringRules(ContextFilteringRule[] pRules) {
    mRules = (pRules == null) ? new ContextFilteringRule[0] : pRules.clone();
  }

  public boolean isEmpty() {
    return mRules.length == 0;
  }

  /** Returns the context ids of the rules. */
  public List<String> getContextIds() {
    List<String> ids = new ArrayList<String>();
    for (ContextFilteringRule rule : mRules)
      ids.add(rule.getContextId());
    return ids;
  }

  @Override
  public String toString() {
    return Arrays.toString(mRules);
  }
}
