// Stand-in for the host platform's atg.repository.RepositoryChangedItem, written from this project's calls.
package atg.repository;

/**
 * The item of a PropertiesChangedEvent: its current values, plus the values it had before.
 */
public interface RepositoryChangedItem extends MutableRepositoryItem {

  Object getOldPropertyValue(RepositoryPropertyDescriptor pDesc);
}
