// Stand-in for the host platform's atg.repository.PropertiesChangedListener, written from this project's calls.
package atg.repository;

import java.util.EventListener;

/**
 * Told when items of an item descriptor are added, updated or removed.
 */
public interface PropertiesChangedListener extends EventListener {

  void propertiesChanged(PropertiesChangedEvent pEvent);
}
