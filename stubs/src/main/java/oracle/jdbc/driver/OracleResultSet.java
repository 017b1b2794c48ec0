// Stands in for the Oracle JDBC driver's result set: a result set that also hands out a column as a
// BLOB locator. OracleDriver's result sets implement it.
package oracle.jdbc.driver;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.BLOB;

public interface OracleResultSet extends ResultSet {
	BLOB getBLOB(int columnIndex) throws SQLException;
}
