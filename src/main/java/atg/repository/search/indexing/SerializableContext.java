package atg.repository.search.indexing;

import java.io.Serializable;
import java.util.Locale;

/**
 * A context that can be serialized. It holds only properties that are
 * safe for passing around.
 */
public class SerializableContext implements Serializable {
  //--------------------------------------------------------------------------
  // constants
  //--------------------------------------------------------------------------

  /**
   * Version information
   */
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/SerializableContext.java#4 $$Change: 1179550 $";

  //--------------------------------------------------------------------------
  // member variables
  //--------------------------------------------------------------------------

  private String mCurrentURL;
  /**
   * All fields are String or Locale, both of which are Serializable, so default Java serialization
   * covers this class. Any new field must also be Serializable or transient.
   */
  private String mIndexingHashValue;
  /**
   * This field is package-private, so classes in this package can read or set it directly without
   * the accessors.
   */
  Locale mCurrentDocumentLocale;

  //--------------------------------------------------------------------------
  // accessor methods
  //--------------------------------------------------------------------------

  /**
   * URL for current page if applicable.
   */
  public void setCurrentURL (String pCurrentURL) {
    mCurrentURL = pCurrentURL;
  }

  /**
   * URL for current page if applicable.
   */
  public String getCurrentURL () {
    return mCurrentURL;
  }

  //-------------------------------------

  /**
   * The indexing hash value
   */
  public void setIndexingHashValue (String pValue) {
    mIndexingHashValue = pValue;
  }

  /**
   * The indexing hash value
   */
  public String getIndexingHashValue () {
    return mIndexingHashValue;
  }

  //-------------------------------------

  /**
   * The current locale to be used by current document if applicable
   */
  public void setCurrentDocumentLocale (Locale pCurrentDocumentLocale) {
    mCurrentDocumentLocale = pCurrentDocumentLocale;
  }

  /**
   * The current locale to be used by current document if applicable
   */
  public Locale getCurrentDocumentLocale () {
    return mCurrentDocumentLocale;
  }
}
