// Stand-in for the host platform's atg.beans.LocalePropertyEditorManager, written from this project's calls.
package atg.beans;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of locale-aware property editors, keyed by the edited type (the counterpart of
 * java.beans.PropertyEditorManager).
 */
public class LocalePropertyEditorManager {
  private static final Map<Class<?>, Class<?>> sEditors = new ConcurrentHashMap<>();

  /** Registers pEditorClass for pTargetType; a null editor class removes the registration. */
  public static void registerEditor(Class<?> pTargetType, Class<?> pEditorClass) {
    if (pEditorClass == null)
      sEditors.remove(pTargetType);
    else
      sEditors.put(pTargetType, pEditorClass);
  }
}
