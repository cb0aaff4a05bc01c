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

    private static final String[] SCHEMA = {
        "CREATE USER LEFTU PASSWORD 'left' ADMIN", "CREATE USER RIGHTU PASSWORD 'right' ADMIN",
        "CREATE SCHEMA LEFTU AUTHORIZATION LEFTU", "CREATE SCHEMA RIGHTU AUTHORIZATION RIGHTU",
        "CREATE TABLE LEFTU.PEOPLE (ID INT PRIMARY KEY, NAME VARCHAR(20), UPDATED VARCHAR(20))",
        "CREATE TABLE RIGHTU.PEOPLE (ID INT PRIMARY KEY, NAME VARCHAR(20), UPDATED VARCHAR(20))",
        "INSERT INTO LEFTU.PEOPLE VALUES (1, 'Ada', 'monday'), (2, 'Alan', 'monday')",
        "INSERT INTO RIGHTU.PEOPLE VALUES (1, 'Ada', 'tuesday'), (2, 'Alan', 'tuesday')",
        "CREATE TABLE LEFTU.ONLYLEFT (ID INT PRIMARY KEY)",
        "CREATE TABLE LEFTU.COLS (ID INT PRIMARY KEY)", "CREATE TABLE RIGHTU.COLS (ID INT PRIMARY KEY, EXTRA INT)",
        "CREATE TABLE LEFTU.ROWCOUNT (ID INT PRIMARY KEY)", "CREATE TABLE RIGHTU.ROWCOUNT (ID INT PRIMARY KEY)",
        "INSERT INTO LEFTU.ROWCOUNT VALUES (1), (2)", "INSERT INTO RIGHTU.ROWCOUNT VALUES (1)" };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ConfigData original;
    private Connection admin;
    private Connection left;
    private Connection right;

    public BaseDatabaseTest() {
        super(null, null);
    }

    @Before
    public void connect() throws Exception {
        ExecutionContext context = ExecutionContext.getInstance();
        File h2 = folder.newFile("h2.properties");
        Files.write(h2.toPath(), "Database.Driver = org.h2.Driver\n".getBytes());
        original = context.getConfigData();
        context.setConfigData(new PropertiesConfigData(Arrays.asList("virtuoso.properties", h2.getPath())));

        admin = DriverManager.getConnection("jdbc:h2:mem:@localhost:1521:compare", "sa", "");
        try (Statement stmt = admin.createStatement()) {
            for (String sql : SCHEMA) {
                stmt.execute(sql);
            }
        }
        left = BaseDatabase.connectToDatabase(context.getTestData(), 1);
        right = BaseDatabase.connectToDatabase(context.getTestData(), 2);
    }

    @After
    public void disconnect() throws Exception {
        left.close();
        right.close();
        admin.close();
        ExecutionContext.getInstance().setConfigData(original);
    }

    private String compare(String name) {
        TestData data = new XmlTestData(new File("src/test/resources/data/BaseDatabaseTest.xml"), "name", name);
        return BaseDatabase.compareFullDatabase(left, right, data);
    }

    @Test
    public void equalSchemasLeavingOutTheNamedColumnsCompareEqual() {
        assertEquals("", BaseDatabase.compareFullDatabase(left, right, ExecutionContext.getInstance().getTestData()));
    }

    @Test
    public void reportsAMissingTable() {
        assertEquals("2<<Left, Right>>1 Expecting: 2", compare("missing"));
    }

    @Test
    public void reportsDifferentColumnAndRowCounts() {
        String result = compare("differences");
        assertTrue(result, result.contains("Table COLS structure does not match, Number Of Columns. 1 <<Left, Right >>2"));
        assertTrue(result, result.contains("Table ROWCOUNT structure does not match, Number Of Rows. 2 <<Left, Right >>1"));
    }

    @Test
    public void reportsAValueThatDiffers() {
        assertEquals("Comparison failure of monday <<Left, Right>> tuesday", compare("values"));
    }
}
