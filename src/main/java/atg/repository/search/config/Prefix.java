package atg.repository.search.config;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The prefix element: the prefix for one locale.
 */
@XmlType(name = "")
@XmlRootElement(name = "prefix")
public class Prefix extends LocalizedText {
}
