/*
 * Provides six shared ConnectivityAction constants that name connectivity checks; toString renders
 * each one as a fixed prefix, the separator and the constant's own label.
 */
package uk.gov.alleza.virtuoso.framework.action;

/**
 * The ConnectivityAction is used to report the following the InternetTransport
 * details:
 * <ul>
 * <li>is known</li>
 * <li>is reachable</li>
 * <li>accepts remote executions</li>
 * <li>can reach service</li>
 * <li>routing table</li>
 * <li>inet address</li>
 * </ul>
 */
public class ConnectivityAction extends BaseAction {

    private static final String DESCRIPTION = "connectivity action";

    public static final ConnectivityAction IS_KNOWN = new ConnectivityAction(
        "is known");

    public static final ConnectivityAction IS_REACHABLE = new ConnectivityAction(
        "is reachable");

    public static final ConnectivityAction ACCEPTS_REMOTE_EXECUTIONS = new ConnectivityAction(
        "accepts remote executions");

    public static final ConnectivityAction CAN_REACH_SERVICE = new ConnectivityAction(
        "can reach service");

    public static final ConnectivityAction ROUTING_TABLE = new ConnectivityAction(
        "routing table");

    public static final ConnectivityAction INET_ADDRESS = new ConnectivityAction(
        "inet address");

    /**
     * Public, so callers can create ad hoc actions beyond the constants above.
     */
    public ConnectivityAction(String description) {
        super(description);
    }

    @Override
    public String toString() {
        // Builds the label from three parts, e.g. IS_REACHABLE yields "connectivity action: is
        // reachable"; a null description becomes "unknown", but an empty one is kept as it is,
        // giving "connectivity action: ", because this override replaces BaseAction's empty-string
        // check.
        StringBuffer result = new StringBuffer();

        result.append(DESCRIPTION);
        result.append(SEPARATOR);
        result.append(description == null ? UNKNOWN_DESCRIPTION : description);
        return result.toString();
    }
}
