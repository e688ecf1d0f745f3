// Stand-in for the host platform's atg.beans.DynamicPropertyDescriptor, written from this project's calls.
package atg.beans;

import java.beans.FeatureDescriptor;

/**
 * Describes a property of a dynamic bean: name, display name, named attributes (from
 * FeatureDescriptor) plus the property's Java type and a display name resource key.
 */
public class DynamicPropertyDescriptor extends FeatureDescriptor {
  private Class<?> mPropertyType;
  private String mDisplayNameResource;

  public DynamicPropertyDescriptor() {
  }

  public DynamicPropertyDescriptor(String pName, Class<?> pPropertyType) {
    setName(pName);
    mPropertyType = pPropertyType;
  }

  public Class getPropertyType() { return mPropertyType; }
  public void setPropertyType(Class pPropertyType) { mPropertyType = pPropertyType; }

  /** Key of the display name in the resource bundle named by the "resourceBundle" attribute. */
  public String getDisplayNameResource() { return mDisplayNameResource; }
  public void setDisplayNameResource(String pDisplayNameResource) { mDisplayNameResource = pDisplayNameResource; }
}
