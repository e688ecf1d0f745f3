// Stand-in for the host platform's atg.multisite.SiteMembershipManager, written from this project's calls.
package atg.multisite;

import atg.repository.RepositoryException;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Maps the context membership ids that items carry to site ids. No site groups are defined here,
 * so each membership id is a site's own membership and stands for that site alone.
 */
public class SiteMembershipManager {
  private static final SiteMembershipManager sInstance = new SiteMembershipManager();

  /** The process-wide manager. */
  public static SiteMembershipManager getSiteMembershipManager() {
    return sInstance;
  }

  /** The ids of the sites that the membership ids stand for. */
  public Collection<String> getSiteIds(Collection<String> pMembershipIds) throws SiteContextException {
    return checkedIds(pMembershipIds);
  }

  /** The membership ids that give membership in any of the sites: the sites' own ids. The result is a Set. */
  public Collection<String> getSiteMembershipIdsForSiteIds(Collection<String> pSiteIds)
    throws RepositoryException, SiteContextException {
    return checkedIds(pSiteIds);
  }

  private static Set<String> checkedIds(Collection<String> pIds) throws SiteContextException {
    Set<String> ids = new LinkedHashSet<>();
    if (pIds == null)
      return ids;
    for (String id : pIds) {
      if (id == null)
        throw new SiteContextException("Null site id in " + pIds);
      ids.add(id);
    }
    return ids;
  }
}
