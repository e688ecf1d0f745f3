// Stand-in for the host platform's atg.versionmanager.Branch, written from this project's calls.
package atg.versionmanager;

/** A branch: starts with its parent's versions and receives workspace check-ins. */
public class Branch extends DevelopmentLine {
  Branch(VersionManager pVersionManager, String pID, String pName, Branch pParentBranch) {
    super(pVersionManager, pID, pName, pParentBranch);
    if (pParentBranch != null)
      mVersions.putAll(pParentBranch.mVersions);
  }
}
