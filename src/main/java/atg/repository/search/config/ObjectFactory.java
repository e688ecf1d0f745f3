/*
 * Registry that JAXB consults when it builds a context for this package, with one method per bound
 * class that returns a new instance with every field unset.
 */
package atg.repository.search.config;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    /**
     * Each create method builds a fresh object; nothing is cached or shared between calls, so two
     * calls never return the same instance.
     */
    public ObjectFactory() {
    }

    public Title createTitle() {
        return new Title();
    }

    public Monitor createMonitor() {
        return new Monitor();
    }

    public Property createProperty() {
        return new Property();
    }

    public Prefix createPrefix() {
        return new Prefix();
    }

    public Suffix createSuffix() {
        return new Suffix();
    }

    public Translate createTranslate() {
        return new Translate();
    }

    public OutputToProperty createOutputToProperty() {
        return new OutputToProperty();
    }

    public Secured createSecured() {
        return new Secured();
    }

    public MetaProperties createMetaProperties() {
        return new MetaProperties();
    }

    public TextProperties createTextProperties() {
        return new TextProperties();
    }

    public Properties createProperties() {
        return new Properties();
    }

    public Item createItem() {
        return new Item();
    }
}
