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
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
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

/**
 * Writes a search configuration (such as a rank configuration) and the configuration it is based
 * on as the XML that is loaded into the search engine:
 * <pre>
 * &lt;searchConfiguration id="sc1" itemDescriptor="searchConfig" displayName="Summer"&gt;
 *   &lt;property name="application"&gt;store&lt;/property&gt;
 *   &lt;property name="rankingProperties" multi="true"&gt;
 *     &lt;item id="rp1" itemDescriptor="rankingProperty" displayName="price"&gt;
 *       &lt;property name="weight"&gt;40&lt;/property&gt; ...
 *     &lt;/item&gt;
 *   &lt;/property&gt;
 *   &lt;property name="valueRanks"&gt;&lt;entry key="red"&gt;3&lt;/entry&gt;&lt;/property&gt;
 *   &lt;baseSearchConfiguration id="sc0" ...&gt; ...the same for the base... &lt;/baseSearchConfiguration&gt;
 * &lt;/searchConfiguration&gt;
 * </pre>
 * Every property of an item is written, except those listed in excludedPropertyNames and the
 * folder and base-configuration links. Items held in properties are written in full down to
 * maxItemDepth levels, and as references (id and item descriptor only) below that or when an
 * item is already being written (a cycle). Dates are written in ISO-8601 form; other values
 * as their string form. A null property value gives an empty property element with
 * null="true".
 */
public class SearchConfigurationXMLGenerator extends GenericService {

  public static final String ROOT_ELEMENT = "searchConfiguration";
  public static final String BASE_ELEMENT = "baseSearchConfiguration";
  public static final String ITEM_ELEMENT = "item";
  public static final String PROPERTY_ELEMENT = "property";
  public static final String VALUE_ELEMENT = "value";
  public static final String ENTRY_ELEMENT = "entry";

  private SearchConfigurationPropertyManager mSearchConfigurationPropertyManager =
    new SearchConfigurationPropertyManager();

  private String[] mExcludedPropertyNames;

  private int mMaxItemDepth = 3;

  private boolean mIndent = true;

  //-------------------------------------
  // Properties
  //-------------------------------------

  /** The names of the search configuration repository; a default instance unless configured. */
  public SearchConfigurationPropertyManager getSearchConfigurationPropertyManager() {
    return mSearchConfigurationPropertyManager;
  }

  public void setSearchConfigurationPropertyManager(SearchConfigurationPropertyManager pManager) {
    mSearchConfigurationPropertyManager = (pManager == null) ? new SearchConfigurationPropertyManager() : pManager;
  }

  /** Names of further properties that are not written, such as bookkeeping properties. */
  public String[] getExcludedPropertyNames() {
    return mExcludedPropertyNames;
  }

  public void setExcludedPropertyNames(String[] pExcludedPropertyNames) {
    mExcludedPropertyNames = pExcludedPropertyNames;
  }

  /**
   * How many levels of items held in properties are written in full below a configuration;
   * deeper items are written as references. Default 3.
   */
  public int getMaxItemDepth() {
    return mMaxItemDepth;
  }

  public void setMaxItemDepth(int pMaxItemDepth) {
    mMaxItemDepth = pMaxItemDepth;
  }

  /** Whether the XML is indented; default true. */
  public boolean isIndent() {
    return mIndent;
  }

  public void setIndent(boolean pIndent) {
    mIndent = pIndent;
  }

  //-------------------------------------
  // Generation
  //-------------------------------------

