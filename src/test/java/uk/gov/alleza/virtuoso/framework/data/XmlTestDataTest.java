/*
 * Checks the XML-backed TestData that BaseTest selects with the key "country" and value "uk",
 * reached through the ExecutionContext singleton. The tests cover nested lookups given as separate
 * parts or as a dotted path, typed expected results, the order of keys, refusal of an unknown key,
 * and merging another file in with add.
 */
package uk.gov.alleza.virtuoso.framework.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;
import uk.gov.alleza.virtuoso.framework.exception.KeyNotFoundException;
import uk.gov.alleza.virtuoso.framework.test.BaseTest;

public class XmlTestDataTest extends BaseTest {

    public XmlTestDataTest() {
        // The tests expect this key and value pair to decide which data node the context's
        // TestData holds.
        super("country", "uk");
    }

    private TestData data() {
        return ExecutionContext.getInstance().getTestData();
    }

    @Test
    public void readsTheNestedValuesOfTheNodeOfItsKeyAndValue() {
        assertEquals("Ada", data().getInputValue("Name"));
        // A nested value can be addressed by separate path parts here or by one dotted key on the
        // next line.
        assertEquals("London", data().getInputValue("Address", "Town"));
        assertEquals("N1 9GU", data().getInputValue("Address.Postcode"));
        assertEquals(36, data().getIntExpectedResult("Age"));
        assertTrue(data().getBooleanExpectedResult("Active"));
        // Nested keys come back flattened into dotted paths, in the order they are asserted here.
        assertArrayEquals(new String[] { "Name", "Address.Town", "Address.Postcode" }, data().getInputValueKeys());
        assertArrayEquals(new String[] { "Age", "Active" }, data().getExpectedResultKeys());
    }

    @Test(expected = KeyNotFoundException.class)
    public void aKeyThatIsNotInTheDataIsRefused() {
        data().getInputValue("Address", "Country");
    }

    @Test
    public void addTakesInTheValuesAndFilesOfAnotherDataSet() {
        TestData data = data();
        // After add, Name takes the added file's value while Town keeps the original, so on a
        // clash the added data wins and other keys stay.
        data.add(new XmlTestData(new File("src/test/resources/data/Extra.xml"), null, null));

        assertEquals("020 7946 0000", data.getInputValue("Phone"));
        assertEquals("Ada Lovelace", data.getInputValue("Name"));
        assertEquals("London", data.getInputValue("Address", "Town"));
        assertEquals(9.5, data.getDoubleExpectedResult("Score"), 0.0);
        // The description names the files the data came from, including the added one.
        assertTrue(data.toString("in", "", "out", "").contains("Extra.xml"));
    }
}
