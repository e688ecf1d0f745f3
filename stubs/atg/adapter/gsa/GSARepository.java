// Stand-in for the host platform's atg.adapter.gsa.GSARepository, written from this project's calls.
package atg.adapter.gsa;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.PropertiesChangedEvent;
import atg.repository.RemovedItemException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryUtils;
import atg.repository.dp.Derivation;
import atg.repository.dp.DerivationMethod;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dp.FirstWithLocale;
import atg.repository.dp.LanguageTranslation;
import atg.repository.dp.PropertyExpression;
import atg.service.lockmanager.ClientLockManager;
import atg.xml.XMLFile;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.transaction.TransactionManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A repository held in memory. Its item descriptors are read from a definition file (a file
 * path, a URL or a class-path resource) of this form:
 * <pre>
 * &lt;repository&gt;
 *   &lt;item-descriptor name="product" id-property="id" display-property="name"
 *                    context-membership-property="siteIds" resource-bundle="..."&gt;
 *     &lt;property name="id"/&gt;                                  (type defaults to string)
 *     &lt;property name="name" type="string" display-name="Name"/&gt;
 *     &lt;property name="price" type="double" default="0"/&gt;
 *     &lt;property name="created" type="timestamp"/&gt;           (also: int long short float
 *                                                             big_decimal boolean date)
 *     &lt;property name="color" type="enumerated" values="red,green"/&gt;
 *     &lt;property name="parent" item-type="category"/&gt;
 *     &lt;property name="skus" type="list" component-item-type="sku"/&gt;  (list set array map)
 *     &lt;property name="siteIds" type="set" component-type="string"/&gt;
 *     &lt;property name="label" type="string"&gt;
 *       &lt;derivation method="firstWithLocale" default-key="en"&gt;   (or languageTranslation,
 *         &lt;expression&gt;labels&lt;/expression&gt;                        with translation-property)
 *       &lt;/derivation&gt;
 *     &lt;/property&gt;
 *   &lt;/item-descriptor&gt;
 *   &lt;item-descriptor name="book" super-type="product"&gt; ... &lt;/item-descriptor&gt;
 *   &lt;item-descriptor name="entry" id-property="path,seq" id-separator=":"&gt; ...
 * &lt;/repository&gt;
 * </pre>
 * A subtype has all the properties of its super-type and shares its ids. An id-property that
 * is not declared becomes a string property. Several id properties make a composite key.
 * Item listeners registered on an item descriptor are told when items of exactly that type are
 * added, updated (updateItem) or removed.
 */
public class GSARepository extends GenericService implements MutableRepository {

  private String mDefinitionFile;
  private TransactionManager mTransactionManager;
  private ClientLockManager mLockManager;

  private final Map<String, GSAItemDescriptor> mItemDescriptors = new LinkedHashMap<String, GSAItemDescriptor>();
  private final Map<GSAItemDescriptor, GSAView> mViews = new HashMap<GSAItemDescriptor, GSAView>();
  /** Items by root item descriptor name, then by id, in the order they were added. */
  private final Map<String, Map<String, RepositoryItemImpl>> mItems =
    new HashMap<String, Map<String, RepositoryItemImpl>>();
  /** The values each stored item had when it was last added or updated. */
  private final Map<RepositoryItemImpl, Map<String, Object>> mCommittedValues =
    new IdentityHashMap<RepositoryItemImpl, Map<String, Object>>();
  private long mLastId;
  private boolean mLoaded;

  //-------------------------------------
  // properties

  /** The repository's name: its component name. */
  public String getRepositoryName() {
    return getName();
  }

  /** The definition file: a file path, a URL or a class-path resource. */
  public synchronized void setDefinitionFile(String pDefinitionFile) {
    mDefinitionFile = pDefinitionFile;
    mLoaded = false;
  }