  /**
   * Writes the search configuration and its base configuration as XML.
   * @param pSearchConfig the search configuration; must not be null
   * @param pBaseSearchConfig the configuration it is based on, or null if none
   * @param pWriter where the XML goes; it is flushed, not closed
   * @throws IOException if the configuration cannot be read or the XML cannot be written
   */
  public void generateSearchConfigXML(RepositoryItem pSearchConfig, RepositoryItem pBaseSearchConfig, Writer pWriter)
    throws IOException
  {
    if (pSearchConfig == null) {
      throw new IOException("No search configuration to write.");
    }
    if (pWriter == null) {
      throw new IOException("No writer to write search configuration " + pSearchConfig.getRepositoryId() + " to.");
    }
    if (isLoggingDebug()) {
      logDebug("Writing search configuration " + pSearchConfig.getRepositoryId()
               + ((pBaseSearchConfig == null) ? "" : " based on " + pBaseSearchConfig.getRepositoryId()));
    }
    Document document = createSearchConfigDocument(pSearchConfig, pBaseSearchConfig);
    writeDocument(document, pWriter);
    pWriter.flush();
  }

  /**
   * Builds the DOM of a search configuration and its base configuration.
   * @throws IOException if an item cannot be read
   */
  protected Document createSearchConfigDocument(RepositoryItem pSearchConfig, RepositoryItem pBaseSearchConfig)
    throws IOException
  {
    Document document = newDocument();
    Element root = document.createElement(ROOT_ELEMENT);
    document.appendChild(root);
    Set<String> excluded = getExcludedNames();
    Map<RepositoryItem, Boolean> inProgress = new IdentityHashMap<RepositoryItem, Boolean>();
    fillItemElement(document, root, pSearchConfig, excluded, 0, inProgress);
    if (pBaseSearchConfig != null) {
      Element base = document.createElement(BASE_ELEMENT);
      root.appendChild(base);
      fillItemElement(document, base, pBaseSearchConfig, excluded, 0, inProgress);
    }
    return document;
  }

  /** The names of the properties not written: the configured ones plus the link properties. */
  protected Set<String> getExcludedNames() {
    Set<String> excluded = new HashSet<String>();
    if (mExcludedPropertyNames != null) {
      excluded.addAll(Arrays.asList(mExcludedPropertyNames));
    }
    SearchConfigurationPropertyManager manager = getSearchConfigurationPropertyManager();
    excluded.add(manager.getSearchConfigBaseSearchConfigPropertyName());
    excluded.add(manager.getDimensionFolderParentDimensionFoldersPropertyName());
    return excluded;
  }

  /**
   * Sets the identifying attributes of an item on the element and adds an element for each of
   * its properties.
   */
  protected void fillItemElement(Document pDocument, Element pElement, RepositoryItem pItem, Set<String> pExcluded,
                                 int pDepth, Map<RepositoryItem, Boolean> pInProgress)
    throws IOException
  {
    RepositoryItemDescriptor descriptor;
    try {
      descriptor = pItem.getItemDescriptor();
    }
    catch (RepositoryException e) {
      throw new IOException("Cannot get the item descriptor of item " + pItem.getRepositoryId(), e);
    }
    setAttribute(pElement, "id", pItem.getRepositoryId());
    setAttribute(pElement, "itemDescriptor", descriptor.getItemDescriptorName());
    setAttribute(pElement, "displayName", pItem.getItemDisplayName());

    pInProgress.put(pItem, Boolean.TRUE);
    try {
      String[] names = descriptor.getPropertyNames();
      if (names == null) {
        return;
      }
      for (String name : names) {
        if (name == null || pExcluded.contains(name)) {
          continue;
        }
        Element property = pDocument.createElement(PROPERTY_ELEMENT);
        property.setAttribute("name", name);
        pElement.appendChild(property);
        appendValue(pDocument, property, pItem.getPropertyValue(name), pExcluded, pDepth, pInProgress);
      }
    }
    finally {
      pInProgress.remove(pItem);
    }
  }

