/*
 * Compares two in-memory H2 databases with BaseDatabase.compareFullDatabase and checks the
 * difference text it returns, where an empty string means no difference. Before each test, the
 * shared config is swapped for virtuoso.properties plus a temporary file naming the H2 driver.
 * Admin connections then build the LEFTU and RIGHTU schemas, and the two compared connections are
 * opened through connectToDatabase with indexes 1 and 2. After each test, all four connections are
 * closed and the saved config is put back. Most tests pass a TestData node picked by name from
 * BaseDatabaseTest.xml.
 */
package uk.gov.alleza.virtuoso.framework.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;
import uk.gov.alleza.virtuoso.framework.config.ConfigData;
import uk.gov.alleza.virtuoso.framework.config.PropertiesConfigData;
import uk.gov.alleza.virtuoso.framework.data.TestData;
import uk.gov.alleza.virtuoso.framework.data.XmlTestData;
import uk.gov.alleza.virtuoso.framework.test.BaseTest;

public class BaseDatabaseTest extends BaseTest {

    /**
     * Set against the right schema, PEOPLE differs only in UPDATED, ONLYLEFT exists only here,
     * COLS has one column fewer, ROWCOUNT one row more, and NULLS holds NULL where the right holds
     * 'Ada'.
     */
    private static final String[] LEFT_SCHEMA = {
        "CREATE USER LEFTU PASSWORD 'left' ADMIN", "CREATE SCHEMA LEFTU AUTHORIZATION LEFTU",
        "CREATE TABLE LEFTU.PEOPLE (ID INT PRIMARY KEY, NAME VARCHAR(20), UPDATED VARCHAR(20))",
        "INSERT INTO LEFTU.PEOPLE VALUES (1, 'Ada', 'monday'), (2, 'Alan', 'monday')",
        "CREATE TABLE LEFTU.ONLYLEFT (ID INT PRIMARY KEY)", "CREATE TABLE LEFTU.COLS (ID INT PRIMARY KEY)",
        "CREATE TABLE LEFTU.ROWCOUNT (ID INT PRIMARY KEY)", "INSERT INTO LEFTU.ROWCOUNT VALUES (1), (2)",
        "CREATE TABLE LEFTU.NULLS (ID INT PRIMARY KEY, NAME VARCHAR(20))", "INSERT INTO LEFTU.NULLS VALUES (1, NULL)" };

    private static final String[] RIGHT_SCHEMA = {
        "CREATE USER RIGHTU PASSWORD 'right' ADMIN", "CREATE SCHEMA RIGHTU AUTHORIZATION RIGHTU",
        "CREATE TABLE RIGHTU.PEOPLE (ID INT PRIMARY KEY, NAME VARCHAR(20), UPDATED VARCHAR(20))",
        "INSERT INTO RIGHTU.PEOPLE VALUES (1, 'Ada', 'tuesday'), (2, 'Alan', 'tuesday')",
        "CREATE TABLE RIGHTU.COLS (ID INT PRIMARY KEY, EXTRA INT)",
        "CREATE TABLE RIGHTU.ROWCOUNT (ID INT PRIMARY KEY)", "INSERT INTO RIGHTU.ROWCOUNT VALUES (1)",
        "CREATE TABLE RIGHTU.NULLS (ID INT PRIMARY KEY, NAME VARCHAR(20))", "INSERT INTO RIGHTU.NULLS VALUES (1, 'Ada')" };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ConfigData original;
    private Connection adminLeft;
    private Connection adminRight;
    private Connection left;
    private Connection right;

    public BaseDatabaseTest() {
        super(null, null);
    }

    @Before
    public void connect() throws Exception {
        ExecutionContext context = ExecutionContext.getInstance();
        // Lives in the TemporaryFolder, which the rule removes after the test.
        File h2 = folder.newFile("h2.properties");
        Files.write(h2.toPath(), "Database.Driver = org.h2.Driver\n".getBytes());
        // ExecutionContext is a shared singleton, so the previous config is kept for disconnect to
        // restore.
        original = context.getConfigData();
        context.setConfigData(new PropertiesConfigData(Arrays.asList("virtuoso.properties", h2.getPath())));

        // The admin connections stay open for the whole test, since an H2 in-memory database is
        // dropped when its last connection closes.
        adminLeft = create("compare", LEFT_SCHEMA);
        adminRight = create("compare2", RIGHT_SCHEMA);
        // Opened only after both schemas exist; these two connections are what every comparison
        // reads.
        left = BaseDatabase.connectToDatabase(context.getTestData(), 1);
        right = BaseDatabase.connectToDatabase(context.getTestData(), 2);
    }

    @After
    public void disconnect() throws Exception {
        left.close();
        right.close();
        // Admin connections close last, after the compared ones.
        adminLeft.close();
        adminRight.close();
        ExecutionContext.getInstance().setConfigData(original);
    }

    private static Connection create(String database, String[] schema) throws Exception {
        // The database part of the URL ("compare" or "compare2") picks which in-memory database is
        // created; sa with an empty password is H2's default admin login.
        Connection admin = DriverManager.getConnection("jdbc:h2:mem:@localhost:1521:" + database, "sa", "");
        try (Statement stmt = admin.createStatement()) {
            for (String sql : schema) {
                stmt.execute(sql);
            }
        }
        return admin;
    }

    private String compare(String name) {
        // The name selects which node of BaseDatabaseTest.xml drives the comparison.
        TestData data = new XmlTestData(new File("src/test/resources/data/BaseDatabaseTest.xml"), "name", name);
        return BaseDatabase.compareFullDatabase(left, right, data);
    }

    @Test
    public void equalSchemasLeavingOutTheNamedColumnsCompareEqual() {
        // Uses the context's default test data; the empty result shows that, under it, the
        // differing UPDATED values and the extra left table produce no report.
        assertEquals("", BaseDatabase.compareFullDatabase(left, right, ExecutionContext.getInstance().getTestData()));
    }

    @Test
    public void reportsAMissingTable() {
        assertEquals("2<<Left, Right>>1 Expecting: 2", compare("missing"));
    }

    @Test
    public void reportsDifferentColumnAndRowCounts() {
        String result = compare("differences");
        // Worked numbers: COLS has 1 column on the left and 2 on the right (EXTRA); ROWCOUNT has 2
        // rows on the left and 1 on the right.
        assertTrue(result, result.contains("Table COLS structure does not match, Number Of Columns. 1 <<Left, Right >>2"));
        assertTrue(result, result.contains("Table ROWCOUNT structure does not match, Number Of Rows. 2 <<Left, Right >>1"));
    }

    @Test
    public void reportsAValueThatDiffers() {
        assertEquals("Comparison failure of monday <<Left, Right>> tuesday", compare("values"));
        // A SQL NULL is written as the text "null" in the message.
        assertEquals("Comparison failure of null <<Left, Right>> Ada", compare("nulls"));
    }

    @Test
    public void reportsATableThatTheRightConnectionCannotQuery() throws Exception {
        // Logged in as RIGHTU without naming a schema, this connection's default schema does not
        // hold PEOPLE; the test expects the query error to be reported in the result, not thrown.
        try (Connection publicSchema = DriverManager.getConnection("jdbc:h2:mem:@localhost:1521:compare2", "RIGHTU", "right")) {
            String result = BaseDatabase.compareFullDatabase(left, publicSchema, ExecutionContext.getInstance().getTestData());
            assertTrue(result, result.contains("Table \"PEOPLE\" not found"));
        }
    }
}
