// Stand-in for the host platform's atg.repository.dp.LanguageTranslation, written from this project's calls.
package atg.repository.dp;

import atg.repository.RepositoryItem;

import java.util.List;
import java.util.Map;

/**
 * Translates a value into the current language. The first expression gives the untranslated
 * value, the second a map from locale names (or Locales) to translations; a translation that
 * is an item gives the value of its translation property. With no translation for the key
 * service's locale (or its language, or the default key), the untranslated value is derived.
 */
public class LanguageTranslation extends DerivationMethod {

  private RepositoryKeyService mKeyService;
  private String mDefaultKey;
  private String mTranslationPropertyName;

  public RepositoryKeyService getKeyService() { return mKeyService; }
  public void setKeyService(RepositoryKeyService pKeyService) { mKeyService = pKeyService; }

  public String getDefaultKey() { return mDefaultKey; }
  public void setDefaultKey(String pDefaultKey) { mDefaultKey = pDefaultKey; }

  /** The property of translation items holding the translated value. */
  public String getTranslationPropertyName() { return mTranslationPropertyName; }
  public void setTranslationPropertyName(String pName) { mTranslationPropertyName = pName; }

  /** Takes over the settings and derivation of pOther. */
  public void setFrom(LanguageTranslation pOther) {
    setDerivation(pOther.getDerivation());
    setKeyService(pOther.getKeyService());
    setDefaultKey(pOther.getDefaultKey());
    setTranslationPropertyName(pOther.getTranslationPropertyName());
  }

  @Override
  public Object derivePropertyValue(RepositoryItem pItem) {
    List<Object> values = evaluateExpressions(pItem);
    Object untranslated = values.isEmpty() ? null : values.get(0);
    if (values.size() > 1 && values.get(1) instanceof Map) {
      RepositoryKeyService service = getKeyService();
      Object translation = lookUp((Map<?, ?>) values.get(1),
                                  candidateKeys((service == null) ? null : service.getRepositoryKey(), mDefaultKey));
      if (translation instanceof RepositoryItem && mTranslationPropertyName != null)
        translation = ((RepositoryItem) translation).getPropertyValue(mTranslationPropertyName);
      if (translation != null)
        return translation;
    }
    return untranslated;
  }
}
