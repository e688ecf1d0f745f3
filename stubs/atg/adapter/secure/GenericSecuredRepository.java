// Stand-in for the host platform's atg.adapter.secure.GenericSecuredRepository, written from this project's calls.
package atg.adapter.secure;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;

/**
 * A repository that guards another one. Reads go to the wrapped repository.
 */
public class GenericSecuredRepository implements Repository {

  private Repository mWrappedRepository;

  public Repository getWrappedRepository() { return mWrappedRepository; }
  public void setWrappedRepository(Repository pWrappedRepository) { mWrappedRepository = pWrappedRepository; }

  private Repository wrapped() {
    if (mWrappedRepository == null)
      throw new IllegalStateException("Secured repository " + this + " wraps no repository");
    return mWrappedRepository;
  }

  /** The wrapped repository's name. */
  public String getRepositoryName() {
    return wrapped().getRepositoryName();
  }

  public RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException {
    return wrapped().getItem(pId, pDescriptorName);
  }

  public RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException {
    return wrapped().getItemDescriptor(pName);
  }

  public RepositoryView getView(String pName) throws RepositoryException {
    return wrapped().getView(pName);
  }
}
