// Stand-in for the host platform's atg.versionmanager.VersionManagerURI, written from this project's calls.
package atg.versionmanager;

import atg.versionmanager.exceptions.VersionException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Arrays;
import java.nio.charset.StandardCharsets;

/**
 * Names a repository item asset: part 0 is the version manager name, 1 the repository name,
 * 2 the item descriptor name, 3 the repository id, 4 the version number (absent when versionless).
 */
public final class VersionManagerURI implements Serializable {
  private static final long serialVersionUID = 1L;

  /** URI type of a repository item asset. */
  public static final int REPOSITORY_ITEM_TYPE = -3;

  private final String[] mParts;
  private final int mVersion;

  private VersionManagerURI(String[] pParts, int pVersion) {
    mParts = pParts;
    mVersion = pVersion;
  }

  /** Builds the versionless URI of a repository item. */
  public static VersionManagerURI getURI(String pVersionManagerName, String pRepositoryName,
                                         String pItemDescriptorName, String pRepositoryId)
      throws VersionException {
    String[] parts = { pVersionManagerName, pRepositoryName, pItemDescriptorName, pRepositoryId };
    for (String part : parts) {
      if (part == null || part.isEmpty())
        throw new VersionException("Incomplete version manager URI: " + Arrays.toString(parts));
    }
    return new VersionManagerURI(parts, 0);
  }

  /** The same URI naming version pVersion. */
  VersionManagerURI withVersion(int pVersion) {
    return new VersionManagerURI(mParts, pVersion);
  }

  public VersionManagerURI getVersionlessURI() {
    return mVersion == 0 ? this : new VersionManagerURI(mParts, 0);
  }

  public int getType() {
    return REPOSITORY_ITEM_TYPE;
  }

  /** Part pIndex of the URI, or null when there is no such part. */
  public String getURIPart(int pIndex) {
    if (pIndex >= 0 && pIndex < mParts.length)
      return mParts[pIndex];
    if (pIndex == mParts.length && mVersion != 0)
      return String.valueOf(mVersion);
    return null;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("vmuri:");
    for (String part : mParts)
      sb.append('/').append(URLEncoder.encode(part, StandardCharsets.UTF_8));
    if (mVersion != 0)
      sb.append(";version=").append(mVersion);
    return sb.toString();
  }

  @Override
  public boolean equals(Object pOther) {
    return pOther instanceof VersionManagerURI && toString().equals(pOther.toString());
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
  }
}
