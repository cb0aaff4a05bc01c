/*
 * Writes a plain-text test report. The constructor opens the file, and each appendToReport call
 * prints one block for one test and flushes it. That block holds a separator line, the id, status,
 * start and end times, and a numbered list of trace steps. finalise closes the writer, so no
 * append may follow it.
 */
package uk.gov.alleza.virtuoso.framework.report.writer;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.List;

import uk.gov.alleza.virtuoso.framework.report.TestRunDetails;
import uk.gov.alleza.virtuoso.framework.tracer.TraceEntry;
import uk.gov.alleza.virtuoso.framework.util.DateUtils;

public class TxtWriter implements ReportWriterInterface {
    protected PrintWriter textOutput;


    public TxtWriter(String reportFilename) {
        super();
        try {
            this.textOutput = new PrintWriter(reportFilename);
        }
        catch (FileNotFoundException e) {
            // A missing directory or an unwritable path becomes an unchecked Error, so callers
            // need no throws clause.
            throw new Error("Could not create results TXT file!");
        }
    }


    @Override
    public void appendToReport(TestRunDetails testResult) {
        this.textOutput.println("================================================================================");
        this.textOutput.println("Test:     " + testResult.getId());
        this.textOutput.println("Status:   " + testResult.getTestResult());
        this.textOutput.println("Started:  " + DateUtils.format(testResult.getStartTime()));
        this.textOutput.println("Ended:    " + DateUtils.format(testResult.getEndTime()));

        List<TraceEntry> traces = testResult.getTracer().getTraces();
        int tracesSize = traces.size();
        this.textOutput.println("Trace:    " + tracesSize + " step(s)");

        int count = 1;
        for (TraceEntry trace : traces) {
            // The step number is padded to the digit count of the total. With 12 traces the spec
            // is "%2d", so step 3 lines up under step 12.
            this.textOutput.printf("  %" + String.valueOf(tracesSize).length() + "d) %s\r\n", count++, trace.toString());
        }

        this.textOutput.println("");
        // Flushing after every test puts finished blocks on disk before finalise closes the
        // writer.
        this.textOutput.flush();
    }


    @Override
    public void finalise() {
        this.textOutput.close();
    }
}
