// Stand-in for the host platform's atg.nucleus.logging.LoggingFormatter, written from this project's calls.
package atg.nucleus.logging;

/**
 * Gives a helper object the log and vlog methods of the ApplicationLogging it is built
 * with: levels and log entries are passed through to that logger, and the vlog methods
 * format their pattern first.
 */
public class LoggingFormatter extends LoggingSupport {
  private final ApplicationLogging mLogging;

  public LoggingFormatter(ApplicationLogging pLogging) {
    mLogging = pLogging != null ? pLogging : new LoggingSupport();
  }

  @Override public boolean isLoggingError() { return mLogging.isLoggingError(); }
  @Override public void setLoggingError(boolean pLogging) { mLogging.setLoggingError(pLogging); }
  @Override public boolean isLoggingWarning() { return mLogging.isLoggingWarning(); }
  @Override public void setLoggingWarning(boolean pLogging) { mLogging.setLoggingWarning(pLogging); }
  @Override public boolean isLoggingInfo() { return mLogging.isLoggingInfo(); }
  @Override public void setLoggingInfo(boolean pLogging) { mLogging.setLoggingInfo(pLogging); }
  @Override public boolean isLoggingDebug() { return mLogging.isLoggingDebug(); }
  @Override public void setLoggingDebug(boolean pLogging) { mLogging.setLoggingDebug(pLogging); }
  @Override public boolean isLoggingTrace() { return mLogging.isLoggingTrace(); }
  @Override public void setLoggingTrace(boolean pLogging) { mLogging.setLoggingTrace(pLogging); }

  @Override public void logError(String pMessage, Throwable pThrowable) { mLogging.logError(pMessage, pThrowable); }
  @Override public void logWarning(String pMessage, Throwable pThrowable) { mLogging.logWarning(pMessage, pThrowable); }
  @Override public void logInfo(String pMessage, Throwable pThrowable) { mLogging.logInfo(pMessage, pThrowable); }
  @Override public void logDebug(String pMessage, Throwable pThrowable) { mLogging.logDebug(pMessage, pThrowable); }
  @Override public void logTrace(String pMessage, Throwable pThrowable) { mLogging.logTrace(pMessage, pThrowable); }
}
