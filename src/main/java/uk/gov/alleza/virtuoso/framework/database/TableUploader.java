package uk.gov.alleza.virtuoso.framework.database;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;

/**
 * Load files of .csv format into a database table
 * 
 * <p>You can optionally specify: a WHERE clause to restrict DELETES; instruction whether to ignore errors during load
 * 
 * <p>The first data row of the .csv may optionally contain the names of the data table columns
 * 
 * <p>Relies on the OpenCSV library to parse the .csv data
 */
public class TableUploader {

	/**
	 * Used only by the deprecated constructor; OracleTableUploader keeps its own copies.
	 */
	private static String JDBC_DRIVER = "oracle.jdbc.OracleDriver";
	private static String CONNECTION_STRING_FORMAT = "jdbc:oracle:thin:@%s:%d:%s";

	private Connection conn = null;


	/**
	 * Connects to an Oracle database.
	 * @param host database host
	 * @param port database port
	 * @param sid Oracle SID
	 * @param schema schema (user) to connect as
	 * @param password password for the schema
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 * @deprecated Use a driver-specific subclass such as {@link OracleTableUploader} instead.
	 */
	@Deprecated
	public TableUploader(String host, int port, String sid, String schema, String password) throws ClassNotFoundException, SQLException {
		Class.forName(JDBC_DRIVER);

		conn = DriverManager.getConnection(String.format(CONNECTION_STRING_FORMAT, host, port, sid), schema, password);
		// With auto-commit, each insert, delete or truncate is committed as soon as it runs. Rows
		// loaded before a later failure stay in the table.
		conn.setAutoCommit(true);
	}

	protected TableUploader(String jdbcDriver, String url) throws ClassNotFoundException, SQLException {
		Class.forName(jdbcDriver);

		conn = DriverManager.getConnection(url);
		conn.setAutoCommit(true);
	}

	protected TableUploader(String jdbcDriver, String url, String user, String password) throws ClassNotFoundException, SQLException {
		Class.forName(jdbcDriver);

		conn = DriverManager.getConnection(url, user, password);
		conn.setAutoCommit(true);
	}

	public void close() throws SQLException {
		conn.close();
	}

	/**
	 * Joins elements in order, e.g. {"A","B","C"} with "," gives "A,B,C". Null or empty input
	 * gives "".
	 */
	private String separateWith(final String[] row, final String separator) {
		StringBuffer result = new StringBuffer();

		if (row != null && row.length > 0) {
			result.append(row[0]);

			for (int i = 1; i < row.length; i++) {
				result.append(separator);
				result.append(row[i]);
			}
		}
		return result.toString();
	}

	private String separateWithComma(final String[] row) {
		return separateWith(row, ",");
	}

	/**
	 * E.g. {"x"} wrapped with quotes gives {"'x'"}; the input array is left unchanged.
	 */
	private String[] wrapAround(final String[] row, final String leftWrapper, final String rightWrapper) {
		String[] wrapped = new String[row.length];

		for (int i = 0; i < wrapped.length; i++) {
			wrapped[i] = leftWrapper + row[i] + rightWrapper;
		}
		return wrapped;
	}

	private String[] wrapAroundSingleQuotes(final String[] row) {
		return wrapAround(row, "'", "'");
	}

	/**
	 * One "?" per value, so 3 gives "?,?,?" once joined. Values are then bound as parameters
	 * instead of being written into the SQL.
	 */
	private String[] placeholders(final int count) {
		String[] marks = new String[count];
		Arrays.fill(marks, "?");
		return marks;
	}

