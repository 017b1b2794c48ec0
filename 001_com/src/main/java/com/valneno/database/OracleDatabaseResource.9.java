package com.valneno.database;
import com.valneno.common.report.DistributionMetrics;
import com.valneno.common.report.DistributionReport;
import com.valneno.common.report.RedirectMetrics;
import com.valneno.common.report.SubscriptionMetrics;
import com.valneno.common.report.agency.CampaignReportInfo;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

import oracle.jdbc.driver.OracleResultSet;

/**
 * Oracle-specific database access: reports, subscription archive rows and serialized objects kept
 * in BLOB columns. Every statement gets the shared 120-second query timeout.
 */
public class OracleDatabaseResource extends DatabaseResource
{
	/**
	 * database connection
	 */
	private Connection conn;

	/**
	 *  query timeout in seconds
	 */
  	private static int iTimeout = 120;

	/**
	 * remove shared references to category
	 */
	public int deleteDistributionCategory(int groupID, int categoryID)
			throws KernelDatabaseException {

        	Statement stmt = null;

        	try {

           	stmt = conn.createStatement();
			stmt.setQueryTimeout(iTimeout);

		// Remove any references in the distribution tables
           	stmt.executeUpdate("UPDATE DISTRIBUTION SET D_CATEGORY = NULL "
				+ "WHERE D_CATEGORY=" + categoryID);

           	stmt.executeUpdate("UPDATE DISTRIBUTION_ARCHIVE SET DA_CATEGORY = NULL "
				+ "WHERE DA_CATEGORY=" + categoryID);

		// Delete the distribution category
           	return stmt.executeUpdate("DELETE FROM DISTRIBUTION_CATEGORY "
				+ "WHERE DC_ID=" + categoryID + " AND DC_GID=" + groupID);

		} catch (SQLException sql) {
			// The resource is marked errored before the failure is passed on.
			setErrored(true);
			throw new KernelDatabaseException(2991,
				"deleteDistributionCategory(): unable to delete distribution category", sql);
		} finally {
           	try {
                	if (stmt != null) { stmt.close(); }
           	} catch (SQLException sql) {}
        	}
	}

    	/**
     	* Save the subscriber information for this subscriber in the archive.
     	*
    	 * Parameters:
    	 *
     	* @param iDistributionID the distribution which this subscription request was tied to
     	*/
    	public int saveSubscription(int iDistributionID, 
						int iSubscriberID, 
						String strName, 
						long iOptinSchedule,
		             		long iOptoutSchedule)
        	throws KernelDatabaseException {

        	PreparedStatement stmt = null;

        	try {

            		// Insert entry in archive
            		stmt = conn.prepareStatement("INSERT INTO SUBSCRIPTION_ARCHIVE VALUES (?,?,?,?,?)");
			stmt.setQueryTimeout(iTimeout);

			stmt.setInt(1, iDistributionID);
			stmt.setInt(2, iSubscriberID);
			stmt.setString(3, strName);
			stmt.setLong(4, iOptinSchedule);
			stmt.setLong(5, iOptoutSchedule);

			return stmt.executeUpdate();

		} catch (SQLException sql) {
			throw new KernelDatabaseException(2991,
				"saveSubscription(): unable to save subscription", sql);
        	} finally {
            		try {
                		if (stmt != null) { stmt.close(); }
            		} catch (SQLException sql) {}
        	}
    	}


