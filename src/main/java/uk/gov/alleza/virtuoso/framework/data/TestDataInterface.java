package uk.gov.alleza.virtuoso.framework.data;

/**
 * Each value is looked up by a key plus optional subkeys. The typed getters convert the results of
 * those same string lookups.
 */
public interface TestDataInterface {

	/**
	 * Input values are used to populate the form when performing
	 * a test.
	 * 
	 * Input values may be
	 * provided from within the code, a data file or database, etc.
	 */
	String getInputValue(String key, String... subkeys);
	
	/**
	 * Expected results may be checked, typically at the end of a 
	 * test. The way
	 * an expected result is referenced is very much up to the 
	 * implementation.
	 */
	String getExpectedResult(String key, String... subkeys);
	
	/**
	 * Get all the keys (input values)
	 */
	String[] getInputValueKeys();
	
	/**
	 * Get all the keys (expected results)
	 */
	String[] getExpectedResultKeys();
	
	/**
	 * Type safe expected value methods.
	 */
	boolean getBooleanExpectedResult(String key, String... subkeys);
	
	/**
	 * TestData implements these as final parsers of getExpectedResult. A missing or malformed
	 * value raises a parse exception, except for boolean, which yields false.
	 */
	byte getByteExpectedResult(String key, String... subkeys);
	
	double getDoubleExpectedResult(String key, String... subkeys);
	
	float getFloatExpectedResult(String key, String... subkeys);
	
	int getIntExpectedResult(String key, String... subkeys);
	
	long getLongExpectedResult(String key, String... subkeys);
	
	short getShortExpectedResult(String key, String... subkeys);
	
	/**
	 * Type safe input value methods.
	 */
	boolean getBooleanInputValue(String key, String... subkeys);
	
	byte getByteInputValue(String key, String... subkeys);
	
	double getDoubleInputValue(String key, String... subkeys);
	
	float getFloatInputValue(String key, String... subkeys);
	
	int getIntInputValue(String key, String... subkeys);
	
	long getLongInputValue(String key, String... subkeys);
	
	short getShortInputValue(String key, String... subkeys);
	
	/**
	 * Labels and value text come from the caller, so any implementation can reuse this layout.
	 */
	String toString(String inputValuesLabel, String inputValues, String expectedResultsLabel, String expectedValues);
	
	/**
	 * Add data from the new TestData object to this TestData object
	 * @param newTestData The TestData object to load data from
	 */
	void add(TestData newTestData);
}
