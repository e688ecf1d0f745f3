// Stand-in for the host platform's atg.search.routing.command.indexing.IndexingRequestWithFileContent, written from this project's calls.
package atg.search.routing.command.indexing;

import atg.search.routing.command.SearchEngineRequest;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A request whose payload is the text of a file (for example a configuration XML). The text is
 * either set directly or read from a local file by internalize, which must happen before the
 * request is sent to a remote session that cannot read the file.
 */
public abstract class IndexingRequestWithFileContent extends SearchEngineRequest {

  private static final long serialVersionUID = 1L;

  private String mFileContent;
  private File mFile;

  public String getFileContent() {
    return mFileContent;
  }

  public void setFileContent(String pFileContent) {
    mFileContent = pFileContent;
  }

  /** The local file whose text internalize loads; none when the content is set directly. */
  public void setFile(File pFile) {
    mFile = pFile;
  }

  /**
   * Reads the file's text (UTF-8) into the file content. Content that is already set is kept, and
   * without a file there is nothing to load.
   */
  public void internalize() throws IOException {
    if (mFileContent == null && mFile != null) {
      mFileContent = Files.readString(mFile.toPath(), StandardCharsets.UTF_8);
    }
  }
}
