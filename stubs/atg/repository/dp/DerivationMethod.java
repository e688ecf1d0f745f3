// Stand-in for the host platform's atg.repository.dp.DerivationMethod, written from this project's calls.
package atg.repository.dp;

import atg.repository.RepositoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Computes a derived property's value from the expressions of its derivation.
 */
public abstract class DerivationMethod {

  private Derivation mDerivation;

  public Derivation getDerivation() { return mDerivation; }
  public void setDerivation(Derivation pDerivation) { mDerivation = pDerivation; }

  /** Returns the derived value for pItem. */
  public abstract Object derivePropertyValue(RepositoryItem pItem);

  /** Evaluates the derivation's expressions for pItem, in order. */
  protected List<Object> evaluateExpressions(RepositoryItem pItem) {
    List<Object> values = new ArrayList<Object>();
    if (mDerivation != null) {
      for (Expression expression : mDerivation.getExpressionList())
        values.add(expression.evaluate(pItem));
    }
    return values;
  }

  /**
   * The keys to try for a locale key, most specific first: "en_US", then "en", then the
   * default key.
   */
  protected static List<Object> candidateKeys(Object pKey, String pDefaultKey) {
    List<Object> keys = new ArrayList<Object>();
    if (pKey != null) {
      Locale locale = (pKey instanceof Locale) ? (Locale) pKey : null;
      String text = (locale != null) ? locale.toString() : pKey.toString();
      keys.add(pKey);
      keys.add(text);
      for (int cut = text.lastIndexOf('_'); cut > 0; cut = text.lastIndexOf('_')) {
        text = text.substring(0, cut);
        keys.add(text);
        keys.add(new Locale(text));
      }
    }
    if (pDefaultKey != null)
      keys.add(pDefaultKey);
    return keys;
  }

  /** Returns the first non-null value of pMap under one of pKeys. */
  protected static Object lookUp(Map<?, ?> pMap, List<Object> pKeys) {
    for (Object key : pKeys) {
      Object value = pMap.get(key);
      if (value != null)
        return value;
    }
    return null;
  }
}
