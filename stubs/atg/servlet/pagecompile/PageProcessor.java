// Stand-in for the host platform's atg.servlet.pagecompile.PageProcessor, written from this project's calls.
package atg.servlet.pagecompile;

/** Page compilation helpers. */
public class PageProcessor {
  /**
   * Turns any text (a path, URL or id) into a Java identifier, usable as a class or file name:
   * letters and digits are kept, every other character (including '_' and '$') becomes '_'
   * followed by its hex code, and a leading digit gets a '_' prefix. "/a/b.jsp" gives
   * "_2fa_2fb_2ejsp", "42" gives "_42". A null or empty text gives "_".
   */
  public static String toJavaName(String pText) {
    if (pText == null || pText.isEmpty())
      return "_";
    StringBuilder sb = new StringBuilder(pText.length() + 8);
    int first = pText.codePointAt(0);
    if (isKept(first) && !Character.isJavaIdentifierStart(first))
      sb.append('_');
    pText.codePoints().forEach(c -> {
      if (isKept(c))
        sb.appendCodePoint(c);
      else
        sb.append('_').append(Integer.toHexString(c));
    });
    return sb.toString();
  }

  static boolean isKept(int pCodePoint) {
    return pCodePoint != '$' && pCodePoint != '_' && Character.isJavaIdentifierPart(pCodePoint)
      && !Character.isIdentifierIgnorable(pCodePoint);
  }
}
