package atg.repository.search.indexing.config;

import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.search.config.admin.SearchConfigurationPropertyManager;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes a search configuration (such as a rank configuration) and the configuration it is based
 * on as the XML that is loaded into the search engine:
 * <pre>
 * &lt;searchConfiguration id="sc1" itemDescriptor="searchConfig" displayName="Summer"&gt;
 *   &lt;property name="application"&gt;store&lt;/property&gt;
 *   &lt;property name="rankingProperties"&gt;
 *     &lt;item id="rp1" itemDescriptor="rankingProperty" displayName="price"&gt;
 *       &lt;property name="weight"&gt;40&lt;/property&gt;
 *       &lt;property name="valueRanks"&gt;&lt;entry key="red"&gt;3&lt;/entry&gt;&lt;/property&gt;
 *     &lt;/item&gt;
 *   &lt;/property&gt;
 *   &lt;property name="keywords"&gt;&lt;value&gt;sale&lt;/value&gt;&lt;/property&gt;
 *   &lt;baseSearchConfiguration id="sc0" ...&gt; ...the same for the base... &lt;/baseSearchConfiguration&gt;
 * &lt;/searchConfiguration&gt;
 * </pre>
 * Every property that has a value is written, except the links to the base configuration and to
 * the folders, which the property manager names. Items held in properties are written in full,
 * except an item that is already being written above (a cycle), which gets only its id,
 * item descriptor and display name. Dates are written in ISO-8601 form.
 */
public class SearchConfigurationXMLGenerator extends GenericService {

  private SearchConfigurationPropertyManager mSearchConfigurationPropertyManager =
    new SearchConfigurationPropertyManager();

  /** The names of the search configuration repository. */
  public SearchConfigurationPropertyManager getSearchConfigurationPropertyManager() {
    return mSearchConfigurationPropertyManager;
  }

  public void setSearchConfigurationPropertyManager(SearchConfigurationPropertyManager pManager) {
    mSearchConfigurationPropertyManager = pManager;
  }

  /**
   * Writes the search configuration and the configuration it is based on (null if none) as XML
   * to pWriter, which is flushed, not closed.
   */
  public void generateSearchConfigXML(RepositoryItem pSearchConfig, RepositoryItem pBaseSearchConfig, Writer pWriter)
    throws IOException
  {
    try {
      Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element root = appendItem(document, document, "searchConfiguration", pSearchConfig, new HashSet<RepositoryItem>());
      if (pBaseSearchConfig != null)
        appendItem(document, root, "baseSearchConfiguration", pBaseSearchConfig, new HashSet<RepositoryItem>());
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.transform(new DOMSource(document), new StreamResult(pWriter));
    }
    catch (ParserConfigurationException | TransformerException | RepositoryException e) {
      throw new IOException("Cannot write search configuration " + pSearchConfig + " as XML", e);
    }
    pWriter.flush();
  }

  /**
   * Appends an element for pItem to pParent, with its properties unless pItem is one of the
   * items being written above it (pPath).
   */
  protected Element appendItem(Document pDocument, Node pParent, String pName, RepositoryItem pItem,
                               Set<RepositoryItem> pPath)
    throws RepositoryException
  {
    RepositoryItemDescriptor descriptor = pItem.getItemDescriptor();
    Element element = pDocument.createElement(pName);
    pParent.appendChild(element);
    element.setAttribute("id", pItem.getRepositoryId());
    element.setAttribute("itemDescriptor", descriptor.getItemDescriptorName());
    element.setAttribute("displayName", pItem.getItemDisplayName());
    if (!pPath.add(pItem))
      return element;
    SearchConfigurationPropertyManager manager = getSearchConfigurationPropertyManager();
    for (String name : descriptor.getPropertyNames()) {
      Object value = pItem.getPropertyValue(name);
      if (value == null || name.equals(manager.getSearchConfigBaseSearchConfigPropertyName())
          || name.equals(manager.getDimensionFolderParentDimensionFoldersPropertyName()))
        continue;
      Element property = pDocument.createElement("property");
      property.setAttribute("name", name);
      element.appendChild(property);
      appendValue(pDocument, property, value, pPath);
    }
    pPath.remove(pItem);
    return element;
  }

  /**
   * Appends a value to pElement: an item element for an item, entry elements for a map, item or
   * value elements for the members of a collection or array, and text for anything else.
   */
  protected void appendValue(Document pDocument, Element pElement, Object pValue, Set<RepositoryItem> pPath)
    throws RepositoryException
  {
    if (pValue instanceof RepositoryItem) {
      appendItem(pDocument, pElement, "item", (RepositoryItem) pValue, pPath);
    }
    else if (pValue instanceof Map) {
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) pValue).entrySet()) {
        Element entryElement = pDocument.createElement("entry");
        entryElement.setAttribute("key", String.valueOf(entry.getKey()));
        pElement.appendChild(entryElement);
        appendValue(pDocument, entryElement, entry.getValue(), pPath);
      }
    }
    else if (pValue instanceof Collection || pValue instanceof Object[]) {
      for (Object member : (pValue instanceof Collection) ? (Collection<?>) pValue : Arrays.asList((Object[]) pValue)) {
        if (member instanceof RepositoryItem) {
          appendItem(pDocument, pElement, "item", (RepositoryItem) member, pPath);
          continue;
        }
        Element valueElement = pDocument.createElement("value");
        pElement.appendChild(valueElement);
        appendValue(pDocument, valueElement, member, pPath);
      }
    }
    else if (pValue != null) {
      String text = (pValue instanceof Date) ? ((Date) pValue).toInstant().toString() : pValue.toString();
      pElement.appendChild(pDocument.createTextNode(text));
    }
  }
}
