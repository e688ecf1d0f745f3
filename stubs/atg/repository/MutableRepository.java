// Stand-in for the host platform's atg.repository.MutableRepository, written from this project's calls.
package atg.repository;

/**
 * A repository whose items can be created, changed and removed.
 */
public interface MutableRepository extends Repository {

  /** Creates a new transient item of the given type with a generated id. */
  MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException;

  /** Creates a new transient item of the given type with the given id. */
  MutableRepositoryItem createItem(String pId, String pDescriptorName) throws RepositoryException;

  /** Stores a transient item and returns the stored item. */
  RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException;

  /** Returns the stored item in a form whose changes persist. */
  MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName) throws RepositoryException;

  /** Commits the changes made on an item obtained from getItemForUpdate. */
  void updateItem(MutableRepositoryItem pItem) throws RepositoryException;

  /** Removes the item with the given id. */
  void removeItem(String pId, String pDescriptorName) throws RepositoryException;
}