  /**
   * The transaction and lock managers are only stored here: no method of this stub starts a
   * transaction or takes a lock. The platform's GSARepository does its work in JTA transactions
   * and uses a lock manager for its locked cache mode.
   */
  public TransactionManager getTransactionManager() { return mTransactionManager; }
  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }

  public ClientLockManager getLockManager() { return mLockManager; }
  public void setLockManager(ClientLockManager pLockManager) { mLockManager = pLockManager; }

  @Override
  public void doStartService() throws ServiceException {
    super.doStartService();
    try {
      ensureLoaded();
    }
    catch (RepositoryException e) {
      throw new ServiceException("Cannot read the definition of repository " + getRepositoryName(), e);
    }
  }

  //-------------------------------------
  // item descriptors and views

  public synchronized String[] getItemDescriptorNames() throws RepositoryException {
    ensureLoaded();
    return mItemDescriptors.keySet().toArray(new String[mItemDescriptors.size()]);
  }

  public synchronized RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException {
    ensureLoaded();
    return mItemDescriptors.get(pName);
  }

  /** Returns the named item descriptor; throws if there is none. */
  protected synchronized GSAItemDescriptor requireItemDescriptor(String pName) throws RepositoryException {
    ensureLoaded();
    GSAItemDescriptor desc = mItemDescriptors.get(pName);
    if (desc == null)
      throw new RepositoryException("No item descriptor " + pName + " in repository " + getRepositoryName());
    return desc;
  }

  public GSAView getView(String pName) throws RepositoryException {
    return getGSAView(requireItemDescriptor(pName));
  }

  /** Returns the view of an item descriptor of this repository. */
  protected synchronized GSAView getGSAView(GSAItemDescriptor pDesc) {
    return mViews.computeIfAbsent(pDesc, pKey -> new GSAView(this, pKey));
  }

  //-------------------------------------
  // items

  private Map<String, RepositoryItemImpl> storeOf(ItemDescriptorImpl pDesc) {
    return mItems.computeIfAbsent(RepositoryUtils.getRootItemDescriptor(pDesc).getItemDescriptorName(),
                                  pKey -> new LinkedHashMap<String, RepositoryItemImpl>());
  }

  /** Returns the stored items of pDesc and its subtypes, in the order they were added. */
  protected synchronized List<RepositoryItemImpl> getItemsOfType(GSAItemDescriptor pDesc) {
    List<RepositoryItemImpl> items = new ArrayList<RepositoryItemImpl>();
    for (RepositoryItemImpl item : storeOf(pDesc).values()) {
      if (RepositoryUtils.isTypeOfItemDesc(item.getItemDescriptor(), pDesc))
        items.add(item);
    }
    return items;
  }

  /** Returns the stored item with the given id if it is of type pDesc (or a subtype). */
  protected synchronized RepositoryItemImpl getStoredItem(String pId, GSAItemDescriptor pDesc) {
    RepositoryItemImpl item = (pId == null) ? null : storeOf(pDesc).get(pId);
    return (item != null && RepositoryUtils.isTypeOfItemDesc(item.getItemDescriptor(), pDesc)) ? item : null;
  }

  public RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException {
    return getStoredItem(pId, requireItemDescriptor(pDescriptorName));
  }

  /** The stored item itself is returned, so changes made on it persist; updateItem reports them. */
  public MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName) throws RepositoryException {
    return getStoredItem(pId, requireItemDescriptor(pDescriptorName));
  }

  public MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException {
    GSAItemDescriptor desc = requireItemDescriptor(pDescriptorName);
    if (desc.hasCompositeKey())
      throw new RepositoryException("Items of " + pDescriptorName + " have a composite id, which must be given");
    return createItem(generateId(desc), pDescriptorName);
  }

  public MutableRepositoryItem createItem(String pId, String pDescriptorName) throws RepositoryException {
    GSAItemDescriptor desc = requireItemDescriptor(pDescriptorName);
    if (pId == null || pId.length() == 0)
      throw new RepositoryException("An item needs an id");
    if (desc.hasCompositeKey()
        && desc.decodeCompositeKey(pId)[desc.getIdPropertyNames().length - 1].length() == 0)
      throw new RepositoryException("Id " + pId + " does not have the " + desc.getIdPropertyNames().length
                                    + " parts of a " + pDescriptorName + " id");
    RepositoryItemImpl item = new RepositoryItemImpl(pId, desc);
    item.setTransient(true);
    return item;
  }

  /** Returns a new id for an item of pDesc: the next number not used by an item of its root type. */
  protected synchronized String generateId(GSAItemDescriptor pDesc) {
    Map<String, RepositoryItemImpl> store = storeOf(pDesc);
    String id;
    do {
      // mLastId is one counter for the whole repository, so the numbers keep rising across all
      // root types and are only skipped where taken. The platform's GSARepository takes new ids
      // from its id generator instead.
      id = String.valueOf(++mLastId);
    } while (store.containsKey(id));
    return id;
  }

  public RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException {
    RepositoryItemImpl item = ownItem(pItem);
    if (item.isRemoved())
      throw new RemovedItemException("Item " + item + " has been removed and cannot be added again");
    Map<RepositoryPropertyDescriptor, Object> values;
    synchronized (this) {
      Map<String, RepositoryItemImpl> store = storeOf((ItemDescriptorImpl) item.getItemDescriptor());
      if (store.get(item.getRepositoryId()) == item)
        return item;
      if (store.containsKey(item.getRepositoryId()))
        throw new RepositoryException("An item with id " + item.getRepositoryId() + " already exists");
      store.put(item.getRepositoryId(), item);
      item.setTransient(false);
      Map<String, Object> committed = item.copyValues();
      mCommittedValues.put(item, committed);
      values = describe(item, committed.keySet(), committed);
    }
    fireItemEvent(item, PropertiesChangedEvent.INSERT, values, null);
    return item;
  }

  /**
   * Reports the changes made on a stored item since it was added or last updated: its item
   * descriptor's listeners get an UPDATE event with the changed properties and their new values.
   */
  public void updateItem(MutableRepositoryItem pItem) throws RepositoryException {
    RepositoryItemImpl item = ownItem(pItem);
    if (item.isRemoved())
      throw new RemovedItemException("Item " + item + " has been removed");
    Map<String, Object> old;
    Map<RepositoryPropertyDescriptor, Object> changes;
    synchronized (this) {
      if (storeOf((ItemDescriptorImpl) item.getItemDescriptor()).get(item.getRepositoryId()) != item)
        throw new RepositoryException("Item " + item + " is not in repository " + getRepositoryName()
                                      + "; add it first");
      old = mCommittedValues.getOrDefault(item, new HashMap<String, Object>());
      Map<String, Object> current = item.copyValues();
      Set<String> changed = new HashSet<String>();
      Set<String> names = new HashSet<String>(old.keySet());
      names.addAll(current.keySet());
      for (String name : names) {
        if (!Objects.deepEquals(old.get(name), current.get(name)))
          changed.add(name);
      }
      if (changed.isEmpty())
        return;
      changes = describe(item, changed, current);
      mCommittedValues.put(item, current);
    }
    fireItemEvent(item, PropertiesChangedEvent.UPDATE, changes, old);
  }

  public void removeItem(String pId, String pDescriptorName) throws RepositoryException {
    RepositoryItemImpl item;
    synchronized (this) {
      item = getStoredItem(pId, requireItemDescriptor(pDescriptorName));
      if (item == null)
        throw new RepositoryException("No " + pDescriptorName + " item with id " + pId
                                      + " in repository " + getRepositoryName());
      storeOf((ItemDescriptorImpl) item.getItemDescriptor()).remove(pId);
      mCommittedValues.remove(item);
      item.setRemoved(true);
    }
    fireItemEvent(item, PropertiesChangedEvent.DELETE, null, null);
  }

  private RepositoryItemImpl ownItem(MutableRepositoryItem pItem) throws RepositoryException {
    if (!(pItem instanceof RepositoryItemImpl) || pItem.getRepository() != this)
      throw new RepositoryException("Item " + pItem + " was not created by repository " + getRepositoryName());
    return (RepositoryItemImpl) pItem;
  }

  /** Maps the descriptors of the named properties of pItem to their values in pValues. */
  private Map<RepositoryPropertyDescriptor, Object> describe(RepositoryItemImpl pItem, Set<String> pNames,
                                                           Map<String, Object> pValues) {
    ItemDescriptorImpl desc = (ItemDescriptorImpl) pItem.getItemDescriptor();
    Map<RepositoryPropertyDescriptor, Object> described = new LinkedHashMap<RepositoryPropertyDescriptor, Object>();
    for (String name : desc.getPropertyNames()) {
      if (pNames.contains(name)) {
        RepositoryPropertyDescriptor property = desc.getRepositoryPropertyDescriptor(name);
        described.put(property, pValues.containsKey(name) ? pValues.get(name) : property.createDefaultValue());
      }
    }
    return described;
  }

  /**
   * Tells the listeners of pItem's item descriptor about a change. The event's item is a copy
   * of pItem holding its present values, and pOldValues (if any) as the values from before.
   */
  protected void fireItemEvent(RepositoryItemImpl pItem, int pType, Map<RepositoryPropertyDescriptor, Object> pChanges,
                               Map<String, Object> pOldValues) {
    ItemDescriptorImpl desc = (ItemDescriptorImpl) pItem.getItemDescriptor();
    if (desc.getPropertiesChangedListeners().isEmpty())
      return;
    PropertiesChangedEvent event =
      new PropertiesChangedEvent(desc, pItem.createChangedItem(pOldValues), pType, pChanges);
    desc.firePropertiesChangedEvent(event);
  }

  //-------------------------------------
  // definition file

  /** Reads the definition file once, if one is set and it was not read yet. */
  protected synchronized void ensureLoaded() throws RepositoryException {
    if (mLoaded || mDefinitionFile == null)
      return;
    XMLFile.XMLFileOptions options = new XMLFile.XMLFileOptions();
    options.setUseClassLoaderURL(true);
    try (InputStream in = new XMLFile(mDefinitionFile).getAsStream(options)) {
      Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
      loadDefinition(document.getDocumentElement());
      mLoaded = true;
    }
    catch (RepositoryException e) {
      throw e;
    }
    catch (Exception e) {
      throw new RepositoryException("Cannot read repository definition " + mDefinitionFile + ": " + e.getMessage(), e);
    }
  }

  /** Creates the item descriptors defined under pRoot. */
  protected void loadDefinition(Element pRoot) throws RepositoryException {
    mItemDescriptors.clear();
    mViews.clear();
    Map<String, Element> elements = new LinkedHashMap<String, Element>();
    for (Element element : children(pRoot, "item-descriptor")) {
      String name = required(element, "name");
      if (elements.put(name, element) != null)
        throw new RepositoryException("Item descriptor " + name + " is defined twice");
      mItemDescriptors.put(name, new GSAItemDescriptor(this, name));
    }
    Set<String> done = new HashSet<String>();
    for (String name : elements.keySet())
      defineItemDescriptor(name, elements, done, new HashSet<String>());
  }

  private void defineItemDescriptor(String pName, Map<String, Element> pElements, Set<String> pDone,
                                    Set<String> pInProgress) throws RepositoryException {
    if (pDone.contains(pName))
      return;
    if (!pInProgress.add(pName))
      throw new RepositoryException("Item descriptor " + pName + " is its own super-type");
    Element element = pElements.get(pName);
    GSAItemDescriptor desc = mItemDescriptors.get(pName);
    String superName = attribute(element, "super-type");
    if (superName != null) {
      if (!pElements.containsKey(superName))
        throw new RepositoryException("Unknown super-type " + superName + " of " + pName);
      defineItemDescriptor(superName, pElements, pDone, pInProgress);
      GSAItemDescriptor superType = mItemDescriptors.get(superName);
      desc.setSuperType(superType);
      desc.setIdPropertyNames(superType.getIdPropertyNames());
      desc.setIdSeparator(superType.getIdSeparator());
      desc.setDisplayPropertyName(superType.getDisplayPropertyName());
      if (superType.getContextMembershipProperty() != null)
        desc.setContextMembershipPropertyName(superType.getContextMembershipProperty().getName());
      for (String property : superType.getPropertyNames())
        desc.addPropertyDescriptor(superType.getRepositoryPropertyDescriptor(property));
    }
    else {
      String idProperties = attribute(element, "id-property");
      desc.setIdPropertyNames(split(idProperties == null ? "id" : idProperties));
    }
    if (attribute(element, "id-separator") != null)
      desc.setIdSeparator(attribute(element, "id-separator"));
    if (attribute(element, "display-property") != null)
      desc.setDisplayPropertyName(attribute(element, "display-property"));
    if (attribute(element, "context-membership-property") != null)
      desc.setContextMembershipPropertyName(attribute(element, "context-membership-property"));
    if (attribute(element, "resource-bundle") != null)
      desc.getBeanDescriptor().setValue("resourceBundle", attribute(element, "resource-bundle"));

    List<String> idNames = java.util.Arrays.asList(desc.getIdPropertyNames());
    Map<DerivedPropertyDescriptor, Element> derived = new LinkedHashMap<DerivedPropertyDescriptor, Element>();
    // Only property elements placed directly under the item-descriptor are read. The platform's
    // GSARepository takes its stored properties from table elements inside the item-descriptor,
    // and this stub skips those.
    for (Element property : children(element, "property")) {
      RepositoryPropertyDescriptor pd = createPropertyDescriptor(desc, property);
      pd.setIdProperty(idNames.contains(pd.getName()));
      desc.addPropertyDescriptor(pd);
      if (pd instanceof DerivedPropertyDescriptor)
        derived.put((DerivedPropertyDescriptor) pd, children(property, "derivation").get(0));
    }
    if (superName == null) {
      for (String idName : idNames) {
        if (desc.getRepositoryPropertyDescriptor(idName) == null) {
          RepositoryPropertyDescriptor pd = new RepositoryPropertyDescriptor(idName, String.class, idName);
          pd.setIdProperty(true);
          desc.addPropertyDescriptor(pd);
        }
      }
    }
    for (Map.Entry<DerivedPropertyDescriptor, Element> entry : derived.entrySet())
      defineDerivation(desc, entry.getKey(), entry.getValue());
    if (desc.getContextMembershipProperty() == null && attribute(element, "context-membership-property") != null)
      throw new RepositoryException("Unknown context membership property of " + pName);
    pInProgress.remove(pName);
    pDone.add(pName);
  }

  private RepositoryPropertyDescriptor createPropertyDescriptor(GSAItemDescriptor pDesc, Element pElement)
    throws RepositoryException {
    String name = required(pElement, "name");
    String type = attribute(pElement, "type");
    String itemType = attribute(pElement, "item-type");
    String componentType = attribute(pElement, "component-type");
    String componentItemType = attribute(pElement, "component-item-type");
    RepositoryPropertyDescriptor pd;
    if ("enumerated".equals(type)) {
      pd = new EnumPropertyDescriptor(name, split(attribute(pElement, "values")));
    }
    else if (!children(pElement, "derivation").isEmpty()) {
      pd = new DerivedPropertyDescriptor(name, javaType(pDesc, type == null ? "string" : type, name), name);
    }
    else if (itemType != null) {
      pd = new RepositoryPropertyDescriptor(name, RepositoryItem.class, name);
      pd.setPropertyItemDescriptor(requireDefined(itemType, name));
    }
    else if (type != null && isMultiType(type)) {
      Class<?> component = (componentItemType != null) ? RepositoryItem.class
        : javaType(pDesc, componentType == null ? "string" : componentType, name);
      Class<?> container = "list".equals(type) ? List.class : "set".equals(type) ? Set.class
        : "map".equals(type) ? Map.class : Array.newInstance(component, 0).getClass();
      pd = new RepositoryPropertyDescriptor(name, container, name);
      pd.setComponentPropertyType(component);
      if (componentItemType != null)
        pd.setComponentItemDescriptor(requireDefined(componentItemType, name));
    }
    else {
      pd = new RepositoryPropertyDescriptor(name, javaType(pDesc, type == null ? "string" : type, name), name);
    }
    pd.setItemDescriptor(pDesc);
    if (attribute(pElement, "display-name") != null)
      pd.setDisplayName(attribute(pElement, "display-name"));
    String defaultValue = attribute(pElement, "default");
    if (defaultValue != null) {
      try {
        pd.setDefaultValue(pd.convertValue(defaultValue));
      }
      catch (IllegalArgumentException e) {
        throw new RepositoryException("Bad default value of property " + name + ": " + e.getMessage(), e);
      }
    }
    return pd;
  }

  private void defineDerivation(GSAItemDescriptor pDesc, DerivedPropertyDescriptor pProperty, Element pElement)
    throws RepositoryException {
    String method = required(pElement, "method");
    DerivationMethod derivationMethod;
    if ("firstWithLocale".equals(method)) {
      FirstWithLocale first = new FirstWithLocale();
      first.setDefaultKey(attribute(pElement, "default-key"));
      derivationMethod = first;
    }
    else if ("languageTranslation".equals(method)) {
      LanguageTranslation translation = new LanguageTranslation();
      translation.setDefaultKey(attribute(pElement, "default-key"));
      translation.setTranslationPropertyName(attribute(pElement, "translation-property"));
      derivationMethod = translation;
    }
    else {
      throw new RepositoryException("Unknown derivation method " + method + " of property " + pProperty.getName());
    }
    Derivation derivation = new Derivation();
    for (Element expression : children(pElement, "expression")) {
      String path = expression.getTextContent().trim();
      RepositoryPropertyDescriptor source = pDesc.getRepositoryPropertyDescriptor(path);
      if (source == null)
        throw new RepositoryException("Unknown property " + path + " in the derivation of " + pProperty.getName());
      derivation.addExpression(new PropertyExpression(source));
    }
    derivation.setDerivationMethod(derivationMethod);
    pProperty.setDerivation(derivation);
  }

  private GSAItemDescriptor requireDefined(String pName, String pProperty) throws RepositoryException {
    GSAItemDescriptor desc = mItemDescriptors.get(pName);
    if (desc == null)
      throw new RepositoryException("Property " + pProperty + " refers to unknown item descriptor " + pName);
    return desc;
  }

  private static boolean isMultiType(String pType) {
    return "list".equals(pType) || "set".equals(pType) || "array".equals(pType) || "map".equals(pType);
  }

  private static Class<?> javaType(GSAItemDescriptor pDesc, String pType, String pProperty) throws RepositoryException {
    switch (pType) {
      case "string": return String.class;
      case "int": case "integer": return Integer.class;
      case "long": return Long.class;
      case "short": return Short.class;
      case "double": return Double.class;
      case "float": return Float.class;
      case "big_decimal": return BigDecimal.class;
      case "boolean": return Boolean.class;
      case "date": return Date.class;
      case "timestamp": return Timestamp.class;
      default:
        throw new RepositoryException("Unknown type " + pType + " of property " + pProperty + " of "
                                      + pDesc.getItemDescriptorName());
    }
  }

  private static List<Element> children(Element pParent, String pName) {
    List<Element> elements = new ArrayList<Element>();
    NodeList nodes = pParent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      if (node instanceof Element && pName.equals(node.getNodeName()))
        elements.add((Element) node);
    }
    return elements;
  }

  private static String attribute(Element pElement, String pName) {
    return pElement.hasAttribute(pName) ? pElement.getAttribute(pName) : null;
  }

  private static String required(Element pElement, String pName) throws RepositoryException {
    String value = attribute(pElement, pName);
    if (value == null || value.trim().length() == 0)
      throw new RepositoryException("<" + pElement.getNodeName() + "> needs a " + pName + " attribute");
    return value.trim();
  }

  private static String[] split(String pList) {
    List<String> parts = new ArrayList<String>();
    if (pList != null) {
      for (String part : pList.split(",")) {
        if (part.trim().length() > 0)
          parts.add(part.trim());
      }
    }
    return parts.toArray(new String[parts.size()]);
  }

  @Override
  public String toString() {
    return "GSARepository[" + getRepositoryName() + "]";
  }
}
