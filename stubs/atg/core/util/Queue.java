// Stand-in for the host platform's atg.core.util.Queue, written from this project's calls.
package atg.core.util;

import java.util.ArrayDeque;

/**
 * An unbounded, thread-safe FIFO queue. put never blocks; get waits until an element is
 * available.
 */
public class Queue {
  private final ArrayDeque<Object> mElements;

  /** pInitialCapacity only sizes the initial storage; the queue grows as needed. */
  public Queue(int pInitialCapacity) {
    mElements = new ArrayDeque<>(Math.max(1, pInitialCapacity));
  }

  /** Appends pElement (not null) and wakes a waiting get. */
  public synchronized void put(Object pElement) {
    if (pElement == null)
      throw new NullPointerException("Queue elements must not be null");
    mElements.addLast(pElement);
    notifyAll();
  }

  /**
   * Removes and returns the oldest element, waiting for one if the queue is empty. An interrupt
   * does not end the wait; the thread's interrupt status is restored once an element is returned.
   */
  public synchronized Object get() {
    boolean interrupted = false;
    while (mElements.isEmpty()) {
      try {
        wait();
      }
      catch (InterruptedException e) {
        interrupted = true;
      }
    }
    if (interrupted)
      Thread.currentThread().interrupt();
    return mElements.removeFirst();
  }

  public synchronized int size() { return mElements.size(); }

  public synchronized boolean isEmpty() { return mElements.isEmpty(); }
}
