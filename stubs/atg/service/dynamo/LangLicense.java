// Stand-in for the host platform's atg.service.dynamo.LangLicense, written from this project's calls.
package atg.service.dynamo;

import java.util.Locale;

/** Holds the locale that resource bundles are loaded in. */
public class LangLicense {
  private static volatile Locale sLicensedDefault;

  /** @return the configured locale, or Locale.getDefault() when none was set */
  public static Locale getLicensedDefault() {
    Locale locale = sLicensedDefault;
    return locale != null ? locale : Locale.getDefault();
  }

  /** @param pLocale the locale to use, or null to follow Locale.getDefault() */
  public static void setLicensedDefault(Locale pLocale) {
    sLicensedDefault = pLocale;
  }
}
