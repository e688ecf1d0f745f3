package atg.repository.search.indexing;

import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Workspace;

/**
 * Holds information on Development Lines regarding indexing. Can be used to protect particular development lines from being indexed or
 * to go for fully indexing.
 *
 * @see atg.repository.search.indexing.DevelopmentLineProvider
 * @see atg.repository.search.indexing.VersionedIndexingOutputConfig
 */
public class DevLineIndexInfo {
  /**
   * Defaults are indexing on, full indexing off, and deleted items not indexed. Only the Branch
   * constructor changes a default, and every flag stays settable afterwards.
   */
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/DevLineIndexInfo.java#3 $$Change: 1174377 $";

  private DevelopmentLine mDevelopmentLine;
  private boolean mIndex = true;
  private boolean mFullIndex = false;
  private boolean mIndexDeletedItems = false;

  /**
   * Opaque to this class: it is read here only by toString.
   */
  private Object mUserData;

  /**
   * Leaves all defaults as they are; subclasses may use it to wrap other kinds of development
   * line.
   */
  protected DevLineIndexInfo(DevelopmentLine pDevLine) {
    mDevelopmentLine = pDevLine;
  }

  /** Development Line Information Wrapper for a Workspace. */
  public DevLineIndexInfo(Workspace pWorkspace) {
    // The cast only selects the protected constructor, so a workspace keeps fullIndex false.
    this((DevelopmentLine) pWorkspace);
  }

  /** Development Line Information Wrapper for a Branch, will ensure the DevelopmentLine is fully indexed. */
  public DevLineIndexInfo(Branch pBranch) {
    this((DevelopmentLine) pBranch);
    // Set after delegation so that branches start fully indexed; setFullIndex(false) can still
    // undo it.
    mFullIndex = true;
  }

  /**
   * @return The development line for this information.
   */
  public DevelopmentLine getDevelopmentLine() {
    return mDevelopmentLine;
  }

  /**
   * Determines whether deleted items in this Development Line will be indexed.
   *
   * @param pIndexDeletedItems
   *          Whether deleted items should be indexed.
   */
  public void setIndexDeletedItems(boolean pIndexDeletedItems) {
    mIndexDeletedItems = pIndexDeletedItems;
  }

  /**
   * Determines whether deleted items in this Development Line will be indexed.
   *
   * @return Whether deleted items should be indexed.
   */
  public boolean isIndexDeletedItems() {
    return mIndexDeletedItems;
  }

  /**
   * If fully indexing is indicated, all the items within the Development Line will be indexed.
   *
   * @param pFullIndex
   *          Whether all items should be indexed.
   */
  public void setFullIndex(boolean pFullIndex) {
    mFullIndex = pFullIndex;
  }

  /**
   * @return If fully indexing is indicated, all the items within the Development Line will be indexed.
   */
  public boolean isFullIndex() {
    return mFullIndex;
  }

  /**
   * Whether or not items in the development line should be indexed.
   *
   * @return Whether or not items in the development line should be indexed.
   */
  public boolean isIndex() {
    return mIndex;
  }

  /**
   * Sets whether or not items in the development line should be indexed.
   *
   * @param pIndex
   *          true if items in this development line should be indexed.
   */
  public void setIndex(boolean pIndex) {
    mIndex = pIndex;
  }

  /**
   * Development Line specific User data which can be used and modified by DevelopmentLineProvider's interested in this development line.
   *
   * @param pUserData
   *          Development Line specific User data.
   */
  public void setUserData(Object pUserData) {
    mUserData = pUserData;
  }

  /**
   * Development Line specific User data which can be used and modified by DevelopmentLineProvider's interested in this development line.
   *
   * @return Development Line specific User data.
   */
  public Object getUserData() {
    return mUserData;
  }

  public String toString() {
    // Calls toString on the development line and the user data; a null in either prints as "null".
    return "DevLineIndexInfo[index: " + isIndex() + ", indexDeletedItems: " + isIndexDeletedItems() + ", fullIndex: " + isFullIndex() + "" + ", developmentLine: " + getDevelopmentLine() + ", userData: " + getUserData() + "]";
  }
}
