/*
 * Marshals a JAXB-annotated Greeting with BaseService, then unmarshals it both from the bare XML
 * and from the same element placed in the Body of a SOAP 1.2 envelope after a Header. Both fields
 * must come back in each case.
 */
package uk.gov.alleza.virtuoso.framework.service;

import static org.junit.Assert.assertEquals;

import javax.xml.bind.annotation.XmlRootElement;

import org.junit.Test;

public class BaseServiceTest {

    @XmlRootElement(name = "greeting", namespace = "urn:virtuoso:test")
    public static class Greeting {
        public String name;
        public int times;
    }

    @Test
    public void unmarshalsWhatItMarshalsBareAndInsideASoapEnvelope() throws Exception {
        Greeting greeting = new Greeting();
        greeting.name = "Ada";
        greeting.times = 3;

        String xml = BaseService.marshal(Greeting.class, greeting);
        Greeting bare = BaseService.unmarshal(Greeting.class, xml);
        assertEquals("Ada", bare.name);
        assertEquals(3, bare.times);

        // Everything after "?>" drops the XML declaration, which may only start a document; the
        // Header holds an unrelated element that unmarshal has to get past to reach the Greeting
        // in the Body.
        String envelope = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap:Header><h:Trace xmlns:h=\"urn:h\"><h:Id>abc</h:Id></h:Trace></soap:Header>"
                + "<soap:Body>" + xml.substring(xml.indexOf("?>") + 2) + "</soap:Body></soap:Envelope>";
        Greeting wrapped = BaseService.unmarshal(Greeting.class, envelope);
        assertEquals("Ada", wrapped.name);
        assertEquals(3, wrapped.times);
    }
}
