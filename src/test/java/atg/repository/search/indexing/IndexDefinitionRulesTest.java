package atg.repository.search.indexing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.adapter.gsa.GSARepository;
import atg.multisite.SiteContextManager;
import atg.multisite.SiteManager;
import atg.nucleus.ServiceMap;
import atg.repository.RepositoryItem;
import atg.repository.search.indexing.accessor.AlphaNumericPropertyAccessor;
import atg.repository.search.indexing.accessor.ChainingPropertyAccessor;
import atg.repository.search.indexing.accessor.ConcatenatePropertyAccessor;
import atg.repository.search.indexing.accessor.ContextAttributePropertyAccessor;
import atg.repository.search.indexing.accessor.FirstWithLocalePropertyAccessor;
import atg.repository.search.indexing.accessor.ItemIdPropertyAccessor;
import atg.repository.search.indexing.filter.DoubleFilter;
import atg.repository.search.indexing.filter.GSAPropertyFilter;
import atg.repository.search.indexing.modifier.ArraySpecifierModifier;
import atg.repository.search.indexing.modifier.DerivationToPropertyAccessorSpecifierModifier;
import atg.repository.search.indexing.modifier.MonitorDerivedPropertiesModifier;
import atg.repository.search.indexing.modifier.SpecifierModifier;
import atg.repository.search.indexing.producer.ListVariantProducer;
import atg.repository.search.indexing.producer.LocaleVariantProducer;
import atg.repository.search.indexing.producer.UniqueSiteVariantProducer;
import atg.repository.search.indexing.producer.VariantProducerImpl;
import atg.repository.search.indexing.specifier.OutputProperty;
import atg.repository.search.indexing.submitter.NullDocumentSubmitter;
import atg.search.example.ExampleHost;
import atg.search.multisite.SiteIndexInfoService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The filters, property accessors, variant producers, specifier modifiers and document ids that an
 * index definition (rules-index.xml) names, run through test documents of the example host.
 */
class IndexDefinitionRulesTest {
  static final Pattern PART = Pattern.compile("<meta name=\"atg:[^:]*:([^\"]*)\" content=\"([^\"]*)\"/>"
                                              + "|<div class=\"atg:role:([^\"]*)\"[^>]*>\\s*([^<]*?)\\s*</div>");
  static final String PATH = ExampleHost.FOLDER;

  ExampleHost mHost;
  GSARepository mCatalog;
  IndexingOutputConfig mConfig;

  @BeforeEach
  void createHost() throws Exception {
    mHost = new ExampleHost();
    mCatalog = mHost.addRepository("Catalog", "atg/repository/search/indexing/rules-catalog.xml");
    mHost.add("Double", new DoubleFilter());
    GSAPropertyFilter codeFilter = mHost.add("CodeFilter", new GSAPropertyFilter());
    codeFilter.setIdToType(Map.of("p2", "product", "p1", "brand"));
    codeFilter.setPropsToFilter(List.of("code", "twice"));
    mHost.add("AlphaNumeric", new AlphaNumericPropertyAccessor());
    ItemIdPropertyAccessor brandName = mHost.add("BrandName", new ItemIdPropertyAccessor());
    brandName.setPrefix("brand");
    brandName.setRepository(mCatalog);
    brandName.setItemDescriptorName("brand");
    brandName.setItemIdProperty("brandId");
    ConcatenatePropertyAccessor fullName = mHost.add("FullName", new ConcatenatePropertyAccessor());
    fullName.setSourceProperties(new String[] { "brandId", "displayName", "missing", "description", "code" });
    fullName.setTargetProperty("fullName");
    fullName.setDelimiter(" / ");
    ContextAttributePropertyAccessor edition = new ContextAttributePropertyAccessor();
    edition.setAttributeName("edition");
    mHost.add("Chain", new ChainingPropertyAccessor())
      .setPropertyAccessorList(new PropertyAccessor[] { new AlphaNumericPropertyAccessor(), edition });
    mConfig = addConfig("RulesOutputConfig", "rules-index.xml");
  }

  @AfterEach
  void stopHost() {
    mHost.stop();
  }

  IndexingOutputConfig addConfig(String pName, String pDefinitionFile) throws Exception {
    return mHost.addConfig(pName, "atg/repository/search/indexing/" + pDefinitionFile, new NullDocumentSubmitter());
  }

