package atg.repository.search.config;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The properties element: a list of property elements and nothing else.
 */
@XmlType(name = "", propOrder = {"property"})
@XmlRootElement(name = "properties")
public class Properties extends PropertyList {
}
