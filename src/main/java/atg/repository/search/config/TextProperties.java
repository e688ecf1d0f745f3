package atg.repository.search.config;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The text-properties element: a list of property elements and nothing else.
 */
@XmlType(name = "", propOrder = {"property"})
@XmlRootElement(name = "text-properties")
public class TextProperties extends PropertyList {
}
