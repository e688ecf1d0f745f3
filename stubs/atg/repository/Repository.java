// Stand-in for the host platform's atg.repository.Repository, written from this project's calls.
package atg.repository;

/**
 * A named store of repository items, described by item descriptors and queried through views.
 */
public interface Repository {

  /** Returns the name of this repository. */
  String getRepositoryName();

  /** Returns the item with the given id, of the given type or one of its subtypes; null if none. */
  RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException;

  /** Returns the item descriptor with the given name, or null if there is none. */
  RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException;

  /** Returns the view over the items of the given item descriptor. */
  RepositoryView getView(String pName) throws RepositoryException;
}
