/*
 * Extends BaseTest so that each test method gets a fresh tracer, then calls Host against localhost
 * and checks both the results and the text of the trace entries, read by position through steps().
 * It needs ssh to localhost, a loopback interface named lo, and a working route command.
 */
package uk.gov.alleza.virtuoso.framework.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;
import uk.gov.alleza.virtuoso.framework.test.BaseTest;

public class HostTest extends BaseTest {

    private final Host host = new Host("localhost");

    public HostTest() {
        super(null, null);
    }

    /**
     * Reads the tracer as it stands now, so index 0 is the first Host call in the current test
     * method.
     */
    private List<String> steps() {
        return ExecutionContext.getInstance().getTracer().getTraces().stream().map(Object::toString).collect(Collectors.toList());
    }

    @Test
    public void localhostIsReachableAndRunsRemoteCommands() {
        assertTrue(host.isReachable());
        assertTrue(host.acceptsRemoteExecutions());
        assertEquals("connectivity action: is reachable host localhost", steps().get(0));
        assertEquals("connectivity action: accepts remote executions host localhost", steps().get(1));
    }

    @Test
    public void reachesAServiceOnlyWhereAPortListens() throws Exception {
        int closedPort;
        // Port 0 lets the system pick a free port; once the try block closes the socket nothing
        // listens there, which gives a port known to be closed for the second call.
        try (ServerSocket service = new ServerSocket(0)) {
            assertTrue(host.canReachService("localhost", service.getLocalPort()));
            closedPort = service.getLocalPort();
        }
        assertFalse(host.canReachService("localhost", closedPort));
        // Index 1 is the second call, the one made against the closed port.
        assertEquals("connectivity action: can reach service host localhost service localhost " + closedPort, steps().get(1));
    }

    @Test
    public void readsTheAddressOfAnInterface() {
        assertEquals("127.0.0.1", host.inetAddr("lo"));
        assertNull(host.inetAddr("nosuch0"));
        assertEquals("connectivity action: inet address host localhost ifconfig lo 127.0.0.1 (0)", steps().get(0));
        // Only the prefix is checked for the unknown interface, because the part after "(" is not
        // fixed.
        assertTrue(steps().get(1), steps().get(1).startsWith("connectivity action: inet address host localhost ifconfig nosuch0 ("));
    }

    @Test
    public void readsTheRoutingTable() {
        List<RoutingTableEntry> routes = host.routingTable();
        assertFalse(routes.isEmpty());
        for (RoutingTableEntry route : routes) {
            // Both fields must be dotted numbers, so a header line parsed as a route would fail
            // here.
            assertTrue(route.toString(), route.getDestination().matches("[0-9.]+") && route.getGenmask().matches("[0-9.]+"));
        }
        assertTrue(steps().get(0), steps().get(0).startsWith("connectivity action: routing table host localhost route -n [{ destination="));
    }
}
