// Stand-in for the host platform's atg.adapter.gsa.GSAItemDescriptor, written from this project's calls.
package atg.adapter.gsa;

import atg.repository.ItemDescriptorImpl;
import atg.repository.RepositoryItemDescriptorContainer;

/**
 * An item descriptor of a GSARepository, read from its definition file.
 */
public class GSAItemDescriptor extends ItemDescriptorImpl implements RepositoryItemDescriptorContainer {

  private final GSARepository mGSARepository;

  public GSAItemDescriptor(GSARepository pRepository, String pName) {
    super(pRepository);
    mGSARepository = pRepository;
    setItemDescriptorName(pName);
  }

  public GSARepository getGSARepository() { return mGSARepository; }

  @Override
  public GSAView getRepositoryView() {
    return mGSARepository.getGSAView(this);
  }
}
