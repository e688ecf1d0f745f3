package atg.repository.search;

import java.util.Locale;

/**
 * Formats the display names of {@link MetaProperty meta properties}, for example by prefixing
 * the names of the properties on the path that leads to the property.
 */
public interface MetaPropertyFormatter {

  /**
   * Returns the display name of the given property.
   * @param pProp the property
   * @param pLocale the locale to display the name in
   * @return the display name
   */
  String formatDisplayName(MetaProperty pProp, Locale pLocale);
}
