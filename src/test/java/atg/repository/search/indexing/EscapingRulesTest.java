/*
 * Writes a small document with XMLWriter into a StringWriter, and checks both the exact escaped
 * text and that a DOM parser reads TEXT back unchanged. It also checks the exact messages of calls
 * made in the wrong writer state. Then it checks SafeEscaper on one string, and the
 * DocumentSafeIdGenerator ids built from an item and the context's atgrep URL, as variant
 * parameters are ignored and the prefix and suffix change.
 */
package atg.repository.search.indexing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import atg.adapter.gsa.GSARepository;
import atg.repository.RepositoryItem;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

/** How the XML writer escapes text and guards its calls, and how safe document ids are built. */
class EscapingRulesTest {
  /**
   * Holds markup characters, both quote kinds, a tab, a newline, a non-ASCII letter and a
   * surrogate pair, each of which must be escaped or kept.
   */
  static final String TEXT = "x<\"y\">&'z'\ttab\nline é ~ \uD83D\uDE00";

  @Test
  void xmlWriterEscapesMarkupAndNonPrintableCharactersAndRefusesMisplacedCalls() throws Exception {
    StringWriter out = new StringWriter();
    XMLWriter writer = new XMLWriter();
    writer.setWriter(out);
    writer.writeOpenTagOpen("a");
    writer.writeTagAttribute("title", TEXT);
    // The conditional form writes nothing for an empty value, while the plain form throws for it.
    writer.writeTagAttributeCond("empty", "");
    assertEquals("For tag: a attribute name: empty has an empty value",
                 assertThrows(XMLWriterException.class, () -> writer.writeTagAttribute("empty", "")).getMessage());
    assertEquals("Already writing tag: a", assertThrows(XMLWriterException.class, () -> writer.writeOpenTag("b")).getMessage());
    writer.writeOpenTagClose();
    writer.writeCData(TEXT);
    writer.writeShortTag("b", "1 < 2");
    writer.writeOpenTag("c");
    assertEquals("Can't write tag attributes, no current tag",
                 assertThrows(XMLWriterException.class, () -> writer.writeTagAttribute("x", "y")).getMessage());
    // close ends the open c and a tags, which gives the trailing </c></a>.
    writer.close();

    // a character beyond the basic plane (a surrogate pair) is one reference
    String escaped = "x&lt;&quot;y&quot;&gt;&amp;&#39;z&#39;&#9;tab&#10;line &#233; ~ &#128512;";
    assertEquals("<a title=\"" + escaped + "\">" + escaped + "<b>1 &lt; 2</b><c></c></a>", out.toString());
    org.w3c.dom.Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(new ByteArrayInputStream(out.toString().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    assertEquals(TEXT, root.getAttribute("title"));
    // The text content joins a's character data with b's text.
    assertEquals(TEXT + "1 < 2", root.getTextContent());

    XMLWriter empty = new XMLWriter();
    empty.setWriter(new StringWriter());
    assertEquals("Can't close tag, no current tag", assertThrows(XMLWriterException.class, empty::writeCloseTag).getMessage());
    assertEquals("Can't close tag, no current tag", assertThrows(XMLWriterException.class, empty::writeOpenTagClose).getMessage());
    assertEquals("Can't write CData, not inside tag", assertThrows(XMLWriterException.class, () -> empty.writeCData("x")).getMessage());
  }

  @Test
  void safeIdsEscapeAllButLettersDigitsDashAndDotAndEndWithTheSortedVariantValues() throws Exception {
    // Letters, digits, '.' and '-' are kept. An underscore is doubled, and any other character
    // becomes '_' plus four hex digits of its code: space becomes _0020, '/' becomes _002f, and é
    // becomes _00e9.
    assertEquals("a__b_0020c_002fd.e-F9_00e9", new SafeEscaper().toSafeString("a_b c/d.e-F9é"));

    GSARepository catalog = new GSARepository();
    catalog.setDefinitionFile("atg/repository/search/indexing/rules-catalog.xml");
    RepositoryItem item = catalog.createItem("p_1", "product");
    Context context = new Context();
    context.setCurrentURL("atgrep:/Catalog/product/p_1?site=s 1&locale=en_US&locale=fr");
    DocumentSafeIdGenerator ids = new DocumentSafeIdGenerator();
    // parameters in name order, first value only
    assertEquals("product-p__1..en__US.s_00201", ids.generateDocumentId(context, item));
    ids.setVariantParamKeysToIgnore(new String[] { "locale" });
    assertEquals("product-p__1..s_00201", ids.generateDocumentId(context, item));
    ids.setVariantParamKeysToIgnore(new String[] { "locale", "site" });
    // The prefix replaces the type name and is escaped too, so "prd item" becomes prd_0020item.
    ids.setIdTypeToPrefixMap(Map.of("product", "prd item"));
    ids.setTypeSuffix(null);
    // With every parameter ignored and no suffix, the prefix and the id join directly, with no
    // dots.
    assertEquals("prd_0020itemp__1", ids.generateDocumentId(context, item));
    context.setCurrentURL("atgrep:/Catalog/product/p_1");
    ids.setTypeSuffix(":");
    // With no parameters at all, only the ':' suffix separates the prefix from the id.
    assertEquals("prd_0020item:p__1", ids.generateDocumentId(context, item));
  }
}