  /** Starts the host and adds brand b1 and products p1 (with brand, labels, sites) and p2 (of no brand, with attributes). */
  void start() throws Exception {
    mHost.start();
    ExampleHost.addItem(mCatalog, "brand", "b1", "name", "Acme Co");
    ExampleHost.addItem(mCatalog, "product", "p1", "displayName", "Trail Runner", "code", "AB-12 x", "brandId", "b1",
      "keywords", Arrays.asList("Trail Running", "<b>trail</b>", "running shoes", "trail"),
      "labels", Map.of("en", "Runner", "fr", "Coureur"), "siteIds", Arrays.asList("s1", "s2", "s3", "s9"));
    ExampleHost.addItem(mCatalog, "product", "p2", "displayName", "City Walker", "code", "C 1", "brandId", "b9",
      "keywords", Arrays.asList("city"), "attributes", Map.of("color", "red", "size", "M"));
  }

  /** For each test document of pId, the values of the named parts, "name=value|value; ...". */
  List<String> documents(String pId, String... pNames) {
    List<String> result = new ArrayList<>();
    for (String document : mConfig.generateTestDocument(pId)) {
      List<String> parts = new ArrayList<>();
      for (String name : pNames) {
        List<String> values = new ArrayList<>();
        Matcher matcher = PART.matcher(document);
        while (matcher.find()) {
          if (name.equals(matcher.group(1))) values.add(unescape(matcher.group(2)));
          else if (name.equals(matcher.group(3))) values.add(unescape(matcher.group(4)));
        }
        if (!values.isEmpty()) parts.add(name + "=" + String.join("|", values));
      }
      result.add(String.join("; ", parts));
    }
    return result;
  }

  static String unescape(String pText) {
    return pText.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
  }

  @Test
  void filtersNamedInTheDefinitionShapeTheValuesInOrder() throws Exception {
    start();
    // html runs before uniqueword and unique, so "<b>trail</b>" and "trail" become one; concat quotes values holding
    // its separator; an unknown filter name is dropped and the filter at a component path doubles each value
    assertEquals(List.of("words=trail running shoes; joined=\"Trail Running\" <b>trail</b> \"running shoes\" trail; "
                         + "twice=Trail Running|Trail Running|<b>trail</b>|<b>trail</b>|running shoes|running shoes|trail|trail; "
                         + "code=AB12x; keywords=Trail Running|trail|running shoes"),
                 documents("p1", "words", "joined", "twice", "code", "keywords"));
    // the item filter removes the listed output properties of the items it maps to their own type only
    assertEquals(List.of("words=city; joined=city"), documents("p2", "words", "joined", "twice", "code"));
  }

  @Test
  void securedPropertiesGetAnAccessTagAndLocalizedTextABodyPerLanguage() throws Exception {
    start();
    String document = mConfig.generateTestDocument("p1").get(0);
    assertTrue(document.contains("<meta class=\"atg:view_access:staff,admins\">\n      "
                                 + "<meta name=\"atg:string,collection,docset:internalCode\" content=\"AB-12 x\"/>\n    </meta>"),
               document);
    List<String> tags = new ArrayList<>();
    Matcher matcher = Pattern.compile("<body[^>]*>|role:[^\"]*|view_access:[^\"]*").matcher(document.substring(document.indexOf("<body")));
    while (matcher.find()) tags.add(matcher.group());
    // fr_FR and fr_CA share the body of their language, after the body of the text without locale
    assertEquals(List.of("<body>", "role:keywords", "role:keywords", "role:keywords", "role:internalName",
                         "view_access:staff,admins", "<body language=\"fr\">", "role:nameFr", "role:codeFr",
                         "<body language=\"de\">", "role:brandDe"), tags);
  }

