// Stand-in for the host platform's atg.nucleus.DelayedResolver, written from this project's calls.
package atg.nucleus;

/**
 * A reference to a component by path that is looked up in the global Nucleus on first use
 * rather than when it is configured (so the component may be registered later).
 */
public class DelayedResolver<T> {
  private final String mPath;
  private T mComponent;

  public DelayedResolver(String pPath) {
    mPath = pPath;
  }

  /** The component path; log messages read it as property "path". */
  public String getPath() {
    return mPath;
  }

  /** @return the component, resolved on the first call that finds it */
  @SuppressWarnings("unchecked")
  public synchronized T getComponent() {
    if (mComponent == null) mComponent = (T) Nucleus.getGlobalNucleus().resolveName(mPath);
    return mComponent;
  }

  @Override
  public String toString() {
    return "DelayedResolver[" + mPath + "]";
  }
}
