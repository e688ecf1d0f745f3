/*
 * Checks bulk loading of the example product definition from end to end, comparing each document
 * through summary against PRODUCTS. Documents are written to files, collected in RAM sessions, or
 * produced as test documents. MultiConfigLoader is checked both for loading everything in one
 * session and for failing when that session cannot end, and an item group is checked for limiting
 * a bulk load. Two timing cases of ThreadedItemQueue.take are forced through overridden queue
 * methods. The main methods of XMLWriter and ESXMLWriter run in a child JVM inside the temporary
 * folder, and the files they write are checked.
 */
package atg.repository.search.indexing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemGroup;
import atg.repository.search.indexing.submitter.FileDocumentSubmitter;
import atg.repository.search.indexing.submitter.NullDocumentSubmitter;
import atg.repository.search.indexing.submitter.RAMDocumentSubmitter;
import atg.repository.search.indexing.submitter.actions.SubmitDocumentAction;
import atg.search.example.ExampleHost;
import atg.search.example.HostedProducts;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

/** The bulk-load jobs, run in the example host over the example's catalog and index definitions. */
class BulkLoadJobsTest extends HostedProducts {
  /** Title, meta properties (but the $ ones) and text of each product's document. */
  static final Map<String, String> PRODUCTS = Map.of(
    "prod1", "title=Trail Runner; brand=brand-Acme; keywords=trail; keywords=running; category=Shoes; "
      + "childSKUs.color=red; childSKUs.price=89.0; childSKUs.color=blue; childSKUs.price=99.5; description=Light trail shoe",
    "prod2", "title=City Walker; brand=brand-Bolt; keywords=city; category=Shoes; "
      + "childSKUs.color=black; childSKUs.price=120.0; description=Smart shoe for the city",
    "prod3", "title=Day Pack; brand=brand-Acme; keywords=bag; keywords=hiking; category=Bags; "
      + "childSKUs.color=green; childSKUs.price=45.0; childSKUs.color=grey; childSKUs.price=45.0; description=A bag for one day",
    "prod4", "title=Gift Card; brand=brand-Acme; description=Any amount");
  /**
   * There are three alternatives. Group 1 is a title. Groups 2 and 3 are a meta's name after its
   * second colon and its content. Groups 4 and 5 are a role div's role and its trimmed text. A
   * meta name holding a '$' after that colon never matches, because [^"$]* must be followed
   * directly by the closing quote, so "$" properties are left out of every summary.
   */
  static final Pattern PARTS = Pattern.compile("<title>([^<]*)</title>|<meta name=\"atg:[^:]*:([^\"$]*)\" content=\"([^\"]*)\"/>"
                                               + "|<div class=\"atg:role:([^\"]*)\"[^>]*>\\s*([^<]*?)\\s*</div>");

  /** The document's parts as "name=value; ..." in document order. */
  static String summary(String pDocument) {
    // For example, a meta named atg:string:brand with content brand-Acme becomes
    // "brand=brand-Acme", and a description div becomes "description=Light trail shoe".
    List<String> parts = new ArrayList<>();
    Matcher matcher = PARTS.matcher(pDocument);
    while (matcher.find()) {
      // Only one alternative matches per find. A non-null group 1 means a title, a non-null group
      // 2 means a meta, and otherwise groups 4 and 5 hold the div.
      if (matcher.group(1) != null) parts.add("title=" + matcher.group(1));
      else if (matcher.group(2) != null) parts.add(matcher.group(2) + "=" + matcher.group(3));
      else parts.add(matcher.group(4) + "=" + matcher.group(5));
    }
    // Parts keep document order, so the strings in PRODUCTS also fix the order of the properties,
    // as well as repeated values such as two keywords.
    return String.join("; ", parts);
  }

  /** Summaries of the documents submitted in the sessions of pSubmitter that ended, by repository id. */
  static Map<String, String> submitted(RAMDocumentSubmitter pSubmitter) {
    // The map is keyed by the repository id read with IncrementalHost.sId, falling back to the
    // whole content when there is none. A second document with the same id replaces the first.
    Map<String, String> documents = new TreeMap<>();
    // Only ended sessions count, so a session that was never ended contributes nothing.
    for (SubmitDocumentAction action : IncrementalHost.actions(pSubmitter.getEndedSessions(), SubmitDocumentAction.class)) {
      Matcher id = IncrementalHost.sId.matcher(action.getContent());
      documents.put(id.find() ? id.group(1) : action.getContent(), summary(action.getContent()));
    }
    return documents;
  }

