/*
 * Connects TableUploader's load, delete and truncate methods to an Oracle database through the
 * thin driver.
 */
package uk.gov.alleza.virtuoso.framework.database;

import java.sql.SQLException;

public class OracleTableUploader extends TableUploader {

	private static String JDBC_DRIVER = "oracle.jdbc.OracleDriver";
	private static String CONNECTION_STRING_FORMAT = "jdbc:oracle:thin:@%s:%d:%s";


	public OracleTableUploader(String host, int port, String sid, String schema, String password) throws ClassNotFoundException, SQLException {
		// The schema goes in as the login user, with the password, outside the URL.
		super(JDBC_DRIVER, String.format(CONNECTION_STRING_FORMAT, host, port, sid), schema,
				password);
	}
}
