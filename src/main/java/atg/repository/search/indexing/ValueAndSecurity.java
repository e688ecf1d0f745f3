/*
 * Pairs a value with the security constraints that apply to it and an optional scheme string, all
 * of which callers can read, replace or copy into a new instance.
 */
package atg.repository.search.indexing;

import atg.repository.search.indexing.specifier.SecurityConstraints;

/**
 * Bindable paoir of a value and its corresponding SeciruityConstraints
 * (acl) and a field the scheme of the value
 */
public class ValueAndSecurity
{
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ValueAndSecurity.java#3 $$Change: 1174377 $";

  /**
   * Shared zero-length array; having no elements it cannot be changed, so one instance can serve
   * every caller.
   */
  public static final ValueAndSecurity[] EMPTY_ARRAY = new ValueAndSecurity[0];

  /**
   * These fields have package access, so classes in this package can read or set them without the
   * accessors.
   */
  Object mValue;
  SecurityConstraints mSecurityConstraints;
  String mScheme;

  public Object getValue()
  {
    return mValue;
  }

  public void setValue(Object pValue)
  {
    this.mValue = pValue;
  }

  public SecurityConstraints getSecurityConstraints()
  {
    return mSecurityConstraints;
  }

  public void setSecurityConstraints(SecurityConstraints pSecurityConstraints)
  {
    this.mSecurityConstraints = pSecurityConstraints;
  }

  public void setScheme(String pScheme)
  {
    this.mScheme = pScheme;
  }

  public String getScheme()
  {
    return mScheme;
  }

  public ValueAndSecurity(Object pValue, SecurityConstraints pSecurityConstraints, String pScheme)
  {
    mValue = pValue;
    mSecurityConstraints = pSecurityConstraints;
    mScheme = pScheme;
  }

  public ValueAndSecurity(Object pValue, SecurityConstraints pSecurityConstraints)
  {
    // Leaves the scheme null.
    this(pValue,pSecurityConstraints,null);
  }

  public ValueAndSecurity createCopy()
  {
    // Shallow copy: both instances refer to the same value and constraints objects, but a setter
    // called on one leaves the other unchanged.
    return new ValueAndSecurity(this.getValue(),this.getSecurityConstraints(),this.getScheme());
  }

}
