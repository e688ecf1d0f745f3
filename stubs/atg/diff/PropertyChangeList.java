// Stand-in for the host platform's atg.diff.PropertyChangeList, written from this project's calls.
package atg.diff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The names of the properties that differ between two objects, in the order found. */
public class PropertyChangeList {
  private final List<String> mPropertyNames = new ArrayList<>();

  public void addPropertyName(String pName) {
    if (!mPropertyNames.contains(pName))
      mPropertyNames.add(pName);
  }

  public List<String> getPropertyNames() {
    return Collections.unmodifiableList(mPropertyNames);
  }

  @Override
  public String toString() {
    return "PropertyChangeList" + mPropertyNames;
  }
}
