package atg.search.adapter;

import atg.search.adapter.loader.AcquireSession;
import atg.search.adapter.loader.LoaderCommand;
import atg.search.adapter.loader.LoaderCommandResponseCode;
import atg.search.adapter.loader.LoaderCommandResponseImpl;
import atg.search.index.IndexInfo;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.InputSource;

/**
 * Test fixture of the customization adapter tests: an acquire session that records the commands
 * it is handed, test doubles of interfaces, and XPath over the XML the commands carry.
 */
public class AdapterFixtures {
  /** The commands handed to the session, in order. */
  public final List<LoaderCommand> mCommands = new ArrayList<>();
  /** The code the session answers each command with. */
  public LoaderCommandResponseCode mResponseCode = LoaderCommandResponseCode.EDone;
  /** The index the session works for. */
  public IndexInfo mIndexInfo;

  /** The session a caller hands to a customization item; other calls on it fail the test. */
  public AcquireSession session() {
    return proxy(AcquireSession.class, (pMethod, pArgs) -> {
      switch (pMethod) {
        case "processCommand":
          mCommands.add((LoaderCommand) pArgs[0]);
          LoaderCommandResponseImpl response = new LoaderCommandResponseImpl((LoaderCommand) pArgs[0]);
          response.setResponseCode(mResponseCode);
          return response;
        case "getIndexInfo":
          return mIndexInfo;
        case "toString":
          return "RecordingSession";
        default:
          throw new AssertionError("Unexpected session call " + pMethod);
      }
    });
  }

  /** A test double of an interface whose getters (getX or isX) answer the value of key x. */
  public static <T> T bean(Class<T> pType, Map<String, ?> pValues) {
    return proxy(pType, (pMethod, pArgs) -> {
      String name = pMethod.replaceFirst("^(get|is)", "");
      return pValues.get(Character.toLowerCase(name.charAt(0)) + name.substring(1));
    });
  }

  /** A test double of the interface pType that answers each call by pAnswer, given the method's name and arguments. */
  public static <T> T proxy(Class<T> pType, BiFunction<String, Object[], Object> pAnswer) {
    return pType.cast(Proxy.newProxyInstance(AdapterFixtures.class.getClassLoader(), new Class<?>[] { pType },
                                             (pProxy, pMethod, pArgs) -> pAnswer.apply(pMethod.getName(), pArgs)));
  }

  /** The text of the first node that pExpression selects in pXml. */
  public static String xpath(String pXml, String pExpression) throws Exception {
    return XPathFactory.newInstance().newXPath().evaluate(pExpression,
      DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(pXml))));
  }
}
