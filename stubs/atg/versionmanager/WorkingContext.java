// Stand-in for the host platform's atg.versionmanager.WorkingContext, written from this project's calls.
package atg.versionmanager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;

/** Each thread's stack of development lines; the top one is the current line. */
public final class WorkingContext {
  private static final ThreadLocal<Deque<DevelopmentLine>> sLines = ThreadLocal.withInitial(ArrayDeque::new);

  public static DevelopmentLine getCurrentDevelopmentLine() {
    return sLines.get().peek();
  }

  public static void pushDevelopmentLine(DevelopmentLine pLine) {
    sLines.get().push(Objects.requireNonNull(pLine, "development line"));
  }

  /** Removes and returns the current line, or null when the stack is empty. */
  public static DevelopmentLine popDevelopmentLine() {
    return sLines.get().poll();
  }
}
