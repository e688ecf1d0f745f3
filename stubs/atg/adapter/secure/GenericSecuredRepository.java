// Stand-in for the host platform's atg.adapter.secure.GenericSecuredRepository, written from this project's calls.
package atg.adapter.secure;

import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;

/**
 * A repository that guards another one. Reads and writes go to the wrapped repository.
 */
public class GenericSecuredRepository extends GenericService implements MutableRepository {

  private Repository mWrappedRepository;
  private String mRepositoryName;

  public Repository getWrappedRepository() { return mWrappedRepository; }
  public void setWrappedRepository(Repository pWrappedRepository) { mWrappedRepository = pWrappedRepository; }

  /** This repository's name; the wrapped repository's name when not set. */
  public String getRepositoryName() {
    if (mRepositoryName != null)
      return mRepositoryName;
    return (mWrappedRepository == null) ? getName() : mWrappedRepository.getRepositoryName();
  }

  public void setRepositoryName(String pRepositoryName) { mRepositoryName = pRepositoryName; }

  protected Repository wrapped() throws RepositoryException {
    if (mWrappedRepository == null)
      throw new RepositoryException("Secured repository " + getAbsoluteName() + " wraps no repository");
    return mWrappedRepository;
  }

  protected MutableRepository wrappedMutable() throws RepositoryException {
    if (!(wrapped() instanceof MutableRepository))
      throw new RepositoryException("The repository wrapped by " + getAbsoluteName() + " cannot be changed");
    return (MutableRepository) mWrappedRepository;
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

  public MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException {
    return wrappedMutable().createItem(pDescriptorName);
  }

  public MutableRepositoryItem createItem(String pId, String pDescriptorName) throws RepositoryException {
    return wrappedMutable().createItem(pId, pDescriptorName);
  }

  public RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException {
    return wrappedMutable().addItem(pItem);
  }

  public MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName) throws RepositoryException {
    return wrappedMutable().getItemForUpdate(pId, pDescriptorName);
  }

  public void updateItem(MutableRepositoryItem pItem) throws RepositoryException {
    wrappedMutable().updateItem(pItem);
  }

  public void removeItem(String pId, String pDescriptorName) throws RepositoryException {
    wrappedMutable().removeItem(pId, pDescriptorName);
  }
}
