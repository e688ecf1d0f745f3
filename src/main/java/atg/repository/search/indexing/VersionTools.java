package atg.repository.search.indexing;

import atg.adapter.version.VersionRepository;
import atg.core.util.StringUtils;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepository;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryUtils;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.event.VersionEvent;
import atg.versionmanager.exceptions.VersionException;

/**
 * <p>Collection of static tools to make version aware facilities
 * (ACC, version manger, search) easier to write.</p>
 */
public class VersionTools {

  public static String CLASS_VERSION =
      "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/VersionTools.java#4 $$Change: 1179550 $";

//-------------------------------------
  /**
   * <p>Will compare the passed in version manger against the version
   * manger in the version event.</p>
   *
   * <p>Relies on the identity of VersionManger to be global.
   **/
  public static boolean isCorrectVersionManger(VersionManager pVersionManager,
                                               VersionEvent pEvent)
      throws VersionException {

    // Compares by identity, not equals(), so this only works while each version manager is a
    // single shared instance; two separate instances for the same store never match.
    return  (pVersionManager == pEvent.getVersionManager());
  }

//-------------------------------------
  /**
   * <p>Given a VersionEvent, verifies the event is for an asset whose URI
   * is of the versioned repository item type.</p>
   **/
  public static boolean isVersionedRepositoryItemEvent(VersionEvent pEvent)
      throws RepositoryException, VersionException {

    VersionManagerURI uri = pEvent.getAsset().getURI();
    // The event's asset is dereferenced without a null check, so the event must carry an asset;
    // the type code is compared as a raw int.
    return (-3 == uri.getType());
  }

//-------------------------------------
  /**
   * <p>Will get the {@link RepositoryItemDescriptor RepositoryItemDescriptor}
   * for the 'affected' subject of the specified event. If not idea can be
   * determined
   * null is returned.</p>
   **/
  public static RepositoryItemDescriptor getEventItemDescriptor(VersionEvent pEvent, 
                                                                MutableRepository pRepository)
      throws RepositoryException, VersionException {

    RepositoryItemDescriptor result = null;

    AssetVersion av = pEvent.getAsset();
    if (av != null) {
      VersionManagerURI uri = av.getURI();
      // URI part 2 is read as the item descriptor name; a null or empty part leaves the result
      // null instead of querying the repository.
      String strItemDescriptorName = uri.getURIPart(2);
      if (!StringUtils.isEmpty(strItemDescriptorName))
        result = pRepository.getItemDescriptor(strItemDescriptorName);
    }

    return result;
  }
  
//-------------------------------------
  public static boolean isCorrectItemDescriptor(VersionEvent pEvent,
                                                ItemDescriptorImpl pItemDescriptor)
      throws RepositoryException, VersionException {

    boolean correct = false;

    Repository repository = pItemDescriptor.getRepository();
    // Only a MutableRepository can resolve the event's descriptor; for any other repository the
    // answer is false and the event is never read.
    if (repository instanceof MutableRepository) {
      RepositoryItemDescriptor itemDesc = VersionTools.getEventItemDescriptor(pEvent,
                                            (MutableRepository) repository);
      correct = RepositoryUtils.isTypeOfItemDesc(itemDesc, pItemDescriptor);

    }

    return correct;
  }

//-------------------------------------
  public static VersionManager getVersionManager(Repository pRepository) {

    VersionManager vm = null;
    
    // Returns null for any repository that is not a VersionRepository; the getURI overloads below
    // dereference the result, so they need a versioned repository.
    if (pRepository instanceof VersionRepository) {
      VersionRepository vr = (VersionRepository) pRepository;
      vm = vr.getVersionManager();
    }

    return vm;
  }

//-------------------------------------
  public static VersionManager getVersionManager(IndexingOutputConfig pOutputConfig) {

    return getVersionManager(pOutputConfig.getOutputItemSpecifier().
                             getItemDescriptor().getRepository());
  }

//-------------------------------------
  public static VersionManager getVersionManager(ItemDescriptorImpl pItemDescriptor) {

    return getVersionManager(pItemDescriptor.getRepository());
  }

//-------------------------------------
  public static VersionManager getVersionManager(RepositoryItem pItem) {

    return getVersionManager(pItem.getRepository());
  }

//-------------------------------------
  /**
   * <p>Will return a URI that is appropriate for a versioned repository item
   * without the database version number portion.</p>
   **/
  public static VersionManagerURI getURI(VersionManager pVersionManager,
                                         RepositoryItem pItem)
      throws RepositoryException, VersionException {

    // The URI carries no version number, so one item maps to the same URI in every development
    // line; VersionedIndexingOutputConfig uses its string form as the key into a context's
    // development line items.
    return VersionManagerURI.getURI(pVersionManager.getName(),
                                    pItem.getRepository().getRepositoryName(),
                                    pItem.getItemDescriptor().
                                          getItemDescriptorName(),
                                    pItem.getRepositoryId());
  }

  //-------------------------------------
  /**
   * <p>Will return a URI that is appropriate for versioned repository item
   * without the database version number portion.</p>
   **/
  public static VersionManagerURI getURI(RepositoryItem pItem)
        throws RepositoryException, VersionException {

      return getURI(VersionTools.getVersionManager(pItem.getRepository()), pItem);
    }

//-------------------------------------
  /**
   * <p>Will return a URI for the asset version in the development line
   * identified by the item changed, or null if that line is not found.</p>
   **/
  public static VersionManagerURI getURI(Repository pRepository,
                                         ConfigRepositoryItemChanged pItemChanged)
      throws VersionException {

    VersionManagerURI vmuri = null;
    VersionManager vm = VersionTools.getVersionManager(pRepository);
    // An unknown development line ID gives a null line, and then a null URI is returned.
    DevelopmentLine dl = vm.getLineByID(pItemChanged.getDevelopmentLineId());
    if (dl != null) {
      // The unversioned URI is built only to find the asset in this line; it is then replaced by
      // the URI of that line's asset version.
      vmuri = VersionManagerURI.getURI(vm.getName(),
                                       pRepository.getRepositoryName(),
                                       pItemChanged.getSubTypeItemDescriptorName(),
                                       pItemChanged.getRepositoryId());

      Asset asset = dl.getAsset(vmuri);

      AssetVersion av = dl.getAssetVersion(asset);

      vmuri = av.getURI();
    }

    return vmuri;

  }

//--------------------------------------------------
  public static Asset getAssetInDevline(DevelopmentLine pDevLine, 
                                        RepositoryItem pItem)
      throws VersionException, RepositoryException {

    Asset asset = null;

    VersionManagerURI vmuri = getURI(pItem);
    if (vmuri != null) {
      asset = pDevLine.getAsset(vmuri);
    }

    return asset;

  }

//--------------------------------------------------
  public static AssetVersion getAssetVersionInDevline(DevelopmentLine pDevLine, 
                                                      RepositoryItem pItem)
      throws VersionException, RepositoryException {

    AssetVersion av = null;

    Asset asset = getAssetInDevline(pDevLine, pItem);

    if (asset != null) {
      // The version is looked up for the same line the asset came from, so the item's state in
      // another line is never returned.
      av = asset.getVersion(pDevLine);
    }

    return av;

  }  

}
