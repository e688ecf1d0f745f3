// Stand-in for the host platform's atg.repository.ContextFilteringRule, written from this project's calls.
package atg.repository;

/**
 * Admits the items that belong to one context (a site id).
 */
public class ContextFilteringRule {

  private final String mContextId;

  public ContextFilteringRule(String pContextId) {
    mContextId = pContextId;
  }

  public String getContextId() { return mContextId; }

  @Override
  public String toString() {
    return "ContextFilteringRule[" + mContextId + "]";
  }
}
