// Stand-in for the host platform's atg.xml.jaxb.JaxbInvoker, written from this project's calls.
package atg.xml.jaxb;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

/** Unmarshals XML through JAXB, caching one JAXBContext per context path and class loader. */
public class JaxbInvoker {
  private final Map<String, JAXBContext> mContexts = new ConcurrentHashMap<>();

  /**
   * Reads one object from pStream with the JAXB classes of package(s) pContextPath
   * (colon separated). A JAXBElement result is unwrapped to its value.
   */
  public Object unmarshalObject(String pContextPath, InputStream pStream) throws JAXBException {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader == null)
      loader = JaxbInvoker.class.getClassLoader();
    JAXBContext context = getContext(pContextPath, loader);
    Object result = context.createUnmarshaller().unmarshal(pStream);
    return (result instanceof JAXBElement) ? ((JAXBElement<?>) result).getValue() : result;
  }

  private JAXBContext getContext(String pContextPath, ClassLoader pLoader) throws JAXBException {
    String key = pContextPath + '@' + System.identityHashCode(pLoader);
    JAXBContext context = mContexts.get(key);
    if (context == null) {
      context = JAXBContext.newInstance(pContextPath, pLoader);
      mContexts.put(key, context);
    }
    return context;
  }
}
