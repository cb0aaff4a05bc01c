/*
 * Runs the suite's classes under one shared report. Before any child runs, it loads the config,
 * installs a SuiteReportGenerator and starts a run record, and after the run it writes the report.
 */
package uk.gov.alleza.virtuoso.framework.runner;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.Suite;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.RunnerBuilder;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;
import uk.gov.alleza.virtuoso.framework.ExecutionContextActions;
import uk.gov.alleza.virtuoso.framework.report.SuiteReportGenerator;

/**
 * JUnit suite runner whose classes are reported together, in one report named after the suite class.
 */
public class SuiteRunner extends Suite {

  public SuiteRunner(Class<?> klass, RunnerBuilder builder) throws InitializationError {
    super(klass, builder);
  }

  @Override
  public void run(RunNotifier notifier) {
    suiteRunnerSetup();
    // The run ID is the suite class's simple name, so a.b.SmokeSuite gives SmokeSuite;
    // registerRunID needs the generator that was set just before.
    registerRunID(getTestClass().getJavaClass().getSimpleName());
    try {
      super.run(notifier);
    } finally {
      // Inside finally, so the report is written even when the run throws; the generator is then
      // cleared, so a later run must set one up again.
      suiteRunnerTearDown();
    }
  }

  public static void suiteRunnerSetup() {
    ExecutionContextActions.loadConfigData();
    ExecutionContext.getInstance().setReportGenerator(new SuiteReportGenerator());
    ExecutionContext.getInstance().setReportingFromSuite(true);
  }

  public static void registerRunID(String runID) {
    ExecutionContext.getInstance().setRunID(runID);
    ExecutionContext.getInstance().getReportGenerator().startRunRecord(runID);
  }

  public static void suiteRunnerTearDown() {
    ExecutionContext.getInstance().getReportGenerator().outputReport();
    ExecutionContext.getInstance().setReportGenerator(null);
  }
}
