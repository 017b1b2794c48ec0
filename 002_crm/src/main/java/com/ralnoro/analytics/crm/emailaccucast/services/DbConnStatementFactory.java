/*
 * Opens a JDBC connection for the session's selected data source and creates statements on it. The
 * first dbConnect call looks up the data source config and the connection, and later calls reuse
 * both while each one returns a new Statement. The schema prefix is recorded once the connection
 * is made.
 */
package com.ralnoro.analytics.crm.emailaccucast.services;

import com.ralnoro.analytics.crm.emailaccucast.I18NResource.LangResCtrl;
import com.ralnoro.analytics.crm.emailaccucast.appui.SessionParms;
import com.ralnoro.analytics.crm.emailaccucast.businessobj.EmailDataSourceConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class DbConnStatementFactory {

	String dbConnSchema = "";
	
	String dbAccu2ConnSchema = "";
	
	Connection con = null;
	Connection conAcc = null;
	
	SessionParms xmlConf;

	EmailDataSourceConfig objDSConf = null; 
	
	public DbConnStatementFactory(SessionParms argReader) 
	{
		super();
		xmlConf = argReader;
	}

	public Statement dbConnect() 
	{
		Statement stmt;
		
		// The config is cached, so a later change of the selected data source does not affect this
		// instance.
		if (objDSConf == null) {
			objDSConf = xmlConf.getDSConfig(xmlConf.getSelectedDSName());
		}
		
		String dbConnClass = objDSConf.getDSConnectionClass();
		String dbConnURI = objDSConf.getDSConnectionURL();
		String dbConnUID = objDSConf.getDBUID(); 
		String dbConnPWD = objDSConf.getDBPWD(); 
		
		if (con == null) {
			try {
				// The driver class is loaded only before the first connection, and a missing class
				// is only printed.
				Class.forName(dbConnClass);
			} catch (ClassNotFoundException e) {
				System.out.println(e);
			}
		}
		
		try 
		{
			String url = dbConnURI;
			if (con == null) {
				con = DriverManager.getConnection(url, dbConnUID, dbConnPWD);
				if (con==null) {
					HashMap mapArgs  = new HashMap();
					mapArgs.put("%1",url);
					mapArgs.put("%2",dbConnUID);
					mapArgs.put("%3","********");
					System.out.println(LangResCtrl.resTKNStr(7001L, "Failed to get a connection to "+url+"   UID: "+dbConnUID+" PWD: ********" ,mapArgs));
				} else {
					// The schema stays "" until a connection succeeds, and callers put it before
					// table names.
					dbConnSchema = objDSConf.getDBSchema();
				}
			}
			stmt = con.createStatement();
			return stmt;
		} catch (SQLException e) {
			System.out.println(e);
			// SQL errors are printed and null is returned, so callers must check the result.
			return null;
		}
	}

	public String getDBConnSchema() {
		return dbConnSchema;
	}

	public String getAcc2DBConnSchema() {
		return dbAccu2ConnSchema;
	}
}
