/*
 * Builds and sends one SOAP POST with the Apache HttpClient fluent API. The constructor creates
 * the request against the service URL, the setters add HTTP headers and the envelope body, and
 * sendRequest executes it. Each step is recorded on the inherited tracer, so the trace shows
 * connect, headers, entity and invoke in call order.
 */
package uk.gov.alleza.virtuoso.framework.service;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.fluent.Request;
import org.apache.http.client.fluent.Response;
import org.apache.http.entity.ContentType;

import uk.gov.alleza.virtuoso.framework.action.ServiceAction;

public class BaseSoapService extends BaseService {
    protected Request request;

    public BaseSoapService(String serviceURL) {
        super();
        this.request = Request.Post(serviceURL);
        this.request.addHeader("Content-type", "application/soap+xml");

        tracer.trace(ServiceAction.CONNECT, serviceURL);
    }

    public BaseSoapService(URL serviceURL) {
        this(serviceURL.toString());
    }

    public void setRequestHeaders(Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Every header in the map is added in turn, and each one gets its own trace entry.
            this.request = this.request.addHeader(key, value);

            tracer.trace(ServiceAction.SET_HEADER, key + "=" + value);
        }
    }

    public void setSoapRequestEntity(String soapEnvelope) {
        this.request = this.request.bodyString(soapEnvelope, ContentType.APPLICATION_XML);

        tracer.trace(ServiceAction.SET_ENTITY, soapEnvelope);
    }

    public void setSoapRequestEntity(String soapHeader, String soapBody) {
        // A null header or body becomes empty. soapHeader goes in verbatim, so it must be a
        // complete header element that uses the soap prefix bound here to the SOAP 1.2 namespace.
        String soapEnvelope = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">" +
                (soapHeader == null ? "" : soapHeader) +
                "<soap:Body>" +
                (soapBody == null ? "" : soapBody) +
                "</soap:Body>" +
                "</soap:Envelope>";

        setSoapRequestEntity(soapEnvelope);
    }

    public Response sendRequest() throws ClientProtocolException, IOException {
        // The invoke step is traced before the call, so it is logged even when execute throws.
        tracer.trace(ServiceAction.INVOKE_OPERATION);
        return this.request.execute();
    }
}
