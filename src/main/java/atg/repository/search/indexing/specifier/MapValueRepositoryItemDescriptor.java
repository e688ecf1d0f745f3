package atg.repository.search.indexing.specifier;

import atg.repository.ItemDescriptorImpl;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

/**
 * An implementation of {@link RepositoryItemDescriptor} representing
 * a map property's values.
 *
 */
public class MapValueRepositoryItemDescriptor extends ItemDescriptorImpl
  implements RepositoryItemDescriptor
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/specifier/MapValueRepositoryItemDescriptor.java#3 $$Change: 1174377 $";

  RepositoryItemDescriptor mValueItemDescriptor;
  RepositoryPropertyDescriptor mValuePropertyDescriptor;

  /**
   * Create a MapValueRepositoryItemDescriptor for a map property.
   */
  public MapValueRepositoryItemDescriptor(Repository pParentRepository,
                                          RepositoryPropertyDescriptor pPropertyDescriptor) throws RepositoryException
  {
    // Item-valued maps get the repository of their component items. Other maps get the parent
    // repository.
    super((pPropertyDescriptor.getComponentItemDescriptor() != null) ?
          pPropertyDescriptor.getComponentItemDescriptor().getRepository() :
          pParentRepository);

    RepositoryItemDescriptor valueItemDescriptor = 
      pPropertyDescriptor.getComponentItemDescriptor();

    mValueItemDescriptor = valueItemDescriptor;
    // getMapValuePropertyName is called from this constructor, so overrides run before subclass
    // fields are set and must return constants. Here it is "*"; entries use "value".
    RepositoryPropertyDescriptor valuePropertyDescriptor =
      new RepositoryPropertyDescriptor(getMapValuePropertyName(),
                                       pPropertyDescriptor.getComponentPropertyType(),
                                       "entry value");
    
    // Only item-valued maps link the value property to an item descriptor. Scalar maps keep just
    // the component type.
    if (valueItemDescriptor != null)
    {
      valuePropertyDescriptor.setItemDescriptor(valueItemDescriptor);
      valuePropertyDescriptor.setPropertyItemDescriptor(valueItemDescriptor);
    }
    
    mValuePropertyDescriptor = valuePropertyDescriptor;
    addPropertyDescriptor(valuePropertyDescriptor);

    // Do not override the item descriptor name from one passed in
    if (getItemDescriptorName() == null)
    {
      // Property "prices" becomes "pricesMap".
      setItemDescriptorName(pPropertyDescriptor.getName() + "Map");
    }

    // Runs last, so overrides see the value property already added and the name already set.
    addAdditionalProperties(pParentRepository, pPropertyDescriptor);
  }

  /**
   * Get the well-known name.
   */
  protected  String getMapValuePropertyName()
  {
    return "*";
  }

  /**
   * Override this method to add additional properties.
   */
  protected void addAdditionalProperties(Repository pParentRepository,
                                         RepositoryPropertyDescriptor pPropertyDescriptor) throws RepositoryException
  {
  }


  /**
   * Override this method to control whether or not property descriptors should be automatically
   * created on demand.
   * @return true
   */
  protected boolean getAutoCreatePropertyDescriptors()
  {
    return true;
  }

  /**
   * Get a RepositoryPropertyDescriptor by property name.  This implementation
   * autocreates all propeties with the same type as the well-known property.
   */
  @Override
  public RepositoryPropertyDescriptor getRepositoryPropertyDescriptor(String pPropertyName)
  {
    // A null name returns null without any lookup or creation.
    if (pPropertyName == null)
    {
      return null;
    }

    RepositoryPropertyDescriptor result = super.getRepositoryPropertyDescriptor(pPropertyName);

    // Any unknown name is created with the value property's type and added, so later lookups find
    // it. Asking for "color" on a map of strings creates a String property "color".
    if ((result == null) && (getAutoCreatePropertyDescriptors()))
    {
      try
      {
        RepositoryPropertyDescriptor propertyDesc =
          new RepositoryPropertyDescriptor(pPropertyName,
                                           mValuePropertyDescriptor.getPropertyType(),
                                           pPropertyName + " type");
        addPropertyDescriptor(propertyDesc);
        result = propertyDesc;
      }
      catch (RepositoryException e)
      {
        // Wrapped because this method declares no checked exception.
        throw new RuntimeException(e);
      }
    }

    return result;
  }
}
