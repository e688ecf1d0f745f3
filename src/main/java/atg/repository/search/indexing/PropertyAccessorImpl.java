package atg.repository.search.indexing;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.exception.ItemNotFoundException;
import atg.core.util.BeanUtils;
import atg.core.util.StringUtils;
import atg.multisite.SiteContextException;
import atg.multisite.SiteMembershipManager;
import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.search.indexing.specifier.PropertyTypeEnum;
import atg.repository.search.indexing.specifier.SecurityConstraints;
import atg.search.index.IndexInfo;
import atg.search.multisite.SiteIndexInfo;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * This is the default implementator of property get/format service offered by any
 * the <code>PropertyAccessor</code> component. This component offers properties obtained from
 * the values of repository items. This component understands two aspects:
 *
 * <p>
 * -- The relationship between items and sub items
 *
 * <p>
 * -- The special semantics of RepositoryItemDescriptor("itemDescriptor") and
 *    the propertyDescriptors(sub item) of style <item_descriptor_name>:<item_property_name>
 *
 */
public class PropertyAccessorImpl
    extends GenericService
    implements PropertyAccessor, SchemedPropertyAccessor
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/PropertyAccessorImpl.java#4 $$Change: 1179550 $";

  //-------------------------------------
  static final String CONTEXT_OUTPUT_PROPERTY_NAME_PREFIX= "$context.";

  //-------------------------------------
  // Public methods
  //-------------------------------------
  /**
   * This method is used to resolve properties that resolve to TEXT type (as indicated in the
   * crawlable item descriptor).
   *
   * The return object is a single value. It may be a String, a RepositoryItem, or a
   * Collection. The PropertyAccessor does not attempt to convert this to a String.
   *
   * @param pContext The context of the attribute value being retrieved (can be extracted from the
   *        context using the IndexingConstants.CONTEXT_PROP_XYZ keys)
   * @param pItem The current repository item for the given property
   * @param pPropertyName The full property name (minus the link item name) of the current property.
   * @return The property value.
   */
  protected Object getTextOrMetaPropertyValue(Context pContext,
                                              RepositoryItem pItem, String pPropertyName, PropertyTypeEnum pType)
  {
      // pType and pContext are not used here; the raw item value is returned unconverted, so a
      // String, RepositoryItem or Collection reaches the formatter as is.
      return pItem.getPropertyValue(pPropertyName);
  }

  /*
   * @see atg.repository.search.indexing.PropertyAccessor#getTextPropertyValue(atg.repository.search.indexing.Context, atg.repository.RepositoryItem, java.lang.String)
   */
  public Object getTextPropertyValue(Context pContext, RepositoryItem pItem,
                                     String pPropertyName)
  {
    Object objValue= null;
    // A null item or a null or empty property name yields null rather than an exception, so the
    // caller simply gets no value for this property.
    if ((pItem== null)||
        (StringUtils.isEmpty(pPropertyName)))
      return null;//An error condition

    // Only names beginning with "$" are resolved through context or bean accessors; every other
    // name is read directly as a property of the item.
    if (!(pPropertyName.startsWith("$"))) {
        objValue = getTextOrMetaPropertyValue(pContext, pItem, pPropertyName, IndexingConstants.PROP_TYPE_UNKNOWN);
    } else {
      objValue= resolveDollarProperty(pContext, pItem, pPropertyName);
    }
    return objValue;
  }

  /*
   * @see atg.repository.search.indexing.PropertyAccessor#getMetaPropertyValue(atg.repository.search.indexing.Context, atg.repository.RepositoryItem, java.lang.String, atg.repository.search.indexing.PropertyTypeEnum)
   */
  public Object getMetaPropertyValue(Context pContext, RepositoryItem pItem,
                                     String pPropertyName, PropertyTypeEnum pType)
  {
    Object objResult= null;
    if ((pItem== null)||
        (StringUtils.isEmpty(pPropertyName)))
      return null;//An error condition

    // This is the same dispatch as getTextPropertyValue, except that the caller's type is passed
    // on instead of PROP_TYPE_UNKNOWN.
    if (!(pPropertyName.startsWith("$")))
       objResult= getTextOrMetaPropertyValue(pContext, pItem, pPropertyName, pType);
    else
      objResult= resolveDollarProperty(pContext, pItem, pPropertyName);
    return objResult;
  }

  /**
   * This method resolves dollar properties, and locates them in the pContext object.
   *
   * @param pContext
   * @param pItem
   * @param pPropertyName
   * @return The dollar property value obtained from either the pContext object or the pItem object.
   */
  protected Object resolveDollarProperty(Context pContext, RepositoryItem pItem,
                                         String pPropertyName)
  {
    Object objResult= null;
    String strFirst= null;
    String strRest= null;
    int idxPeriod= -1;

    // Both public callers reach this method only with a "$" name; a direct call with any other
    // name throws IllegalArgumentException.
    if (!(pPropertyName.startsWith("$"))) {
      throw new IllegalArgumentException(pPropertyName);
    } else if (pPropertyName.equals("$url")) {
      objResult= pContext.getCurrentURL();
    } else if (pPropertyName.equals("$baseUrl")) {
      objResult= pContext.getCurrentBaseURL();
    } else if (pPropertyName.equals("$docId")) {
      objResult= pContext.getDocumentId();
    } else if(pPropertyName.equals("$siteId")) {
      // The value here may be a Set of site ids, a value stored in the context attribute, or null.
      objResult= getSiteContextPropertyValue(pContext, pItem, pPropertyName);
    } else if (pPropertyName.equals("$context")) {
      //-- Note that this is unlikely to be persistable or travel across VM boundaries
      objResult= pContext;
    } else if (pPropertyName.startsWith(CONTEXT_OUTPUT_PROPERTY_NAME_PREFIX)) {
      // The part after "$context." is read as a property path on pContext, so "$context.a.b" looks up
      // "a.b" on the indexing context.
      strRest= pPropertyName.substring(CONTEXT_OUTPUT_PROPERTY_NAME_PREFIX.length());
      try {
        objResult= DynamicBeans.getSubPropertyValue(pContext, strRest);
      } catch (PropertyNotFoundException e) {
        //This should never happen
        throw new RuntimeException(e);
      }
    } else {
      // The first period splits the bean name from the path. For
      // "$itemDescriptor.itemDescriptorName", strFirst is "itemDescriptor" and strRest is
      // "itemDescriptorName"; with no period, "$foo" reads "foo".
      idxPeriod= pPropertyName.indexOf(".");
      try {
        if (idxPeriod== -1) {
          objResult= BeanUtils.getPropertyValue(pItem, pPropertyName.substring(1));
        } else {
          strFirst= pPropertyName.substring(1,idxPeriod);
          strRest=  pPropertyName.substring(idxPeriod+1);
          objResult= null;

          try {
            objResult= BeanUtils.getPropertyValue(pItem, strFirst);
            // A null first-level value ends the lookup with a null result instead of failing on
            // the rest of the path.
            if (objResult!= null) {
              objResult = DynamicBeans.getPropertyValue(objResult, strRest);
            }
          } catch (PropertyNotFoundException pnfe) {
            // This recovers only the itemDescriptor.itemDescriptorName pair on a
            // RepositoryItemDescriptor. objResult still holds the descriptor from line 155,
            // because the call on line 157 threw before assigning. Any other missing property is
            // rethrown and then wrapped at line 174.
            if ( (!"itemDescriptorName".equals(strRest)) ||
                 (!"itemDescriptor".equals(strFirst)) ||
                 (!(objResult instanceof RepositoryItemDescriptor)) ) {
              throw pnfe;
            }

            // item descriptor's don't provide a getItemDescriptorName() method, fix it up here
            RepositoryItemDescriptor rid = (RepositoryItemDescriptor) objResult;
            objResult = rid.getItemDescriptorName();
          }
        }
      } catch (ItemNotFoundException e) {
        // Checked lookup failures become unchecked, so the public getters never declare them.
        throw new RuntimeException(e);
      } catch (PropertyNotFoundException e) {
        throw new RuntimeException(e);
      }
    }
    return objResult;
  }

  /*
   * @see atg.repository.search.indexing.PropertyAccessor#getSubItemPropertyValue(atg.repository.search.indexing.Context, atg.repository.RepositoryItem, java.lang.String)
   */
  public Object getSubItemPropertyValue(Context pContext, RepositoryItem pItem,
                                        String pPropertyName)
  {
    if ((pItem== null)||
        (StringUtils.isEmpty(pPropertyName)))
      return null;//An error condition

    return pItem.getPropertyValue(pPropertyName);
  }

  /*
   * @see atg.repository.search.indexing.PropertyAccessor#getMetaSecurityConstraint(atg.repository.search.indexing.Context, atg.repository.RepositoryItem, java.lang.String, atg.repository.search.indexing.PropertyTypeEnum, java.lang.Object, atg.repository.search.indexing.SecurityConstraints)
   */
  public SecurityConstraints getMetaSecurityConstraint(Context pContext,
                                                       RepositoryItem pItem,
                                                       String pPropertyName,
                                                       PropertyTypeEnum pType,
                                                       Object pPropertyValue,
                                                       SecurityConstraints pSecurityConstraints)
  {
    //We could check the itemDescriptor property for IndexingConstants.PROP_ATTR_SRCTYPE
    return pSecurityConstraints;
  }

  /*
   * @see atg.repository.search.indexing.PropertyAccessor#getTextSecurityConstraint(atg.repository.search.indexing.Context, atg.repository.RepositoryItem, java.lang.String, java.lang.Object, atg.repository.search.indexing.SecurityConstraints)
   */
  public SecurityConstraints getTextSecurityConstraint(Context pContext,
                                                       RepositoryItem pItem,
                                                       String pPropertyName,
                                                       Object pPropertyValue,
                                                       SecurityConstraints pSecurityConstraints)
  {
    //We could check the itemDescriptor property for IndexingConstants. PROP_ATTR_SRCTYPE
    return pSecurityConstraints;
  }

  /*
   * @see atg.repository.search.indexing.PropertyAccessor#getMetaScheme(atg.repository.search.indexing.Context, atg.repository.RepositoryItem, java.lang.String, atg.repository.search.indexing.PropertyTypeEnum, java.lang.Object, atg.repository.search.indexing.SecurityConstraints)
   */
  public String getMetaScheme(Context pContext, RepositoryItem pItem,
                              String pPropertyName,
                              PropertyTypeEnum pType,
                              Object pPropertyValue,
                              SecurityConstraints pSecurityConstraints)
  {
    //Not supported
    return null;
  }

  public Object getSiteContextPropertyValue(Context pContext, RepositoryItem pItem,
                                                          String pPropertyName){
    // There should be only one SiteIndexInfo obejct in this IndexInfo obejct.
    IndexInfo ii = pContext.getIndexInfo();
    // Without an IndexInfo or a SiteIndexInfo, null is returned and no siteId is emitted.
    if(ii!=null && ii.getSiteIndexInfo()!=null){
      SiteIndexInfo sii = ii.getSiteIndexInfo();

      // A non-multisite index also gets null here.
      if(sii.isMultisite()){
        // Suppose each document belongs to only one site
        if(pContext.containsAttribute("atg.siteVariantProdcer.siteValue")){
          // A site value already placed in the context takes precedence over item membership. The
          // attribute key must match the producer's spelling exactly.
          return pContext.getAttribute("atg.siteVariantProdcer.siteValue");
        }

        try{
          // We use HashSet to prevent duplicate sites
          Set<String> siteIds = new HashSet<String>();
          SiteMembershipManager siteMembershipManager = SiteMembershipManager.getSiteMembershipManager();

          Collection<String> siteMemberships = pItem.getContextMemberships();
          // The set collapses site ids repeated across memberships.
          siteIds.addAll(siteMembershipManager.getSiteIds(siteMemberships));

          // The above siteIds will include other sites not in the search scope. Retain IDs within search scope.
          siteIds.retainAll( sii.getSiteIDs() );
          return siteIds;
        }
        catch(RepositoryException re){
          // Lookup failures are logged and null is returned, so the document is still indexed,
          // only without site ids.
          vlogError(re,"Error retrieving site context membership property");
          return null;
        }
        catch(SiteContextException se){
          vlogError(se,"Error retrieving site ids");
          return null;
        }
      }
    }
    //don't add siteId property
    return null;
  }

  /*
   * @see atg.repository.search.indexing.PropertyAccessor#onIndexingInitialization(atg.repository.search.indexing.IndexingOutputConfig, java.util.Set)
   */
  public void onIndexingInitialization(IndexingOutputConfig pIndexingOutputConfig,
                                       Set<String> pPropertyNames)
    throws IndexingException
  {
    //Noop
  }

  /*
   * @see atg.repository.search.indexing.PropertyAccessor#onIndexingTermination(atg.repository.search.indexing.IndexingOutputConfig, java.util.Set)
   */
  public void onIndexingTermination(IndexingOutputConfig pIndexingOutputConfig,
                                    Set<String> pPropertyNames)
    throws IndexingException
  {
    //Noop
  }
}
