package atg.repository.search.indexing;

import atg.adapter.gsa.GSAView;
import atg.core.i18n.LayeredResourceBundle;
import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.annotation.Service;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemGroup;
import atg.service.dynamo.LangLicense;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Abstract implementation of ManualIndexRequest interface.
 * Provides support for executing a query to get results that
 * will be queued for the incremental indexer for indexing.
 * The parameter values are converted, based on the parameter types,
 * to a query argument list of {@link Object} instances.
 */
@Service(requiredProperties="indexingOutputConfig")
public abstract class ManualIndexRequestImpl extends GenericService implements ManualIndexRequest
{
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ManualIndexRequestImpl.java#4 $$Change: 1179550 $";

  /**
   * Name of the indexing resource bundle.
   */
  static final String MY_RESOURCE_NAME = "atg.search.Resources";

  /** Resource message constants. */
  static final String EXCEPTION_UNDEFINED_MANUAL_INDEX_REQUEST_PARAM =
    "exceptionUndefinedManualIndexRequestParam";

  /**
   * Parameter type names in configuration are matched against ParameterType after upper-casing, so
   * "long" and "Long" both select LONG.
   */
  static final String EXCEPTION_UNKNOWN_MANUAL_INDEX_REQUEST_PARAM_TYPE =
    "exceptionUnknownManualIndexRequestParamType";

  public static enum ParameterType { TIMESTAMP, STRING, FLOAT, DOUBLE, INTEGER, LONG };

  /** The resource bundle used to lookup localized descriptions. */
  ResourceBundle mResourceBundle;

  /**
   * Gets the resource bundle.
   * @returns ResourceBundle
   */
  public ResourceBundle getResourceBundle() {
    // This stays null until doStartService runs, so descriptions looked up before start get a null
    // bundle.
    return mResourceBundle;
  }

  ///// Properties //////////////////////////////////////////////////////////

  /** 
   * The {@link IndexingOutputConfig} for the manual request.
   * */
  private IndexingOutputConfig mIndexingOutputConfig;
  
  /**
   * Gets the indexing output config.
   * @return the IndexOutputConfig
   */
  public IndexingOutputConfig getIndexingOutputConfig() {
    return mIndexingOutputConfig;
  }
  
  /**
   * Sets the indexing output config for the index to be
   * updated by the manual indexer.
   * @param pIndexingOutputConfig the indexing output config to set
   */
  public void setIndexingOutputConfig(IndexingOutputConfig pIndexingOutputConfig) {
    mIndexingOutputConfig = pIndexingOutputConfig;
  }
  
  /**
   *  The incremental loader to which changed items are queued.
   */
  private IncrementalLoaderImpl mIncrementalLoader;

  /**
   * Gets the IncrementalLoader.
   * @return the IncrementalLoader
   */
  public IncrementalLoaderImpl getIncrementalLoader() {
    return mIncrementalLoader;
  }

  /**
   * Sets the {@link IncrementalLoader} to which changed items are queued.
   * @param pIncrementalLoader the incremental loader
   */
  public void setIncrementalLoader(IncrementalLoaderImpl pIncrementalLoader) {
    mIncrementalLoader = pIncrementalLoader;
  }
    
  /** 
   * This request's name.
   */
  private String mName;
  
  /**
   * Gets the name of this request.
   * @return the name
   */
  public String getName() {
    return mName;
  }

  /**
   * Sets the name of this request.
   * @param pName the name
   */
  public void setName(String pName) {
    mName = pName;
  }

  /** 
   * The resource key for this request's description.
   */
  private String mDescriptionKey;

  /**
   * Gets the resource key for this manual index request's description.
   * @return the resource key
   */
  public String getDescriptionKey() {
    return mDescriptionKey;
  }
  
  /**
   * Sets the resource key for this manual index request's description.
   * @param pDescriptionKey the resource key
   */
  public void setDescriptionKey(String pDescriptionKey) {
    mDescriptionKey = pDescriptionKey;
  }

