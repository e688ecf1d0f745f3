/*
 * Describes one property that the indexing code writes out for an item, and turns the item's raw
 * values into output strings. The main path is applySummarizationAndFormatting. For a composed
 * property it first pulls values that other properties cached in the Context, then runs the
 * configured filters and the formatter with its translation lookup, then adds locale-specific
 * prefixes and suffixes, changing the ValueAndSecurity objects in place. Properties with output
 * property infos store their results in a Context attribute map keyed by the OutputProperty
 * instance; composed properties read that map and postWriteNotify clears it, so sources must be
 * processed before the composed property within one write. Locale-dependent lookups prefer the
 * property's own locale over the context's document locale.
 */
package atg.repository.search.indexing.specifier;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.search.config.Translate;
import atg.repository.search.indexing.AdditionalPropertiesMapPropertyAccessor;
import atg.repository.search.indexing.Context;
import atg.repository.search.indexing.IndexingConstants;
import atg.repository.search.indexing.PropertyAccessor;
import atg.repository.search.indexing.PropertyFormatter;
import atg.repository.search.indexing.PropertyValuesFilter;
import atg.repository.search.indexing.ValueAndSecurity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements Cloneable so createCopy can use Object.clone. It defines no equals or hashCode, so
 * instances compare by identity, and the cached-value map relies on that.
 */
public class OutputProperty implements IndexingConstants, Cloneable {

    public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/specifier/OutputProperty.java#4 $$Change: 1179550 $";
    /**
     * Context attribute name for a map from OutputProperty to its accumulated output values; the
     * map lives until postWriteNotify removes it.
     */
    public static final String ATG_CACHED_OUTPUT_VALUE_MAP = "atg.cachedOutputValueMap";
    String mOutputName, mPropertyName, mSubtypeName, mDefaultValue;
    SecurityConstraints mSecurityConstraints;
    /**
     * mComposed marks a property whose values come from the cached outputs of its source
     * properties instead of from its own input.
     */
    boolean mSuppress, mComposed, mOutputNameFromConfig;
    String[] mOutputProperties;
    /**
     * A non-null collection makes applySummarizationAndFormatting cache this property's final
     * values in the Context, where composed properties can read them.
     */
    Collection<OutputPropertyInfo> mOutputPropertyInfos;
    Map<String, String> mPrefixes, mSuffixes;
    /**
     * Keyed first by a locale string or "default", then by formatted value or "default". It starts
     * empty, so until configured every translate lookup misses and values pass through unchanged.
     */
    Map<String, Map<String, Translate>> mTranslations = new HashMap<String, Map<String, Translate>>();
    /**
     * Sources whose cached values a composed property collects, read in this list's order.
     */
    List<OutputProperty> mOutputPropertySources;
    PropertyTypeEnum mPropertyType;
    /**
     * Primitive flags: their Boolean setters turn null into false.
     */
    boolean mStoreAsDocset, mStoreAsMetaIndex, mStoreAsCollection, mUseForHash;
    /**
     * Boxed so that null can stand for not configured; the getters return null as is, unlike the
     * primitive flags.
     */
    private Boolean mIsDimension, mTextSearchable, mWildcardSearchable;
    boolean mSplitMulti;
    String mFilterNames, mFormatterName, mPropertyAccessorName;
    RepositoryItemDescriptor mParentSubtypeItemDescriptor;
    PropertyFormatter mFormatter;
    PropertyValuesFilter[] mFilters;
    PropertyAccessor mPropertyAccessor;
    boolean mNonRepositoryProperty;
    Locale mLocale;
    String mDisplayNameResource;
    /**
     * Filled by getSourcePropertyPath on first use; later changes to the property name or parent
     * do not update it.
     */
    String mSourcePropertyPath;

    /**    
     * These are the parts of the source property path after splitting it
     * on '.', each part trimmed. If the property path is just the property name,
     * there will be one element in this array. For example, if the path
     * is 'a.b.c', then there will be 3 parts, 'a', 'b', 'c'.
     */
    volatile String[] mSourcePropertyPathParts;

    /**    
     * Whether this property is a rollup key.
     */
    private Boolean mRollupKey;

    /**
     * Reversible property value filters.
     */
    PropertyValuesFilter.ReversiblePropertyValuesFilter[] mReversibleFilters;
    
