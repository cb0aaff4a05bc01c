package uk.gov.alleza.virtuoso.framework.action;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The FailureAction represents an error or failure that occurs within the
 * framework. The throwable parameter is used to differentiate between failures
 * caused by AssertionErrors and other errors.
 */
public class FailureAction extends BaseAction {

    protected static final String FAILURE_DESCRIPTION = "failure";

    private static final String ERROR_DESCRIPTION = "error";

    private Throwable cause;

    public FailureAction(String description, Throwable cause) {
        super(description);
        this.cause = cause;
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        // AssertionError and its subclasses are labelled "failure"; any other cause, or no cause,
        // is labelled "error".
        if (cause != null && cause instanceof AssertionError) {
            result.append(FAILURE_DESCRIPTION);
        } else {
            result.append(ERROR_DESCRIPTION);
        }
        result.append(SEPARATOR);
        result.append(description == null ? UNKNOWN_DESCRIPTION : description);
        // The full stack trace follows on a new line, e.g. "failure: step
        // 3\njava.lang.AssertionError: ...".
        if (cause != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            cause.printStackTrace(pw);
            result.append("\n");
            result.append(sw.toString());
        }
        return result.toString();
    }
}
