// Stand-in for the host platform's atg.nucleus.logging.LoggingSupport, written from this project's calls.
package atg.nucleus.logging;

import atg.core.exception.ItemNotFoundException;
import atg.core.util.BeanUtils;
import atg.core.util.ResourceUtils;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ApplicationLogging implementation that writes to System.out (info, debug, trace) and
 * System.err (error, warning), each line tagged with the level, the time and the logging
 * identifier. The log methods always write (callers guard with isLoggingX); the vlog methods
 * check the level first and format their pattern with java.text.MessageFormat, where a
 * placeholder {N.prop.sub} reads bean properties of argument N.
 */
public class LoggingSupport implements ApplicationLogging {
  private static final DateTimeFormatter TIME_FORMAT =
    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
  /** {index.property[.property...]} at the start of a placeholder. */
  private static final Pattern PROPERTY_PLACEHOLDER =
    Pattern.compile("\\{\\s*(\\d+)((?:\\.[A-Za-z_$][\\w$]*)+)");

  private static final Pattern ARGUMENT_INDEX = Pattern.compile("\\{\\s*(\\d+)");

  private boolean mLoggingError = true;
  private boolean mLoggingWarning = true;
  private boolean mLoggingInfo = true;
  private boolean mLoggingDebug = false;
  private boolean mLoggingTrace = false;
  private String mLoggingIdentifier;

  public LoggingSupport() {
  }

  public LoggingSupport(String pLoggingIdentifier) {
    mLoggingIdentifier = pLoggingIdentifier;
  }

  /** @return the name written in each log line; the class name when none was set */
  public String getLoggingIdentifier() {
    return mLoggingIdentifier != null ? mLoggingIdentifier : getClass().getName();
  }

  // ---- levels

  public boolean isLoggingError() { return mLoggingError; }
  public void setLoggingError(boolean pLogging) { mLoggingError = pLogging; }
  public boolean isLoggingWarning() { return mLoggingWarning; }
  public void setLoggingWarning(boolean pLogging) { mLoggingWarning = pLogging; }
  public boolean isLoggingInfo() { return mLoggingInfo; }
  public void setLoggingInfo(boolean pLogging) { mLoggingInfo = pLogging; }
  public boolean isLoggingDebug() { return mLoggingDebug; }
  public void setLoggingDebug(boolean pLogging) { mLoggingDebug = pLogging; }
  public boolean isLoggingTrace() { return mLoggingTrace; }
  public void setLoggingTrace(boolean pLogging) { mLoggingTrace = pLogging; }

  // ---- plain logging; the (String, Throwable) forms do the work

  public void logError(String pMessage) { logError(pMessage, null); }
  public void logError(Throwable pThrowable) { logError(null, pThrowable); }
  public void logError(String pMessage, Throwable pThrowable) { writeLog("Error", pMessage, pThrowable); }
  public void logWarning(String pMessage) { logWarning(pMessage, null); }
  public void logWarning(Throwable pThrowable) { logWarning(null, pThrowable); }
  public void logWarning(String pMessage, Throwable pThrowable) { writeLog("Warning", pMessage, pThrowable); }
  public void logInfo(String pMessage) { logInfo(pMessage, null); }
  public void logInfo(String pMessage, Throwable pThrowable) { writeLog("Info", pMessage, pThrowable); }
  public void logDebug(String pMessage) { logDebug(pMessage, null); }
  public void logDebug(Throwable pThrowable) { logDebug(null, pThrowable); }
  public void logDebug(String pMessage, Throwable pThrowable) { writeLog("Debug", pMessage, pThrowable); }
  public void logTrace(String pMessage) { logTrace(pMessage, null); }
  public void logTrace(String pMessage, Throwable pThrowable) { writeLog("Trace", pMessage, pThrowable); }

  /** Writes one log entry; errors and warnings go to System.err, the rest to System.out. */
  protected void writeLog(String pLevel, String pMessage, Throwable pThrowable) {
    PrintStream out = ("Error".equals(pLevel) || "Warning".equals(pLevel)) ? System.err : System.out;
    String message = pMessage != null ? pMessage : (pThrowable != null ? pThrowable.toString() : "");
    synchronized (out) {
      out.println("**** " + pLevel + "\t" + LocalDateTime.now().format(TIME_FORMAT) + "\t"
                  + getLoggingIdentifier() + "\t" + message);
      if (pThrowable != null) pThrowable.printStackTrace(out);
    }
  }

  // ---- formatted logging (only formats when the level is on)

