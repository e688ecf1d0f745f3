package atg.repository.search.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * An element holding a list of property elements and nothing else. Being transient to JAXB, its
 * field is bound as that of each subclass.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class PropertyList {

    // The list has no setter. JAXB fills it through the field, and callers edit the list the
    // getter returns.
    protected List<Property> property;

    // Never returns null. The first call creates an empty list, and later calls return that same
    // list, which is what gets marshalled.
    public List<Property> getProperty() {
        if (this.property == null) {
            this.property = new ArrayList<Property>();
        }
        return this.property;
    }
}
