// Stand-in for the host platform's atg.repository.dp.RepositoryKeyService, written from this project's calls.
package atg.repository.dp;

/**
 * Supplies the key (typically a Locale or a locale name) that selects among the localized
 * values of a derived property.
 */
public interface RepositoryKeyService {

  Object getRepositoryKey();
}
