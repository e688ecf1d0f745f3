package atg.repository.search.indexing.config;

import atg.nucleus.logging.LoggingSupport;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.search.config.admin.SearchConfigurationPropertyManager;
import atg.search.adapter.customization.CustomizationItem;
import atg.search.adapter.customization.CustomizationType;
import atg.search.adapter.exception.AdapterException;
import atg.search.adapter.loader.AcquireSession;
import atg.search.adapter.loader.AcquireSessionStatus;
import atg.search.adapter.loader.LoaderCommandResponse;
import atg.search.adapter.loader.LoaderCommandResponseCode;
import atg.search.adapter.loader.command.LoadRankConfig;

import java.io.IOException;
import java.io.StringWriter;

/**
 *         A customization item for rank configs.
 */
public class RankConfigItem extends LoggingSupport implements CustomizationItem {

  /**
   * The version identifier
   */
  public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/config/RankConfigItem.java#3 $$Change: 1174377 $";
  
  private RankConfigAdapter mRankConfigAdapter;

  /** The repositoryId */
  private String mId;

  /** The display name */
  private String mDisplayName;
  
  // Properties

  /**
   * @return the rankConfigAdapter
   */
  public RankConfigAdapter getRankConfigAdapter() {
    return mRankConfigAdapter;
  }

  /**
   * @param pRankConfigAdapter the rankConfigAdapter to set
   */
  public void setRankConfigAdapter(RankConfigAdapter pRankConfigAdapter) {
    mRankConfigAdapter = pRankConfigAdapter;
  }

  /*
   * (non-Javadoc)
   * 
   * @see atg.search.adapter.customization.CustomizationItem#getId()
   */
  @Override
  public String getId() {
    return mId;
  }

  /*
   * (non-Javadoc)
   * 
   * @see atg.search.adapter.customization.CustomizationItem#getDisplayName()
   */
  @Override
  public String getDisplayName() {
    return mDisplayName;
  }

  /*
   * (non-Javadoc)
   * 
   * @see atg.search.adapter.customization.CustomizationItem#getCustomizationType()
   */
  @Override
  public CustomizationType getCustomizationType() {
    return CustomizationType.RANK_CONFIG;
  }

  /*
   * (non-Javadoc)
   * 
   * @see atg.search.adapter.customization.CustomizationItem#acquireCustomizations(atg.search.adapter.loader.AcquireSession)
   */
  @Override
  public AcquireSessionStatus acquireCustomizations(AcquireSession pSession) throws AdapterException {

    LoadRankConfig command = new LoadRankConfig();
    
    try {
      // An IOException here is logged and makes this method throw before the command is sent. A
      // response other than EDone also makes this method throw.
      command.getSpecificSearchEngineRequest().setFileContent(getXmlAsString());
    }
    catch (IOException e) {
      if (isLoggingError()) {
        logError("Cannot get xml for config item with id = [" + getId() + "]", e);
      }
      throw new AdapterException("Cannot get xml for config item with id = [" + getId() + "]", e);
    }
    
    final LoaderCommandResponse response = pSession.processCommand(command);
    
    // Any code other than EDone, including partial states, is reported as a failure of the whole
    // item.
    if (response.getResponseCode() != LoaderCommandResponseCode.EDone) {
      throw new AdapterException("Command " + command + " failed");
    }
    
    return AcquireSessionStatus.EDone;
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see atg.search.adapter.customization.CustomizationItem#getTimestamp()
   */
  @Override
  public long getTimestamp() {
    // This is always 0, so no modification time is reported for any rank config.
    return 0L;
  }

  /**
   * Returns xml presentation of the search configuration (rank config in this case) using SearchConfigurationXMLGenerator
   * 
   * @return xml presentation of the search configuration
   */
  public String getXmlAsString() throws IOException {
    final StringWriter writer = new StringWriter();
    final SearchConfigurationPropertyManager searchConfigPropertyManager = new SearchConfigurationPropertyManager();
    RepositoryItem searchConfig = null;
    try {
      searchConfig = getRepositoryItem(getId());
    }
    catch (RepositoryException e) {
      if (isLoggingDebug()) {
        logDebug("Error while retrieve search config with id: " + getId());
      }
      throw new IOException("Error while retrieve search config with id: " + getId(), e);
    }
    final RepositoryItem baseSearchConfig = (RepositoryItem) searchConfig
        .getPropertyValue(searchConfigPropertyManager.getSearchConfigBaseSearchConfigPropertyName());
    // The config and the base config it points to are both passed to the generator, which writes
    // the XML into writer.
    getRankConfigAdapter().getSearchConfigurationXMLGenerator().generateSearchConfigXML(searchConfig, baseSearchConfig, writer);

    return writer.toString();
  }

  /**
   * Returns repository item by id.
   * 
   * @param pId repository id
   * @return repository item
   */
  private RepositoryItem getRepositoryItem(String pId) throws RepositoryException {
    // This needs the adapter's refinementRepository and searchConfigurationPropertyManager to be
    // set before the XML is requested.
    return getRankConfigAdapter().getRefinementRepository().getItem(pId,
        getRankConfigAdapter().getSearchConfigurationPropertyManager().getSearchConfigItemName());
  }
  
  /**
   * Creates a new RankConfigItem
   * @param pRankConfigAdapter
   * @param pId
   * @param pDisplayName
   */
  public RankConfigItem(final RankConfigAdapter pRankConfigAdapter, final String pId, final String pDisplayName) {
    // The adapter is kept for repository and generator lookups. getCustomizationItem passes itself
    // here.
    mRankConfigAdapter = pRankConfigAdapter;
    mId = pId;
    mDisplayName = pDisplayName;
  }
}
