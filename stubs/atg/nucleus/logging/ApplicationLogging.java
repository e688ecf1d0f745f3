// Stand-in for the host platform's atg.nucleus.logging.ApplicationLogging, written from this project's calls.
package atg.nucleus.logging;

/** The logging interface that components hand to helper objects. */
public interface ApplicationLogging {
  boolean isLoggingError();
  void setLoggingError(boolean pLogging);
  boolean isLoggingWarning();
  void setLoggingWarning(boolean pLogging);
  boolean isLoggingInfo();
  void setLoggingInfo(boolean pLogging);
  boolean isLoggingDebug();
  void setLoggingDebug(boolean pLogging);
  boolean isLoggingTrace();
  void setLoggingTrace(boolean pLogging);

  void logError(String pMessage);
  void logError(Throwable pThrowable);
  void logError(String pMessage, Throwable pThrowable);
  void logWarning(String pMessage);
  void logWarning(Throwable pThrowable);
  void logWarning(String pMessage, Throwable pThrowable);
  void logInfo(String pMessage);
  /**
   * Unlike the platform's ApplicationLogging, this stub declares no logInfo(Throwable), so a call
   * with only a Throwable at info level does not compile against it.
   */
  void logInfo(String pMessage, Throwable pThrowable);
  void logDebug(String pMessage);
  void logDebug(Throwable pThrowable);
  void logDebug(String pMessage, Throwable pThrowable);
  void logTrace(String pMessage);
  void logTrace(String pMessage, Throwable pThrowable);
}
