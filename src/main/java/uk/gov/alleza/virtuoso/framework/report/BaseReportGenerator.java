/*
 * Defines a report lifecycle: start a run by id, add each test's details, then output the report.
 */
package uk.gov.alleza.virtuoso.framework.report;

public interface BaseReportGenerator
{
  void startRunRecord(String runId);
  void addResult(TestRunDetails results);
  void outputReport();  
}
