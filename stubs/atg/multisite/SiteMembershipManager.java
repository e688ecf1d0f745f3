// Stand-in for the host platform's atg.multisite.SiteMembershipManager, written from this project's calls.
package atg.multisite;

import atg.repository.RepositoryException;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Maps the context membership ids that items carry to site ids. A membership id stands for a set
 * of sites (such as a site group); an id that is not a registered membership is a site's own
 * membership and stands for that site alone.
 */
public class SiteMembershipManager {
  static volatile SiteMembershipManager sInstance;

  final Map<String, Set<String>> mMemberships = new HashMap<>();

  /** The process-wide manager: the most recently constructed one, created on first use. */
  public static SiteMembershipManager getSiteMembershipManager() {
    SiteMembershipManager manager = sInstance;
    if (manager == null) {
      synchronized (SiteMembershipManager.class) {
        if (sInstance == null)
          new SiteMembershipManager();
        manager = sInstance;
      }
    }
    return manager;
  }

  public SiteMembershipManager() {
    synchronized (SiteMembershipManager.class) {
      sInstance = this;
    }
  }

  /** Sets the memberships: membership id to the ids of the sites it stands for. */
  public synchronized void setSiteMemberships(Map<String, ? extends Collection<String>> pMemberships) {
    mMemberships.clear();
    if (pMemberships != null) {
      pMemberships.forEach((id, sites) -> mMemberships.put(id, new LinkedHashSet<>(sites)));
    }
  }

  public synchronized Map<String, Set<String>> getSiteMemberships() {
    return new HashMap<>(mMemberships);
  }

  /** The ids of the sites that the membership ids stand for. */
  public synchronized Collection<String> getSiteIds(Collection<String> pMembershipIds) throws SiteContextException {
    Set<String> siteIds = new LinkedHashSet<>();
    if (pMembershipIds == null)
      return siteIds;
    for (String id : pMembershipIds) {
      if (id == null)
        throw new SiteContextException("Null site membership id in " + pMembershipIds);
      Set<String> sites = mMemberships.get(id);
      if (sites == null)
        siteIds.add(id);
      else
        siteIds.addAll(sites);
    }
    return siteIds;
  }

  /**
   * The membership ids that give membership in any of the sites: the sites' own ids and every
   * registered membership that stands for one of them. The result is a Set.
   */
  public synchronized Collection<String> getSiteMembershipIdsForSiteIds(Collection<String> pSiteIds)
    throws RepositoryException, SiteContextException {
    Set<String> membershipIds = new LinkedHashSet<>();
    if (pSiteIds == null)
      return membershipIds;
    for (String siteId : pSiteIds) {
      if (siteId == null)
        throw new SiteContextException("Null site id in " + pSiteIds);
      membershipIds.add(siteId);
    }
    mMemberships.forEach((id, sites) -> {
      for (String siteId : pSiteIds) {
        if (sites.contains(siteId)) {
          membershipIds.add(id);
          break;
        }
      }
    });
    return membershipIds;
  }
}
