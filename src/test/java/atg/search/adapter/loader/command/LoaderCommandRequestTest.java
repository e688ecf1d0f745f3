/*
 * Tests that loader commands build their search engine requests from a content item and a content
 * source. Both are bean doubles from AdapterFixtures whose getters answer fixed values. Each
 * command's getFinalSearchEngineRequest is cast to the routing request type it produces, and that
 * request's fields are checked. A delete by property with no conditions must fail.
 */
package atg.search.adapter.loader.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import atg.search.adapter.AdapterFixtures;
import atg.search.adapter.content.ContentItem;
import atg.search.adapter.content.ContentSourceReference;
import atg.search.adapter.exception.AdapterException;
import atg.search.routing.command.indexing.DeleteDocument;
import atg.search.routing.command.indexing.IndexDocument;
import atg.search.routing.command.indexing.QueryRuleLoad;
import atg.search.routing.command.indexing.UpdateDocument;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;

class LoaderCommandRequestTest {

  /**
   * The fixed item: id doc1, hash "hash-a", title Guide and content "Hello guide", with only the
   * relative path varying.
   */
  static ContentItem item(String pRelativePath) {
    return AdapterFixtures.bean(ContentItem.class, Map.of("id", "doc1", "docUrl", "/docs/guide/a.html",
      "websiteUrl", "http://host/docs/guide/a.html", "indexingHashString", "hash-a", "docTitle", "Guide",
      "relativePath", pRelativePath, "contentAsString", "Hello guide"));
  }

  static ContentSourceReference source(String pDocsetPrefix) {
    return AdapterFixtures.bean(ContentSourceReference.class, Map.of("id", "cs1", "docsetPrefix", pDocsetPrefix));
  }

  @Test
  void commandsBuildTheirEngineRequestFromTheContentItemAndSource() throws Exception {
    // A Windows-style relative path: its directory, turned to forward slashes, is appended to the
    // docset prefix, so "docs\guide\a.html" with prefix "/site" gives "/site/docs/guide".
    AddContentItem add = new AddContentItem(item("docs\\guide\\a.html"));
    add.setContentSource(source("/site"));
    IndexDocument index = (IndexDocument) add.getFinalSearchEngineRequest();
    assertEquals("/site/docs/guide", index.getDocsetPath());
    assertEquals("/docs/guide/a.html", index.getDocUrl());
    assertEquals("hash-a", index.getStringForHash());
    assertEquals("Guide", index.getDocTitle());
    assertEquals("Hello guide", index.getDocContents());
    CRC32 crc = new CRC32();
    crc.update("Hello guide".getBytes(StandardCharsets.UTF_8));
    // The checksum is the CRC32 of the UTF-8 content bytes cast to int.
    assertEquals((int) crc.getValue(), index.getChecksum());
    // The item description is the website URL with a leading "^".
    assertEquals("^http://host/docs/guide/a.html", index.getItemDescription());

    UpdateContentItem update = new UpdateContentItem(item("a.html"));
    // With no directory in the relative path, the prefix "/site/" is used as is, with no extra
    // slash added.
    update.setContentSource(source("/site/"));
    assertEquals("/site/", ((UpdateDocument) update.getFinalSearchEngineRequest()).getDocsetPath());

    DeleteDocument delete = (DeleteDocument) new DeleteContentItemById(item("a.html")).getFinalSearchEngineRequest();
    // A delete by id sends the item's id in the website URL field.
    assertEquals("doc1", delete.getWebsiteUrl());
    assertEquals("hash-a", delete.getStringForHash());

    DeleteContentItemsByProperty byProperty = new DeleteContentItemsByProperty();
    byProperty.getSpecificSearchEngineRequest().setConditionalDeletes(List.of("brand=Acme"));
    UpdateDocument deletes = (UpdateDocument) byProperty.getFinalSearchEngineRequest();
    assertEquals(Boolean.TRUE, deletes.getDelete());
    assertEquals(List.of("brand=Acme"), deletes.getConditionalDeletes());

    assertEquals(Boolean.TRUE, ((QueryRuleLoad) new ClearQueryRules().getFinalSearchEngineRequest()).getClear());
  }

  @Test
  void aDeleteByPropertyNeedsConditions() {
    // Without conditional deletes, building the request throws AdapterException.
    assertThrows(AdapterException.class, () -> new DeleteContentItemsByProperty().getFinalSearchEngineRequest());
  }
}
