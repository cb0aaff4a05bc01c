/*
 * Renders a traced step as text: the action's string form followed by that of each element, each
 * one preceded by a single space.
 */
package uk.gov.alleza.virtuoso.framework.tracer;

import uk.gov.alleza.virtuoso.framework.action.BaseAction;

/**
 * One traced step: the action taken and the elements it was taken on.
 */
public class TraceEntry {

    private static final String SEPARATOR = " ";

    private final BaseAction action;
    private final Object[] elements;

    public TraceEntry(BaseAction action, Object... elements) {
        this.action = action;
        this.elements = elements;
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append(action);
        // With CLICK and one element the result is CLICK, a space, then that element's toString;
        // with no elements only the action is printed.
        for (Object element : elements) {
            result.append(SEPARATOR);
            result.append(element);
        }
        return result.toString();
    }
}
