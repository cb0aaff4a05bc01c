package uk.gov.alleza.virtuoso.framework.database;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import uk.gov.alleza.virtuoso.framework.ExecutionContext;
import uk.gov.alleza.virtuoso.framework.data.TestData;

/**
 * Provides functionality to compare two complete databases against each other
 * 
 * <p>Metadata is matched to prevent the comparison of completely different tables
 * <p>Tables which have the same metadata are compared line by line for inconsistencies
 * <p>Provides ease of use functionality to create database connections
 */
@Deprecated
public class BaseDatabase 
{
	/**
	 * Every successful connection is appended here and none is removed, so the list grows with
	 * each call.
	 */
	static ArrayList<Connection> databaseConnections = new ArrayList<Connection>();
	
	/**
	 * Connects to the database as specified by prefices Type1 - TypeN in the test data.
	 * <note> 
	 * Requires the appropriate JDBC drivers on your selection
	 * </note>
	 *
	 * @return Returns connection object
	 */
	public static Connection connectToDatabase(TestData testData, int index)
	{
		Connection connection = null;
		try 
		{
			// The driver class named in config must load first. On failure the stack trace is
			// printed and null is returned rather than thrown.
			Class.forName(ExecutionContext.getInstance().getConfigData().getProperty("Database","Driver"));
		}
		catch(ClassNotFoundException e)
		{
			e.printStackTrace();
			return null;
		}
		try
		{
			// Keys carry the index as a suffix. For index 2, the values of Type2, JDBC2, Host2,
			// Port2 and Database2 fill jdbc:%s:%s:@%s:%s:%s in that order.
			String connectionString = String.format("jdbc:%s:%s:@%s:%s:%s", testData.getInputValue("Type" + index), testData.getInputValue("JDBC" + index),
					testData.getInputValue("Host" + index), testData.getInputValue("Port" + index), testData.getInputValue("Database" + index));
			
			// Credentials come from Username<index> and Password<index>. A connection failure also
			// returns null, so callers must check for it.
			connection = DriverManager.getConnection(connectionString,
					testData.getInputValue("Username" + index), testData.getInputValue("Password" + index));
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			return null;
		}
		databaseConnections.add(connection);
		System.out.println(String.format("Connected to : %s", testData.getInputValue("Database" + index)));
		return connection;
	}
	
