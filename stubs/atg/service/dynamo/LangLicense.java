// Stand-in for the host platform's atg.service.dynamo.LangLicense, written from this project's calls.
package atg.service.dynamo;

import java.util.Locale;

/** Tells the locale that resource bundles are loaded in. */
public class LangLicense {
  /** @return the JVM's default locale */
  public static Locale getLicensedDefault() {
    return Locale.getDefault();
  }
}
