/*
 * Opens JDBC connections from database settings fetched over RMI, and runs single SQL statements
 * on them. getConnection looks up a remote configuration object, picks a driver class from its
 * provider name, and returns a connection or null. getInt, getString and executeUpdate each open
 * their own connection through it, run one statement, and close the connection in a finally block.
 * Errors are printed rather than thrown, so callers see only default results.
 */
package com.waterware.db;

import com.xerox.docushare.db.jdbc.DatabaseJDBC_Stub;
import com.xerox.docushare.db.jdbc.JDBCPropertyBean;

import java.rmi.Naming;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class DBServices {
	public static Connection getConnection() {

		Connection conn = null;
		String dbURL = null;
		String dbPassword = null;
		String dbUser = null;
		String driverName = null;
		String providerName = null;

		try {

			// Any lookup or cast failure here lands in the catch below, and the method returns
			// null.
			DatabaseJDBC_Stub db = (DatabaseJDBC_Stub) Naming
					.lookup("/Database_JDBC.config");
			JDBCPropertyBean bean = null;

			if (db != null) {
				bean = (JDBCPropertyBean) db.getConfig("123");

				if (bean != null) {
					dbUser = bean.getUser();
					dbPassword = bean.getPassword();
					dbURL = bean.getUrl();
					driverName = bean.getDriver();
					providerName = bean.getProviderName();

					// The provider name overrides the bean's driver class, and a provider matching
					// no branch keeps the driver from the bean. Only the "postgresql" test is
					// case-sensitive.
					if (providerName.equalsIgnoreCase("SQLServer")) {
						driverName = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
					} else if (providerName.equalsIgnoreCase("MSDE")) {
						driverName = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
						// For MSDE, the first "docushare" in the URL is replaced so the URL
						// matches the driver set just above.
						dbURL = dbURL.replaceFirst("docushare", "microsoft");
					}

					else if (providerName.equalsIgnoreCase("oracle")) {
						driverName = "oracle.jdbc.driver.OracleDriver";
					}

					else if (providerName.equals("postgresql")) {
						driverName = "org.postgresql.Driver";
					}

					// loading the driver class registers it once
					Class.forName(driverName);

					// For "postgresql" the database name is appended after a colon: URL "jdbc:x"
					// and database "d" give "jdbc:x:d". Other providers use the URL unchanged.
					if (providerName.equals("postgresql")) {
						conn = DriverManager.getConnection(dbURL + ":"
								+ bean.getDatabase(), dbUser, dbPassword);
					} else {
						conn = DriverManager.getConnection(dbURL, dbUser,
								dbPassword);
					}
					// These two providers select their database through setCatalog instead of
					// through the URL.
					if (providerName.equalsIgnoreCase("SQLServer")
							|| providerName.equalsIgnoreCase("MSDE"))
						conn.setCatalog(bean.getDatabase());
				}
			}
		} catch (Exception e) {
			System.out.println("Failed to register driver: " + e);
			e.printStackTrace(System.out);
		}

		return conn;
	}

	/**
	 * Returns column 1 of the first row. It returns 0 when there are no rows or when anything
	 * fails, including a null connection.
	 */
	public static int getInt(String query) {
		Connection conn = null;
		int result = 0;
		try {
			conn = getConnection();
			Statement stmt = conn.createStatement();

			ResultSet rs = stmt.executeQuery(query);
			if (rs.next()) {
				result = rs.getInt(1);
			}
			stmt.close();
		} catch (Exception e) {
			e.printStackTrace(System.out);
		} finally {
			try {
				// conn may be null here, and the resulting exception is swallowed.
				conn.close();
			} catch (Exception ignore) {
			}
		}

		return result;
	}

	/**
	 * Works like getInt but reads text. With no rows or on failure, the initial result is returned
	 * unchanged.
	 */
	public static String getString(String query) {
		Connection conn = null;
		String result = "";
		try {
			conn = getConnection();
			Statement stmt = conn.createStatement();

			ResultSet rs = stmt.executeQuery(query);
			if (rs.next()) {
				result = rs.getString(1);
			}
			stmt.close();
		} catch (Exception e) {
			e.printStackTrace(System.out);
		} finally {
			try {
				conn.close();
			} catch (Exception ignore) {
			}
		}

		return result;
	}

	/**
	 * Returns the affected row count. On failure it prints the query and returns 0.
	 */
	public static int executeUpdate(String query) {
		Connection conn = null;
		int result = 0;
		try {
			conn = getConnection();
			Statement stmt = conn.createStatement();

			result = stmt.executeUpdate(query);

			stmt.close();
		} catch (Exception e) {
			System.out.println("Query :" + query);
			e.printStackTrace();
		} finally {
			try {
				conn.close();
			} catch (Exception ignore) {
			}
		}

		return result;
	}

	/**
	 * Closes a connection the caller holds, ignoring any error, including a null argument.
	 */
	public static void releaseConnection(Connection conn) {
		try {
			conn.close();
		} catch (Exception ignore) {
		}
	}

}
