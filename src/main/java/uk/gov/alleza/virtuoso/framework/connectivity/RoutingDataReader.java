package uk.gov.alleza.virtuoso.framework.connectivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;
import uk.gov.alleza.virtuoso.framework.config.ConfigData;
import uk.gov.alleza.virtuoso.framework.util.Predicate;

/**
 * Reads routing data entries from a spreadsheet in the configured data directory.
 */
public class RoutingDataReader {

  private Workbook testDataWorkbook = null;
    
  /**
   * 
   * @param testDataFilePath Path of the spreadsheet, relative to the configured data directory.
   * @throws InvalidFormatException thrown if this is not a valid XLS or XLSX file
   * @throws IOException thrown if there is an error opening or reading from the file
   */
  public RoutingDataReader(String testDataFilePath) throws InvalidFormatException, IOException {
    ConfigData configData = ExecutionContext.getInstance().getConfigData();
    // E.g. Data/Dir "data" and "routes.xlsx" give "data" + separator + "routes.xlsx".
    String filePath = configData.getProperty("Data", "Dir") + File.separator + testDataFilePath;
    // The stream is closed once the workbook is built; the workbook stays in memory.
    try (InputStream in = new FileInputStream(filePath)) {
      testDataWorkbook = WorkbookFactory.create(in);
    }
  }

  /**
   * Returns the entries of the first block in the tab whose key column has a value accepted by the matcher.
   * Only the rows of that block whose key column is accepted are returned.
   * @param tabName The name of the sheet.
   * @param key The header of the key column.
   * @param matcher The test applied to the key column values.
   * @return List<RoutingDataEntry>
   */
  public List<RoutingDataEntry> getEntries(String tabName, String key, Predicate<String> matcher) {
    // An unknown tab name gives null here, and the next line then throws.
    Sheet testDataSheet  = testDataWorkbook.getSheet(tabName);
    
    int lastRow = testDataSheet.getLastRowNum(); 
    List<RoutingDataEntry> result = new LinkedList<RoutingDataEntry>();
    
    // A block is a run of rows with non-empty column 0, headed by a row of column names. Blocks
    // are separated by rows whose column 0 is missing or empty.
    for(int currentRow = 0; currentRow < lastRow; currentRow++) {            
      // On later passes, skip the rest of the block just examined.
      while((currentRow > 0) && (currentRow < lastRow) && (testDataSheet.getRow(currentRow) != null) && (testDataSheet.getRow(currentRow).getCell(0) != null) && !"".equals(getCellValue(testDataSheet.getRow(currentRow), 0))) {
        currentRow++;
      }
      
      // Then skip separator rows up to the next header row.
      while(((currentRow < lastRow) && ((testDataSheet.getRow(currentRow) == null) || (testDataSheet.getRow(currentRow).getCell(0) == null))) || "".equals(getCellValue(testDataSheet.getRow(currentRow), 0))) {
        currentRow++;
      }
      
      Row blockStartRow         = testDataSheet.getRow(currentRow);
      int blockStartRowIndex    = currentRow;
            
      int keyColumn;
      // If no header equals key, keyColumn ends beyond the last cell, and the block yields no
      // match below.
      for(keyColumn = blockStartRow.getFirstCellNum(); keyColumn <= blockStartRow.getLastCellNum(); keyColumn++) {
        if(key.equals(getCellValue(blockStartRow, keyColumn))) {
          break;
        }
      }      
      
      Row targetRow;
      int valueRowIndex = blockStartRowIndex;
      // Scans value rows until one is accepted or a key cell is missing or empty; an empty key
      // cell ends the search even if column 0 continues.
      do {
        valueRowIndex++;
        targetRow = testDataSheet.getRow(valueRowIndex);
      } while((targetRow != null) && (targetRow.getCell(keyColumn) != null) && !"".equals(getCellValue(targetRow, keyColumn)) && !matcher.test(getCellValue(targetRow, keyColumn)));
      
      if((targetRow == null) || (targetRow.getCell(keyColumn) == null) || "".equals(getCellValue(targetRow, keyColumn))) {
        //No matches in this block
        continue;
      }
      
      //Found a matching block
      int currentRowIndex = (blockStartRowIndex + 1);
      
      // Collects the whole block, ending at an empty column 0. The matcher may receive null for a
      // row without a key cell.
      while((testDataSheet.getRow(currentRowIndex) != null) && (testDataSheet.getRow(currentRowIndex).getCell(0) != null) && !"".equals(getCellValue(testDataSheet.getRow(currentRowIndex), 0))) {
        Row theRow = testDataSheet.getRow(currentRowIndex);
        
        if(matcher.test(getCellValue(theRow, keyColumn))) {        
          result.add(new RoutingDataEntry(
              getCellValue(theRow, 0), 
              getCellValue(theRow, 1), 
              getCellValue(theRow, 2), 
              getCellValue(theRow, 3), 
              getCellValue(theRow, 4), 
              getCellValue(theRow, 5), 
              getCellValue(theRow, 6), 
              getCellValue(theRow, 7), 
              getCellValue(theRow, 8), 
              getCellValue(theRow, 9), 
              getCellValue(theRow, 10), 
              getCellValue(theRow, 11)));
        }
        
        currentRowIndex++;
      }
      
      // Only the first matching block is returned; later blocks are not searched.
      return result;
    }
      
    return result;
  }

  /**
   * Returns the value of the cell as a string, or null if the row or the cell does not exist.
   * @param row The row.
   * @param cell The cell index.
   * @return String
   */
  public String getCellValue(Row row, int cell) {
    if((row != null) && (row.getCell(cell) != null)) {
      // Converting to string type makes numeric cells read as text, e.g. 8080 becomes "8080". It
      // also changes the cell in the in-memory workbook.
      row.getCell(cell).setCellType(Cell.CELL_TYPE_STRING);
      return row.getCell(cell).getStringCellValue();
    }
    else {
      return null;
    }
  }
}
