// Stand-in for the host platform's atg.nucleus.ServiceMap, written from this project's calls.
package atg.nucleus;

import java.util.LinkedHashMap;

/** A configurable map from names to components, kept in insertion order. */
public class ServiceMap extends LinkedHashMap<String, Object> {
  private static final long serialVersionUID = 1L;
}
