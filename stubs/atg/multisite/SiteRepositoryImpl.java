// Stand-in for the host platform's atg.multisite.SiteRepositoryImpl, written from this project's calls.
package atg.multisite;

import atg.repository.ItemDescriptorImpl;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemImpl;

/**
 * A site as the site manager hands it out: the site repository's item of the site, whose
 * properties (such as its name or languages) are read through to that item.
 */
public class SiteRepositoryImpl extends RepositoryItemImpl {
  final RepositoryItem mItem;

  public SiteRepositoryImpl(RepositoryItem pItem) throws RepositoryException {
    super(pItem.getRepositoryId(), (ItemDescriptorImpl) pItem.getItemDescriptor());
    mItem = pItem;
  }

  @Override
  public Object getPropertyValue(String pPropertyName) {
    return mItem.getPropertyValue(pPropertyName);
  }

  @Override
  public String toString() {
    return "Site[" + getRepositoryId() + "]";
  }
}
