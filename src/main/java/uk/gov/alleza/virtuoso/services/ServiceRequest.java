package uk.gov.alleza.virtuoso.services;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.fluent.Request;
import org.apache.http.util.EntityUtils;

/**
 * RequestBuilder for a client of the Listener: fetches a stored message.
 */
public class ServiceRequest {

	public ServiceRequest() {
	}

	/**
	 * @param endpointUrl URL of the message
	 * @return the body of the answer, or null if the answer is not 200 (OK)
	 */
	public String getXmlString(String endpointUrl) {
		try {
			HttpResponse response = Request.Get(endpointUrl).execute().returnResponse();
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return null;
			return EntityUtils.toString(response.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
