package atg.repository.search.indexing;

import atg.core.exception.ItemNotFoundException;
import atg.core.util.BeanUtils;
import atg.repository.RepositoryItem;
import atg.repository.search.indexing.specifier.PropertyTypeEnum;
import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This is an implementation of the property accessor interface which can access properties of the current Development Line.
 *
 * @see atg.versionmanager.WorkingContext
 */
public class DevLinePropertyAccessor extends GenericObjectPropertyAccessor {

  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/DevLinePropertyAccessor.java#3 $$Change: 1174377 $";

  /** The prefix used to indicate special properties, i.e. $type */
  public static final String SPECIAL_PREFIX = "$";

  /* ------------------------------------------------------------------- */
  /* Special Properties the implementation needs to handle */

  public static final String TYPE_PROPERTY = "$type";

  public static final String CLASS_PROPERTY = "$class";

  public static final String ASSET_VERSION_PROPERTY = "$assetVersion";

  private DevelopmentLine mDevLine;

  private Map mPropertyValueCache = new HashMap();

  @Override
  protected Object getPropertyValue(Context pContext, RepositoryItem pItem, String pPropertyName, PropertyTypeEnum pType) {
    // Reads from the development line current for this thread, not from pItem. With no current
    // line, or no dot in the name, the result is null.
    Object value = null;
    DevelopmentLine dl = WorkingContext.getCurrentDevelopmentLine();
    if (dl != null) {
      try {
        int dot = pPropertyName.indexOf(".");
        // we only care about dl.x.
        if (dot != -1) {
          // Only the part after the first dot is used. "dl.name" reads property "name" of the
          // line, and "dl.$type" goes to the dollar-sign handler. A character must follow the dot,
          // or charAt throws.
          String propertyName = pPropertyName.substring(dot + 1);
          if ('$' == pPropertyName.charAt(dot + 1)) {
            value = getDevLineDollarSignPropertyValue(dl, pItem, propertyName);
          } else {
            // A missing property throws ItemNotFoundException, which is caught below, so the value
            // stays null.
            value = BeanUtils.getSubPropertyValue(dl, propertyName);
          }
        }
      } catch (ItemNotFoundException infe) {
      }
    }
    return value;
  }

  /**
   * This method handles any development line properties that have a dollar-sign ('$' symbol) in front of them, meaning these
   * properties can't be found directly as they do not exist on the actual development line.
   *
   * @param pDevLine
   *          The development line
   * @param pItem
   *          The repository item.
   * @param pPropertyName
   *          The property name to return the value for.
   * @return The dollar sign property value.
   */
  protected Object getDevLineDollarSignPropertyValue(DevelopmentLine pDevLine, RepositoryItem pItem, String pPropertyName) {
    Object result = null;
    // $type answers by runtime type, checked in the order Branch, Workspace, Snapshot; any other
    // line gives null. $class gives the class name. Other "$" names, including
    // ASSET_VERSION_PROPERTY, give null.
    if (TYPE_PROPERTY.equals(pPropertyName)) {
      if (pDevLine instanceof Branch) {
        return "Branch";
      }
      if (pDevLine instanceof Workspace) {
        return "Workspace";
      }
      if (pDevLine instanceof Snapshot) {
        return "Snapshot";
      }
    } else if (CLASS_PROPERTY.equals(pPropertyName)) {
      result = pDevLine.getClass().getName();
    }
    return result;
  }

  /**
   * Nothing to do.
   */
  @Override
  public void onIndexingInitialization(IndexingOutputConfig pIndexingOutputConfig, Set<String> pPropertyNames) throws IndexingException {
  }

  /**
   * Nothing to do.
   */
  @Override
  public void onIndexingTermination(IndexingOutputConfig pIndexingOutputConfig, Set<String> pPropertyNames) throws IndexingException {
  }

}
