// Stand-in for the host platform's atg.core.i18n.LayeredResourceBundle, written from this project's calls.
package atg.core.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Properties;

/**
 * Loads resource bundles whose base bundle is layered with every other properties file of the same
 * name and locale found on the class path: later layers add keys and override earlier ones, so a
 * module can extend another module's bundle.
 */
public class LayeredResourceBundle {

  /**
   * Returns the bundle pBaseName for pLocale.
   * @throws java.util.MissingResourceException if no bundle of that name exists
   */
  public static ResourceBundle getBundle(String pBaseName, Locale pLocale) {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader == null)
      loader = LayeredResourceBundle.class.getClassLoader();
    ResourceBundle base = ResourceBundle.getBundle(pBaseName, pLocale, loader);
    Properties layers = new Properties();
    String path = pBaseName.replace('.', '/');
    String suffix = base.getLocale().toString();
    String resource = path + (suffix.isEmpty() ? "" : "_" + suffix) + ".properties";
    try {
      List<URL> urls = Collections.list(loader.getResources(resource));
      // the first one is the base bundle itself
      for (URL url : urls.subList(Math.min(1, urls.size()), urls.size())) {
        try (InputStream in = url.openStream()) {
          layers.load(in);
        }
      }
    }
    catch (IOException e) {
      // an unreadable extra layer is left out; the base bundle still serves
    }
    return layers.isEmpty() ? base : new Layered(base, layers);
  }

  /** The extra layers in front of the base bundle. */
  private static class Layered extends ResourceBundle {
    private final Properties mValues = new Properties();
    private final Locale mLocale;

    Layered(ResourceBundle pBase, Properties pLayers) {
      setParent(pBase);
      mValues.putAll(pLayers);
      mLocale = pBase.getLocale();
    }

    @Override
    public Locale getLocale() { return mLocale; }

    @Override
    protected Object handleGetObject(String pKey) {
      return mValues.getProperty(pKey);
    }

    @Override
    public Enumeration<String> getKeys() {
      List<String> keys = new ArrayList<>(mValues.stringPropertyNames());
      for (Enumeration<String> e = parent.getKeys(); e.hasMoreElements();) {
        String key = e.nextElement();
        if (!mValues.containsKey(key))
          keys.add(key);
      }
      return Collections.enumeration(keys);
    }
  }
}
