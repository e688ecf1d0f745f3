// Stand-in for the host platform's atg.nucleus.logging.ClassLoggingFactory, written from this project's calls.
package atg.nucleus.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Hands out one logger per class, identified by the class name. */
public class ClassLoggingFactory {
  private static final ClassLoggingFactory sFactory = new ClassLoggingFactory();

  private final Map<String, ApplicationLogging> mLoggers = new ConcurrentHashMap<>();

  public static ClassLoggingFactory getFactory() {
    return sFactory;
  }

  /** @return the logger of pClass; the same instance on every call, so level settings stick */
  public ApplicationLogging getLoggerForClass(Class<?> pClass) {
    return mLoggers.computeIfAbsent(pClass.getName(), LoggingSupport::new);
  }
}
