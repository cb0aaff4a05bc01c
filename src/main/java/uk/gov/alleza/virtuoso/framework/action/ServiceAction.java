/*
 * Supplies shared ServiceAction constants for service calls; toString renders each as "service
 * action: " followed by its label.
 */
package uk.gov.alleza.virtuoso.framework.action;

public class ServiceAction extends BaseAction {

    protected static final String DESCRIPTION = "service action";

    public static final ServiceAction CONNECT = new ServiceAction("connect");

    public static final ServiceAction INVOKE_OPERATION = new ServiceAction(
            "invoke operation");

    public static final ServiceAction SET_HEADER = new ServiceAction(
            "set http header");

    public static final ServiceAction SET_ENTITY = new ServiceAction(
            "set http entity");

    /* BEGIN Object Overrides */
    @Override
    public String toString() {
        // E.g. SET_HEADER gives "service action: set http header"; a null label becomes "unknown"
        // and an empty one stays empty, since this override replaces BaseAction's empty-string
        // check.
        StringBuffer result = new StringBuffer();

        result.append(DESCRIPTION);
        result.append(SEPARATOR);
        result.append(description == null ? UNKNOWN_DESCRIPTION : description);
        return result.toString();
    }

    /* END Object Overrides */
    public ServiceAction(String description) {
        super(description);
    }
}
