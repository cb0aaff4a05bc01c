/*
 * Runs the nested Ordering test through runWith with headless Chrome and screen recording turned
 * on, then checks the run as a whole. It must pass, and afterwards the ExecutionContext must hold
 * no pilot and no screen recorder. The report block of Ordering.orders must list each browser
 * step, a screenshot link must name a non-empty png, and a non-empty .avi must have appeared in
 * the results directory. OrderPage is a page object that fills in a local HTML form through the
 * pilot it inherits from BasePage.
 */
package uk.gov.alleza.virtuoso.framework.pilot;

import static org.junit.Assert.assertEquals;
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
import org.openqa.selenium.By;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;
import uk.gov.alleza.virtuoso.framework.ExecutionContextActions;
import uk.gov.alleza.virtuoso.framework.element.PageElement;
import uk.gov.alleza.virtuoso.framework.page.BasePage;
import uk.gov.alleza.virtuoso.framework.test.BaseTest;

public class WebDriverPilotTest {

    /** The configuration of a headless browser. */
    public static final String BROWSER = "Pilot.Browser = chrome\nPilot.Arguments = --headless --no-sandbox --disable-gpu "
            + "--disable-dev-shm-usage --disable-background-networking --disable-component-update --no-first-run\n";

    /**
     * A file URI of a local form, so no server is needed; the same string is compared with the
     * browser's current URL.
     */
    public static final String PAGE = new File("src/test/resources/pilot/form.html").toPath().toUri().toString();

    public static class OrderPage extends BasePage {
        static final PageElement NAME = new PageElement("name field", By.id("name"));
        static final PageElement SIZE = new PageElement("size list", By.id("size"));
        static final PageElement SEND = new PageElement("send button", By.id("send"));
        static final PageElement DONE = new PageElement("confirmation", By.id("done"));

        /**
         * Each pilot call here adds one "ui action" line to the report, in this order; waiting for
         * the confirmation keeps getText from running before that element exists.
         */
        public String order(String name, String size) {
            pilot.navigateTo(PAGE);
            pilot.sendKeys(NAME, name);
            pilot.selectValueFromField(SIZE, size);
            pilot.click(SEND);
            pilot.waitForElementPresent(DONE);
            return pilot.getText(DONE);
        }
    }

    public static class Ordering extends BaseTest {
        public Ordering() {
            super(null, null);
        }

        @Test
        public void orders() {
            OrderPage page = new OrderPage();
            // The confirmation text joins the typed name with the selected option value.
            assertEquals("Ada ordered l", page.order("Ada", "l"));
            assertEquals("Order form", page.getTitle());
            assertEquals(PAGE, page.getCurrentUrl());
            // The screenshot adds the "Report Link Action" line that the outer test looks for.
            ExecutionContextActions.captureScreenshot();
        }
    }

    @Test
    public void aPageObjectDrivesTheBrowserAndEachStepIsReported() throws Exception {
        ExecutionContext context = ExecutionContext.getInstance();
        // Taken before the run so that only recordings from this run are counted, with a
        // one-second margin below this time.
        long started = System.currentTimeMillis();
        Result result = runWith(BROWSER + "Pilot.ScreenRecording = true\n", Ordering.class);
        File results = new File(context.getConfigData().getProperty("Results", "Dir"));
        assertTrue(result.getFailures().toString(), result.wasSuccessful());
        // Null after the run, so the run removes the pilot and the recorder from the context when
        // it ends.
        assertNull(context.getPilot());
        assertNull(context.getScreenRecorder());

        String orders = block(report("Ordering"), "Ordering.orders");
        for (String step : new String[] { "ui action: navigate to " + PAGE, "ui action: set text name field By.id: name Ada",
                "ui action: select option from dropdown size list By.id: size l", "ui action: click send button By.id: send",
                "ui action: Wait for element present confirmation By.id: done", "ui action: get text confirmation By.id: done",
                "ui action: get title", "ui action: get current url" }) {
            // Each step must appear as a whole line right after its ") " numbering.
            assertTrue(step + " in " + orders, orders.contains(") " + step + "\n"));
        }
        // Group 1 captures the png path written after the link action.
        Matcher link = Pattern.compile("\\) Report Link Action: (\\S+\\.png)\n").matcher(orders);
        assertTrue(orders, link.find());
        assertTrue(new File(link.group(1)).length() > 0);

        File[] recordings = results.listFiles((dir, name) -> name.endsWith(".avi") && new File(dir, name).lastModified() >= started - 1000);
        assertTrue(recordings.length > 0 && recordings[0].length() > 0);
    }
}
