// Stand-in for the host platform's atg.naming.NameContextElement, written from this project's calls.
package atg.naming;

/** An element of the component name space: it has a short name and an absolute path. */
public interface NameContextElement extends AbsoluteNameable {
  /** @return the last segment of the absolute name */
  String getName();
}
