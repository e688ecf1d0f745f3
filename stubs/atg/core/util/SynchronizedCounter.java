// Stand-in for the host platform's atg.core.util.SynchronizedCounter, written from this project's calls.
package atg.core.util;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

/** A thread-safe int counter. */
public class SynchronizedCounter implements Serializable {
  private static final long serialVersionUID = 1L;

  private final AtomicInteger mValue;

  public SynchronizedCounter(int pInitialValue) { mValue = new AtomicInteger(pInitialValue); }

  public int value() { return mValue.get(); }

  public void setValue(int pValue) { mValue.set(pValue); }

  /** Adds one and returns the new value. */
  public int increment() { return mValue.incrementAndGet(); }

  @Override
  public String toString() { return String.valueOf(mValue.get()); }
}
