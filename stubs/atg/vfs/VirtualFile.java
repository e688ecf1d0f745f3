// Stand-in for the host platform's atg.vfs.VirtualFile, written from this project's calls.
package atg.vfs;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** A readable file located by URL: on the file system, in a jar or on the class path. */
public class VirtualFile {
  private final URL mURL;

  public VirtualFile(URL pURL) {
    if (pURL == null)
      throw new IllegalArgumentException("VirtualFile needs a URL");
    mURL = pURL;
  }

  public URL getURL() { return mURL; }

  /** The last path segment of the URL. */
  public String getName() {
    String path = mURL.getPath();
    return path.substring(path.lastIndexOf('/') + 1);
  }

  public InputStream getInputStream() throws IOException { return mURL.openStream(); }

  @Override
  public String toString() { return mURL.toString(); }
}