    	/**
     	* Retrieve the subscriber information for this distribution
    	 * 
    	 * Parameters:
    	 *
     	* @param iDistributionID the distribution which this subscription request was tied to
     	*/
	public SubscriptionMetrics[] getSubscriptionRequests(int iDistributionID)
        	throws KernelDatabaseException {

        	Statement stmt = null;
		ResultSet rs = null;
       	Vector vecMetrics = new Vector();
        	SubscriptionMetrics[] metrics = null;

       	try {
            	
			stmt = conn.createStatement();
			stmt.setQueryTimeout(iTimeout);

			rs = stmt.executeQuery("SELECT SA_ID,SA_NAME,SA_OPTINS,SA_OPTOUTS FROM SUBSCRIPTION_ARCHIVE WHERE SA_DID = " + iDistributionID);

			while (rs.next()){
				vecMetrics.addElement(new SubscriptionMetrics(rs.getInt(1), 
								  	rs.getString(2), 
								  	rs.getInt(3),
								  	rs.getInt(4)));
			}	

			// With no matching rows the method returns null, not an empty array.
			if(vecMetrics.size() == 0){
				return null;
			} else {
				metrics = new SubscriptionMetrics[vecMetrics.size()];
				vecMetrics.copyInto(metrics);
				return metrics;
			}
		} catch(SQLException sql){
			throw new KernelDatabaseException(2991,
					"getSubscriptionMetrics(): unable to retrieve subscription metrics", sql); 
		} finally {
			try {
		   		if (stmt != null) { stmt.close(); }
			} catch (SQLException sql) {}
        	}
    	}

