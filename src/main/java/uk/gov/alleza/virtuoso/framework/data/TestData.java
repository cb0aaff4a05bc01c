package uk.gov.alleza.virtuoso.framework.data;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;

/**
 * An abstract class provides the basis for various forms of test data, e.g. file or database.  
 * 
 * <p>TestData may supply instances of itself with input values and/or 
 * expected results for the test under execution.  
 */
public abstract class TestData implements TestDataInterface {

	/**
	 * Read once, when the class is first loaded. The execution context and its config must
	 * therefore exist before any TestData subclass is touched, and later config changes are not
	 * seen.
	 */
	protected static final String HIERARCHY_SEPARATOR = ExecutionContext.getInstance().getConfigData().getProperty("Data", "HierarchySeparator");

	/**
	 * A list of data files (used to load multiple data files per instance of TestData).  
	 */
	protected List<String> filePaths = new LinkedList<String>();

	/**
	 * Load data from a data file.
	 * @param file the file to load
	 * @param modulePath the module path within the data
	 * @param xPathBase the base path used to locate the data
	 */
	protected abstract void load(File file, String modulePath, String xPathBase);


	/**
	 * Input values are used to populate the form when performing 
	 * a test. Input values may be 
	 * provided from within the code, a data file or database, etc.
	 */
	public abstract String getInputValue(String key, String... subkeys);

	/**
	 * Expected results may be checked, typically at the end of a 
	 * test. The way
	 * an expected result is referenced is very much up to the 
	 * implementation.
	 */
	public abstract String getExpectedResult(String key, String... subkeys);

	public abstract String[] getInputValueKeys();

	public abstract String[] getExpectedResultKeys();

	/**
	 * Typed getters parse the raw string. Boolean.parseBoolean gives false for null or any text
	 * other than "true" in any case. The numeric parsers throw NumberFormatException on null,
	 * empty or out-of-range text, e.g. "300" as a byte.
	 */
	public final boolean getBooleanExpectedResult(String key, String... subkeys) {
		return Boolean.parseBoolean(getExpectedResult(key, subkeys));
	}

	public final byte getByteExpectedResult(String key, String... subkeys) {
		return Byte.parseByte(getExpectedResult(key, subkeys));
	}

	public final double getDoubleExpectedResult(String key, String... subkeys) {
		return Double.parseDouble(getExpectedResult(key, subkeys));
	}

	public final float getFloatExpectedResult(String key, String... subkeys) {
		return Float.parseFloat(getExpectedResult(key, subkeys));
	}

	public final int getIntExpectedResult(String key, String... subkeys) {
		return Integer.parseInt(getExpectedResult(key, subkeys));
	}

	public final long getLongExpectedResult(String key, String... subkeys) {
		return Long.parseLong(getExpectedResult(key, subkeys));
	}

	public final short getShortExpectedResult(String key, String... subkeys) {
		return Short.parseShort(getExpectedResult(key, subkeys));
	}

	/**
	 * Same parsing rules as the expected-result getters, applied to input values.
	 */
	public final boolean getBooleanInputValue(String key, String... subkeys) {
		return Boolean.parseBoolean(getInputValue(key, subkeys));
	}

	public final byte getByteInputValue(String key, String... subkeys) {
		return Byte.parseByte(getInputValue(key, subkeys));
	}

	public final double getDoubleInputValue(String key, String... subkeys) {
		return Double.parseDouble(getInputValue(key, subkeys));
	}

	public final float getFloatInputValue(String key, String... subkeys) {
		return Float.parseFloat(getInputValue(key, subkeys));
	}

	public final int getIntInputValue(String key, String... subkeys) {
		return Integer.parseInt(getInputValue(key, subkeys));
	}

	public final long getLongInputValue(String key, String... subkeys) {
		return Long.parseLong(getInputValue(key, subkeys));
	}

	public final short getShortInputValue(String key, String... subkeys) {
		return Short.parseShort(getInputValue(key, subkeys));
	}

	/**
	 * Prints the loaded file paths, then each label followed by its value text, one per line. The
	 * caller supplies the value text already formatted.
	 */
	public String toString(String inputValuesLabel, String inputValues, String expectedResultsLabel, String expectedValues) {	
		StringBuffer buffer = new StringBuffer();
		buffer.append("Test Data Files");
		buffer.append('\n');
		buffer.append(filePaths);
		buffer.append('\n');
		buffer.append(inputValuesLabel);
		buffer.append('\n');
		buffer.append(inputValues);
		buffer.append('\n');
		buffer.append(expectedResultsLabel);
		buffer.append('\n');
		buffer.append(expectedValues);
		return buffer.toString();
	}

	/**
	 * Add data from the new TestData object to this TestData object
	 * @param newTestData The TestData object to load data from
	 */
	public void add(TestData newTestData) {
		// Only the file path list is merged here; no input values or expected results are copied
		// by this method.
		filePaths.addAll(newTestData.filePaths);
	}

}
