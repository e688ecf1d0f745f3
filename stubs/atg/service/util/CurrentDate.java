// Stand-in for the host platform's atg.service.util.CurrentDate, written from this project's calls.
package atg.service.util;

/** Tells the current time; a component so that the time source can be shared and configured. */
public class CurrentDate {
  /** The current time in milliseconds since the epoch. */
  public long getTime() {
    return System.currentTimeMillis();
  }
}
