// Stand-in for the host platform's atg.service.perfmonitor.PerformanceMonitor, written from this project's calls.
package atg.service.perfmonitor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;

/**
 * Tracks nested operations per thread. While enabled, startOperation pushes an operation on the
 * thread's stack and endOperation pops it, checking that operations end in the order they
 * started. Disabled by default, in which case nothing is pushed.
 */
public class PerformanceMonitor {
  static final class Operation {
    final String mName;
    final String mParameter;

    Operation(String pName, String pParameter) {
      mName = pName;
      mParameter = pParameter;
    }

    String key() {
      return (mParameter == null) ? String.valueOf(mName) : mName + ": " + mParameter;
    }
  }

  static volatile boolean sEnabled;
  static final ThreadLocal<Deque<Operation>> sStacks = ThreadLocal.withInitial(ArrayDeque::new);

  public static boolean isEnabled() {
    return sEnabled;
  }

  /** Turning the monitor off clears the calling thread's open operations. */
  public static void setEnabled(boolean pEnabled) {
    sEnabled = pEnabled;
    if (!pEnabled)
      sStacks.remove();
  }

  public static void startOperation(String pName, String pParameter) {
    if (sEnabled)
      sStacks.get().push(new Operation(pName, pParameter));
  }

  /** Ends the operation most recently started on this thread, if any. */
  public static void endOperation() {
    sStacks.get().poll();
  }

  /**
   * Ends the named operation, which must be the one most recently started on this thread. If it
   * is deeper in the stack, the operations started after it (never ended) are discarded, it is
   * ended, and the mismatch is reported; if it was never started, the stack is left alone.
   */
  public static void endOperation(String pName, String pParameter) throws PerfStackMismatchException {
    Deque<Operation> stack = sStacks.get();
    Operation op = stack.peek();
    if (op == null) {
      if (sEnabled)
        throw new PerfStackMismatchException("endOperation(" + pName + ", " + pParameter + ") with no started operation");
      return;
    }
    if (matches(op, pName, pParameter)) {
      stack.pop();
      return;
    }
    boolean started = false;
    for (Operation cur : stack) {
      if (matches(cur, pName, pParameter)) {
        started = true;
        break;
      }
    }
    StringBuilder discarded = new StringBuilder();
    if (started) {
      Operation cur;
      while (!matches(cur = stack.pop(), pName, pParameter))
        discarded.append(" [").append(cur.key()).append(']');
    }
    throw new PerfStackMismatchException("endOperation(" + pName + ", " + pParameter + ") does not match the started operation "
                                         + op.key() + (started ? "; discarded unended" + discarded : ""));
  }

  static boolean matches(Operation pOp, String pName, String pParameter) {
    return Objects.equals(pOp.mName, pName) && Objects.equals(pOp.mParameter, pParameter);
  }
}
