package atg.repository.search.config;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The meta-properties element: a list of property elements and nothing else.
 */
@XmlType(name = "", propOrder = {"property"})
@XmlRootElement(name = "meta-properties")
public class MetaProperties extends PropertyList {
}
