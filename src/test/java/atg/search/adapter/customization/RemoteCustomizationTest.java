/*
 * Runs two Nucleus instances, each with its own RMI registry, to show a customization adapter
 * being used across processes. The adapter side serves SitesAdapter behind a
 * RemoteCustomizationInvokerService. The caller side serves three CustomizationDataAdapterProxy
 * components: one reachable, one aimed at an unused port and one with no host. Alongside them runs
 * the RemoteAcquireSessionService at the proxies' default local path. A remote item uses that
 * service to send its commands back to the caller's session. Both Nuclei start before the tests
 * and shut down after all of them.
 */
package atg.search.adapter.customization;

import static org.junit.jupiter.api.Assertions.*;

import atg.nucleus.Nucleus;
import atg.search.adapter.AdapterFixtures;
import atg.search.adapter.exception.CustomizationItemNotFoundException;
import atg.search.adapter.loader.AcquireSessionStatus;
import atg.search.adapter.loader.RemoteAcquireSessionService;
import atg.search.adapter.loader.command.LoadSites;
import atg.search.multisite.SiteAssociationItem;
import atg.server.rmi.RmiHost;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A CustomizationDataAdapterProxy in one Nucleus reaches the adapter of another through the
 * other's RemoteCustomizationInvokerService, each side with its own RMI registry.
 */
class RemoteCustomizationTest {
  /**
   * The single site the remote item offers and the map the acquired LoadSites command must carry.
   */
  static final Map<String, String> SITES = Collections.singletonMap("site1", "Site One");
  static Nucleus sAdapterSide, sCallerSide;

  /** The remote adapter: one site association item, content set "cs1". */
  public static class SitesAdapter extends CustomizationDataAdapterImpl {
    public List enumerateCustomizationItems() { return Collections.singletonList("cs1"); }
    public List enumerateCustomizationItemsByType(CustomizationType pType) { return enumerateCustomizationItems(); }
    public Collection getSupportedCustomizationTypes() { return Collections.singletonList(CustomizationType.SITES_CONFIG); }
    public String getDisplayName() { return "Sites"; }
    /**
     * Only the id "cs1" exists; any other id throws, which the caller sees through the proxy as
     * the same exception type.
     */
    public CustomizationItem getCustomizationItem(CustomizationType pType, String pId) throws CustomizationItemNotFoundException {
      if (!"cs1".equals(pId)) throw new CustomizationItemNotFoundException("no item " + pId);
      return new SiteAssociationItem(true, pId, SITES);
    }
  }

  @BeforeAll
  static void start() throws Exception {
    // Adapter side: the invoker sits at the path the proxies contact, and the adapter sits at the
    // path every proxy names.
    sAdapterSide = RmiHost.create(CustomizationDataAdapterProxy.REMOTE_INVOKER_PATH, new RemoteCustomizationInvokerService(),
                                  "/test/SitesAdapter", new SitesAdapter());
    sAdapterSide.startup();
    // Caller side: the session service at the proxies' default local path, plus a reachable proxy,
    // one on a free port with nothing listening, and one with a null host.
    sCallerSide = RmiHost.create(CustomizationDataAdapterProxy.DEFAULT_LOCAL_REMOTE_ACQUIRE_SESSION_SERVICE_PATH,
                                 new RemoteAcquireSessionService(),
                                 "/test/SitesProxy", proxy("127.0.0.1", RmiHost.port(sAdapterSide)),
                                 "/test/UnreachableProxy", proxy("127.0.0.1", RmiHost.freePort()),
                                 "/test/DisabledProxy", proxy(null, RmiHost.port(sAdapterSide)));
    sCallerSide.startup();
  }

  @AfterAll
  static void stop() {
    sCallerSide.shutdown();
    sAdapterSide.shutdown();
  }

  static CustomizationDataAdapterProxy proxy(String pHost, int pPort) {
    CustomizationDataAdapterProxy proxy = new CustomizationDataAdapterProxy();
    proxy.setRemoteHost(pHost);
    proxy.setRemotePort(pPort);
    proxy.setRemoteCustomizationDataAdapterNucleusPath("/test/SitesAdapter");
    return proxy;
  }

  /**
   * Resolves the proxy from the started caller Nucleus, so it runs as a started component with the
   * settings given above.
   */
  static CustomizationDataAdapterProxy proxy(String pPath) {
    return (CustomizationDataAdapterProxy) sCallerSide.resolveName(pPath);
  }

  @Test
  void remoteAdapterListsFetchesAcquiresAndCompares() throws Exception {
    CustomizationDataAdapterProxy proxy = proxy("/test/SitesProxy");
    // A reachable proxy talks to the remote invoker through an RMI stub.
    assertTrue(proxy.getInvoker() instanceof RemoteCustomizationInvokerService_Stub);
    assertEquals(Collections.singletonList("cs1"), proxy.enumerateCustomizationItems());
    assertEquals("Sites", proxy.getDisplayName());

    CustomizationItem item = proxy.getCustomizationItem(CustomizationType.SITES_CONFIG, "cs1");
    // The item comes back wrapped in a CustomizationItemProxy, yet it answers the remote
    // SiteAssociationItem's default display name.
    assertTrue(item instanceof CustomizationItemProxy);
    assertEquals(SiteAssociationItem.DEFAULT_DISPLAY_NAME, item.getDisplayName());

    // the remote item sends its command back to this side's session
    AdapterFixtures session = new AdapterFixtures();
    assertEquals(AcquireSessionStatus.EDone, item.acquireCustomizations(session.session()));
    LoadSites sent = (LoadSites) session.mCommands.get(0);
    // The command carries the content set id and site map set on the remote side.
    assertEquals("cs1", sent.getContentSetId());
    assertEquals(SITES, sent.getSites());

    ComparableCustomizationItem comparable = (ComparableCustomizationItem) item;
    // The same command compares equal; a command with a different site map does not.
    assertTrue(comparable.checkCommandChanged(sent).isEquals());
    assertFalse(comparable.checkCommandChanged(new LoadSites(true, "cs1", Collections.singletonMap("site2", "Two"))).isEquals());
  }

  @Test
  void unknownItemUnreachableHostAndDisabledProxy() {
    assertThrows(CustomizationItemNotFoundException.class,
      () -> proxy("/test/SitesProxy").getCustomizationItem(CustomizationType.SITES_CONFIG, "cs9"));

    CustomizationDataAdapterProxy unreachable = proxy("/test/UnreachableProxy");
    // An unreachable host makes enumeration throw a RuntimeException, while item lookup reports
    // the item as not found.
    assertThrows(RuntimeException.class, unreachable::enumerateCustomizationItems);
    assertThrows(CustomizationItemNotFoundException.class,
      () -> unreachable.getCustomizationItem(CustomizationType.SITES_CONFIG, "cs1"));

    CustomizationDataAdapterProxy disabled = proxy("/test/DisabledProxy");
    // A proxy without a host is disabled: it lists no items and finds none.
    assertFalse(disabled.isEnabled());
    assertEquals(Collections.emptyList(), disabled.enumerateCustomizationItems());
    assertThrows(CustomizationItemNotFoundException.class,
      () -> disabled.getCustomizationItem(CustomizationType.SITES_CONFIG, "cs1"));
  }
}