  @Test
  void bulkLoadWritesOneFilePerProductWithNestedMultiAndFilteredValues() throws Exception {
    // With names by repository id, each product document is written as its id plus .xhtml, which
    // is the key form built into expected below.
    FileDocumentSubmitter files = new FileDocumentSubmitter();
    files.setBaseDirectory(mFolder.toFile());
    files.setNameByRepositoryId(true);
    IndexingOutputConfig config = startProducts(files);

    assertTrue(config.bulkLoad().isSuccessful());
    Map<String, String> documents = new TreeMap<>();
    // Every file in the folder is compared, so any file other than the four product documents
    // makes the maps differ.
    for (File file : mFolder.toFile().listFiles())
      documents.put(file.getName(), summary(Files.readString(file.toPath())));
    Map<String, String> expected = new TreeMap<>();
    PRODUCTS.forEach((pId, pSummary) -> expected.put(pId + ".xhtml", pSummary));
    assertEquals(expected, documents);
  }

  @Test
  void testDocumentForAnIdAndForIdsWithoutItem() throws Exception {
    // The submitter discards everything; only the documents that generateTestDocument returns are
    // checked.
    IndexingOutputConfig config = startProducts(new NullDocumentSubmitter());

    List<String> documents = config.generateTestDocument("prod2");
    assertEquals(1, documents.size());
    assertEquals(PRODUCTS.get("prod2"), summary(documents.get(0)));
    // An id with no product item, or a blank id, gives a one-element list holding a message rather
    // than an exception.
    assertEquals(List.of("No item found for ID: sku1"), config.generateTestDocument("sku1"));
    assertEquals(List.of("Please speicify a repository ID"), config.generateTestDocument(" "));
  }

  @Test
  void multiConfigLoaderLoadsEveryDefinitionInOneSession() throws Exception {
    RAMDocumentSubmitter ram = new RAMDocumentSubmitter();
    MultiConfigLoader multi = new MultiConfigLoader();
    multi.setDocumentSubmitter(ram);
    // Neither config is given a submitter of its own. The expected map shows that the categories
    // and the products both end up in the loader's RAM submitter, within the single ended session
    // asserted below.
    multi.setIndexingOutputConfigs(new IndexingOutputConfig[] {
      mHost.addConfig("CategoryOutputConfig", ExampleHost.DATA + "category-index.xml", null), startProducts(null) });

    assertTrue(multi.bulkLoad());
    assertEquals(1, ram.getEndedSessions().size());
    Map<String, String> expected = new TreeMap<>(PRODUCTS);
    // Category documents carry only a title and a name in their summaries.
    expected.put("cat1", "title=Shoes; name=Shoes");
    expected.put("cat2", "title=Bags; name=Bags");
    assertEquals(expected, submitted(ram));
  }

  @Test
  void multiConfigLoaderFailsWhenTheSessionCannotBeEnded() throws Exception {
    // Every endSession fails, so each config may load its items, yet bulkLoad must still report
    // failure.
    RAMDocumentSubmitter ram = new RAMDocumentSubmitter() {
      @Override
      public void endSession(DocumentSubmitterSession pSubmitterSession) throws IndexingException {
        throw new IndexingException("session not ended");
      }
    };
    MultiConfigLoader multi = new MultiConfigLoader();
    multi.setDocumentSubmitter(ram);
    multi.setIndexingOutputConfigs(new IndexingOutputConfig[] { startProducts(null) });

    // every config loads, but the documents never reach the index
    assertFalse(multi.bulkLoad());
  }

  @Test
  void itemGroupRestrictsBulkLoadButNotTestDocuments() throws Exception {
    RepositoryItemGroup current = new RepositoryItemGroup();
    current.setRepository(mCatalog);
    current.setItemDescriptorName("product");
    // Only products whose discontinued property is false are members; expected leaves out prod3
    // alone.
    current.setGroupRule("discontinued = false");
    RAMDocumentSubmitter ram = new RAMDocumentSubmitter();
    mHost.add("CurrentProducts", current);
    IndexingOutputConfig config = mHost.addConfig("ProductOutputConfig", ExampleHost.DATA + "product-index.xml", ram);
    // The group is set before mHost.start and the products are added after it, so the bulk load
    // reads the catalog as it is once started.
    config.setRepositoryItemGroup(current);
    mHost.start();
    ExampleHost.addProducts(mCatalog);

    assertTrue(config.bulkLoad().isSuccessful());
    Map<String, String> expected = new TreeMap<>(PRODUCTS);
    expected.remove("prod3");
    assertEquals(expected, submitted(ram));
    // a test document is made for any item, member or not
    assertEquals(PRODUCTS.get("prod3"), summary(config.generateTestDocument("prod3").get(0)));
  }

