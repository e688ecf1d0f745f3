package atg.repository.search.indexing;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.dp.DerivationMethod;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dp.LanguageTranslation;
import atg.repository.dp.RepositoryKeyService;

import java.util.HashMap;
import java.util.Map;

/**
 * An extension of the {@link atg.repository.search.indexing.PropertyAccessorImpl}
 * that caches the RepositoryKeyService for multi-translation properties based on locale. 
 * This class is designed specifically for DocumentBuilder classes that process multiple locales in 
 * one request.  Otherwise, the PropertyAccessorImpl class should be sufficient.
 */
public class MultiTranslationPropertyAccessorImpl extends PropertyAccessorImpl  {

    public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/MultiTranslationPropertyAccessorImpl.java#3 $$Change: 1174377 $";

    /**
     * Returns the translation descriptor associated with a property.
     *
     * @param pContext  context for this indexing request.
     * @param pPropertyDescriptor property to get the translation descriptor.
     * @return the TranslationDescriptor
     */
    public IndexingLanguageTranslation getCachedContextTranslationDescriptor(Context pContext, DynamicPropertyDescriptor pPropertyDescriptor) {
        // get the IndexingLanguageTranslation cache
        Map map = (Map)pContext.getAttribute(getContextCacheKey());

        // If null, we haven't cached the information yet.
        if (map == null) {
            map = new HashMap();
            // The cache is stored in the request Context, so it lasts only as long as that
            // Context, and each accessor class uses its own key.
            pContext.setAttribute(getContextCacheKey(),map);
        }
        IndexingLanguageTranslation result = (IndexingLanguageTranslation)map.get(pPropertyDescriptor);
        // Only derived properties whose derivation method is a LanguageTranslation get an entry.
        // Others return null and are not cached, so the checks below are repeated on every call.
        if (result == null) {
            if (pPropertyDescriptor instanceof DerivedPropertyDescriptor) {
                DerivedPropertyDescriptor dpd = (DerivedPropertyDescriptor)pPropertyDescriptor;
                DerivationMethod dm = dpd.getDerivation().getDerivationMethod();
                if (dm instanceof LanguageTranslation) {
                    // The translation is copied so that setting the key service changes only the
                    // copy, not the property's own derivation method.
                    result = new IndexingLanguageTranslation((LanguageTranslation)dm);
                    // The key service reads the locale from the Context each time it is used, so
                    // one cached translation serves every locale processed in the request.
                    result.setKeyService(new ContextLocaleRepositoryKeyService(pContext));
                    map.put(pPropertyDescriptor,result);
                }
            }
        }
        return result;
    }


    /**
     * Inner class to return Context current document locale.
     */
    static class ContextLocaleRepositoryKeyService implements RepositoryKeyService {
        Context mContext;

        /**
         * pContext Context to interrogate for document locale.
         */
        ContextLocaleRepositoryKeyService(Context pContext) {
            mContext = pContext;
        }

        /**
         * return the key used to identify an item, which is the current document locale
         * @return the key used to identify an item, which is the current document locale
         */
        public Object getRepositoryKey() {
            // The locale is read on each call rather than captured at construction, so it follows
            // the Context as it moves between documents.
            return mContext.getCurrentDocumentLocale();
        }  //-- getRepositoryKey()

    }

    /**
     * Inner class used for derived property descriptor translated export.
     */
    protected static class IndexingLanguageTranslation extends LanguageTranslation {
        RepositoryKeyService mKeyService;
        /**
         * Create an IndexingLanguageTranslation copied from the given LanguageTranslation.
         * @param  pTranslationDescriptor the LanguageTranslation to copy from.
         */
        IndexingLanguageTranslation(LanguageTranslation pTranslationDescriptor) {
            setFrom(pTranslationDescriptor);
        }

        /**
         * Set the {@link atg.repository.dp.RepositoryKeyService} that is used
         * to map the repository items being currently indexed to Locales during property accessor
         * value translation operations.
         *
         * @param pKeyService  repository key service that knows how to map an item to a Locale
         */
        public void setKeyService(RepositoryKeyService pKeyService) {
            mKeyService = pKeyService;
        }

        /**
         * Get the RepositoryKeyService for this multi-translation
         * property.
         */
        @Override
        public RepositoryKeyService  getKeyService() {
            // Without an explicitly set key service, this falls back to the one inherited from
            // LanguageTranslation.
            if (mKeyService != null) {
                return mKeyService;
            }
            else {
                return super.getKeyService();
            }
        }
    } //-- class IndexingLanguageTranslation

    /**
     * Holds the context cache attribute key for accessing the attached cache object.
     */
    String mContextCacheKey;

    /**
     * Creates the cache key for this object instance.
     */
    public MultiTranslationPropertyAccessorImpl() {
        // getClass() returns the runtime class, so a subclass instance gets a different key and
        // never shares a cache entry with this class.
        mContextCacheKey = getClass().getName() + ".cache";
    }

    /**
     * Returns the cache key for accessing the context attribute.
     */
    public String getContextCacheKey() {
        return mContextCacheKey;
    }
}
