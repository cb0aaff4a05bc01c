/*
 * Checks that a BaseInspector built from a regular expression opens a file by URI and that its
 * Reader returns only matching lines, skipping the rest. readGroups gives the whole line followed
 * by each captured group, and both read methods return null once the file ends.
 */
package uk.gov.alleza.virtuoso.framework.inspector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BaseInspectorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsTheMatchingLinesAndTheirGroupsUntilTheEnd() throws Exception {
        File log = folder.newFile("server.log");
        // "starting" and "noise" do not match the pattern, so the reader passes over them.
        Files.write(log.toPath(), "starting\nuser=alice id=7\nnoise\nuser=bob id=12\nuser=carol id=3\n".getBytes());

        BaseInspector.Reader reader = new BaseInspector("user=(\\w+) id=(\\d+)").openFile(log.toURI());
        assertEquals("user=alice id=7", reader.readLine());
        // Element 0 is the whole matching line, then group 1 (bob) and group 2 (12).
        assertArrayEquals(new String[] { "user=bob id=12", "bob", "12" }, reader.readGroups());
        assertEquals("user=carol id=3", reader.readLine());
        assertNull(reader.readLine());
        assertNull(reader.readGroups());
        reader.close();
    }
}
