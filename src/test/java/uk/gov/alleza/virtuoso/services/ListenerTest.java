/*
 * Integration tests that drive the listener web app over HTTP. One Jetty server serves the whole
 * class, and a purge runs before each test so stored messages and registered responses don't carry
 * over between tests. Tests post XML and read it back by action and id, and register and
 * deregister actions and canned responses at run time. They also check the error statuses, poll
 * for a message that arrives late, and send a SOAP request through BaseSoapService while checking
 * the steps its tracer records.
 */
package uk.gov.alleza.virtuoso.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static uk.gov.alleza.virtuoso.services.ListenerServer.body;
import static uk.gov.alleza.virtuoso.services.ListenerServer.get;
import static uk.gov.alleza.virtuoso.services.ListenerServer.post;
import static uk.gov.alleza.virtuoso.services.ListenerServer.status;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.http.HttpResponse;
import org.apache.http.client.fluent.Response;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;
import uk.gov.alleza.virtuoso.framework.ExecutionContextActions;
import uk.gov.alleza.virtuoso.framework.service.BaseService;
import uk.gov.alleza.virtuoso.framework.service.BaseSoapService;
import uk.gov.alleza.virtuoso.framework.tracer.BaseTracer;

public class ListenerTest {

    /**
     * Set once in startListener and stopped in stopListener, so every test talks to the same
     * server.
     */
    private static Server server;

    @BeforeClass
    public static void startListener() throws Exception {
        server = ListenerServer.start();
    }

    @AfterClass
    public static void stopListener() throws Exception {
        server.stop();
    }

    @Before
    public void purge() throws Exception {
        // The assertion stops a test before it starts if the purge fails, rather than letting it
        // run against leftover state.
        assertEquals(200, status(get("purge")));
    }

    private static String encode(String text) throws Exception {
        // Regular expressions go in the query string, so characters such as <, > and ( must be
        // percent-encoded.
        return URLEncoder.encode(text, "UTF-8");
    }

    @Test
    public void storesAPostedRequestUnderItsActionAndId() throws Exception {
        // The id is taken from the <id> element in the SOAP body, while the header is stored along
        // with the rest of the envelope.
        String request = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap:Header><h:Trace xmlns:h=\"urn:h\">t-1</h:Trace></soap:Header>"
                + "<soap:Body><Ping><id>17</id></Ping></soap:Body></soap:Envelope>";
        assertEquals(200, status(post(null, request)));

        // A plain GET leaves the message in the store. Adding remove=yes returns it and deletes
        // it, so the third GET gets 404.
        assertEquals(request, body(get("action=Ping&id=17")).trim());
        assertEquals(request, body(get("action=Ping&id=17&remove=yes")).trim());
        assertEquals(404, status(get("action=Ping&id=17")));
    }

    @Test
    public void refusesARequestWithoutActionOrId() throws Exception {
        // 431 means the body isn't XML. 432 means no action and id could be found, either because
        // the id element is missing or because the root element has no configured action.
        assertEquals(431, status(post(null, "not xml")));
        assertEquals(432, status(post(null, "<Ping><name>no id</name></Ping>")));
        assertEquals(432, status(post(null, "<Unknown><id>1</id></Unknown>")));
        assertEquals(404, status(get("action=Ping&id=nothing")));
    }

    @Test
    public void takesTheActionFromTheContentType() throws Exception {
        // Sent without the helper so the Content-Type header can carry action=Ping. The message is
        // filed under Ping even though its root element is Other.
        HttpResponse response = org.apache.http.client.fluent.Request.Post(ListenerServer.URL)
                .addHeader("Content-Type", "text/xml; action=Ping;").bodyByteArray("<Other><id>5</id></Other>".getBytes())
                .execute().returnResponse();
        assertEquals(200, status(response));
        assertEquals("<Other><id>5</id></Other>", body(get("action=Ping&id=5")).trim());
    }

    @Test
    public void listsPurgesAndShowsTheConfiguration() throws Exception {
        assertTrue(body(get("list")).contains("no messages in store"));
        post(null, "<Ping><id>3</id></Ping>");
        // With register in the query, the POST body becomes the canned response for action Ping
        // and id 9, not a stored message.
        post("register&action=Ping&id=9", "<Pong/>");
        String list = body(get("list"));
        assertTrue(list, list.contains("Ping.3"));
        // The list shows stored messages under the key action.id (here Ping.3) and shows
        // configured responses next to their action.
        assertTrue(list, list.contains("> Ping =") && list.contains("response: <Pong/>"));

        assertEquals(200, status(get("purge")));
        String purged = body(get("list"));
        assertTrue(purged, purged.contains("no messages in store") && purged.contains("no configured responses"));

        // The configuration shows the id expression each action uses to capture the id.
        assertTrue(body(get("configuration")).contains("Ping = <id>([^<]*)</id>"));
        assertEquals(400, status(get("unknown")));
    }

    @Test
    public void registersAndDeregistersActionsAtRunTime() throws Exception {
        String regexp = encode("<ref>([^<]*)</ref>");
        // Registering the same action a second time is refused with 400. Once registered, Order
        // posts are stored under the text captured by the group, here A-1.
        assertEquals(200, status(get("action=Order&id=" + regexp + "&register")));
        assertEquals(400, status(get("action=Order&id=" + regexp + "&register")));
        post(null, "<Order><ref>A-1</ref></Order>");
        assertEquals(200, status(get("action=Order&id=A-1")));

        // Deregistering removes the action from the configuration, so a second deregister gets 404
        // and later Order posts are refused with 432.
        assertEquals(200, status(get("action=Order&deregister")));
        assertFalse(body(get("configuration")).contains("Order"));
        assertEquals(404, status(get("action=Order&deregister")));
        assertEquals(432, status(post(null, "<Order><ref>A-2</ref></Order>")));
    }