  public void vlogError(String pPattern, Object... pArgs) {
    if (isLoggingError()) logError(formatMessage(pPattern, pArgs));
  }
  public void vlogError(Throwable pThrowable, String pPattern, Object... pArgs) {
    if (isLoggingError()) logError(formatMessage(pPattern, pArgs), pThrowable);
  }
  public void vlogWarning(String pPattern, Object... pArgs) {
    if (isLoggingWarning()) logWarning(formatMessage(pPattern, pArgs));
  }
  public void vlogWarning(Throwable pThrowable, String pPattern, Object... pArgs) {
    if (isLoggingWarning()) logWarning(formatMessage(pPattern, pArgs), pThrowable);
  }
  public void vlogWarning(ResourceBundle pBundle, String pKey, Object... pArgs) {
    if (isLoggingWarning()) logWarning(formatMessage(bundleString(pBundle, pKey), pArgs));
  }
  public void vlogInfo(String pPattern, Object... pArgs) {
    if (isLoggingInfo()) logInfo(formatMessage(pPattern, pArgs));
  }
  public void vlogInfo(ResourceBundle pBundle, String pKey, Object... pArgs) {
    if (isLoggingInfo()) logInfo(formatMessage(bundleString(pBundle, pKey), pArgs));
  }
  public void vlogDebug(String pPattern, Object... pArgs) {
    if (isLoggingDebug()) logDebug(formatMessage(pPattern, pArgs));
  }
  public void vlogDebug(Throwable pThrowable, String pPattern, Object... pArgs) {
    if (isLoggingDebug()) logDebug(formatMessage(pPattern, pArgs), pThrowable);
  }
  public void vlogTrace(String pPattern, Object... pArgs) {
    if (isLoggingTrace()) logTrace(formatMessage(pPattern, pArgs));
  }

  /** Detailed debug output: logged as a debug entry only when both debug and trace logging are on. */
  public void vlogDebugTrace(String pPattern, Object... pArgs) {
    if (isLoggingDebug() && isLoggingTrace()) logDebug(formatMessage(pPattern, pArgs));
  }

  /** @return the bundle's text for pKey, or the key itself when the bundle lacks it */
  static String bundleString(ResourceBundle pBundle, String pKey) {
    return pKey == null ? null : ResourceUtils.getMsgResource(pKey, null, pBundle);
  }

  /**
   * Formats pPattern with MessageFormat. A placeholder such as {1.contentId} or
   * {0.key,number} is first rewritten to refer to an extra argument holding that bean
   * property value of argument 1 (resp. 0). Without arguments the pattern is returned as is.
   */
  public static String formatMessage(String pPattern, Object... pArgs) {
    if (pPattern == null || pArgs == null || pArgs.length == 0) return pPattern;
    List<Object> args = new ArrayList<>(Arrays.asList(pArgs));
    // property values go after every index the pattern uses, so they never shadow one
    Matcher indexes = ARGUMENT_INDEX.matcher(pPattern);
    while (indexes.find()) {
      int index = Integer.parseInt(indexes.group(1));
      while (args.size() <= index) args.add(null);
    }
    StringBuilder pattern = new StringBuilder(pPattern.length());
    Matcher matcher = PROPERTY_PLACEHOLDER.matcher(pPattern);
    boolean quoted = false;
    int i = 0;
    while (i < pPattern.length()) {
      char c = pPattern.charAt(i);
      if (c == '\'') {
        quoted = !quoted;
      } else if (c == '{' && !quoted && matcher.region(i, pPattern.length()).lookingAt()) {
        int index = Integer.parseInt(matcher.group(1));
        Object value = index < pArgs.length
          ? readPropertyPath(pArgs[index], matcher.group(2).substring(1)) : null;
        args.add(value);
        pattern.append('{').append(args.size() - 1);
        i = matcher.end();
        continue;
      }
      pattern.append(c);
      i++;
    }
    try {
      return new MessageFormat(pattern.toString()).format(args.toArray());
    } catch (IllegalArgumentException e) {
      // a malformed pattern still gets logged, with its arguments appended
      return pPattern + " " + Arrays.deepToString(pArgs);
    }
  }

  /** Reads a dotted bean property path ("a.b") of pBean; null if any step is missing. */
  static Object readPropertyPath(Object pBean, String pPath) {
    try {
      return BeanUtils.getSubPropertyValue(pBean, pPath);
    } catch (ItemNotFoundException | RuntimeException e) {
      return null;
    }
  }
}