    /**
     * The multi-select type of this property, kept as a string.
     */
    private String mMultiselectType;

    /**
     * The range comparison type of this property.
     */
    private String mRangeComparisonType;

    /**
     * Kind of write reported to postWriteNotify.
     */
    public static enum ProcessNotifyType {
        /**
         * postWriteNotify treats either value the same way.
         */
        META,
        TEXT;
    }
    
    public String getDefaultValue() {
        return mDefaultValue;
    }
    
    public void setDefaultValue(String pDefaultValue) {
        mDefaultValue = pDefaultValue;
    }

    /**
     * The property's own locale wins, and the context's current document locale is only a
     * fallback; the result can still be null.
     */
    protected Locale getLocaleForContext(Context pContext) {
        Locale locale = getLocale();
        if (locale == null && pContext != null) locale = pContext.getCurrentDocumentLocale();
        return locale;
    }

    public void setPrefixes(Map<String, String> pMap) {
        mPrefixes = pMap;
    }

    public Map<String, String> getPrefixes() {
        return mPrefixes;
    }

    public void setSuffixes(Map<String, String> pMap) {
        mSuffixes = pMap;
    }

    public Map<String, String> getSuffixess() {
        return mSuffixes;
    }

    public void setTranslations(Map<String, Map<String, Translate>> pMap) {
        mTranslations = pMap;
    }

    public Map<String, Map<String, Translate>> getTranslations() {
        return mTranslations;
    }

    /**
     * The key is Locale.toString, e.g. "en_US". There is no fallback to the language alone, so a
     * map holding only "en" falls through to its "default" entry. Returns null when the map is
     * null or neither key exists.
     */
    protected String getMapValueForLocale(Context pContext, Map<String, String> pMap) {
        String res = null;
        if (pMap != null) {

            Locale locale = getLocaleForContext(pContext);

            if (locale != null) res = pMap.get(locale.toString());

            if (res == null) res = pMap.get("default");
        }
        return res;
    }

    public String getPrefixForLocale(Context pContext) {
        return getMapValueForLocale(pContext, mPrefixes);
    }

    public String getSuffixForLocale(Context pContext) {
        return getMapValueForLocale(pContext, mSuffixes);
    }

    public void setPropertyType(PropertyTypeEnum pPropertyType) {
        // Null becomes PROP_TYPE_UNKNOWN, which format treats as a request for formatText instead
        // of formatMeta.
        if (pPropertyType == null) pPropertyType = PROP_TYPE_UNKNOWN;
        mPropertyType = pPropertyType;
    }

    public PropertyTypeEnum getPropertyType() {
        return mPropertyType;
    }

    public String getPropertyTypeAsString() {
        return getStringFromPropertyType(getPropertyType());
    }

    public boolean getShouldWritePropertyType() {
        // Any type other than IGNORE, including an unset null type, counts as writable.
        return PropertyTypeEnum.IGNORE != getPropertyType();
    }

    public void setPropertyName(String pPropertyName) {
        mPropertyName = pPropertyName;
    }

    public String getPropertyName() {
        return mPropertyName;
    }

    /**
     * The path of this property's source value. If there is no parent specifier
     * that's just the name of the property, but if the parent has an absolute
     * property path, then that path is prepended too.
     */
    public String getSourcePropertyPath() {
        // The computed path is kept, so set the property name and parent specifier before the
        // first call. Example: parent absolute path "sku" and property name "color" give
        // "sku.color"; with no parent, or a parent without a path, the result is just "color".
        if (mSourcePropertyPath != null) return mSourcePropertyPath;

        if (getParentSpecifier() != null && getParentSpecifier().getAbsolutePropertyPath() != null) mSourcePropertyPath = getParentSpecifier().getAbsolutePropertyPath() + "." + getPropertyName();
        else mSourcePropertyPath = getPropertyName();

        return mSourcePropertyPath;
    }
    
