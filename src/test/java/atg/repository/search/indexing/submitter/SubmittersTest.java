/*
 * Tests the file, console and RAM document submitters by running bulk loads of four product
 * documents through the IndexingOutputConfig that startProducts returns for a given submitter. The
 * file test reuses one config across several loads and changes the submitter's settings between
 * loads. Because of that, the files written by earlier loads shape the names chosen by later ones.
 * The RAM test takes the session that the load ended and makes more calls on it. It then checks
 * the actions recorded for all of those calls in order.
 */
package atg.repository.search.indexing.submitter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.repository.search.indexing.IndexingException;
import atg.repository.search.indexing.IndexingOutputConfig;
import atg.repository.search.indexing.submitter.actions.DeleteDocumentAction;
import atg.repository.search.indexing.submitter.actions.DeleteDocumentByPropertiesAction;
import atg.repository.search.indexing.submitter.actions.DeleteDocumentByPropertyAction;
import atg.repository.search.indexing.submitter.actions.DeleteRefinementConfigAction;
import atg.repository.search.indexing.submitter.actions.SubmitDocumentAction;
import atg.repository.search.indexing.submitter.actions.SubmitRefinementConfigAction;
import atg.repository.search.indexing.submitter.actions.ValidateableAction;
import atg.search.example.ExampleHost;
import atg.search.example.HostedProducts;
import atg.servlet.pagecompile.PageProcessor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/** The file, console and RAM document submitters and the RAM session's actions, fed by bulk loads of the example. */
class SubmittersTest extends HostedProducts {
  /**
   * Collects the file names directly inside mFolder into a sorted set, so comparisons don't depend
   * on listing order; try-with-resources closes the directory stream.
   */
  TreeSet<String> files() throws Exception {
    TreeSet<String> names = new TreeSet<>();
    try (var list = Files.list(mFolder)) {
      list.forEach(pPath -> names.add(pPath.getFileName().toString()));
    }
    return names;
  }

  @Test
  void fileSubmitterNamesFilesByCounterOrUrlAndKeepsExistingFilesUnlessTold() throws Exception {
    FileDocumentSubmitter files = new FileDocumentSubmitter();
    // Points the submitter at a subdirectory that doesn't exist.
    files.setBaseDirectory(mFolder.resolve("missing").toFile());
    IndexingOutputConfig config = startProducts(files);
    // the base directory must exist: the load fails before any document
    assertTrue(assertThrows(IndexingException.class, config::bulkLoad).getMessage().endsWith("missing' does not exist."));

    files.setBaseDirectory(mFolder.toFile());
    files.setFilePrefix("doc-");
    files.setFileSuffix(".html");
    // Pre-creates doc-1.html so the counter has to step over it.
    Files.writeString(mFolder.resolve("doc-1.html"), "kept");
    assertTrue(config.bulkLoad().isSuccessful());
    // counter names skip a file that exists
    assertEquals(new TreeSet<>(List.of("doc-0.html", "doc-1.html", "doc-2.html", "doc-3.html", "doc-4.html")), files());
    assertEquals("kept", Files.readString(mFolder.resolve("doc-1.html")));
    assertTrue(Files.readString(mFolder.resolve("doc-4.html")).contains("<html>"));

    // From here on, names come from each document's URL with a ".xml" suffix.
    files.setNameByUrl(true);
    files.setFilePrefix("");
    files.setFileSuffix(".xml");
    // The first load writes name.xml for each product and the second, finding those taken, writes
    // name_0.xml; the third load, with overwriting on, rewrites existing names, leaving eight URL
    // files.
    config.bulkLoad();
    config.bulkLoad();
    files.setOverwriteExistingFiles(true);
    config.bulkLoad();
    TreeSet<String> urlNames = files();
    urlNames.removeIf(pName -> pName.startsWith("doc-"));
    // URL names get _0, _1... when the name is taken; overwriting adds no file
    TreeSet<String> expected = new TreeSet<>();
    for (String id : new String[] { "prod1", "prod2", "prod3", "prod4" }) {
      // The expected file name is PageProcessor.toJavaName applied to the document URL.
      String name = PageProcessor.toJavaName("atgrep:/Catalog/product/" + id);
      expected.addAll(List.of(name + ".xml", name + "_0.xml"));
    }
    assertEquals(expected, urlNames);
  }

