/*
 * Binds a property element, which names one property through its name attribute and describes,
 * through its other attributes, how that property is output, indexed and searched. The prefix,
 * suffix, translate and output-to-property children each collect into their own list in document
 * order. The accessors pass values straight through, while JAXB sets the fields directly.
 */
package atg.repository.search.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Because propOrder groups the children by kind, reading an element whose prefix and suffix
 * children are interleaved and writing it back emits all prefix elements first, then all suffix
 * elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"prefix", "suffix", "translate", "outputToProperty"})
@XmlRootElement(name = "property")
public class Property {

    // With no XmlElement annotation, these lists bind elements named prefix, suffix and translate,
    // one entry per occurrence.
    protected List<Prefix> prefix;
    protected List<Suffix> suffix;
    protected List<Translate> translate;
    @XmlElement(name = "output-to-property")
    protected List<OutputToProperty> outputToProperty;
    // The type value is whitespace-collapsed, so " string " is stored as "string".
    @XmlAttribute(name = "type")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String type;
    @XmlAttribute(name = "output-name")
    protected String outputName;
    // required only marks the attribute as required in a generated schema; reading without a
    // schema set leaves name null when the attribute is missing.
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "subtype")
    protected String subtype;
    // These flags are parsed as xs:boolean, so "true" or "1" yields TRUE, and an absent attribute
    // yields null.
    @XmlAttribute(name = "store-as-meta-index")
    protected Boolean storeAsMetaIndex;
    @XmlAttribute(name = "store-as-docset")
    protected Boolean storeAsDocset;
    @XmlAttribute(name = "store-as-collection")
    protected Boolean storeAsCollection;
    // These attributes read like flags but are Strings, so their text is kept exactly as written
    // with no conversion or check, and a value such as "TRUE" stays "TRUE" for callers to
    // interpret.
    @XmlAttribute(name = "autogen-dimension-values")
    protected String autogenDimensionValues;
    @XmlAttribute(name = "is-dimension")
    protected String isDimension;
    @XmlAttribute(name = "is-rollup-key")
    protected String isRollupKey;
    @XmlAttribute(name = "wildcard-searchable")
    protected String wildcardSearchable;
    @XmlAttribute(name = "multiselect-type")
    protected String multiselectType;
    @XmlAttribute(name = "range-comparison-type")
    protected String rangeComparisonType;
    @XmlAttribute(name = "prevent-split-multi")
    protected Boolean preventSplitMulti;
    @XmlAttribute(name = "formatter")
    protected String formatter;
    @XmlAttribute(name = "filter")
    protected String filter;
    @XmlAttribute(name = "property-accessor")
    protected String propertyAccessor;
    @XmlAttribute(name = "locale")
    protected String locale;
    // Bound to the same attribute name as on Title and parsed the same way into a Boolean.
    @XmlAttribute(name = "is-non-repository-property")
    protected Boolean isNonRepositoryProperty;
    @XmlAttribute(name = "use-for-hash")
    protected Boolean useForHash;
    @XmlAttribute(name = "display-name-resource")
    protected String displayNameResource;
    @XmlAttribute(name = "suppress")
    protected String suppress;
    // Like is-dimension, text-searchable stays a String and is not converted to a boolean.
    @XmlAttribute(name = "text-searchable")
    protected String textSearchable;
    // default-value is kept as text whatever the type attribute says, and nothing here converts
    // it.
    @XmlAttribute(name = "default-value")
    protected String defaultValue;

    // Returns the live list, creating and storing an empty one on the first call when no prefix
    // element was read; with no setter, all edits go through this list.
    public List<Prefix> getPrefix() {
        if (this.prefix == null) {
            this.prefix = new ArrayList<Prefix>();
        }
        return this.prefix;
    }

    public List<Suffix> getSuffix() {
        if (this.suffix == null) {
            this.suffix = new ArrayList<Suffix>();
        }
        return this.suffix;
    }

    public List<Translate> getTranslate() {
        if (this.translate == null) {
            this.translate = new ArrayList<Translate>();
        }
        return this.translate;
    }

    // Same lazy creation as the other list getters: the list is never null once this has been
    // called.
    public List<OutputToProperty> getOutputToProperty() {
        if (this.outputToProperty == null) {
            this.outputToProperty = new ArrayList<OutputToProperty>();
        }
        return this.outputToProperty;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getOutputName() {
        return this.outputName;
    }

    public void setOutputName(String value) {
        this.outputName = value;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getSubtype() {
        return this.subtype;
    }

    public void setSubtype(String value) {
        this.subtype = value;
    }

    // Returns null, not false, when the attribute was absent, so unboxing the result into a
    // boolean throws NullPointerException.
    public Boolean isStoreAsMetaIndex() {
        return this.storeAsMetaIndex;
    }

    public void setStoreAsMetaIndex(Boolean value) {
        this.storeAsMetaIndex = value;
    }

    public Boolean isStoreAsDocset() {
        return this.storeAsDocset;
    }

    public void setStoreAsDocset(Boolean value) {
        this.storeAsDocset = value;
    }

    public Boolean isStoreAsCollection() {
        return this.storeAsCollection;
    }

    public void setStoreAsCollection(Boolean value) {
        this.storeAsCollection = value;
    }

    public String getAutogenDimensionValues() {
        return this.autogenDimensionValues;
    }

    public void setAutogenDimensionValues(String value) {
        this.autogenDimensionValues = value;
    }

    public String getIsDimension() {
        return this.isDimension;
    }

    public void setIsDimension(String value) {
        this.isDimension = value;
    }

    public String getIsRollupKey() {
        return this.isRollupKey;
    }

    public void setIsRollupKey(String value) {
        this.isRollupKey = value;
    }

    public String getWildcardSearchable() {
        return this.wildcardSearchable;
    }

    public void setWildcardSearchable(String value) {
        this.wildcardSearchable = value;
    }

    public String getMultiselectType() {
        return this.multiselectType;
    }

    public void setMultiselectType(String value) {
        this.multiselectType = value;
    }

    public String getRangeComparisonType() {
        return this.rangeComparisonType;
    }

    public void setRangeComparisonType(String value) {
        this.rangeComparisonType = value;
    }

    public Boolean isPreventSplitMulti() {
        return this.preventSplitMulti;
    }

    public void setPreventSplitMulti(Boolean value) {
        this.preventSplitMulti = value;
    }

    public String getFormatter() {
        return this.formatter;
    }

    public void setFormatter(String value) {
        this.formatter = value;
    }

    public String getFilter() {
        return this.filter;
    }

    public void setFilter(String value) {
        this.filter = value;
    }

    public String getPropertyAccessor() {
        return this.propertyAccessor;
    }

    public void setPropertyAccessor(String value) {
        this.propertyAccessor = value;
    }

    public String getLocale() {
        return this.locale;
    }

    public void setLocale(String value) {
        this.locale = value;
    }

    public Boolean isIsNonRepositoryProperty() {
        return this.isNonRepositoryProperty;
    }

    public void setIsNonRepositoryProperty(Boolean value) {
        this.isNonRepositoryProperty = value;
    }

    public Boolean isUseForHash() {
        return this.useForHash;
    }

    public void setUseForHash(Boolean value) {
        this.useForHash = value;
    }

    public String getDisplayNameResource() {
        return this.displayNameResource;
    }

    public void setDisplayNameResource(String value) {
        this.displayNameResource = value;
    }

    public String getSuppress() {
        return this.suppress;
    }

    public void setSuppress(String value) {
        this.suppress = value;
    }

    public String getTextSearchable() {
        return this.textSearchable;
    }

    public void setTextSearchable(String value) {
        this.textSearchable = value;
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }

    public void setDefaultValue(String value) {
        this.defaultValue = value;
    }
}
