// Stand-in for the host platform's atg.servlet.RequestLocale, written from this project's calls.
package atg.servlet;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The locale a request is served in, and a shared cache of Locales by name. */
public class RequestLocale {
  static final Map<String, Locale> sLocaleCache = new ConcurrentHashMap<>();

  Locale mLocale;

  public Locale getLocale() {
    return mLocale;
  }

  public void setLocale(Locale pLocale) {
    mLocale = pLocale;
  }

  /**
   * The Locale named by pName, written language[_COUNTRY[_variant]] (a '-' separator is also
   * accepted), such as "en", "en_US" or "pt-BR". Returns null for a null or blank name.
   */
  public static Locale getCachedLocale(String pName) {
    if (pName == null || pName.isBlank())
      return null;
    return sLocaleCache.computeIfAbsent(pName.trim(), RequestLocale::parseLocale);
  }

  static Locale parseLocale(String pName) {
    String[] parts = pName.split("[_-]", 3);
    String language = parts[0];
    String country = (parts.length > 1) ? parts[1] : "";
    String variant = (parts.length > 2) ? parts[2] : "";
    return new Locale(language, country, variant);
  }

  @Override
  public String toString() {
    return "RequestLocale[" + mLocale + "]";
  }
}