  @Test
  void withoutSubmitterTheDocumentsArePrintedOnTheConsole() throws Exception {
    // A null submitter makes the bulk load print the session and its documents on System.out.
    IndexingOutputConfig config = startProducts(null);
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // System.out is swapped for a buffer and restored in the finally block, so a failing load
    // doesn't leave the console redirected for later tests.
    System.setOut(new PrintStream(printed, true));
    try {
      assertTrue(config.bulkLoad().isSuccessful());
    }
    finally {
      System.setOut(out);
    }
    String console = printed.toString();
    assertTrue(console.contains("Beginning session\n---"), console);
    assertTrue(console.contains("Submitting URL=atgrep:/Catalog/product/prod2\n--\n<html>"), console);
    // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
    // number of "<title>" occurrences: one for each of the four documents.
    assertEquals(4, console.split("<title>", -1).length - 1, console);
    assertTrue(console.indexOf("Ending session") > console.lastIndexOf("Submitting URL="), console);
  }

  @Test
  void ramSessionRecordsEachCallAsAnActionThatValidatesAgainstExpectedData() throws Exception {
    RAMDocumentSubmitter ram = new RAMDocumentSubmitter();
    assertTrue(startProducts(ram).bulkLoad().isSuccessful());
    // The bulk load's session has ended, yet the calls below on it are still recorded as actions
    // after its four submit actions.
    RAMDocumentSubmitterSession session = (RAMDocumentSubmitterSession) ram.getEndedSessions().get(0);
    session.deleteDocument("atgrep:/Catalog/product/prod9", "hash");
    session.deleteDocumentByProperty("brand", "Acme");
    Map<String, String> properties = new HashMap<>();
    properties.put("brand", "Acme");
    properties.put("color", null);
    session.deleteDocumentByProperties(properties);
    session.submitRefinementConfig("<refineConfig/>");
    session.deleteRefinementConfig("colors");
    assertEquals(4, session.getActionsByType(SubmitDocumentAction.class).size());
    // With an array of classes, an action counts once if it is of any listed class;
    // DeleteDocumentByPropertiesAction isn't listed, so four of the five extra actions match.
    assertEquals(4, session.getActionsByType(new Class[] { DeleteDocumentAction.class, DeleteRefinementConfigAction.class,
                                                           DeleteDocumentByPropertyAction.class, DeleteDocumentByPropertyAction.class,
                                                           SubmitRefinementConfigAction.class }).size());

    // a document matches rows of {element, test attribute, its value, match attribute or null for the text, value}
    SubmitDocumentAction prod2 = (SubmitDocumentAction) session.getActionsByType(SubmitDocumentAction.class).get(1);
    List<Object[]> errors = new ArrayList<>();
    assertTrue(prod2.validate(new String[][] { { "title", null, null, null, "City Walker" },
                                               { "meta", "name", "atg:string:brand", "content", "brand-Bolt" },
                                               { "div", "class", "atg:role:description", null, "Smart shoe for the city" } }, errors));
    // Both rows fail: prod2's brand meta is Bolt, not Acme, and the page has no h1, so each failed
    // row adds an error.
    assertFalse(prod2.validate(new String[][] { { "meta", "name", "atg:string:brand", "content", "brand-Acme" },
                                                { "h1", null, null, null, "x" } }, errors));
    List<String> messages = new ArrayList<>();
    // The second slot of each error array holds its message.
    for (Object[] error : errors) messages.add((String) error[1]);
    assertEquals(List.of("Couldn't match: <meta name=\"atg:string:brand\" content=\"brand-Acme\">", "Found no elemets named: h1"),
                 messages);

    // For each of the five later actions, the first value should validate and the second should
    // not; the refinement config differing only by a space still fails, so its text is compared as
    // written.
    Object[][] expected = { { "atgrep:/Catalog/product/prod9", "atgrep:/Catalog/product/prod1" },
                            { new String[] { "brand", "Acme" }, new String[] { "brand", "Bolt" } },
                            { new String[][] { { "brand", "Acme" }, { "color", null } }, new String[][] { { "color", "red" } } },
                            { "<refineConfig/>", "<refineConfig />" },
                            { "colors", "sizes" } };
    // Positions 4 to 8 are the five calls made after the load, in call order.
    List<Object> actions = session.getActions().subList(4, 9);
    errors.clear();
    for (int i = 0; i < expected.length; i++) {
      assertTrue(((ValidateableAction) actions.get(i)).validate(expected[i][0], errors), actions.get(i).toString());
      assertFalse(((ValidateableAction) actions.get(i)).validate(expected[i][1], errors), actions.get(i).toString());
    }
    // The five mismatched validations leave five errors in all.
    assertEquals(5, errors.size());
  }
}
