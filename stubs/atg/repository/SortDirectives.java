// Stand-in for the host platform's atg.repository.SortDirectives, written from this project's calls.
package atg.repository;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered sort directives of a query; the first one sorts first.
 */
public class SortDirectives {

  private final List<SortDirective> mDirectives = new ArrayList<SortDirective>();

  public void addDirective(SortDirective pDirective) {
    mDirectives.add(pDirective);
  }

  public SortDirective[] getDirectives() {
    return mDirectives.toArray(new SortDirective[mDirectives.size()]);
  }

  @Override
  public String toString() {
    return mDirectives.toString();
  }
}
