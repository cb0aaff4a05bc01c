package uk.gov.alleza.virtuoso.framework.action;

/**
 * The ReportLinkAction is used for information interactions. One of the few
 * examples being the creation of a report item that links directly to the
 * absolute file path of an associated screenshot.
 */
public class ReportLinkAction extends BaseAction {

    /**
     * There are no shared constants; each link is built with its own description, such as a
     * screenshot path.
     */
    protected static final String DESCRIPTION = "Report Link Action";

    /* BEGIN Object Overrides */
    @Override
    public String toString() {
        // Output is "Report Link Action: " followed by the description, or "unknown" when the
        // description is null.
        StringBuffer result = new StringBuffer();

        result.append(DESCRIPTION);
        result.append(SEPARATOR);
        result.append(description == null ? UNKNOWN_DESCRIPTION : description);
        return result.toString();
    }
    /* END Object Overrides */

    public ReportLinkAction(String description) {
        super(description);
    }
}
