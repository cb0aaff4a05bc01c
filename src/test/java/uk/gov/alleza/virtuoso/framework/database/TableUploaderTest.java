/*
 * Exercises TableUploader against an H2 in-memory database named "uploads", through a subclass
 * that passes the H2 driver and URL to both of its constructors. A separate keeper connection
 * creates the LOADER user and the PEOPLE table, counts rows for the assertions, and drops the
 * table afterwards. The tests load CSV resources with and without a header, delete with and
 * without a condition, truncate, and check that a bad row is skipped only when errors are ignored.
 */
package uk.gov.alleza.virtuoso.framework.database;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import uk.gov.alleza.virtuoso.framework.ExecutionContextActions;

public class TableUploaderTest {

    private static final String URL = "jdbc:h2:mem:uploads";

    /**
     * Supplies the H2 driver class and the shared URL to the two TableUploader constructors, one
     * with explicit credentials and one without.
     */
    static class H2TableUploader extends TableUploader {
        H2TableUploader(String user, String password) throws ClassNotFoundException, SQLException {
            super("org.h2.Driver", URL, user, password);
        }

        H2TableUploader() throws ClassNotFoundException, SQLException {
            super("org.h2.Driver", URL);
        }
    }

    private Connection keeper;
    private TableUploader uploader;

    @Before
    public void createTable() throws Exception {
        ExecutionContextActions.loadConfigData();
        keeper = DriverManager.getConnection(URL);
        // IF NOT EXISTS lets setup run again when the in-memory database still holds the user from
        // an earlier test.
        keeper.createStatement().execute("CREATE USER IF NOT EXISTS LOADER PASSWORD 'secret' ADMIN");
        keeper.createStatement().execute("CREATE TABLE PUBLIC.PEOPLE (ID INT PRIMARY KEY, NAME VARCHAR(20))");
        uploader = new H2TableUploader("LOADER", "secret");
    }

    @After
    public void dropTable() throws Exception {
        // The uploader closes before the table is dropped and the keeper closed.
        uploader.close();
        keeper.createStatement().execute("DROP TABLE PEOPLE");
        keeper.close();
    }

    private int count(String where) throws SQLException {
        // The condition is spliced into the SQL as given; callers pass fixed text. COUNT(*) always
        // yields one row, so next() is not checked.
        try (Statement stmt = keeper.createStatement(); ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM PEOPLE WHERE " + where)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void loadsCsvWithAndWithoutAHeaderThenDeletesAndTruncates() throws Exception {
        // The third argument true skips the header line and the fourth, false, does not ignore
        // errors; the return value is the number of rows loaded.
        assertEquals(2, uploader.load("people.csv", "PEOPLE", true, false));
        assertEquals(2, new H2TableUploader().load("people-noheader.csv", "PEOPLE", false, false));
        assertEquals(1, count("ID = 4 AND NAME = 'Edsger'"));

        // Of the four rows then in the table, only one matches, and delete returns that count.
        assertEquals(1, uploader.delete("PEOPLE", "NAME LIKE 'A%' AND ID > 1"));
        assertEquals(3, count("1 = 1"));
        // With no condition every remaining row goes: 3.
        assertEquals(3, uploader.delete("PEOPLE"));
        uploader.load("people.csv", "PEOPLE", true, false);
        uploader.truncate("PEOPLE");
        assertEquals(0, count("1 = 1"));
    }

    @Test
    public void aBadRowIsSkippedOnlyWhenErrorsAreIgnored() throws Exception {
        // With errors ignored, the bad row is skipped and the two good rows, IDs 5 and 7, are
        // loaded.
        assertEquals(2, uploader.load("people-bad.csv", "PEOPLE", true, true));
        assertEquals(2, count("ID IN (5, 7)"));

        uploader.delete("PEOPLE");
        try {
            uploader.load("people-bad.csv", "PEOPLE", true, false);
            throw new AssertionError("the bad row was not refused");
        } catch (SQLException expected) {
        }
        // Without ignoring errors the load throws, yet one row remains, so a row inserted before
        // the failure is kept.
        assertEquals(1, count("1 = 1"));
    }
}
