package atg.repository.search.indexing.specifier;

/**
 * Instances of this class represent an indexing security container.
 */
public class SecurityConstraints
{
  /** Class version string */
  public static String CLASS_VERSION =
      "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/specifier/SecurityConstraints.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------------
  /**
   * Instance Variables
   */
  //---------------------------------------------------------------------------
  
  /**
   * The security groups of this constraint.
   */
  String[] mGroups;

  //---------------------------------------------------------------------------
  /**
   * Get the security groups.
   */
  public String[] getGroups() { return mGroups; }
  
  //---------------------------------------------------------------------------

  /**
   * Simple, supply all properties in the constructor to make immutable.
   */
  public SecurityConstraints(String[] pGroups)
  {
    // The array is stored as passed, not copied, so later changes by the caller show through
    // getGroups.
    mGroups = pGroups;
  }
  
  //---------------------------------------------------------------------------

  /**
   * Overridden for debug.
   */
  @Override
  public String toString()
  {
    StringBuffer strbuf = new StringBuffer(getClass().getName());
    strbuf.append("(");

    // A null array prints as "(null)". An empty array prints as "()". Groups {"a","b"} print as
    // "(a,b)" after the class name.
    if (getGroups() == null)
    {
      strbuf.append(getGroups());
    }
    else
    {  
      for (int i = 0; i < getGroups().length; i++)
      {
        if (i != 0) strbuf.append(",");
        strbuf.append(getGroups()[i]);
      }
    }
    strbuf.append(")");
    return strbuf.toString();
  }

  //---------------------------------------------------------------------------
}
