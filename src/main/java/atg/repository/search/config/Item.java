/*
 * Maps one item element of the search configuration XML to a Java object that JAXB fills field by
 * field when reading and reads back when writing. The child elements (title, meta-properties,
 * text-properties, properties, monitor, secured and nested item) land in object and list fields,
 * and the item's attributes land in String and Boolean fields. Because an item may contain further
 * item elements, the result is a tree whose depth follows the XML nesting. The getters and setters
 * only pass field values through, and JAXB does not call them.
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
 * Field access means JAXB reads and writes the fields directly, so logic added to a getter or
 * setter has no effect on parsing or writing. propOrder fixes the order in which child elements
 * are written, and a new element field must be listed there or building the JAXB context fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"title", "metaProperties", "textProperties", "properties", "monitor", "secured", "item"})
@XmlRootElement(name = "item")
public class Item {

    // An element field with no XmlElement annotation takes its field name as the element name, so
    // title, properties and monitor bind elements of exactly those names.
    protected Title title;
    @XmlElement(name = "meta-properties")
    protected MetaProperties metaProperties;
    @XmlElement(name = "text-properties")
    protected TextProperties textProperties;
    protected Properties properties;
    protected Monitor monitor;
    // Repeated secured and item elements collect here in document order; the getters below replace
    // a null field with an empty list.
    protected List<Secured> secured;
    protected List<Item> item;
    @XmlAttribute(name = "item-descriptor-name")
    protected String itemDescriptorName;
    @XmlAttribute(name = "repository-item-group")
    protected String repositoryItemGroup;
    @XmlAttribute(name = "filter")
    protected String filter;
    @XmlAttribute(name = "parent-property")
    protected String parentProperty;
    @XmlAttribute(name = "repository-path")
    protected String repositoryPath;
    @XmlAttribute(name = "property-name")
    protected String propertyName;
    @XmlAttribute(name = "subtype")
    protected String subtype;
    @XmlAttribute(name = "sites-property-name")
    protected String sitesPropertyName;
    @XmlAttribute(name = "sitegroups-property-name")
    protected String sitegroupsPropertyName;
    // Boolean wrappers let null stand for an absent attribute, which a primitive boolean could not
    // tell apart from false.
    @XmlAttribute(name = "is-document")
    protected Boolean isDocument;
    @XmlAttribute(name = "is-multi")
    protected Boolean isMulti;
    @XmlAttribute(name = "variant-producer")
    protected String variantProducer;
    @XmlAttribute(name = "property-accessor")
    protected String propertyAccessor;
    // CollapsedStringAdapter trims the value and reduces inner runs of whitespace to one space, so
    // " a   b " is stored as "a b"; the other String attributes keep their text as written.
    @XmlAttribute(name = "map-iteration-type")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String mapIterationType;

    public Title getTitle() {
        return this.title;
    }

    public void setTitle(Title value) {
        this.title = value;
    }

    public MetaProperties getMetaProperties() {
        return this.metaProperties;
    }

    public void setMetaProperties(MetaProperties value) {
        this.metaProperties = value;
    }

    public TextProperties getTextProperties() {
        return this.textProperties;
    }

    public void setTextProperties(TextProperties value) {
        this.textProperties = value;
    }

    public Properties getProperties() {
        return this.properties;
    }

    public void setProperties(Properties value) {
        this.properties = value;
    }

    public Monitor getMonitor() {
        return this.monitor;
    }

    public void setMonitor(Monitor value) {
        this.monitor = value;
    }

    // There is no setter for this list, so callers add to or clear the list returned here; the
    // same instance is kept and returned on later calls, and changes to it are what gets written
    // out.
    public List<Secured> getSecured() {
        if (this.secured == null) {
            this.secured = new ArrayList<Secured>();
        }
        return this.secured;
    }

    // Holds the nested item elements; with no such children it returns an empty list, never null,
    // and keeps that list in the field.
    public List<Item> getItem() {
        if (this.item == null) {
            this.item = new ArrayList<Item>();
        }
        return this.item;
    }

    public String getItemDescriptorName() {
        return this.itemDescriptorName;
    }

    public void setItemDescriptorName(String value) {
        this.itemDescriptorName = value;
    }

    public String getRepositoryItemGroup() {
        return this.repositoryItemGroup;
    }

    public void setRepositoryItemGroup(String value) {
        this.repositoryItemGroup = value;
    }

    public String getFilter() {
        return this.filter;
    }

    public void setFilter(String value) {
        this.filter = value;
    }

    public String getParentProperty() {
        return this.parentProperty;
    }

    public void setParentProperty(String value) {
        this.parentProperty = value;
    }

    public String getRepositoryPath() {
        return this.repositoryPath;
    }

    public void setRepositoryPath(String value) {
        this.repositoryPath = value;
    }

    public String getPropertyName() {
        return this.propertyName;
    }

    public void setPropertyName(String value) {
        this.propertyName = value;
    }

    public String getSubtype() {
        return this.subtype;
    }

    public void setSubtype(String value) {
        this.subtype = value;
    }

    public String getSitesPropertyName() {
        return this.sitesPropertyName;
    }

    public void setSitesPropertyName(String value) {
        this.sitesPropertyName = value;
    }

    public String getSitegroupsPropertyName() {
        return this.sitegroupsPropertyName;
    }

    public void setSitegroupsPropertyName(String value) {
        this.sitegroupsPropertyName = value;
    }

    // Returns null, not false, when is-document was absent, so unboxing the result into a boolean
    // throws NullPointerException; isIsMulti behaves the same way.
    public Boolean isIsDocument() {
        return this.isDocument;
    }

    public void setIsDocument(Boolean value) {
        this.isDocument = value;
    }

    public Boolean isIsMulti() {
        return this.isMulti;
    }

    public void setIsMulti(Boolean value) {
        this.isMulti = value;
    }

    public String getVariantProducer() {
        return this.variantProducer;
    }

    public void setVariantProducer(String value) {
        this.variantProducer = value;
    }

    public String getPropertyAccessor() {
        return this.propertyAccessor;
    }

    public void setPropertyAccessor(String value) {
        this.propertyAccessor = value;
    }

    public String getMapIterationType() {
        return this.mapIterationType;
    }

    public void setMapIterationType(String value) {
        this.mapIterationType = value;
    }
}
