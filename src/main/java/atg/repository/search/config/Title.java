/*
 * Binds a title element that carries the name of a property and whether it is a non-repository
 * property; Item holds one of these in a single field.
 */
package atg.repository.search.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "title")
public class Title {

    @XmlAttribute(name = "property-name", required = true)
    protected String propertyName;
    /**
     * Null when the attribute is absent, so readers must handle three states: TRUE, FALSE and
     * unset.
     */
    @XmlAttribute(name = "is-non-repository-property")
    protected Boolean isNonRepositoryProperty;

    public String getPropertyName() {
        return this.propertyName;
    }

    public void setPropertyName(String value) {
        this.propertyName = value;
    }

    public Boolean isIsNonRepositoryProperty() {
        return this.isNonRepositoryProperty;
    }

    public void setIsNonRepositoryProperty(Boolean value) {
        this.isNonRepositoryProperty = value;
    }
}
