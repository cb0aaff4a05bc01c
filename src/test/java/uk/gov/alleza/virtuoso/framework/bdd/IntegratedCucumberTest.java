/*
 * Runs the order feature through IntegratedCucumber with a browser configured, then checks the
 * report scenario by scenario: the passing scenario has no screenshot link, and the failing one
 * links a non-empty PNG. OrderSteps adds each scenario's pilot to a static list. The test then
 * checks that two pilots were used, that each was quit, and that no pilot is left in the context.
 * The list is cleared first because static state lasts across runs in the same JVM.
 */
package uk.gov.alleza.virtuoso.framework.bdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static uk.gov.alleza.virtuoso.framework.test.BaseTestReportTest.block;
import static uk.gov.alleza.virtuoso.framework.test.BaseTestReportTest.report;
import static uk.gov.alleza.virtuoso.framework.test.BaseTestReportTest.runWith;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.openqa.selenium.remote.RemoteWebDriver;

import cucumber.api.CucumberOptions;
import uk.gov.alleza.virtuoso.framework.ExecutionContext;
import uk.gov.alleza.virtuoso.framework.pilot.Pilot;
import uk.gov.alleza.virtuoso.framework.pilot.WebDriverPilotTest;

public class IntegratedCucumberTest {

    @RunWith(IntegratedCucumber.class)
    @CucumberOptions(features = "src/test/resources/features", glue = "uk.gov.alleza.virtuoso.framework.bdd")
    public static class Ordering {
    }

    @Test
    public void eachScenarioIsReportedByItsStepsAndAFailureLinksItsScreenshot() throws Exception {
        OrderSteps.PILOTS.clear();
        Result result = runWith(WebDriverPilotTest.BROWSER, Ordering.class);
        // Only assertion failures are accepted, so a browser or setup error shows up here, with
        // the failure list as the message, rather than as a confusing report mismatch.
        assertTrue(result.getFailures().toString(), result.getFailures().stream().allMatch(f -> f.getException() instanceof AssertionError));
        assertFalse(result.wasSuccessful());

        String report = report("Feature__Ordering");
        // A scenario's block is titled by its steps joined with ", " and ending in ". ".
        String passed = block(report, "Given the order form is open, When \"Ada\" orders size \"l\", Then the confirmation reads \"Ada ordered l\". ");
        assertTrue(passed, passed.contains("Status:   PASS"));
        assertFalse(passed, passed.contains("Report Link Action"));
        // This scenario orders size "s" but expects the confirmation to read size "l", so its Then
        // step fails.
        String failed = block(report, "Given the order form is open, When \"Alan\" orders size \"s\", Then the confirmation reads \"Alan ordered l\". ");
        assertTrue(failed, failed.contains("Status:   FAILURE"));
        Matcher link = Pattern.compile("\\) Report Link Action: (\\S+\\.png)\n").matcher(failed);
        assertTrue(failed, link.find());
        // A length above zero shows that the screenshot was actually written, not just named in
        // the trace.
        assertTrue(new File(link.group(1)).length() > 0);

        // Each scenario runs the Given step once, so two entries mean two scenarios, each with a
        // pilot of its own.
        assertEquals(2, OrderSteps.PILOTS.size());
        for (Pilot pilot : OrderSteps.PILOTS) {
            // A RemoteWebDriver whose session ID is null has been quit.
            assertNull(((RemoteWebDriver) pilot.getWebDriver()).getSessionId());
        }
        assertNull(ExecutionContext.getInstance().getPilot());
    }
}
