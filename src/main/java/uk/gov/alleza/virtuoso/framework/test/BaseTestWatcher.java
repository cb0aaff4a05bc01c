/*
 * A JUnit rule watcher that records each test's outcome in the ExecutionContext run details.
 * Assertion failures become FAILURE. Any other throwable becomes ERROR and is traced with its
 * class name and the first line of its message. A passing test becomes PASS, and finished hands
 * over to ExecutionContextActions.
 */
package uk.gov.alleza.virtuoso.framework.test;

import junit.framework.AssertionFailedError;

import org.junit.rules.TestWatcher;
import org.junit.runner.Description;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;
import uk.gov.alleza.virtuoso.framework.ExecutionContextActions;
import uk.gov.alleza.virtuoso.framework.action.FailureAction;
import uk.gov.alleza.virtuoso.framework.element.BaseElement;
import uk.gov.alleza.virtuoso.framework.report.TestResult;

public class BaseTestWatcher extends TestWatcher {

    protected void failed(Throwable e, Description description) {
        // Both the JUnit 3 AssertionFailedError and the Java AssertionError count as test
        // failures, not errors.
        if (e instanceof AssertionFailedError || e instanceof AssertionError) {
            ExecutionContext.getInstance().getTestRunDetails().setResult(TestResult.FAILURE);
        }
        else {
            ExecutionContext.getInstance().getTestRunDetails().setResult(TestResult.ERROR);

            String message = e.getMessage();

            if (message != null && !message.isEmpty()) {
                // Keeps only the first line, so a message of "Timeout\nat ..." is traced as
                // "Timeout".
                message = message.split("\n")[0];
            }
            else {
                message = "No Exception message returned.";
            }

            ExecutionContext.getInstance().getTracer().trace(new FailureAction("Exception", null),
                    new BaseElement(e.getClass().getSimpleName() + ": " + message));
        }
    }


    protected void succeeded(Description description) {
        ExecutionContext.getInstance().getTestRunDetails().setResult(TestResult.PASS);
    }


    protected void finished(Description description) {
        // TestWatcher calls finished after failed or succeeded, so the result is already set here.
        ExecutionContextActions.onTestFinished();
    }
}
