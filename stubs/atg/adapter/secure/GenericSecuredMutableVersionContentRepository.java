// Stand-in for the host platform's atg.adapter.secure.GenericSecuredMutableVersionContentRepository, written from this project's calls.
package atg.adapter.secure;

/**
 * A secured repository wrapping a versioned content repository.
 */
public class GenericSecuredMutableVersionContentRepository extends GenericSecuredRepository {
}
