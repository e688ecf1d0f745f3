// Stand-in for the host platform's atg.versionmanager.event.VersionListener, written from this project's calls.
package atg.versionmanager.event;

import java.util.EventListener;

/** Receives the events a version manager fires on check-in, check-out, new assets and resolves. */
public interface VersionListener extends EventListener {
  void managedItemChanged(VersionEvent pEvent);
}
