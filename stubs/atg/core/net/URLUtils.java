// Stand-in for the host platform's atg.core.net.URLUtils, written from this project's calls.
package atg.core.net;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/** URL helpers: escaping, query string parsing and host formatting. */
public class URLUtils {
  private static final char[] HEX = "0123456789ABCDEF".toCharArray();

  /** True for characters that may stand unescaped in a URL parameter. */
  private static boolean isSafe(char pChar) {
    return (pChar >= 'a' && pChar <= 'z') || (pChar >= 'A' && pChar <= 'Z') || (pChar >= '0' && pChar <= '9')
        || pChar == '-' || pChar == '_' || pChar == '.' || pChar == '~' || pChar == '*'
        || pChar == '/' || pChar == ':';
  }

  /** Escapes pString (UTF-8, %XX) for use in a URL and returns the result; null stays null. */
  public static String escapeUrlString(String pString) {
    if (pString == null)
      return null;
    StringBuffer sb = new StringBuffer(pString.length() + 16);
    escapeAndAppendUrlString(sb, pString);
    return sb.toString();
  }

  /** Appends pString to pBuffer, escaping unsafe characters as %XX of their UTF-8 bytes. */
  public static void escapeAndAppendUrlString(StringBuffer pBuffer, String pString) {
    if (pString == null)
      return;
    for (int i = 0; i < pString.length(); i++) {
      char c = pString.charAt(i);
      if (isSafe(c)) {
        pBuffer.append(c);
        continue;
      }
      int end = i + 1;
      if (Character.isHighSurrogate(c) && end < pString.length() && Character.isLowSurrogate(pString.charAt(end)))
        end++;
      for (byte b : pString.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
        pBuffer.append('%').append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
      }
      i = end - 1;
    }
  }

  /** Parses "a=1&b=2&a=3" into a table of decoded names to all their decoded values. */
  public static Hashtable<String, String[]> parseQueryString(String pQuery) {
    return new Hashtable<>(parseQueryStringToMap(pQuery));
  }

  /**
   * Parses a query string into a map (in order of first appearance) of decoded names to the
   * decoded values given for them. A parameter without '=' gets the empty value.
   */
  public static Map<String, String[]> parseQueryStringToMap(String pQuery) {
    Map<String, String[]> result = new LinkedHashMap<>();
    if (pQuery == null || pQuery.isEmpty())
      return result;
    for (String pair : pQuery.split("&")) {
      if (pair.isEmpty())
        continue;
      int idx = pair.indexOf('=');
      String name = decode((idx == -1) ? pair : pair.substring(0, idx));
      String value = (idx == -1) ? "" : decode(pair.substring(idx + 1));
      String[] old = result.get(name);
      if (old == null) {
        result.put(name, new String[] { value });
      }
      else {
        String[] values = new String[old.length + 1];
        System.arraycopy(old, 0, values, 0, old.length);
        values[old.length] = value;
        result.put(name, values);
      }
    }
    return result;
  }

  private static String decode(String pString) {
    try {
      return URLDecoder.decode(pString, StandardCharsets.UTF_8);
    }
    catch (IllegalArgumentException e) {
      // a malformed escape is kept literally
      return pString;
    }
  }

  /** Returns the host as it goes into a URL: IPv6 literals are bracketed. */
  public static String getAddressForUrl(String pHost) {
    if (pHost == null)
      return null;
    if (pHost.indexOf(':') != -1 && !pHost.startsWith("["))
      return "[" + pHost + "]";
    return pHost;
  }
}
