// Stand-in for the host platform's atg.repository.RepositoryException, written from this project's calls.
package atg.repository;

/**
 * Thrown when a repository operation fails.
 */
public class RepositoryException extends Exception {

  public RepositoryException(String pMessage) {
    super(pMessage);
  }

  public RepositoryException(Throwable pCause) {
    super(pCause);
  }

  public RepositoryException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
