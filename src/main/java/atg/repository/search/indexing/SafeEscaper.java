package atg.repository.search.indexing;

import atg.core.net.URLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Escapes characters using '_' as the marker character to any other character not a letter, number, '-' or '.'.
 * This ensures that the escaped string can be safely used in any URL or File name.
 */
public class SafeEscaper {
  //--------------------------------------------------------------------------
  // constants
  //--------------------------------------------------------------------------

  /**
   * Version information
   */
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/SafeEscaper.java#3 $$Change: 1174377 $";

  /**
   * Hexadecimal digits used when escaping characters
   */
  protected static final char[] sHexDigits = {
    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
  };

  /**
   * This is used to separate the parameters of variants
   */
  public static final char VARIANT_PARAM_SEP = '.';

  /**
   * Indicates the use of the safe-escape characters
   */
  public static final char SAFE_ESCAPE_CHAR = '_';

  //--------------------------------------------------------------------------
  // public methods
  //--------------------------------------------------------------------------

  /**
   * Returns the safe-escaped form of the given string.
   */
  public String toSafeString (String pStr) {
    // A null string throws NullPointerException here. The builder starts at the input length,
    // which is the minimum output size; escaped characters make it grow.
    int len = pStr.length();

    StringBuilder buf = new StringBuilder(len);

    appendSafeString(buf, pStr);

    return buf.toString();
  }

  /**
   * Takes the given string and appends it to the given buffer passing through all letters, numbers, '-' and '.',
   * encoding all other characters.
   * 
   * @param pBuilder the buffer to append to
   * @param pStr the string to parse and append
   * @return the pBuilder with the encoded string appended to the end
   */
  public StringBuilder appendSafeString (StringBuilder pBuilder, String pStr) {
    int len = pStr.length();

    StringBuilder buf = pBuilder;
    for (char c : pStr.toCharArray()) {
      // A literal '_' is doubled, so '_' followed by a hex digit always marks an escape. Example:
      // "a_b" becomes "a__b".
      if (c == SAFE_ESCAPE_CHAR) {
        buf.append(SAFE_ESCAPE_CHAR);
        buf.append(SAFE_ESCAPE_CHAR);
      } else if (!shouldEscapeChar(c)) {
        buf.append(c);
      } else {
        // Four lowercase hex digits cover the whole 16-bit char range. Example: ' ' (0x20) becomes
        // "_0020". Each half of a surrogate pair is escaped separately.
        int ch = (int) c;
        buf.append(SAFE_ESCAPE_CHAR);
        buf.append(sHexDigits[(ch >> 12) & 0x0F]);
        buf.append(sHexDigits[(ch >> 8) & 0x0F]);
        buf.append(sHexDigits[(ch >> 4) & 0x0F]);
        buf.append(sHexDigits[ch & 0x0F]);
      }
    }

    return buf;
  }

  protected boolean shouldEscapeChar (char pChar) {
    // Only ASCII letters, digits, '-' and '.' pass through; non-ASCII letters are escaped.
    if (    ((pChar >= 'A') && (pChar <= 'Z')) 
         || ((pChar >= 'a') && (pChar <= 'z'))
         || ((pChar >= '0') && (pChar <= '9'))
         || (pChar == '-')
         || (pChar == '.')
       ) {
      return false;
    } else {
      return true;
    }
  }

  public char hexDigit (int pDigit) {
    // Maps 0 to 15 onto '0'-'9' and 'a'-'f', so 11 gives 'b'. Values outside that range are not
    // checked.
    return (pDigit < 10) ? (char) ('0' + pDigit) : (char) ('a' + pDigit - 10);
  }

  public interface VariantParamIgnoring {
    boolean shouldIgnoreVariantParam (String pPropertyName);
  }

  public void addCurrentVariantParams (Context pContext, VariantParamIgnoring pIgnorer, StringBuilder pBuffer) {
    boolean bAddedIteratorProperties = false;
    String strURL = pContext.getCurrentURL();
    // If the URL has no '?', nothing is appended.
    int idxQuestion = strURL.indexOf("?");
    if (idxQuestion != -1) {
      Hashtable<String, String[]> hashParams = URLUtils.parseQueryString(strURL.substring(idxQuestion + 1));
      List<String> keys = new ArrayList<String>(hashParams.keySet());
      // Keys are sorted so the appended suffix does not depend on the order of parameters in the
      // URL.
      Collections.sort(keys);
      for (String strKey : keys) {
        // Only the first value of each key is used, and the key itself is not written.
        String strValue = hashParams.get(strKey)[0];
        boolean bShouldIgnore = (pIgnorer == null) ? false : pIgnorer.shouldIgnoreVariantParam(strKey);
        if (bShouldIgnore) {
          continue;
        }
        // The first kept value is preceded by "..", and later ones by ".". Example: "?b=x&a=y_z"
        // appends "..y__z.x". If every key is ignored, nothing is appended.
        if (bAddedIteratorProperties) {
          pBuffer.append(VARIANT_PARAM_SEP);
        } else {
          pBuffer.append(VARIANT_PARAM_SEP);
          pBuffer.append(VARIANT_PARAM_SEP);
          bAddedIteratorProperties = true;
        }
        appendSafeString(pBuffer, strValue);
      }
    }
  }
}
