/*
 * Defines the two acquisition modes, complete and incremental, as constants of an enumeration base
 * class. Callers compare against these shared instances.
 */
package atg.search.adapter.loader;

/**
 * <p>
 * An enumeration of different possible types of index acquisition.
 * 
 */
public class AcquireSessionMode
    extends atg.core.util.Enum
{

  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/AcquireSessionMode.java#3 $$Change: 1174377 $";

  /**
   * Private, so no modes exist beyond the constants declared below.
   */
  private AcquireSessionMode(String tokenName, int tokenValue)
  {
    super(tokenName, tokenValue);
  }

  public static final AcquireSessionMode EComplete = 
    new AcquireSessionMode("Complete", 10);
  public static final AcquireSessionMode EIncremental = 
    new AcquireSessionMode("Incremental", 20);


}
