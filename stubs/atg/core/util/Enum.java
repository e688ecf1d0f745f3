// Stand-in for the host platform's atg.core.util.Enum, written from this project's calls.
package atg.core.util;

import java.beans.PropertyEditorSupport;
import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base class of type-safe enumerations. Each constant has a name and an ordinal; every subclass
 * keeps its own registry of constants, searched by name or ordinal.
 */
public class Enum implements Serializable {
  private static final long serialVersionUID = 1L;

  /** Constants by class, then by name. */
  private static final Map<Class<?>, Map<String, Enum>> sByName = new ConcurrentHashMap<>();
  /** Constants by class, then by ordinal. */
  private static final Map<Class<?>, Map<Integer, Enum>> sByOrdinal = new ConcurrentHashMap<>();

  private final String mName;
  private final int mOrdinal;

  protected Enum(String pName, int pOrdinal) {
    if (pName == null)
      throw new IllegalArgumentException("Enum name must not be null");
    mName = pName;
    mOrdinal = pOrdinal;
    Map<String, Enum> names = sByName.computeIfAbsent(getClass(), c -> new ConcurrentHashMap<>());
    Map<Integer, Enum> ordinals = sByOrdinal.computeIfAbsent(getClass(), c -> new ConcurrentHashMap<>());
    if (names.putIfAbsent(pName, this) != null)
      throw new IllegalArgumentException("Duplicate enum name " + pName + " in " + getClass().getName());
    if (ordinals.putIfAbsent(pOrdinal, this) != null)
      throw new IllegalArgumentException("Duplicate enum ordinal " + pOrdinal + " in " + getClass().getName());
  }

  public String getName() { return mName; }

  public int getOrdinal() { return mOrdinal; }

  @Override
  public String toString() { return mName; }

  /** Returns the constant of this object's class with the given name, or null. */
  protected Enum lookup(String pName) {
    return lookupByName(getClass(), pName);
  }

  /** Returns the constant of this object's class with the given ordinal, or null. */
  protected Enum lookup(int pOrdinal) {
    Map<Integer, Enum> ordinals = sByOrdinal.get(getClass());
    return (ordinals == null) ? null : ordinals.get(pOrdinal);
  }

  /** Finds a constant of pClass by name, initialising the class so its constants exist. */
  static Enum lookupByName(Class<?> pClass, String pName) {
    if (pName == null)
      return null;
    ensureInitialized(pClass);
    Map<String, Enum> names = sByName.get(pClass);
    return (names == null) ? null : names.get(pName);
  }

  private static void ensureInitialized(Class<?> pClass) {
    try {
      Class.forName(pClass.getName(), true, pClass.getClassLoader());
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Replaces a deserialised copy by the canonical constant. */
  protected Object readResolve() throws ObjectStreamException {
    Enum canonical = lookupByName(getClass(), mName);
    if (canonical == null)
      throw new InvalidObjectException("Unknown " + getClass().getName() + " constant " + mName);
    return canonical;
  }

  //-------------------------------------
  /**
   * JavaBeans property editor converting between a constant's name and the constant.
   * Subclasses name the enum class through getEnumClass.
   */
  public abstract static class EnumEditor extends PropertyEditorSupport {
    public abstract Class getEnumClass();

    @Override
    public void setAsText(String pText) throws IllegalArgumentException {
      if (pText == null || pText.trim().isEmpty()) {
        setValue(null);
        return;
      }
      Enum value = findConstant(pText.trim());
      if (value == null)
        throw new IllegalArgumentException("No " + getEnumClass().getName() + " named " + pText);
      setValue(value);
    }

    /** Finds the constant; exact name first. */
    protected Enum findConstant(String pText) {
      return lookupByName(getEnumClass(), pText);
    }

    @Override
    public String getAsText() {
      Object value = getValue();
      return (value == null) ? "" : ((Enum) value).getName();
    }

    @Override
    public String[] getTags() {
      ensureInitialized(getEnumClass());
      Map<String, Enum> names = sByName.get(getEnumClass());
      return (names == null) ? new String[0] : names.keySet().stream().sorted().toArray(String[]::new);
    }
  }

  //-------------------------------------
  /**
   * Property editor like EnumEditor, but names are also matched ignoring case under the default
   * locale.
   */
  public abstract static class LocaleEnumEditor extends EnumEditor {
    private final Locale mLocale = Locale.getDefault();

    @Override
    protected Enum findConstant(String pText) {
      Enum exact = super.findConstant(pText);
      if (exact != null)
        return exact;
      String lower = pText.toLowerCase(mLocale);
      for (String tag : getTags()) {
        if (tag.toLowerCase(mLocale).equals(lower))
          return super.findConstant(tag);
      }
      return null;
    }
  }
}