	/**
	 * Compare two complete database by finding matching tables and comparing then line by line
	 *
	 * @param db1 database connection for left database (source table)
	 * @param db2 database connection for right (target table this is to be compared to the source)
	 * @param testData To facilitate table / column exclusion
	 * @return Returns a summary result of differences between the two databases
	 */
	@SuppressWarnings("resource")
	public static String compareFullDatabase(final Connection db1, final Connection db2, final TestData testData)
	{
		// Every expected-result key names a table. Each starts as false on both sides and becomes
		// true once it is found in that side's metadata.
		HashMap<String, Boolean> expectedTables1 = new HashMap<String, Boolean>();
		HashMap<String, Boolean> expectedTables2 = new HashMap<String, Boolean>();
		ArrayList<String> errors = new ArrayList<String>();
		
		for(int i = 0; i < testData.getExpectedResultKeys().length; i++)
		{
			expectedTables1.put(testData.getExpectedResultKeys()[i], false);
			expectedTables2.put(testData.getExpectedResultKeys()[i], false);
		}
		
		ResultSet res1 = null;
		ResultSet res2 = null;
		try
		{
			final DatabaseMetaData meta1 = db1.getMetaData();
			res1 = meta1.getTables(null, null, null,  new String[] {"TABLE"});
			
			final DatabaseMetaData meta2 = db2.getMetaData();
			res2 = meta2.getTables(null, null, null,  new String[] {"TABLE"});
			
			System.out.println("Initial Queries Complete");
			int numberOfTablesLeft = 0;
			int numberOfTablesRight = 0;
			
			final int numberOfExpectedTables = testData.getExpectedResultKeys().length;
			
			boolean moreLeft = true;
			boolean moreRight = true;
			// The non-short-circuit | advances both cursors on every pass. Each flag stays false
			// once its listing runs out, so the loop ends when both are exhausted or every table
			// is found.
			while((moreLeft = moreLeft && res1.next()) | (moreRight = moreRight && res2.next()))
			{
				// A table counts only if it is expected and its schema equals Username1; the right
				// side uses Username2.
				if(moreLeft && Arrays.asList(testData.getExpectedResultKeys()).contains(res1.getString("TABLE_NAME"))
						&& res1.getString("TABLE_SCHEM").equals(testData.getInputValue("Username1")))
				{
					expectedTables1.put(res1.getString("TABLE_NAME"), true);
					numberOfTablesLeft++;
				}
				
				if(moreRight && Arrays.asList(testData.getExpectedResultKeys()).contains(res2.getString("TABLE_NAME"))
						&& res2.getString("TABLE_SCHEM").equals(testData.getInputValue("Username2")))
				{
					expectedTables2.put(res2.getString("TABLE_NAME"), true);
					numberOfTablesRight++;
				}
				
				if(numberOfTablesLeft == numberOfExpectedTables && numberOfTablesRight == numberOfExpectedTables)
				{
					break;
				}
			}
			
			for(String key : expectedTables1.keySet())
			{
				if(!expectedTables1.get(key))
				{
					errors.add("DB1 Missing table: "+ key);
				}
			}
			
			for(String key : expectedTables2.keySet())
			{
				if(!expectedTables2.get(key))
				{
					errors.add("DB2 Missing table: "+ key);
				}
			}
			
			// The missing-table messages above are not part of this returned text, e.g. "3<<Left,
			// Right>>4 Expecting: 4".
			if(!(numberOfTablesLeft == numberOfExpectedTables && numberOfTablesRight == numberOfExpectedTables))
			{				
				return (numberOfTablesLeft + "<<Left, Right>>" + numberOfTablesRight + " Expecting: " + numberOfExpectedTables);
			}

			System.out.println("Passed Metadata check");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return e.getMessage();
		}
		finally
		{
			// Closes both table listings whether this phase returned, threw or passed.
			close(res1, res2);
		}
		
		int tableIndex = 0;
		for(String table : testData.getExpectedResultKeys()) {
			
			System.out.println(tableIndex + " / " + testData.getExpectedResultKeys().length);
			tableIndex++;
			// The expected result is a comma-separated list of columns to leave out of the value
			// check. Parts are not trimmed, so "A, B" excludes "A" and " B".
			final String[] comparisonFields = testData.getExpectedResult(table).split(",");
			PreparedStatement preparedStatement1 = null;
			PreparedStatement preparedStatement2 = null;
			
			try
			{
				// A statement or query failure returns its message at once, closing whichever
				// statements were already opened.
				preparedStatement1 = db1.prepareStatement(String.format("SELECT * FROM %s", table), ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE, ResultSet.HOLD_CURSORS_OVER_COMMIT);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				return e.getMessage();
			}
			
			try
			{
				preparedStatement2 = db2.prepareStatement(String.format("SELECT * FROM %s", table), ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE, ResultSet.HOLD_CURSORS_OVER_COMMIT);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				close(preparedStatement1);
				return e.getMessage();
			}
			
			ResultSet rs1 = null;
			ResultSet rs2 = null;
			
			try
			{
				System.out.println("Executing Main Query");
				rs1 = preparedStatement1.executeQuery();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				close(preparedStatement1, preparedStatement2);
				return e.getMessage();
			}
			
			try
			{
				System.out.println("Executing Main Query");
				rs2 = preparedStatement2.executeQuery();
			}
			
			catch (SQLException e)
			{
				e.printStackTrace();
				close(preparedStatement1, preparedStatement2);
				return e.getMessage();
			}
			
			
			
			try
			{
				final ResultSetMetaData rsmd1 = rs1.getMetaData();
				final int columnCount1 = rsmd1.getColumnCount();
				
				final ResultSetMetaData rsmd2 = rs2.getMetaData();
				final int columnCount2 = rsmd2.getColumnCount();
				
				// A column or row count mismatch is recorded and the table skipped. The finally
				// block below also runs on continue.
				if(columnCount1 != columnCount2)
				{
					errors.add(String.format("Table %s structure does not match, Number Of Columns. %s <<Left, Right >>%s", table, columnCount1, columnCount2));
					preparedStatement1.close();
					preparedStatement2.close();
					continue;
				}
				else
				{
					System.out.println(String.format("Column Check for table: %s, Number of columns: %s", table, columnCount1));
				}
				
				// getRowCount gives -1 on failure. One failed side shows as a row mismatch, while
				// two failed sides compare equal and the rows are still compared.
				final int rowCount1 = getRowCount(db1, table);
				final int rowCount2 = getRowCount(db2, table);
				
				System.out.println(String.format("Row Check for table %s, Number of rows: %s", table, rowCount1));
				
				if(rowCount1 != rowCount2)
				{
					errors.add(String.format("Table %s structure does not match, Number Of Rows. %s <<Left, Right >>%s", table, rowCount1, rowCount2));
					preparedStatement1.close();
					preparedStatement2.close();
					continue;
				}
				
				int rowIndex = 0;
				// Rows are paired in the order each database returns them; no ORDER BY is used.
				while (rs1.next() && rs2.next()) 
				{
					System.out.println(rowIndex + " / " + rowCount1);
					rowIndex++;
					for(int col = 1; col <= columnCount1; col++)
					{
						String currentColumn = rsmd1.getColumnName(col);
						if(!Arrays.asList(comparisonFields).contains(currentColumn))
						{
							final Object value1 = rs1.getObject(col);
							final Object value2 = rs2.getObject(col);
							
							// Two nulls count as equal. Otherwise equals() decides, so the same
							// number returned as different Java types by the two drivers counts as
							// different.
							if(!(value1 == null && value2 == null))
							{
								if(value1 == null || !value1.equals(value2))
								{
									// The first differing value ends the whole comparison; errors
									// collected so far are not returned.
									return String.format("Comparison failure of %s <<Left, Right>> %s", value1, value2);
								}
							}
						}
						
					}
				}
			}
			catch(SQLException e)
			{
				e.printStackTrace();
				return e.getMessage();
			}
			finally
			{
				close(preparedStatement1, preparedStatement2);
			}
		}
	
		if(errors.isEmpty())
		{			
			// An empty string means every table matched.
			return "";
		}
		
		String result = "Errors: \n";
		
		for(String error : errors)
		{
			// Each error is followed by a newline and a space.
			result += (error + "\n ");
		}
		
		return result;
	}
	
	/**
	 * Get the Row count of a specified table based on the provided connection
	 * @param con The connection for the desired database to query
	 * @param table The table to count rows in
	 * @return the number of rows in the specified table, or -1 if the count failed
	 */
	private static int getRowCount(Connection con, String table)
	{
		// Stays -1 if the count query fails or returns no row; any exception is swallowed.
		int size = -1;
		try (PreparedStatement count = con.prepareStatement(String.format("SELECT COUNT(*) FROM %s",table));
				ResultSet resultSet = count.executeQuery())
		{
			while (resultSet.next()) 
			{
				size = resultSet.getInt(1);
			}
		}
		catch (Exception ignored)
		{
		}
		
		return size;
	}
	
	/**
	 * Closes the given statements or result sets, reporting rather than throwing a failure
	 * @param resources The statements or result sets to close, where null ones are passed over
	 */
	private static void close(AutoCloseable... resources)
	{
		// Each resource is closed separately, so one failure does not stop the rest.
		for(AutoCloseable resource : resources)
		{
			if(resource != null)
			{
				try
				{
					resource.close();
				}
				catch(Exception e)
				{
					System.err.println("SQLException: " + e.getMessage());
				}
			}
		}
	}
}
