// Stand-in for the host platform's atg.versionmanager.Snapshot, written from this project's calls.
package atg.versionmanager;

/** A frozen copy of a branch's versions at the time it was taken. */
public class Snapshot extends DevelopmentLine {
  Snapshot(VersionManager pVersionManager, String pID, String pName, Branch pBranch) {
    super(pVersionManager, pID, pName, pBranch);
    mVersions.putAll(pBranch.mVersions);
  }
}
