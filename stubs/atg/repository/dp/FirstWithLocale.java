// Stand-in for the host platform's atg.repository.dp.FirstWithLocale, written from this project's calls.
package atg.repository.dp;

import atg.repository.RepositoryItem;

import java.util.List;
import java.util.Map;

/**
 * Picks the value for the current locale. The expressions give maps from locale names (or
 * Locales) to values; the first value found, trying the key service's locale ("fr_CA"), its
 * language ("fr") and then the default key, in each expression in turn, is the derived value.
 */
public class FirstWithLocale extends DerivationMethod {

  private RepositoryKeyService mKeyService;
  private String mDefaultKey;

  public RepositoryKeyService getKeyService() { return mKeyService; }
  public void setKeyService(RepositoryKeyService pKeyService) { mKeyService = pKeyService; }

  /** The key used when no value exists for the locale. */
  public String getDefaultKey() { return mDefaultKey; }
  public void setDefaultKey(String pDefaultKey) { mDefaultKey = pDefaultKey; }

  /** Takes over the settings and derivation of pOther. */
  public void setFrom(FirstWithLocale pOther) {
    setDerivation(pOther.getDerivation());
    setKeyService(pOther.getKeyService());
    setDefaultKey(pOther.getDefaultKey());
  }

  @Override
  public Object derivePropertyValue(RepositoryItem pItem) {
    RepositoryKeyService service = getKeyService();
    List<Object> keys = candidateKeys((service == null) ? null : service.getRepositoryKey(), mDefaultKey);
    List<Object> values = evaluateExpressions(pItem);
    for (Object key : keys) {
      for (Object value : values) {
        if (value instanceof Map) {
          Object found = ((Map<?, ?>) value).get(key);
          if (found != null)
            return found;
        }
      }
    }
    return null;
  }
}
