/*
 * Binds a secured element, which pairs a groups attribute with the same meta-properties,
 * text-properties and properties children an Item can have. Item keeps any number of these, in
 * document order, in its secured list.
 */
package atg.repository.search.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"metaProperties", "textProperties", "properties"})
@XmlRootElement(name = "secured")
public class Secured {

    @XmlElement(name = "meta-properties")
    protected MetaProperties metaProperties;
    @XmlElement(name = "text-properties")
    protected TextProperties textProperties;
    protected Properties properties;
    // groups is kept as one raw string, and nothing here splits it into separate names; without
    // schema validation, a missing attribute leaves it null despite required.
    @XmlAttribute(name = "groups", required = true)
    protected String groups;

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

    public String getGroups() {
        return this.groups;
    }

    public void setGroups(String value) {
        this.groups = value;
    }
}
