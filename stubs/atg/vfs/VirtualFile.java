// Stand-in for the host platform's atg.vfs.VirtualFile, written from this project's calls.
package atg.vfs;

import java.net.URL;

/** A file located by URL: on the file system, in a jar or on the class path. */
public class VirtualFile {
  private final URL mURL;

  public VirtualFile(URL pURL) {
    if (pURL == null)
      throw new IllegalArgumentException("VirtualFile needs a URL");
    mURL = pURL;
  }

  @Override
  public String toString() { return mURL.toString(); }
}
