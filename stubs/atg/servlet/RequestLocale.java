// Stand-in for the host platform's atg.servlet.RequestLocale, written from this project's calls.
package atg.servlet;

import atg.core.i18n.LocaleUtils;

import java.util.Locale;

/** The locale a request is served in. */
public class RequestLocale {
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
    return LocaleUtils.getCachedLocale(pName.trim());
  }

  @Override
  public String toString() {
    return "RequestLocale[" + mLocale + "]";
  }
}
