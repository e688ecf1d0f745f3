// Stand-in for the host platform's atg.core.util.ResourceUtils, written from this project's calls.
package atg.core.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Looks up and formats localized messages. */
public class ResourceUtils {

  /** Returns the message pKey from pBundle (or, if null, the bundle named pResourceName). */
  public static String getMsgResource(String pKey, String pResourceName, ResourceBundle pBundle) {
    return getMsgResource(pKey, pResourceName, pBundle, null);
  }

  /**
   * Returns the message pKey from pBundle (or, if null, the bundle named pResourceName),
   * formatted with pArgs by MessageFormat when arguments are given. A missing bundle or key yields
   * the key itself, followed by the arguments, so a log message is never lost.
   */
  public static String getMsgResource(String pKey, String pResourceName, ResourceBundle pBundle, Object[] pArgs) {
    ResourceBundle bundle = pBundle;
    String pattern;
    try {
      if (bundle == null)
        bundle = ResourceBundle.getBundle(pResourceName);
      pattern = bundle.getString(pKey);
    }
    catch (MissingResourceException | NullPointerException e) {
      StringBuilder sb = new StringBuilder(String.valueOf(pKey));
      if (pArgs != null) {
        for (Object arg : pArgs)
          sb.append(' ').append(arg);
      }
      return sb.toString();
    }
    if (pArgs == null || pArgs.length == 0)
      return pattern;
    Locale locale = bundle.getLocale();
    MessageFormat format = (locale == null) ? new MessageFormat(pattern) : new MessageFormat(pattern, locale);
    return format.format(pArgs);
  }
}
