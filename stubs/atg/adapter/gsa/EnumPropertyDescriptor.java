// Stand-in for the host platform's atg.adapter.gsa.EnumPropertyDescriptor, written from this project's calls.
package atg.adapter.gsa;

import atg.repository.RepositoryPropertyDescriptor;

import java.util.Arrays;

/**
 * A string property whose value is one of a fixed list of values (or null). A number given as
 * a value stands for the value at that position of the list.
 */
public class EnumPropertyDescriptor extends RepositoryPropertyDescriptor {

  private String[] mEnumeratedValues = new String[0];

  public EnumPropertyDescriptor(String pName, String[] pEnumeratedValues) {
    super(pName, String.class, pName);
    setEnumeratedValues(pEnumeratedValues);
  }

  public String[] getEnumeratedValues() { return mEnumeratedValues.clone(); }

  public void setEnumeratedValues(String[] pEnumeratedValues) {
    mEnumeratedValues = (pEnumeratedValues == null) ? new String[0] : pEnumeratedValues.clone();
  }

  @Override
  public Object convertValue(Object pValue) {
    if (pValue == null)
      return null;
    if (pValue instanceof Number) {
      int index = ((Number) pValue).intValue();
      if (index >= 0 && index < mEnumeratedValues.length)
        return mEnumeratedValues[index];
    }
    String text = pValue.toString();
    if (Arrays.asList(mEnumeratedValues).contains(text))
      return text;
    throw new IllegalArgumentException("Property " + getName() + " takes one of "
                                       + Arrays.toString(mEnumeratedValues) + ", not " + pValue);
  }
}
