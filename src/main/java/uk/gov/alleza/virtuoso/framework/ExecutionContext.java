/*
 * Holds one shared, lazily created ExecutionContext whose getter and setter pairs carry the
 * per-session objects (configuration, report generator, pilot, tracer, screen recorder, test data,
 * run ID, run details, assertor), so any framework code can reach them through getInstance().
 * Nothing is injected: each field keeps its default until a caller sets it, so setup code must run
 * the setters before other code reads them, and a later set simply replaces the earlier value.
 */
package uk.gov.alleza.virtuoso.framework;

import org.monte.screenrecorder.ScreenRecorder;

import uk.gov.alleza.virtuoso.framework.assertor.Assertor;
import uk.gov.alleza.virtuoso.framework.config.ConfigData;
import uk.gov.alleza.virtuoso.framework.data.TestData;
import uk.gov.alleza.virtuoso.framework.pilot.Pilot;
import uk.gov.alleza.virtuoso.framework.report.BaseReportGenerator;
import uk.gov.alleza.virtuoso.framework.report.TestRunDetails;
import uk.gov.alleza.virtuoso.framework.tracer.BaseTracer;

/**
 * The ExecutionContext is a singleton object that is populated with session
 * specific data elements. It makes this information accessible throughout the
 * Virtuoso framework. Only one instance of this object should exist, but it is
 * not intended to be shared between different browser sessions or threads.
 */
public final class ExecutionContext
{

    // Singleton pattern?? Only one per browser/test-script.
    static private ExecutionContext singleton = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call; no
     * method here clears it, so values set on it last as long as the class stays loaded.
     */
    static public ExecutionContext getInstance()
    {
        if ( singleton == null )
            singleton = new ExecutionContext();

        return singleton;
    }

    /**
     * Private, so getInstance() is the only way to obtain an instance.
     */
    private ExecutionContext()
    {
    }
    
    /**
     * Null until setConfigData is called, so getConfigData returns null before then.
     */
    private ConfigData configData = null;

    public ConfigData getConfigData()
    {
        return configData;
    }

    public void setConfigData( ConfigData configData )
    {
        this.configData = configData;
    }

    private BaseReportGenerator reportGenerator = null;

    public BaseReportGenerator getReportGenerator()
    {
        return reportGenerator;
    }

    public void setReportGenerator( BaseReportGenerator reportGenerator )
    {
        this.reportGenerator = reportGenerator;
    }

    private Pilot pilot = null;

    public Pilot getPilot()
    {
        return pilot;
    }

    public void setPilot( Pilot pilot )
    {
        this.pilot = pilot;
    }

    private BaseTracer tracer = null;
    private ScreenRecorder screenRecorder = null;
    
    public ScreenRecorder getScreenRecorder()
    {
        return screenRecorder;
    }

    public void setScreenRecorder( ScreenRecorder screenRecorder )
    {
        this.screenRecorder = screenRecorder;
    }

    public BaseTracer getTracer()
    {
        return tracer;
    }

    public void setTracer( BaseTracer tracer )
    {
        this.tracer = tracer;
    }

    private TestData testData = null;

    public TestData getTestData()
    {
        return testData;
    }

    public void setTestData( TestData testData )
    {
        this.testData = testData;
    }

    /**
     * Stays null until setRunID is called; the value is stored and returned as given, with no
     * checks.
     */
    private String runID = null;

    public String getRunID()
    {
        return runID;
    }

    public void setRunID( String runID )
    {
        this.runID = runID;
    }

    private TestRunDetails testRunDetails = null;
    public TestRunDetails getTestRunDetails() {
        return testRunDetails;
    }
    
    public void setTestRunDetails(TestRunDetails testRunDetails) {
        this.testRunDetails = testRunDetails;
    }
    
    /**
     * The other fields start as null, but this flag starts as true and changes only through
     * setReportingFromSuite.
     */
    private boolean reportingFromSuite = true;
    public boolean getReportingFromSuite(){
        return reportingFromSuite;
    }
    
    public void setReportingFromSuite(boolean val){
        this.reportingFromSuite = val;
    }
    
    private Assertor assertor = null;
    public Assertor getAssertor() {
        return assertor;
    }
    
    public void setAssertor(Assertor assertor) {
        this.assertor = assertor;
    }
}
