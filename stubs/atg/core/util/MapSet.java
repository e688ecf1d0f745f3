// Stand-in for the host platform's atg.core.util.MapSet, written from this project's calls.
package atg.core.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

/**
 * A Set kept as the key set of a given Map, so it has that map's properties (ordering,
 * concurrency): a ConcurrentHashMap gives a thread-safe set.
 */
public class MapSet<E> extends AbstractSet<E> implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Map<E, Boolean> mMap;

  /** Uses pMap to hold the elements; keys already in it are members. */
  @SuppressWarnings("unchecked")
  public MapSet(Map pMap) {
    mMap = pMap;
  }

  @Override
  public boolean add(E pElement) { return mMap.put(pElement, Boolean.TRUE) == null; }

  @Override
  public boolean remove(Object pElement) { return mMap.remove(pElement) != null; }

  @Override
  public boolean contains(Object pElement) { return mMap.containsKey(pElement); }

  @Override
  public Iterator<E> iterator() { return mMap.keySet().iterator(); }

  @Override
  public int size() { return mMap.size(); }

  @Override
  public void clear() { mMap.clear(); }
}
