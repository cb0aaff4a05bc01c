package uk.gov.alleza.virtuoso.framework.tracer;

import java.util.LinkedList;
import java.util.List;

import uk.gov.alleza.virtuoso.framework.action.BaseAction;

/**
 * Records the steps of a test, one TraceEntry per traced action, in the order they were taken.
 */
public class BaseTracer {

    private final List<TraceEntry> traces = new LinkedList<TraceEntry>();

    public void trace(BaseAction action, Object... elements) {
        traces.add(new TraceEntry(action, elements));
    }

    public List<TraceEntry> getTraces() {
        return traces;
    }
}
