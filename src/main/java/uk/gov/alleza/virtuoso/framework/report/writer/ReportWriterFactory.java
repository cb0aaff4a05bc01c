package uk.gov.alleza.virtuoso.framework.report.writer;

import java.io.File;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;

public final class ReportWriterFactory {

    private ReportWriterFactory() {
    }

    /**
     * Returns the writer of the text report of a run, in the configured results directory.
     * @param runID The ID of the run, which names the report.
     * @return ReportWriterInterface
     */
    public static ReportWriterInterface getWriter(String runID) {
        File resultsDir = new File(ExecutionContext.getInstance().getConfigData().getProperty("Results", "Dir"));
        resultsDir.mkdirs();
        return new TxtWriter(new File(resultsDir, runID + ".txt").getPath());
    }
}