  /**
   * Gets the description of this manual index request.
   */
  public String getDescription() {
    return ResourceUtils.getMsgResource(getDescriptionKey(),
                                        MY_RESOURCE_NAME,
                                        getResourceBundle());
  }

  /** 
   * The repository on which the manual index request operates. 
   */
  private Repository mRepository;

  /**
   * Returns the repository.
   * @return the repository.
   */
  public Repository getRepository() {
    return mRepository;
  }

  /**
   * Sets the repository.
   * @param pRepository the repository
   */
  public void setRepository(Repository pRepository) {
    mRepository = pRepository;
  }

  /** 
   * The item descriptor name for the query for this {@link ManualIndexRequest}.
   */
  private String mItemDescriptorName;
  
  /**
   * Gets the item descriptor name
   * @return the item descriptor name
   */
  public String getItemDescriptorName() {
    return mItemDescriptorName;
  }

  /**
   * Sets the item descriptor name.
   * @param pItemDescriptorName the item descriptor name
   */
  public void setItemDescriptorName(String pItemDescriptorName) {
    mItemDescriptorName = pItemDescriptorName;
  }

  /** 
   * The list of parameter names for this {@link ManualIndexRequest}.
   */
  private List<String> mParameterNames;

  /**
   * Gets the list of parameter names for this {@link ManualIndexRequest}.
   */
  public List<String> getParameterNames()
  {
    return mParameterNames;
  }
  
  /**
   * Sets the list of parameter names for this {@link ManualIndexRequest}.
   */
  public void setParameterNames(List<String> pParameterNames)
  {
    mParameterNames = pParameterNames;
  }

  /** 
   * The list of parameter types for this {@link ManualIndexRequest}.
   */
  private List<String> mParameterTypes;

  /**
   * Gets the list of parameter types for this {@link ManualIndexRequest}.
   */
  public List<String> getParameterTypes()
  {
    return mParameterTypes;
  }
  
  /**
   * Sets the list of parameter types for this {@link ManualIndexRequest}.
   */
  public void setParameterTypes(List<String> pParameterTypes)
  {
    mParameterTypes = pParameterTypes;
  }

  /**
   * Map of parameter names to description resource keys.
   */
  private Map<String, String> mParameterDescriptionKeys;

  /**
   * Gets the map of parameter names to description resource keys for this {@link ManualIndexRequest}.
   *
   * @return the parameter description keys
   */

  public Map<String, String> getParameterDescriptionKeys() {
    return mParameterDescriptionKeys;
  }

  /**
   * Sets the map of parameter names to description resource keys for this {@link ManualIndexRequest}.
   *
   * @param pParameterDescriptionKeys the parameter description keys
   */

  public void setParameterDescriptionKeys(Map<String, String> pParameterDescriptionKeys) {
      mParameterDescriptionKeys = pParameterDescriptionKeys;
  }

  public String getParameterDescription(String pParameterName) {
    // The description-key map must be set, or this throws NullPointerException. A name without a
    // key returns null.
    String resourceKey = getParameterDescriptionKeys().get(pParameterName);
    if(resourceKey == null) {
      return null;
    }
    return ResourceUtils.getMsgResource(resourceKey,
                                        MY_RESOURCE_NAME,
                                        getResourceBundle());
  }

  public Map<String,String> getParameterDescriptions() {
    // Parameters whose resource key is null are left out of the result rather than mapped to null.
    Map<String,String> descriptions = new HashMap<String,String>(10);
    for(Map.Entry<String,String> entry : getParameterDescriptionKeys().entrySet()) {
      String resourceKey = entry.getValue();
      if(resourceKey != null) {
        String desc = ResourceUtils.getMsgResource(resourceKey,
                                                   MY_RESOURCE_NAME,
                                                   getResourceBundle());
        descriptions.put(entry.getKey(), desc);
      }
    }
    return descriptions;
  }

