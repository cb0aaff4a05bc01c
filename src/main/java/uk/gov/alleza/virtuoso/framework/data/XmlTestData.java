/*
 * Parses the XML file, picks the test's node by XPath, and flattens the leaf elements under its
 * InputValues and ExpectedResults children into two insertion-ordered maps keyed by element path.
 * Lookups join key and subkeys the same way and throw KeyNotFoundException for any name that is
 * absent. Other test data can be merged in with add, and its values replace any with the same key.
 */
package uk.gov.alleza.virtuoso.framework.data;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

import uk.gov.alleza.virtuoso.framework.exception.KeyNotFoundException;

/**
 * Test data read from an XML file. The test's node holds InputValues and ExpectedResults, whose nested
 * elements are the values: a value's key is its element path below them, joined with the hierarchy separator.
 */
public class XmlTestData extends TestData {

	private static final String INPUT_VALUES = "InputValues";
	private static final String EXPECTED_RESULTS = "ExpectedResults";

	private final Map<String, String> inputValues = new LinkedHashMap<String, String>();
	private final Map<String, String> expectedResults = new LinkedHashMap<String, String>();

	/**
	 * @param file the XML file
	 * @param key when not null, the test's node is the element below the root whose attribute key has the value
	 * @param value the value of that attribute
	 */
	public XmlTestData(File file, String key, String value) {
		load(file, null, key == null ? "/*" : String.format("/*/*[@%s='%s']", key, value));
	}

	@Override
	protected void load(File file, String modulePath, String xPathBase) {
		Node node;
		try {
			// Evaluating as NODE gives the first match in document order, or null when nothing
			// matches; parse and XPath errors both become IllegalArgumentException.
			node = (Node) XPathFactory.newInstance().newXPath().evaluate(modulePath == null ? xPathBase : xPathBase + "/" + modulePath,
					DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file), XPathConstants.NODE);
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot read test data file " + file, e);
		}
		if (node == null) {
			throw new KeyNotFoundException(xPathBase + " not found in " + file);
		}
		// Only direct children are examined and other names are skipped; repeated InputValues or
		// ExpectedResults blocks feed the same map.
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (INPUT_VALUES.equals(child.getNodeName())) {
				collect(child, null, inputValues);
			} else if (EXPECTED_RESULTS.equals(child.getNodeName())) {
				collect(child, null, expectedResults);
			}
		}
		filePaths.add(file.getPath());
	}

	private static void collect(Node parent, String prefix, Map<String, String> values) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			// An element is a leaf when the recursion added no entries, and it is stored under its
			// path with trimmed text: <User><Name> Ann </Name></User> under InputValues gives
			// User, separator, Name mapped to Ann, and an empty element gives an empty string.
			String key = (prefix == null) ? child.getNodeName() : prefix + HIERARCHY_SEPARATOR + child.getNodeName();
			int before = values.size();
			collect(child, key, values);
			if (values.size() == before) {
				values.put(key, child.getTextContent().trim());
			}
		}
	}

	private static String get(Map<String, String> values, String label, String key, String... subkeys) {
		String name = (subkeys.length == 0) ? key : key + HIERARCHY_SEPARATOR + String.join(HIERARCHY_SEPARATOR, subkeys);
		if (!values.containsKey(name)) {
			throw new KeyNotFoundException(label + " " + name + " not found");
		}
		return values.get(name);
	}

	@Override
	public String getInputValue(String key, String... subkeys) {
		return get(inputValues, INPUT_VALUES, key, subkeys);
	}

	@Override
	public String getExpectedResult(String key, String... subkeys) {
		return get(expectedResults, EXPECTED_RESULTS, key, subkeys);
	}

	@Override
	public String[] getInputValueKeys() {
		return inputValues.keySet().toArray(new String[0]);
	}

	@Override
	public String[] getExpectedResultKeys() {
		return expectedResults.keySet().toArray(new String[0]);
	}

	@Override
	public void add(TestData newTestData) {
		super.add(newTestData);
		// The other data's keys are already full paths, so each is looked up without subkeys; an
		// equal key overwrites the value here but keeps its original position in the map.
		for (String key : newTestData.getInputValueKeys()) {
			inputValues.put(key, newTestData.getInputValue(key));
		}
		for (String key : newTestData.getExpectedResultKeys()) {
			expectedResults.put(key, newTestData.getExpectedResult(key));
		}
	}
}
