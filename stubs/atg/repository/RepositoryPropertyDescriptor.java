// Stand-in for the host platform's atg.repository.RepositoryPropertyDescriptor, written from this project's calls.
package atg.repository;

import atg.beans.DynamicPropertyDescriptor;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Describes a property of a repository item descriptor: its name, Java type, the type of its
 * elements when it is multi-valued, and the item descriptors of the items it refers to.
 */
public class RepositoryPropertyDescriptor extends DynamicPropertyDescriptor {

  private Class<?> mComponentPropertyType;
  private RepositoryItemDescriptor mItemDescriptor;
  private RepositoryItemDescriptor mPropertyItemDescriptor;
  private RepositoryItemDescriptor mComponentItemDescriptor;
  private boolean mIdProperty;
  private Object mDefaultValue;

  public RepositoryPropertyDescriptor() {
  }

  /** Creates a descriptor of the given name and type; pDescription becomes its short description. */
  public RepositoryPropertyDescriptor(String pName, Class pPropertyType, String pDescription) {
    super(pName, pPropertyType);
    setShortDescription(pDescription);
  }

  /** True for a collection, map or array valued property. */
  public boolean isMultiValued() {
    Class<?> type = getPropertyType();
    return type != null
      && (type.isArray() || Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type));
  }

  /** The type of the elements (of the values, for a map) of a multi-valued property. */
  public Class getComponentPropertyType() {
    if (mComponentPropertyType == null && getPropertyType() != null && getPropertyType().isArray())
      return getPropertyType().getComponentType();
    return mComponentPropertyType;
  }

  public void setComponentPropertyType(Class pComponentPropertyType) {
    mComponentPropertyType = pComponentPropertyType;
  }

  /** The item descriptor this property belongs to. */
  public RepositoryItemDescriptor getItemDescriptor() { return mItemDescriptor; }
  public void setItemDescriptor(RepositoryItemDescriptor pItemDescriptor) { mItemDescriptor = pItemDescriptor; }

  /** The item descriptor of the item this (single-valued) property refers to; null if none. */
  public RepositoryItemDescriptor getPropertyItemDescriptor() { return mPropertyItemDescriptor; }
  public void setPropertyItemDescriptor(RepositoryItemDescriptor pDescriptor) { mPropertyItemDescriptor = pDescriptor; }

  /** The item descriptor of the items this multi-valued property holds; null if none. */
  public RepositoryItemDescriptor getComponentItemDescriptor() { return mComponentItemDescriptor; }
  public void setComponentItemDescriptor(RepositoryItemDescriptor pDescriptor) { mComponentItemDescriptor = pDescriptor; }

  /** True if this property holds (a part of) the repository id. */
  public boolean isIdProperty() { return mIdProperty; }
  public void setIdProperty(boolean pIdProperty) { mIdProperty = pIdProperty; }

  /** The value of the property of an item on which it was never set. */
  public void setDefaultValue(Object pDefaultValue) { mDefaultValue = pDefaultValue; }

  //-------------------------------------
  // values

  /**
   * Converts a value given for this property to the property's type: numbers, booleans and
   * dates from strings or other numbers, java.sql.Timestamp from dates, items from repository
   * ids, and collections, maps and arrays with their elements converted.
   * @throws IllegalArgumentException if the value cannot be converted
   */
  public Object convertValue(Object pValue) {
    if (pValue == null)
      return null;
    Class<?> type = getPropertyType();
    if (type == null)
      return pValue;
    if (!isMultiValued())
      return convertScalar(pValue, type, getPropertyItemDescriptor());
    Class<?> component = getComponentPropertyType();
    RepositoryItemDescriptor componentItems = getComponentItemDescriptor();
    if (Map.class.isAssignableFrom(type)) {
      if (!(pValue instanceof Map))
        throw new IllegalArgumentException("Property " + getName() + " needs a Map, not " + pValue.getClass().getName());
      Map<Object, Object> map = new LinkedHashMap<Object, Object>();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) pValue).entrySet())
        map.put(entry.getKey(), convertScalar(entry.getValue(), component, componentItems));
      return map;
    }
    Collection<?> source = toCollection(pValue);
    Collection<Object> target;
    if (type.isArray()) {
      Object array = Array.newInstance(type.getComponentType(), source.size());
      int i = 0;
      for (Object element : source)
        Array.set(array, i++, convertScalar(element, type.getComponentType(), componentItems));
      return array;
    }
    target = Set.class.isAssignableFrom(type) ? new LinkedHashSet<Object>() : new ArrayList<Object>();
    for (Object element : source)
      target.add(convertScalar(element, component, componentItems));
    return target;
  }

  /** Returns the value of this property for an item on which it was never set. */
  public Object createDefaultValue() {
    if (mDefaultValue != null)
      return convertValue(mDefaultValue);
    Class<?> type = getPropertyType();
    if (type == null || !isMultiValued())
      return null;
    if (type.isArray())
      return Array.newInstance(type.getComponentType(), 0);
    if (Map.class.isAssignableFrom(type))
      return new LinkedHashMap<Object, Object>();
    return Set.class.isAssignableFrom(type) ? new LinkedHashSet<Object>() : new ArrayList<Object>();
  }

  /** Returns the elements of a collection, array or map (its values), or the value alone. */
  public static Collection<?> toCollection(Object pValue) {
    if (pValue == null)
      return new ArrayList<Object>();
    if (pValue instanceof Collection)
      return (Collection<?>) pValue;
    if (pValue instanceof Map)
      return ((Map<?, ?>) pValue).values();
    if (pValue.getClass().isArray()) {
      List<Object> list = new ArrayList<Object>();
      for (int i = 0; i < Array.getLength(pValue); i++)
        list.add(Array.get(pValue, i));
      return list;
    }
    List<Object> single = new ArrayList<Object>();
    single.add(pValue);
    return single;
  }

  /** Converts one value to pType; repository ids become items of pItemDescriptor. */
  protected Object convertScalar(Object pValue, Class<?> pType, RepositoryItemDescriptor pItemDescriptor) {
    if (pValue == null || pType == null || pType.isInstance(pValue) && pType != Date.class)
      return pValue;
    if (RepositoryItem.class.isAssignableFrom(pType))
      return lookUpItem(pValue, pItemDescriptor);
    String text = pValue.toString().trim();
    try {
      if (pType == String.class)
        return pValue.toString();
      if (pType == Integer.class || pType == int.class)
        return (pValue instanceof Number) ? ((Number) pValue).intValue() : new BigDecimal(text).intValueExact();
      if (pType == Long.class || pType == long.class)
        return (pValue instanceof Number) ? ((Number) pValue).longValue() : new BigDecimal(text).longValueExact();
      if (pType == Short.class || pType == short.class)
        return (pValue instanceof Number) ? ((Number) pValue).shortValue() : new BigDecimal(text).shortValueExact();
      if (pType == Double.class || pType == double.class)
        return (pValue instanceof Number) ? ((Number) pValue).doubleValue() : Double.valueOf(text);
      if (pType == Float.class || pType == float.class)
        return (pValue instanceof Number) ? ((Number) pValue).floatValue() : Float.valueOf(text);
      if (pType == BigDecimal.class)
        return new BigDecimal(text);
      if (pType == Boolean.class || pType == boolean.class) {
        if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))
          return Boolean.valueOf(text);
        throw new IllegalArgumentException("Not a boolean: " + text);
      }
      if (Date.class.isAssignableFrom(pType)) {
        long time;
        if (pValue instanceof Date)
          time = ((Date) pValue).getTime();
        else if (pValue instanceof Number)
          time = ((Number) pValue).longValue();
        else
          time = parseTime(text);
        if (pType == Timestamp.class)
          return new Timestamp(time);
        if (pType == java.sql.Date.class)
          return new java.sql.Date(time);
        return (pValue instanceof Date && pValue.getClass() == Date.class) ? pValue : new Date(time);
      }
    }
    catch (ArithmeticException | NumberFormatException e) {
      throw new IllegalArgumentException("Value " + pValue + " does not fit property " + getName(), e);
    }
    throw new IllegalArgumentException("Property " + getName() + " of type " + pType.getName()
                                       + " cannot hold a " + pValue.getClass().getName());
  }

  /**
   * Parses "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss[.f]" (or with 'T') or a number of milliseconds.
   * @throws IllegalArgumentException if pText is none of these
   */
  public static long parseTime(String pText) {
    if (pText.matches("-?\\d+"))
      return Long.parseLong(pText);
    if (pText.matches("\\d{4}-\\d{2}-\\d{2}"))
      return java.sql.Date.valueOf(pText).getTime();
    return Timestamp.valueOf(pText.replace('T', ' ')).getTime();
  }

  private Object lookUpItem(Object pValue, RepositoryItemDescriptor pItemDescriptor) {
    if (pValue instanceof RepositoryItem)
      return pValue;
    if (pItemDescriptor == null || pItemDescriptor.getRepository() == null)
      throw new IllegalArgumentException("Property " + getName() + " needs a repository item, not " + pValue);
    try {
      RepositoryItem item = pItemDescriptor.getRepository().getItem(pValue.toString(),
                                                                  pItemDescriptor.getItemDescriptorName());
      if (item == null)
        throw new IllegalArgumentException("No " + pItemDescriptor.getItemDescriptorName() + " item with id " + pValue);
      return item;
    }
    catch (RepositoryException e) {
      throw new IllegalArgumentException("Cannot find the item " + pValue + " for property " + getName(), e);
    }
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[" + getName() + ": "
      + (getPropertyType() == null ? "?" : getPropertyType().getSimpleName()) + "]";
  }
}
