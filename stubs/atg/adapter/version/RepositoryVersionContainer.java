// Stand-in for the host platform's atg.adapter.version.RepositoryVersionContainer, written from this project's calls.
package atg.adapter.version;

import atg.versionmanager.VersionManager;

/** A repository whose items are versioned by a version manager. */
public interface RepositoryVersionContainer {
  String getRepositoryName();

  VersionManager getVersionManager();
}
