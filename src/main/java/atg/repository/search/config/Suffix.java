package atg.repository.search.config;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The suffix element: the suffix for one locale.
 */
@XmlType(name = "")
@XmlRootElement(name = "suffix")
public class Suffix extends LocalizedText {
}
