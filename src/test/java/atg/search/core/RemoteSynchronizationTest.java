/*
 * Tests that RemoteSynchronizationInvokerService, published over RMI by a Nucleus, passes every
 * remote call to its local invoker and returns that invoker's answers. LocalInvoker records each
 * call into a shared static list, so the test can check order and arguments after calling through
 * the remote proxy. A second test covers the client settings: a missing host or a port of 0 gives
 * no invoker, and an unused port fails.
 */
package atg.search.core;

import static org.junit.jupiter.api.Assertions.*;

import atg.nucleus.Nucleus;
import atg.search.SearchAdminException;
import atg.server.rmi.RmiHost;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** RemoteSynchronizationInvokerService reached from another process forwards to its local invoker. */
class RemoteSynchronizationTest {
  static final String PATH = "/atg/searchadmin/core/RemoteSynchronizationInvoker";
  static Nucleus sNucleus;
  /**
   * Shared between the invoker inside the Nucleus and the test's assertions; both run in this JVM,
   * so the list shows the calls in the order they arrived.
   */
  static final List<String> sCalls = new ArrayList<>();

  /** The local invoker: records each call; it also offers the optional getIndexingOutputConfigPaths. */
  public static class LocalInvoker implements SynchronizationInvoker {
    public String executeSynchronizationBySyncTaskDefId(String pSyncTaskDef) {
      sCalls.add("def " + pSyncTaskDef);
      // Answers "task-" plus the id, so "7" returns "task-7".
      return "task-" + pSyncTaskDef;
    }
    public String executeBasicSynchronization(String pProject, String pDescription, String pType, String[] pTargets) {
      sCalls.add("basic " + pProject + " " + pType + " " + Arrays.asList(pTargets));
      return "task-" + pProject;
    }
    public void executeIndexingJobsFor(String pTarget, String pType, Map<String, String> pItemTypes, Set<String> pBulk,
                                       Set<String> pIncremental, Set<String> pAncillary) {
      sCalls.add("jobs " + pTarget + " " + pType + " " + pItemTypes + " " + pBulk + " " + pIncremental + " " + pAncillary);
    }
    public void onCADeploymentChanges(Set<String> pPaths) {
      sCalls.add("deployed " + pPaths);
    }
    /**
     * The remote proxy's getIndexingOutputConfigPaths returns this set.
     */
    public Set<String> getIndexingOutputConfigPaths() {
      return Collections.singleton("/test/ProductOutputConfig");
    }
  }

  @BeforeAll
  static void start() throws Exception {
    RemoteSynchronizationInvokerService service = new RemoteSynchronizationInvokerService();
    service.setLocalSynchronizationInvoker(new LocalInvoker());
    // Publishes the service at the fixed searchadmin path in a fresh Nucleus with its own
    // registry.
    sNucleus = RmiHost.create(PATH, service);
    sNucleus.startup();
  }

  @AfterAll
  static void stop() {
    sNucleus.shutdown();
  }

  @Test
  void remoteCallsReachTheLocalInvoker() throws Exception {
    // The static lookup by host and port returns a dynamic proxy rather than an RMI stub.
    RemoteSynchronizationInvoker remote = RemoteSynchronizationInvokerService.getRemoteInvoker("127.0.0.1", RmiHost.port(sNucleus));
    assertTrue(Proxy.isProxyClass(remote.getClass()));
    assertEquals("task-7", remote.executeSynchronizationBySyncTaskDefId("7"));
    assertEquals("task-proj", remote.executeBasicSynchronization("proj", null, SynchronizationInvoker.SYNC_TYPE_FULL,
                                                                 new String[] { "env1" }));
    remote.executeIndexingJobsFor("target", SynchronizationInvoker.SYNC_TYPE_INCREMENTAL, Collections.singletonMap("product", "style"),
                                  Collections.singleton("bulk"), Collections.singleton("incr"), Collections.emptySet());
    remote.onCADeploymentChanges(Collections.singleton("/test/ProductOutputConfig"));
    // The null description is not recorded; the other arguments arrive intact and in call order.
    assertEquals(Arrays.asList("def 7", "basic proj full [env1]",
                               "jobs target incremental {product=style} [bulk] [incr] []",
                               "deployed [/test/ProductOutputConfig]"), sCalls);
    assertEquals(Collections.singleton("/test/ProductOutputConfig"), remote.getIndexingOutputConfigPaths());
  }

  @Test
  void unsetHostOrPortGivesNoInvokerAndUnreachableHostFails() throws Exception {
    RemoteSynchronizationInvokerService client = new RemoteSynchronizationInvokerService();
    client.setPort(RmiHost.port(sNucleus));
    // With a port but no host, no invoker is returned.
    assertNull(client.getRemoteInvoker());
    client.setHost("127.0.0.1");
    client.setPort(0);
    // A port of 0 also gives no invoker, even with a host set.
    assertNull(client.getRemoteInvoker());
    client.setPort(RmiHost.freePort());
    // A free port with nothing listening makes the lookup throw SearchAdminException.
    assertThrows(SearchAdminException.class, client::getRemoteInvoker);
  }
}
