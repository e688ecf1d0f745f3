package atg.repository.search.indexing;

import atg.adapter.gsa.GSARepository;
import atg.repository.search.indexing.accessor.*;
import atg.repository.search.indexing.filter.*;
import atg.repository.search.indexing.producer.*;
import atg.repository.search.indexing.submitter.NullDocumentSubmitter;
import atg.search.example.ExampleHost;
import atg.xml.XMLFile;
import java.util.*;
import org.junit.jupiter.api.Test;

class IScratchTest {
  @Test
  void run() throws Exception {
    ExampleHost host = new ExampleHost();
    GSARepository catalog = new GSARepository();
    catalog.setDefinitionFile("atg/repository/search/indexing/rules-catalog.xml");
    host.add("Catalog", catalog);
    host.add("Double", new DoubleFilter());
    host.add("AlphaNumeric", new AlphaNumericPropertyAccessor());
    ItemIdPropertyAccessor brand = new ItemIdPropertyAccessor();
    brand.setPrefix("brand"); brand.setRepository(catalog); brand.setItemDescriptorName("brand"); brand.setItemIdProperty("brandId");
    host.add("BrandName", brand);
    ConcatenatePropertyAccessor full = new ConcatenatePropertyAccessor();
    full.setSourceProperties(new String[] { "brandId", "displayName", "missing", "code" }); full.setTargetProperty("fullName"); full.setDelimiter(" / ");
    host.add("FullName", full);
    ContextAttributePropertyAccessor ctx = new ContextAttributePropertyAccessor(); ctx.setAttributeName("edition");
    ChainingPropertyAccessor chain = new ChainingPropertyAccessor(); chain.setPropertyAccessorList(new PropertyAccessor[] { new AlphaNumericPropertyAccessor(), ctx });
    host.add("Chain", chain);
    GSAPropertyFilter codeFilter = new GSAPropertyFilter(); codeFilter.setIdToType(Map.of("p2", "product")); codeFilter.setPropsToFilter(List.of("code", "twice"));
    host.add("CodeFilter", codeFilter);
    ListVariantProducer editions = new ListVariantProducer(); editions.setValues(new String[] {"one", "two"}); editions.setAttributeName("edition");
    IndexingOutputConfig config = host.addConfig("Config", "x", new NullDocumentSubmitter());
    config.setDefinitionFile(new XMLFile("atg/repository/search/indexing/rules-index.xml"));
    LocaleVariantProducer locales = new LocaleVariantProducer();
    locales.setLocales(new Locale[] { Locale.US, Locale.FRANCE });
    config.setVariantProducers(new VariantProducer[] { locales, editions });
    DocumentSafeIdGenerator ids = new DocumentSafeIdGenerator();
    config.setDocumentIdGenerator(ids);
    host.start();
    ExampleHost.addItem(catalog, "brand", "b1", "name", "Acme Co");
    ExampleHost.addItem(catalog, "product", "p1", "displayName", "Trail Runner", "description", "<p>Light <b>trail</b> &amp; shoe</p>",
      "code", "AB-12 x", "brandId", "b1", "keywords", Arrays.asList("Trail Running", "trail", "running shoes"),
      "labels", Map.of("en", "Runner", "fr", "Coureur"));
    ExampleHost.addItem(catalog, "product", "p2", "displayName", "City", "code", "C 1", "attributes", Map.of("color", "red", "size", "M"));
    for (String d : config.generateTestDocument("p2")) System.out.println(d);
    for (String d : config.generateTestDocument("p1")) System.out.println(d);
    host.stop();
  }
}
