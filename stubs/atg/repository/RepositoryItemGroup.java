// Stand-in for the host platform's atg.repository.RepositoryItemGroup, written from this project's calls.
package atg.repository;

import atg.repository.rql.RqlStatement;

/**
 * The items of one item descriptor of a repository that match a rule, written in RQL
 * (for example: price &gt; 10 AND NOT discontinued = true).
 */
public class RepositoryItemGroup {

  private Repository mRepository;
  private String mItemDescriptorName;
  private String mGroupRule;

  public void setRepository(Repository pRepository) { mRepository = pRepository; }
  public Repository getRepository() { return mRepository; }

  public void setItemDescriptorName(String pName) { mItemDescriptorName = pName; }

  /** The RQL rule items must match; no rule means all items of the item descriptor. */
  public void setGroupRule(String pGroupRule) { mGroupRule = pGroupRule; }

  private RepositoryView getView() throws RepositoryException {
    if (mRepository == null || mItemDescriptorName == null)
      throw new RepositoryException("Repository item group needs a repository and an item descriptor name");
    return mRepository.getView(mItemDescriptorName);
  }

  /** Returns the query selecting the members of the group. */
  public Query getGroupQuery() throws RepositoryException {
    RepositoryView view = getView();
    if (mGroupRule == null || mGroupRule.trim().length() == 0)
      return view.getQueryBuilder().createUnconstrainedQuery();
    return RqlStatement.parseRqlStatement(mGroupRule).getQuery().getQuery(view.getQueryBuilder(), view, null);
  }

  /** True if pItem is of the group's item type (or a subtype) and matches the group's rule. */
  public boolean isGroupMember(RepositoryItem pItem) {
    if (pItem == null)
      return false;
    try {
      RepositoryView view = getView();
      if (pItem.getRepository() != mRepository
          || !RepositoryUtils.isTypeOfItemDesc(pItem.getItemDescriptor(), view.getItemDescriptor()))
        return false;
      QueryBuilder builder = view.getQueryBuilder();
      Query query = builder.createAndQuery(new Query[] {
        getGroupQuery(), builder.createIdMatchingQuery(new String[] { pItem.getRepositoryId() }) });
      return view.executeCountQuery(query) > 0;
    }
    catch (RepositoryException e) {
      throw new IllegalStateException("Cannot check membership of " + pItem + " in " + this, e);
    }
  }

  @Override
  public String toString() {
    return "RepositoryItemGroup[" + mItemDescriptorName + ": " + mGroupRule + "]";
  }
}
