// Stands in for the Oracle thin JDBC driver. A URL jdbc:oracle:thin:@HOST:PORT:SID opens the H2
// database SID, in Oracle mode, on the H2 TCP server at HOST:PORT. Bridged where H2 differs from
// Oracle: EMPTY_BLOB(), BLOBs written through a row selected FOR UPDATE (OracleResultSet.getBLOB),
// executeQuery("commit"), and error code 1 for a unique key violation.
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sql.BLOB;

public class OracleDriver implements Driver {
	/**
	 * Only the HOST:PORT:SID form matches here. The Oracle thin driver also accepts
	 * //HOST:PORT/SERVICE and TNS descriptor URLs, which this stub refuses by returning null from
	 * connect.
	 */
	private static final Pattern URL = Pattern.compile("jdbc:oracle:thin:@([^:]+):(\\d+):(\\w+)");
	private static final Pattern FOR_UPDATE =
		Pattern.compile("(?is)\\s*SELECT\\s+(\\w+)\\s+FROM\\s+(\\w+)\\s+WHERE\\s+(.+?)\\s+FOR\\s+UPDATE\\s*");

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		Matcher m = URL.matcher(url);
		if (!m.matches())
			return null;
		Connection conn = DriverManager.getConnection(
			"jdbc:h2:tcp://" + m.group(1) + ":" + m.group(2) + "/" + m.group(3) + ";MODE=Oracle",
			info.getProperty("user"), info.getProperty("password"));
		return (Connection) wrap(Connection.class, conn, null);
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
		// Fixed at false in this stub, whereas the Oracle driver reports true.
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	private static Object wrap(Class<?> type, Object target, String sql) {
		return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { type },
			new Bridge(target, sql));
	}

	/**
	 * Passes each call on to the H2 connection, statement or result set it wraps.
	 */
	private static class Bridge implements InvocationHandler {
		private Object target;
		/**
		 * The prepared statement's SQL, or the query a result set came from
		 */
		private String sql;

		Bridge(Object target, String sql) {
			this.target = target;
			this.sql = sql;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			String text = null;
			if (args != null && args.length > 0 && args[0] instanceof String)
				text = (String) (args[0] = ((String) args[0]).replaceAll("(?i)EMPTY_BLOB\\(\\)", "X''"));

			if (name.equals("getBLOB"))
				return getBLOB((ResultSet) target, (Integer) args[0]);
			if (name.equals("executeQuery") && text != null && text.trim().equalsIgnoreCase("commit")) {
				((Statement) target).execute(text);
				return null;
			}

			Object result;
			try {
				result = method.invoke(target, args);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof SQLException && ((SQLException) cause).getErrorCode() == 23505)
					throw new SQLException(cause.getMessage(), "23000", 1, cause);
				throw cause;
			}

			Class<?> type = method.getReturnType();
			if (result != null && Statement.class.isAssignableFrom(type))
				return wrap(type, result, text);
			if (result != null && type == ResultSet.class)
				return wrap(OracleResultSet.class, result, text != null ? text : sql);
			return result;
		}

		private BLOB getBLOB(ResultSet rs, int column) throws SQLException {
			Blob value = rs.getBlob(column);
			if (value == null)
				return null;
			Matcher m = FOR_UPDATE.matcher(sql != null ? sql : "");
			String update = m.matches() ? "UPDATE " + m.group(2) + " SET " + m.group(1) + " = ? WHERE " + m.group(3) : null;
			return new BLOB(value, rs.getStatement().getConnection(), update);
		}
	}
}
