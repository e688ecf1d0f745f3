// Stand-in for the host platform's atg.core.i18n.LocaleTools, written from this project's calls.
package atg.core.i18n;

import java.util.Locale;

/** Gives access to the locales in effect for the current user. */
public class LocaleTools {
  private static final LocaleTools sInstance = new LocaleTools();

  private final LocaleHelper mUserFormattingLocaleHelper = new LocaleHelper(Locale.Category.FORMAT);

  public static LocaleTools getInstance() { return sInstance; }

  /** The helper for the locale used to format values for the user. */
  public LocaleHelper getUserFormattingLocaleHelper() { return mUserFormattingLocaleHelper; }

  /** Supplies the JVM's current default locale for one locale category. */
  public static class LocaleHelper {
    private final Locale.Category mCategory;

    public LocaleHelper(Locale.Category pCategory) { mCategory = pCategory; }

    public Locale getLocale() { return Locale.getDefault(mCategory); }
  }
}
