/*
 * Ties JUnit's lifecycle to ExecutionContextActions. The class rule runs once per test class: it
 * loads the config and, when no report generator is in the context yet, creates one and registers
 * a run ID named after the class; when the class ends, it tears the suite down so the class still
 * gets a report of its own. Before each test method the context is set up afresh (tracer, run
 * details, data, assertor, and the optional pilot and recorder). After each method the pilot and
 * the recorder are released.
 */
package uk.gov.alleza.virtuoso.framework.test;

import java.io.FileNotFoundException;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.rules.TestName;
import org.junit.rules.TestRule;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;
import uk.gov.alleza.virtuoso.framework.ExecutionContextActions;
import uk.gov.alleza.virtuoso.framework.report.SuiteReportGenerator;
import uk.gov.alleza.virtuoso.framework.runner.SuiteRunner;

/**
 * The base class of JUnit tests: each test is traced and its result reported, with the tests of its suite,
 * or in a report of its own class when it is run outside a suite.
 */
public abstract class BaseTest {

    @ClassRule
    public static final TestRule baseTestClassRule = new TestWatcher() {
        @Override
        protected void starting(Description description) {
            baseTestClassSetup();
            // The flag is false when baseTestClassSetup has just made the generator itself; a run
            // started by a suite keeps the suite's run ID.
            if (!ExecutionContext.getInstance().getReportingFromSuite()) {
                SuiteRunner.registerRunID(description.getTestClass().getSimpleName());
            }
        }

        @Override
        protected void finished(Description description) {
            baseTestClassTearDown();
        }
    };

    @Rule
    public TestName testName = new TestName();

    @Rule
    public BaseTestWatcher baseTestWatcher = new BaseTestWatcher();

    /**
     * Passed to onTestMethodSetup to pick a node in the class's XML test data; null for both when
     * a subclass needs none.
     */
    protected String key;
    protected String value;

    public BaseTest(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static void baseTestClassSetup() {
        ExecutionContextActions.loadConfigData();
        ExecutionContext context = ExecutionContext.getInstance();
        if (context.getReportGenerator() == null) {
            context.setReportingFromSuite(false);
            context.setReportGenerator(new SuiteReportGenerator());
        }
    }

    public static void baseTestClassTearDown() {
        if (!ExecutionContext.getInstance().getReportingFromSuite()) {
            SuiteRunner.suiteRunnerTearDown();
        }
    }

    @Before
    public void baseTestSetup() {
        // The simple class name and the method name give an ID such as
        // "HostTest.readsTheRoutingTable" and a data file "HostTest.xml" in the configured
        // Data.Dir.
        ExecutionContextActions.onTestMethodSetup(getClass().getSimpleName(), testName.getMethodName(), key, value);
    }

    @After
    public void baseTestTearDown() {
        // Both calls do nothing when their object is absent, so this is safe after a setup that
        // started neither.
        ExecutionContextActions.quitPilot();
        ExecutionContextActions.stopScreenRecorder();
    }

    /**
     * The caller owns the stream and must close it; an existing file of the same name is
     * overwritten, and the results directory is created first when missing.
     */
    public PrintStream openResultsFile(String suffix, String ext) {
        try {
            return new PrintStream(ExecutionContextActions.getResultsFile(suffix, ext));
        }
        catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
