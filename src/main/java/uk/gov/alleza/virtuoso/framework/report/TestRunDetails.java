/*
 * Holds one test run's id, start and end times in epoch milliseconds, outcome and final tracer.
 */
package uk.gov.alleza.virtuoso.framework.report;

import uk.gov.alleza.virtuoso.framework.tracer.BaseTracer;

public class TestRunDetails
{
  String id;
  long startTimestamp;
  long endTimestamp;
  TestResult result;
  
  BaseTracer tracer;


  public TestRunDetails(String id)
  {
    this.id = id;
    // The start time is stamped at construction, and the outcome stays PASS until setResult
    // changes it.
    this.startTimestamp = System.currentTimeMillis();
    endTimestamp = 0;
    result = TestResult.PASS;
    this.tracer = null;
  }

  
  public void setResult(TestResult result)
  {
    this.result = result;
  }


  public void setFinalTestTrace(BaseTracer tracer)
  {
    this.tracer = tracer;
    // The end time is stamped here, so it stays 0 until the final trace is set; end minus start
    // gives a duration only after this call.
    this.endTimestamp = System.currentTimeMillis();
  }


  public String getId()
  {
    return id;
  }


  public void setId(String id)
  {
    this.id = id;
  }


  public long getStartTime()
  {
    return startTimestamp;
  }


  public long getEndTime()
  {
    return endTimestamp;
  }


  public BaseTracer getTracer()
  {
    return tracer;
  }
  
  public String getTestResult()
  {
    // Returns the constant's name, for example "FAILURE"; if setResult was given null, this throws
    // NullPointerException.
    return result.toString();
  }
}
