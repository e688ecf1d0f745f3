package atg.repository.search.indexing.specifier;

/**
 * Instances of this class describe an "output property", one that might be
 * output to the full text index. All three pieces of information are supplied
 * by this class. It is up to the code that reads these classes to decide what
 * to do with them.
 * 
 */
public class OutputPropertyInfo
{
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/specifier/OutputPropertyInfo.java#3 $$Change: 1174377 $";

  private String mTargetPropertyName;
  private String mOrder;
  /**
   * Null until setValue is called. Unlike the name and order, it can change after construction.
   */
  private Object mValue;

  /**
   * Create an OutputPropertyInfo.
   */
  public OutputPropertyInfo(String pTargetPropertyName, String pOrder)
  {
    // Neither argument is checked; null is stored as given.
    mTargetPropertyName = pTargetPropertyName;
    mOrder = pOrder;
  }

  /**
   * Get the target property name for this output property.
   */
  public String getTargetPropertyName()
  {
    return mTargetPropertyName;
  }

  /**
   * Get the order for this output property.
   */
  public String getOrder()
  {
    return mOrder;
  }

  /**
   * Set the value that this output property should have.
   */
  public void setValue(Object pValue)
  {
    mValue = pValue;
  }

  /**
   * Get the value that this output property should have.
   */
  public Object getValue()
  {
    return mValue;
  }
}
