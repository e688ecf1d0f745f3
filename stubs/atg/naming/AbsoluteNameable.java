// Stand-in for the host platform's atg.naming.AbsoluteNameable, written from this project's calls.
package atg.naming;

/** An object that knows its absolute component path. */
public interface AbsoluteNameable {
  String getAbsoluteName();
}