  @Test
  void accessorsLinkJoinCleanChainAndExpandValues() throws Exception {
    ListVariantProducer editions = mHost.add("Editions", new ListVariantProducer());
    editions.setValues(new String[] { "one", "two" });
    editions.setAttributeName("edition");
    mConfig.setVariantProducers(new VariantProducer[] { editions });
    start();

    // the chain asks the alpha-numeric accessor first (no such property) and then the context attribute that the list
    // variant producer sets for each variant; the concatenation skips missing and empty sources; "$x" names read a
    // bean property of the item, "$context.x" a property path on the indexing context
    String p1 = "code=AB12x; brand.name=Acme Co; fullName=b1 / Trail Runner / AB-12 x; $itemDisplayName=Trail Runner; ";
    assertEquals(List.of(p1 + "$context.attributes.edition=one; edition=one; $url=atgrep:/Catalog/product/p1?listItem=one",
                         p1 + "$context.attributes.edition=two; edition=two; $url=atgrep:/Catalog/product/p1?listItem=two"),
                 documents("p1", "code", "brand.name", "fullName", "$itemDisplayName", "$context.attributes.edition", "edition",
                           "$url"));
    // the id of no brand links nothing; a wildcard map item gives one property per key
    assertEquals(List.of("fullName=b9 / City Walker / C 1; edition=one; attr.color=red; attr.size=M",
                         "fullName=b9 / City Walker / C 1; edition=two; attr.color=red; attr.size=M"),
                 documents("p2", "brand.name", "fullName", "edition", "attr.color", "attr.size"));
  }

  @Test
  void localeAndListVariantsMakeOneDocumentPerCombinationWithSafeIds() throws Exception {
    LocaleVariantProducer locales = mHost.add("Locales", new LocaleVariantProducer());
    locales.setLocales(new Locale[] { Locale.US, Locale.FRANCE });
    ListVariantProducer editions = mHost.add("Editions", new ListVariantProducer());
    editions.setValues(new String[] { "one", "two" });
    mConfig.setVariantProducers(new VariantProducer[] { locales, editions });
    DocumentSafeIdGenerator ids = new DocumentSafeIdGenerator();
    ids.setIdTypeToPrefixMap(Map.of("product", "prd"));
    mConfig.setDocumentIdGenerator(ids);
    start();

    // the firstWithLocale accessor derives the label in the document's locale; read plainly it takes the default key
    assertEquals(List.of("label=Runner; plainLabel=Runner; $docId=prd-p1..one.en__US",
                         "label=Runner; plainLabel=Runner; $docId=prd-p1..two.en__US",
                         "label=Coureur; plainLabel=Runner; $docId=prd-p1..one.fr__FR",
                         "label=Coureur; plainLabel=Runner; $docId=prd-p1..two.fr__FR"),
                 documents("p1", "label", "plainLabel", "$docId"));
  }

  @Test
  void specifierModifiersGiveDerivedPropertiesTheirAccessorAndMonitors() throws Exception {
    LocaleVariantProducer locales = mHost.add("Locales", new LocaleVariantProducer());
    locales.setLocales(new Locale[] { Locale.FRANCE });
    mConfig.setVariantProducers(new VariantProducer[] { locales });
    // the default modifier path: by any superclass of the derivation method; an unknown class name is skipped
    ServiceMap byClass = new ServiceMap();
    byClass.put("atg.repository.dp.DerivationMethod", new FirstWithLocalePropertyAccessor());
    byClass.put("no.such.DerivationMethod", new FirstWithLocalePropertyAccessor());
    DerivationToPropertyAccessorSpecifierModifier bySuperclass = new DerivationToPropertyAccessorSpecifierModifier();
    bySuperclass.setOnlyExactMatches(false);
    bySuperclass.setDerivationMethodToPropertyAccessor(byClass);
    MonitorDerivedPropertiesModifier monitor = new MonitorDerivedPropertiesModifier();
    monitor.setEnabled(true);
    ArraySpecifierModifier modifiers = new ArraySpecifierModifier();
    modifiers.setSpecifierModifiers(new SpecifierModifier[] { null, bySuperclass, monitor });
    mHost.getNucleus().addComponent(IndexingOutputConfig.DEFAULT_DERIVED_PROPERTIES_MODIFIER, modifiers);
    // a second configuration whose modifier takes exact classes only
    DerivationToPropertyAccessorSpecifierModifier exact = new DerivationToPropertyAccessorSpecifierModifier();
    exact.setDerivationMethodToPropertyAccessor(byClass);
    IndexingOutputConfig exactConfig = addConfig("ExactOutputConfig", "rules-index.xml");
    exactConfig.setSpecifierModifier(exact);
    exactConfig.setVariantProducers(new VariantProducer[] { locales });
    start();

    assertEquals(List.of("label=Coureur; plainLabel=Coureur"), documents("p1", "label", "plainLabel"));
    List<String> monitored = new ArrayList<>();
    for (OutputProperty property : mConfig.getOutputItemSpecifier().getMonitorProperties())
      monitored.add(property.getPropertyName() + ":" + property.getOutputName());
    assertEquals(List.of("siteIds:siteIds", "labels:labels(auto added for derived property monitoring)."), monitored);
    mConfig = exactConfig;
    assertEquals(List.of("label=Coureur; plainLabel=Runner"), documents("p1", "label", "plainLabel"));
  }

