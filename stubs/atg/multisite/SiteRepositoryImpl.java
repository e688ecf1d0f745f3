// Stand-in for the host platform's atg.multisite.SiteRepositoryImpl, written from this project's calls.
package atg.multisite;

import atg.repository.ItemDescriptorImpl;
import atg.repository.RepositoryItemImpl;

/**
 * A site as the site manager hands it out: a repository item of the site repository whose
 * properties (such as its languages) describe the site. The project only casts site lookups to
 * this type and reads properties and the id.
 */
public class SiteRepositoryImpl extends RepositoryItemImpl {
  public SiteRepositoryImpl(String pSiteId, ItemDescriptorImpl pItemDescriptor) {
    super(pSiteId, pItemDescriptor);
  }

  @Override
  public String toString() {
    return "Site[" + getRepositoryId() + "]";
  }
}
