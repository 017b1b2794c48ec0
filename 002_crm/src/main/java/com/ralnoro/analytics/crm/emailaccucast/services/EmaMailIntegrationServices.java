/*
 * Resolves an ValneNo campaign ID to the campaign code, communication code and status date stored
 * in ISMACCULINKS. locateCampCommCodes opens a new connection through DbConnStatementFactory,
 * copies the first matching row into fields, and closes the statement and the connection before it
 * returns. The getters then return those fields. When a lookup fails or finds no row, the values
 * from any earlier successful call stay in place.
 */
package com.ralnoro.analytics.crm.emailaccucast.services;

import com.ralnoro.analytics.crm.emailaccucast.appui.SessionParms;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Looks up the campaign and communication codes linked to an ValneNo campaign ID in ISMACCULINKS.
 */
public class EmaMailIntegrationServices {

	private Statement stmt;
	private String dbConnSchema = "";
	private String sSASEMACampCode =""; 	//SAS EM Campaign Code
	private String sSASEMACommCode =""; 	//SAS EM Communication Code
	private java.sql.Date dtSASEMACommStatusDate = null;
	
	private SessionParms ourParms;

	public EmaMailIntegrationServices(SessionParms argParms)
	{
		super();
		ourParms = argParms;
	}

	/**
	 * This test harness builds SessionParms from the first command-line argument and looks up
	 * campaign ID 1.
	 */
	static void main(String args[])
	{
		String cmCampCode = "";
		String cmCommCode = "";
		SessionParms ourParms = new SessionParms(args[0]);

		EmaMailIntegrationServices objServ = new EmaMailIntegrationServices(ourParms);

		System.out.println("Test Harness For ValneNo Link Table Resolution");

		if (objServ.locateCampCommCodes(1))
		{
			cmCampCode = objServ.getSASCMCamp();
			cmCommCode = objServ.getSASCMComm();
			System.out.println("ValneNo ID=1 in tbl ISMACCULINKS = Camp:"+cmCampCode+"  Comm:"+cmCommCode);
		}
		else
		{
			System.out.println("ValneNo Campaign code 1 Failed in lookup to ISMAccuLinks Table For Campaign/Communication association !");
		}
	}

	public boolean locateCampCommCodes(int AccuCampID)
	{
		DbConnStatementFactory dbConnStmt = new DbConnStatementFactory(ourParms);
		stmt = dbConnStmt.dbConnect();

		try {
			
			// The schema prefix is joined directly to the table name, so it must carry its own
			// separator; for example, "S." gives S.ISMACCULINKS. The ID is an int and is not
			// quoted.
			String sqlGetCommCode = "select  COMMCODE,CAMPCODE,CMSTATUSDT from "+ dbConnStmt.getDBConnSchema() + "ISMACCULINKS where ACCUCAMPID = "+AccuCampID;
			ourParms.updateLog("SQL : "+sqlGetCommCode);
			ResultSet rsLink = stmt.executeQuery(sqlGetCommCode);
			// Only the first row is used when several rows share the ID.
			if ( rsLink.next() )
			{
			    String sCommCode = rsLink.getString("COMMCODE");
			    String sCampCode = rsLink.getString("CAMPCODE");
			    java.sql. Date dtCommStatusDt = rsLink.getDate("CMSTATUSDT");
			    sSASEMACampCode = sCampCode;
			    sSASEMACommCode = sCommCode;
			    dtSASEMACommStatusDate = dtCommStatusDt;
			    return true;
			} 
			else
				return false;
		}
		catch (SQLException e)
		{
			System.out.println(e.getMessage());
			return false;
		}
		finally
		{
			// This block runs after either return in the try, so every path closes the connection;
			// the inner finally still closes it when stmt.close throws.
			try
			{
				Connection conn = stmt.getConnection();
				try
				{
					stmt.close();
				}
				finally
				{
					conn.close();
				}
			}
			catch (SQLException e)
			{
				System.out.println(e.getMessage());
			}
		}
	}
	
	public String getSASCMCamp()
	{
		return sSASEMACampCode;
	}
	
	
	public String getSASCMComm()
	{
		return sSASEMACommCode;
	}

	public java.sql.Date getSASCMCommStatusDate()
	{
		return dtSASEMACommStatusDate;
	}
	
}
