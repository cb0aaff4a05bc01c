/*
 * Connects TableUploader's load, delete and truncate methods to a SQL Server database.
 */
package uk.gov.alleza.virtuoso.framework.database;

import java.sql.SQLException;

public class SQLServerTableUploader extends TableUploader {

	private static String JDBC_DRIVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	private static String CONNECTION_STRING_FORMAT = "jdbc:sqlserver://%s:%d;user=%s;password=%s;";


	public SQLServerTableUploader(String host, int port, String user, String password) throws ClassNotFoundException, SQLException {
		// User and password go inside the URL itself, so the URL-only parent constructor is used
		// with no separate credentials.
		super(JDBC_DRIVER, String.format(CONNECTION_STRING_FORMAT, host, port, user, password));
	}

}
