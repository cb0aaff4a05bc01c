/*
 * Collects test run details in memory for one run. It writes them through a writer chosen by the
 * run id, but only when the report is output.
 */
package uk.gov.alleza.virtuoso.framework.report;

import java.util.LinkedList;
import java.util.List;

import uk.gov.alleza.virtuoso.framework.report.writer.ReportWriterFactory;
import uk.gov.alleza.virtuoso.framework.report.writer.ReportWriterInterface;

public class SuiteReportGenerator implements BaseReportGenerator
{
  private String runID;
  
  private ReportWriterInterface reportWriter;

  private List<TestRunDetails> testResults;
  

  @Override
  public void startRunRecord(String id)
  {
    this.runID = id;
    testResults = new LinkedList<TestRunDetails>();
    reportWriter = ReportWriterFactory.getWriter(runID);
  }

  @Override
  public void addResult(TestRunDetails currentTestResult)
  {
    testResults.add(currentTestResult);
  }

  @Override
  public void outputReport()
  {
    // Results are written in the order they were added, since the list is a LinkedList.
    for(TestRunDetails testResult : testResults)
    {
      reportWriter.appendToReport(testResult);
    }
    
    // finalise runs once, after every stored result has been appended.
    reportWriter.finalise();
  }
}
