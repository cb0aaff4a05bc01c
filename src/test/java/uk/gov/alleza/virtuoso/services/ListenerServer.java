/*
 * Starts the listener web app in an embedded Jetty server for tests, and gives static helpers to
 * send GET and POST requests to it and read the status code and body of each reply. start must run
 * before the helpers are used. The caller owns the returned server and must stop it.
 */
package uk.gov.alleza.virtuoso.services;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;
import uk.gov.alleza.virtuoso.framework.ExecutionContextActions;

/**
 * Runs the Listener web application (src/main/webapp) in Jetty, where the configuration says it answers.
 */
public class ListenerServer {

    public static final String URL = "http://localhost:8080/virtuoso-listener/";

    public static Server start() throws Exception {
        // Config data has to be loaded first, because the next line reads the port from it.
        ExecutionContextActions.loadConfigData();
        Server server = new Server(ExecutionContext.getInstance().getConfigData().getIntProperty("Virtuoso.Listener.Service", "PORT"));
        WebAppContext webApp = new WebAppContext("src/main/webapp", "/virtuoso-listener");
        // The parent class loader is asked first, so classes on the test classpath win over copies
        // inside the web app.
        webApp.setParentLoaderPriority(true);
        server.setHandler(webApp);
        server.start();
        return server;
    }

    public static HttpResponse get(String query) throws IOException {
        return Request.Get(URL + "?" + query).execute().returnResponse();
    }

    public static HttpResponse post(String query, String body) throws IOException {
        // A null query posts to the bare URL with no "?". The body is always sent as text/xml.
        return Request.Post(URL + (query == null ? "" : "?" + query)).bodyString(body, ContentType.TEXT_XML).execute().returnResponse();
    }

    public static int status(HttpResponse response) {
        return response.getStatusLine().getStatusCode();
    }

    public static String body(HttpResponse response) throws IOException {
        // A reply without an entity gives "" rather than null, so tests can compare or search
        // bodies directly.
        return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
    }
}
