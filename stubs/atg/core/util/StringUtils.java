// Stand-in for the host platform's atg.core.util.StringUtils, written from this project's calls.
package atg.core.util;

import java.util.ArrayList;
import java.util.List;

/** String helpers. */
public class StringUtils {
  private static final char QUOTE = '"';

  /** True if pString is null or has no characters. */
  public static boolean isEmpty(String pString) {
    return pString == null || pString.isEmpty();
  }

  /** True if pString is null or contains only whitespace. */
  public static boolean isBlank(String pString) {
    return pString == null || pString.trim().isEmpty();
  }

  /** Trims pString; returns null for null or a string that trims to nothing. */
  public static String trimToNull(String pString) {
    if (pString == null)
      return null;
    String trimmed = pString.trim();
    return trimmed.isEmpty() ? null : trimmed;
  }

  /** Keeps only the letters and digits of pString (null stays null). */
  public static String alphaNumericOnly(String pString) {
    if (pString == null)
      return null;
    StringBuilder sb = new StringBuilder(pString.length());
    for (int i = 0; i < pString.length(); i++) {
      char c = pString.charAt(i);
      if (Character.isLetterOrDigit(c))
        sb.append(c);
    }
    return sb.toString();
  }

  /**
   * Splits pString at every pDelimiter. Adjacent delimiters give empty strings; a null string
   * gives null.
   */
  public static String[] splitStringAtCharacter(String pString, char pDelimiter) {
    if (pString == null)
      return null;
    List<String> parts = new ArrayList<>();
    int start = 0;
    int idx;
    while ((idx = pString.indexOf(pDelimiter, start)) != -1) {
      parts.add(pString.substring(start, idx));
      start = idx + 1;
    }
    parts.add(pString.substring(start));
    return parts.toArray(new String[parts.size()]);
  }

  /**
   * Joins the values' strings with pSeparator. A value containing the separator or a quote is
   * surrounded by double quotes, with embedded quotes doubled, so
   * splitStringAtCharacterWithQuoting restores the values.
   */
  public static String joinStringsWithQuoting(Object[] pValues, char pSeparator) {
    if (pValues == null)
      return null;
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < pValues.length; i++) {
      if (i > 0)
        sb.append(pSeparator);
      String value = (pValues[i] == null) ? "" : pValues[i].toString();
      boolean quote = value.indexOf(pSeparator) != -1 || value.indexOf(QUOTE) != -1;
      if (quote) {
        sb.append(QUOTE).append(value.replace("\"", "\"\"")).append(QUOTE);
      }
      else {
        sb.append(value);
      }
    }
    return sb.toString();
  }

  /**
   * Splits pString at pDelimiter, honouring double-quoted sections (where a doubled quote stands
   * for one quote): the reverse of joinStringsWithQuoting.
   */
  public static String[] splitStringAtCharacterWithQuoting(String pString, char pDelimiter) {
    if (pString == null)
      return null;
    List<String> parts = new ArrayList<>();
    StringBuilder cur = new StringBuilder();
    boolean inQuotes = false;
    for (int i = 0; i < pString.length(); i++) {
      char c = pString.charAt(i);
      if (inQuotes) {
        if (c == QUOTE) {
          if (i + 1 < pString.length() && pString.charAt(i + 1) == QUOTE) {
            cur.append(QUOTE);
            i++;
          }
          else {
            inQuotes = false;
          }
        }
        else {
          cur.append(c);
        }
      }
      else if (c == QUOTE) {
        inQuotes = true;
      }
      else if (c == pDelimiter) {
        parts.add(cur.toString());
        cur.setLength(0);
      }
      else {
        cur.append(c);
      }
    }
    parts.add(cur.toString());
    return parts.toArray(new String[parts.size()]);
  }
}
