/*
 * Writes each given content to its own temporary file and loads the files in order, to check how
 * keys and subkeys are joined, which file wins for a shared key, and how the typed getters treat a
 * value that is not a number.
 */
package uk.gov.alleza.virtuoso.framework.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesConfigDataTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Paths are handed over in argument order, so the last content wins for any key that appears
     * more than once.
     */
    private ConfigData load(String... contents) throws Exception {
        String[] paths = new String[contents.length];
        for (int i = 0; i < contents.length; i++) {
            File file = folder.newFile();
            Files.write(file.toPath(), contents[i].getBytes());
            paths[i] = file.getPath();
        }
        return new PropertiesConfigData(Arrays.asList(paths));
    }

    @Test
    public void joinsHierarchicalKeysAndLetsALaterFileOverride() throws Exception {
        // Data.Dir appears in both files; the later value "second" must win.
        ConfigData config = load("Data.Dir = first\nResults.Dir = results\n", "Data.Dir = second\nExtra.Key.Name = added\n");

        assertEquals("second", config.getProperty("Data", "Dir"));
        assertEquals("results", config.getStringProperty("Results", "Dir"));
        assertEquals("added", config.getProperty("Extra", "Key", "Name"));
        // Joining "Extra", "Key", "Name" gives the same property as the full key "Extra.Key.Name",
        // which shows that the separator is a dot.
        assertEquals("added", config.getProperty("Extra.Key.Name"));
        assertNull(config.getProperty("Data", "Missing"));
        assertTrue(config.getKeys().containsAll(Arrays.asList("Data.Dir", "Results.Dir", "Extra.Key.Name")));
    }

    @Test
    public void typedGettersRejectABadValue() throws Exception {
        ConfigData config = load("Connectivity.Timeout = soon\nConnectivity.Retries = 3\n");

        assertEquals(3, config.getIntProperty("Connectivity", "Retries"));
        // "soon" is not a number, so this getter, given 7L, returns 7L, while getIntProperty
        // without a default throws.
        assertEquals(7L, config.getLongProperty(7L, "Connectivity", "Timeout"));
        try {
            config.getIntProperty("Connectivity", "Timeout");
            // Reached only if no exception was thrown; an AssertionError is not caught by the
            // NumberFormatException handler, so the test fails.
            throw new AssertionError("a bad value was read as a number");
        } catch (NumberFormatException expected) {
        }
    }
}
