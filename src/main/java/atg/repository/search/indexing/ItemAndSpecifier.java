package atg.repository.search.indexing;

import atg.repository.RepositoryItem;
import atg.repository.search.indexing.specifier.OutputItemSpecifier;

/**
 * This class implemetns a simple holder containing an item and its specifer
 *
 */
public class ItemAndSpecifier
{
  //---------------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ItemAndSpecifier.java#3 $$Change: 1174377 $";

  //---------------------------------------------

  /** the item */
  RepositoryItem mItem;
  /**
   * Fields are package-visible and not final, so classes in this package may replace the item or
   * specifier after construction.
   */
  public RepositoryItem getItem ()
  {
    return mItem;
  }

  /** the specifier */
  OutputItemSpecifier mSpecifier;
  public OutputItemSpecifier getSpecifier ()
  {
    return mSpecifier;
  }
  
  //---------------------------------------------

  /**
   * Constructor
   * 
   * @param pItem
   *          the item
   * @param pSpecifier
   *          the specifier
   */
  public ItemAndSpecifier (RepositoryItem pItem, OutputItemSpecifier pSpecifier)
  {
    mItem = pItem;
    mSpecifier = pSpecifier;
  }

  //---------------------------------------------
  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    StringBuffer strbuf = new StringBuffer(super.toString());
    strbuf.append("(");
    strbuf.append("item=").append(mItem);
    // The specifier must be non-null or this throws. A null item just prints as "null".
    strbuf.append(",specifier.propertyName=").append(mSpecifier.getPropertyName());
    strbuf.append(")");
    return strbuf.toString();
  }


}
