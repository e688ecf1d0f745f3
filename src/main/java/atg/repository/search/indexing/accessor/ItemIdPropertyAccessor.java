package atg.repository.search.indexing.accessor;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.annotation.Service;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.search.indexing.Context;
import atg.repository.search.indexing.PropertyAccessorImpl;
import atg.repository.search.indexing.specifier.PropertyTypeEnum;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * A property accessor which retrieves a property value from a related item.
 * In other words, it acts similar to the item-link property of a
 * repository, except that it does not need the property to be defined in
 * the item descriptor.
 * <p>
 * The property accessor is configured with an item-id-property which should
 * contain a value pointing to some other repository item. The property to
 * retrieve is specified in the following manner:
 * <p>
 * <i>prefix</i>.<i>item-link</i>...<i>item-link</i>.<i>internal-property</i>
 * <p>
 * where:
 * <p>
 * <i>PREFIX</i> is the prefix configured as part of the property accessor mapping.
 * <i>ITEM LINK</i> is a property or sub-property whose value matches an item in the
 * configured repository
 * <i>INTERNAL PROPERTY</i> is property within the item specified by ITEM LINKS.
 */
@Service(requiredProperties={"prefix","repository","itemDescriptorName","itemIdProperty","delimiter"})
public class ItemIdPropertyAccessor extends PropertyAccessorImpl {
  //-------------------------------------
  // Property: prefix
  //-------------------------------------
  /**
   * Set the id prefix
   * @beaninfo
   *   description: The prefix to look for in the property name [e.g. item].
   */
  public void setPrefix(String pPrefix) {
    mPrefix = pPrefix;
  }
  public String getPrefix() {
    return mPrefix;
  }
  private String mPrefix;

  //-------------------------------------
  // Property: repository
  //-------------------------------------
  /**
   * Set the repository
   * @beaninfo
   *   description:
   *     The repository to perform searches on when
   *     processing results returned from the particular
   *     item descriptor
   *     (Injected as a required property).
   */
  public void setRepository(Repository pRepository) {
    mRepository = pRepository;
  }
  public Repository getRepository() {
    return mRepository;
  }
  private Repository mRepository;

  //-------------------------------------
  // Property: itemDescriptorName
  //-------------------------------------
  /**
   * Set the itemDescriptorName
   * @beaninfo
   *   description: Name of item descriptor to look for [e.g. product].
   */
  public void setItemDescriptorName(String pItemDescriptorName) {
    mItemDescriptorName = pItemDescriptorName;
  }
  public String getItemDescriptorName() {
    return mItemDescriptorName;
  }
  private String mItemDescriptorName;

  //-------------------------------------
  // Property: itemIdProperty
  //-------------------------------------
  /**
   * Set the itemIdProperty
   * @beaninfo
   *   description: The property to obtain the item-id value [e.g. productId]
   */
  public void setItemIdProperty(String pItemIdProperty) {
    mItemIdProperty = pItemIdProperty;
  }
  public String getItemIdProperty() {
    return mItemIdProperty;
  }
  private String mItemIdProperty;

  //-------------------------------------
  // Property: delimiter
  //-------------------------------------
  /**
   * Set the delimiter
   * @beaninfo
   *   description: The delimiter to separate prefix from the rest of the property.
   */
  public void setDelimiter(String pDelimiter) {
    mDelimiter = pDelimiter;
  }
  public String getDelimiter() {
    return mDelimiter;
  }
  private String mDelimiter = ".";

  //-------------------------------------
  // Property: logWarningIfItemOrPropertyNotFound
  //-------------------------------------
  /**
   * Set whether to log a warning if the item or property cannot be found.
   * 
   * @beaninfo
   *   description: true to log a warning in the case that the related item or property cannot be found, false to not log a warning
   */
  public void setLogWarningIfItemOrPropertyNotFound(boolean pLogWarningIfItemOrPropertyNotFound) {
    mLogWarningIfItemOrPropertyNotFound = pLogWarningIfItemOrPropertyNotFound;
  }
  public boolean isLogWarningIfItemOrPropertyNotFound() {
    return mLogWarningIfItemOrPropertyNotFound;
  }
  private boolean mLogWarningIfItemOrPropertyNotFound = true;

