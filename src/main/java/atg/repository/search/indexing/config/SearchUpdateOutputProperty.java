package atg.repository.search.indexing.config;

/**
 * this class represents a property value for use in the output XML
 * of the search-update component.
 * 
 */
public class SearchUpdateOutputProperty {

  /** Class version string. */
  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/config/SearchUpdateOutputProperty.java#3 $$Change: 1174377 $";

  /** integer dynamic property type. */
  public static final String INTEGER = "integer";

  /** number dynamic property type. */
  public static final String NUMBER = "number";

  /** date dynamic property type. */
  public static final String DATE = "date";

  /** string dynamic property type. */
  public static final String STRING = "string";

  /** boolean dynamic property type. */
  public static final String BOOLEAN = "boolean";

  /** enum dynamic property type. */
  public static final String ENUM = "enum";

  /** float dynamic property type. */
  public static final String FLOAT = "float";

  /**
   * the name of the property as it exists in the repository.
   */
  private String mPropertyName = null;

  /**
   * @return the propertyName
   */
  public String getPropertyName() {
    return mPropertyName;
  }

  /**
   * @param pPropertyName the propertyName to set
   */
  public void setPropertyName(String pPropertyName) {
    // This name is only used in toString(); the generator never writes it to the XML.
    mPropertyName = pPropertyName;
  }

  /**
   * the output name of the property.
   */
  private String mOutputName = null;

  /**
   * @return the outputName
   */
  public String getOutputName() {
    return mOutputName;
  }

  /**
   * @param pOutputName the outputName to set
   */
  public void setOutputName(String pOutputName) {
    // This value becomes the name attribute of the generated property element.
    mOutputName = pOutputName;
  }

  /**
   * the property type of the property
   */
  private String mPropertyType = null;

  /**
   * @return the propertyType
   */
  public String getPropertyType() {
    return mPropertyType;
  }

  /**
   * @param pPropertyType the propertyType to set
   */
  public void setPropertyType(String pPropertyType) {
    // The value is not checked against the type constants above. Any string, including null, is
    // kept and later written as the type attribute.
    mPropertyType = pPropertyType;
  }
  
  /**
   * this is the string value of the property.
   */
  private String mPropertyValue = null;

  /**
   * @return the propertyValue
   */
  public String getPropertyValue() {
    return mPropertyValue;
  }

  /**
   * @param pPropertyValue the propertyValue to set
   */
  public void setPropertyValue(String pPropertyValue) {
    mPropertyValue = pPropertyValue;
  }

  /**
   * this is the key value that is written as the text
   * of the property element.
   */
  private String mKey = null;

  /**
   * @return the key
   */
  public String getKey() {
    return mKey;
  }

  /**
   * @param pKey the key to set
   */
  public void setKey(String pKey) {
    // The key is written as the text content of the property element, while the value goes into an
    // attribute.
    mKey = pKey;
  }
  
  /**
   * this is a simple descriptive method for when logging
   * is interested in tracking the actual contents of this
   * object.
   */
  @Override
  public String toString() {
    // Fields are joined with colons in declaration order, and null fields print as "null". For
    // example, price, price, float, 9.5 and k give "SearchUpdateOutputProperty
    // [price:price:float:9.5:k]".
    String desc = "SearchUpdateOutputProperty [";
    desc += mPropertyName;
    desc += ":" + mOutputName;
    desc += ":" + mPropertyType;
    desc += ":" + mPropertyValue;
    desc += ":" + mKey + "]";

    return desc;
  }
}
