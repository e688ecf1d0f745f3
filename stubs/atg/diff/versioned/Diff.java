// Stand-in for the host platform's atg.diff.versioned.Diff, written from this project's calls.
package atg.diff.versioned;

import atg.diff.PropertyChangeList;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/** Compares two versions of a repository item property by property. */
public final class Diff {
  /**
   * The properties (of either item's descriptor) whose values differ; empty when none do. A missing
   * item counts as having no values. Null when an item descriptor cannot be read.
   */
  public static PropertyChangeList getDifferences(RepositoryItem pOld, RepositoryItem pNew) {
    Set<String> oldNames;
    Set<String> newNames;
    try {
      oldNames = propertyNames(pOld);
      newNames = propertyNames(pNew);
    }
    catch (RepositoryException re) {
      return null;
    }
    Set<String> names = new LinkedHashSet<>(oldNames);
    names.addAll(newNames);
    PropertyChangeList changes = new PropertyChangeList();
    for (String name : names) {
      Object oldValue = oldNames.contains(name) ? pOld.getPropertyValue(name) : null;
      Object newValue = newNames.contains(name) ? pNew.getPropertyValue(name) : null;
      if (!Objects.deepEquals(oldValue, newValue))
        changes.addPropertyName(name);
    }
    return changes;
  }

  private static Set<String> propertyNames(RepositoryItem pItem) throws RepositoryException {
    return pItem == null ? Set.of() : new LinkedHashSet<>(Arrays.asList(pItem.getItemDescriptor().getPropertyNames()));
  }
}
