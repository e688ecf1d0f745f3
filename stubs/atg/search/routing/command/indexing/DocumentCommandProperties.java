// Stand-in for the host platform's atg.search.routing.command.indexing.DocumentCommandProperties, written from this project's calls.
package atg.search.routing.command.indexing;

import atg.search.routing.command.SearchEngineRequest;

/**
 * Properties shared by the requests that add, update or delete one document: its URLs, hash key,
 * type, title, contents and the values derived from them.
 */
public abstract class DocumentCommandProperties extends SearchEngineRequest {

  private static final long serialVersionUID = 1L;

  private String mDocUrl;
  private String mWebsiteUrl;
  private String mStringForHash;
  private DocType mDocType;
  private String mDocTitle;
  private long mContentBytes;
  private String mDocsetPath;
  private String mDocContents;
  private int mChecksum;
  private String mItemDescription;
  private String mCharSet;

  public String getDocUrl() {
    return mDocUrl;
  }

  public void setDocUrl(String pDocUrl) {
    mDocUrl = pDocUrl;
  }

  public String getWebsiteUrl() {
    return mWebsiteUrl;
  }

  public void setWebsiteUrl(String pWebsiteUrl) {
    mWebsiteUrl = pWebsiteUrl;
  }

  /** The text hashed to form the document's indexing key. */
  public String getStringForHash() {
    return mStringForHash;
  }

  public void setStringForHash(String pStringForHash) {
    mStringForHash = pStringForHash;
  }

  public DocType getDocType() {
    return mDocType;
  }

  public void setDocType(DocType pDocType) {
    mDocType = pDocType;
  }

  public String getDocTitle() {
    return mDocTitle;
  }

  public void setDocTitle(String pDocTitle) {
    mDocTitle = pDocTitle;
  }

  /** Size in bytes of the document's file. */
  public long getContentBytes() {
    return mContentBytes;
  }

  public void setContentBytes(long pContentBytes) {
    mContentBytes = pContentBytes;
  }

  /** Path of the content set (docset) the document belongs to. */
  public String getDocsetPath() {
    return mDocsetPath;
  }

  public void setDocsetPath(String pDocsetPath) {
    mDocsetPath = pDocsetPath;
  }

  /** The document text sent inline, or null when the engine reads the file itself. */
  public String getDocContents() {
    return mDocContents;
  }

  public void setDocContents(String pDocContents) {
    mDocContents = pDocContents;
  }

  public int getChecksum() {
    return mChecksum;
  }

  public void setChecksum(int pChecksum) {
    mChecksum = pChecksum;
  }

  public String getItemDescription() {
    return mItemDescription;
  }

  public void setItemDescription(String pItemDescription) {
    mItemDescription = pItemDescription;
  }

  /** Character set of the document contents. */
  public String getCharSet() {
    return mCharSet;
  }

  public void setCharSet(String pCharSet) {
    mCharSet = pCharSet;
  }
}
