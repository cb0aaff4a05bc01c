package uk.gov.alleza.virtuoso.framework.bdd;

import org.junit.runner.Description;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;
import uk.gov.alleza.virtuoso.framework.ExecutionContextActions;
import uk.gov.alleza.virtuoso.framework.report.TestResult;

/**
 * JUnit test listener implementation that captures the callbacks before and after a Cucumber scenario has been marked for execution.
 */
public class CucumberTestListener extends RunListener {
  /**
   * Collects the names of the steps finished during the current scenario, joined by ", ". It is
   * recreated each time a scenario-level description starts.
   */
  protected StringBuilder testName;
  /**
   * Set by the first failure of a scenario, so later failures neither overwrite the result nor
   * take another screenshot. It is cleared when the next scenario starts.
   */
  protected boolean testFailed;
  
  protected String className;
  
  
  // ----------------------------------------------------------------------------------------------------------------------
  // Ctors - JUnit test listener - initialisation tasks
  // ----------------------------------------------------------------------------------------------------------------------

  /**
   * Creates a listener for the scenarios of the specified class.
   * 
   * @param className Class that will be associated with the scenarios.
   */
  public CucumberTestListener(String className) {
    this.className = className;
  }
  
  
  // ----------------------------------------------------------------------------------------------------------------------
  // JUnit test listener implementations
  // ----------------------------------------------------------------------------------------------------------------------
  
  /**
   * Returns true if specified test description represents an event that occurred before the logic of a scenario.
   * @param description The test description that was created by JUnit.
   * @return boolean
   */
  protected boolean isCallbackBeforeScenarioStart(Description description) {
    // A description without a method name stands for the scenario itself; step descriptions carry
    // a method name. The after-end check below applies the same rule.
    return (description != null) && (description.getMethodName() == null);
  }
  
  /**
   * Returns true if specified test description represents an event that occurred after the logic of a scenario.
   * @param description The test description that was created by JUnit.
   * @return boolean
   */
  protected boolean isCallbackAfterScenarioEnd(Description description) {
    return (description != null) && (description.getMethodName() == null);
  }
  
  @Override
  public void testStarted(Description description) throws Exception {
    super.testStarted(description);
    
    if (isCallbackBeforeScenarioStart(description)) {
      testName = new StringBuilder("");
      testFailed = false;
      
      //Propagate the test method setup to the execution context
      ExecutionContextActions.onTestMethodSetup(className, description.getClassName().replace("|", "").replace(" ", ""), null, null);
    }
  }
  
  @Override
  public void testFailure(Failure failure) throws Exception {
    super.testFailure(failure);

    // Only the first failure sets the result: an AssertionError counts as FAILURE, any other
    // exception as ERROR.
    if(!testFailed) {
      ExecutionContext.getInstance().getTestRunDetails().setResult(failure.getException() instanceof AssertionError ? TestResult.FAILURE : TestResult.ERROR);
      testFailed = true;
      
      ExecutionContextActions.captureScreenshot();
    }
  }
  
  @Override
  public void testFinished(Description description) throws Exception {
    super.testFinished(description);
    
    if (isCallbackAfterScenarioEnd(description)) {
      // The pilot is quit and the recorder stopped before the result is recorded and
      // onTestFinished runs.
      ExecutionContextActions.quitPilot();
      
      // Stop screen recording
      ExecutionContextActions.stopScreenRecorder();
      
      if(!testFailed) {
        ExecutionContext.getInstance().getTestRunDetails().setResult(TestResult.PASS);
      }      
      
      // The id is the step names followed by ". ", e.g. steps "a" and "b" give "a, b. ".
      ExecutionContext.getInstance().getTestRunDetails().setId(testName.toString() + ". ");
      ExecutionContextActions.onTestFinished();
    }
    else {
      String methodName = description.getMethodName();
      // A finished step appends its method name. This needs a preceding scenario start to have
      // created testName.
      testName.append((testName.toString().equals("") ? "" : ", ") + methodName);
    }
  }

}
