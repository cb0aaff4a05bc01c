/*
 * Checks the text report that BaseTest writes for each run and provides helpers that other tests
 * reuse. Sample has one passing, one failing and one erroring test, Other has one passing test,
 * and Both runs the two as one suite through SuiteRunner. report reads target/results/<runID>.txt,
 * block cuts out the section for one test, and runWith runs classes under virtuoso.properties plus
 * extra properties, restoring the previous config afterwards.
 */
package uk.gov.alleza.virtuoso.framework.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runners.Suite.SuiteClasses;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;
import uk.gov.alleza.virtuoso.framework.ExecutionContextActions;
import uk.gov.alleza.virtuoso.framework.action.ServiceAction;
import uk.gov.alleza.virtuoso.framework.config.ConfigData;
import uk.gov.alleza.virtuoso.framework.config.PropertiesConfigData;
import uk.gov.alleza.virtuoso.framework.runner.SuiteRunner;

public class BaseTestReportTest {

    public static class Sample extends BaseTest {
        public Sample() {
            super(null, null);
        }

        @Test
        public void passes() {
            // Records one trace step, which the report shows as "service action: connect
            // somewhere".
            ExecutionContext.getInstance().getTracer().trace(ServiceAction.CONNECT, "somewhere");
        }

        @Test
        public void fails() {
            // A failed assertion is reported as FAILURE, while the thrown exception below is
            // reported as ERROR.
            Assert.assertEquals("answer", 42, 41);
        }

        @Test
        public void errors() {
            // The message has two lines, and the report is expected to keep only the first.
            throw new IllegalStateException("broken\nsecond line");
        }
    }

    public static class Other extends BaseTest {
        public Other() {
            super(null, null);
        }

        @Test
        public void alsoPasses() {
        }
    }

    /**
     * Run as a suite, the classes are expected to write one report named after Both instead of one
     * report per class.
     */
    @RunWith(SuiteRunner.class)
    @SuiteClasses({ Sample.class, Other.class })
    public static class Both {
    }

    /** Returns the block of the report that belongs to the named test. */
    public static String block(String report, String test) {
        // Sections are split on runs of five or more '='; the name must end the "Test:" line, so a
        // test whose name only starts with it is not picked.
        for (String block : report.split("=====+")) {
            if (block.contains("Test:     " + test + "\n")) {
                return block;
            }
        }
        throw new AssertionError("no " + test + " in " + report);
    }

    public static String report(String runID) throws Exception {
        // Carriage returns are removed so expectations written with "\n" also hold for reports
        // with CRLF line endings.
        return new String(Files.readAllBytes(reportFile(runID).toPath())).replace("\r", "");
    }

    /** Runs the classes with JUnitCore, with virtuoso.properties extended by the given properties. */
    public static Result runWith(String properties, Class<?>... classes) throws Exception {
        File extra = File.createTempFile("virtuoso", ".properties");
        // Removed when the JVM exits.
        extra.deleteOnExit();
        Files.write(extra.toPath(), properties.getBytes());
        // Loaded first so that there is a config to save and restore.
        ExecutionContextActions.loadConfigData();
        ExecutionContext context = ExecutionContext.getInstance();
        ConfigData original = context.getConfigData();
        context.setConfigData(new PropertiesConfigData(Arrays.asList("virtuoso.properties", extra.getPath())));
        try {
            return JUnitCore.runClasses(classes);
        } finally {
            // Restored in finally, so a run that throws still leaves the shared context as it was.
            context.setConfigData(original);
        }
    }

    static File reportFile(String runID) {
        // Relative to the working directory.
        return new File("target/results", runID + ".txt");
    }

    @Test
    public void classRunAloneReportsEachResultWithItsTrace() throws Exception {
        Result result = JUnitCore.runClasses(Sample.class);
        assertEquals(3, result.getRunCount());
        // Both fails and errors count as JUnit failures: 2 of 3 runs.
        assertEquals(2, result.getFailureCount());

        String report = report("Sample");
        String prefix = "Sample.";
        String passed = block(report, prefix + "passes");
        assertTrue(passed, passed.contains("Status:   PASS\n"));
        assertTrue(passed, passed.contains("Trace:    1 step(s)\n  1) service action: connect somewhere"));
        assertTrue(passed, passed.matches("(?s).*Started:  \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"));
        // The negative lookahead rejects a year of 1970, so an end time left at zero does not
        // pass.
        assertTrue(passed, passed.matches("(?s).*Ended:    (?!1970)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"));

        String failed = block(report, prefix + "fails");
        assertTrue(failed, failed.contains("Status:   FAILURE\n"));
        assertTrue(failed, failed.contains("Trace:    0 step(s)"));

        String errored = block(report, prefix + "errors");
        assertTrue(errored, errored.contains("Status:   ERROR\n"));
        assertTrue(errored, errored.contains("1) error: Exception IllegalStateException: broken\n"));
        assertFalse(errored, errored.contains("second line"));
    }

    @Test
    public void suiteGivesOneReportOfAllItsClasses() throws Exception {
        // Old per-class reports are deleted first, so the exists checks below show that the suite
        // run did not write them.
        reportFile("Sample").delete();
        reportFile("Other").delete();

        Result result = JUnitCore.runClasses(Both.class);
        // 3 tests from Sample plus 1 from Other.
        assertEquals(4, result.getRunCount());

        String report = report("Both");
        assertTrue(block(report, "Sample.errors").contains("Status:   ERROR"));
        assertTrue(block(report, "Other.alsoPasses").contains("Status:   PASS"));
        assertFalse(reportFile("Sample").exists());
        assertFalse(reportFile("Other").exists());
    }
}
