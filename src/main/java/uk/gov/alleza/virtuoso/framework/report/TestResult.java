/*
 * Lists the four outcomes a test run can be recorded with; TestRunDetails starts each run at PASS.
 */
package uk.gov.alleza.virtuoso.framework.report;

public enum TestResult {
  PASS, IGNORED, FAILURE, ERROR;
}