	/**
	 * Return an object containing the metrics information for all distributions requested.
	 */
	public DistributionReport getDistributionReport(int groupID, int[] distrIDs)
			throws KernelDatabaseException {

		Statement stmt = null;
		DistributionReport report = new DistributionReport();
		StringBuffer sb = new StringBuffer();
		int i = 0;

		// Builds the IN list, e.g. {12, 7, 30} becomes "12,7,30". An empty array gives "IN ()",
		// which the database rejects, so the call ends in KernelDatabaseException.
		for(i = 0; i < distrIDs.length; i++){
			sb.append(distrIDs[i]);
			if(i != distrIDs.length - 1){
				sb.append(",");
			}
		}

		String strDistributions = sb.toString();
		try {
			Vector vec = new Vector();
			stmt = conn.createStatement();
			stmt.setQueryTimeout(iTimeout);

			// Archived rows are read first and flagged true. Only IDs that belong to groupID are
			// returned, ordered by ID.
			ResultSet rs = stmt.executeQuery("SELECT DA_ID,DA_GID,DA_DSID,DA_NAME,DA_TOTAL_CNT,DA_SENT_CNT,DA_OPENED_CNT, " +
							     		   "DA_ADDR_ERROR_CNT, DA_CONTENT_ERROR_CNT, DA_START, DA_END, DA_BUILD_STATE " +
									 	   "FROM DISTRIBUTION_ARCHIVE " +
									 	   "WHERE DA_ID IN (" + strDistributions + ") AND " +
									 	   "DA_GID = " + groupID + " ORDER BY DA_ID");
				
			while(rs.next()){
				// Extract archived information
				vec.addElement(new DistributionMetrics(rs.getInt(1), rs.getInt(2), 
									   rs.getInt(3), rs.getString(4),
									   rs.getInt(5), rs.getInt(6),
									   rs.getInt(7), rs.getInt(8),
									   rs.getInt(9), rs.getDate(10), 
									   rs.getDate(11), rs.getInt(12),
									   true));
			}
	
			// Each statement is closed before a new one is created below, so only one is open at a
			// time.
			rs.close();
			stmt.close();

			// now gather information for each redirect
			DistributionMetrics distrMetrics = null;
			int distrID = 0;
			Enumeration en = vec.elements();

			while(en.hasMoreElements()){
				distrMetrics = (DistributionMetrics)en.nextElement();
				distrID = distrMetrics.getID(); 
				stmt = conn.createStatement();
				stmt.setQueryTimeout(iTimeout);

				rs = stmt.executeQuery("SELECT RDA_ID,RDA_URL,RDA_CLICKS, RDA_UNIQUE_CLICKS, RDA_CTYPE " +
										 "FROM REDIRECT_ARCHIVE " +
										 "WHERE RDA_DID=" + distrID + " ORDER BY RDA_ID");
		
				RedirectMetrics redirectMetrics = null;
				String contentType = null;
				while(rs.next()){
					redirectMetrics = new RedirectMetrics(rs.getInt(1), rs.getString(2), 
														  rs.getInt(3), rs.getInt(4));
					contentType = rs.getString(5);

					// Only a content type of exactly "text/html" counts as HTML. Null or any other
					// value goes to the text list.
					if(contentType != null && contentType.equals("text/html")){
						distrMetrics.addHTMLRedirectMetrics(redirectMetrics);
					} else {
						distrMetrics.addTextRedirectMetrics(redirectMetrics);
					}
				}
			}

			// now get information for all distributions that are still in the
			// distribution table and haven't been archived
			Vector vecUnarchived = new Vector();
			stmt = conn.createStatement();
			stmt.setQueryTimeout(iTimeout);

			// Live distributions have no opened count here, so -1 fills that column. These rows
			// are flagged false.
			rs = stmt.executeQuery("SELECT D_ID,D_GID,D_DSID,D_NAME,D_TOTAL_CNT,D_SENT_CNT,-1, " +
							     		   "D_ADDR_ERROR_CNT, D_CONTENT_ERROR_CNT, D_START, D_END, D_BUILD_STATE " +
									 	   "FROM DISTRIBUTION " +
									 	   "WHERE D_ID IN (" + strDistributions + ") AND " +
									 	   "D_GID = " + groupID + " ORDER BY D_ID");
				
			while(rs.next()){
				// Extract unarchived information
				vecUnarchived.addElement(new DistributionMetrics(rs.getInt(1), rs.getInt(2), 
									   rs.getInt(3), rs.getString(4),
									   rs.getInt(5), rs.getInt(6),
									   rs.getInt(7), rs.getInt(8),
									   rs.getInt(9), rs.getDate(10), 
									   rs.getDate(11), rs.getInt(12),
									   false));
			}
	
			rs.close();
			stmt.close();

			// now gather information for each redirect
			en = vecUnarchived.elements();

			while(en.hasMoreElements()){
				distrMetrics = (DistributionMetrics)en.nextElement();
				distrID = distrMetrics.getID(); 
				stmt = conn.createStatement();
				stmt.setQueryTimeout(iTimeout);
				// Live redirects have no unique-click count, so -1 is passed in its place.
				rs = stmt.executeQuery("SELECT RD_ID,RD_URL,RD_CLICKS, -1, RD_CTYPE " +
										 "FROM REDIRECT " +
										 "WHERE RD_DID=" + distrID + " ORDER BY RD_ID");
		
				RedirectMetrics redirectMetrics = null;
				String contentType = null;
				while(rs.next()){
					redirectMetrics = new RedirectMetrics(rs.getInt(1), rs.getString(2), 
														  rs.getInt(3), rs.getInt(4));
					contentType = rs.getString(5);

					if(contentType != null && contentType.equals("text/html")){
						distrMetrics.addHTMLRedirectMetrics(redirectMetrics);
					} else {
						distrMetrics.addTextRedirectMetrics(redirectMetrics);
					}
				}
			}

			// append archived distribution metrics to report
			en = vec.elements();

			while(en.hasMoreElements()){
				report.addDistributionMetrics((DistributionMetrics)en.nextElement());
			}

			// append unarchived distribution metrics to report
			en = vecUnarchived.elements();

			while(en.hasMoreElements()){
				report.addDistributionMetrics((DistributionMetrics)en.nextElement());
			}

			return report;

		} catch(SQLException sql){
			setErrored(true);
			throw new KernelDatabaseException(2995,
				"getDistributionReport(): unable to retrieve distribution report", sql);
		} finally {
			try {
		   		if (stmt != null) { stmt.close(); }
			} catch (SQLException sql) {}
		}
	}

