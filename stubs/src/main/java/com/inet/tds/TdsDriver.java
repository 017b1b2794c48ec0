// Stands in for the i-net TDS JDBC driver for SQL Server. A URL jdbc:inetdae:HOST:PORT?database=NAME
// opens the H2 database NAME, in MSSQLServer mode, on the H2 TCP server at HOST:PORT. Bridged where
// H2 differs from SQL Server: the "INSERT INTO table ... SELECT @@IDENTITY" batches (an insert
// without a column list leaves out the identity column; its update count, then the new identity
// through getMoreResults and getResultSet), "SELECT @@IDENTITY", and SQLState 23500 for a unique key
// violation.
package com.inet.tds;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TdsDriver implements Driver {
	private static final Pattern URL = Pattern.compile("jdbc:inetdae:([^:]+):(\\d+)\\?database=(\\w+)");
	private static final Pattern BATCH =
		Pattern.compile("(?is)\\s*INSERT\\s+INTO\\s+(\\w+)\\s*(\\([^)]*\\))?\\s*(VALUES\\s*\\(.*\\))\\s*SELECT\\s+@@IDENTITY\\s*");

	static {
		try {
			DriverManager.registerDriver(new TdsDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		Matcher m = URL.matcher(url);
		if (!m.matches())
			return null;
		Connection conn = DriverManager.getConnection(
			"jdbc:h2:tcp://" + m.group(1) + ":" + m.group(2) + "/" + m.group(3) + ";MODE=MSSQLServer",
			info.getProperty("user"), info.getProperty("password"));
		return (Connection) wrap(Connection.class, new Bridge(conn, null));
	}

	public boolean acceptsURL(String url) {
		return URL.matcher(url).matches();
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	private static Object wrap(Class<?> type, Bridge bridge) {
		return Proxy.newProxyInstance(TdsDriver.class.getClassLoader(), new Class<?>[] { type }, bridge);
	}

	/**
	 * Passes each call on to the H2 connection or statement it wraps. For a batch, the statement
	 * wrapped is the insert alone, and the batch's results are kept here.
	 */
	private static class Bridge implements InvocationHandler {
		private Object target;
		/**
		 * Reads the new identity when the statement is a batch, else null
		 */
		private PreparedStatement identity;
		private int updateCount = -1;
		private ResultSet resultSet;

		Bridge(Object target, PreparedStatement identity) {
			this.target = target;
			this.identity = identity;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if (name.equals("prepareStatement") && args.length == 1) {
				Connection conn = (Connection) target;
				Matcher m = BATCH.matcher((String) args[0]);
				if (m.matches()) {
					String insert = "INSERT INTO " + m.group(1) + " "
						+ (m.group(2) != null ? m.group(2) : "(" + columns(conn, m.group(1)) + ")") + " " + m.group(3);
					return wrap(PreparedStatement.class, new Bridge(conn.prepareStatement(insert),
						conn.prepareStatement("SELECT SCOPE_IDENTITY()")));
				}
			}
			if (args != null && args.length > 0 && args[0] instanceof String)
				args[0] = ((String) args[0]).replaceAll("(?i)@@IDENTITY", "SCOPE_IDENTITY()");

			if (identity != null) {
				if (name.equals("getUpdateCount"))
					return updateCount;
				if (name.equals("getMoreResults")) {
					updateCount = -1;
					resultSet = identity.executeQuery();
					return true;
				}
				if (name.equals("getResultSet"))
					return resultSet;
			}

			Object result;
			try {
				result = method.invoke(target, args);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof SQLException && ((SQLException) cause).getErrorCode() == 23505)
					throw new SQLException(cause.getMessage(), "23500", 23505, cause);
				throw cause;
			}
			if (identity != null && name.equals("executeUpdate")) {
				updateCount = (Integer) result;
				resultSet = null;
			}
			if (result != null && Statement.class.isAssignableFrom(method.getReturnType()))
				return wrap(method.getReturnType(), new Bridge(result, null));
			return result;
		}

		/**
		 * The table's columns except its identity column, in table order
		 */
		private static String columns(Connection conn, String table) throws SQLException {
			StringBuilder list = new StringBuilder();
			ResultSet rs = conn.getMetaData().getColumns(null, conn.getSchema(), table.toUpperCase(), null);
			while (rs.next()) {
				if (rs.getString("IS_AUTOINCREMENT").equals("YES"))
					continue;
				if (list.length() > 0)
					list.append(",");
				list.append(rs.getString("COLUMN_NAME"));
			}
			rs.close();
			return list.toString();
		}
	}
}
