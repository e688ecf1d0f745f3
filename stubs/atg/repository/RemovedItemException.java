// Stand-in for the host platform's atg.repository.RemovedItemException, written from this project's calls.
package atg.repository;

/**
 * Thrown when an item that has been removed from its repository is used.
 */
public class RemovedItemException extends RuntimeException {

  public RemovedItemException(String pMessage) {
    super(pMessage);
  }
}
