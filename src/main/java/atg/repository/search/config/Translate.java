/*
 * Binds a translate element whose locale, input, output and default attributes are kept as read;
 * Property collects these in document order in its translate list.
 */
package atg.repository.search.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "translate")
public class Translate {

    @XmlAttribute(name = "locale")
    protected String locale;
    @XmlAttribute(name = "input")
    protected String input;
    @XmlAttribute(name = "output")
    protected String output;
    /**
     * The field is named _default because default is a Java keyword, while the annotation still
     * binds it to the default attribute and isDefault and setDefault expose it; it is null when
     * the attribute is absent.
     */
    @XmlAttribute(name = "default")
    protected Boolean _default;

    public String getLocale() {
        return this.locale;
    }

    public void setLocale(String value) {
        this.locale = value;
    }

    public String getInput() {
        return this.input;
    }

    public void setInput(String value) {
        this.input = value;
    }

    public String getOutput() {
        return this.output;
    }

    public void setOutput(String value) {
        this.output = value;
    }

    public Boolean isDefault() {
        return this._default;
    }

    public void setDefault(Boolean value) {
        this._default = value;
    }
}
