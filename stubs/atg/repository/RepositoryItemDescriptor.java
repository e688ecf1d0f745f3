// Stand-in for the host platform's atg.repository.RepositoryItemDescriptor, written from this project's calls.
package atg.repository;

import atg.beans.DynamicPropertyDescriptor;

import java.beans.BeanDescriptor;

/**
 * Describes a type of repository item: its name, properties, id and repository.
 */
public interface RepositoryItemDescriptor {

  String getItemDescriptorName();

  Repository getRepository();

  /** Returns the view over the items of this type, or null if the repository has none. */
  RepositoryView getRepositoryView();

  /** Returns the descriptor of the named property, or null if there is none. */
  DynamicPropertyDescriptor getPropertyDescriptor(String pPropertyName);

  DynamicPropertyDescriptor[] getPropertyDescriptors();

  String[] getPropertyNames();

  /** Describes the type as a whole; its named values hold settings such as "resourceBundle". */
  BeanDescriptor getBeanDescriptor();

  /** True when the repository id is made of more than one id property. */
  boolean hasCompositeKey();

  /** Joins the parts of a composite id, in id property order, into a repository id. */
  String encodeCompositeKey(String[] pParts) throws RepositoryException;

  /** The property listing the contexts (sites) an item belongs to; null if there is none. */
  RepositoryPropertyDescriptor getContextMembershipProperty();

  boolean isContextMembershipEnabled();
}
