package atg.repository.search.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlValue;

/**
 * The content of a prefix or suffix element: its text is the prefix or suffix for one locale. An
 * element with default="true", or with no locale, gives the one used when no locale-specific one
 * matches. Being transient to JAXB, its fields are bound as those of each subclass.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class LocalizedText {

    // The element's text content, kept as written.
    @XmlValue
    protected String value;
    @XmlAttribute(name = "locale")
    protected String locale;
    /**
     * The field carries a leading underscore because default is a Java keyword. The XML attribute
     * is still named "default", and the accessor is isDefault.
     */
    @XmlAttribute(name = "default")
    protected Boolean _default;

    public String getValue() {
        return this.value;
    }

    public String getLocale() {
        return this.locale;
    }

    /**
     * Returns null when the attribute was absent, so check before unboxing to avoid
     * NullPointerException.
     */
    public Boolean isDefault() {
        return this._default;
    }
}
