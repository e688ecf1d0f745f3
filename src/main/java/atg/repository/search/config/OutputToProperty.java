/*
 * Binds an output-to-property element with name and order attributes, both kept as plain strings;
 * Property collects these in its outputToProperty list.
 */
package atg.repository.search.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "output-to-property")
public class OutputToProperty {

    @XmlAttribute(name = "name")
    @XmlSchemaType(name = "anySimpleType")
    protected String name;
    /**
     * order is stored as the raw text, with no check that it is numeric; the anySimpleType mark
     * only affects a schema generated from this class.
     */
    @XmlAttribute(name = "order")
    @XmlSchemaType(name = "anySimpleType")
    protected String order;

    public String getName() {
        return this.name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getOrder() {
        return this.order;
    }

    public void setOrder(String value) {
        this.order = value;
    }
}
