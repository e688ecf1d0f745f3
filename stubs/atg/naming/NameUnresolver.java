// Stand-in for the host platform's atg.naming.NameUnresolver, written from this project's calls.
package atg.naming;

/** Finds the absolute name under which a component is registered. */
public interface NameUnresolver {
  /** @return the absolute name of pComponent, or null if it is not registered */
  String unresolveName(Object pComponent);
}