  /**
   * Adds the content for a property value to the element: text for a simple value, value
   * elements for a collection or array, entry elements for a map and item elements for items.
   */
  protected void appendValue(Document pDocument, Element pElement, Object pValue, Set<String> pExcluded,
                             int pDepth, Map<RepositoryItem, Boolean> pInProgress)
    throws IOException
  {
    if (pValue == null) {
      pElement.setAttribute("null", "true");
    }
    else if (pValue instanceof RepositoryItem) {
      appendItem(pDocument, pElement, (RepositoryItem) pValue, pExcluded, pDepth, pInProgress);
    }
    else if (pValue instanceof Map) {
      for (Iterator it = ((Map) pValue).entrySet().iterator(); it.hasNext();) {
        Map.Entry entry = (Map.Entry) it.next();
        Element entryElement = pDocument.createElement(ENTRY_ELEMENT);
        entryElement.setAttribute("key", formatSimpleValue(entry.getKey()));
        pElement.appendChild(entryElement);
        appendValue(pDocument, entryElement, entry.getValue(), pExcluded, pDepth, pInProgress);
      }
    }
    else if (pValue instanceof Collection || pValue instanceof Object[]) {
      Collection values = (pValue instanceof Collection) ? (Collection) pValue : Arrays.asList((Object[]) pValue);
      pElement.setAttribute("multi", "true");
      if (pValue instanceof List || pValue instanceof Object[]) {
        pElement.setAttribute("ordered", "true");
      }
      for (Object value : values) {
        if (value instanceof RepositoryItem) {
          appendItem(pDocument, pElement, (RepositoryItem) value, pExcluded, pDepth, pInProgress);
        }
        else {
          Element valueElement = pDocument.createElement(VALUE_ELEMENT);
          pElement.appendChild(valueElement);
          appendValue(pDocument, valueElement, value, pExcluded, pDepth, pInProgress);
        }
      }
    }
    else {
      pElement.appendChild(pDocument.createTextNode(formatSimpleValue(pValue)));
    }
  }

  /**
   * Adds an item element: in full while the depth allows and the item is not already being
   * written, and otherwise as a reference carrying only its id and item descriptor.
   */
  protected void appendItem(Document pDocument, Element pElement, RepositoryItem pItem, Set<String> pExcluded,
                            int pDepth, Map<RepositoryItem, Boolean> pInProgress)
    throws IOException
  {
    Element itemElement = pDocument.createElement(ITEM_ELEMENT);
    pElement.appendChild(itemElement);
    if (pDepth < getMaxItemDepth() && !pInProgress.containsKey(pItem)) {
      fillItemElement(pDocument, itemElement, pItem, pExcluded, pDepth + 1, pInProgress);
    }
    else {
      setAttribute(itemElement, "id", pItem.getRepositoryId());
      try {
        setAttribute(itemElement, "itemDescriptor", pItem.getItemDescriptor().getItemDescriptorName());
      }
      catch (RepositoryException e) {
        throw new IOException("Cannot get the item descriptor of item " + pItem.getRepositoryId(), e);
      }
      itemElement.setAttribute("reference", "true");
    }
  }

  /** The text of a simple value: ISO-8601 for dates, the string form otherwise. */
  protected String formatSimpleValue(Object pValue) {
    if (pValue == null) {
      return "";
    }
    if (pValue instanceof Date) {
      return ((Date) pValue).toInstant().toString();
    }
    return pValue.toString();
  }

  private static void setAttribute(Element pElement, String pName, String pValue) {
    if (pValue != null) {
      pElement.setAttribute(pName, pValue);
    }
  }

  //-------------------------------------
  // DOM and output
  //-------------------------------------

  protected Document newDocument() throws IOException {
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      DocumentBuilder builder = dbf.newDocumentBuilder();
      return builder.newDocument();
    }
    catch (ParserConfigurationException e) {
      throw new IOException("Cannot create an XML document builder", e);
    }
  }

  protected void writeDocument(Document pDocument, Writer pWriter) throws IOException {
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      if (isIndent()) {
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      }
      transformer.transform(new DOMSource(pDocument), new StreamResult(pWriter));
    }
    catch (TransformerException e) {
      throw new IOException("Cannot write the search configuration XML", e);
    }
  }
}
