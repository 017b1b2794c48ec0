/*
 * Runs a prepared statement once, when the object is built, and hands its rows out in batches.
 * Each row becomes a Hashtable keyed by the caller's field names. getNext fills the caller's
 * Vector up to that Vector's capacity. Once the rows run out, it marks the iterator finished and
 * closes the statement, so any later call returns false at once.
 */
package com.valneno.datasource.sql;

import com.valneno.datasource.DataSourceException;
import com.valneno.datasource.RecordIterator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Executes, manages post-execution processing, and closes a prepared 
 * statement SQL query
 *
 */
public class SQLRecordIterator implements RecordIterator {
	PreparedStatement stmt;
	ResultSet rs;
	ResultSetMetaData rsMeta;
	String[] fieldNames;
	boolean more = true;
	/**
	 * Column count from the result metadata. fieldNames must hold at least this many entries,
	 * because column i is stored under fieldNames[i-1].
	 */
	int fcount = -1;
	
	public SQLRecordIterator(PreparedStatement stmt, String[] fieldNames)
		throws DataSourceException {
		this(stmt,fieldNames,-1);	
	}
	
	public SQLRecordIterator(PreparedStatement stmt, String[] fieldNames, int timeout) 
		throws DataSourceException {
		try {
			this.stmt = stmt;
			// A timeout of -1 keeps the driver's default query timeout.
			if (timeout != -1) this.stmt.setQueryTimeout(timeout);
			this.fieldNames = fieldNames;
			
			rs = stmt.executeQuery();
			rsMeta = rs.getMetaData();
			fcount = rsMeta.getColumnCount();		
			
		} catch (SQLException e) {
			throw new DataSourceException("Error while executing query", 3112,e);
		}
	}
		
	public boolean getNext(Vector buffer) throws DataSourceException {
		Object r;
		String name;
		int count=0;
		// The batch size is the Vector's capacity, not its size: a Vector built with new
		// Vector(50) takes up to 50 rows per call.
		int capacity = buffer.capacity();
		
		buffer.removeAllElements();
		if (!more) return false;
		
		try {
			while (count < capacity && rs.next()) {
				Hashtable record = new Hashtable();
				for (int i=1; i<=fcount; i++) {
					name = fieldNames[i-1];
					r = rs.getObject(i);
					// SQL NULL columns are left out of the record, because a Hashtable cannot hold
					// null values. Boolean columns are stored as Integer 1 or 0.
					if (r != null) {
						if (r instanceof Boolean) {
							record.put(name,
							  new Integer(r.equals(Boolean.TRUE) ? 1: 0));
						} else {
							record.put(name,r);
						}
					}	
				}
				buffer.addElement(record);
				count++;
			}
			
			// A full batch means more rows may remain, so the statement stays open. With capacity
			// 50 and exactly 50 rows left, this call returns true, and the next call finds no rows
			// and closes the statement.
			if (count >= capacity) return more;
			
			// no more records
			more = false;
			close();
			
			if (buffer.size() == 0) return false;
			return true;
		} catch (SQLException e) {
			throw new DataSourceException("Error while executing query", 3112,e);
		}
	}
	
	public void close() {
		try {
			if (stmt == null) return;
			stmt.close();
		} catch (SQLException e) {			
		}
	}
}
