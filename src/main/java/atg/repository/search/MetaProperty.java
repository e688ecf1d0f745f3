package atg.repository.search;

import atg.beans.DynamicPropertyDescriptor;

import java.beans.FeatureDescriptor;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;

/**
 * A property held in an index: its property descriptor, the path of property descriptors that
 * leads to it from the indexed item, its type name (as in an index definition) and the name it
 * is indexed under. Display names are localized from the descriptors' resource bundles, and
 * can be formatted by a {@link MetaPropertyFormatter}.
 */
public class MetaProperty {

  /** The descriptor value that names the resource bundle of a display name resource. */
  public static final String RESOURCE_BUNDLE_KEY = "resourceBundle";

  private final DynamicPropertyDescriptor mPropertyDescriptor;

  private final String mType;

  private DynamicPropertyDescriptor[] mParentPropertyDescriptors;

  private String mOutputName;

  private MetaPropertyFormatter mMetaPropertyFormatter;

  /**
   * @param pPropertyDescriptor the descriptor of the property
   * @param pType the type name of the property, such as "string"; may be null
   */
  public MetaProperty(DynamicPropertyDescriptor pPropertyDescriptor, String pType) {
    mPropertyDescriptor = pPropertyDescriptor;
    mType = pType;
  }

  public DynamicPropertyDescriptor getPropertyDescriptor() {
    return mPropertyDescriptor;
  }

  /**
   * The descriptors of the properties leading from the indexed item to this property, outermost
   * first; null when the property is on the indexed item itself.
   */
  public DynamicPropertyDescriptor[] getParentPropertyDescriptors() {
    return mParentPropertyDescriptors;
  }

  public void setParentPropertyDescriptors(DynamicPropertyDescriptor[] pParentPropertyDescriptors) {
    mParentPropertyDescriptors = pParentPropertyDescriptors;
  }

  public void setMetaPropertyFormatter(MetaPropertyFormatter pMetaPropertyFormatter) {
    mMetaPropertyFormatter = pMetaPropertyFormatter;
  }

  /**
   * The dotted path of property names from the indexed item to this property, for example
   * "childSKUs.color".
   */
  public String getPropertyPath() {
    StringBuilder path = new StringBuilder();
    if (mParentPropertyDescriptors != null) {
      for (DynamicPropertyDescriptor parent : mParentPropertyDescriptors) {
        if (parent != null && parent.getName() != null) {
          path.append(parent.getName()).append('.');
        }
      }
    }
    if (mPropertyDescriptor != null && mPropertyDescriptor.getName() != null) {
      path.append(mPropertyDescriptor.getName());
    }
    return path.toString();
  }

  /**
   * The name the property is indexed under. Unless set, this is the property path.
   */
  public String getOutputName() {
    return (mOutputName == null || mOutputName.length() == 0) ? getPropertyPath() : mOutputName;
  }

  public void setOutputName(String pOutputName) {
    mOutputName = pOutputName;
  }

  /** The name of the property in the index: the same as {@link #getOutputName()}. */
  public String getName() {
    return getOutputName();
  }

  /** The display name in the default locale. */
  public String getDisplayName() {
    return getDisplayName(Locale.getDefault());
  }

  /**
   * The display name in the given locale: formatted by the formatter if there is one, and
   * otherwise the localized display name of the property descriptor.
   */
  public String getDisplayName(Locale pLocale) {
    if (mMetaPropertyFormatter != null) {
      return mMetaPropertyFormatter.formatDisplayName(this, pLocale);
    }
    return getLocalPropertyDescriptorDisplayName(mPropertyDescriptor, pLocale);
  }

  /**
   * Returns the display name of a property or item descriptor in the given locale. A property
   * descriptor with a display name resource, whose "resourceBundle" value names a bundle holding
   * that resource, gets the localized text; otherwise the descriptor's display name (which
   * defaults to its name) is used.
   * @param pDescriptor the descriptor, may be null
   * @param pLocale the locale, or null for the default locale
   * @return the display name, "" for a null descriptor
   */
  public String getLocalPropertyDescriptorDisplayName(FeatureDescriptor pDescriptor, Locale pLocale) {
    if (pDescriptor == null) {
      return "";
    }
    if (pDescriptor instanceof DynamicPropertyDescriptor) {
      String resource = ((DynamicPropertyDescriptor) pDescriptor).getDisplayNameResource();
      Object bundleName = pDescriptor.getValue(RESOURCE_BUNDLE_KEY);
      if (resource != null && resource.length() > 0 && bundleName instanceof String) {
        try {
          ResourceBundle bundle = ResourceBundle.getBundle((String) bundleName,
                                                           (pLocale == null) ? Locale.getDefault() : pLocale);
          return bundle.getString(resource);
        }
        catch (MissingResourceException e) {
          // Fall back to the descriptor's own display name.
        }
      }
    }
    String displayName = pDescriptor.getDisplayName();
    return (displayName == null) ? "" : displayName;
  }

  @Override
  public boolean equals(Object pOther) {
    if (this == pOther) {
      return true;
    }
    if (!(pOther instanceof MetaProperty)) {
      return false;
    }
    MetaProperty other = (MetaProperty) pOther;
    return Objects.equals(getOutputName(), other.getOutputName())
      && Objects.equals(mType, other.mType)
      && Objects.equals(getPropertyPath(), other.getPropertyPath());
  }

  @Override
  public int hashCode() {
    return Objects.hash(getOutputName(), mType, getPropertyPath());
  }

  @Override
  public String toString() {
    return getClass().getName() + "[outputName=" + getOutputName() + ", type=" + mType
      + ", path=" + getPropertyPath() + "]";
  }
}
