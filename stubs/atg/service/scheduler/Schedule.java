// Stand-in for the host platform's atg.service.scheduler.Schedule, written from this project's calls.
package atg.service.scheduler;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * When a job runs. A schedule answers the time of the next run; this stand-in supplies the
 * periodic kind, written as text like "every 30 seconds", "every 5 minutes", "every hour".
 */
public abstract class Schedule {
  static final Pattern sPeriodic = Pattern.compile(
    "every\\s+(\\d+)?\\s*(ms|msecs?|milliseconds?|s|secs?|seconds?|m|mins?|minutes?|h|hrs?|hours?|d|days?)");

  /**
   * The time (ms since the epoch) of the next run, or -1 if the schedule has no further run.
   * @param pLastJobTime the time of the previous run, or -1 before the first run
   * @param pCurrentTime the current time
   */
  public abstract long getNextJobTime(long pLastJobTime, long pCurrentTime);

  /** Parses a schedule text such as "every 30 seconds". */
  public static Schedule parse(String pText) {
    String text = (pText == null) ? "" : pText.trim().toLowerCase(Locale.ROOT);
    Matcher m = sPeriodic.matcher(text);
    if (!m.matches())
      throw new IllegalArgumentException("Unsupported schedule \"" + pText + "\"; expected e.g. \"every 30 seconds\"");
    long count = (m.group(1) == null) ? 1 : Long.parseLong(m.group(1));
    String unit = m.group(2);
    long unitMs;
    if (unit.startsWith("ms") || unit.startsWith("milli"))
      unitMs = 1L;
    else if (unit.startsWith("s"))
      unitMs = 1000L;
    else if (unit.startsWith("m"))
      unitMs = 60000L;
    else if (unit.startsWith("h"))
      unitMs = 3600000L;
    else
      unitMs = 86400000L;
    return new PeriodicSchedule(count * unitMs);
  }
}
