package atg.repository.search.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * The suffix element: its text is the suffix for one locale. An element with default="true", or
 * with no locale, gives the suffix used when no locale-specific one matches.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"value"})
@XmlRootElement(name = "suffix")
public class Suffix {

    // The element's text content, kept as written.
    @XmlValue
    protected String value;
    @XmlAttribute(name = "locale")
    protected String locale;
    /**
     * The field carries a leading underscore because default is a Java keyword. The XML attribute
     * is still named "default", and the accessors are isDefault and setDefault.
     */
    @XmlAttribute(name = "default")
    protected Boolean _default;

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLocale() {
        return this.locale;
    }

    public void setLocale(String value) {
        this.locale = value;
    }

    /**
     * Returns null when the attribute was absent, so check before unboxing to avoid
     * NullPointerException.
     */
    public Boolean isDefault() {
        return this._default;
    }

    public void setDefault(Boolean value) {
        this._default = value;
    }
}
