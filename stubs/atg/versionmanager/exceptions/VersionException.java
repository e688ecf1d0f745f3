// Stand-in for the host platform's atg.versionmanager.exceptions.VersionException, written from this project's calls.
package atg.versionmanager.exceptions;

/** Thrown when a version manager operation cannot be carried out. */
public class VersionException extends Exception {
  private static final long serialVersionUID = 1L;

  public VersionException(String pMessage) {
    super(pMessage);
  }
}