    @Test
    public void answersWithRegisteredStaticAndDynamicResponses() throws Exception {
        // Bound to a different client address, so this response isn't the one served to this
        // test's requests below.
        post("register&action=Ping&id=42&ip=127.0.0.2", "<Pong>other client</Pong>");
        // The id is an exact value, so only a Ping with id 42 gets this response, with status 202
        // and a think time of 10.
        post("register&action=Ping&id=42&status=202&thinktime=10&type=STATIC", "<Pong>static</Pong>");
        // ${ID} becomes the captured id, ${REGEXP:…} becomes the first group the expression finds
        // in the request, and ${TIMESTAMP:yyyy} becomes the current year. For example, id 7 with
        // name Ada gives id="7" name="Ada".
        post("register&action=Ping&type=DYNAMIC&id=" + encode("<id>(\\d+)</id>"),
                "<Pong id=\"${ID}\" name=\"${REGEXP:<name>([^<]*)</name>}\" year=\"${TIMESTAMP:yyyy}\"/>");

        HttpResponse fixed = post(null, "<Ping><id>42</id></Ping>");
        assertEquals(202, status(fixed));
        assertEquals("<Pong>static</Pong>", body(fixed));

        HttpResponse dynamic = post(null, "<Ping><id>7</id><name>Ada</name></Ping>");
        assertEquals(200, status(dynamic));
        assertEquals("<Pong id=\"7\" name=\"Ada\" year=\"" + Calendar.getInstance().get(Calendar.YEAR) + "\"/>", body(dynamic));

        // After deregistering, a Ping post is still accepted with 200, but its body is empty
        // because no response is registered.
        assertEquals(200, status(post("deregister&action=Ping", "")));
        HttpResponse plain = post(null, "<Ping><id>42</id></Ping>");
        assertEquals(200, status(plain));
        assertEquals("", body(plain));
    }

    @Test
    public void refusesToRegisterAResponseWithAnInvalidValue() throws Exception {
        // The type value is refused in lowercase, so nothing is registered and a later Ping gets
        // the default empty 200 reply.
        assertEquals(400, status(post("register&action=Ping&type=dynamic", "<Pong/>")));
        assertTrue(body(get("list")).contains("no configured responses"));
        assertEquals(200, status(post(null, "<Ping><id>1</id></Ping>")));
    }

    @Test
    public void pollingReturnsAMessagePostedWhileItPolls() throws Exception {
        ExecutionContextActions.loadConfigData();
        String url = BaseService.getVirtuosoListenerPollingURL("Ping", "88");
        // The polling URL is built from the loaded config, so it must match the listener's URL
        // with action and id in the query.
        assertEquals(ListenerServer.URL + "?action=Ping&id=88", url);

        // The message is posted only after a one-second delay, so the poll below has to wait for
        // it to arrive.
        Thread poster = new Thread(() -> {
            try {
                Thread.sleep(1000);
                post(null, "<Ping><id>88</id></Ping>");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        poster.start();
        assertEquals("<Ping><id>88</id></Ping>", new PollingServiceRequest(10).getXmlString(url).trim());
        poster.join();

        // An id that is never posted makes the poll give up and return null.
        assertNull(new PollingServiceRequest(1).getXmlString(BaseService.getVirtuosoListenerPollingURL("Ping", "none")));
    }

    @Test
    public void soapServiceSendsHeadersAndEnvelopeAndTracesEachStep() throws Exception {
        // Registered response that the SOAP call below should receive.
        post("register&action=Ping&id=55", "<Pong>55</Pong>");
        ExecutionContextActions.onTestMethodSetup("ListenerTest", "soapService", null, null);

        BaseSoapService service = new BaseSoapService(ListenerServer.URL);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Test", "yes");
        service.setRequestHeaders(headers);
        // The header and body are wrapped in a SOAP envelope, so the stored message contains the
        // body inside soap:Body.
        service.setSoapRequestEntity("<soap:Header><h:Trace xmlns:h=\"urn:h\">t-2</h:Trace></soap:Header>", "<Ping><id>55</id></Ping>");
        Response response = service.sendRequest();

        assertEquals("<Pong>55</Pong>", response.returnContent().asString());
        assertTrue(body(get("action=Ping&id=55")).contains("<soap:Body><Ping><id>55</id></Ping></soap:Body>"));
        BaseTracer tracer = ExecutionContext.getInstance().getTracer();
        List<String> steps = tracer.getTraces().stream().map(Object::toString).collect(Collectors.toList());
        // Four steps are expected, in order: connect, set each header, set the entity, then
        // invoke.
        assertEquals(4, steps.size());
        assertEquals("service action: connect " + ListenerServer.URL, steps.get(0));
        assertEquals("service action: set http header X-Test=yes", steps.get(1));
        assertTrue(steps.get(2), steps.get(2).startsWith("service action: set http entity <soap:Envelope"));
        assertEquals("service action: invoke operation", steps.get(3));
    }
}
