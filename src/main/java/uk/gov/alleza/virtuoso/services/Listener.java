package uk.gov.alleza.virtuoso.services;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

/**
 * Listener
 * This Listener class represents a mock service for test purposes.
 * It listens at specific URL for incoming SOAP messages, and stores the incoming messages
 * It also enables to send back (using a specific URL) stubbed or dynamic responses based on incoming messages content.
 */
public class Listener extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /**
     * Each entry maps an action name to the regexp that extracts ids from messages of that action.
     */
    private static final String CONFIG_PROPERTIES_FILE = "virtuoso-listener.properties";
    private static final int DEFAULT_STATUS = HttpServletResponse.SC_OK;
    private static final long DEFAULT_THINKTIME = 0;
    private static final ResponseType DEFAULT_TYPE = ResponseType.STATIC;

    // Get requests parameters
    private static final String GET_PARAMETER_ACTION = "action";
    private static final String GET_PARAMETER_CONFIG = "configuration";
    private static final String GET_PARAMETER_DEREGISTER = "deregister";
    private static final String GET_PARAMETER_ID = "id";
    private static final String GET_PARAMETER_LIST = "list";
    private static final String GET_PARAMETER_PURGE = "purge";
    private static final String GET_PARAMETER_REGISTER = "register";
    private static final String GET_PARAMETER_REMOVE = "remove";
    private static final String GET_ARGUMENT_TRUE = "true";
    private static final String GET_ARGUMENT_YES = "yes";

    // Post requests parameters
    private static final String POST_PARAMETER_ACTION = "action";
    private static final String POST_PARAMETER_DEREGISTER = "deregister";
    private static final String POST_PARAMETER_ID = "id";
    private static final String POST_PARAMETER_IP = "ip";
    private static final String POST_PARAMETER_REGISTER = "register";
    private static final String POST_PARAMETER_STATUS = "status";
    private static final String POST_PARAMETER_THINKTIME = "thinktime";
    private static final String POST_PARAMETER_TYPE = "type";

    // Tags for SOAP messages
    private static final String POST_REQUEST_XML_TAG_ENVELOPE = "Envelope";
    private static final String POST_REQUEST_XML_TAG_HEADER = "Header";
    private static final String POST_REQUEST_XML_TAG_BODY = "Body";

    // Messages for users
    private static final String MESSAGE_CONFIG = "virtuoso-listener: info: configuration entries:";
    private static final String MESSAGE_CONFIG_NOT_FOUND = "virtuoso-listener: error: init: cannot find %s";
    private static final String MESSAGE_CONFIG_NOT_READABLE = "virtuoso-listener: error: init: cannot read %s";
    private static final String MESSAGE_EMPTY_CONFIG = "virtuoso-listener: info: no configuration entries";
    private static final String MESSAGE_EMPTY_RESPONSES = "virtuoso-listener: info: no configured responses";
    private static final String MESSAGE_EMPTY_STORE = "virtuoso-listener: info: list: no messages in store";
    private static final String MESSAGE_LIST = "virtuoso-listener: info: list: stored messages:";
    private static final String MESSAGE_PURGE_OK = "virtuoso-listener: info: purge: all messages removed";
    private static final String MESSAGE_RESPONSES = "virtuoso-listener: info: stored responses";

    // Messages for server logs
    private static final String LOG_NEW_REQUEST = "virtuoso-listener: info: new post request: ";
    private static final String LOG_POST_ACTION_FOUND = "virtuoso-listener: info: post request action found: ";
    private static final String LOG_POST_REGEXP_FOUND = "virtuoso-listener: info: post request regexp found: ";

    /**
     * hh is a 12-hour clock, so the AM/PM marker (a) is needed to tell times apart.
     */
    private static final DateTimeFormatter LOG_DATE_FORMAT = DateTimeFormatter.ofPattern("MMM dd, yyyy hh:mm:ss a");

    /**
     * STATIC replies send the registered text unchanged; DYNAMIC replies fill in placeholders from
     * the request and treat a set id as a regexp.
     */
    private static enum ResponseType { DYNAMIC, STATIC };

    /**
     * Container of accepted requests
     */
    private Properties keptMessages = null;

    /**
     * container of accepted actions
     */
    private Properties knownActions = null;

    /**
     * container of all possible responses defined by the user, per request
     */
    private Map<String,List<ResponseDetails>> knownResponses = null;

    /**
     * Initializes configuration containers
     * @throws Exception 
     */
    public Listener() throws Exception {
        keptMessages = new Properties();
        knownActions = new Properties();
        // Lookups and registrations can run from concurrent requests; computeIfAbsent on this map
        // creates each action's list atomically.
        knownResponses = new ConcurrentHashMap<String,List<ResponseDetails>>();
        // Load properties file with content:
        // action = regexp
        InputStream is = getClass().getClassLoader().getResourceAsStream(CONFIG_PROPERTIES_FILE);
        // A missing or unreadable file stops the servlet from being created at all, rather than
        // leaving it running with an empty action table.
        if (is == null)
            throw new RuntimeException(String.format(MESSAGE_CONFIG_NOT_FOUND, CONFIG_PROPERTIES_FILE));
        // try (is) closes the stream whether or not load succeeds.
        try (is) {
            knownActions.load(is);
        } catch (IOException e) {
            throw new RuntimeException(String.format(MESSAGE_CONFIG_NOT_READABLE, CONFIG_PROPERTIES_FILE), e);
        }
    }

    /**
     * Processes GET requests
     *  retrieve a single message (req contains action and id parameters and remove = yes/true, resp contains message)
     *  list stored messages (req contains list)
     *  put entry in map of known actions
     *  remove entry from map of known actions
     *  listing of configured entries for register/deregister (request contains configuration)
     *  
     * @params req, res servlet request and response
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        String action = req.getParameter(GET_PARAMETER_ACTION);
        String id = req.getParameter(GET_PARAMETER_ID);
        // Retrieve a stored message
        if (action != null && id != null) {
            // Same key form as doPost uses when storing: action + "." + id.
            String key = uniqueKey(action, id);
            // special register
            String register = req.getParameter(GET_PARAMETER_REGISTER);
            // With register set, id is stored as the regexp for the action, not used as a message
            // id. An action that already exists is kept and answered with 400 and no body.
            if (register != null) {
                // process entry => register in configuration
                if (!knownActions.containsKey(action)) {
                    // registered = ok
                    res.setStatus(HttpServletResponse.SC_OK);
                    PrintWriter out = res.getWriter();
                    knownActions.put(action, id);
                    out.println(String.format("virtuoso-listener: info: added: %s = %s", action, id));
                    out.close();
                }
                else {
                    // not registered (already present)
                    res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                }
            }
            else {
                String soapMessage = keptMessages.getProperty(key);
                if (soapMessage == null) {
                    res.setStatus(HttpServletResponse.SC_NOT_FOUND);
                }
                else {
                    // The message is still returned when removed, so one call can read and consume
                    // it.
                    String remove = req.getParameter(GET_PARAMETER_REMOVE);
                    if (remove != null && (remove.equalsIgnoreCase(GET_ARGUMENT_TRUE) || remove.equalsIgnoreCase(GET_ARGUMENT_YES)))
                        keptMessages.remove(key);
                    // entry found
                    res.setStatus(HttpServletResponse.SC_OK);
                    PrintWriter out = res.getWriter();
                    out.println(soapMessage);
                    out.close();
                }
            }
        }
        else {
            // listing of all stored requests
            String list = req.getParameter(GET_PARAMETER_LIST);
            // Checks run in a fixed order: list, purge, configuration, deregister. A request
            // naming several is handled by the first one only.
            if (list != null) {
                res.setStatus(HttpServletResponse.SC_OK);
                PrintWriter out = res.getWriter();
                if (keptMessages.size() == 0) {
                    out.println(MESSAGE_EMPTY_STORE);
                }
                else {
                    out.println(MESSAGE_LIST);
                    for (Object o : keptMessages.keySet()) {
                        out.println(o);
                    }
                }
                out.println();
                if (knownResponses.size() == 0) {
                    out.println(MESSAGE_EMPTY_RESPONSES);
                }
                else {
                    out.println(MESSAGE_RESPONSES);
                    for (String key : knownResponses.keySet()) {
                        out.print("> " + key + " =\n");
                        for (ResponseDetails rd : knownResponses.get(key)) {
                            out.print(".\n" + rd.toString());
                        }
                    }
                }
                out.close();
            }
            else {
            // remove all stored messages and configured responses
                String purge = req.getParameter(GET_PARAMETER_PURGE);
                // Clears stored messages and registered responses but keeps the action regexps
                // from the properties file.
                if (purge != null) {
                    res.setStatus(HttpServletResponse.SC_OK);
                    keptMessages.clear();
                    knownResponses.clear();
                    PrintWriter out = res.getWriter();
                    out.println(MESSAGE_PURGE_OK);
                    out.close();
                }
            else {
            // listing of configured entries for register/deregister
                String configuration = req.getParameter(GET_PARAMETER_CONFIG);
                if (configuration != null) {
                    res.setStatus(HttpServletResponse.SC_OK);
                    PrintWriter out = res.getWriter();
                    if (knownActions.size() == 0) {
                        out.println(MESSAGE_EMPTY_CONFIG);
                    }
                    else {
                        out.println(MESSAGE_CONFIG);
                        for (Object o : knownActions.keySet()) {
                            out.println(o + " = " + knownActions.getProperty((String)o));
                        }
                    }
                    out.close();
                }
                else {
                // special deregister
                    if (action != null) {
                        // Only reached when id is absent, since action with id is handled above as
                        // retrieval or register.
                        String deregister = req.getParameter(GET_PARAMETER_DEREGISTER);
                        if (deregister != null) {
                            if (knownActions.containsKey(action)) {
                                // deregistered = ok
                                res.setStatus(HttpServletResponse.SC_OK);
                                PrintWriter out = res.getWriter();
                                out.println(String.format("virtuoso-listener: info: removed: %s = %s", action, knownActions.remove(action)));
                                out.close();
                            }
                            else
                                res.setStatus(HttpServletResponse.SC_NOT_FOUND);
                            return;
                        }
                    }
                    // Anything not matched above, including action alone without deregister, gets
                    // 400.
                    res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                }
            }
            }
        }
    }
    
    /**
     * Get the value of a parameter which may appear only once in the request
     * @param req servlet request
     * @param parameterName parameter name
     * @return the first value of the parameter, or null if the parameter has no value
     */
    private String getParameterValue(HttpServletRequest req, String parameterName) {
        String[] values = req.getParameterValues(parameterName);
        // Only the first value counts when a parameter is repeated.
        return (values == null ? null : values[0]);
    }

    /**
     * Logs complete content of request (for debug purpose only)
     * @param req
     */
    private void logRequest(HttpServletRequest req) {
        // get request parameters for debug purpose
        for (Enumeration<String> requestParameters = req.getParameterNames(); requestParameters.hasMoreElements();) {
            String paramName = requestParameters.nextElement();
            System.out.println(LOG_DATE_FORMAT.format(LocalDateTime.now()) + " " + LOG_NEW_REQUEST + "parameter: " + paramName + " = " + req.getParameter(paramName));
        }
        // get request attributes for debug purpose
        for (Enumeration<String> requestAttributes = req.getAttributeNames(); requestAttributes.hasMoreElements();) {
            String attributeName = requestAttributes.nextElement();
            System.out.println(LOG_DATE_FORMAT.format(LocalDateTime.now()) + " " + LOG_NEW_REQUEST + "attribute: " + attributeName + " = " + req.getAttribute(attributeName).toString());
        }
        // get request headers for debug purpose
        Enumeration<String> headerNames = req.getHeaderNames();
        if (headerNames.hasMoreElements()) {
            System.out.print(LOG_DATE_FORMAT.format(LocalDateTime.now()) + " " + LOG_NEW_REQUEST + "headers: ");
            while (headerNames.hasMoreElements()) {
                String headerName = headerNames.nextElement();
                System.out.print(headerName + "=" + req.getHeader(headerName) + " ");
            }
            System.out.println();
        }
    }
    
    /**
     * Processes POST requests
     *  store a new message (req body contains message, resp status is OK)
     *  register new possible response for a request (req 'register' and parameters, resp status is OK)
     *  deregister known responses related to a request (req 'deregister' and parameters, resp status is OK)
     * @throws IOException in case of technical problem when reading the request
     * @throws ServletException in case of custom servlet problem
     * @param req servlet request
     * @param res servlet response
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

        logRequest(req);

        // Process configuration of dynamic or static responses?
        String register = req.getParameter(POST_PARAMETER_REGISTER);
        // Register and deregister return before the store path, so their bodies are never kept as
        // messages.
        if (register != null) {
            String action = req.getParameter(POST_PARAMETER_ACTION);
            if (action == null) {
                res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            // create a response details item with all available dedicated information
            ResponseDetails responseDetails = new ResponseDetails();
            try {
                String statusText = getParameterValue(req, POST_PARAMETER_STATUS);
                String thinktimeText = getParameterValue(req, POST_PARAMETER_THINKTIME);
                String typeText = getParameterValue(req, POST_PARAMETER_TYPE);
                responseDetails.id = getParameterValue(req, POST_PARAMETER_ID);
                responseDetails.ip = getParameterValue(req, POST_PARAMETER_IP);
                // Absent or empty values take the defaults: status 200, no think time, STATIC.
                responseDetails.status = (statusText == null || statusText.equals("")? DEFAULT_STATUS : Integer.parseInt(statusText));
                responseDetails.thinktime = (thinktimeText == null || thinktimeText.equals("") ? DEFAULT_THINKTIME : Long.parseLong(thinktimeText));
                // valueOf is case-sensitive, so type must be exactly DYNAMIC or STATIC. Any other
                // value, or a non-numeric status or think time, lands in the catch and gives 400.
                responseDetails.type = (typeText == null || typeText.equals("") ? DEFAULT_TYPE : ResponseType.valueOf(typeText));
                // The POST body becomes the text sent back when this entry is selected.
                responseDetails.response = getPostMessage(req);
            }
            catch (Throwable t) {
                t.printStackTrace(System.err);
                res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            // get current registered responses for this action
            List<ResponseDetails> current = knownResponses.computeIfAbsent(action, name -> new CopyOnWriteArrayList<ResponseDetails>());
            // add new response
            current.add(responseDetails);
            // The copy-on-write list lets lookups iterate while entries are added. Entries are
            // tried in the order they were registered.
            res.setStatus(HttpServletResponse.SC_OK);
            return;
        }
        String deregister = req.getParameter(POST_PARAMETER_DEREGISTER);
        // Drops every response for the action, whatever its id or ip.
        if (deregister != null) {
            String action = req.getParameter(POST_PARAMETER_ACTION);
            if (action == null) {
                res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            knownResponses.remove(action);
            res.setStatus(HttpServletResponse.SC_OK);
            return;
        }
        
        // Process classical usage of Listener: store request
        // get message
        String soapMessage = getPostMessage(req);
        // get SOAP action (not dedicated to SOAP, but generic - for SOAP = ws-* action parameter...)
        String action = getPostAction(req);
        // The Content-Type action parameter wins; the body is parsed only when that parameter is
        // absent.
        action = (action == null ? getPostAction(soapMessage) : action);
        // 431 marks a request whose action is found in neither the Content-Type nor the body,
        // including an empty or non-XML body.
        if (action == null) {
            // no action found in http protocol, in content
            res.setStatus(431);
            return;
        }
        System.out.println(LOG_DATE_FORMAT.format(LocalDateTime.now()) + " " + LOG_POST_ACTION_FOUND + action);
        // get request ID
        List<String> ids = getPostID(soapMessage, action);
        // 432 covers both an action with no configured regexp (null) and a regexp that captured
        // nothing (empty list).
        if (ids == null || ids.size() == 0) {
            // no id found within message
            res.setStatus(432);
            return;
        }
        // Compared as an exact string with each entry's ip, so it must match the form used at
        // registration.
        String clientAddress = req.getRemoteAddr(); 
        
        // Specific response? register response will be processed if defined
        ResponseDetails responseDetails = getResponseDetails(action, ids, clientAddress, soapMessage);
        // register all requests
        for (String id : ids) {
            // The same message is stored once per id. A later message with the same action and id
            // replaces it.
            String key = uniqueKey(action, id);
            // register message including action and id in key: id is supposed to be unique within given action
            keptMessages.put(key, soapMessage);
            System.out.println(LOG_DATE_FORMAT.format(LocalDateTime.now()) + " " + LOG_NEW_REQUEST + key);
        }
        if (responseDetails == null) {
            // no special response to send
            res.setStatus(HttpServletResponse.SC_OK);
        }
        else {
            try {
                // The think time delays the reply before any status or body is written.
                Thread.sleep(responseDetails.thinktime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            res.setStatus(responseDetails.status);
            // The content type is fixed to UTF-8 XML whatever the registered text holds.
            res.addHeader("Content-Type", "text/xml;charset=UTF-8");
            // send back expected message
            PrintWriter out = res.getWriter();
            out.print(responseDetails.getResponse(soapMessage));
            out.close();
        }
    }
    
    /**
     * Details about a configured response to a request
     */
    public class ResponseDetails {
        /**
         * A null id or ip matches any request. For DYNAMIC entries id is a regexp; for STATIC
         * entries it is an exact id.
         */
        ResponseType type;
        String id;
        String ip;
        String response;
        int status;
        long thinktime;
        Properties headers; // header name => value
        
        public String getResponse(String requestMessage) {
            String result = response;
            Pattern pattern = null;
            Matcher matcher = null;
            // Every substitution below applies only to DYNAMIC entries.
            if (type.equals(ResponseType.DYNAMIC)) {
                if (id != null) {
                    pattern = Pattern.compile(id);
                    matcher = pattern.matcher(requestMessage);
                    if (matcher.find()) {
                        // Uses group 1 when the regexp has groups, else the whole match. For
                        // example, id <ref>(\d+)</ref> on a request holding <ref>7</ref> puts 7 in
                        // every ${ID}. With no match, ${ID} is left as is.
                        result = result.replace("${ID}", matcher.group(matcher.groupCount() > 0 ? 1 : 0));
                    }
                }
                // The inner regexp ends at the first }, so it cannot itself contain a closing
                // brace.
                pattern = Pattern.compile("\\$\\{REGEXP:([^\\}]*)\\}");
                // Placeholders are found in the unmodified response while replacements go into
                // result, so substituted text is never scanned again.
                matcher = pattern.matcher(response);
                while (matcher.find()) {
                    Pattern groupPattern = Pattern.compile(matcher.group(1));
                    Matcher groupMatcher = groupPattern.matcher(requestMessage);
                    // The placeholder stays when its regexp finds nothing. Otherwise replace swaps
                    // every identical placeholder at once.
                    if (groupMatcher.find())
                        result = result.replace(matcher.group(0), groupMatcher.group(groupMatcher.groupCount() > 0 ? 1 : 0));
                }
                // One instant serves all timestamp placeholders, so several formats in one
                // response agree.
                Date timestamp = new Date(System.currentTimeMillis());
                pattern = Pattern.compile("\\$\\{TIMESTAMP:([^\\}]*)\\}");
                matcher = pattern.matcher(response);
                while (matcher.find()) {
                    // The text after the colon is a SimpleDateFormat pattern; for example
                    // ${TIMESTAMP:yyyy-MM-dd} gives the date only.
                    SimpleDateFormat sdf = new SimpleDateFormat(matcher.group(1));
                    result = result.replace(matcher.group(0), sdf.format(timestamp));
                }
            }
            return result;
        }
        
        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            // A null id or ip prints as <any> because it matches every request. The GET list
            // output shows each entry after a "." line.
            sb.append(String.format("id: %s\n", (id == null ? "<any>" : id)));
            sb.append(String.format("ip: %s\n", (ip == null ? "<any>" : ip)));
            sb.append(String.format("status: %d\n", status));
            sb.append(String.format("thinktime: %d\n", thinktime));
            sb.append(String.format("response: %s\n", response));
            sb.append(String.format("type: %s\n", type));
            return sb.toString();
        }
    }
    
    /**
     * @param action name of the SOAP operation is expected
     * @param ids identifiers within request message
     * @param clientAddress requester IP address
     * @param requestMessage content of the client request
     * @return details about possible configured response to the incoming request; null if no matching configured response has been found
     */
    private ResponseDetails getResponseDetails(String action, List<String> ids, String clientAddress, String requestMessage) {
        // doPost rejects a missing action or empty ids before calling, so these guards only catch
        // other callers.
        if (action == null)
            throw new IllegalArgumentException("Listener#getResponseMesage: error: action cannot be null");
        if (ids == null || ids.size() == 0)
            throw new IllegalArgumentException("Listener#getResponseMesage: error: ids cannot be null or empty");
        List<ResponseDetails> options = knownResponses.get(action);
        if (options == null) {
            System.out.println("no known responses");
            return null;
        }
        ResponseDetails selected = null;
        // The first entry in registration order that passes wins. An earlier entry with no id
        // therefore hides later id-bound entries for the same client.
        for (ResponseDetails responseDetails : options) {
            if (responseDetails.ip == null || clientAddress.equals(responseDetails.ip)) {
                if (responseDetails.id == null) {// FIRST: the response may not be bound to an ID
                    selected = responseDetails;
                    break;
                }
                else {
                    // A STATIC id must equal one of the extracted ids exactly.
                    if (responseDetails.type.equals(ResponseType.STATIC) && ids.contains(responseDetails.id)) { // SECOND: the response may be bound to an ID
                        selected = responseDetails;
                        break;
                    }
                    else {
                        if (responseDetails.type.equals(ResponseType.DYNAMIC)) {
                            // ID is a regexp matched against the request
                            Pattern pattern = Pattern.compile(responseDetails.id);
                            Matcher matcher = pattern.matcher(requestMessage);
                            if (matcher.find()) {
                                selected = responseDetails;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return selected;
    }

    private String uniqueKey(String action, String id) {
        // For example, action {urn:demo}GetItem and id 42 give the key {urn:demo}GetItem.42.
        return action + "." + id;
    }

    /**
     * Moves pointer to next XML tag if current tag is the one with id 'localPart'
     * @param xsr reader of an XML stream
     * @param localPart local name of tag requested
     * @throws XMLStreamException in case of technical problem
     */
    private void skipTag(XMLStreamReader xsr, String localPart) throws XMLStreamException {
        // Advances only when the reader sits on that element, so a message without the wrapper is
        // read from its current element.
        if (xsr.getName().getLocalPart().equals(localPart))
            xsr.nextTag();
    }

    /**
     * @param soapMessage SOAP message containing action
     * @return name of the SOAP operation, extracted from the full message
     */
    private String getPostAction(String soapMessage) {
        String action = null;
        try {
            XMLInputFactory xif = XMLInputFactory.newInstance();
            // no DTDs or external entities in incoming messages
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader xsr;
            StringReader reader = new StringReader(soapMessage);
            xsr = xif.createXMLStreamReader(new StreamSource(reader));
            // Moves to the first element, expected to be Envelope. nextTag skips whitespace but
            // throws on other text.
            xsr.nextTag();
            // move to Envelope tag
            skipTag(xsr, POST_REQUEST_XML_TAG_ENVELOPE);
            // After skipTag the reader is on the first child of Envelope.
            if (xsr.getLocalName().equals(POST_REQUEST_XML_TAG_HEADER)) {
                // skip header
                do {
                    // Reads through everything inside Header, nested elements included, until the
                    // Header end tag.
                    xsr.next();
                } while (!(xsr.isEndElement() && xsr.getLocalName().equals(POST_REQUEST_XML_TAG_HEADER)));
                // Lands on the element after Header, normally Body.
                xsr.nextTag();
            }
            // move to Body tag
            skipTag(xsr, POST_REQUEST_XML_TAG_BODY);
            // Get the operation
            action = xsr.getName().toString();
        } catch (XMLStreamException e) {
            // On any parse failure the action stays null, which doPost answers with 431.
            e.printStackTrace();
        }
        // QName text is {namespace}localName, or the bare local name when there is no namespace.
        // Property keys and registered actions must use this same form.
        return action;
    }

    /**
     * @param req request to parse
     * @return name of the SOAP operation, extracted from the request headers
     */
    private String getPostAction(HttpServletRequest req) {
        String action = null;
        String contentType = req.getContentType();
        if (contentType != null) {
            // Get action
            String regexp = "action=([^;]*);";
            // The value must be followed by a semicolon. For example,
            // application/soap+xml;action=urn:Op;charset=UTF-8 gives urn:Op, but an action given
            // as the last parameter is not found. Quotes around the value are kept.
            Pattern pattern = Pattern.compile(regexp);
            Matcher matcher = pattern.matcher(contentType);
            action = (matcher.find() ? matcher.group(1) : null);
        }
        return action;
    }
    
    /**
     * @param soapMessage request to parse
     * @param action name of the SOAP operation, extracted from the request headers
     * @return extracted id from the message
     */
    private List<String> getPostID(String soapMessage, String action) {
        List<String> ids = null;
        // No entry for the action leaves ids null.
        String regexp = knownActions.getProperty(action);
        System.out.println(LOG_DATE_FORMAT.format(LocalDateTime.now()) + " " + LOG_POST_REGEXP_FOUND + regexp);
        if (regexp != null) {
            // DOTALL lets . cross line breaks in multi-line messages.
            Pattern pattern = Pattern.compile(regexp, Pattern.DOTALL);
            Matcher matcher = pattern.matcher(soapMessage);
            if (matcher.find()) {
                ids = new LinkedList<String>();
                do {
                    // Each match gives one id made of all its groups joined. For example,
                    // <a>(\d)</a><b>(\d)</b> on <a>1</a><b>2</b> gives 12. A regexp without groups
                    // yields an empty list.
                    int groups = matcher.groupCount();
                    if (groups > 0) {
                        // concatenate all groups
                        StringBuffer matchBuffer = new StringBuffer();
                        for (int i = 1; i <= groups; i++) {
                            matchBuffer.append(matcher.group(i));
                        }
                        ids.add(matchBuffer.toString());
                    }
                } while (matcher.find());
            }
        }
        return ids;
    }
    
    /**
     * Extracts complete message from request using input stream
     * @param req http servlet request to parse
     * @return message content
     * @throws IOException in case of technical problem
     */
    private String getPostMessage(HttpServletRequest req) throws IOException {
        // get message
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;
        InputStream inputStream = req.getInputStream();
        if (inputStream != null) {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            char[] charBuffer = new char[4096];
            int bytesRead = -1;
            // Reads until end of stream, where read returns -1; with a non-empty buffer it never
            // returns 0.
            while ((bytesRead = bufferedReader.read(charBuffer)) > 0) {
                stringBuilder.append(charBuffer, 0, bytesRead);
            }
        } else {
            stringBuilder.append("");
        }
        return stringBuilder.toString();
    }
}
