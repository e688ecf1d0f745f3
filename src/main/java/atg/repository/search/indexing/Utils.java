package atg.repository.search.indexing;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryUtils;
import atg.repository.search.indexing.specifier.OutputItemSpecifier;

import java.util.HashSet;
import java.util.Set;

/**
 * This utility class provides helper methods to perform some useful functions
 * required by the indexing subsystem.
 */
public class Utils
{
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/Utils.java#4 $$Change: 1179550 $";

  /**
   * The indexing subsystem URI scheme
   */
  public static final String SCHEME = "atgrep:/";

  /**
   * The separator for the parts of the URI
   */
  public static final String PART_SEPARATOR = "/";

  /**
   * Create a URI from a RepositoryItem
   * @param pItem the repository item to produce the URI for
   * @return the URI
   * @throws RepositoryException RepositoryException
   */
  public static String getUriForRepositoryItem(RepositoryItem pItem)
    throws RepositoryException
  {
     return RepositoryUtils.getUriForRepositoryItem(pItem);
  } // getUriForRepositoryItem

  /**
   * Test if a this item is a subtype of the type represented
   * by its super type
   * 
   * @param pItemDesc the item desc to test
   * @param pSuper the super type
   * @return true/false
   */
  public static boolean isSubTypeOfItemDesc(RepositoryItemDescriptor pItemDesc, RepositoryItemDescriptor pSuper)
  {
    return RepositoryUtils.isTypeOfItemDesc(pItemDesc, pSuper);
  }


  /**
   * Simple convinence method to get the parent repository item descriptor of an ItemDesc.
   * Returns null if there ain't any :)
   * @param pItemDesc The item descriptor we want the parent for
   * @return Returns null if there ain't any :)
   */
  public static RepositoryItemDescriptor getParentItemDescriptor(RepositoryItemDescriptor pItemDesc)
  {
    return  RepositoryUtils.getParentItemDescriptor(pItemDesc);
  }



  /**
   * Navigate the OuputConfig of the Context to get the corresponding propertyNames for Sites and SiteGroups
   * @param pItemDescriptor this  the itemDescriptor being indexed
   * @param pContext the Context for the current Indexing Job
   * @param pSitesPropertyName the name of the sites property to filter on
   * @param pSiteGroupsPropertyName the name of the siteGroups property to filter on
   * @return true if a sites or siteGroups property name was found for the ItemDescriptor
   */
  public static boolean getSiteAndSiteGroupsPropertyNames(RepositoryItemDescriptor pItemDescriptor, Context pContext, StringBuilder pSitesPropertyName, StringBuilder pSiteGroupsPropertyName ) {

    // The context must have an indexing output config; the search starts from its top-level
    // specifier.
    OutputItemSpecifier topItemSpecifier = pContext.getIndexingOutputConfig().getOutputItemSpecifier();
    OutputItemSpecifier itemSpecifier = Utils.getSpecifierForItemDescriptor(pItemDescriptor, topItemSpecifier);

    // No specifier matches this item descriptor, so neither builder is changed.
    if (itemSpecifier == null) {
      return false;
    }
    

    // An empty property name is treated like a missing one.
    if (itemSpecifier.getSitesPropertyName() != null && !itemSpecifier.getSitesPropertyName().isEmpty() ) {
      pSitesPropertyName.append(itemSpecifier.getSitesPropertyName());
    } 

    if (itemSpecifier.getSiteGroupsPropertyName() != null && !itemSpecifier.getSiteGroupsPropertyName().isEmpty() ) {
      pSiteGroupsPropertyName.append(itemSpecifier.getSiteGroupsPropertyName());
    }
    
    // This checks the builders' whole contents. Builders passed in non-empty give true even when
    // nothing was appended here.
    if (pSitesPropertyName.toString().isEmpty() && pSiteGroupsPropertyName.toString().isEmpty()) {
      return false;
    } else {
      return true;
    }

    
  }


  /**
   * This method traverses the OuputItemSpecifer hierarchy, and compares the ItemDescriptors to the current ItemDescriptor
   * @param pItemDescriptor the ItemDescriptor being indexed
   * @param pOIS the OutputItemSpecifier to match
   * @return either the matching OutputItemSpecifier, or the null if it could not be found
   */
  public static OutputItemSpecifier getSpecifierForItemDescriptor(RepositoryItemDescriptor pItemDescriptor, OutputItemSpecifier pOIS) {
    OutputItemSpecifier speciferForItem = null;
    
    // A specifier is checked before its sub-items, so a matching specifier wins over any more
    // specific child. The search is depth-first, and the first match in array order is returned.
    if (isSubTypeOfItemDesc(pItemDescriptor, pOIS.getItemDescriptor())) {
      speciferForItem = pOIS;
    } else {
      // Null or empty sub-items end this branch with null.
      OutputItemSpecifier[] childSpecifiers = pOIS.getSubItems();
      if (childSpecifiers != null && childSpecifiers.length > 0) {
        for (OutputItemSpecifier ois : childSpecifiers) {
          
          speciferForItem = getSpecifierForItemDescriptor(pItemDescriptor, ois);
          if (speciferForItem != null) {
            return speciferForItem;
          } 
        }
      }
    }
    return speciferForItem;
  }

  /**
   * This method generates a set of site Ids that are derived from the site and siteGroup properties on the item
   * This set can later be intersected with another set to find out if the item is indexable based on the site scope
   * @param pItem The repositoryItem to generate the set from
   * @param pSiteProperty  the name of the site property
   * @param pSiteGroupsProperty  the name of the siteGroups property
   * @return returns a set of siteIds that to which the item belongs
   */
  public static Set<String> getSiteIdsFromSiteProperties(RepositoryItem pItem, String pSiteProperty, String pSiteGroupsProperty) {
    
    // Duplicate site ids from direct sites and site groups collapse into one entry. Example: sites
    // {s1} and one group whose sites are {s1, s2} give {s1, s2}.
    Set<String> siteIds = new HashSet();
    Set<RepositoryItem> sites;
    Set<RepositoryItem> siteGroups;
    // A null property name skips that source. A named property must hold a Set; a null value
    // throws NullPointerException in the loop.
    if (pSiteProperty != null) {
      sites = (Set) pItem.getPropertyValue(pSiteProperty);
      for(RepositoryItem site: sites) {
        siteIds.add(site.getRepositoryId());
      }
    }
    
    if (pSiteGroupsProperty != null) {
      siteGroups = (Set) pItem.getPropertyValue(pSiteGroupsProperty);
      Set<RepositoryItem> siteGroupSites = null;
      for (RepositoryItem siteGroup: siteGroups) {
        // Each site group is read through its "sites" property, which must also hold a non-null
        // Set.
        siteGroupSites = (Set) siteGroup.getPropertyValue("sites");
        for (RepositoryItem siteGroupSite: siteGroupSites) {
          siteIds.add(siteGroupSite.getRepositoryId());
        }
      }
    }  
  
    return siteIds;
  }

}
