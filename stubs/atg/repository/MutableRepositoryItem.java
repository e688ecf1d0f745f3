// Stand-in for the host platform's atg.repository.MutableRepositoryItem, written from this project's calls.
package atg.repository;

/**
 * A repository item whose property values can be set.
 */
public interface MutableRepositoryItem extends RepositoryItem {

  void setPropertyValue(String pPropertyName, Object pPropertyValue);
}
