// Stands in for the Oracle JDBC driver's BLOB locator: reads the value fetched with the row, and
// writes a new value back to that row when the row was selected FOR UPDATE.
package oracle.sql;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class BLOB {
	private Blob value;
	private Connection conn;
	/**
	 * "UPDATE table SET column = ? WHERE ..." for the locked row, or null when the row is not locked
	 */
	private String update;

	public BLOB(Blob value, Connection conn, String update) {
		this.value = value;
		this.conn = conn;
		this.update = update;
	}

	public InputStream getBinaryStream() throws SQLException {
		return value.getBinaryStream();
	}

	/**
	 * The bytes written replace the column's value when the stream is closed.
	 */
	public OutputStream getBinaryOutputStream() throws SQLException {
		if (update == null)
			throw new SQLException("row containing the LOB value is not locked");
		return new ByteArrayOutputStream() {
			public void close() throws IOException {
				try (PreparedStatement ps = conn.prepareStatement(update)) {
					ps.setBytes(1, toByteArray());
					ps.executeUpdate();
				} catch (SQLException e) {
					throw new IOException(e);
				}
			}
		};
	}
}