  /**
   * Loads the resource bundle used to lookup localized descriptions.
   * @throws {@link ServiceException}
   */
  @Override
  public void doStartService() throws ServiceException
  {
    // Determine the license specific bundle.
    mResourceBundle = LayeredResourceBundle.getBundle(MY_RESOURCE_NAME,
                                                      LangLicense.getLicensedDefault());
   }

  /** 
   * An ordered list parameter names that corresponds to the query argument order. The query
   * argument order is the order in which the arguments will appear in the dynamically generated
   * JDBC query.
   */
  private List<String> mQueryArgumentOrder;

  /**
   * Gets the order in which the arguments to the dynamically generated JDBC query appear.
   *
   * @return the order in which the arguments to the dynamically generated JDBC query appear 
   */
  public List<String> getQueryArgumentOrder() {
    return mQueryArgumentOrder;
  }

  /**
   * Sets the order in which the arguments to the dynamically generated JDBC query appear.
   */
  public void setQueryArgumentOrder(List<String> pQueryArgumentOrder) {
    mQueryArgumentOrder = pQueryArgumentOrder;
  }

  /**
   * Execute the manual indexing query based on the given prepared statement parameter names and values.
   * This method handles the actual submissionof incremental items by submitting a configuration item 
   * changed event for each item that meets the query criteria.
   * 
   * @return Number of items queued
   */

  public long queueItems(List<String> pParameters) 
    throws IndexingException
  {
    long numItemsQueued = 0;

    // Null or empty parameters produce null args; generateQuery and executeQuery must then cope
    // with no arguments.
    Object[] args = convertParametersToQueryArgs(pParameters);
    RepositoryItem[] items = executeQuery(args);
    // A null result from the query counts as zero items queued.
    if (items == null) {
      return numItemsQueued;
    }

    for (RepositoryItem item: items) {
      // If queueing fails, the IndexingException ends the loop. Items already queued stay queued,
      // and the count is not returned.
      queueItem(item);
      numItemsQueued++;
      if (isLoggingDebug()) {
        // A failed descriptor lookup is only logged and does not stop queueing.
        try {
          String itemDescName = item.getItemDescriptor().getItemDescriptorName();
          logDebug(itemDescName+"["+item.getRepositoryId()+"] was queued "+
                   "for incremental indexing - #queued: "+numItemsQueued);
        } catch (RepositoryException e) {
          if (isLoggingDebug()) logDebug(e);
        }
      }        
    }
    return numItemsQueued;
  }

  /**
   * Converts the given list of string parameter values to the actual desired objects to be used as
   * query arguments, ordered by the query argument order if one is given.
   */
  protected Object[] convertParametersToQueryArgs(List<String> pParameters)
    throws IndexingException 
  {
    if (pParameters == null || pParameters.size() == 0) {
      return null;
    }
    List<String> queryArgOrder = getQueryArgumentOrder();
    List<Object> argList  = new ArrayList<Object>();
    // Parameter names, types and values are parallel lists: position i of each belongs together.
    // The order list only rearranges them. For example, with names [a,b], types [integer,string],
    // values ["1","x"] and order [b,a], the args are ["x", 1]. A name listed twice in the order
    // list yields the argument twice.
    if (queryArgOrder != null && queryArgOrder.size() > 0) {
      List<String> parameterNames = getParameterNames();
      for (String paramName: queryArgOrder) {
      // NOTE: Instead of retrieving the parameter value from the given string, it may also be
      // possible to supply an equivalent NucleusNamingResolver and provide a "fully qualified"
      // Nucleus name next to the parameter name in either the query order list and/or the param name list
        int idx = parameterNames.indexOf(paramName);
        // A name in the order list that is not among the parameter names aborts with a localized
        // IndexingException.
        if (idx >= 0) {
          String paramType = getParameterTypes().get(idx);
          // An alternate approach is to have the args string entries be name=value instead of name
          // so we are just given the name=value map?
          String paramValue = pParameters.get(idx);      
          Object arg = convertParameterToQueryArg(paramValue, paramType);
          argList.add(arg);
        } else {
          Object[] args = new Object [] { paramName, queryArgOrder };
          String msg = ResourceUtils.getMsgResource(EXCEPTION_UNDEFINED_MANUAL_INDEX_REQUEST_PARAM,
                                                    MY_RESOURCE_NAME,
                                                    getResourceBundle(),
                                                    args);
          throw new IndexingException(msg);
        }

      }
    } else {
      // Else no query argument order was provided so assume params are in order provided
      for (int i=0; i<pParameters.size(); i++) {
        String paramValue = pParameters.get(i);      
        String paramType = getParameterTypes().get(i);
        Object arg = convertParameterToQueryArg(paramValue, paramType);
        argList.add(arg);
      }
    }
    Object[] args = argList.toArray();
    if (isLoggingDebug()) {
      StringBuilder b = new StringBuilder();
      for (Object arg: argList) {
        b.append("arg type: ").append(arg.getClass().getCanonicalName()).append(", arg value: ").append(arg).append("\n");
      }
      logDebug("Converted parameters: "+pParameters+" to query arguments: "+b.toString());
    }
    return args;     
  }

