// Stand-in for the host platform's atg.nucleus.DelayedResolver, written from this project's calls.
package atg.nucleus;

import atg.naming.NameResolver;

/**
 * A reference to a component by path that is looked up on first use rather than when it
 * is configured (so the component may be registered later).
 */
public class DelayedResolver<T> {
  private final NameResolver mResolver;
  private final String mPath;
  private T mComponent;

  /** Resolves pPath in the global Nucleus. */
  public DelayedResolver(String pPath) {
    this(null, pPath);
  }

  public DelayedResolver(NameResolver pResolver, String pPath) {
    mResolver = pResolver;
    mPath = pPath;
  }

  public String getPath() {
    return mPath;
  }

  /** @return the component, resolved on the first call that finds it */
  @SuppressWarnings("unchecked")
  public synchronized T getComponent() {
    if (mComponent == null) {
      NameResolver resolver = mResolver != null ? mResolver : Nucleus.getGlobalNucleus();
      mComponent = (T) resolver.resolveName(mPath);
    }
    return mComponent;
  }

  @Override
  public String toString() {
    return "DelayedResolver[" + mPath + "]";
  }
}