    /**    
     * Returns the source property path split at '.', with each part trimmed.
     * The result is cached.
     */
    public String[] getSourcePropertyPathParts() {
        // The volatile field is assigned only after every part is trimmed, so a reader never sees
        // a half-built array. Two threads passing this check together each build an equal array,
        // and the last write is kept.
        if (mSourcePropertyPathParts != null) return mSourcePropertyPathParts;
        
        synchronized (this) {
            String[] parts = StringUtils.splitStringAtCharacter(getSourcePropertyPath(), '.');
            for (int i = 0; i < parts.length; i++) {
                parts[i] = parts[i].trim();
            }
            mSourcePropertyPathParts = parts;
        }
        
        return mSourcePropertyPathParts;
    }


    public void setPropertyAccessorName(String pPropertyAccessorName) {
        mPropertyAccessorName = pPropertyAccessorName;
    }

    public String getPropertyAccessorName() {
        return mPropertyAccessorName;
    }

    public void setLocale(Locale pLocale) {
        mLocale = pLocale;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public void setPropertyAccessor(PropertyAccessor pPropertyAccessor) {
        mPropertyAccessor = pPropertyAccessor;
    }

    public PropertyAccessor getPropertyAccessor() {
        return mPropertyAccessor;
    }

    public boolean getHasGenerativePropertyAccessor() {
        PropertyAccessor accessor = getPropertyAccessor();
        // True only for an AdditionalPropertiesMapPropertyAccessor or a subclass; a null accessor
        // gives false.
        return accessor instanceof AdditionalPropertiesMapPropertyAccessor;
    }

    public void setOutputName(String pOutputName) {
        mOutputName = pOutputName;
    }

    public String getOutputName() {
        return mOutputName;
    }

    public void setOutputNameFromConfig(String pOutputName) {
        // A null or empty name marks the output name as not from config, so getMetaOutputName will
        // still append the subtype name.
        setOutputNameIsFromConfig(!StringUtils.isEmpty(pOutputName));
        setOutputName(pOutputName);
    }

    public boolean getOutputNameIsFromConfig() {
        return mOutputNameFromConfig;
    }

    public void setOutputNameIsFromConfig(boolean pFromConfig) {
        mOutputNameFromConfig = pFromConfig;
    }

    /**
     * The output name used in the meta item. If the output name came from the
     * config then it is used as is, otherwise the subtype name, if any, is
     * appended to it.
     */
    public String getMetaOutputName() {
        String propertyName = getOutputName();

        // Example: output name "price" with subtype "sale", not from config, gives "price.sale". A
        // configured name or an empty subtype leaves "price".
        if (!getOutputNameIsFromConfig() && !StringUtils.isEmpty(getSubtypeName()))
        {
            propertyName += "." + getSubtypeName();
        }

        return propertyName;
    }

    public void setSecurityConstraints(SecurityConstraints pSecurityConstraints) {
        mSecurityConstraints = pSecurityConstraints;
    }

    public SecurityConstraints getSecurityConstraints() {
        return mSecurityConstraints;
    }

    public void setSubtypeName(String pSubtypeName) {
        mSubtypeName = pSubtypeName;
    }

    public String getSubtypeName() {
        return mSubtypeName;
    }

    public void setDimension(Boolean pIsDimension) {
        mIsDimension = pIsDimension;
    }

    public Boolean isDimension() {
        return mIsDimension;
    }

    public void setRollupKey(Boolean pRollupKey) {
        mRollupKey = pRollupKey;
    }

    public Boolean isRollupKey() {
        return mRollupKey;
    }

    public Boolean isTextSearchable() {
        return mTextSearchable;
    }

    public void setTextSearchable(Boolean pTextSearchable) {
        mTextSearchable = pTextSearchable;
    }

    public Boolean isWildcardSearchable() {
        return mWildcardSearchable;
    }

    public void setWildcardSearchable(Boolean pWildcardSearchable) {
        mWildcardSearchable = pWildcardSearchable;
    }

    public void setStoreAsDocset(Boolean pStoreAsDocset) {
        // Null is stored as false; the other Boolean-to-boolean setters below follow the same
        // rule.
        mStoreAsDocset = pStoreAsDocset != null ? pStoreAsDocset : false;
    }

    public boolean isStoreAsDocset() {
        return mStoreAsDocset;
    }

    public void setStoreAsMetaIndex(Boolean pStoreAsMetaIndex) {
        mStoreAsMetaIndex = pStoreAsMetaIndex != null ? pStoreAsMetaIndex : false;
    }

    public boolean isStoreAsMetaIndex() {
        return mStoreAsMetaIndex;
    }

    public void setStoreAsCollection(Boolean pStoreAsCollection) {
        mStoreAsCollection = pStoreAsCollection != null ? pStoreAsCollection : false;
    }

    public boolean isStoreAsCollection() {
        return mStoreAsCollection;
    }

    public void setUseForHash(Boolean pUseForHash) {
        mUseForHash = pUseForHash != null ? pUseForHash : false;
    }

    public boolean isUseForHash() {
        return mUseForHash;
    }

    public boolean isSummarizeMultipleInstances() {
        // Any non-null filter array counts, even an empty one, and so does being composed.
        return mFilters != null || isComposedProperty();
    }

    public void setSplitMulti(boolean pSplitMulti) {
        mSplitMulti = pSplitMulti;
    }

    public boolean isSplitMulti() {
        return mSplitMulti;
    }

    public void setParentSubtypeItemDescriptor(RepositoryItemDescriptor pParentSubtypeItemDescriptor) {
        mParentSubtypeItemDescriptor = pParentSubtypeItemDescriptor;
    }

    public RepositoryItemDescriptor getParentSubtypeItemDescriptor() {
        return mParentSubtypeItemDescriptor;
    }

    public void setFilterNames(String pFilterNames) {
        mFilterNames = pFilterNames;
    }

    public String getFilterNames() {
        return mFilterNames;
    }

    public void setFilters(PropertyValuesFilter[] pFilters) {
        // Set filters only through this method, because it also rebuilds mReversibleFilters. That
        // field holds the reversible filters in the same order, or null when there are none.
        mFilters = pFilters;

        if (pFilters == null || pFilters.length == 0) mReversibleFilters = null;
        else {
            List<PropertyValuesFilter.ReversiblePropertyValuesFilter> listReversible = new ArrayList<PropertyValuesFilter.ReversiblePropertyValuesFilter>();
            for (PropertyValuesFilter filterCur : pFilters) {
                if (filterCur instanceof PropertyValuesFilter.ReversiblePropertyValuesFilter) {
                    listReversible.add((PropertyValuesFilter.ReversiblePropertyValuesFilter) filterCur);
                }
            }

            if (listReversible.size() == 0) mReversibleFilters = null;
            else {
                mReversibleFilters = listReversible.toArray(new PropertyValuesFilter.ReversiblePropertyValuesFilter[0]);
            }
        }
    }

    public PropertyValuesFilter[] getFilters() {
        return mFilters;
    }

    public PropertyValuesFilter.ReversiblePropertyValuesFilter[] getReversibleFilters() {
        return mReversibleFilters;
    }

    public void setFormatterName(String pFormatterName) {
        mFormatterName = pFormatterName;
    }

    public String getFormatterName() {
        return mFormatterName;
    }

    public PropertyFormatter getFormatter() {
        return mFormatter;
    }

    public void setFormatter(PropertyFormatter pFormatter) {
        mFormatter = pFormatter;
    }

    public void setNonRepositoryProperty(Boolean pNonRepositoryProperty) {
        mNonRepositoryProperty = pNonRepositoryProperty != null ? pNonRepositoryProperty : false;
    }

    public boolean isNonRepositoryProperty() {
        return mNonRepositoryProperty;
    }

    public String getDisplayNameResource() {
        return mDisplayNameResource;
    }

    public void setDisplayNameResource(String pDisplayNameResource) {
        mDisplayNameResource = pDisplayNameResource;
    }

    public void setMultiselectType(String pMultiselectType) {
        mMultiselectType = pMultiselectType;
    }

    public String getMultiselectType() {
        return mMultiselectType;
    }

    public void setRangeComparisonType(String pRangeComparisonType) {
        mRangeComparisonType = pRangeComparisonType;
    }

    public String getRangeComparisonType() {
        return mRangeComparisonType;
    }

    /**
     * Defaults to true, unlike the primitive flags above, which default to false.
     */
    private boolean mAutogenDimensionValues = true;

    public void setAutogenDimensionValues(boolean pAutogenDimensionValues) {
        this.mAutogenDimensionValues = pAutogenDimensionValues;
    }

    public boolean isAutogenDimensionValues() {
        return this.mAutogenDimensionValues;
    }

    private OutputItemSpecifier mParentSpecifier;

    public void setParentSpecifier(OutputItemSpecifier pParentSpecifier) {
        this.mParentSpecifier = pParentSpecifier;
    }

    public OutputItemSpecifier getParentSpecifier() {
        return this.mParentSpecifier;
    }

    private DynamicPropertyDescriptor mPropertyDescriptor;

    public void setPropertyDescriptor(DynamicPropertyDescriptor pPropertyDescriptor) {
        this.mPropertyDescriptor = pPropertyDescriptor;
    }

    public DynamicPropertyDescriptor getPropertyDescriptor() {
        return this.mPropertyDescriptor;
    }

    public void setSuppress(boolean pSuppress) {
        this.mSuppress = pSuppress;
    }

    public boolean isSuppress() {
        return this.mSuppress;
    }

    public void setOutputProperties(String[] pOutputProperties) {
        this.mOutputProperties = pOutputProperties;
    }

    public String[] getOutputProperties() {
        return this.mOutputProperties;
    }

    public boolean isComposedProperty() {
        return this.mComposed;
    }

    public void setComposedProperty(boolean pComposed) {
        this.mComposed = pComposed;
    }

    public Collection<OutputPropertyInfo> getOutputPropertyInfos() {
        return this.mOutputPropertyInfos;
    }

    public void setOutputPropertyInfos(Collection<OutputPropertyInfo> pOutputPropertyInfos) {
        this.mOutputPropertyInfos = pOutputPropertyInfos;
    }

    /**
     * Sets the source OutputProperties that are used to create this composed OutputProperty.
     */
    public void setOutputPropertySources(List<OutputProperty> pSources) {
        mOutputPropertySources = pSources;
    }

    /**
     * @return a list of OutputProperties that are used to create this composed OutputProperty.
     */
    public List<OutputProperty> getOutputPropertySources() {
        return mOutputPropertySources;
    }
    
    public void postWriteNotify(ProcessNotifyType pNotifyType, Context pContext) {
        // Drops the whole cached-value map for every property sharing this Context, not just this
        // one, whatever the notify type. Composed properties summarized after this find no cached
        // values.
        pContext.removeAttribute(ATG_CACHED_OUTPUT_VALUE_MAP);
    }

    public void addCachedOutputValue(Context pContext, ValueAndSecurity[] pOuputValues) {
        // A null array adds nothing and does not create the map.
        if (pOuputValues != null) {
            @SuppressWarnings("unchecked")
            Map<OutputProperty, List<ValueAndSecurity>> cachedOutputValueMap = (Map<OutputProperty, List<ValueAndSecurity>>) pContext.getAttribute(ATG_CACHED_OUTPUT_VALUE_MAP);
            if (cachedOutputValueMap == null) {
                cachedOutputValueMap = new HashMap<OutputProperty, List<ValueAndSecurity>>();
                pContext.setAttribute(ATG_CACHED_OUTPUT_VALUE_MAP, cachedOutputValueMap);
            }
            // The cast holds because the only lists stored here are the LinkedLists created below.
            // The key is this instance by identity, so a copy made with createCopy gets its own
            // list.
            LinkedList<ValueAndSecurity> cachedOutputValues = (LinkedList<ValueAndSecurity>) cachedOutputValueMap.get(this);
            if (cachedOutputValues == null) {
                cachedOutputValues = new LinkedList<ValueAndSecurity>();
                cachedOutputValueMap.put(this, cachedOutputValues);
            }

            // Values accumulate across calls in arrival order until postWriteNotify clears them.
            for (ValueAndSecurity vas : pOuputValues)
                cachedOutputValues.addLast(vas);
        }
    }

    /**
     * Returns a property type constant from a given string.
     */
    public static PropertyTypeEnum getPropertyTypeFromString(String pType) {
        return PropertyTypeEnum.getEnumFromString(pType);
    }

    /**
     * Returns the string form of a property type.
     */
    public static String getStringFromPropertyType(PropertyTypeEnum pType) {
        // Uses the enum's own toString, the same form getPropertyTypeAsString returns.
        return pType.toString();
    }

    @Override
    public String toString() {
        // Optional fields appear only when set or true, keeping the text short. The filters array
        // prints with Java's default array toString, not its elements.
        StringBuffer strbuf = new StringBuffer(getClass().getName());
        strbuf.append("[");
        strbuf.append("propertyName=").append(getPropertyName());
        if (getOutputName() != null) strbuf.append(",outputName=").append(getOutputName());
        strbuf.append(",outputNameFromConfig=").append(getOutputNameIsFromConfig());
        if (getSubtypeName() != null) strbuf.append(",subtypeName=").append(getSubtypeName());
        if (isStoreAsMetaIndex()) strbuf.append(",storeAsMetaIndex=").append(isStoreAsMetaIndex());
        if (isStoreAsDocset()) strbuf.append(",storeAsDocset=").append(isStoreAsDocset());
        if (isStoreAsCollection()) strbuf.append(",storeAsCollection").append(isStoreAsCollection());
        if (isSplitMulti()) strbuf.append(",splitMulti=").append(isSplitMulti());
        if (getFilterNames() != null) strbuf.append(",filterNames=[").append(getFilterNames());
        if (getFilters() != null) strbuf.append("],filters=").append(getFilters());
        if (getSecurityConstraints() != null) strbuf.append(",securityConstraints=").append(getSecurityConstraints());
        if (getPropertyType() != null) strbuf.append(",propertyType=").append(getPropertyType());
        if (isComposedProperty()) strbuf.append(",composed=").append("" + isComposedProperty());
        if (getPropertyAccessorName() != null) strbuf.append(",propertyAccessorName=").append(getPropertyAccessorName());
        if (isUseForHash()) strbuf.append(",useForHash=true");
        strbuf.append("]");
        return strbuf.toString();
    }
    
    /**
     * Attempts to translate the given value using the configured translations. First,
     * this method attempts to find a translation for the context's locale. If none is
     * found, then the "default" translations are used. If still none is found, the
     * value is returned unchanged.
     */
    protected String translate(String pFormattedValue, Context pContext) {
        // Example: with locale en_US a value is looked up in translations["en_US"], then in
        // translations["default"]; a value matched in neither comes back unchanged. A null locale
        // skips the first lookup.
        Locale locale = getLocaleForContext(pContext);

        String result = null;
        if (locale != null) result = translate(pFormattedValue, pContext, locale.toString());

        if (result == null) result = translate(pFormattedValue, pContext, "default");

        return result != null ? result : pFormattedValue;
    }

    protected String translate(String pFormattedValue, Context pContext, String pLocaleKey) {
        Map<String, Translate> transMap = getTranslations().get(pLocaleKey);

        String result = null;
        if (transMap != null) {
            Translate tt = transMap.get(pFormattedValue);

            // Within one locale's map, a "default" entry catches every value without its own
            // entry. When that entry's output is non-null, the outer "default" locale map is never
            // consulted.
            if (tt == null) tt = transMap.get("default");

            if (tt != null) result = tt.getOutput();
        }

        return result;
    }
    
    protected String format(Object pValue, Context pContext) {
        String strResult;

        // Without a formatter, null becomes an empty string that skips translation, and other
        // values go through toString. With a formatter, a known property type selects formatMeta
        // and PROP_TYPE_UNKNOWN selects formatText.
        if (getFormatter() == null) {
            if (pValue == null) return "";
            else return translate(pValue.toString(), pContext);
        } else strResult = PROP_TYPE_UNKNOWN != getPropertyType() ? getFormatter().formatMeta(getPropertyName(), getOutputName(), getPropertyType(), pValue) : getFormatter().formatText(getPropertyName(),
                getOutputName(), pValue);

        // The formatter's output is translated as well.
        return translate(strResult, pContext);
    }

    protected void formatArray(ValueAndSecurity[] pValueAndSecurities, Context pContext) {
        if (pValueAndSecurities == null || pValueAndSecurities.length == 0) return;

        // Writes each formatted string back into the same element, so the caller's
        // ValueAndSecurity objects are changed in place.
        for (int i = 0; i < pValueAndSecurities.length; i++)
            pValueAndSecurities[i].setValue(format(pValueAndSecurities[i].getValue(), pContext));
    }

    protected void addPrefixAndSuffix(ValueAndSecurity pVas, Context pContext) {
        String valueStr = "";
        // A null value ends up as an empty string. Non-string values are stored back in string
        // form even when no prefix or suffix is added.
        if (pVas.getValue() != null) valueStr = pVas.getValue().toString();

        // Only add a prefix or suffix if the string is non-blank
        if (!StringUtils.isBlank(valueStr)) {
            StringBuffer buff = new StringBuffer();

            // Example: prefix "$", suffix " USD" and value "5" give "$5 USD"; a blank value such
            // as "  " gets neither.
            String v = getPrefixForLocale(pContext);
            if (v != null) buff.append(v);

            buff.append(valueStr);

            v = getSuffixForLocale(pContext);
            if (v != null) buff.append(v);

            valueStr = buff.toString();
        }
        pVas.setValue(valueStr);
    }

    protected ValueAndSecurity[] getComposedValueAndSecurities(Context pContext) {
        List<ValueAndSecurity> res = new LinkedList<ValueAndSecurity>();
        @SuppressWarnings("unchecked")
        Map<OutputProperty, List<ValueAndSecurity>> cachedOutputValueMap = (Map<OutputProperty, List<ValueAndSecurity>>) pContext.getAttribute(ATG_CACHED_OUTPUT_VALUE_MAP);
        if (cachedOutputValueMap != null) {
            List<OutputProperty> sources = getOutputPropertySources();
            if (sources != null) {
                // Values are concatenated in source-list order, and each source's values keep the
                // order in which they were cached.
                for (OutputProperty op : sources) {
                    List<ValueAndSecurity> vas = cachedOutputValueMap.get(op);
                    if (vas != null) {
                        for (ValueAndSecurity obj : vas)
                            res.add(obj);
                    }
                }
            }
        }
        return res.toArray(new ValueAndSecurity[res.size()]);
    }

    /**
     * add any configure prefix and suffix
     *
     * @return the pValuesAndSecurities param.
     */
    public ValueAndSecurity[] addPrefixesAndSuffixes(ValueAndSecurity[] pValuesAndSecurities, Context pContext) {
        // Runs only when a prefix or suffix map is configured; otherwise values are left exactly
        // as formatted.
        if ((mPrefixes != null || mSuffixes != null) && pValuesAndSecurities != null) for (ValueAndSecurity vas : pValuesAndSecurities )
            addPrefixAndSuffix(vas, pContext);
        return pValuesAndSecurities;
    }

    /**
     * Summarizes <code>pValueAndSecurities</code> using the configured filters and runs the configured formatter
     * @param pValueAndSecurities The Values to "summarize"
     */
    public ValueAndSecurity[] applySummarizationAndFormatting(String pPropertyName, ValueAndSecurity[] pValueAndSecurities, Context pContext) {
        ValueAndSecurity[] result;
        ValueAndSecurity[] valueAndSecurities;
        ValueAndSecurity[] valuesAndSecurities;

        PropertyValuesFilter filters[] = getFilters();
        boolean bFormatted;

        // Cached source values replace the input only when there is at least one; otherwise the
        // property's own values are used.
        if (this.isComposedProperty()) {
            valueAndSecurities = getComposedValueAndSecurities(pContext);
            if (valueAndSecurities != null && valueAndSecurities.length > 0) pValueAndSecurities = valueAndSecurities;
        }

        // With no filters, every value is formatted and then gets its prefix and suffix.
        if (filters == null) {
            formatArray(pValueAndSecurities, pContext);
            result = addPrefixesAndSuffixes(pValueAndSecurities, pContext);
        } else {
            valuesAndSecurities = pValueAndSecurities;

            bFormatted = false;

            // Formatting happens once, just before the first filter that asks for formatted input,
            // so the filters before it see raw values. Example: with filters [A, B] where only B
            // applies after formatting, A runs on raw values, then formatting, then B. If no
            // filter asks, formatting follows all the filters.
            for (int i = 0; i < filters.length; i++) {
                if (!bFormatted && filters[i].applyAfterFormatting() == true) {
                    formatArray(valuesAndSecurities, pContext);
                    bFormatted = true;
                }
                // Each filter may return a new array, which feeds the next filter.
                valuesAndSecurities = filters[i].filter(pPropertyName, valuesAndSecurities);
            }

            if (!bFormatted) formatArray(valuesAndSecurities, pContext);

            result = addPrefixesAndSuffixes(valuesAndSecurities, pContext);
        }

        // Only properties with output property infos cache their final values. Composed properties
        // later collect those values through getComposedValueAndSecurities.
        if (this.getOutputPropertyInfos() != null) this.addCachedOutputValue(pContext, result);

        return result;
    }

    public void copyPropertiesFrom(OutputProperty pOutputProperty) {
        // Copies references, so maps, arrays, lists and accessors are shared with pOutputProperty
        // rather than duplicated.
        setOutputName(pOutputProperty.getOutputName());
        setOutputNameIsFromConfig(pOutputProperty.getOutputNameIsFromConfig());
        setPropertyName(pOutputProperty.getPropertyName());
        setSubtypeName(pOutputProperty.getSubtypeName());
        setDefaultValue(pOutputProperty.getDefaultValue());
        setSecurityConstraints(pOutputProperty.getSecurityConstraints());
        setSuppress(pOutputProperty.isSuppress());
        setUseForHash(pOutputProperty.isUseForHash());
        setComposedProperty(pOutputProperty.isComposedProperty());
        mOutputNameFromConfig = pOutputProperty.mOutputNameFromConfig;
        setOutputProperties(pOutputProperty.getOutputProperties());
        setOutputPropertyInfos(pOutputProperty.getOutputPropertyInfos());
        setPrefixes(pOutputProperty.getPrefixes());
        setSuffixes(pOutputProperty.getSuffixess());
        setTranslations(pOutputProperty.getTranslations());
        setOutputPropertySources(pOutputProperty.getOutputPropertySources());
        setPropertyType(pOutputProperty.getPropertyType());
        setStoreAsDocset(pOutputProperty.isStoreAsDocset());
        setStoreAsMetaIndex(pOutputProperty.isStoreAsMetaIndex());
        setStoreAsCollection(pOutputProperty.isStoreAsCollection());
        setUseForHash(pOutputProperty.isUseForHash());
        setDimension(pOutputProperty.isDimension());
        setTextSearchable(pOutputProperty.isTextSearchable());
        setWildcardSearchable(pOutputProperty.isWildcardSearchable());
        setSplitMulti(pOutputProperty.isSplitMulti());
        setFilterNames(pOutputProperty.getFilterNames());
        setFormatterName(pOutputProperty.getFormatterName());
        setPropertyAccessorName(pOutputProperty.getPropertyAccessorName());
        setFormatter(pOutputProperty.getFormatter());
        // Going through setFilters rebuilds the reversible-filter subset for this instance.
        setFilters(pOutputProperty.getFilters());
        setPropertyAccessor(pOutputProperty.getPropertyAccessor());
        setNonRepositoryProperty(pOutputProperty.isNonRepositoryProperty());
        setLocale(pOutputProperty.getLocale());
        setDisplayNameResource(pOutputProperty.getDisplayNameResource());
        // The cached path string is copied directly, bypassing getSourcePropertyPath; the cached
        // split parts are not copied.
        mSourcePropertyPath = pOutputProperty.mSourcePropertyPath;
        setRollupKey(pOutputProperty.isRollupKey());
        setWildcardSearchable(pOutputProperty.isWildcardSearchable());
        setParentSpecifier(pOutputProperty.getParentSpecifier());
        setParentSubtypeItemDescriptor(pOutputProperty.getParentSubtypeItemDescriptor());
        setPropertyDescriptor(pOutputProperty.getPropertyDescriptor());
        setMultiselectType(pOutputProperty.getMultiselectType());
        setRangeComparisonType(pOutputProperty.getRangeComparisonType());
        setAutogenDimensionValues(pOutputProperty.isAutogenDimensionValues());
    }

    public OutputProperty createCopy() {
        OutputProperty propClone;
        try {
            // Object.clone makes a shallow copy, so the copy shares every map, array and list with
            // this one, including the cached path parts.
            propClone = (OutputProperty) this.clone();
        } catch (CloneNotSupportedException e) {
            // Reached only if clone throws, in which case the caller gets null.
            propClone = null;
        }
        return propClone;
    }
}
