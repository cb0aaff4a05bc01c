/*
 * Runs a nested BaseTest through JUnitCore twice, once at the default assertor level and once with
 * Assertor.Level set to WARN, and then reads that test's block of the text report. The nested test
 * passes one check, fails another, and then traces a service action, so whether that action
 * appears shows whether the test went on after the failure.
 */
package uk.gov.alleza.virtuoso.framework.assertor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static uk.gov.alleza.virtuoso.framework.test.BaseTestReportTest.block;
import static uk.gov.alleza.virtuoso.framework.test.BaseTestReportTest.report;
import static uk.gov.alleza.virtuoso.framework.test.BaseTestReportTest.runWith;


import org.junit.Test;
import org.junit.runner.JUnitCore;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;
import uk.gov.alleza.virtuoso.framework.action.ServiceAction;
import uk.gov.alleza.virtuoso.framework.test.BaseTest;

public class BaseAssertorTest {

    public static class Checking extends BaseTest {
        public Checking() {
            super(null, null);
        }

        @Test
        public void checks() {
            ExecutionContext context = ExecutionContext.getInstance();
            // This check passes and traces nothing, which is why the failure below is entry 1 in
            // the report.
            context.getAssertor().assertThat("lazy", LazyMatcher.forCondition(true));
            context.getAssertor().assertEquals("count", 1L, 2L);
            // Reached only when the failed check did not throw.
            context.getTracer().trace(ServiceAction.INVOKE_OPERATION);
        }
    }

    @Test
    public void atAssertAFailedCheckFailsTheTest() throws Exception {
        // With no level configured the assertor uses ASSERT, so the failed check throws and JUnit
        // counts exactly one failure.
        assertEquals(1, JUnitCore.runClasses(Checking.class).getFailureCount());

        String checks = block(report("Checking"), "Checking.checks");
        assertTrue(checks, checks.contains("Status:   FAILURE"));
        assertTrue(checks, checks.contains("1) failure: count expected:<1> but was:<2>"));
        assertFalse(checks, checks.contains("invoke operation"));
    }

    @Test
    public void atWarnAFailedCheckIsTracedAndTheTestGoesOn() throws Exception {
        assertEquals(0, runWith("Assertor.Level = WARN\n", Checking.class).getFailureCount());

        String checks = block(report("Checking"), "Checking.checks");
        // The status is PASS even though a failure is traced, because at WARN the error is not
        // rethrown.
        assertTrue(checks, checks.contains("Status:   PASS"));
        assertTrue(checks, checks.contains("1) failure: count expected:<1> but was:<2>"));
        assertTrue(checks, checks.contains("service action: invoke operation"));
    }
}
