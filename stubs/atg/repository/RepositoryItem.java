// Stand-in for the host platform's atg.repository.RepositoryItem, written from this project's calls.
package atg.repository;

import java.util.Collection;

/**
 * An item of a repository: an id, a type and property values.
 */
public interface RepositoryItem {

  String getRepositoryId();

  /** Returns the value of the named property; throws IllegalArgumentException for an unknown name. */
  Object getPropertyValue(String pPropertyName);

  Repository getRepository();

  RepositoryItemDescriptor getItemDescriptor() throws RepositoryException;

  /** True while the item has not been added to its repository. */
  boolean isTransient();

  /** Returns the ids of the contexts (sites) this item belongs to; empty when it has none. */
  Collection<String> getContextMemberships() throws RepositoryException;

  String getItemDisplayName();
}