  //-------------------------------------
  /**
    * This method is used to get the internal value from the item property.
    * It traverses through all item links until it reaches the final property.
    * It finds the item in the configured repository using the configured item id property.
    * */
  @Override
  public Object getMetaPropertyValue(Context pContext, RepositoryItem pItem, String pPropertyName, PropertyTypeEnum pType) {
    if ((pItem == null) || (StringUtils.isEmpty(pPropertyName))) {
      return null;
    }

    Object objResult = null;
    // Only the first delimiter splits the name, and everything after it stays one sub-property
    // path. With "." as the delimiter, "item.brand.name" gives prefix "item" and idProperty
    // "brand.name".
    int idx = pPropertyName.indexOf(getDelimiter());

    String prefix = null;
    String idProperty = null;

    // With no delimiter, prefix stays null, and the prefix check below logs an error and returns
    // null.
    if (idx != -1) {
      prefix = pPropertyName.substring(0, idx);

      // A name that ends in the delimiter, such as "item.", keeps the prefix but leaves idProperty
      // null.
      if (pPropertyName.length() > (idx + 1)) {
        idProperty = pPropertyName.substring(idx + 1);
      }
    }

    // A prefix mismatch is logged as an error whatever logWarningIfItemOrPropertyNotFound says,
    // and the result is null.
    if (!getPrefix().equals(prefix)) {
      if (isLoggingError()) {
        String[] args = new String[2];
        args[0] = prefix;
        args[1] = getPrefix();
        logError(ResourceUtils.getMsgResource("errorItemIdPropertyAccessorPrefixDoesNotMatch", MY_RESOURCE_NAME, sResourceBundle, args));
      }

      return null;
    }

    //
    // The first thing is to get the item
    //
    RepositoryItem item = null;

    try {
      // The related item's id is read from the current item. A null id means there is no link, so
      // null is returned without any logging.
      Object itemId = pItem.getPropertyValue(getItemIdProperty());

      if (itemId == null) {
        return null;
      }

      // The lookup uses the configured repository and item descriptor, not those of pItem.
      item = getRepository().getItem(itemId.toString(), getItemDescriptorName());

      if (item == null) {
        // This is logged only when warning logging and logWarningIfItemOrPropertyNotFound are both
        // on. The result is null either way.
        if (isLoggingWarning() && isLogWarningIfItemOrPropertyNotFound()) {
          String[] args = new String[5];
          args[0] = getItemDescriptorName();
          args[1] = itemId.toString();
          // If the source descriptor name cannot be read, the error is logged and the warning
          // still goes out with that argument left null.
          try {
            args[2] = pItem.getItemDescriptor().getItemDescriptorName();
          } catch (RepositoryException ex) {
            if (isLoggingError()) {
              logError(ex);
            }
          }
          args[3] = pItem.getItemDisplayName();
          args[4] = pPropertyName;
          logWarning(ResourceUtils.getMsgResource("warningItemNotFoundForItemIdPropertyAccessor", MY_RESOURCE_NAME, sResourceBundle, args));
        }
        return null;
      }
    } catch (RepositoryException e) {
      // A repository failure during lookup yields null instead of propagating, so one bad link
      // does not stop the caller.
      if (isLoggingWarning() && isLogWarningIfItemOrPropertyNotFound()) {
        String[] args = new String[3];
        args[0] = pPropertyName;
        args[1] = getItemIdProperty();
        try {
          args[2] = pItem.getItemDescriptor().getItemDescriptorName();
        } catch (RepositoryException ex) {
          if (isLoggingError()) {
            logError(ex);
          }
        }
        logWarning(ResourceUtils.getMsgResource("warningUnableToRetrieveItemId", MY_RESOURCE_NAME, sResourceBundle, args), e);
      }
      return null;
    }

    //
    // Then retrieve the property from the item.
    //
    try {
      // idProperty may itself hold further delimiters, which are resolved as nested properties
      // starting from the related item.
      objResult = DynamicBeans.getSubPropertyValue(item, idProperty);
    } catch (PropertyNotFoundException e) {
      if (isLoggingWarning() && isLogWarningIfItemOrPropertyNotFound()) {
        String[] args = new String[4];
        args[0] = idProperty;
        args[1] = item.getItemDisplayName();
        try {
          args[2] = pItem.getItemDescriptor().getItemDescriptorName();
        } catch (RepositoryException ex) {
          if (isLoggingError()) {
            logError(ex);
          }
        }
        args[3] = pPropertyName;
        logWarning(ResourceUtils.getMsgResource("warningUnableToRetrieveProperty", MY_RESOURCE_NAME, sResourceBundle, args), e);
      }
      return null;
    }
    return objResult;
  }


  // -----------------------------------
  /**
   * The version identifier
   */
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/accessor/ItemIdPropertyAccessor.java#3 $$Change: 1174377 $";

  /** The name of the resource bundle */
  static final String MY_RESOURCE_NAME = "atg.repository.search.indexing.Resources";

  /** The resource bundle */
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());
} // end of class
