// Stand-in for the host platform's atg.xml.XMLFile, written from this project's calls.
package atg.xml;

import atg.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * An XML file named by a path: a file-system path, a URL, or a class-path resource name
 * (such as "/atg/search/config.xml").
 */
public class XMLFile {
  private final String mPath;

  public XMLFile(String pPath) {
    if (pPath == null)
      throw new IllegalArgumentException("XMLFile needs a path");
    mPath = pPath;
  }

  /** Options for opening the file. */
  public static class XMLFileOptions {
    private boolean mUseClassLoaderURL;

    /** True to also search the class path (context class loader, then this class's loader). */
    public boolean isUseClassLoaderURL() { return mUseClassLoaderURL; }
    public void setUseClassLoaderURL(boolean pUseClassLoaderURL) { mUseClassLoaderURL = pUseClassLoaderURL; }
  }

  /** The files this XML file is read from: the located file, or none if it cannot be found. */
  public VirtualFile[] getSourceFiles() {
    URL url = locate(true);
    return (url == null) ? new VirtualFile[0] : new VirtualFile[] { new VirtualFile(url) };
  }

  /** Opens the file for reading. */
  public InputStream getAsStream(XMLFileOptions pOptions) throws IOException, XMLFileException {
    URL url = locate(pOptions != null && pOptions.isUseClassLoaderURL());
    if (url == null)
      throw new XMLFileException("XML file not found: " + mPath);
    return url.openStream();
  }

  /** Finds the file: as a file, as a URL, then (if allowed) as a class-path resource. */
  private URL locate(boolean pUseClassLoader) {
    try {
      File file = new File(mPath);
      if (file.isFile())
        return file.toURI().toURL();
      if (mPath.indexOf(':') > 1)
        return new URL(mPath);
    }
    catch (MalformedURLException e) {
      // not a URL: try the class path
    }
    if (!pUseClassLoader)
      return null;
    String resource = mPath.startsWith("/") ? mPath.substring(1) : mPath;
    ClassLoader context = Thread.currentThread().getContextClassLoader();
    URL url = (context == null) ? null : context.getResource(resource);
    if (url == null)
      url = XMLFile.class.getClassLoader().getResource(resource);
    return url;
  }

  @Override
  public String toString() { return mPath; }
}