	/** 
	 * Return an object containing the info used to generate a campaign report. 
	 */
	public CampaignReportInfo getCampaignReportInfo(int distributionID)
		throws KernelDatabaseException {

		Statement stmt = null;
		CampaignReportInfo reportInfo = null;
            	
		try {
			stmt = conn.createStatement();
			stmt.setQueryTimeout(iTimeout);

			ResultSet rs = stmt.executeQuery(
				"SELECT D.D_NAME,G.G_NAME,U.U_USERNAME,D.D_UID " +
				"FROM DISTRIBUTION D, GROUP_INFO G, USERS U " +
				"WHERE D.D_ID = " + distributionID + " AND " +
					"D.D_UID = U.U_ID AND " +
					"U.U_GID = G.G_ID");

			// The live table is tried first. The archive is queried only when no live row joins to
			// a user and group.
			if (rs.next()) {
				reportInfo = new CampaignReportInfo(rs.getString(1),
					rs.getString(2), rs.getString(3), rs.getInt(4));
			} else {
				// The same statement is reused, so the first result set is closed before the
				// second query runs.
				rs.close();

				rs = stmt.executeQuery(
					"SELECT D.DA_NAME,G.G_NAME,U.U_USERNAME,D.DA_UID " +
						"FROM DISTRIBUTION_ARCHIVE D, GROUP_INFO G, USERS U " +
						"WHERE D.DA_ID = " + distributionID + " AND " +
							"D.DA_UID = U.U_ID AND " +
							"U.U_GID = G.G_ID");

				if (rs.next()) {
					reportInfo = new CampaignReportInfo(rs.getString(1),
						rs.getString(2), rs.getString(3), rs.getInt(4));
				}
			}

			// Null when the distribution is in neither table.
			return reportInfo;
		} catch (SQLException sql) {
			setErrored(true);
			throw new KernelDatabaseException(
				2995,
				"getCampaignReportInfo(): unable to retrieve campaign report",
				sql);
		} finally {
			try {
				if (stmt != null) { stmt.close(); }
			} catch (SQLException sql) {}
		}
	}

   /** 
 	* Return true if there is a duplicate key error, false otherwise. 
 	*/
   	private boolean duplicateKeyError(SQLException sql) {

      	// get the first exception in the set
      	SQLException e = sql;
      	boolean bUpdate = false;

      	// The error code is looked for along the whole chain of SQLExceptions, not only the first.
      	// The first match stops the walk.
      	while (e != null) {

         	// check the error code on the new exception
         	if (e.getErrorCode() == 1) {
            		bUpdate = true;
            		break;
         	}

         	// get the next exception
         	e = e.getNextException();
      	}

      return bUpdate;
	}

	/** 
 	* Store a serializable object in an oracle BLOB. Set locking using select ... for update statement. 
 	*/
	private int storeBLOB(String strTable, String strKeyCol, String strBLOBCol, int keyValue, Serializable obj)
	        throws SQLException, IOException {

		ResultSet rs = null;
		Statement stmt = null; 

		int loadCount = 1;
		while (true){

			try{
				if(obj != null){

					// get the blob column value for row with specified key
					stmt = conn.createStatement();
					stmt.setQueryTimeout(iTimeout);
					// FOR UPDATE locks the matched row so its BLOB locator can be written through.
					// With no matching row the method returns 0 and writes nothing.
					rs = stmt.executeQuery("SELECT " + strBLOBCol + " FROM " + strTable +
							" WHERE " + strKeyCol + " = " + keyValue + " FOR UPDATE");

					if(!rs.next()){
						return 0;
					}

					// The cast requires a result set from the Oracle driver; the object is
					// serialized straight into the existing BLOB.
					OutputStream os = (((OracleResultSet)rs).getBLOB(1)).getBinaryOutputStream();
	
					// serialize object into blob stream
					ObjectOutputStream oos = new ObjectOutputStream(os);
					oos.writeObject(obj);
					oos.flush();
					oos.close();
					rs.close();
					stmt.close();

					return 1;
				} else {
					// A null object is not serialized. The column is reset to EMPTY_BLOB() and the
					// count of updated rows is returned.
					stmt = conn.createStatement();
					stmt.setQueryTimeout(iTimeout);
					int rows = stmt.executeUpdate("UPDATE " + strTable + " SET " +
							strBLOBCol + " = EMPTY_BLOB() WHERE " + strKeyCol + " = " + keyValue);	

					stmt.close();
					return rows;
				}
			}catch(IOException ie){

				try {
					if (rs != null) { rs.close(); }
					if (stmt != null) { stmt.close(); }
				} catch (SQLException sql) {}

				// Only an IOException whose message contains this code is retried. loadCount
				// starts at 1 and is checked after each failure, so there are at most three
				// attempts with two 250 ms waits; the third failure is rethrown.
				if( (ie.getMessage().indexOf("ORA-22990") == -1 ) || loadCount > 2){
					throw ie;
				} else {
					loadCount++;
					try {
						// Write operation collided wait for 250 ms and retry.
						Thread.sleep(250);
					} catch(InterruptedException ine) {
					}
				}
			}
		}
	}

