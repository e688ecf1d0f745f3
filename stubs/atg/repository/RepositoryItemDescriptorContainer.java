// Stand-in for the host platform's atg.repository.RepositoryItemDescriptorContainer, written from this project's calls.
package atg.repository;

/**
 * Marks item descriptors that can have subtypes.
 */
public interface RepositoryItemDescriptorContainer {
}
