package atg.repository.search.indexing;

import static atg.repository.search.indexing.AdminPages.page;
import static atg.repository.search.indexing.IncrementalHost.CONFIG;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.repository.RepositoryItem;
import atg.repository.search.indexing.specifier.PropertyTypeEnum;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/** The bulk loader's admin page lists the running load and cancels it. */
class LoaderAdminServletTest {
  /** What a worker throws when its document ends after a cancel. */
  static final String CANCELED = "Session should not be committed, most likely because it was explicitly canceled";

  @Test
  void pageListsTheActiveUpdateAndCancelsIt() throws Exception {
    CountDownLatch inside = new CountDownLatch(1);
    CountDownLatch release = new CountDownLatch(1);
    IncrementalHost host = AdminPages.host();
    // holds the bulk load at its first property value until released
    host.mConfig.setDefaultPropertyAccessor(new PropertyAccessorImpl() {
      @Override
      public Object getMetaPropertyValue(Context pContext, RepositoryItem pItem, String pName, PropertyTypeEnum pType) {
        inside.countDown();
        try {
          release.await(10, TimeUnit.SECONDS);
        }
        catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
        return super.getMetaPropertyValue(pContext, pItem, pName, pType);
      }
    });
    host.start();
    BulkLoaderImpl loader = host.mHost.getBulkLoader();
    AtomicReference<Object> result = new AtomicReference<>();
    Thread load = new Thread(() -> {
      try {
        result.set(host.mConfig.bulkLoad().isSuccessful());
      }
      catch (IndexingException e) {
        result.set(e);
      }
    });
    try {
      load.start();
      assertTrue(inside.await(10, TimeUnit.SECONDS));
      String page = page(loader);
      assertTrue(page.contains("<td>" + CONFIG + "</td>\n    <td>default</td>"), page);
      assertTrue(page.contains("<td>running</td>\n     <td><a href=\"/nucleus/atg/search/example/BulkLoader"
                               + "?cancelContext=" + CONFIG + "\">Cancel</a></td>"));
      page = page(loader, "cancelContext", CONFIG);
      assertTrue(page.contains("<td>canceling</td>\n     <td>&nbsp;</td>"), page);
    }
    finally {
      release.countDown();
      load.join(10000);
      host.stop();
    }
    // A canceled load is not successful. It returns so, or, when a worker ends its document after the
    // cancel and the loader sees that first, it throws.
    assertTrue(Boolean.FALSE.equals(result.get()) || String.valueOf(result.get()).contains(CANCELED),
               "the canceled load is not successful: " + result.get());
    assertFalse(page(loader).contains(CONFIG));
  }
}
