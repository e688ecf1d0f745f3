package atg.repository.search.indexing;

import atg.beans.LocalePropertyEditorManager;
import atg.core.util.Enum;

import java.beans.PropertyEditorManager;

/**
 * This class is an enumeration used in {@linkplain ContextStatus}.  It exists for two reasons:
 * <p>
 * 1) it provides type safety when there is more than one enum used within the same interface, and
 * <br>
 * 2) it provides the ability to map enum values to strings that can be displayed in a Nucleus form.
 * <p>
 * This class cannot be instantiated.  The usage model is that {@linkplain ContextStatus} (or its
 * implementation {@linkplain Context}) is queried to get its status, such as:
 * <pre><code>
 *   ContextStatusEnum status = context.getStatus();
 * </code></pre>
 */

public class ContextStatusEnum extends Enum {

  public static String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ContextStatusEnum.java#3 $$Change: 1174377 $";
  /**
   * A status used when there is no more specific status value found.
   */
  static public final ContextStatusEnum UNKNOWN = new ContextStatusEnum("unknown",-1);
////////////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Value for a context object which is currently being processed.
    */
  static public final ContextStatusEnum RUNNING = new ContextStatusEnum("running",0);
////////////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Value for a context object which should be canceled.
    */
  static public final ContextStatusEnum CANCELING = new ContextStatusEnum("canceling",1);
////////////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Value for a context object which is committing.
    */
  static public final ContextStatusEnum COMMITTING = new ContextStatusEnum("committing",2);
////////////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Value for a context object which is in the process of starting.
    */
  static public final ContextStatusEnum STARTING = new ContextStatusEnum("starting",3);
////////////////////////////////////////////////////////////////////////////////////////////////
  /*
   * Registers our property editors.
   */
  static
  {
    // JavaBeans property editor
    PropertyEditorManager.registerEditor(ContextStatusEnum.class, PropertyTypeEditor.class);
    // Nucleus locale property editor
    LocalePropertyEditorManager.registerEditor(ContextStatusEnum.class, LocalePropertyTypeEditor.class);
  }
////////////////////////////////////////////////////////////////////////////////////////////////
  private ContextStatusEnum( String pName , int pOrdinal)
  {
    // The constructor is private, so the five constants above are the only instances. Their names
    // and ordinals are the keys used by getEnumFromString and getEnumFromInt.
    super (pName, pOrdinal);
  }
////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * Nucleus property editor for this type.  Converts string to/from enum type.
 */
public static class PropertyTypeEditor extends Enum.EnumEditor
{
  /**
   * Tells the inherited editor which enum class to convert strings to and from for JavaBeans
   * property editing.
   */
  public static final String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ContextStatusEnum.java#3 $$Change: 1174377 $";

  //------------------------------------
  /**
   * Gets the class for our enum.
   */
  public Class getEnumClass() { return ContextStatusEnum.class; }
  //------------------------------------
}
/**
 * Retrieves the underlying integer value associated with this enumeration.
 * <p>
 * @return the integer value represented by this enumeration.
 *
 */
public int getIntValue() { return getOrdinal(); }
////////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * Nucleus LOCALE property editor for this type. Converts string to/from enum type.
   */
  public static class LocalePropertyTypeEditor extends Enum.LocaleEnumEditor
  {
    public static final String CLASS_VERSION =
      "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ContextStatusEnum.java#3 $$Change: 1174377 $";

    //-----------------------------
    /**
     * Gets the class type for our enum.
     */
    public Class getEnumClass()
    {
      // Same role as in PropertyTypeEditor, but for locale-aware Nucleus property editing.
      return ContextStatusEnum.class;
    }
    //-----------------------------
  }
////////////////////////////////////////////////////////////////////////////////////////////////
 /**
   * Retrieves an enumeration with the given string name.
   * <p>
   * @return the local enumeration, or null if no such enumeration exists.
   */

  public static ContextStatusEnum getEnumFromString( String pString )
  {
    // A null name returns null straight away instead of reaching the lookup.
    if( pString == null) return null;
    // The lookup goes through the UNKNOWN instance but returns whichever constant matches the
    // name, for example "running" gives RUNNING.
    return (ContextStatusEnum) UNKNOWN.lookup( pString );
  }
  /**
 * Retrieves an enumeration with the given integer value.
 * <p>
 * @return the local enumeration.
 */
 public static ContextStatusEnum getEnumFromInt( int pOrdinal )
  {
    // -1 gives UNKNOWN, and 0 through 3 give RUNNING, CANCELING, COMMITTING and STARTING.
    // getIntValue() returns the same numbers, so the two round-trip.
    return (ContextStatusEnum) UNKNOWN.lookup( pOrdinal );
  }
//////////////////////////////////////////////////////////////////////////
}