   	/**
    	* store a serializable object in an oracle BLOB
     	* set locking using select ... for update statement
    	 */
	private int storeBLOB(String strTable, String strKeyCol1, int keyValue1, 
						  String strKeyCol2, int keyValue2, String strBLOBCol, Serializable obj) 
			throws SQLException, IOException {

		ResultSet rs = null;
		Statement stmt = null;
		int loadCount = 1;
			
		while (true){
			try{
				if(obj != null){

					// get the blob column value for row with specified key
					stmt = conn.createStatement();
					stmt.setQueryTimeout(iTimeout);
					// Both key columns must match. A single locked row is expected, and 0 is
					// returned when none matches.
					rs = stmt.executeQuery("SELECT " + strBLOBCol + " FROM " + strTable +
							" WHERE " + strKeyCol1 + " = " + keyValue1 + " AND " +
							strKeyCol2 + " = " + keyValue2 + " FOR UPDATE");
					if(!rs.next()){
						return 0;
					}
	
					OutputStream os = (((OracleResultSet)rs).getBLOB(1)).getBinaryOutputStream();
	
					// serialize object into blob stream
					ObjectOutputStream oos = new ObjectOutputStream(os);
					oos.writeObject(obj);
					oos.flush();
					oos.close();
					rs.close();
					stmt.close();

					return 1;	
				} else {
					// Null object: reset the BLOB to empty on the row matching both keys and
					// return the update count.
					stmt = conn.createStatement();
					stmt.setQueryTimeout(iTimeout);
					int rows = stmt.executeUpdate("UPDATE " + strTable + " SET " +
							strBLOBCol + " = EMPTY_BLOB() WHERE " + strKeyCol1 + " = " + keyValue1 +
							" AND " + strKeyCol2 + " = " + keyValue2);
					stmt.close();
					return rows;
				}
			}catch(IOException ie){

				try {
					if (rs != null) { rs.close(); }
					if (stmt != null) { stmt.close(); }
				} catch (SQLException sql) {}

				// Same retry rule as the single-key version: at most three attempts, 250 ms apart,
				// and only for this error code.
				if((ie.getMessage().indexOf("ORA-22990") == -1 ) || loadCount > 2){
					throw ie;
				} else {
					loadCount++;
					try {
						// Write operation collided wait for 250 ms and retry.
						Thread.sleep(250);
					} catch(InterruptedException ine) {
					}
				}
			}
		}
	}


	/**
	 * convert oracle BLOB into object
	 */
	private Object blobToObject(ResultSet rs, int iColLocation)
						throws SQLException, IOException {

		InputStream is = null;
		ObjectInputStream ois = null;
		Object obj = null;

		try {

			is = (((OracleResultSet) rs).getBLOB(iColLocation)).getBinaryStream();

			ois = new ObjectInputStream(is);

			obj = ois.readObject();
			ois.close();

		} catch (EOFException eof) {
			
		}catch(Throwable e) {
		}
	
 
		return obj;
	}

} // end class OracleDatabaseResource
