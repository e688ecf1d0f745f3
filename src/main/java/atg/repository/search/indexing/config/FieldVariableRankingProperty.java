package atg.repository.search.indexing.config;

import atg.repository.search.MetaProperty;
import atg.repository.search.config.admin.GenericVariableRankingProperty;
import atg.repository.search.indexing.IndexingPropertyProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Use a VariableRankingProperty for ranking and returning
 * the display names of various metafields that have been 
 * configured to be indexed by the IndexingPropertyProvider
 * component.
 *
 * VariableRankingProperty component config contains:
 * $class=atg.repository.search.indexing.config.FieldVariableRankingProperty
 * $scope=global
 * propertyName=field
 * propertyPath=field
 * taxonomyFlag=false
 * #localeKeys=<Use IndexingPropertyProvider component to get this locales>
 *
 *
 */
public class FieldVariableRankingProperty 
 extends GenericVariableRankingProperty 
 {
 
  //-----------------------------------
  /**
   * class version string
   */
  public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/config/FieldVariableRankingProperty.java#3 $$Change: 1174377 $";

  //-----------------------------------
  /**
   * IndexingPropertyProvider
   */
  private IndexingPropertyProvider mIndexingPropertyProvider = null;

  /**
   *  Method to get the indexingPropertyProvider
   *  @return IndexingPropertyProvider
   * @beaninfo description: The indexing property provider used to obtain the display names for each indexed property
   */
  public IndexingPropertyProvider getIndexingPropertyProvider() {
    return mIndexingPropertyProvider;
  }

  /**
   *  Method to set the indexingPropertyProvider
   */
  public void setIndexingPropertyProvider( IndexingPropertyProvider indexingPropertyProvider ) {
    mIndexingPropertyProvider = indexingPropertyProvider;
  }


  
  //---------------------------
  /**
   * property path prefix string, defaults to 'role:'
   */
  private String mPropertyPrefix = "role:";
 
  /**
   * Method to get the property prefix
   * @return String
   * @beaninfo description: prefix name for all properties to add to the field type value it retrieves
   */
  public String getPropertyPrefix() {
    return mPropertyPrefix;
  }

  /**
   * Method to set the property prefix
   * @beaninfo description: prefix name for all properties to add to the field type value it retrieves
   */
  public void setPropertyPrefix(String pPrefix) {
    mPropertyPrefix = pPrefix;
  }


  /** 
   * Return a Map of each field's value and display name to use as results ... i.e. id|all ranking property returns values in this Map that should match the possible values of the $field variable.
   */
  public Map getValueResourceMap()
   {
    // The map is never null. It is empty when the provider is missing or reports no text
    // properties.
    HashMap valueMap = new HashMap();
    
    IndexingPropertyProvider indexer = getIndexingPropertyProvider();
    String propertyPrefix = getPropertyPrefix();

    if ( indexer != null ) {
        
      // Each indexed text property becomes one possible value of the $field variable.
      Set textProps = indexer.getTextProperties( 
        null );
        
      if ( textProps != null ) {
        Iterator iter = textProps.iterator();
        while ( iter.hasNext() ) {
          MetaProperty textProp = (MetaProperty)iter.next();
          // The key is the prefix plus the property name. With the default "role:", a property
          // "title" maps "role:title" to its display name. A null prefix keys by the bare name. A
          // repeated key keeps the last display name put.
          valueMap.put( 
            propertyPrefix != null ? propertyPrefix+textProp.getName() : textProp.getName(), 
            textProp.getDisplayName() );
        }
      }
      else {
        if ( isLoggingDebug() )
          logDebug( "No text properties in indexing output config to provide $field values." );
      }
    }
    else {
      // A missing provider is logged as an error but still returns an empty map rather than
      // failing.
      if ( isLoggingError() )
        logError( "Couldn't get indexing property provider to get $field values." );
    }
    
    return valueMap;
   }

}
