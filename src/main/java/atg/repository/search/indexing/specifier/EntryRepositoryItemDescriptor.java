package atg.repository.search.indexing.specifier;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

/**
 * An implementation of {@link RepositoryItemDescriptor} representing
 * a map property's entries, each having a "key" and a "value" property.
 *
 */
public class EntryRepositoryItemDescriptor extends MapValueRepositoryItemDescriptor
  implements RepositoryItemDescriptor
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/specifier/EntryRepositoryItemDescriptor.java#3 $$Change: 1174377 $";

  public static final String KEY_PROPERTY_NAME = "key";
  public static final String VALUE_PROPERTY_NAME = "value";

  RepositoryItemDescriptor mValueItemDescriptor;

  /**
   * Create an EntryRepositoryItemDescriptor for a map property.
   */
  public EntryRepositoryItemDescriptor(Repository pParentRepository,
                                       RepositoryPropertyDescriptor pPropertyDescriptor) throws RepositoryException
  {
    super(pParentRepository, pPropertyDescriptor);
    // The superclass constructor has already named this descriptor with "Map", because no name was
    // set then. This replaces it, so property "prices" ends up as "pricesEntry".
    setItemDescriptorName(pPropertyDescriptor.getName() + "Entry");
  }

  /**
   * Get the well-known name.
   */
  @Override
  protected  String getMapValuePropertyName()
  {
    return VALUE_PROPERTY_NAME;
  }

  /**
   * Add the key property.
   */
  @Override
  protected void addAdditionalProperties(Repository pParentRepository,
                                         RepositoryPropertyDescriptor pPropertyDescriptor) throws RepositoryException
  {
    // Called from the superclass constructor, so it runs before this constructor's body. It must
    // not depend on state set there.
    RepositoryPropertyDescriptor keyPropertyDescriptor =
      new RepositoryPropertyDescriptor(KEY_PROPERTY_NAME, String.class, "entry key");

    addPropertyDescriptor(keyPropertyDescriptor);
  }

  /**
   * Property descriptors must be explicitly specified.
   * @return false
   */
  @Override
  protected boolean getAutoCreatePropertyDescriptors()
  {
    // Names other than "key" and "value" return null from getRepositoryPropertyDescriptor, instead
    // of creating a new property.
    return false;
  }
}
