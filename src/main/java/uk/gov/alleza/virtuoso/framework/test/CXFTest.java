/*
 * Base for JAX-WS tests. Helpers add handlers to a port's binding that either write each SOAP
 * message to a results file or merge extra HTTP headers into outgoing requests. Another helper
 * switches on schema validation, and an unmarshal method reads XML strings that may be
 * SOAP-wrapped. The handlers run on every message passing through that port, and their
 * handleMessage always returns true, so the exchange carries on.
 */
package uk.gov.alleza.virtuoso.framework.test;

import java.io.PrintStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.junit.After;
import org.junit.Before;

public class CXFTest extends BaseTest {

    protected CXFTest() {
        super(null, null);
    }

    protected CXFTest(String key, String value) {
        super(key, value);
    }

    /**
     * Declared final, so subclasses cannot replace it; it does nothing.
     */
    @Before
    public final void cxfTestSetup() {
    }

    @After
    public final void cxfTestTearDown() {
    }

    public void enableMessageLog(BindingProvider port) {
        // Set up logger callback on Request and Response using HandlerChain
        List<Handler> handlers = port.getBinding().getHandlerChain();
        // Each call adds another handler, so calling this twice writes every message twice.
        handlers.add(new MessageHandler());
        port.getBinding().setHandlerChain(handlers);
    }

    public void addRequestMessageHeaders(BindingProvider port, Map<String, List> additionalHeaders) {
        // Set up callback for adding custom HTTP headers using HandlerChain
        List<Handler> handlers = port.getBinding().getHandlerChain();
        // The headers map is kept by reference and merged into every outbound request.
        handlers.add(new SOAPRequestHeaderHandler(additionalHeaders));
        port.getBinding().setHandlerChain(handlers);
    }

    // Unmarshal into JAXB object
    public <Target> Target unmarshal(String xmlString, Class<Target> klass) throws JAXBException, XMLStreamException {
        // Truncate XML header from XML string (and SOAP header/wrapper if necessary)
        XMLInputFactory xif = XMLInputFactory.newInstance();
        // Same unwrapping steps as BaseService.unmarshal, but as an instance method that takes the
        // string first; DTDs and external entities are off here too.
        xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

        StringReader reader = new StringReader(xmlString);
        XMLStreamReader xsr = xif.createXMLStreamReader(new StreamSource(reader));
        xsr.nextTag();

        if (xsr.getLocalName().equals("Envelope")) {
            xsr.nextTag();
        }

        if (xsr.getLocalName().equals("Header")) {
            // Skip Header element
            do {
                // Advances until Header's end tag, skipping any elements nested inside it.
                xsr.next();
            } while (!(xsr.isEndElement() && xsr.getLocalName().equals("Header")));

            xsr.nextTag();
        }

        if (xsr.getLocalName().equals("Body")) {
            xsr.nextTag();
        }

        // Unmarshall into JaxB object
        JAXBContext jc = JAXBContext.newInstance(klass);
        Unmarshaller unmarshaller = jc.createUnmarshaller();

        // Binds the element the reader now points at, the payload inside Body when one is present.
        JAXBElement<Target> je = unmarshaller.unmarshal(xsr, klass);

        return je.getValue();
    }

    public void enableMessageValidation(BindingProvider port) {
        // CXF reads this request-context key and validates this port's later messages against the
        // schema.
        port.getRequestContext().put("schema-validation-enabled", Boolean.TRUE);
    }

    protected class SOAPRequestHeaderHandler implements SOAPHandler<SOAPMessageContext> {
        private Map<String, List> additionalHeaders;

        public SOAPRequestHeaderHandler(Map<String, List> additionalHeaders) {
            this.additionalHeaders = additionalHeaders;
        }

        @Override
        public void close(MessageContext context) {
        }

        @Override
        public Set<QName> getHeaders() {
            // Returning null declares no SOAP header blocks that this handler understands.
            return null;
        }

        @Override
        public boolean handleFault(SOAPMessageContext context) {
            // Returning false stops later handlers from processing the fault.
            return false;
        }

        @Override
        public boolean handleMessage(SOAPMessageContext context) {
            // The runtime sets this flag; true means the message is a request going out.
            boolean isOutboundMessage = (Boolean) context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);

            if (isOutboundMessage) {
                Map<String, List> requestHeaders = (Map<String, List>) context.get(MessageContext.HTTP_REQUEST_HEADERS);
                // When no header map exists yet, a new one is created and stored in the context so
                // the runtime sends it.
                if (requestHeaders == null) {
                    requestHeaders = new HashMap<String, List>();
                    context.put(MessageContext.HTTP_REQUEST_HEADERS, requestHeaders);
                }
                // putAll overwrites same-named entries: if the request already has "SOAPAction"
                // and the map has it too, the map's list wins.
                requestHeaders.putAll(this.additionalHeaders);
            }

            return true;
        }
    }

    /**
     * Writes each message passing through the port to its own results file, named by direction:
     * "_Request" for outbound, "_Response" for inbound and "_Fault" for faults.
     */
    protected class MessageHandler implements SOAPHandler<SOAPMessageContext> {
        public static final String FILE_SUFFIX_REQUEST = "_Request";
        public static final String FILE_SUFFIX_RESPONSE = "_Response";
        public static final String FILE_SUFFIX_FAULT = "_Fault";
        public static final String FILE_EXT = "xml";

        @Override
        public void close(MessageContext context) {
        }

        @Override
        public boolean handleFault(SOAPMessageContext context) {
            // Returning true lets fault processing continue to the other handlers after the fault
            // is logged.
            writeToAndClose(context.getMessage(), openResultsFile(FILE_SUFFIX_FAULT, FILE_EXT));
            return true;
        }

        @Override
        public Set<QName> getHeaders() {
            return null;
        }

        @Override
        public boolean handleMessage(SOAPMessageContext context) {
            boolean isOutboundMessage = (Boolean) context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
            String fileSuffix = isOutboundMessage ? FILE_SUFFIX_REQUEST : FILE_SUFFIX_RESPONSE;

            writeToAndClose(context.getMessage(), openResultsFile(fileSuffix, FILE_EXT));

            return true;
        }

        /**
         * Failures are printed to stderr rather than thrown, so a logging problem does not abort
         * the SOAP exchange. The stream is closed in finally even when writeTo fails.
         */
        private void writeToAndClose(SOAPMessage message, PrintStream resultsFile) {
            try {
                message.writeTo(resultsFile);
            }
            catch (Exception e) {
                e.printStackTrace(System.err);
            }
            finally {
                try {
                    resultsFile.close();
                }
                catch (Exception e) {
                    e.printStackTrace(System.err);
                }
            }
        }
    }
}
