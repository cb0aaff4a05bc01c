/*
 * Tests the CXFTest helpers against a ListenerServer that is started once for the class and
 * answers a JAX-WS Greeter client built at run time. startListener registers the greet action with
 * a pattern that captures the name from each request. respond purges earlier responses and
 * registers a new one whose body may reuse that captured value. The tests cover message logging to
 * result files, extra HTTP request headers, the header handler on a bare message context, and
 * schema validation of responses.
 */
package uk.gov.alleza.virtuoso.framework.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uk.gov.alleza.virtuoso.services.ListenerServer.get;
import static uk.gov.alleza.virtuoso.services.ListenerServer.post;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.soap.SOAPBinding;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.jaxws.handler.soap.SOAPMessageContextImpl;
import org.apache.cxf.message.Exchange;
import org.apache.cxf.message.ExchangeImpl;
import org.apache.cxf.message.Message;
import org.apache.cxf.message.MessageImpl;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;
import uk.gov.alleza.virtuoso.services.ListenerServer;

public class CXFTestTest extends CXFTest {

    private static final String NS = "urn:virtuoso:test";
    /**
     * "{namespace}localName" is the string form of a QName.
     */
    private static final String ACTION = "{" + NS + "}greet";

    @WebService(targetNamespace = NS)
    public interface Greeter {
        String greet(@WebParam(name = "name") String name);
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class GreetResponse {
        @XmlElement(name = "return")
        public String greeting;
    }

    private static Server server;

    @BeforeClass
    public static void startListener() throws Exception {
        server = ListenerServer.start();
        get("action=" + URLEncoder.encode(ACTION, "UTF-8") + "&id=" + URLEncoder.encode("<name>([^<]*)</name>", "UTF-8") + "&register");
    }

    @AfterClass
    public static void stopListener() throws Exception {
        server.stop();
    }

    private static void respond(String body) throws Exception {
        get("purge");
        // Purging first leaves only this response registered; with type DYNAMIC, a ${REGEXP:...}
        // placeholder in it is filled from the request, so "Hello ${REGEXP:...}" becomes "Hello
        // Ada" for name Ada.
        post("register&type=DYNAMIC&action=" + URLEncoder.encode(ACTION, "UTF-8"),
                "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns2:greetResponse xmlns:ns2=\"" + NS + "\">" + body + "</ns2:greetResponse></soap:Body></soap:Envelope>");
    }

    /**
     * Built without a WSDL: the port address is the listener's URL, and SOAP 1.1 matches the
     * envelope namespace used in respond.
     */
    private static Greeter port() {
        QName portName = new QName(NS, "GreeterPort");
        Service service = Service.create(new QName(NS, "GreeterService"));
        service.addPort(portName, SOAPBinding.SOAP11HTTP_BINDING, ListenerServer.URL);
        return service.getPort(portName, Greeter.class);
    }

    private File resultsFile(String suffix) {
        // The file name is the class name, the running test's method name and a suffix, in the
        // results directory.
        return new File(ExecutionContext.getInstance().getConfigData().getProperty("Results", "Dir"), "CXFTestTest." + testName.getMethodName() + suffix + ".xml");
    }

    @Test
    public void callsTheServiceWithHeadersAndLogsTheMessages() throws Exception {
        respond("<return>Hello ${REGEXP:<name>([^<]*)</name>}</return>");
        Greeter greeter = port();
        enableMessageLog((BindingProvider) greeter);
        Map<String, List> headers = Collections.singletonMap("X-Virtuoso-Run", Collections.singletonList("run-7"));
        addRequestMessageHeaders((BindingProvider) greeter, headers);

        // The listener prints incoming headers to System.out in this JVM; output is captured
        // around the call and restored in finally, even if the call throws.
        PrintStream out = System.out;
        ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
        System.setOut(new PrintStream(serverLog, true));
        String greeting;
        try {
            greeting = greeter.greet("Ada");
        } finally {
            System.setOut(out);
        }

        assertEquals("Hello Ada", greeting);
        assertTrue(serverLog.toString().contains("X-Virtuoso-Run=run-7"));
        // enableMessageLog writes the request and response of the call to these files.
        String request = new String(Files.readAllBytes(resultsFile("_Request").toPath()));
        assertTrue(request, request.contains("<name>Ada</name>"));
        String response = new String(Files.readAllBytes(resultsFile("_Response").toPath()));
        assertEquals("Hello Ada", unmarshal(response, GreetResponse.class).greeting);
    }

    @Test
    public void addsTheHeadersToAContextThatHasNoHeadersYet() {
        // A minimal outgoing client message: the exchange's out message is this message and the
        // requestor role is true, so the context treats it as an outbound request that has no HTTP
        // headers yet.
        SoapMessage message = new SoapMessage(new MessageImpl());
        Exchange exchange = new ExchangeImpl();
        exchange.setOutMessage(message);
        message.setExchange(exchange);
        message.put(Message.REQUESTOR_ROLE, Boolean.TRUE);
        SOAPMessageContextImpl context = new SOAPMessageContextImpl(message);

        new SOAPRequestHeaderHandler(Collections.singletonMap("X-Virtuoso-Run", Collections.singletonList("run-8"))).handleMessage(context);

        // The handler created the request header map and put the given list in it.
        assertEquals(Collections.singletonList("run-8"), ((Map) context.get(MessageContext.HTTP_REQUEST_HEADERS)).get("X-Virtuoso-Run"));
    }

    @Test
    public void validationRefusesAResponseThatBreaksTheSchema() throws Exception {
        respond("<return>Hello</return><return>Hello again</return>");
        Greeter greeter = port();
        // Two return elements come back; without validation the client keeps the last one, "Hello
        // again".
        assertEquals("Hello again", greeter.greet("Alan"));

        // With validation on, the same response is refused, since the operation returns a single
        // value.
        enableMessageValidation((BindingProvider) greeter);
        try {
            greeter.greet("Alan");
            throw new AssertionError("an invalid response was accepted");
        } catch (WebServiceException expected) {
        }
    }
}
