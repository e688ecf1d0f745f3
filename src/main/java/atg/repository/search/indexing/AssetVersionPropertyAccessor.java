package atg.repository.search.indexing;

import atg.core.exception.ItemNotFoundException;
import atg.core.util.BeanUtils;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.search.indexing.specifier.PropertyTypeEnum;
import atg.service.asset.AssetUtils;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.exceptions.VersionException;

import java.util.Set;

/**
 * This class is a helper for getting indexable property values out of an Asset.
 * 
 * 
 */
public class AssetVersionPropertyAccessor extends GenericObjectPropertyAccessor
{
  /** Class version */
  public static String CLASS_VERSION =
      "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/AssetVersionPropertyAccessor.java#3 $$Change: 1174377 $";

  /**
   * Names starting with this prefix are never read from the version bean.
   * getAssetVersionDollarSignPropertyValue handles them instead.
   */
  public final static String SPECIAL_PREFIX = "$";

  public final static String CLASS_PROPERTY = "$class";

  //----------------------------------------
  // METHODS
  //----------------------------------------

  @Override
  protected Object getPropertyValue(Context pContext, RepositoryItem pItem,
                                    String pPropertyName,
                                    PropertyTypeEnum pType) {
    // Stays null when the item has no asset version in the current development line, when the
    // property is missing, or when a "$" name is not recognised.
    Object result = null;
    
    DevelopmentLine dl = WorkingContext.getCurrentDevelopmentLine();
    
    // Look up the AssetVersion of the item in the current development line.
    AssetVersion av = getAssetVersion(dl, pItem);

    if (av != null)
    {  
      // A prefix up to the first dot is dropped; the rest names the property of the version object.
      int dot = pPropertyName.indexOf(".");
      // Only the text before the first dot is dropped, so "x.y.z" becomes "y.z" and the remainder
      // is passed whole. "version.$class" becomes "$class".
      String propertyName = (dot == -1) ? pPropertyName
                                        : pPropertyName.substring(dot + 1);

      if (propertyName.startsWith(SPECIAL_PREFIX)) {
        result = getAssetVersionDollarSignPropertyValue(dl, av, pItem, propertyName);
      } else {
        try
        {
          // A missing property is swallowed and yields null rather than an exception.
          result = BeanUtils.getSubPropertyValue(av, propertyName);
        }
        catch (ItemNotFoundException infe) {}
      }
    }

    return result;
  }


  /**
   * pDevLine is dereferenced at once, so it must be non-null. Returns null when no URI can be
   * built, no asset exists, or a repository or version exception occurs.
   */
  public AssetVersion getAssetVersion(DevelopmentLine pDevLine, RepositoryItem pItem)
  {
    AssetVersion result = null;
    try {
      VersionManagerURI vmuri = AssetUtils.createVersionManagerURI(pDevLine.getVersionManager(), pItem);

      if (vmuri != null) {
        Asset asset = pDevLine.getAsset(vmuri);

        if (asset != null) {
          result = asset.getVersion(pDevLine);
        }
      } // if vmuri
    } // try
    catch (RepositoryException re) {}
    catch (VersionException ve) {}

    return result;
  } // getAssetVersion()


  /**
   * This method handles special case properties having a dollar sign prefix: "$class" -for derived version class name
   */
  protected Object getAssetVersionDollarSignPropertyValue(DevelopmentLine pDevLine,
                                                          AssetVersion pAssetVersion,
                                                          RepositoryItem pItem,
                                                          String pPropertyName)
  {
    Object result = null;
    // "$class" is the only special name handled. Any other "$" name returns null.
    if (CLASS_PROPERTY.equals(pPropertyName)) {
      result = pAssetVersion.getClass().getName();
    }
    return result;
  }

  //------------------------ handle IndexingListener start, end ----------------------
  /**
   * This method is called at the beginning of the indexing batch, as part of the lifecycle of an indexing
   * configuration.
   */
  @Override
  public void onIndexingInitialization(IndexingOutputConfig pIndexingOutputConfig,
                                       Set<String> pPropertyNames)
    throws IndexingException {
    // nothing
  }

  //---------------------------------------------------------------------------

  /**
   * This method is called at the end of the indexing batch, as part of the lifecycle of an indexing configuration.
   */
  @Override
  public void onIndexingTermination(IndexingOutputConfig pIndexingOutputConfig,
                                    Set<String> pPropertyNames)
   throws IndexingException {
    // nothing
  }


}
