// Stand-in for the host platform's atg.naming.NameResolver, written from this project's calls.
package atg.naming;

/** Looks up a component by its (absolute or relative) name. */
public interface NameResolver {
  /** @return the component named pName, or null if there is none */
  Object resolveName(String pName);
}
