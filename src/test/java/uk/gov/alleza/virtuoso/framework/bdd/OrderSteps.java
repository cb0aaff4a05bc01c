/*
 * Step definitions for the order feature. The Given step records the context's current pilot and
 * opens an OrderPage. When keeps the confirmation that page.order returns. Then compares that
 * confirmation with the expected text, throwing an AssertionError on a mismatch.
 */
package uk.gov.alleza.virtuoso.framework.bdd;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import cucumber.api.java.en.Given;
import cucumber.api.java.en.Then;
import cucumber.api.java.en.When;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;
import uk.gov.alleza.virtuoso.framework.pilot.Pilot;
import uk.gov.alleza.virtuoso.framework.pilot.WebDriverPilotTest.OrderPage;

public class OrderSteps {

    /**
     * Static, so the test can read it after Cucumber has thrown away the step instances it creates
     * for each scenario; unsynchronised, so it suits scenarios run one after another.
     */
    static final List<Pilot> PILOTS = new ArrayList<Pilot>();

    private OrderPage page;
    private String confirmation;

    @Given("^the order form is open$")
    public void theOrderFormIsOpen() {
        PILOTS.add(ExecutionContext.getInstance().getPilot());
        page = new OrderPage();
    }

    @When("^\"([^\"]*)\" orders size \"([^\"]*)\"$")
    public void orders(String name, String size) {
        confirmation = page.order(name, size);
    }

    @Then("^the confirmation reads \"([^\"]*)\"$")
    public void theConfirmationReads(String expected) {
        assertEquals(expected, confirmation);
    }
}
