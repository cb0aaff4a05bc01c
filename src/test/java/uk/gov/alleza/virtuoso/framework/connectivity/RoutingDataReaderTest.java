/*
 * Builds a small xlsx workbook in the configured data directory before each test and deletes it
 * after. Each test reads the workbook back through RoutingDataReader, matching the
 * "ManagementSubnet" column with a SubnetComparator. On the "Routes" sheet, blocks of rows each
 * start with a header row and are separated by blank rows, so the tests can check that only the
 * matching rows of the first block that has a match come back. The "First" sheet checks a block
 * whose header sits on row 0.
 */
package uk.gov.alleza.virtuoso.framework.connectivity;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;
import uk.gov.alleza.virtuoso.framework.ExecutionContextActions;

public class RoutingDataReaderTest {

    /**
     * Column names written as the header row of every block; the tests look up the compared column
     * by the name "ManagementSubnet" from this list.
     */
    private static final String[] HEADER = { "vApp", "Component", "Source", "ManagementSubnet", "Dest", "Port", "Route", "IF",
            "Desc", "Template", "Notes", "Version" };

    private File spreadsheet;

    /**
     * Fills cells 0..n-1 of a new row at the given index; row indexes that are never written stay
     * absent, which is what leaves the gaps between blocks.
     */
    private static void row(Sheet sheet, int index, String... values) {
        Row row = sheet.createRow(index);
        for (int i = 0; i < values.length; i++) {
            row.createCell(i).setCellValue(values[i]);
        }
    }

    @Before
    public void writeSpreadsheet() throws Exception {
        // Config must be loaded before the "Data"/"Dir" property can be read, and the reader is
        // given only the bare file name, so the file is written into that directory.
        ExecutionContextActions.loadConfigData();
        spreadsheet = new File(ExecutionContext.getInstance().getConfigData().getProperty("Data", "Dir"), "routing-test.xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(spreadsheet)) {
            Sheet sheet = workbook.createSheet("Routes");
            row(sheet, 0, "Routing data");
            // Row 0 holds a title and row 1 is left empty, so the first header is not at the top
            // of the sheet.
            row(sheet, 2, HEADER);
            row(sheet, 3, "app1", "web", "s1", "198.51.100.0/24", "d1", "80", "r1", "eth0", "x", "t", "n", "1");
            row(sheet, 4, "app1", "db", "s1", "198.51.101.0/24", "d2", "5432", "r1", "eth0", "x", "t", "n", "1");
            row(sheet, 6, HEADER);
            row(sheet, 7, "app2", "web", "s2", "203.0.113.0/25", "d3", "443", "r2", "eth1", "x", "t", "n", "2");
            row(sheet, 8, "app2", "db", "s2", "203.0.113.128/25", "d4", "1521", "r2", "eth1", "x", "t", "n", "2");
            row(sheet, 9, "app2", "api", "s2", "203.0.113.0/24", "d5", "8443", "r2", "eth1", "x", "t", "n", "2");
            row(sheet, 11, HEADER);
            row(sheet, 12, "app3", "web", "s3", "203.0.113.0/24", "d6", "80", "r3", "eth2", "x", "t", "n", "3");
            Sheet first = workbook.createSheet("First");
            row(first, 0, HEADER);
            row(first, 1, "app4", "web", "s4", "192.0.2.0/24", "d7", "80", "r4", "eth3", "x", "t", "n", "4");
            workbook.write(out);
        }
    }

    @After
    public void deleteSpreadsheet() {
        // Runs after every test, so each test gets a freshly written workbook.
        spreadsheet.delete();
    }

    @Test
    public void givesTheMatchingRowsOfTheFirstBlockThatHasAMatch() throws Exception {
        List<RoutingDataEntry> entries = new RoutingDataReader("routing-test.xlsx").getEntries("Routes", "ManagementSubnet",
                new SubnetComparator("203.0.113.10"));

        // Two entries: web and api from the second block; the first block's 198.51.x subnets do
        // not contain the address.
        assertEquals(2, entries.size());
        assertEquals("app2 web 203.0.113.0/25 443 eth1", String.join(" ", entries.get(0).getVapp(), entries.get(0).getComponent(),
                entries.get(0).getManagementSubnet(), entries.get(0).getPort(), entries.get(0).getInterface()));
        // Matches keep sheet order, so api, the third row of the block, is the second entry.
        assertEquals("api", entries.get(1).getComponent());
        assertEquals("2", entries.get(1).getVersion());
    }

    @Test
    public void readsABlockWhoseHeaderIsTheFirstRow() throws Exception {
        List<RoutingDataEntry> entries = new RoutingDataReader("routing-test.xlsx").getEntries("First", "ManagementSubnet",
                new SubnetComparator("192.0.2.7"));

        assertEquals(1, entries.size());
        assertEquals("app4", entries.get(0).getVapp());
    }

    @Test(expected = IllegalArgumentException.class)
    public void subnetComparatorRefusesNull() {
        new SubnetComparator(null);
    }
}
