// Stand-in for the host platform's atg.service.asset.AssetResolverException, written from this project's calls.
package atg.service.asset;

/** Thrown when an asset cannot be resolved. */
public class AssetResolverException extends Exception {
  public AssetResolverException(String pMessage) {
    super(pMessage);
  }

  public AssetResolverException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