	/**
	 * Perform the CSV insert into the table
	 * @param csvReader Input CSV reader
	 * @param tableName The database table to insert into
	 * @param firstRowHasNames True if the first row of the CSV is the column header (to match with the database table structure)
	 * @param ignoreErrors True to not throw any exceptions encountered, typically due to mismatches in the table structure
	 * @return The number of successfully inserted rows
	 * @throws IOException
	 * @throws SQLException
	 */
	public int load(CSVReader csvReader, String tableName, boolean firstRowHasNames, boolean ignoreErrors) throws IOException,  SQLException {
		//Reads the first line assuming it contains column names
		final String columnNames = firstRowHasNames ? separateWithComma(csvReader.readNext()) : null;
		int count = 0;

		//Iterate through each csv row creating an insert statement
		List<String[]> dataRows = csvReader.readAll();
		// When firstRowHasNames is set, readNext has already consumed the header, so readAll
		// returns only data rows.
		for (final String[] dataRow: dataRows) {

			final StringBuffer sql = new StringBuffer();

			sql.append(String.format("INSERT INTO %s ", tableName));

			if (columnNames != null) {
				sql.append(String.format("(%s) ", columnNames));
			}
			// The placeholder count follows each row's own length. A row whose field count differs
			// from the table's columns fails its insert rather than being padded, and every value
			// is bound as a string.
			sql.append(String.format("VALUES (%s)", separateWithComma(placeholders(dataRow.length))));

			System.out.println(sql.toString());

			try (PreparedStatement stmt = conn.prepareStatement(sql.toString())) {
				for (int i = 0; i < dataRow.length; i++) {
					stmt.setString(i + 1, dataRow[i]);
				}
				// A row that inserts nothing counts as a failure. With ignoreErrors, such rows and
				// any exception are passed over and simply not counted.
				if (stmt.executeUpdate() == 0) {
					if (!ignoreErrors) {
						throw new RuntimeException("error: could not insert");
					}
				}
				else {
					count++;
				}
			}
			catch (Exception e) {
				if (!ignoreErrors) {
					throw e;
				}
			}

		}
		return count;
	}

	/**
	 * Perform the CSV insert into the table reading the CSV from a file on disk
	 * @param csvRelativePath The file containing the expected data, where the path is relative to the data folder.
	 * @param tableName The database table to insert into
	 * @param firstRowHasNames True if the first row of the CSV is the column header (to match with the database table structure)
	 * @param ignoreErrors True to not throw any exceptions encountered, typically due to mismatches in the table structure
	 * @return The number of successfully inserted rows
	 * @throws IOException
	 * @throws SQLException
	 */
	public int load(final String csvRelativePath, String tableName, boolean firstRowHasNames, boolean ignoreErrors)
			throws IOException, SQLException {
		// The path is resolved against the Data/Dir config value, e.g. Dir "data" plus "users.csv"
		// gives data/users.csv on Unix-like systems.
		String csvAbsolutePath = ExecutionContext.getInstance().getConfigData().getProperty("Data", "Dir") + File.separator + csvRelativePath;
		File csvFile = new File(csvAbsolutePath);
		// The reader and its file are closed after the load, even if it throws. FileReader decodes
		// with the platform default charset.
		try (CSVReader csvReader = new CSVReader(new FileReader(csvFile))) {
			return load(csvReader, tableName, firstRowHasNames, ignoreErrors);
		}
	}

	/**
	 * Delete all rows from a table
	 * @param tableName Table to delete from
	 * @return Number of rows affected by this operation
	 * @throws SQLException
	 */
	public int delete(String tableName) throws SQLException {
		return delete(tableName, null);
	}

	/**
	 * Delete rows from a table
	 * @param tableName Table to delete from
	 * @param whereClause Can be a complex Where expression
	 * @return Number of rows affected by this operation
	 * @throws SQLException
	 */
	public int delete(String tableName, String whereClause) throws SQLException {
		try (Statement stmt = conn.createStatement()) {

			// A null or empty whereClause deletes every row. Otherwise the clause text is appended
			// exactly as given.
			final String sqlQuery = whereClause == null || whereClause.equals("") ?
					String.format("DELETE FROM %s", tableName) :
						String.format("DELETE FROM %s WHERE %s", tableName, whereClause);

			return stmt.executeUpdate(sqlQuery);
		}
	}

	/**
	 * Truncate the table
	 * @param tableName The table to truncate
	 * @throws SQLException
	 */
	public void truncate(String tableName) throws SQLException {
		try (Statement stmt = conn.createStatement()) {
			// Unlike delete, no affected-row count is returned.
			stmt.executeUpdate(String.format("TRUNCATE TABLE %s", tableName));
		}
	}
}
