// Stand-in for the host platform's atg.core.i18n.LocaleUtils, written from this project's calls.
package atg.core.i18n;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Locale helpers. */
public class LocaleUtils {
  private static final Map<String, Locale> sLocales = new ConcurrentHashMap<>();

  /**
   * Returns the Locale for a string such as "en", "en_US", "en_US_POSIX" or "en-US" (null for
   * null), sharing one instance per string.
   */
  public static Locale getCachedLocale(String pLocale) {
    if (pLocale == null)
      return null;
    return sLocales.computeIfAbsent(pLocale, LocaleUtils::parseLocale);
  }

  private static Locale parseLocale(String pLocale) {
    String[] parts = pLocale.trim().split("[_-]", 3);
    String language = parts[0];
    String country = (parts.length > 1) ? parts[1] : "";
    String variant = (parts.length > 2) ? parts[2] : "";
    return new Locale(language, country, variant);
  }
}
