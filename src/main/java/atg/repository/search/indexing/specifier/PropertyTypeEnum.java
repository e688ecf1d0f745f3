package atg.repository.search.indexing.specifier;

import atg.core.util.Enum;

import java.util.Date;
import java.util.Locale;

/**
 * The type of an output property, as named in an index definition (the type attribute of a
 * property element, or a type flag in a property specification) and as written to the search
 * engine. Meta property types are numbered from 0 up to, but not including, {@link #TEXT}; the
 * remaining values are {@link #TEXT} for text properties, {@link #IGNORE} for a property whose
 * type is not to be written, and {@link #UNKNOWN} when no type is known.
 * <pre><code>
 *   PropertyTypeEnum type = PropertyTypeEnum.getEnumFromString("integer");
 * </code></pre>
 * This class cannot be instantiated outside itself: the constants below are its only instances.
 */
public class PropertyTypeEnum extends Enum {

  private static final long serialVersionUID = 1L;

  /** No known type. Unrecognised type names map to this. */
  static public final PropertyTypeEnum UNKNOWN = new PropertyTypeEnum("unknown", -1);

  /** A string, matched as a whole. */
  static public final PropertyTypeEnum STRING = new PropertyTypeEnum("string", 0);

  /** A whole number. */
  static public final PropertyTypeEnum INTEGER = new PropertyTypeEnum("integer", 1);

  /** A floating-point number. */
  static public final PropertyTypeEnum FLOAT = new PropertyTypeEnum("float", 2);

  /** A date or timestamp. */
  static public final PropertyTypeEnum DATE = new PropertyTypeEnum("date", 3);

  /** true or false. */
  static public final PropertyTypeEnum BOOLEAN = new PropertyTypeEnum("boolean", 4);

  /** One of a fixed set of values; also accepted under the name "enumerated". */
  static public final PropertyTypeEnum ENUM = new PropertyTypeEnum("enum", 5);

  /** Searchable text. Numbered after all the meta property types. */
  static public final PropertyTypeEnum TEXT = new PropertyTypeEnum("text", 6);

  /** A property whose type is not written to the search engine. */
  static public final PropertyTypeEnum IGNORE = new PropertyTypeEnum("ignore", 7);

  private PropertyTypeEnum(String pName, int pOrdinal) {
    super(pName, pOrdinal);
  }

  /**
   * Retrieves the underlying integer value associated with this enumeration.
   * @return the integer value represented by this enumeration
   */
  public int getIntValue() {
    return getOrdinal();
  }

  /**
   * Retrieves the type with the given name. Names are matched ignoring case and surrounding
   * blanks; "enumerated" is taken as "enum".
   * @param pString the type name
   * @return the type, null for a null name, or {@link #UNKNOWN} for a name that is not a type
   */
  public static PropertyTypeEnum getEnumFromString(String pString) {
    if (pString == null) return null;
    String name = pString.trim().toLowerCase(Locale.ENGLISH);
    if (name.equals("enumerated")) return ENUM;
    PropertyTypeEnum type = (PropertyTypeEnum) UNKNOWN.lookup(name);
    return (type == null) ? UNKNOWN : type;
  }

  /**
   * Retrieves the type with the given integer value.
   * @param pOrdinal the integer value, as returned by {@link #getIntValue()}
   * @return the type, or {@link #UNKNOWN} when no type has that value
   */
  public static PropertyTypeEnum getEnumFromInt(int pOrdinal) {
    PropertyTypeEnum type = (PropertyTypeEnum) UNKNOWN.lookup(pOrdinal);
    return (type == null) ? UNKNOWN : type;
  }

  /**
   * Returns the Java class that holds values of the given type: String for string, enum and
   * text (and for unknown, ignored or null types), Integer, Float, Date or Boolean otherwise.
   * @param pType the type, may be null
   * @return the value class, never null
   */
  public static Class getClassFromEnum(PropertyTypeEnum pType) {
    if (pType == INTEGER) return Integer.class;
    if (pType == FLOAT) return Float.class;
    if (pType == DATE) return Date.class;
    if (pType == BOOLEAN) return Boolean.class;
    return String.class;
  }
}