  /**
   * Converts the given String param value to an object based on the given param type name.
   * 
   * @return A converted parameter value represented by it's native type
   * @exception IndexingException Thrown if the given param type cannot be resolved. 
   */
  protected Object convertParameterToQueryArg(String pArg, String pParamType)
    throws IndexingException 
  {
    Object value;
    ParameterType paramType = null;
    try {
      // An unknown type name is reported as an IndexingException that lists the valid types. A
      // null type name throws NullPointerException, which is not caught here.
      paramType = ParameterType.valueOf(pParamType.toUpperCase());
    } catch (IllegalArgumentException e) {
      Object[] args = new Object [] { pParamType, java.util.Arrays.asList(ParameterType.values()) };
      String msg = ResourceUtils.getMsgResource(EXCEPTION_UNKNOWN_MANUAL_INDEX_REQUEST_PARAM_TYPE,
                                                MY_RESOURCE_NAME,
                                                getResourceBundle(),
                                                args);
      throw new IndexingException(msg);
    }
    // Malformed values throw unchecked exceptions from the standard parsers, not
    // IndexingException. TIMESTAMP follows Timestamp.valueOf's "yyyy-[m]m-[d]d hh:mm:ss[.f...]"
    // form, and "42" as INTEGER gives Integer 42.
    if (ParameterType.STRING.equals(paramType)) {
      value = pArg;
    } else if (ParameterType.TIMESTAMP.equals(paramType)) {
      value = Timestamp.valueOf(pArg);
    } else if (ParameterType.LONG.equals(paramType)) {
      value = Long.valueOf(pArg);
    } else if (ParameterType.INTEGER.equals(paramType)) {
      value = Integer.valueOf(pArg);
    } else if (ParameterType.DOUBLE.equals(paramType)) {
      value = Double.valueOf(pArg);
    } else if (ParameterType.FLOAT.equals(paramType)) {
      value = Float.valueOf(pArg);
    } else {
      // This is reached only if ParameterType gains a constant without a matching branch.
      throw new IndexingException("Unhandled parameter type "+pParamType);
    }
    return value;
  }

