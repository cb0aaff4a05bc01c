/*
 * Shared base for service clients. Each instance takes its tracer from the ExecutionContext
 * singleton when built. Static helpers turn JAXB objects into formatted UTF-8 XML and back, and
 * they build the listener polling URL from configuration. unmarshal steps past an optional SOAP
 * Envelope, Header and Body before binding the payload, so it accepts both bare XML and full SOAP
 * messages.
 */
package uk.gov.alleza.virtuoso.framework.service;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.bind.DataBindingException;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;
import uk.gov.alleza.virtuoso.framework.config.ConfigData;
import uk.gov.alleza.virtuoso.framework.tracer.BaseTracer;

public abstract class BaseService {
    protected BaseTracer tracer;

    protected BaseService() {
        // The tracer is fetched once here, so the context must already have its tracer before any
        // service is built.
        this.tracer = ExecutionContext.getInstance().getTracer();
    }

    public static <Source> String marshal(Class<Source> klass, Source object) {
        StringWriter writer = new StringWriter();

        try {
            JAXBContext jc = JAXBContext.newInstance(klass);

            Marshaller marshaller = jc.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            // A JAXBException is rethrown as the unchecked DataBindingException, so callers need
            // no throws clause.
            marshaller.marshal(object, writer);
        }
        catch (JAXBException e) {
            // Problem converting object to XML
            throw new DataBindingException(e);
        }

        // Return XML string
        return writer.toString();
    }

    public static <Target> Target unmarshal(Class<Target> klass, String xmlString) throws JAXBException, XMLStreamException {
        // Truncate XML header from XML string (and SOAP header/wrapper if necessary)
        XMLInputFactory xif = XMLInputFactory.newInstance();
        // Turning off DTDs and external entities stops the parser from reading content the input
        // string points to.
        xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

        StringReader reader = new StringReader(xmlString);
        XMLStreamReader xsr = xif.createXMLStreamReader(new StreamSource(reader));
        // nextTag skips the prolog and whitespace and stops on the first start element.
        xsr.nextTag();

        // Matching is by local name only, so any namespace or prefix (soap:, env:, none) is
        // stepped over.
        if (xsr.getLocalName().equals("Envelope")) {
            xsr.nextTag();
        }

        if (xsr.getLocalName().equals("Header")) {
            // Skip Header element
            do {
                // Steps event by event until Header's end tag, so every element nested inside the
                // header is skipped.
                xsr.next();
            } while (!(xsr.isEndElement() && xsr.getLocalName().equals("Header")));

            // Moves to the next start tag after the header, normally Body.
            xsr.nextTag();
        }

        if (xsr.getLocalName().equals("Body")) {
            xsr.nextTag();
        }

        // Unmarshall into JaxB object
        JAXBContext jc = JAXBContext.newInstance(klass);
        Unmarshaller unmarshaller = jc.createUnmarshaller();

        // The declared-type overload binds whatever element the reader is on, whatever its name.
        // For a SOAP message that element is the first child of Body.
        JAXBElement<Target> je = unmarshaller.unmarshal(xsr, klass);

        return je.getValue();
    }

    // Get URL of Virtuoso Listener to use for polling, given the action and ID to fill into the configured path pattern
    public static String getVirtuosoListenerPollingURL(String action, String id)
            throws MalformedURLException {
        ConfigData configData = ExecutionContext.getInstance().getConfigData();
        String propertyPrefix = "Virtuoso.Listener.Service";

        String protocol = configData.getProperty(propertyPrefix, "PROTOCOL");
        String host = configData.getProperty(propertyPrefix, "HOST");
        int port = configData.getIntProperty(propertyPrefix, "PORT");
        String path = configData.getProperty(propertyPrefix, "PATH");

        URL virtuosoListenerPathPattern = new URL(protocol, host, port, path);

        return String.format(virtuosoListenerPathPattern.toString(), action, id);
    }
}