  @Test
  void takerOfTheLastBatchIsNotLeftInterruptedWhenTheQueueFinishes() throws Exception {
    RepositoryItem[] batch = new RepositoryItem[0];
    // The one-element array lets the queue's take override reach the ThreadedItemQueue created
    // after it.
    ThreadedItemQueue[] queue = new ThreadedItemQueue[1];
    // The queue starts with one empty batch, so super.take returns at once.
    LinkedBlockingQueue<RepositoryItem[]> items = new LinkedBlockingQueue<>(List.<RepositoryItem[]>of(batch)) {
      @Override
      public RepositoryItem[] take() throws InterruptedException {
        RepositoryItem[] taken = super.take();
        // the last worker ends just as the batch is taken, and releases the takers
        queue[0].interruptTakers();
        return taken;
      }
    };
    // The constructor arguments are not used by the overridden paths beyond getItemQueue.
    queue[0] = new ThreadedItemQueue(null, null, 10, 2, null) {
      @Override
      protected LinkedBlockingQueue<RepositoryItem[]> getItemQueue() {
        return items;
      }
    };

    // The taker must still receive the batch it took, not an interruption.
    assertSame(batch, queue[0].take());
    // a stale interrupt would cancel the bulk load at its next item
    assertFalse(Thread.interrupted());
  }

  @Test
  void takerEndsWhenTheQueueFinishesBeforeTheTakerIsRegistered() throws Exception {
    ThreadedItemQueue queue = new ThreadedItemQueue(null, null, 10, 2, null) {
      // The check counter is 0 on the first isDone call (0 > 0 is false) and true on every call
      // after it.
      int mChecks;

      @Override
      public boolean isDone() {
        // the workers end, and release no one, just after the first check
        return mChecks++ > 0;
      }
    };

    // The preemptive timeout runs take in another thread, so a taker that blocks forever fails
    // after two seconds instead of hanging the build; the interrupt check therefore applies to
    // that thread.
    RepositoryItem[] items = assertTimeoutPreemptively(Duration.ofSeconds(2), () -> {
      RepositoryItem[] taken = queue.take();
      assertFalse(Thread.interrupted());
      return taken;
    });
    // A finished queue gives an empty batch rather than null.
    assertEquals(0, items.length);
  }

  @Test
  void writerSelfTestsWriteTheirFiles() throws Exception {
    // Both mains write their files into the working directory, which runMain sets to mFolder.
    String xmlOut = runMain(XMLWriter.class);
    String esOut = runMain(ESXMLWriter.class);

    // The XML writer's self test prints four "oops: " lines, and its good and bad files must come
    // out identical.
    assertEquals(4, count(xmlOut, "oops: "), xmlOut);
    String good = Files.readString(mFolder.resolve("xmlwritertest-good.xml"));
    assertEquals(good, Files.readString(mFolder.resolve("xmlwritertest-bad.xml")));
    // The attribute values carry escaped angle brackets in each of the fifteen tag1 elements.
    assertEquals(15, count(good, "<tag1 attr0=\"value&lt;0&gt;\" attr1=\"value&lt;1&gt;\">"));
    assertTrue(good.contains("<content0>value&lt;&amp;=0&gt;</content0>"), good);

    assertTrue(esOut.contains("Can't close tag, no current tag"), esOut);
    String es = Files.readString(mFolder.resolve("es-xmlwritertest-good.xml"));
    // Parsing the ES file proves it well-formed as well as counting its fifteen div elements.
    assertEquals(15, parse("es-xmlwritertest-good.xml").getElementsByTagName("div").getLength());
    assertTrue(es.contains("<meta name=\"atg:string:property0.subproperty0\" content=\"eserver\"/>"), es);
    assertTrue(es.contains("<meta name=\"atg:integer:property1\" content=\"traindb6\"/>"), es);
    assertTrue(es.contains("<div class=\"atg:view_access:trolls,goblins\">"), es);
  }

  /** Runs pMain's main in a new JVM in the temporary folder; returns its output. */
  String runMain(Class<?> pMain) throws Exception {
    // The child JVM uses the running JVM's java binary and class path. Standard error is merged
    // into standard output so that all of the output reaches the assertion message.
    Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                                         "-cp", System.getProperty("java.class.path"), pMain.getName())
      .directory(mFolder.toFile()).redirectErrorStream(true).start();
    // Output is read to its end before waitFor, so the child cannot stall on a full pipe. The
    // platform default charset decodes it.
    String output = new String(process.getInputStream().readAllBytes());
    assertEquals(0, process.waitFor(), output);
    return output;
  }

  static int count(String pText, String pPart) {
    // Splitting with limit -1 keeps trailing empty strings, so an occurrence at the very end still
    // counts. For example, "a oops: b oops: " splits into three pieces, giving 2. Pattern.quote
    // makes the part literal.
    return pText.split(Pattern.quote(pPart), -1).length - 1;
  }

  org.w3c.dom.Document parse(String pName) throws Exception {
    // The parse throws if the file is not well-formed XML.
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(mFolder.resolve(pName).toFile());
  }
}