  /**
   * Queues the given RepositoryItem for incremental indexing, creating an incremental indexing
   * request for the item's descriptor and each of its parent item descriptors. More complex
   * scenarios, such as item descriptor relationship property configurations, may need to be handled
   * by subclasses.
   */
  protected void queueItem(RepositoryItem pItem)
    throws IndexingException
  {
    try {
      RepositoryItemDescriptor itemDesc = pItem.getItemDescriptor();
      // indexingOutputConfig is a required property of this service and must be set before items
      // are queued.
      String iocPath = getIndexingOutputConfig().getAbsoluteName();
      String repositoryPath = getRepositoryPath(itemDesc);
      String itemDescriptorName = itemDesc.getItemDescriptorName();
      String itemId = pItem.getRepositoryId();

      // One change event is queued for the item's own descriptor and one for each parent
      // descriptor, until Utils.getParentItemDescriptor returns null. A descriptor with one parent
      // yields two events. Every event still carries the item's own descriptor name and id.
      for (RepositoryItemDescriptor itemDescCur = itemDesc;
           itemDescCur != null;
           itemDescCur = Utils.getParentItemDescriptor(itemDescCur))
      {
        ConfigRepositoryItemChanged itemChanged = 
          new ConfigRepositoryItemChanged (iocPath,
                                           repositoryPath,
                                           itemDescCur.getItemDescriptorName(),
                                           itemDescriptorName,
                                           itemId,
                                           0,
                                           null, 
                                           0);
        if (isLoggingDebug()) {
          logDebug("Queueing item changed for simple property:"+itemChanged);
        }

        getIncrementalLoader().queueItemChanged(itemChanged);
      }
    }
    catch (RepositoryException e) {
      throw new IndexingException(e);
    }
  }

  /**
   * Gets the path to the given item descriptor's {@link Repository}.
   * @param pItemDescriptor the item descriptor
   * @return the path to the given item descriptor's Repository
   */
  private String getRepositoryPath(RepositoryItemDescriptor pItemDescriptor) {
    // Repositories that are Nucleus services are named by their absolute name; any other
    // repository is resolved back to a name through Nucleus.
    if (pItemDescriptor.getRepository() instanceof GenericService) {
      return ((GenericService)pItemDescriptor.getRepository()).getAbsoluteName();
    } else {
      return getNucleus().getNameUnresolver().unresolveName(pItemDescriptor.getRepository());
    }
  }
  
  /**
   * Executes the manual indexing request query with the given ordered arguments. The query is
   * produced by the generateQuery method from the given list of arguments, which are also passed
   * to the query execution when not empty.
   */
  public RepositoryItem[] executeQuery(Object[] pArgs) 
   throws IndexingException 
   {
     try {
     Query query = generateQuery(pArgs);
     // The repository's view must be a GSAView, otherwise this cast throws ClassCastException.
     GSAView view = (GSAView)getRepository().getView(getItemDescriptorName());
     RepositoryItem[] items;
     // Arguments are passed only when there are some; null or empty args run the query on its own.
     if (pArgs != null && pArgs.length > 0) {
       items = view.executeQuery(query, pArgs);
     } else {
       items = view.executeQuery(query);
     }       
     return items;
    }
     catch (RepositoryException e) {
       throw new IndexingException(e);
     }
   }
  
   /**
    * Generates the query for the given list of arguments.
    */
   protected abstract Query generateQuery(Object[] pArgs)
    throws IndexingException;

   protected Query appendRepositoryItemGroupQuery(QueryBuilder pQueryBuilder, Query pBaseQuery) throws IndexingException {
     try {
       IndexingOutputConfig ioc = getIndexingOutputConfig();
       RepositoryItemGroup itemGroup = ioc.getRepositoryItemGroup();       
       Query rtnQuery;
       // With no item group configured, the base query is returned unchanged. Otherwise it is
       // ANDed with the group's query, which can only narrow the results.
       if (itemGroup != null) {
         Query itemGroupQuery = itemGroup.getGroupQuery();
         Query queries[] = new Query[] { pBaseQuery, itemGroupQuery };
         rtnQuery  = pQueryBuilder.createAndQuery(queries);    
       } else {
         rtnQuery = pBaseQuery;
       }
       return rtnQuery;
     } catch (RepositoryException e) {
       throw new IndexingException(e);
     }
   }
 }
