// Stand-in for the host platform's atg.service.asset.AssetResolverException, written from this project's calls.
package atg.service.asset;

/** Thrown when an asset cannot be resolved; the project only declares and catches it. */
public class AssetResolverException extends Exception {
}
