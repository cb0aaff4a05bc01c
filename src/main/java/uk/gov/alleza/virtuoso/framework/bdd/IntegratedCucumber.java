package uk.gov.alleza.virtuoso.framework.bdd;

import cucumber.api.junit.Cucumber;
import cucumber.runtime.junit.FeatureRunner;

import java.io.IOException;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.InitializationError;

import uk.gov.alleza.virtuoso.framework.runner.SuiteRunner;
import uk.gov.alleza.virtuoso.framework.test.BaseTest;

/**
 * Custom implementation of the Cucumber JUnit class that adds a listener which stores a handle determining the current feature being handled.
 * During each feature execution, parent Virtuoso classes are initialized/de-initialized (BaseTest and SuiteRunner).
 */
public class IntegratedCucumber extends Cucumber {
  
  /**
   * Initialises the runner for the class specified as a parameter.
   * 
   * @param clazz Class on which the runner will act.
   * @throws InitializationError thrown if an error occurred in the parent class initialisation.
   * @throws IOException thrown if an I/O error occurred in the parent class initialisation.
   */
  public IntegratedCucumber(Class<?> clazz) throws InitializationError, IOException {
    super(clazz);
  }
  
  /**
   * Returns the description that relates to the specified feature.
   * @param child The feature.
   * @return String
   */
  private String getFeatureDescription(FeatureRunner child) {
    // Every character other than a letter, digit, dot or hyphen becomes an underscore, e.g.
    // "Feature: Log in" gives "Feature__Log_in".
    return child.getDescription().getDisplayName().replaceAll("[^a-zA-Z0-9.-]", "_");
  }
  
  @Override
  protected void runChild(FeatureRunner child, RunNotifier notifier) {
    // Set-up runs for every feature, before the run ID is registered and the listener is attached.
    // Tear-down runs in reverse order once the feature has run.
    SuiteRunner.suiteRunnerSetup();
    BaseTest.baseTestClassSetup();
    
    String featureDescription = getFeatureDescription(child);
    SuiteRunner.registerRunID(featureDescription);
    
    CucumberTestListener cucumberListener = new CucumberTestListener(featureDescription);
    // The listener is attached only for this feature's run and removed afterwards, so the next
    // feature's events reach only its own listener.
    notifier.addListener(cucumberListener);
    
    child.run(notifier);
    notifier.removeListener(cucumberListener);
    
    BaseTest.baseTestClassTearDown();
    SuiteRunner.suiteRunnerTearDown();
  }

}
