/*
 * Names the user interface operations the framework reports on as shared PageAction constants,
 * grouped into page, text, switch, select and driver actions, plus a further batch declared after
 * the constructor. Each constant carries only a label, and toString turns that label into a report
 * line with a fixed "ui action" prefix. Neither this class nor BaseAction overrides equals, so two
 * constants compare equal only when they are the same object, even if their labels match.
 */
package uk.gov.alleza.virtuoso.framework.action;

/**
 * The PageAction is used for user interface interactions.
 */
public class PageAction extends BaseAction {

    /**
     * Static fields are resolved where they are used, so a subclass that declared its own
     * DESCRIPTION would not change what the inherited toString prints.
     */
    protected static final String DESCRIPTION = "ui action";

    public static final PageAction CLOSE = new PageAction("close");

    public static final PageAction GET_CURRENT_URL = new PageAction(
            "get current url");

    public static final PageAction GET_PAGE_SOURCE = new PageAction(
            "get source");

    public static final PageAction GET_TITLE = new PageAction("get title");

    public static final PageAction GET_SCREENSHOT = new PageAction(
            "capture screenshot");

    public static final PageAction NAVIGATE_BACK = new PageAction(
            "navigate back");

    public static final PageAction NAVIGATE_FORWARD = new PageAction(
            "navigate forward");

    public static final PageAction NAVIGATE_REFRESH = new PageAction("refresh");

    public static final PageAction NAVIGATE_TO = new PageAction("navigate to");

    /*_______________________________________________________________________________________________
    | Text Actions
    |______________________________________________________________________________________________*/
    public static final PageAction CLEAR = new PageAction("clear");

    public static final PageAction CLICK = new PageAction("click");

    public static final PageAction GET_TEXT = new PageAction("get text");

    public static final PageAction IS_DISPLAYED = new PageAction(
            "check if displayed");

    public static final PageAction IS_ENABLED = new PageAction(
            "check if enabled");

    public static final PageAction IS_SELECTED = new PageAction(
            "check if selected");

    /**
     * Has the same label as SET_VALUE further down, so the two look identical in reports although
     * they are distinct objects.
     */
    public static final PageAction SEND_KEYS = new PageAction("set text");

    /*_______________________________________________________________________________________________
    | Switch Actions
    |______________________________________________________________________________________________*/
    public static final PageAction SWITCH_TO_ACTIVE_ELEMENT = new PageAction(
            "switch to active element");

    public static final PageAction SWITCH_TO_ALERT = new PageAction(
            "switch to alert");

    public static final PageAction SWITCH_TO_DEFAULT_CONTENT = new PageAction(
            "switch to default content");

    public static final PageAction SWITCH_TO_FRAME = new PageAction(
            "switch to frame");

    /*_______________________________________________________________________________________________
    | Select Actions
    |______________________________________________________________________________________________*/
    public static final PageAction SELECT_VALUE_FROM_FIELD = new PageAction(
            "select option from dropdown");

    public static final PageAction SELECT_FROM_VISIBLE_TEXT = new PageAction(
            "select option from dropdown based on visible text");

    /*_______________________________________________________________________________________________
    | Web Driver Actions
    |______________________________________________________________________________________________*/
    public static final PageAction GET_ATTRIBUTE = new PageAction(
            "get element attribute");

    public static final PageAction GET_COOKIE = new PageAction(
            "get named cookie");

    public static final PageAction JAVASCRIPT = new PageAction(
            "execute javascript");

    /* BEGIN Object Overrides */
    @Override
    public String toString() {
        // Joins prefix, separator and label, e.g. CLICK gives "ui action: click"; a null
        // description becomes "unknown", while an empty one is left as it is, giving "ui action:
        // ", because this override replaces BaseAction's empty-string check.
        StringBuffer result = new StringBuffer();

        result.append(DESCRIPTION);
        result.append(SEPARATOR);
        result.append(description == null ? UNKNOWN_DESCRIPTION : description);
        return result.toString();
    }

    /* END Object Overrides */
    public PageAction(String description) {
        // Public, so callers may create labels beyond the constants; the description is stored as
        // given, null included.
        super(description);
    }

    /**
     * Static fields are initialised in textual order when the class loads, so constants placed
     * after the constructor are ready just like those above it.
     */
    public static final PageAction DOUBLE_CLICK = new PageAction("double click");

    public static final PageAction GET_VALUE = new PageAction("get value");

    public static final PageAction GET_MATCHES = new PageAction("get matches");

    public static final PageAction ELEMENT_EXISTS = new PageAction(
            "check if element exists");

    public static final PageAction DELETE_ALL_COOKIES = new PageAction(
            "delete all cookies");

    public static final PageAction DISMISS_ALERT = new PageAction(
            "dismiss alert");

    public static final PageAction ACCEPT_ALERT = new PageAction("accept alert");

    /**
     * Shares the "set text" label with SEND_KEYS, so anything that tells actions apart by their
     * string form cannot separate the two.
     */
    public static final PageAction SET_VALUE = new PageAction("set text");

    /**
     * Labels from here on start with a capital letter, unlike the lower-case ones above, and print
     * that way after the prefix, e.g. "ui action: Switch Window Handle".
     */
    public static final PageAction SWITCH_WINDOW_HANDLE = new PageAction(
            "Switch Window Handle");

    public static final PageAction WINDOW_HANDLE = new PageAction(
            "Window Handle");

    public static final PageAction WAIT_FOR_PAGE_TO_LOAD = new PageAction(
            "Wait for page to load");

    public static final PageAction WAIT_FOR_ELEMENT_PRESENT = new PageAction(
            "Wait for element present");

    public static final PageAction WAIT_FOR_ELEMENT_NOT_PRESENT = new PageAction(
            "Wait for element not present");

    public static final PageAction AUTHENTICATE_WITH_CREDENTIALS = new PageAction(
            "Authenticate with credentials");

    public static final PageAction MOVE_TO_ELEMENT = new PageAction(
            "Move to centre of element");

    public static final PageAction MOVE_TO_LOCATION_IN_ELEMENT = new PageAction(
            "Move to location in element");

    public static final PageAction CLICK_AT_MOUSE_LOCATION = new PageAction(
            "Click at current mouse location");

    public static final PageAction MAXIMIZE_WINDOW = new PageAction(
            "Maximize the current window");
}
