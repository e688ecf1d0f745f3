package atg.repository.search.indexing;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.asset.AssetResolverException;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.exceptions.VersionException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>Version aware extension of the {@link IndexingOutputConfig
 * IndexingOutputConfig}. Will use context variables to make real time
 * filtering decisions. Will use a sub-component
 * {@link DevelopmentLineProvider DevelopmentLineProvider}
 * to determine other necessary index time information.</p>
 **/
public class VersionedIndexingOutputConfig extends IndexingOutputConfig {

  public static String CLASS_VERSION =
      "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/VersionedIndexingOutputConfig.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /** provider for information about development lines. */
  private DevelopmentLineProvider mDevelopmentLineProvider;

  public DevelopmentLineProvider getDevelopmentLineProvider() {
    return mDevelopmentLineProvider;
  }

  public void setDevelopmentLineProvider(DevelopmentLineProvider pProvider) {
    mDevelopmentLineProvider = pProvider;
   }

//-------------------------------------
  public VersionedIndexingOutputConfig()
      throws RemoteException {
    super();
  }

//----------------------------------------------------------------
  /**
   * <p>Will return the version manager URI for the specified item using
   * the passed in Context. The association between
   * unversioned URI and the appropriate asset version is taken from the
   * context's development line items. If no association can be found, the
   * <I>current development line</I> is used to look up the asset.</p>
   **/
  public VersionManagerURI getVersionManagerURI(Context pContext,
                                                RepositoryItem pItem)
      throws AssetResolverException, RepositoryException, VersionException {

    VersionManagerURI vmuri = null;

    // The map is keyed by unversioned URI strings and holds AssetVersion values.
    Map uv2av = pContext.getDevelopmentLineItems();

    if (uv2av != null) {

      // The key must have the same string form as VersionTools.getURI produces, or every lookup
      // misses.
      VersionManagerURI noVersionURI = VersionTools.getURI(pItem);
      String unversionedUri = noVersionURI.toString();
      AssetVersion av = (AssetVersion) uv2av.get(unversionedUri);

      if (isLoggingDebug())
        logDebug("getVersionManagerURI() pItem: " + pItem + ", uv2av: " + uv2av + ", unversionedUri: " + unversionedUri + ", av: " + av);

      // A miss is logged as an error, then falls through to the current-line lookup below.
      if (av != null)
        vmuri = av.getURI();
      else if (isLoggingError())
        logError("No asset found for uri: " + unversionedUri);
    }

    // Errors from the current-line lookup are logged and give null, while errors from the map
    // lookup above propagate to the caller.
    if (vmuri == null) {
      DevelopmentLine dl = WorkingContext.getCurrentDevelopmentLine();
      try {
        Asset asset = VersionTools.getAssetInDevline(dl, pItem);

        if (asset != null)
          vmuri = asset.getVersion(dl).getURI();

        if (isLoggingDebug())
          logDebug("getVersionManagerURI() uv2av is null and asset URI is:" + vmuri);

      }
      catch (RepositoryException re) {
        if (isLoggingError())
          logError("unable to get item: " + pItem + " in development line:" + dl, re);
      }
      catch (VersionException ve) {
        if (isLoggingError())
          logError("unable to get item: " + pItem + " in development line:" + dl, ve);
      }
    }

    return vmuri;
  }

//-------------------------------------
  /**
   * <p>Will construct a URI for the specified item changed, using the
   * development line identified by the item changed.</p>
   **/
  @Override
  public String buildUriForRepositoryItem(Context pContext,
                                          Repository pRepository,
                                          ConfigRepositoryItemChanged pItemChanged)
      throws IndexingException {

    String uri = null;
    try {
      // The line named in the item changed is used, not the context's line.
      VersionManagerURI vmuri = VersionTools.getURI(pRepository,pItemChanged);
      uri = vmuri.toString();
        
      return uri;
    } catch (VersionException ve) {
      throw new IndexingException("Couldn't build URI for: repository: " +
                                 pRepository.getRepositoryName() + ", type: " +
                                 pItemChanged.getItemDescriptorName() + ", ID: " +
                                 pItemChanged.getRepositoryId(), ve);
    }
  }

//-------------------------------------
  /**
   * <p>Returns the version manager URI for the item as a string, or
   * <code>null</code> if none is found.</p>
   **/
  @Override
  public String getUriForRepositoryItem(Context pContext,
                                        RepositoryItem pItem)
      throws IndexingException {

    String result = null;
    try {
      VersionManagerURI vmuri = getVersionManagerURI(pContext, pItem);
      if (vmuri != null)
        result = vmuri.toString();

      return result;
    }
    catch (VersionException ve) {
      throw new IndexingException(ve);
    }
    catch (RepositoryException re) {
      throw new IndexingException(re);
    }
    catch (AssetResolverException are) {
      throw new IndexingException(are);
    }
  }

//-------------------------------------
  @Override
  public void indexedItem(Context pContext,
                          RepositoryItem pItem) {

    // The index info is cached on the context, so it is computed only once per context. A null
    // result is still stored, so a later call tries again.
    DevLineIndexInfo dlii = pContext.getDevLineIndexInfo();
    if (dlii == null) {
      DevelopmentLine dl = WorkingContext.getCurrentDevelopmentLine();
      if (dl != null)
        dlii = getDevLineIndexInfo(dl);
      pContext.setDevLineIndexInfo(dlii);
    }

    if (dlii == null) {
      if (isLoggingError())
        logError("indexedItem() NO CURRENT DEVELOPMENT LINE");
    }
    else if (dlii.isFullIndex()) {
      // Short-cut, for full indexes every document is in the dev line.
      pContext.setDocumentInDevLine(true);
    }
    else {
      Map items = pContext.getDevelopmentLineItems();
      if (isLoggingDebug()) {
        logDebug("indexed item: " + pItem + ", class: " + pItem.getClass().getName());
        logDebug("       items: " + items);
      }

      VersionManagerURI vmuri = null;
      try {
        vmuri = VersionTools.getURI(pItem);

        // A null items map counts every item as in the line. This method only ever sets the flag
        // to true, so clearIterationState must run before each item, or the previous item's true
        // carries over.
        if ((items == null) || items.containsKey(vmuri.toString()))
          if (vmuri != null)
            pContext.setDocumentInDevLine(true);

        if (isLoggingDebug()) {
          logDebug("    item uri: " + (vmuri == null ? "<null>" : vmuri.toString()));
          if (items != null)
            logDebug("     in line: " + pContext.isDocumentInDevLine());
        }
      }
      catch (VersionException ve) {
        if (isLoggingError())
          logError(ve);
      }
      catch (RepositoryException re) {
        if (isLoggingError())
          logError(re);
      }
    }
  }

//-------------------------------------
  @Override
  public void clearIterationState(Context pContext) {
    //Make sure to reset the item in line flag.
    pContext.setDocumentInDevLine(false);
  }

//-------------------------------------
  /**
   * <p>Will retrieve the requested data from the configured provider.</p>
   **/
  public DevLineIndexInfo getDevLineIndexInfo(DevelopmentLine pDevLine) {

    return getDevelopmentLineProvider().getDevLineIndexInfo(this, pDevLine);
  }

//-------------------------------------
  /**
   * <p>Will return <code>false</code> if this line does not match
   * the 'current' line or if the item is not in the development line
   *</p>
   **/
  @Override
  public boolean shouldOutputDocument(Context pContext) {

    // Output happens only when the index info allows indexing. A full index outputs everything;
    // otherwise it depends on indexedItem having set the in-line flag for this document.
    boolean index = false;
    DevLineIndexInfo dlii = pContext.getDevLineIndexInfo();
    if (dlii == null) {
      DevelopmentLine dl = WorkingContext.getCurrentDevelopmentLine();
      // The provider is asked even when there is no current development line, and the result is
      // cached on the context as in indexedItem.
      dlii = getDevelopmentLineProvider().getDevLineIndexInfo(this, dl);
      pContext.setDevLineIndexInfo(dlii);
      if (isLoggingDebug())
        logDebug("shouldOutputDocument() index info not in context, created: " + dlii);
    }

    if (dlii.isIndex()) {
      if (pContext.getDevLineIndexInfo().isFullIndex()) {
        index = true;
        if (isLoggingDebug())
          logDebug("shouldOutputDocument() full index: " + dlii);
      }
      else {
        index = pContext.isDocumentInDevLine();
        if (isLoggingDebug())
          logDebug("shouldOutputDocument() document in dev line: " + index);
      }
    }

    return index;
  }


//-------------------------------------
  /**
   * <p>Will return the appropriate collection of development lines for
   * indexing purposes, regardless of the current context of the call.
   * The collection contains instances of {@link DevLineIndexInfo
   * DevLineIndexInfo}. Returns <code>null</code> if no provider is set.</p>
   **/
  public Collection getDevelopmentLines()
      throws VersionException {

    Collection lines = null;

    DevelopmentLineProvider dlp = getDevelopmentLineProvider();
    if (isLoggingDebug())
      logDebug("DevelopmentLineProvider = " + dlp + ", for " + toString());

    // With no provider, a warning is logged and null is returned, so callers must handle null.
    if (dlp != null)
      lines = dlp.getBulkDevLineIndexInfos(this);
    else
      logWarning("No development line provider, not indexing development lines");

    return lines;
  }

//-------------------------------------
  /**
   * <p>Will return the set of asset versions in the development line, or
   * <code>null</code> for a full index.</p>
   *
   * <p>Uses {@link DevelopmentLine#getAllAssetVersions getAllAssetVersions}
   * when deleted items are indexed, otherwise
   * {@link DevelopmentLine#getCurrentAssetVersions getCurrentAssetVersions}.</p>
   **/
  public Set buildLineItemSet(DevLineIndexInfo pDevLineIndexInfo) {

    HashSet result = null;

    // For a full index the result is null, meaning "every item"; this is distinct from an empty
    // set, which means no items.
    if (!pDevLineIndexInfo.isFullIndex()) {

      result = new HashSet();
      DevelopmentLine dl = pDevLineIndexInfo.getDevelopmentLine();
      try {
        Set avs = null;
        // All asset versions are taken, including those of deleted items, only when deleted items
        // are indexed; the argument 1 is passed as is.
        if (pDevLineIndexInfo.isIndexDeletedItems())
          avs = dl.getAllAssetVersions(1);
        else
          avs = dl.getCurrentAssetVersions(1);
        // A VersionException from either fetch leaves the set empty rather than null.
        for (Iterator ii = avs.iterator(); ii.hasNext();)
          result.add(ii.next());
      }
      catch (VersionException ve) {
        if (isLoggingError())
          logError("Unable to retrieve assets from development line: " + pDevLineIndexInfo, ve);
      }
    }

    return result;
  }
}
