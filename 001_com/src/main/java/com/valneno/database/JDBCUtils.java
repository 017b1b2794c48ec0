/*
 * Static JDBC helpers: binding a possibly null String to a statement, and turning objects into
 * Java-serialized byte arrays and back.
 */
package com.valneno.database;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
*
* JDBCUtils contains static convenience methods for various JDBC methods.
* 
*/
public class JDBCUtils {

	public static void setString(PreparedStatement statement, int index,
			String value) throws SQLException {
		// A null value is bound through setNull with type VARCHAR, so the parameter becomes SQL
		// NULL.
		if (value == null) {
			statement.setNull(index, Types.VARCHAR);
		} else
			statement.setString(index, value);
	}
	
	/**
	 * Uses Java serialization, so the object and everything it references must be Serializable, or
	 * writeObject throws NotSerializableException.
	 */
	public static byte[] objectToBytes(Object object) throws IOException {
		byte[] byteArray = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(object);
		byteArray = baos.toByteArray();
		return byteArray;
	}
	
	public static Object bytesToObject(byte[] bytes) throws IOException, ClassNotFoundException {
		// Null bytes give null rather than an exception; otherwise this reverses objectToBytes.
		if (bytes == null) {
			return null;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		ObjectInputStream ois = new ObjectInputStream(bais);
		return ois.readObject();
	}
}