  @Test
  void siteVariantsFollowTheItemsSitesInTheIndexAndTheirLanguages() throws Exception {
    SiteManager sites = new SiteManager();
    sites.setSiteRepository(mCatalog);
    sites.setMultisiteEnabled(true);
    SiteIndexInfoService siteInfo = mHost.add("SiteIndexInfoService", new SiteIndexInfoService());
    siteInfo.setSiteManager(sites);
    SiteContextManager siteContexts = new SiteContextManager();
    siteContexts.setSiteManager(sites);
    LocaleVariantProducer locales = mHost.add("Locales", new LocaleVariantProducer());
    locales.setLocales(new Locale[] { Locale.US, Locale.FRANCE });
    UniqueSiteVariantProducer bySite = mHost.add("Sites", new UniqueSiteVariantProducer());
    bySite.setSiteContextManager(siteContexts);
    bySite.setLanguagesPropertyName("languages");
    bySite.setLimitSiteVariantsToCurrentLanguage(true);
    mConfig.setVariantProducers(new VariantProducer[] { locales, bySite });
    mConfig.setSiteIndexInfoService(siteInfo);
    IndexingOutputConfig categories = addConfig("CategoryOutputConfig", "rules-category-index.xml");
    categories.setVariantProducers(new VariantProducer[] { bySite });
    start();
    RepositoryItem s1 = ExampleHost.addItem(mCatalog, "siteConfiguration", "s1", "languages", Arrays.asList("en"));
    RepositoryItem s2 = ExampleHost.addItem(mCatalog, "siteConfiguration", "s2", "languages", Arrays.asList("fr"));
    ExampleHost.addItem(mCatalog, "siteConfiguration", "s3");
    RepositoryItem group = ExampleHost.addItem(mCatalog, "siteGroup", "g1", "sites", Set.of(s1, s2));
    ExampleHost.addItem(mCatalog, "category", "c1", "name", "Shoes", "sites", Set.of(s1), "siteGroups", Set.of(group));

    // s9 is no site of the index; s3 has no languages, so it serves every locale; the site order is not defined
    assertEquals(new TreeSet<>(List.of("$siteId=s1; $url=atgrep:/Catalog/product/p1?locale=en_US&siteId=s1",
                                       "$siteId=s3; $url=atgrep:/Catalog/product/p1?locale=en_US&siteId=s3",
                                       "$siteId=s2; $url=atgrep:/Catalog/product/p1?locale=fr_FR&siteId=s2",
                                       "$siteId=s3; $url=atgrep:/Catalog/product/p1?locale=fr_FR&siteId=s3")),
                 new TreeSet<>(documents("p1", "$siteId", "$url")));
    // an item of no site has no document, unless all sites are forced on every item
    assertEquals(List.of(), mConfig.generateTestDocument("p2"));
    bySite.setForceAllSites(true);
    bySite.setLimitSiteVariantsToCurrentLanguage(false);
    assertEquals(List.of("$siteId=s1", "$siteId=s2", "$siteId=s3", "$siteId=s1", "$siteId=s2", "$siteId=s3"),
                 documents("p2", "$siteId"));
    // without site variants the site ids are the item's sites in the index
    mConfig.setVariantProducers(new VariantProducer[] { new VariantProducerImpl() });
    assertEquals(Set.of("s1", "s2", "s3"), Set.of(documents("p1", "$siteId").get(0).replace("$siteId=", "").split("\\|")));
    // items without memberships take the sites of their sites and site groups properties, each once
    mConfig = categories;
    bySite.setForceAllSites(false);
    assertEquals(new TreeSet<>(List.of("$url=atgrep:/Catalog/category/c1?siteId=s1", "$url=atgrep:/Catalog/category/c1?siteId=s2")),
                 new TreeSet<>(documents("c1", "$url")));
  }
}
