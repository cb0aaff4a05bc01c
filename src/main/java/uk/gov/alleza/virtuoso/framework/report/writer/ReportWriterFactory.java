package uk.gov.alleza.virtuoso.framework.report.writer;

import java.io.File;

import uk.gov.alleza.virtuoso.framework.ExecutionContextActions;

public final class ReportWriterFactory {

    private ReportWriterFactory() {
    }

    /**
     * Returns the writer of the text report of a run, in the configured results directory.
     * @param runID The ID of the run, which names the report.
     * @return ReportWriterInterface
     */
    public static ReportWriterInterface getWriter(String runID) {
        return new TxtWriter(new File(ExecutionContextActions.getResultsDir(), runID + ".txt").getPath());
    }
}
