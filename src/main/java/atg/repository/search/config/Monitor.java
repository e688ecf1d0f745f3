package atg.repository.search.config;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The monitor element: a list of property elements and nothing else.
 */
@XmlType(name = "", propOrder = {"property"})
@XmlRootElement(name = "monitor")
public class Monitor extends PropertyList {
}
