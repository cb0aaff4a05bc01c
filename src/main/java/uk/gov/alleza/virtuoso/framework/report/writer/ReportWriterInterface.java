/*
 * Contract for report writers: append each test run's details, then finalise the report.
 */
package uk.gov.alleza.virtuoso.framework.report.writer;

import uk.gov.alleza.virtuoso.framework.report.TestRunDetails;

public interface ReportWriterInterface {

	public void appendToReport(TestRunDetails testResult);
	
	public void finalise();
}
