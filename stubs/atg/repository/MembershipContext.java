// Stand-in for the host platform's atg.repository.MembershipContext, written from this project's calls.
package atg.repository;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A context (site) that repository items can belong to. Each thread keeps a stack of context
 * sets; while one is pushed, views of item descriptors that have a context membership property
 * return only the items that belong to at least one of the top set's contexts.
 */
public class MembershipContext {

  private static final ThreadLocal<Deque<Set<MembershipContext>>> sStack =
    ThreadLocal.withInitial(ArrayDeque::new);

  private final String mId;

  public MembershipContext(String pId) {
    mId = pId;
  }

  public String getId() { return mId; }

  /** Pushes a set of contexts onto this thread's stack. */
  public static void pushMembershipContexts(Collection<MembershipContext> pContexts) {
    sStack.get().push(Collections.unmodifiableSet(new LinkedHashSet<MembershipContext>(pContexts)));
  }

  /** Pops the top set of contexts of this thread's stack and returns it; null if it is empty. */
  public static Collection<MembershipContext> popMembershipContexts() {
    return sStack.get().poll();
  }

  /** Returns the top set of contexts of this thread's stack; null if it is empty. */
  public static Set<MembershipContext> getCurrentMembershipContexts() {
    return sStack.get().peek();
  }

  @Override
  public boolean equals(Object pOther) {
    return (pOther instanceof MembershipContext)
      && String.valueOf(mId).equals(String.valueOf(((MembershipContext) pOther).mId));
  }

  @Override
  public int hashCode() {
    return String.valueOf(mId).hashCode();
  }

  @Override
  public String toString() {
    return "MembershipContext[" + mId + "]";
  }
}
