/*
 * Stores and loads the data of a distribution system in a SQL Server database over one JDBC
 * connection. That data covers users, groups, saved queries, content, delivery types, data
 * sources, distributions, redirects, categories, subscriptions and reports. The constructor keeps
 * the connection URL and credentials, and initialize uses them to open the connection with
 * autocommit off and to prepare the shared PreparedStatement fields. Each data method then binds
 * parameters on one of those statements, or builds a one-off Statement, and maps the rows to
 * domain objects. Nothing written becomes permanent until commit is called, and rollback drops all
 * pending work. Most SQL failures set the errored flag through setErrored before being wrapped in
 * a KernelDatabaseException with a numeric code, and most list readers return null instead of an
 * empty array when no rows match.
 */
package com.valneno.database;

import com.valneno.common.DataSourceInfo;
import com.valneno.common.DataSourceProperties;
import com.valneno.common.DeliveryType;
import com.valneno.common.Distribution;
import com.valneno.common.DistributionCategory;
import com.valneno.common.DistributionInfo;
import com.valneno.common.Group;
import com.valneno.common.GroupDeliveryType;
import com.valneno.common.RedirectInfo;
import com.valneno.common.User;
import com.valneno.common.report.DistributionMetrics;
import com.valneno.common.report.DistributionReport;
import com.valneno.common.report.RedirectMetrics;
import com.valneno.common.report.SubscriptionMetrics;
import com.valneno.common.report.agency.CampaignReportInfo;
import com.valneno.content.Content;
import com.valneno.datasource.Query;
import com.valneno.resource.ResourceException;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Implementation of DatabaseResource for MS SQL Server DBMS.
 */
public class SQLServerDatabaseResource extends DatabaseResource {
	/* JDBC database connection resource */
	private Connection conn;

	/* PreparedStatements for frequently executed DB calls */
	PreparedStatement saveUser;
	PreparedStatement deleteUser;
	PreparedStatement authenticateUser;
	PreparedStatement retrieveUser;
	PreparedStatement retrieveManager;
	PreparedStatement retrieveUserList;
	PreparedStatement updateUser;
	PreparedStatement incrementFailedLogin;
	PreparedStatement resetFailedLogin;
	
	/**
	 * Group statements. deleteGroupUsers runs just before deleteGroup, so a group's users are
	 * removed first.
	 */
	PreparedStatement retrieveGroupList;
	PreparedStatement groupCount;
	PreparedStatement retrieveGroup;
	PreparedStatement deleteGroup;
	PreparedStatement deleteGroupUsers;
	PreparedStatement updateGroup;
	PreparedStatement saveGroup;

	PreparedStatement retrieveQuery;
	PreparedStatement retrieveQueryList;
	PreparedStatement deleteQuery;
	PreparedStatement updateQuery;
	PreparedStatement saveQuery;

	PreparedStatement retrieveContent;
	PreparedStatement retrieveContentList;
	PreparedStatement deleteContent;
	PreparedStatement updateContent;
	PreparedStatement saveContent;

	PreparedStatement retrieveAllDeliveryTypes;
	PreparedStatement retrieveDeliveryType;
	PreparedStatement deleteDeliveryType;
	PreparedStatement saveDeliveryType;
	PreparedStatement updateDeliveryType;

	PreparedStatement retrieveAllGroupDeliveryTypes;
	PreparedStatement retrieveGroupDeliveryType;
	PreparedStatement deleteGroupDeliveryType;
	PreparedStatement saveGroupDeliveryType;
	PreparedStatement updateGroupDeliveryType;
	/**
	 * Data source statements. Every read filters by the owning group, while delete and update
	 * match on DS_ID alone.
	 */
	PreparedStatement retrieveDataSourceInfo;
	PreparedStatement retrieveDataSourceInfoList;
	PreparedStatement retrieveDataSourceProperties;
	PreparedStatement retrieveAllDataSourceProperties;
	PreparedStatement deleteDataSourceProperties;
	PreparedStatement saveDataSourceProperties;
	PreparedStatement updateDataSourceProperties;

	/**
	 * Distribution lifecycle statements. Build states are integers written straight into several
	 * SQL strings: approval requires 0 and pending counts read 0, approval writes 1, expiry writes
	 * 4, and deleteDistribution writes 5.
	 */
	PreparedStatement updateDistributionBuildState;
	/**
	 * Its WHERE clause carries the state 0 test built into the SQL, so approval can only move a
	 * row that is still pending and belongs to the given group.
	 */
	PreparedStatement approveDistribution ;
	PreparedStatement countPendingDistribution ;
	PreparedStatement updateLastQueuedID;
	PreparedStatement updateQueuedCount;
	/**
	 * Despite its name this is an UPDATE that moves the row to build state 5.
	 * trulyDeleteDistribution is the statement that removes the row.
	 */
	PreparedStatement deleteDistribution;
	PreparedStatement trulyDeleteDistribution;
	PreparedStatement deleteRedirects;
	PreparedStatement saveDistribution;
	PreparedStatement retrieveDistribution;
	/**
	 * Selects the same 27 columns as retrieveDistribution but matches on the distribution id
	 * alone, with no group condition.
	 */
	PreparedStatement retrieveDistribution2;
	PreparedStatement retrieveDistributionList;
	PreparedStatement retrieveDatasourceDistributionList;
	PreparedStatement retrieveDistributionsWithStatus;
	PreparedStatement retrieveBuildableDistributions;
	PreparedStatement retrieveArchivableDistributions;
	PreparedStatement retrievePurgableDistributions;

	/**
	 * Counter statements for the record methods. Each changes the queued, sent and error counters
	 * in place with SQL arithmetic, so no value is read first.
	 */
	PreparedStatement recordSuccessfulDeliveries;
	PreparedStatement recordFailedDelivery;
	PreparedStatement recordResendDelivery;
	PreparedStatement recordBouncedDelivery;
	PreparedStatement recordContentError;

	PreparedStatement retrieveRedirectURL;
	PreparedStatement retrieveDataSourceRedirects;
	PreparedStatement retrieveRedirectDistribution;
	PreparedStatement updateDistributionContent;
	PreparedStatement saveRedirect;
	PreparedStatement retrieveRedirectInfo;
	PreparedStatement incrementClickthru;
	
	/**
	 * Connection URL and credentials from the constructor, kept so that initialize can open a
	 * fresh connection each time it is called.
	 */
	private String _strServer;
	private String _strUsername;
	private String _strPassword;

	/**
	 * SQLServerDatabaseResource constructor.
	 *
	 * @param strServer
	 *            JDBC connection URL
	 * @param strUsername
	 *            database user name
	 * @param strPassword
	 *            database password
	 * @exception ResourceException
	 *                thrown if initialization fails
	 */
	public SQLServerDatabaseResource(String strServer, String strUsername, String strPassword) throws ResourceException {
		// The credentials must be stored before initialize runs because initialize reads these
		// fields. If it fails, the ResourceException leaves the constructor and no instance is
		// returned.
		_strServer = strServer;
		_strUsername = strUsername;
		_strPassword = strPassword;
		initialize();
	}

	/**
	 * Commits any database transaction. The method must be called to apply
	 * changes to a database.
	 *
	 * @exception ResourceException thrown when commit fails
	 */
	public void commit() throws ResourceException {
		try {
			// Every shared statement runs on this one connection with autocommit off. This single
			// call therefore makes permanent every write done by any method since the last commit
			// or rollback, including side-effect writes such as failed-login counters.
			conn.commit();
		} catch (SQLException e) {
			setErrored(true);
			throw new ResourceException("Unable to commit changes", 1008, e);
		}
	}

	/**
	 * Rolls back any database transaction.
	 *
	 * @exception ResourceException thrown when rollback fails
	 */
	public void rollback() throws ResourceException {
		try {
			// Drops every pending write from every shared statement, including the reassignments
			// done by deleteUser and the counter updates done by authenticateUser.
			conn.rollback();
		} catch (SQLException e) {
			setErrored(true);
			throw new ResourceException("Unable to rollback changes", 1009, e);
		}
	}

	/**
	 * Determines if connection is good.
	 *
	 * @return True if connection is bad, False if good.
	 */
	public boolean test() {
		// Starts as false and becomes true on any exception, so the method returns true for a bad
		// connection and false for a good one.
		boolean bError = false;
		Statement stmt = null;

		try {
			// Both the metadata call and a trivial query must succeed. A connection that can
			// return metadata but cannot run SQL is still reported as bad.
			conn.getMetaData();

			stmt = conn.createStatement();
			stmt.executeQuery("SELECT @@IDENTITY");
		} catch (Exception e) {
			bError = true;
		} finally {
			try {
				// Failures while closing the statement are ignored, so they cannot change the
				// result already reached.
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
		}

		return bError;
	}

	/**
	 * Closes Resource and underlying connections.
	 */
	public void close() {
		try {
			// Close errors are swallowed. JDBC closes the statements a connection created when the
			// connection closes, so the PreparedStatement fields need no separate cleanup here.
			conn.close();
		} catch (SQLException e) {
		}
	}

	/**
	 * Opens (or reopens) the DB connection and instantiates the underlying
	 * prepared statements. Autocommit is disabled, so changes must be
	 * committed explicitly.
	 *
	 * @exception ResourceException
	 *                Thrown when resource cannot be obtained
	 */
	public void initialize() throws ResourceException {
		// Any earlier connection is closed quietly first, so calling initialize again reconnects.
		// The old statement fields become unusable and are replaced by prepareStatements below.
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
			}
		}

		try {
			conn = DriverManager.getConnection(_strServer, _strUsername, _strPassword);
			// With autocommit off, writes from the data methods stay inside one open transaction
			// until commit or rollback is called.
			conn.setAutoCommit(false);

			// Runs only after conn has been assigned, because every statement field is prepared on
			// the current connection. Any SQLException raised here is reported as code 1004.
			prepareStatements();

		} catch (SQLException e) {
			throw new ResourceException("Unable to initialize SQLServerDatabaseResource", 1004,
					e);
		}
	}

	/**
	 * Precompiles the frequently used SQL statements.
	 */
	private void prepareStatements() throws SQLException {

		// The INSERT and SELECT @@IDENTITY run as one batch. Executing it first yields the update
		// count and then a result set holding the new id. There is no column list, so the 14
		// placeholders and the CURRENT_TIMESTAMP slot must follow the column order of the USERS
		// table.
		saveUser = conn.prepareStatement(
				"INSERT INTO USERS VALUES (?,?,?,?,?,?,?,?,?,?,?,?,CURRENT_TIMESTAMP,?,?) SELECT @@IDENTITY");
		// The U_MANAGER != 1 condition means this statement never removes a manager row. For a
		// manager, deleteUser therefore returns 0.
		deleteUser = conn.prepareStatement("DELETE FROM USERS WHERE U_ID=? AND U_GID=? AND U_MANAGER != 1");
		// Joins GROUP_INFO so the group's expiration comes back with the user. Column 14 is
		// G_EXPIRATION and column 15 is the failed-login count, and authenticateUser reads both.
		authenticateUser = conn.prepareStatement(
				"SELECT U_ID,U_GID,U_FNAME,U_LNAME,U_PHONE,U_EMAIL,U_COMMENT,U_USERNAME,U_PASSWORD,U_PASSPHRASE,U_MANAGER,U_LANGUAGE, U_PREFERENCES, G_EXPIRATION, U_FAILED_LOGINS FROM USERS,GROUP_INFO WHERE U_USERNAME=? AND U_PASSWORD=? AND G_ID=U_GID");
		retrieveUser = conn.prepareStatement(
				"SELECT U_ID,U_GID,U_FNAME,U_LNAME,U_PHONE,U_EMAIL,U_COMMENT,U_USERNAME,U_PASSWORD,U_PASSPHRASE,U_MANAGER,U_LANGUAGE, U_PREFERENCES,U_CREATION_DATE,U_LAST_LOGIN,U_FAILED_LOGINS FROM USERS WHERE U_ID=? AND U_GID=?");
		retrieveManager = conn.prepareStatement(
				"SELECT U_ID,U_GID,U_FNAME,U_LNAME,U_PHONE,U_EMAIL,U_COMMENT,U_USERNAME,U_PASSWORD,U_PASSPHRASE,U_MANAGER,U_LANGUAGE, U_PREFERENCES,U_CREATION_DATE,U_LAST_LOGIN,U_FAILED_LOGINS FROM USERS WHERE U_MANAGER=1 AND U_GID=?");
		retrieveUserList = conn.prepareStatement("SELECT U_ID,U_GID,U_FNAME,U_LNAME,U_PHONE,U_EMAIL,U_COMMENT,U_USERNAME,U_PASSWORD,U_PASSPHRASE,U_MANAGER,U_LANGUAGE, U_PREFERENCES,U_CREATION_DATE,U_LAST_LOGIN,U_FAILED_LOGINS FROM USERS WHERE U_GID=? ORDER BY U_USERNAME");
		updateUser = conn.prepareStatement(
				"UPDATE USERS SET U_FNAME=?,U_LNAME=?,U_PHONE=?,U_EMAIL=?,U_COMMENT=?,U_USERNAME=?,U_PASSWORD=?,U_PASSPHRASE=?,U_MANAGER=?, U_LANGUAGE=?, U_PREFERENCES=? WHERE U_ID=? AND U_GID=?");
		// Matches on the user name rather than the id, because after a failed login there is no
		// matched row to take an id from.
		incrementFailedLogin = conn.prepareStatement("UPDATE USERS SET U_FAILED_LOGINS = U_FAILED_LOGINS+1 WHERE U_USERNAME=?");
		// Clears the counter by user id once a login has matched.
		resetFailedLogin = conn.prepareStatement("UPDATE USERS SET U_FAILED_LOGINS = 0 WHERE U_ID=?");
		
		retrieveGroupList = conn.prepareStatement(
				"SELECT G_ID,G_NAME,G_ORG,G_EXPIRATION,G_ADMIN_APPROVAL,G_LOW_PRIORITY,G_NORMAL_PRIORITY, G_HIGH_PRIORITY, G_ARCHIVE_DELAY, G_PURGE_DELAY FROM GROUP_INFO ORDER BY G_ID");
		groupCount = conn.prepareStatement("SELECT COUNT(*) FROM GROUP_INFO");
		retrieveGroup = conn.prepareStatement(
				"SELECT G_ID,G_NAME,G_ORG,G_EXPIRATION, G_ADMIN_APPROVAL,G_LOW_PRIORITY,G_NORMAL_PRIORITY, G_HIGH_PRIORITY, G_ARCHIVE_DELAY, G_PURGE_DELAY FROM GROUP_INFO WHERE G_ID=?");
		deleteGroup = conn.prepareStatement("DELETE FROM GROUP_INFO WHERE G_ID=?");
		deleteGroupUsers = conn.prepareStatement("DELETE FROM USERS WHERE U_GID=?");
		updateGroup = conn.prepareStatement(
				"UPDATE GROUP_INFO SET G_NAME=?, G_ORG=?,G_EXPIRATION=?,G_ADMIN_APPROVAL=?,G_LOW_PRIORITY=?,G_NORMAL_PRIORITY=?,G_HIGH_PRIORITY=?, G_ARCHIVE_DELAY=?, G_PURGE_DELAY=? WHERE G_ID=?");
		// Nine values in table column order, followed by an identity SELECT that saveGroup reads
		// back as the new group id.
		saveGroup = conn.prepareStatement("INSERT INTO GROUP_INFO VALUES (?,?,?,?,?,?,?,?,?) SELECT @@IDENTITY");

		// Every QUERY statement matches on the group id as well as the query id. An id that
		// belongs to another group therefore finds no row.
		retrieveQuery = conn.prepareStatement("SELECT QUERY_OBJ FROM QUERY WHERE Q_ID=? AND Q_GID =?");
		// QUERY_OBJ holds the serialized Query. The readers keep only the object, so the id they
		// return is the one stored inside the blob, which saveQuery writes back after the insert.
		retrieveQueryList = conn
				.prepareStatement("SELECT QUERY_OBJ,Q_ID FROM QUERY WHERE Q_GID=? ORDER BY Q_ID");
		saveQuery = conn.prepareStatement("INSERT INTO QUERY VALUES(?,?) SELECT @@IDENTITY");
		deleteQuery = conn.prepareStatement("DELETE FROM QUERY WHERE Q_ID = ? AND Q_GID=?");
		updateQuery = conn.prepareStatement("UPDATE QUERY SET QUERY_OBJ=? WHERE Q_ID=? AND Q_GID = ?");

		retrieveContent = conn.prepareStatement("SELECT CONTENT_OBJ FROM CONTENT WHERE C_ID=? AND C_GID=?");
		retrieveContentList = conn
				.prepareStatement("SELECT CONTENT_OBJ,C_ID FROM CONTENT WHERE C_GID=? ORDER BY C_ID");
		saveContent = conn.prepareStatement("INSERT INTO CONTENT VALUES(?,?) SELECT @@IDENTITY");
		deleteContent = conn.prepareStatement("DELETE FROM CONTENT WHERE C_ID=? AND C_GID=?");
		updateContent = conn.prepareStatement("UPDATE CONTENT SET CONTENT_OBJ=? WHERE C_ID=? AND C_GID = ?");

		retrieveAllDeliveryTypes = conn.prepareStatement(
				"SELECT DT_ID,DT_NAME,DT_DESC,DT_QNAME,DT_FLAGS,DT_RESPONSES FROM DELIVERY_TYPE ORDER BY DT_NAME");
		retrieveDeliveryType = conn.prepareStatement(
				"SELECT DT_ID,DT_NAME,DT_DESC,DT_QNAME,DT_FLAGS,DT_RESPONSES FROM DELIVERY_TYPE WHERE DT_ID=?");
		deleteDeliveryType = conn.prepareStatement("DELETE FROM DELIVERY_TYPE WHERE DT_ID=?");
		saveDeliveryType = conn.prepareStatement("INSERT INTO DELIVERY_TYPE VALUES(?,?,?,?,?) SELECT @@IDENTITY");
		updateDeliveryType = conn.prepareStatement(
				"UPDATE DELIVERY_TYPE SET DT_NAME=?,DT_DESC=?,DT_QNAME=?,DT_FLAGS=?,DT_RESPONSES=? WHERE DT_ID=?");

		deleteGroupDeliveryType = conn
				.prepareStatement("DELETE FROM GROUP_DELIVERY_TYPE WHERE G_ID=? AND DT_ID=?");
		// No identity is read back. A group delivery type row is identified by the group id and
		// delivery type id that the caller supplies.
		saveGroupDeliveryType = conn
				.prepareStatement("INSERT INTO GROUP_DELIVERY_TYPE VALUES(?,?,?,?,?,?,?,?,?,?,?)");
		retrieveAllGroupDeliveryTypes = conn.prepareStatement(
				"SELECT G_ID, DT_ID, GDT_FROM, GDT_RETRIES, GDT_HEADER,GDT_FOOTER,GDT_HEADER_REQD, GDT_FOOTER_REQD,GDT_REPLY_TO_DFLT,GDT_PERSONAL_NAME_DFLT,GDT_CLICKTHRU_URL FROM GROUP_DELIVERY_TYPE WHERE G_ID=? ORDER BY DT_ID");
		retrieveGroupDeliveryType = conn.prepareStatement(
				"SELECT G_ID,DT_ID,GDT_FROM,GDT_RETRIES,GDT_HEADER,GDT_FOOTER,GDT_HEADER_REQD, GDT_FOOTER_REQD,GDT_REPLY_TO_DFLT,GDT_PERSONAL_NAME_DFLT,GDT_CLICKTHRU_URL FROM GROUP_DELIVERY_TYPE WHERE G_ID=? AND DT_ID=?");
		// Placeholders follow the order of the SET list, with each required flag before its text,
		// not the order of the SELECT columns. updateGroupDeliveryType binds in this same order.
		updateGroupDeliveryType = conn.prepareStatement(
				"UPDATE GROUP_DELIVERY_TYPE SET GDT_FROM=?,GDT_RETRIES=?,GDT_HEADER_REQD=?,GDT_HEADER=?,GDT_FOOTER_REQD=?,GDT_FOOTER=?,GDT_REPLY_TO_DFLT=?,GDT_PERSONAL_NAME_DFLT=?,GDT_CLICKTHRU_URL=? WHERE G_ID=? AND DT_ID=?");

		retrieveDataSourceInfo = conn
				.prepareStatement("SELECT DS_ID,DS_NAME FROM DATA_SOURCE WHERE DS_GID=? AND DS_ID=?");
		retrieveDataSourceInfoList = conn
				.prepareStatement("SELECT DS_ID,DS_NAME FROM DATA_SOURCE WHERE DS_GID=? ORDER BY DS_ID");
		retrieveDataSourceProperties = conn.prepareStatement(
				"SELECT DS_ID,DS_NAME, DS_PROPS FROM DATA_SOURCE WHERE DS_GID=? AND DS_ID=?");
		retrieveAllDataSourceProperties = conn.prepareStatement(
				"SELECT DS_ID,DS_NAME, DS_PROPS FROM DATA_SOURCE WHERE DS_GID=?");
		// Matches on DS_ID alone, without the DS_GID condition that the read statements use.
		deleteDataSourceProperties = conn.prepareStatement("DELETE FROM DATA_SOURCE WHERE DS_ID=?");
		saveDataSourceProperties = conn
				.prepareStatement("INSERT INTO DATA_SOURCE VALUES (?,?,?) SELECT @@IDENTITY");
		updateDataSourceProperties = conn
				.prepareStatement("UPDATE DATA_SOURCE SET DS_NAME=?, DS_PROPS=? WHERE DS_ID=?");

		// Writes whatever state the caller gives, with no test on the current state or the group.
		updateDistributionBuildState = conn.prepareStatement("UPDATE DISTRIBUTION SET D_BUILD_STATE=? WHERE D_ID=?");
		// criteria: distribution still pending approval (build state 0)
		approveDistribution = conn.prepareStatement(
		"UPDATE DISTRIBUTION SET D_BUILD_STATE=? WHERE D_ID=? AND D_GID=? AND D_BUILD_STATE="
				+ 0);
		// Counts the distributions of one group that are still in build state 0.
		countPendingDistribution = conn.prepareStatement("SELECT COUNT(*) FROM DISTRIBUTION WHERE D_BUILD_STATE="
				+ 0 + " AND D_GID=?");
		updateLastQueuedID = conn.prepareStatement("UPDATE DISTRIBUTION SET D_LAST_QUEUED_ID=? WHERE D_ID=?");
		// Adds to the stored count instead of replacing it, so callers pass a change, not a total.
		updateQueuedCount = conn.prepareStatement("UPDATE DISTRIBUTION SET D_QUEUED_CNT=D_QUEUED_CNT+? WHERE D_ID=?");
		deleteDistribution = conn.prepareStatement("UPDATE DISTRIBUTION SET D_BUILD_STATE = "
				+ 5 + " WHERE D_GID=? AND D_ID=?");
		trulyDeleteDistribution = conn.prepareStatement("DELETE FROM DISTRIBUTION WHERE D_ID=?");
		// Redirect rows are found by distribution id. trulyDeleteDistribution runs this delete
		// before it removes the distribution row.
		deleteRedirects = conn.prepareStatement("DELETE FROM REDIRECT WHERE RD_DID=?");
		
		retrieveRedirectInfo = conn.prepareStatement("SELECT RD_ID,RD_DID,RD_GID,RD_NAME,RD_URL,RD_CLICKS,RD_CTYPE FROM REDIRECT WHERE RD_DID=? AND RD_GID=? ORDER BY RD_ID");
		retrieveRedirectDistribution = conn.prepareStatement("SELECT RD_DID FROM REDIRECT WHERE RD_ID=?");
		incrementClickthru = conn.prepareStatement("UPDATE REDIRECT SET RD_CLICKS=RD_CLICKS+1 WHERE RD_ID=?");
		
		// Unlike the other inserts this one names its 26 columns, so parameter numbers in
		// saveDistribution follow this list rather than the table's physical order. D_ID and
		// D_LAST_QUEUED_ID are not in the list.
		saveDistribution = conn.prepareStatement(
				"INSERT INTO DISTRIBUTION (D_NAME,D_DSID,D_START,D_END,D_FLAGS,D_TOTAL_CNT,D_QUEUED_CNT,D_ADDR_ERROR_CNT,D_CONTENT_ERROR_CNT,D_SENT_CNT,D_DELIVERY_TYPE,D_UID,D_GID,D_PRIORITY,D_BUILD_STATE,D_CONTENT,D_QUERY,D_PARENT,D_SUBJECT, D_INCLUDE_HDR,D_INCLUDE_FTR,D_REPLY_TO,D_PERSONAL_NAME,D_ARCHIVE_DATE,D_CATEGORY,D_DFLT_LIST) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) SELECT @@IDENTITY");
		// Columns 1 to 27 here are read by position in getDistribution. Adding or reordering a
		// column means renumbering every getter call in those readers.
		retrieveDistribution = conn.prepareStatement("SELECT D_ID,D_NAME,D_DSID,D_START,D_END,D_FLAGS,D_TOTAL_CNT,D_ADDR_ERROR_CNT,D_CONTENT_ERROR_CNT,D_QUEUED_CNT,D_SENT_CNT,D_DELIVERY_TYPE,D_UID,D_GID,D_PRIORITY,D_BUILD_STATE,D_LAST_QUEUED_ID,D_CONTENT,D_QUERY,D_PARENT,D_SUBJECT,D_INCLUDE_HDR,D_INCLUDE_FTR,D_REPLY_TO,D_PERSONAL_NAME,D_CATEGORY,D_DFLT_LIST FROM DISTRIBUTION WHERE D_GID=? AND D_ID=?");
		retrieveDistribution2 = conn.prepareStatement("SELECT D_ID,D_NAME,D_DSID,D_START,D_END,D_FLAGS,D_TOTAL_CNT,D_ADDR_ERROR_CNT,D_CONTENT_ERROR_CNT,D_QUEUED_CNT,D_SENT_CNT,D_DELIVERY_TYPE,D_UID,D_GID,D_PRIORITY,D_BUILD_STATE,D_LAST_QUEUED_ID,D_CONTENT,D_QUERY,D_PARENT,D_SUBJECT,D_INCLUDE_HDR,D_INCLUDE_FTR,D_REPLY_TO,D_PERSONAL_NAME,D_CATEGORY,D_DFLT_LIST FROM DISTRIBUTION WHERE D_ID=?");
		// The inner join with USERS supplies the owner's user name. A distribution whose D_UID
		// matches no USERS row is left out of the list.
		retrieveDistributionList = conn.prepareStatement("SELECT D_ID,D_NAME,D_BUILD_STATE,U_USERNAME,D_START,D_END,D_TOTAL_CNT,D_QUEUED_CNT,D_SENT_CNT,D_ADDR_ERROR_CNT,D_CONTENT_ERROR_CNT,D_PRIORITY,D_CATEGORY,D_DFLT_LIST FROM DISTRIBUTION,USERS WHERE D_UID = U_ID AND D_GID=? ORDER BY D_ID");
		retrieveDatasourceDistributionList = conn.prepareStatement("SELECT D_ID,D_NAME,D_BUILD_STATE,U_USERNAME,D_START,D_END,D_TOTAL_CNT,D_QUEUED_CNT,D_SENT_CNT,D_ADDR_ERROR_CNT,D_CONTENT_ERROR_CNT,D_PRIORITY,D_CATEGORY,D_DFLT_LIST FROM DISTRIBUTION,USERS WHERE D_UID = U_ID AND D_GID=? AND D_DSID=? ORDER BY D_ID");
		retrieveDistributionsWithStatus = conn
				.prepareStatement("SELECT D_ID,D_NAME,D_DSID,D_START,D_END,D_FLAGS,D_TOTAL_CNT,D_ADDR_ERROR_CNT,D_CONTENT_ERROR_CNT,D_QUEUED_CNT,D_SENT_CNT,D_DELIVERY_TYPE,D_UID,D_GID,D_PRIORITY,D_BUILD_STATE,D_LAST_QUEUED_ID,D_CONTENT,D_QUERY,D_PARENT,D_SUBJECT,D_INCLUDE_HDR,D_INCLUDE_FTR,D_REPLY_TO,D_PERSONAL_NAME,D_CATEGORY,D_DFLT_LIST FROM DISTRIBUTION WHERE D_BUILD_STATE=? ORDER BY D_ID");
		// Buildable means state 1 or 2 with the current time inside the start-to-end window,
		// ordered by ascending priority. This query stops at D_PERSONAL_NAME, so its reader never
		// sees category or default list.
		retrieveBuildableDistributions = conn.prepareStatement("SELECT D_ID,D_NAME,D_DSID,D_START,D_END,D_FLAGS,D_TOTAL_CNT,D_ADDR_ERROR_CNT,D_CONTENT_ERROR_CNT,D_QUEUED_CNT,D_SENT_CNT,D_DELIVERY_TYPE,D_UID,D_GID,D_PRIORITY,D_BUILD_STATE,D_LAST_QUEUED_ID,D_CONTENT,D_QUERY,D_PARENT,D_SUBJECT,D_INCLUDE_HDR,D_INCLUDE_FTR,D_REPLY_TO,D_PERSONAL_NAME FROM DISTRIBUTION WHERE CURRENT_TIMESTAMP BETWEEN D_START AND D_END AND D_BUILD_STATE IN ("
						+ 1 + "," + 2
						+ ") ORDER BY D_PRIORITY");
		// A NULL D_ARCHIVE_DATE never satisfies the <= test. Distributions saved with an archive
		// delay of zero or less are therefore never returned here.
		retrieveArchivableDistributions = conn.prepareStatement("SELECT D_ID,D_NAME,D_DSID,D_START,D_END,D_FLAGS,D_TOTAL_CNT,D_ADDR_ERROR_CNT,D_CONTENT_ERROR_CNT,D_QUEUED_CNT,D_SENT_CNT,D_DELIVERY_TYPE,D_UID,D_GID,D_PRIORITY,D_BUILD_STATE,D_LAST_QUEUED_ID,D_CONTENT,D_QUERY,D_PARENT,D_SUBJECT,D_INCLUDE_HDR,D_INCLUDE_FTR,D_REPLY_TO,D_PERSONAL_NAME FROM DISTRIBUTION WHERE D_ARCHIVE_DATE <= CURRENT_TIMESTAMP ORDER BY D_PRIORITY");
		// The correlated subquery takes each archived row's own group purge delay. SQL Server
		// subtracts an integer from a datetime as days, so with a delay of 30 a row qualifies once
		// its archive date is at least 30 days in the past.
		retrievePurgableDistributions = conn.prepareStatement("SELECT DA_ID FROM DISTRIBUTION_ARCHIVE WHERE DA_ARCHIVE_DATE <= CURRENT_TIMESTAMP-(SELECT G_PURGE_DELAY FROM GROUP_INFO WHERE G_ID = DA_GID)");

		// The same count is bound twice: it is added to sent and removed from queued, so the sum
		// of those two counters does not change.
		recordSuccessfulDeliveries = conn
				.prepareStatement("UPDATE DISTRIBUTION SET D_SENT_CNT=D_SENT_CNT+?,D_QUEUED_CNT=D_QUEUED_CNT-? WHERE D_ID=?");
		// Each failure moves one recipient from queued to address errors.
		recordFailedDelivery = conn.prepareStatement("UPDATE DISTRIBUTION SET D_QUEUED_CNT=D_QUEUED_CNT-1,D_ADDR_ERROR_CNT=D_ADDR_ERROR_CNT+1 WHERE D_ID=?");
		// Moves one recipient back from sent to queued so that it can be delivered again.
		recordResendDelivery = conn
				.prepareStatement("UPDATE DISTRIBUTION SET D_QUEUED_CNT=D_QUEUED_CNT+1,D_SENT_CNT=D_SENT_CNT-1 WHERE D_ID=?");
		// Moves one recipient from sent to address errors, because a bounce is only known after
		// sending.
		recordBouncedDelivery = conn
				.prepareStatement("UPDATE DISTRIBUTION SET D_ADDR_ERROR_CNT=D_ADDR_ERROR_CNT+1,D_SENT_CNT=D_SENT_CNT-1 WHERE D_ID=?");
		recordContentError = conn.prepareStatement("UPDATE DISTRIBUTION SET D_CONTENT_ERROR_CNT=D_CONTENT_ERROR_CNT+1 WHERE D_ID=?");

		retrieveRedirectURL = conn.prepareStatement("SELECT RD_URL FROM REDIRECT WHERE RD_ID=?");
				updateDistributionContent = conn.prepareStatement("UPDATE DISTRIBUTION SET D_CONTENT=? WHERE D_ID=?");
		// The literal 0 sets the starting click count, so saveRedirect binds only five values.
		saveRedirect = conn.prepareStatement("INSERT INTO REDIRECT VALUES (?,?,?,?,0,?) SELECT @@IDENTITY");    
		// Selects the redirects of every distribution that uses the given data source within the
		// group, through a subquery on DISTRIBUTION.
		retrieveDataSourceRedirects = conn.prepareStatement("SELECT RD_ID, RD_DID, RD_GID, RD_NAME,RD_URL,RD_CLICKS,RD_CTYPE FROM REDIRECT WHERE RD_DID IN (SELECT D_ID FROM DISTRIBUTION WHERE D_DSID=? AND D_GID=?)");
	}

	/* User management methods */

	/**
	 * Returns array of users in a specific group.
	 * 
	 * @param gid
	 *            group id
	 * @return User[] array of users
	 */
	public User[] getUserList(int gid) throws KernelDatabaseException {
		ResultSet rs = null;
		Vector<User> v = null;

		try {
			v = new Vector<User>();
			retrieveUserList.setInt(1, gid);

			// Results are ordered by user name because the SQL says so. The Vector keeps that
			// order in the returned array.
			rs = retrieveUserList.executeQuery();
			try {
				while (rs.next()) {
					// Columns 1 to 13 feed the constructor. Column 13 holds serialized Properties
					// that JDBCUtils rebuilds, and a blob that cannot be read comes out as
					// IOException or ClassNotFoundException below.
					User user = new User(rs.getInt(1), rs.getInt(2),
							rs.getString(3), rs.getString(4),
							rs.getString(5), rs.getString(6),
							rs.getString(7), rs.getString(8),
							rs.getString(9), rs.getString(10),
							rs.getBoolean(11), rs.getString(12),
							(Properties) JDBCUtils.bytesToObject(rs
									.getBytes(13)));
					// The failed-login count is set on its own because the constructor does not
					// take it.
					user.setFailedLoginCount(rs.getInt(16));
					v.addElement(user);
				}
			} finally {
				// The inner finally closes the result set even when deserializing one row throws
				// partway through the loop.
				if (rs != null) {
					rs.close();
				}
			}

			// A group with no users yields null rather than a zero-length array, so callers have
			// to check for null.
			if (v.size() == 0) {
				return null;
			} else {
				User[] list = new User[v.size()];
				v.copyInto(list);
				return list;
			}
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2000,
					"getUserList(): retrieval failed for group " + gid, e);
		} catch (IOException ex) {
			throw new KernelDatabaseException(
					2000,
					"getUserList(): retrieval failed for group " + gid, ex);
		} catch (ClassNotFoundException ex) {
			throw new KernelDatabaseException(
					2000,
					"getUserList(): retrieval failed for group " + gid, ex);
		}
	}

	/**
	 * Returns a user given a specific id.
	 * 
	 * @param gid
	 *            group id
	 * @param uid
	 *            user id
	 * @return User, or null if not found
	 */
	public User getUser(int gid, int uid) throws KernelDatabaseException {
		ResultSet rs = null;
		User user = null;

		try {
			// The user id binds first and the group id second, to match the WHERE clause, even
			// though the method takes the group first.
			retrieveUser.setInt(1, uid);
			retrieveUser.setInt(2, gid);

			rs = retrieveUser.executeQuery();
			try {
				// At most one row is read. When no user matches both ids the method returns null.
				if (rs.next()) {
					user = new User(rs.getInt(1), rs.getInt(2), rs
							.getString(3), rs.getString(4),
							rs.getString(5), rs.getString(6), rs
									.getString(7), rs.getString(8),
							rs.getString(9), rs.getString(10), rs
									.getBoolean(11), rs.getString(12),
							(Properties) JDBCUtils.bytesToObject(rs.getBytes(13)));
					user.setFailedLoginCount(rs.getInt(16));
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
			return user;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2010,
					"getUser(): retrieval failed for userid " + uid, e);
		} catch (IOException ex) {
			throw new KernelDatabaseException(
					2010,
					"getUser(): retrieval failed for userid " + uid, ex);
		} catch (ClassNotFoundException ex) {
			throw new KernelDatabaseException(
					2010,
					"getUser(): retrieval failed for userid " + uid, ex);
		}
	}

	/**
	 * Retrieves the manager user given a numeric group id.
	 * 
	 * @param gid
	 *            group id
	 * @return manager user, or null if none
	 */
	public User getManager(int gid) throws KernelDatabaseException {
		User manager = null;
		ResultSet rs = null;
		try {
			retrieveManager.setInt(1, gid);

			rs = retrieveManager.executeQuery();
			try {
				// Only the first row with U_MANAGER=1 is used. The query has no ORDER BY, so if a
				// group has several managers, which one comes back depends on the server.
				if (rs.next()) {
					manager = new User(rs.getInt(1),
							rs.getInt(2), rs.getString(3), rs
									.getString(4), rs.getString(5), rs
									.getString(6), rs.getString(7), rs
									.getString(8), rs.getString(9), rs
									.getString(10), rs.getBoolean(11), rs
									.getString(12), (Properties)JDBCUtils.bytesToObject(rs
											.getBytes(13)));
					manager.setFailedLoginCount(rs.getInt(16));
				}
			} finally {
				if (rs != null)
					rs.close();
			}
			return manager;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2050,
					"getManager():Unable to retrieve manager for group " + gid,
					e);
		} catch (IOException ex) {
			throw new KernelDatabaseException(
					2050,
					"getManager():Unable to retrieve manager for group " + gid,
					ex);
		} catch (ClassNotFoundException ex) {
			throw new KernelDatabaseException(
					2050,
					"getManager():Unable to retrieve manager for group " + gid,
					ex);
		}
	}

	/**
	 * Removes a user from the USERS table.
	 * 
	 * @param gid
	 *            group id
	 * @param uid
	 *            user id
	 * @return number of rows deleted
	 */
	public int deleteUser (int gid, int uid) throws KernelDatabaseException {
		Statement stmt = null;

		try {
		    // Reassign the user's distributions to the group manager before deleting
		    stmt = conn.createStatement();
			// The manager is looked up before anything changes. If the group has none the method
			// throws code 2040, and nothing is reassigned or deleted.
			User user = getManager(gid);
			if (user == null)
				throw new KernelDatabaseException(2040, "deleteUser(): group " + gid + " has no manager", new SQLException("no manager for group " + gid));
			// Both live and archived distributions pass to the manager, so no DISTRIBUTION or
			// DISTRIBUTION_ARCHIVE row still names the removed user id. Both ids are integers
			// joined into the SQL text.
			stmt.executeUpdate("UPDATE DISTRIBUTION SET D_UID=" + user.getID() +
			                   " WHERE D_UID=" + uid);
			stmt.executeUpdate("UPDATE DISTRIBUTION_ARCHIVE SET DA_UID=" + user.getID() +
					           " WHERE DA_UID=" + uid);
				
			deleteUser.setInt(1, uid);
			deleteUser.setInt(2, gid);

			// Returns 0 when uid is the group's manager, because the delete skips managers, or
			// when uid is not in the group. The reassignments above still stand, uncommitted, in
			// both cases.
			return deleteUser.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2040,
					"deleteUser(): deletion of userid " + uid + " failed", e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Saves a User object to the USERS table. Returns the user object with
	 * entity id populated.
	 * 
	 * @return User the saved user object
	 * @exception KernelDatabaseException
	 *                thrown for exceptions on user insert
	 */
	public User saveUser(int gid, String fname, String lname, String phone,
			String email, String comment, String userName, String password,
			String passPhrase, boolean isManager, String language, Properties preferences)
			throws KernelDatabaseException {
		int uid = 0;

		try {
			saveUser.setInt(1, gid);
			JDBCUtils.setString(saveUser, 2, fname);
			JDBCUtils.setString(saveUser, 3, lname);
			JDBCUtils.setString(saveUser, 4, phone);
			JDBCUtils.setString(saveUser, 5, email);
			JDBCUtils.setString(saveUser, 6, comment);
			JDBCUtils.setString(saveUser, 7, userName);
			JDBCUtils.setString(saveUser, 8, password);
			JDBCUtils.setString(saveUser, 9, passPhrase);
			saveUser.setBoolean(10, isManager);
			JDBCUtils.setString(saveUser, 11, language);
			// A null Properties is stored as SQL NULL instead of being serialized.
			if (preferences == null) {
				saveUser.setNull(12, Types.LONGVARBINARY);
			} else {
				saveUser.setBytes(12, JDBCUtils.objectToBytes(preferences));
			}
			// Binds the two placeholders that follow CURRENT_TIMESTAMP in the VALUES list: a NULL
			// timestamp and the integer 0.
			saveUser.setNull(13, Types.TIMESTAMP);
			saveUser.setInt(14, 0);

			ResultSet rs;

			try {
				saveUser.executeUpdate();

				// The insert's update count comes first. getMoreResults then moves on to the
				// identity SELECT, whose single column is the new id. If the count is not 1, uid
				// stays 0.
				if (saveUser.getUpdateCount() == 1) {
					saveUser.getMoreResults();
					rs = saveUser.getResultSet();
					rs.next();
					uid = rs.getInt(1);
					rs.close();
				}
			} catch (SQLException sqle) {
				// A duplicate-key failure becomes code 2070 and leaves the method directly,
				// because it is not an SQLException and the outer catch does not rewrap it. Any
				// other SQLException is rethrown here and ends up as code 2020.
				if (duplicateKeyError(sqle)) {
					throw new KernelDatabaseException(
							2070,
							"saveUser(): user " + userName + " already exists",
							sqle);
				} else {
					setErrored(true);
					throw sqle;
				}
			}

			// The returned User carries the new id, but not the creation time or failed-login
			// count stored in the row.
			return new User(uid, gid, fname, lname, phone, email, comment,
					userName, password, passPhrase, isManager, language, preferences);
		} catch (SQLException se) {
			setErrored(true);
			throw new KernelDatabaseException(
					2020,
					"saveUser():save of user in group " + gid + " failed", se);
		} catch (IOException e) {
			throw new KernelDatabaseException(
					2020,
					"saveUser():save of user in group " + gid + " failed", e);
		}
	}

	/**
	 * Updates a user in the USERS table.
	 * 
	 * @return int number of rows updated
	 * @exception KernelDatabaseException
	 *                thrown for exceptions on user update
	 */
	public int updateUser(int gid, User user) throws KernelDatabaseException {

		try {
			updateUser.setString(1, user.getFname());
			updateUser.setString(2, user.getLname());
			updateUser.setString(3, user.getPhone());
			updateUser.setString(4, user.getEmail());
			updateUser.setString(5, user.getComment());
			updateUser.setString(6, user.getUsername());
			updateUser.setString(7, user.getPassword());
			updateUser.setString(8, user.getPassPhrase());
			updateUser.setBoolean(9, user.isManager());
			updateUser.setString(10, user.getLanguage());
			updateUser.setBytes(11, JDBCUtils.objectToBytes(user.getPreferences()));
			// User id and group id bind last, to match the WHERE clause. A user outside gid
			// updates no row, and the method returns 0 without an error.
			updateUser.setInt(12, user.getID());
			updateUser.setInt(13, gid);

			int rc = 0;

			try {
				rc = updateUser.executeUpdate();
			} catch (SQLException sqle) {
				// A clash on the user name gives code 2070, as in saveUser. Every other SQL
				// failure ends as code 2030.
				if (duplicateKeyError(sqle)) {
					throw new KernelDatabaseException(
							2070,
							"updateUser():user " + user.getUsername()
									+ " already exists", sqle);
				} else {
					setErrored(true);
					throw sqle;
				}
			}

			return rc;
		} catch (SQLException se) {
			setErrored(true);
			throw new KernelDatabaseException(
					2030,
					"updateUser():Unable to update user " + user.getID(), se);
		} catch (IOException e) {
			throw new KernelDatabaseException(
					2030,
					"updateUser():Unable to update user " + user.getID(), e);
		}
	}

	/**
	 * Authenticate user.
	 * 
	 * @param username
	 *            username
	 * @param password
	 *            password
	 * @param failedLoginLimit
	 *            the failed login count is reset only below this limit
	 * @return authenticated user, or null if authentication failed
	 */
	public User authenticateUser(String username, String password, int failedLoginLimit) throws KernelDatabaseException {
		User user = null;
		ResultSet rs = null;
		try {
			// Matching is plain equality on the stored user name and password columns.
			authenticateUser.setString(1, username);
			authenticateUser.setString(2, password);

			rs = authenticateUser.executeQuery();
			try {
				if (rs.next()) {
					user = new User(rs.getInt(1), rs.getInt(2), rs
							.getString(3), rs.getString(4),
							rs.getString(5), rs.getString(6), rs
									.getString(7), rs.getString(8),
							rs.getString(9), rs.getString(10), rs
									.getBoolean(11), rs.getString(12),
							(Properties) JDBCUtils.bytesToObject(rs.getBytes(13)));
					// Column 14 is the group's expiration from the joined GROUP_INFO row. If it is
					// NULL the user's expiration is left unset.
					Timestamp ts = rs.getTimestamp(14);
					if (ts != null) {
						Calendar c = Calendar.getInstance();
						c.setTime(ts);
						user.setExpiration(c);
					}
					int failedLogins = rs.getInt(15);
					user.setFailedLoginCount(failedLogins);
					// The reset happens only while the count is below the limit, and the User
					// keeps the count read before any reset. With a limit of 5, a stored count of
					// 3 is reset to 0 and the user is returned showing 3. A count of 5 is left
					// alone and the user is still returned showing 5, because this method refuses
					// nothing itself.
					if(failedLogins < failedLoginLimit) {
						resetFailedLoginCount(user.getID());
					}
				} else {
					// A wrong password or an unknown name returns null after raising the counter
					// for that user name. An unknown name matches no row, so that update changes
					// nothing. Like the reset, this update waits for commit.
					incrementFailedLoginCount(username);
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
			return user;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2060,
					"authenticateUser():Unable to authenticate user "
							+ username, e);
		} catch (IOException ex) {
			throw new KernelDatabaseException(
					2060,
					"authenticateUser():Unable to authenticate user "
							+ username, ex);
		} catch (ClassNotFoundException ex) {
			throw new KernelDatabaseException(
					2060,
					"authenticateUser():Unable to authenticate user "
							+ username, ex);
		}
	}

	/**
	 * Resets the failed login count of a user.
	 * 
	 * @param userID
	 *            ID of user to reset failed count
	 * @return number of rows updated
	 */
	public int resetFailedLoginCount(int userID) throws KernelDatabaseException {
		try {
			resetFailedLogin.setInt(1, userID);
			return resetFailedLogin.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2060,
					"authenticateUser():Unable to authenticate user "
							+ userID, e);
		}
	}	
	
	/**
	 * Increments the failed login count of a user.
	 * 
	 * @param username
	 *            name of user to increment failed count
	 * @return number of rows updated
	 */
	private int incrementFailedLoginCount(String username) throws SQLException {
		// Throws SQLException directly, so authenticateUser's own catch wraps any failure here as
		// code 2060.
		incrementFailedLogin.setString(1, username);
		return incrementFailedLogin.executeUpdate();
	}

	/* Group management methods */

	/**
	 * Retrieves list of groups in the DB.
	 * 
	 * @return Group[] group array
	 * @exception KernelDatabaseException
	 *                thrown for errors encountered while retreiving groups
	 */
	public Group[] getGroupList() throws KernelDatabaseException {
		ResultSet rs = null;
		Vector<Group> v = null;

		try {
			v = new Vector<Group>();
			rs = retrieveGroupList.executeQuery();
			try {
				while (rs.next()) {
					// The expiration in column 4 is skipped in the constructor call and applied
					// afterwards through setExpiration when it is not NULL.
					Group group = new Group(rs.getInt(1), rs.getString(2), rs
							.getString(3), rs.getBoolean(5), rs.getInt(6), rs
							.getInt(7), rs.getInt(8), rs.getInt(9), rs.getInt(10));
					Timestamp ts = rs.getTimestamp(4);
					if (ts != null) {
						Calendar c = Calendar.getInstance();
						c.setTime(ts);
						group.setExpiration(c);
					}
					v.addElement(group);
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
			}

			// No groups at all gives null, not an empty array.
			if (v.size() == 0)
				return null;
			else {
				Group[] list = new Group[v.size()];
				v.copyInto(list);
				return list;
			}
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2100,
					"getGroupList(): retrieval failed for group list", e);
		}
	}

	/**
	 * Retrieves number of groups in the DB.
	 * 
	 * @return int group count
	 * @exception KernelDatabaseException
	 *                thrown for errors encountered while retreiving groups
	 */
	public int getGroupCount() throws KernelDatabaseException {
		ResultSet rs = null;
		int count = 0;
		try {
			rs = groupCount.executeQuery();
			// COUNT(*) returns exactly one row, so the loop runs once and count holds the number
			// of groups.
			while (rs.next()) {
				count = rs.getInt(1);
			}
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2101,
					"getGroupCount(): exception getting group count", e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
			}
		}
		return count;
	}

	/**
	 * Retrieves a specific group from the DB.
	 * 
	 * @param gid
	 *            group id
	 * @return Group
	 * @exception KernelDatabaseException
	 *                thrown for errors encountered while retreiving group
	 */
	public Group getGroup(int gid) throws KernelDatabaseException {
		ResultSet rs = null;
		Group group = null;

		try {
			retrieveGroup.setInt(1, gid);
			rs = retrieveGroup.executeQuery();
			// Returns null when no group has this id. saveDistribution calls this method to read
			// the archive delay.
			if (rs.next()) {
				group = new Group(rs.getInt(1), rs.getString(2), rs
						.getString(3), rs.getBoolean(5), rs.getInt(6), rs
						.getInt(7), rs.getInt(8), rs.getInt(9), rs.getInt(10));
				Timestamp ts = rs.getTimestamp(4);
				if (ts != null) {
					Calendar c = Calendar.getInstance();
					c.setTime(ts);
					group.setExpiration(c);
				}
			}

			return group;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2110,
					"getGroup(): retrieval failed for group " + gid, e);
		}
	}

	/**
	 * Deletes a group.
	 * 
	 * @param gid
	 *            group id
	 * @return number of rows deleted
	 */
	public int deleteGroup(int gid) throws KernelDatabaseException {
		try {
			// Users are deleted first so that no USERS row keeps the group's id. Managers go too,
			// because this statement has no U_MANAGER test, unlike deleteUser.
			deleteGroupUsers.setInt(1, gid);
			deleteGroupUsers.executeUpdate();
			deleteGroup.setInt(1, gid);
			// Only the group row count is returned, and the number of users removed is discarded.
			// Distributions and other rows that carry this group id are not touched here.
			return deleteGroup.executeUpdate();
		} catch (SQLException e) {
			throw new KernelDatabaseException(
					2140,
					"deleteGroup():deletion of group " + gid + " failed", e);
		}
	}

	/**
	 * Updates a group.
	 * 
	 * @param group
	 *            group object
	 * @return number of rows updated
	 */
	public int updateGroup(Group group) throws KernelDatabaseException {
		try {
			updateGroup.setString(1, group.getName());
			updateGroup.setString(2, group.getOrganization());
			// A null expiration clears the column. Otherwise the Calendar's instant is stored as a
			// Timestamp.
			if (group.getExpiration() != null)
				updateGroup
						.setTimestamp(3, new Timestamp(group
								.getExpiration().getTime().getTime()));
			else
				updateGroup.setNull(3, Types.TIMESTAMP);
			updateGroup.setBoolean(4, group.getAdminApprovalRequired());
			updateGroup.setInt(5, group.getLowPriority());
			updateGroup.setInt(6, group.getNormalPriority());
			updateGroup.setInt(7, group.getHighPriority());
			updateGroup.setInt(8, group.getArchiveDelay());
			updateGroup.setInt(9, group.getPurgeDelay());
			// The group id binds last, to match the WHERE clause. An id with no row updates 0 rows
			// without error.
			updateGroup.setInt(10, group.getID());
			return updateGroup.executeUpdate();
		} catch (SQLException se) {
			setErrored(true);
			throw new KernelDatabaseException(
					2130,
					"updateGroup():Unable to update group " + group.getID(), se);
		}
	}

	/**
	 * Saves a group to the DB.
	 * 
	 * @param name
	 *            group name
	 * @param org
	 *            group organization
	 * @param exp
	 *            Calendar expiration date
	 * @return Group
	 * @exception KernelDatabaseException
	 *                thrown for errors encountered while saving the group
	 */
	public Group saveGroup(String name, String org, Calendar exp, boolean adminApprovalRequired, int lowPriority, int normalPriority, int highPriority, int archiveDelay, int purgeDelay)
			throws KernelDatabaseException {
		int gid = 0;

		try {
			JDBCUtils.setString(saveGroup, 1, name);
			JDBCUtils.setString(saveGroup, 2, org);

			// Same rule as updateGroup: a null Calendar stores NULL.
			if (exp != null)
				saveGroup.setTimestamp(3, new Timestamp(exp.getTime()
						.getTime()));
			else
				saveGroup.setNull(3, Types.TIMESTAMP);
			
			saveGroup.setBoolean(4, adminApprovalRequired);
			saveGroup.setInt(5, lowPriority);
			saveGroup.setInt(6, normalPriority);
			saveGroup.setInt(7, highPriority);
			saveGroup.setInt(8, archiveDelay);
			saveGroup.setInt(9, purgeDelay);


			saveGroup.executeUpdate();

			// Same batch result order as saveUser: the update count, then the identity row. gid
			// stays 0 if the count is not 1.
			if (saveGroup.getUpdateCount() == 1) {
				saveGroup.getMoreResults();
				ResultSet rs = saveGroup.getResultSet();
				rs.next();
				gid = rs.getInt(1);
				rs.close();
			}

			// The returned Group carries the new id and the settings passed in.
			return new Group(gid, name, org, adminApprovalRequired, lowPriority, normalPriority, highPriority, archiveDelay, purgeDelay);
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2120,
					"saveGroup():save of group " + name + " failed", e);
		}
	}

	/* Query management methods */

	/**
	 * Retrieves list of queries for a group given the group ID.
	 *
	 * @param gid
	 *            group id
	 * @return <code> Query[] </code> array of query objects
	 */
	public Query[] getQueryList(int gid) throws KernelDatabaseException {
		ResultSet rs = null;
		Vector<Query> v = null;

		try {
			v = new Vector<Query>();
			retrieveQueryList.setInt(1, gid);

			rs = retrieveQueryList.executeQuery();
			try {
				// Only column 1 is read. Each Query comes back with whatever id was serialized
				// inside it.
				while (rs.next())
					v.addElement((Query) JDBCUtils.bytesToObject(rs
							.getBytes(1)));
			} finally {
				if (rs != null)
					rs.close();
			}

			// No saved queries for the group gives null.
			if (v.size() == 0)
				return null;
			else {
				Query[] list = new Query[v.size()];
				v.copyInto(list);
				return list;
			}
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2200,
					"getManager():Unable to retrieve query list for group "
							+ gid, e);
		} catch (IOException ex) {
			throw new KernelDatabaseException(
					2200,
					"getManager():Unable to retrieve query list for group "
							+ gid, ex);
		} catch (ClassNotFoundException ex) {
			throw new KernelDatabaseException(
					2200,
					"getManager():Unable to retrieve query list for group "
							+ gid, ex);
		}
	}

	/**
	 * Retrieves a specific query given a Group ID
	 *
	 * @param gid
	 *            group id
	 * @param qid
	 *            query id
	 * @return <code> Query </code> query instance
	 */
	public Query getQuery(int gid, int qid) throws KernelDatabaseException {
		ResultSet rs = null;

		Query query = null;

		try {
			// The query id binds first and the group id second, to match the WHERE clause, which
			// is the reverse of the argument order.
			retrieveQuery.setInt(1, qid);
			retrieveQuery.setInt(2, gid);
			rs = retrieveQuery.executeQuery();

			try {
				if (rs.next())
					query = (Query) JDBCUtils.bytesToObject(rs.getBytes(1));
			} finally {
				if (rs != null)
					rs.close();
			}

			return query;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2210,
					"getQuery():Unable to retrieve query " + qid + " for group "
							+ gid, e);
		} catch (IOException ex) {
			throw new KernelDatabaseException(
					2210,
					"getQuery():Unable to retrieve query " + qid + " for group "
							+ gid, ex);
		} catch (ClassNotFoundException ex) {
			throw new KernelDatabaseException(
					2210,
					"getQuery():Unable to retrieve query " + qid + " for group "
							+ gid, ex);
		}
	}

	/**
	 * Saves a Query object to the QUERY table. Returns the Query object with
	 * entity id populated.
	 *
	 * @param query
	 *            query object
	 * @return Query the saved query object
	 * @exception KernelDatabaseException
	 *                thrown for exceptions on insert
	 */
	public Query saveQuery(int gid, Query query)
			throws KernelDatabaseException {
		int qid = 0;

		try {
			saveQuery.setInt(1, gid);
			// This first blob is serialized before the id exists, so it still holds the object's
			// old id.
			saveQuery.setBytes(2, JDBCUtils.objectToBytes(query));

			saveQuery.executeUpdate();

			if (saveQuery.getUpdateCount() == 1) {
				saveQuery.getMoreResults();
				ResultSet rs = saveQuery.getResultSet();
				rs.next();
				qid = rs.getInt(1);
				rs.close();
			}

			// Setting the id and then calling updateQuery rewrites the blob, so the stored object
			// carries its own database id. Without this second write, getQueryList would return
			// queries with the old id.
			query.setID(qid);

			// The row count is ignored. On failure updateQuery throws its own code 2230, which
			// passes out of this method unchanged.
			updateQuery(gid, query);

			return query;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2220,
					"saveQuery():save of query for group " + gid + " failed", e);
		} catch (IOException ex) {
			throw new KernelDatabaseException(
					2220,
					"saveQuery():save of query for group " + gid + " failed",
					ex);
		}
	}

	/**
	 * deletes a query given a query id and group id
	 *
	 * @param gid
	 *            group id
	 * @param qid
	 *            query id
	 * @return int number of query objects deleted
	 */
	public int deleteQuery(int gid, int qid) throws KernelDatabaseException {
		try {
			deleteQuery.setInt(1, qid);
			deleteQuery.setInt(2, gid);
			return deleteQuery.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2240,
					"deleteQuery():delete of query " + qid + " for group "
							+ gid + " failed", e);
		}
	}

	/**
	 * Updates a query in the DB.
	 */
	public int updateQuery(int gid, Query query)
			throws KernelDatabaseException {
		try {
			// The whole object is serialized again and replaces QUERY_OBJ. The id inside the
			// object chooses the row, so it must already be set.
			updateQuery.setBytes(1, JDBCUtils.objectToBytes(query));
			updateQuery.setInt(2, query.getID());
			updateQuery.setInt(3, gid);
			return updateQuery.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2230,
					"updateQuery():update of query for group " + gid
							+ " failed", e);
		} catch (IOException ex) {
			throw new KernelDatabaseException(
					2230,
					"updateQuery():update of query for group " + gid
							+ " failed", ex);
		}
	}

	/* Content support methods */

	/**
	 * Retrieves list of content objects for a group given the group ID.
	 *
	 * @param gid
	 *            group id
	 * @return Content[] array of content objects
	 */
	public Content[] getContentList(int gid) throws KernelDatabaseException {
		ResultSet rs = null;
		Vector<Content> v = null;

		try {
			v = new Vector<Content>();
			retrieveContentList.setInt(1, gid);

			rs = retrieveContentList.executeQuery();
			try {
				// Same pattern as getQueryList: only the serialized object in column 1 is kept.
				while (rs.next())
					v.addElement((Content) JDBCUtils.bytesToObject(rs
							.getBytes(1)));
			} finally {
				if (rs != null)
					rs.close();
			}

			if (v.size() == 0)
				return null;
			else {
				Content[] list = new Content[v.size()];
				v.copyInto(list);
				return list;
			}
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2300,
					"getContentList():Unable to retrieve content list for group "
							+ gid, e);
		} catch (IOException ex) {
			throw new KernelDatabaseException(
					2300,
					"getContentList():Unable to retrieve content list for group "
							+ gid, ex);
		} catch (ClassNotFoundException ex) {
			throw new KernelDatabaseException(
					2300,
					"getContentList():Unable to retrieve content list for group "
							+ gid, ex);
		}
	}

	/**
	 * Retrieves a specific content object given a content id and group id.
	 *
	 * @param gid
	 *            group id
	 * @param cid
	 *            content id
	 * @return Content content object instance
	 */
	public Content getContent(int gid, int cid) throws KernelDatabaseException {
		ResultSet rs = null;

		Content content = null;

		try {
			// The content id binds before the group id, to match the WHERE clause.
			retrieveContent.setInt(1, cid);
			retrieveContent.setInt(2, gid);
			rs = retrieveContent.executeQuery();

			try {
				if (rs.next())
					content = (Content) JDBCUtils.bytesToObject(rs.getBytes(1));
			} finally {
				if (rs != null)
					rs.close();
			}

			return content;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2310,
					"getContent():Unable to retrieve content " + cid
							+ " for group " + gid, e);
		} catch (IOException ex) {
			throw new KernelDatabaseException(
					2310,
					"getContent():Unable to retrieve content " + cid
							+ " for group " + gid, ex);
		} catch (ClassNotFoundException ex) {
			throw new KernelDatabaseException(
					2310,
					"getContent():Unable to retrieve content " + cid
							+ " for group " + gid, ex);
		}
	}

	/**
	 * Saves a Content object to the CONTENT table. Returns the Containt object
	 * with entity id populated.
	 *
	 * @param content
	 *            content object
	 * @return Content the saved content object
	 * @exception KernelDatabaseException
	 *                thrown for exceptions on insert
	 */
	public Content saveContent(int gid, Content content)
			throws KernelDatabaseException {
		int cid = 0;

		try {
			saveContent.setInt(1, gid);
			// As in saveQuery, this first blob is serialized before the new id is known.
			saveContent.setBytes(2, JDBCUtils.objectToBytes(content));

			saveContent.executeUpdate();

			if (saveContent.getUpdateCount() == 1) {
				saveContent.getMoreResults();
				ResultSet rs = saveContent.getResultSet();
				rs.next();
				cid = rs.getInt(1);
				rs.close();
			}

			// Storing the id and updating again writes a blob that holds the database id.
			// getContentList and getContent rely on that id inside the object.
			content.setID(cid);

			updateContent(gid, content);

			return content;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2320,
					"saveContent():save of content for group " + gid
							+ " failed", e);
		} catch (IOException ex) {
			throw new KernelDatabaseException(
					2320,
					"saveContent():save of content for group " + gid
							+ " failed", ex);
		}
	}

	/**
	 * deletes a content object given a content id and group id.
	 *
	 * @param gid
	 *            group id
	 * @param cid
	 *            content id
	 * @return int number of content objects deleted
	 */
	public int deleteContent(int gid, int cid) throws KernelDatabaseException {
		try {
			deleteContent.setInt(1, cid);
			deleteContent.setInt(2, gid);
			return deleteContent.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2340,
					"deleteContent():delete of content " + cid + " for group "
							+ gid + " failed", e);
		}
	}

	/**
	 * Updates a content object in the DB.
	 */
	public int updateContent(int gid, Content content)
			throws KernelDatabaseException {
		try {
			updateContent.setBytes(1, JDBCUtils.objectToBytes(content));
			updateContent.setInt(2, content.getID());
			updateContent.setInt(3, gid);
			return updateContent.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2330,
					"updateContent():update of content for group " + gid
							+ " failed", e);
		} catch (IOException ex) {
			throw new KernelDatabaseException(
					2330,
					"updateContent():update of content for group " + gid
							+ " failed", ex);
		}
	}

	/* Delivery type support methods */

	/**
	 * Retrieves array of delivery types.
	 *
	 * @return DeliveryType[] list of valid delivery types
	 */
	public DeliveryType[] getDeliveryTypeList() throws KernelDatabaseException {
		ResultSet rs = null;
		Vector<DeliveryType> v = null;

		try {
			v = new Vector<DeliveryType>();
			rs = retrieveAllDeliveryTypes.executeQuery();

			try {
				// Rows arrive ordered by name. Columns 5 and 6 are the supported flags and
				// responses.
				while (rs.next())
					v.addElement(new DeliveryType(rs.getInt(1), rs
							.getString(2), rs.getString(3), rs
							.getString(4), rs.getInt(5), rs.getInt(6)));
			} finally {
				if (rs != null)
					rs.close();
			}

			if (v.size() == 0)
				return null;
			else {
				DeliveryType[] list = new DeliveryType[v.size()];
				v.copyInto(list);
				return list;
			}
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2410,
					"getDeliveryTypeList():unable to retrieve list of all valid delivery types",
					e);
		}
	}

	/**
	 * Returns a delivery type instance given its id.
	 *
	 * @param id
	 *            delivery type id
	 * @return DeliveryType
	 */
	public DeliveryType getDeliveryType(int id)
			throws KernelDatabaseException {
		ResultSet rs = null;
		DeliveryType deliveryType = null;

		try {
			retrieveDeliveryType.setInt(1, id);
			rs = retrieveDeliveryType.executeQuery();

			try {
				// Keeps the last row, though DT_ID selects at most one. Returns null when none
				// matches.
				while (rs.next()) {
					deliveryType = new DeliveryType(rs.getInt(1), rs
							.getString(2), rs.getString(3), rs.getString(4),
							rs.getInt(5), rs.getInt(6));
				}

				// Returning inside the try still runs the finally, so the result set is closed
				// before the value leaves the method.
				return deliveryType;
			} finally {
				if (rs != null)
					rs.close();
			}
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2410,
					"getDeliveryType():unable to retrieve delivery type "
							+ id, e);
		}
	}

	/**
	 * Saves a delivery type instance to the database.
	 *
	 * @param name
	 *            delivery type name
	 * @param desc
	 *            delivery type description
	 * @param qname
	 *            queue name for the delivery type
	 * @param flags
	 *            flags supported by the delivery type
	 * @param responses
	 *            return codes supported by the delivery type
	 * @return DeliveryType instance from db
	 * @exception KernelDatabaseException
	 *                thrown when save fails
	 */
	public DeliveryType saveDeliveryType(String name, String desc,
			String qname, int flags, int responses)
			throws KernelDatabaseException {
		int did = 0;

		try {
			saveDeliveryType.setString(1, name);
			saveDeliveryType.setString(2, desc);
			saveDeliveryType.setString(3, qname);
			saveDeliveryType.setInt(4, flags);
			saveDeliveryType.setInt(5, responses);

			saveDeliveryType.executeUpdate();

			// Same identity read as the other inserts. did stays 0 if the update count is not 1.
			if (saveDeliveryType.getUpdateCount() == 1) {
				saveDeliveryType.getMoreResults();
				ResultSet rs = saveDeliveryType.getResultSet();
				rs.next();
				did = rs.getInt(1);
				rs.close();
			}

			return new DeliveryType(did, name, desc, qname, flags,
					responses);
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2420,
					"saveDeliveryType():unable to save delivery type", e);
		}
	}

	/**
	 * Deletes an existing delivery type instance.
	 *
	 * @param did
	 *            delivery type id
	 * @return int number of instances deleted
	 * @exception KernelDatabaseException
	 *                thrown when delete fails
	 */
	public int deleteDeliveryType(int did) throws KernelDatabaseException {
		try {
			deleteDeliveryType.setInt(1, did);

			return deleteDeliveryType.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2440,
					"deleteDeliveryType():unable to delete delivery type", e);
		}
	}

	/**
	 * Updates a delivery type instance in the database.
	 *
	 * @param dt
	 *            delivery type
	 * @return int number of records updated
	 * @exception KernelDatabaseException
	 *                thrown when update fails
	 */
	public int updateDeliveryType(DeliveryType dt)
			throws KernelDatabaseException {
		try {
			updateDeliveryType.setString(1, dt.getName());
			updateDeliveryType.setString(2, dt.getDescription());
			updateDeliveryType.setString(3, dt.getQueueName());
			updateDeliveryType.setInt(4, dt.getSupportedFlags());
			updateDeliveryType.setInt(5, dt.getSupportedResponses());
			// The id binds last, to match the WHERE clause. An unknown id updates nothing and
			// returns 0.
			updateDeliveryType.setInt(6, dt.getID());

			return updateDeliveryType.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2430,
					"updateDeliveryType():unable to update delivery type", e);
		}
	}

	/**
	 * Retrieves array of GroupDeliveryType associated with a group object.
	 *
	 * @param gid
	 *            group id
	 * @return GroupDeliveryType containing group-level configuration data
	 */
	public GroupDeliveryType[] getGroupDeliveryTypeList(int gid)
			throws KernelDatabaseException {
		ResultSet rs = null;
		Vector<GroupDeliveryType> v = null;

		try {
	    	v = new Vector<GroupDeliveryType>();
		    retrieveAllGroupDeliveryTypes.setInt(1, gid);
		    rs = retrieveAllGroupDeliveryTypes.executeQuery();

			try {
	        	while (rs.next()) {
	            	// Header and footer are read with getObject and cast, so the driver must
	            	// return a String for those text columns. The constructor takes them before
	            	// the two required flags.
	            	v.addElement(new GroupDeliveryType(rs.getInt(1),
	                                               rs.getInt(2),
	                                               rs.getString(3),
	                                               rs.getInt(4),
	                                               (String)rs.getObject(5),
	                                               (String)rs.getObject(6),
	                                               rs.getBoolean(7),
	                                               rs.getBoolean(8),
	                                               rs.getString(9),
	                                               rs.getString(10),
	                                               rs.getString(11)));
		        }
		    } finally {
	        	if (rs != null) rs.close();
		    }

		    // A group with no delivery type settings gives null.
		    if (v.size() == 0) {
		        return null;
		    } else {
	        	GroupDeliveryType[] list = new GroupDeliveryType[v.size()];
	        	v.copyInto(list);
	        	return list;
		    }
		} catch (SQLException e) {
	    	setErrored(true);
		    throw new KernelDatabaseException(2500,
	                           			 "getGroupDeliveryTypeList(): retrieval of group delivery lists for group " +
	                           			 gid + " failed",e);
		}
	}

	/**
	 * Retrieves GroupDeliveryType associated with a group and delivery type
	 * objects.
	 *
	 * @param gid
	 * 	group id
	 * @param did
	 *	delivery type id
	 * @return GroupDeliveryType containing group-level configuration data
	 */
	public GroupDeliveryType getGroupDeliveryType(int gid, int did)
			throws KernelDatabaseException {
		ResultSet rs = null;
		GroupDeliveryType groupDeliveryType = null;

		try {
			retrieveGroupDeliveryType.setInt(1, gid);
			retrieveGroupDeliveryType.setInt(2, did);
			rs = retrieveGroupDeliveryType.executeQuery();

			try {
				// The pair of ids selects at most one row. Returns null when the group has no
				// settings for this delivery type.
				while (rs.next()) {
					groupDeliveryType = new GroupDeliveryType(rs.getInt(1),
							rs.getInt(2), rs.getString(3), rs.getInt(4),
							rs.getString(5), rs.getString(6), rs
									.getBoolean(7), rs.getBoolean(8), rs
									.getString(9), rs.getString(10), rs
									.getString(11));
				}

				return groupDeliveryType;
			} finally {
				if (rs != null)
					rs.close();
			}
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2510,
					"getGroupDeliveryType(): retrieval of group delivery for group "
							+ gid + " failed", e);
		}
	}

	/**
	 * Updates an existing group delivery types instance.
	 *
	 * @param gid
	 *            group id
	 * @param gdt
	 *            group delivery type
	 * @return int number of records updated.
	 */
	public int updateGroupDeliveryType(int gid, GroupDeliveryType gdt)
			throws KernelDatabaseException {
		try {
			updateGroupDeliveryType.setString(1, gdt.getFromDomain());
			updateGroupDeliveryType.setInt(2, gdt.getRetries());
			// Binds in the SET order, with each required flag before its text: header first, then
			// footer.
			updateGroupDeliveryType.setBoolean(3, gdt.isHeaderRequired());
			updateGroupDeliveryType.setObject(4, gdt.getHeader());
			updateGroupDeliveryType.setBoolean(5, gdt.isFooterRequired());
			updateGroupDeliveryType.setObject(6, gdt.getFooter());
			updateGroupDeliveryType.setString(7, gdt.getReplyToDefault());
			updateGroupDeliveryType.setString(8, gdt.getPersonalName());
			updateGroupDeliveryType.setString(9, gdt.getClickthruURL());
			// The row is chosen by the gid argument and the object's delivery type id. The
			// object's own group id is not used.
			updateGroupDeliveryType.setInt(10, gid);
			updateGroupDeliveryType.setInt(11, gdt.getDeliveryTypeID());

			return updateGroupDeliveryType.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2530,
					"updateGroupDeliveryType: update of group delivery type for group "
							+ gid + " failed", e);
		}
	}

	/**
	 * Saves a new group delivery type instance to the database.
	 *
	 * @param gid
	 *            group id
	 * @param did
	 *            delivery type id
	 * @param from
	 *            from domain
	 * @param retries
	 * 	              number of retries
	 * @param headerRequired
	 *	              whether the header is required
	 * @param footerRequired
	 *	              whether the footer is required
	 * @return saved instance of delivery type if successful
	 * @exception KernelDatabaseException
	 *                thrown when save fails
	 */
	public GroupDeliveryType saveGroupDeliveryType(int gid,
			int did,
			String from,
			int retries,
			boolean headerRequired,
			boolean footerRequired,
			String header,
			String footer,
			String replyToDefault,
			String personalName,
			String clickthruURL)
			throws KernelDatabaseException {

		try {
			// The returned object is built from the arguments alone before the insert. No identity
			// is generated for this table.
			GroupDeliveryType gdt = new GroupDeliveryType(gid,
					did, from, retries, header, footer,
					headerRequired, footerRequired, replyToDefault,
					personalName, clickthruURL);

			saveGroupDeliveryType.setInt(1, gid);
			saveGroupDeliveryType.setInt(2, did);
			JDBCUtils.setString(saveGroupDeliveryType, 3, from);
			saveGroupDeliveryType.setInt(4, retries);

			// A null header or footer is bound as SQL NULL of LONGVARCHAR type. Text that is not
			// null goes through setObject.
			if (header == null)
				saveGroupDeliveryType.setNull(5, Types.LONGVARCHAR);
			else
				saveGroupDeliveryType.setObject(5, header);
			if (footer == null)
				saveGroupDeliveryType.setNull(6, Types.LONGVARCHAR);
			else
				saveGroupDeliveryType.setObject(6, footer);
			saveGroupDeliveryType.setBoolean(7, headerRequired);
			saveGroupDeliveryType.setBoolean(8, footerRequired);

			JDBCUtils.setString(saveGroupDeliveryType, 9, replyToDefault);
			JDBCUtils.setString(saveGroupDeliveryType, 10, personalName);
			JDBCUtils.setString(saveGroupDeliveryType, 11, clickthruURL);

			// The update count is not checked. If the insert fails, an SQLException becomes code
			// 2520.
			saveGroupDeliveryType.executeUpdate();

			return gdt;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2520,
					"saveGroupDeliveryType(): save of group delivery typefor group "
							+ gid + " failed", e);
		}
	}

	/**
	 * Deletes an existing group delivery type instance.
	 *
	 * @param gid
	 *            group id
	 * @param did
	 *            delivery type id
	 * @return int number of instances deleted
	 * @exception KernelDatabaseException
	 *                thrown when delete fails
	 */
	public int deleteGroupDeliveryType(int gid, int did)
			throws KernelDatabaseException {
		try {
			// The group id binds first and the delivery type id second, to match the WHERE clause.
			deleteGroupDeliveryType.setInt(1, gid);
			deleteGroupDeliveryType.setInt(2, did);

			return deleteGroupDeliveryType.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2540,
					"deleteGroupDeliveryTypeList: delete of group delivery for group "
							+ gid + " failed", e);
		}
	}

	/**
	 * Retrieves array of DataSourceInfo objects for a group object.
	 *
	 * @param gid
	 *            group id
	 * @return DataSourceInfo[] data sources of the group
	 */
	public DataSourceInfo[] getDataSourceInfoList(int gid)
			throws KernelDatabaseException {
		ResultSet rs = null;
		Vector<DataSourceInfo> v = null;

		try {
			v = new Vector<DataSourceInfo>();
			retrieveDataSourceInfoList.setInt(1, gid);
			rs = retrieveDataSourceInfoList.executeQuery();

			try {
				while (rs.next()) {
					// Only id and name are read here. Properties come from the separate
					// getDataSourceProperties methods.
					v.addElement(new DataSourceInfo(rs.getInt(1), rs.getString(2)));
				}
			} finally {
				if (rs != null)
					rs.close();
			}

			if (v.size() == 0) {
				return null;
			} else {
				DataSourceInfo[] list = new DataSourceInfo[v.size()];
				v.copyInto(list);
				return list;
			}
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2600,
					"getDataSourceInfoList():unable to retrieve datasource info for group"
							+ gid, e);
		}
	}

	/**
	 * Retrieves DataSourceInfo for a group and datasource.
	 *
	 * @param gid
	 *            group id
	 * @param dsid
	 *            datasource id
	 * @return DataSourceInfo of the datasource
	 */
	public DataSourceInfo getDataSourceInfo(int gid, int dsid)
			throws KernelDatabaseException {
		ResultSet rs = null;
		DataSourceInfo dsi = null;

		try {
			retrieveDataSourceInfo.setInt(1, gid);
			retrieveDataSourceInfo.setInt(2, dsid);
			rs = retrieveDataSourceInfo.executeQuery();

			try {
				// Matching needs both the group and the data source id. The method returns null
				// otherwise.
				while (rs.next()) {
					dsi = new DataSourceInfo(rs.getInt(1), rs.getString(2));
				}

				return dsi;
			} finally {
				if (rs != null)
					rs.close();
			}
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2610,
					"getDataSourceInfo():unable to retrieve datasource info "
							+ dsid + "for group" + gid, e);
		}
	}

	/**
	 * Retrieves DataSourceProperties for a group and datasource.
	 *
	 * @param gid
	 *            group id
	 * @param dsid
	 *            datasource id
	 * @return DataSourceProperties of the datasource
	 */
	public DataSourceProperties getDataSourceProperties(int gid, int dsid)
			throws KernelDatabaseException {
		ResultSet rs = null;
		DataSourceProperties dsp = null;

		try {
			retrieveDataSourceProperties.setInt(1, gid);
			retrieveDataSourceProperties.setInt(2, dsid);
			rs = retrieveDataSourceProperties.executeQuery();

			try {
				if (rs.next()) {
					// Column 3 holds serialized Properties, which JDBCUtils turns back into an
					// object.
					dsp = new DataSourceProperties(rs.getInt(1),
							rs.getString(2),
							(Properties) JDBCUtils.bytesToObject(rs.getBytes(3)));
				}
			} finally {
				if (rs != null)
					rs.close();
			}

			return dsp;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2710,
					"getDataSourceProperties():unable to get datasource "
							+ dsid + "for group" + gid, e);
		} catch (IOException e) {
			throw new KernelDatabaseException(
					2710,
					"getDataSourceProperties():unable to get datasource "
							+ dsid + "for group" + gid, e);
		} catch (ClassNotFoundException ex) {
			throw new KernelDatabaseException(
					2710,
					"getDataSourceProperties():unable to get datasource "
							+ dsid + "for group" + gid, ex);
		}
	}

	/**
	 * Retrieves the list of DataSourceProperties for a group.
	 *
	 * @param gid
	 *            group id
	 * @return DataSourceProperties[]
	 */
	public DataSourceProperties[] getDataSourcePropertiesList(int gid)
			throws KernelDatabaseException {
		ResultSet rs = null;
		Vector<DataSourceProperties> v = null;

		try {
			v = new Vector<DataSourceProperties>();
			retrieveAllDataSourceProperties.setInt(1, gid);
			rs = retrieveAllDataSourceProperties.executeQuery();

			try {
				while (rs.next()) {
					// Rows have no ORDER BY, so the array order is whatever the server returns.
					DataSourceProperties dataSource = new DataSourceProperties(rs.getInt(1), rs.getString(2), (Properties) JDBCUtils.bytesToObject(rs.getBytes(3)));
					v.addElement(dataSource);
				}
			} finally {
				if (rs != null)
					rs.close();
			}

			if (v.size() == 0) {
				return null;
			} else {
				DataSourceProperties[] list = new DataSourceProperties[v
						.size()];
				v.copyInto(list);
				return list;
			}
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2700,
					"getDataSourcePropertiesList():unable to get datasources for group"
							+ gid, e);
		} catch (IOException e) {
			throw new KernelDatabaseException(
					2700,
					"getDataSourcePropertiesList():unable to get datasources for group"
							+ gid, e);
		} catch (ClassNotFoundException ex) {
			throw new KernelDatabaseException(
					2700,
					"getDataSourcePropertiesList():unable to get datasources for group"
							+ gid, ex);
		}
	}

	/**
	 * Deletes a data source given its id.
	 *
	 * @param dsid
	 *            datasource id
	 * @return int number of data sources deleted
	 */
	public int deleteDataSourceProperties(int dsid)
			throws KernelDatabaseException {
		try {
			// Only the data source id is bound. Distributions that refer to it are not changed
			// here.
			deleteDataSourceProperties.setInt(1, dsid);
			return deleteDataSourceProperties.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2740,
					"deleteDataSourceProperties():unable to delete datasource "
							+ dsid, e);
		}
	}

	/**
	 * Saves a Data Source to the DB.
	 *
	 * @param gid
	 *            group id
	 * @param name
	 *            data source name
	 * @param props
	 *            data source properties
	 * @return saved instance of data source if successful
	 * @exception KernelDatabaseException
	 *                thrown when save fails
	 */
	public DataSourceProperties saveDataSourceProperties(int gid, String name, Properties props)
			throws KernelDatabaseException {
		int dsid = 0;

		try {
			saveDataSourceProperties.setInt(1, gid);
			JDBCUtils.setString(saveDataSourceProperties, 2, name);
			// The Properties object is stored in serialized form, the same form the readers
			// rebuild.
			saveDataSourceProperties.setBytes(3, JDBCUtils.objectToBytes(props));

			saveDataSourceProperties.executeUpdate();

			// dsid stays 0 if the insert does not report exactly one row.
			if (saveDataSourceProperties.getUpdateCount() == 1) {
				saveDataSourceProperties.getMoreResults();
				ResultSet rs = saveDataSourceProperties.getResultSet();
				rs.next();
				dsid = rs.getInt(1);
				rs.close();
			}

			return new DataSourceProperties(dsid, name, props);
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2720,
					"saveDataSourceProperties():unable to save datasources for group"
							+ gid, e);
		} catch (IOException ex) {
			throw new KernelDatabaseException(
					2720,
					"saveDataSourceProperties(): IO error saving datasource for group"
							+ gid, ex);
		}
	}

	/**
	 * Updates a Data Source in the DB.
	 *
	 * @param properties
	 *            DataSourceProperties object containing new information
	 * @return int number of records updated
	 * @exception KernelDatabaseException
	 *                thrown when update fails
	 */
	public int updateDataSourceProperties(DataSourceProperties properties)
			throws KernelDatabaseException {
		try {

			updateDataSourceProperties.setString(1, properties.getName());
			updateDataSourceProperties.setBytes(2, JDBCUtils
					.objectToBytes(properties.getProperties()));
			// The id binds last, to match the WHERE clause. The name and the serialized Properties
			// are both replaced.
			updateDataSourceProperties.setInt(3, properties.getID());

			return updateDataSourceProperties.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2730,
					"saveDataSourceProperties():unable to save datasource "
							+ properties.getID(), e);
		} catch (IOException e) {
			throw new KernelDatabaseException(
					2730,
					"saveDataSourceProperties():unable to save datasource "
							+ properties.getID(), e);
		}
	}

	/**
	 * Marks all distributions whose end dates have passed as expired
	 * (build state 4), except those already expired or deleted.
	 */
	public int expireDistributions() throws KernelDatabaseException {
		PreparedStatement ps = null;
		int rc = 0;
		try {
			rc = 0;
			// Built and closed on each call instead of being kept among the shared statements.
			// Rows whose end has passed move to state 4 unless they are in state 4 or 5 already,
			// so rows deleted with state 5 keep their state and a repeat run changes nothing new.
			ps = conn
					.prepareStatement("UPDATE DISTRIBUTION SET D_BUILD_STATE="
							+ 4
							+ " WHERE D_END < CURRENT_TIMESTAMP AND D_BUILD_STATE NOT IN ("
							+ 4 + ","
							+ 5 + ")");
			// Returns how many rows moved to state 4. It is 0 when nothing has passed its end.
			rc = ps.executeUpdate();
			return rc;
		} catch (SQLException se) {
			setErrored(true);
			throw new KernelDatabaseException(
					2866,
					"expireDistributions(): Unable to expire", se);
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Sets the currently executing build state of the specified distribution
	 *
	 * @return int number of records updated.
	 */
	public int setDistributionBuildState(int did, int state)
			throws KernelDatabaseException {
		int rc = 0;
		try {
			// The state binds first and the distribution id second, to match the SET and WHERE
			// order.
			updateDistributionBuildState.setInt(1, state);
			updateDistributionBuildState.setInt(2, did);
			return updateDistributionBuildState.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2860,
					"setDistributionBuildState():unable to set state for distribution "
							+ did, e);
		}
	}

	/**
	 * Sets the category of the specified distribution; a category id of zero
	 * or less clears it.
	 *
	 * @return int number of records updated.
	 */
	public int updateDistributionCategory(int gid, int did, int categoryId)
			throws KernelDatabaseException {
		int rc = 0;
		PreparedStatement ps = null;
		try {
			ps = conn
					.prepareStatement("UPDATE DISTRIBUTION SET D_CATEGORY=? WHERE D_ID=? AND D_GID=?");
			// A categoryId of 0 or less stores NULL, so the distribution then matches the "no
			// category" filter (categoryId 0) of getDistributionList. A categoryId of 7 stores 7.
			if (categoryId <= 0) {
				ps.setNull(1, Types.INTEGER);
			} else {
				ps.setInt(1, categoryId);
			}
			ps.setInt(2, did);
			ps.setInt(3, gid);
			return ps.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2861,
					"updateDistributionCategory(): Unable to update distribution category "
							+ did, e);
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Approves a distribution campaign that is pending approval
	 */
	public int approveDistribution(int did, int gid)
			throws KernelDatabaseException {
		int rc = 0;
		try {
			// The new state is always 1. The prepared WHERE clause matches only rows still in
			// state 0 for this group, so approving twice returns 1 and then 0. A distribution of
			// another group returns 0.
			approveDistribution.setInt(1, 1);
			approveDistribution.setInt(2, did);
			approveDistribution.setInt(3, gid);
			return approveDistribution.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2865,
					"approveDistribution():unable to approve distribution "
							+ did, e);
		}
	}

	/**
	 * Returns the number of the pending distributions for a given group
	 */
	public int getPendingDistributionCount(int gid)
			throws KernelDatabaseException {
		int rc = 0;
		ResultSet rs = null;

		try {
			countPendingDistribution.setInt(1, gid);
			rs = countPendingDistribution.executeQuery();

			// COUNT always yields one row. rc stays 0 only if the driver returns none.
			if (rs.next()) {
				rc = rs.getInt(1);
			}

			return rc;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2868,
					"getPendingDistributionCount():unable to calculate for group "
							+ gid, e);
		}
	}

	/**
	 * Updates the queued count of the specified distribution
	 */
	public int updateQueuedCount(int did, int qcount)
			throws KernelDatabaseException {
		int rc = 0;
		try {
			// qcount is a change: with D_QUEUED_CNT at 100, a qcount of 50 gives 150 and -20 gives
			// 80.
			updateQueuedCount.setInt(1, qcount);
			updateQueuedCount.setInt(2, did);
			return updateQueuedCount.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2870,
					"updateQueuedCount():unable to update queued count for distribution "
							+ did, e);
		}
	}

	/**
	 * Updates the last queued entity id of the specified distribution
	 */
	public int updateLastQueuedID(int did, Serializable entityID)
			throws KernelDatabaseException {
		int rc = 0;
		try {
			// The id is stored serialized so that any Serializable key type fits. getDistribution
			// reads it back and keeps only its toString value.
			updateLastQueuedID.setBytes(1, JDBCUtils.objectToBytes(entityID));
			updateLastQueuedID.setInt(2, did);
			return updateLastQueuedID.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2880,
					"updateQueuedCount():unable to update last queued id for distribution "
							+ did, e);
		} catch (IOException ex) {
			throw new KernelDatabaseException(
					2880,
					"updateQueuedCount():unable to update last queued id for distribution "
							+ did, ex);
		}
	}

	/**
	 * Set D_BUILD_STATE field to DELETED state
	 */
	public int deleteDistribution(int gid, int did)
			throws KernelDatabaseException {
		int rc = 0;
		try {
			// The group id binds first here, to match the WHERE order of D_GID then D_ID.
			deleteDistribution.setInt(1, gid);
			deleteDistribution.setInt(2, did);
			// The row stays in DISTRIBUTION with state 5, where getDeletedDistributions finds it.
			return deleteDistribution.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2830,
					"deleteDistribution():unable to delete distribution "
							+ did, e);
		}
	}

	/**
	 * Truly delete DISTRIBUTION record
	 */
	public int trulyDeleteDistribution(int did) throws KernelDatabaseException {
		int rc = 0;
		try {
			trulyDeleteDistribution.setInt(1, did);
			// Redirects are removed before the distribution row so that no REDIRECT row is left
			// naming a vanished distribution id. Both deletes wait for commit.
			deleteRedirects.setInt(1, did);
			deleteRedirects.executeUpdate();
			// Returns only the distribution row count. The number of redirects removed is not
			// reported.
			return trulyDeleteDistribution.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2830,
					"deleteDistribution():unable to delete distribution "
							+ did, e);
		}
	}

	/**
	 * Saves a distribution object to the db
	 *
	 * @param name
	 *            distribution name
	 * @param datasourceID
	 *            datasource id
	 * @param start
	 *            starting execution date
	 * @param end
	 *            ending execution date
	 * @param totalCount
	 *            total recipient count
	 * @param deliveryType
	 *            delivery transport
	 * @param uid
	 *            campaign initiating user id
	 * @param gid
	 *            campaign user group id
	 * @param priority
	 *            distribution campaign priority
	 * @param c
	 *            campaign content object
	 * @return Distribution the saved distribution
	 */
	public Distribution saveDistribution(String name, int datasourceID, Calendar start, Calendar end,
				int flags, long totalCount, int deliveryType,
				int uid, int gid, int priority, int buildState, Content c, Query q, int parentID, String subject,
				boolean includeHeader, boolean includeFooter,
				String replyTo, String personalName,
				int categoryId, int defaultListId) throws KernelDatabaseException {
		int did = 0;

		try {

			saveDistribution.setString(1, name);
			saveDistribution.setInt(2, datasourceID);
			// start and end are required. Each Calendar's instant becomes a Timestamp.
			saveDistribution.setTimestamp(3, new Timestamp(start
					.getTime().getTime()));
			saveDistribution.setTimestamp(4, new Timestamp(end
					.getTime().getTime()));
			saveDistribution.setInt(5, flags);
			saveDistribution.setLong(6, totalCount);
			// The queued, address error, content error and sent counters all start at zero, in the
			// column order of the INSERT list.
			saveDistribution.setLong(7, 0);
			saveDistribution.setLong(8, 0);
			saveDistribution.setLong(9, 0);
			saveDistribution.setLong(10, 0);
			saveDistribution.setInt(11, deliveryType);
			saveDistribution.setInt(12, uid);
			saveDistribution.setInt(13, gid);
			saveDistribution.setInt(14, priority);
			saveDistribution.setInt(15, buildState);
			saveDistribution.setBytes(16, JDBCUtils.objectToBytes(c));
			saveDistribution.setBytes(17, JDBCUtils.objectToBytes(q));
			// A parentID of 0 is stored as NULL. getInt reads NULL back as 0, so the value
			// survives the round trip.
			if (parentID != 0)
				saveDistribution.setInt(18, parentID);
			else
				saveDistribution.setNull(18, Types.INTEGER);
			saveDistribution.setString(19, subject);
			saveDistribution.setBoolean(20, includeHeader);
			saveDistribution.setBoolean(21, includeFooter);
			saveDistribution.setString(22, replyTo);
			saveDistribution.setString(23, personalName);

			// getGroup runs on a different statement, so the 23 parameters already bound here stay
			// in place.
			int archiveDelay = getGroup(gid).getArchiveDelay();

			// A delay of zero or less leaves D_ARCHIVE_DATE NULL, which the archivable query never
			// selects.
			if (archiveDelay <= 0) {
				saveDistribution.setNull(24, Types.TIMESTAMP);
			} else {
				long endTime = end.getTime().getTime();
				// archiveDelay counts days, and the long cast makes the multiplication 64-bit.
				// With a delay of 30: 30 × 86,400,000 = 2,592,000,000 ms, more than the int
				// maximum of 2,147,483,647. The archive date therefore lands exactly 30 days after
				// the end.
				endTime += ((long) archiveDelay) * 86400000L;

				saveDistribution.setTimestamp(24, new Timestamp(endTime));
			}
			
			// A category of zero or less means no category and is stored as NULL.
			if (categoryId > 0)
				saveDistribution.setInt(25, categoryId);
			else
				saveDistribution.setNull(25, Types.INTEGER);
			
			// Unlike category, 0 is a real default list id here. Only negative values such as -1
			// store NULL, and the readers turn NULL back into -1.
			if (defaultListId >= 0)
				saveDistribution.setInt(26, defaultListId);
			else
				saveDistribution.setNull(26, Types.INTEGER);


			saveDistribution.executeUpdate();

			// Same identity read as the other inserts. did stays 0 if the insert count is not 1.
			if (saveDistribution.getUpdateCount() == 1) {
				saveDistribution.getMoreResults();
				ResultSet rs = saveDistribution.getResultSet();
				rs.next();
				did = rs.getInt(1);
				rs.close();
			}

			Distribution dist = new Distribution(did, name, datasourceID, start, end, flags, totalCount, 
					deliveryType, uid, gid, priority,
					buildState, c, q, parentID, subject, includeHeader, includeFooter, replyTo, personalName);
			// Category and default list are not constructor arguments, so they are set afterwards,
			// as the readers do.
			dist.setCategory(categoryId);
			dist.setDefaultListID(defaultListId);

			return dist;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2820,
					"saveDistribution():unable to save distribution for group "
							+ gid, e);
		} catch (IOException e) {
			throw new KernelDatabaseException(
					2820,
					"saveDistribution():unable to save distribution for group "
							+ gid, e);
		}
	}

	/**
	 * Returns a distribution object
	 *
	 * @param gid
	 *            campaign user group id
	 * @param did
	 *            unique distribution id
	 * @return <code> Distribution </code> distribution description
	 */
	public Distribution getDistribution(int gid, int did)
			throws KernelDatabaseException {
		ResultSet rs = null;
		Distribution d = null;

		try {
			// The group id binds first, to match D_GID=? AND D_ID=?. A distribution of another
			// group returns null.
			retrieveDistribution.setInt(1, gid);
			retrieveDistribution.setInt(2, did);

			rs = retrieveDistribution.executeQuery();
			try {
				if (rs.next()) {
					int id = rs.getInt(1);
					String name = rs.getString(2);
					int datasourceID = rs.getInt(3);
					Calendar start = Calendar.getInstance();
					start.setTime(rs.getTimestamp(4));
					Calendar end = Calendar.getInstance();
					end.setTime(rs.getTimestamp(5));
					int flags = rs.getInt(6);
					long totalCount = rs.getLong(7);
					long failCount = rs.getLong(8);
					long contentErrorCount = rs.getLong(9);
					long queuedCount = rs.getLong(10);
					long sentCount = rs.getLong(11);
					int deliveryType = rs.getInt(12);
					int uid = rs.getInt(13);
					// gid is overwritten with the stored value, which equals the argument because
					// the WHERE clause matched on it.
					gid = rs.getInt(14);
					int priority = rs.getInt(15);
					int buildState = rs.getInt(16);
					// Column 17 holds the serialized last queued id written by updateLastQueuedID.
					// Only its toString form is kept, and a null object leaves lastQueuedID null.
					Object lastQueuedIdObj = JDBCUtils.bytesToObject(rs.getBytes(17));
					String lastQueuedID = null;
					if (lastQueuedIdObj != null)
						lastQueuedID = lastQueuedIdObj.toString();
					Content content = (Content) JDBCUtils.bytesToObject(rs
							.getBytes(18));
					Query query = (Query) JDBCUtils.bytesToObject(rs
							.getBytes(19));
					int parentID = rs.getInt(20);
					String subject = rs.getString(21);
					boolean includeHeader = rs.getBoolean(22);
					boolean includeFooter = rs.getBoolean(23);
					String replyTo = rs.getString(24);
					String personalName = rs.getString(25);
					// getInt yields 0 for a NULL category, which is the "no category" value that
					// saveDistribution stores as NULL.
					int categoryId = rs.getInt(26);
					int defaultListId = rs.getInt(27);
					// wasNull has to follow the getInt of this same column. A NULL default list
					// becomes -1, so it stays distinct from a real list id of 0.
					if (rs.wasNull())
						defaultListId = -1;
					
					d = new Distribution(id, name, datasourceID, start, end, flags, totalCount, deliveryType,
							uid, gid, priority, buildState, content, query,
							parentID, subject, includeHeader, includeFooter, replyTo, personalName);
					d.setAddressErrorCount(failCount);
					d.setContentErrorCount(contentErrorCount);
					d.setQueuedCount(queuedCount);
					d.setSentCount(sentCount);
					d.setLastQueuedId(lastQueuedID);
					d.setCategory(categoryId);
					d.setDefaultListID(defaultListId);
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
			return d;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2810,
					"getDistribution():unable to get distribution " + did, e);
		} catch (IOException e) {
			throw new KernelDatabaseException(
					2810,
					"getDistribution():unable to get distribution " + did, e);
		} catch (ClassNotFoundException ex) {
			throw new KernelDatabaseException(
					2810,
					"getDistribution():unable to get distribution " + did, ex);
		}
	}

	/**
	 * Returns a distribution object
	 *
	 * @param did
	 *            unique distribution id
	 * @return <code> Distribution </code> distribution description
	 */
	public Distribution getDistribution(int did)
			throws KernelDatabaseException {
		ResultSet rs = null;
		Distribution d = null;

		try {
			// Same column mapping as getDistribution(gid, did), but the row is found by id alone.
			// The group id comes from the row.
			retrieveDistribution2.setInt(1, did);

			rs = retrieveDistribution2.executeQuery();
			try {
				if (rs.next()) {
					int id = rs.getInt(1);
					String name = rs.getString(2);
					int datasourceID = rs.getInt(3);
					Calendar start = Calendar.getInstance();
					start.setTime(rs.getTimestamp(4));
					Calendar end = Calendar.getInstance();
					end.setTime(rs.getTimestamp(5));
					int flags = rs.getInt(6);
					long totalCount = rs.getLong(7);
					long failCount = rs.getLong(8);
					long contentErrorCount = rs.getLong(9);
					long queuedCount = rs.getLong(10);
					long sentCount = rs.getLong(11);
					int deliveryType = rs.getInt(12);
					int uid = rs.getInt(13);
					int gid = rs.getInt(14);
					int priority = rs.getInt(15);
					int buildState = rs.getInt(16);
					Object lastQueuedIdObj = JDBCUtils.bytesToObject(rs.getBytes(17));
					String lastQueuedID = null;
					if (lastQueuedIdObj != null)
						lastQueuedID = lastQueuedIdObj.toString();
					Content content = (Content) JDBCUtils.bytesToObject(rs
							.getBytes(18));
					Query query = (Query) JDBCUtils.bytesToObject(rs
							.getBytes(19));
					int parentID = rs.getInt(20);
					String subject = rs.getString(21);
					boolean includeHeader = rs.getBoolean(22);
					boolean includeFooter = rs.getBoolean(23);
					String replyTo = rs.getString(24);
					String personalName = rs.getString(25);
					int categoryId = rs.getInt(26);
					int defaultListId = rs.getInt(27);
					if (rs.wasNull())
						defaultListId = -1;
					
					d = new Distribution(id, name, datasourceID, start, end, flags, totalCount, deliveryType,
							uid, gid, priority, buildState, content, query,
							parentID, subject, includeHeader, includeFooter, replyTo, personalName);
					d.setAddressErrorCount(failCount);
					d.setContentErrorCount(contentErrorCount);
					d.setQueuedCount(queuedCount);
					d.setSentCount(sentCount);
					d.setLastQueuedId(lastQueuedID);
					d.setCategory(categoryId);
					d.setDefaultListID(defaultListId);
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
			return d;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2810,
					"getDistribution():unable to get distribution " + did, e);
		} catch (IOException e) {
			throw new KernelDatabaseException(
					2810,
					"getDistribution():unable to get distribution " + did, e);
		} catch (ClassNotFoundException ex) {
			throw new KernelDatabaseException(
					2810,
					"getDistribution():unable to get distribution " + did, ex);
		}
	}

	/**
	 * Returns the distributions of a group that use a given datasource.
	 *
	 * @param gid
	 *            group id
	 * @param datasourceID
	 * 			  datasource ID
	 * @return <code> DistributionInfo[] </code> array of distributions, or
	 *         null if none
	 */
	public DistributionInfo[] getDistributionList(int gid,
			int datasourceID) throws KernelDatabaseException {
		ResultSet rs = null;

		try {
			Vector<DistributionInfo> v = new Vector<DistributionInfo>();
			DistributionInfo[] di = null;

			// The group id and data source id bind in the order of the WHERE clause: D_GID, then
			// D_DSID.
			retrieveDatasourceDistributionList.setInt(1, gid);
			retrieveDatasourceDistributionList.setInt(2, datasourceID);
			
			rs = retrieveDatasourceDistributionList.executeQuery();
			// Only the summary columns are read. The result set is closed in the outer finally,
			// not in an inner try as in the other readers.
			while (rs.next()) {
				Calendar start = Calendar.getInstance();
				Calendar end = Calendar.getInstance();
				start.setTime(rs.getTimestamp(5));
				end.setTime(rs.getTimestamp(6));
				
				int defaultListId = rs.getInt(14);
				if (rs.wasNull())
					defaultListId = -1;

				// The final false marks a row from DISTRIBUTION. getDistributionList_incArchived
				// passes true for rows from DISTRIBUTION_ARCHIVE.
				v.addElement(new DistributionInfo(rs.getInt(1),
						rs.getString(2),
						rs.getInt(3),
						rs.getString(4),
						start, 
						end, 
						rs.getLong(7),
						rs.getLong(8), 
						rs.getLong(9),
						rs.getLong(10),
						rs.getLong(11),
						rs.getInt(12),
						rs.getInt(13),
						defaultListId,
						false));
			}
			
			
			// di stays null when no rows match.
			if (v.size() > 0) {
				di = new DistributionInfo[v.size()];
				v.copyInto(di);
			}

			return di;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2800,
					"getDatasourceDistributionList():unable to get distribution list for group "
							+ gid, e);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
		}
	}
	
	/**
	 * Returns the distributions of a group.
	 *
	 * @param gid
	 *            group id
	 * @return <code> DistributionInfo[] </code> array of distributions, or
	 *         null if none
	 */
	public DistributionInfo[] getDistributionList(int gid)
			throws KernelDatabaseException {
		ResultSet rs = null;

		try {
			Vector<DistributionInfo> v = new Vector<DistributionInfo>();
			DistributionInfo[] di = null;

			// Same mapping as the data source overload, without the D_DSID condition.
			retrieveDistributionList.setInt(1, gid);
			
			rs = retrieveDistributionList.executeQuery();
			// Column 4 is the owner's user name from the USERS join. Columns 5 and 6 are start and
			// end.
			while (rs.next()) {
				Calendar start = Calendar.getInstance();
				Calendar end = Calendar.getInstance();
				start.setTime(rs.getTimestamp(5));
				end.setTime(rs.getTimestamp(6));
				
				int defaultListId = rs.getInt(14);
				if (rs.wasNull())
					defaultListId = -1;

				v.addElement(new DistributionInfo(rs.getInt(1),
						rs.getString(2),
						rs.getInt(3),
						rs.getString(4),
						start, 
						end, 
						rs.getLong(7),
						rs.getLong(8), 
						rs.getLong(9),
						rs.getLong(10),
						rs.getLong(11),
						rs.getInt(12),
						rs.getInt(13),
						defaultListId,
						false));
			}
			
			
			if (v.size() > 0) {
				di = new DistributionInfo[v.size()];
				v.copyInto(di);
			}

			return di;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2800,
					"getDistributionList(filtered):unable to get distribution list for group "
							+ gid, e);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Returns a list of distribution objects according to specified filter criteria
	 *
	 * @param buildStates array of build states included in results
	 * @param filterByUser boolean filter flag for uid
	 * @param uid if filterByUser is true, return values will be from specified user
	 * @param gid user group id
	 * @param from campaigns ending on or after specified date
	 * @param to campaigns starting on or before specified date
	 * @param categoryId category ID
	 * 
	 * @return <code> DistributionInfo[] </code> array of distributions
	 */
	public DistributionInfo[] getDistributionList(int[] buildStates, boolean filterByUser, int uid, int gid, Calendar from, Calendar to, int categoryId)
			throws KernelDatabaseException {
		ResultSet rs = null;
		PreparedStatement ps = null;

		try {
			Vector<DistributionInfo> v = new Vector<DistributionInfo>();
			DistributionInfo[] di = null;
			StringBuffer sqlBuf = new StringBuffer();
			
			sqlBuf.append("SELECT D.D_ID,D.D_NAME,D.D_BUILD_STATE,U.U_USERNAME,");
			sqlBuf.append("D.D_START,D.D_END,D.D_TOTAL_CNT,D.D_QUEUED_CNT,");
			sqlBuf.append("D.D_SENT_CNT,D.D_ADDR_ERROR_CNT,D.D_CONTENT_ERROR_CNT,");
			sqlBuf.append("D_PRIORITY,D_CATEGORY,D_DFLT_LIST FROM DISTRIBUTION D,USERS U WHERE ");
			// gid, uid and categoryId are integers joined into the SQL text. Only the date bounds
			// use placeholders.
			sqlBuf.append("D.D_UID = U.U_ID AND D.D_GID=" + gid + " ");

			if (buildStates.length < 6) {  // filter only when fewer than six states are given
				// With buildStates {1, 2} this appends "AND (D.D_BUILD_STATE = 1 OR
				// D.D_BUILD_STATE = 2) ". An empty array adds nothing, so every state is returned,
				// just as with six or more states.
				for(int i=0; i<buildStates.length; i++) {
					if (i==0)
						sqlBuf.append("AND (");
					sqlBuf.append("D.D_BUILD_STATE = "); 
					sqlBuf.append(String.valueOf(buildStates[i]));
					if (i!=(buildStates.length-1))
						sqlBuf.append(" OR ");
					if (i==(buildStates.length-1))
						sqlBuf.append(") ");
				}
			}

			// The user filter applies only when asked. Otherwise every user in the group is
			// included.
			if (filterByUser)
				sqlBuf.append("AND D.D_UID=" + uid + " ");
			
			// A categoryId above 0 filters on that category, 0 selects distributions with no
			// category, and any negative value applies no category filter at all.
			if (categoryId > 0)
				sqlBuf.append("AND D.D_CATEGORY=" + categoryId + " ");
			else if (categoryId == 0)
				sqlBuf.append("AND D.D_CATEGORY IS NULL ");

			// from and to select distributions whose run window overlaps the range: D_END >= from
			// and D_START <= to. With only to set, the SQL gains "AND D.D_START <= ? ".
			if (from != null || to != null) {
				sqlBuf.append("AND ");
				if (from != null) {
					sqlBuf.append("D.D_END >= ? ");
				}
				if (from != null && to != null) {
					sqlBuf.append("AND ");
				}
				if (to != null) {
					sqlBuf.append("D.D_START <= ? ");
				}
			}

			sqlBuf.append("ORDER BY D.D_ID");

			ps = conn.prepareStatement(sqlBuf.toString());
			System.out.println(sqlBuf.toString());
			
			// paramIndex advances only after from is bound. to therefore binds to placeholder 1
			// when from is null and to placeholder 2 otherwise, matching the order in which the
			// clauses were added.
			int paramIndex = 1;
			
			if (from != null) {
				System.out.println("Start:" + from.getTime().getTime());
				ps.setTimestamp(paramIndex, 
						new Timestamp(from.getTime().getTime()));
				paramIndex++;
			}
			
			if (to != null) {
				System.out.println("End:" + to.getTime().getTime());
				ps.setTimestamp(paramIndex, 
						new Timestamp(to.getTime().getTime()));
			}
			
			// Rows come back in D_ID order and are mapped the same way as in the unfiltered list.
			rs = ps.executeQuery();
			while (rs.next()) {
				Calendar start = Calendar.getInstance();
				Calendar end = Calendar.getInstance();
				start.setTime(rs.getTimestamp(5));
				end.setTime(rs.getTimestamp(6));
				
				int defaultListId = rs.getInt(14);
				if (rs.wasNull())
					defaultListId = -1;

				v.addElement(new DistributionInfo(rs.getInt(1),
						rs.getString(2),
						rs.getInt(3),
						rs.getString(4),
						start, 
						end, 
						rs.getLong(7),
						rs.getLong(8), 
						rs.getLong(9),
						rs.getLong(10),
						rs.getLong(11),
						rs.getInt(12),
						rs.getInt(13),
						defaultListId,
						false));
			}
			
			// No matching rows leaves di null, which getDistributionList_incArchived turns into an
			// empty array.
			if (v.size() > 0) {
				di = new DistributionInfo[v.size()];
				v.copyInto(di);
			}

			return di;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2800,
					"getDistributionList(filtered): Unable to get distribution list for group "
							+ gid, e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
			} catch (SQLException e) {
			}
		}
	}
	
	/**
	 * Returns the distributions with a given build state.
	 *
	 * @param status
	 *            distribution status
	 * @return <code> Distribution[] </code> array of distributions with given status
	 */
	public Distribution[] getDistributionsWithStatus(int status)
			throws KernelDatabaseException {
		ResultSet rs = null;

		try {
			Vector<Distribution> v = new Vector<Distribution>();
			Distribution[] d = null;

			// Distributions of every group are returned. Only the build state limits the rows.
			retrieveDistributionsWithStatus.setInt(1, status);
			rs = retrieveDistributionsWithStatus.executeQuery();

			try {
				while (rs.next()) {
					int did = rs.getInt(1);
					String name = rs.getString(2);
					int datasourceID = rs.getInt(3);
					Calendar start = Calendar.getInstance();
					start.setTime(rs.getTimestamp(4));
					Calendar end = Calendar.getInstance();
					end.setTime(rs.getTimestamp(5));
					int flags = rs.getInt(6);
					long totalCount = rs.getLong(7);
					long failCount = rs.getLong(8);
					failCount = rs.getLong(8);
					long contentErrorCount = rs.getLong(9);
					long queuedCount = rs.getLong(10);
					long sentCount = rs.getLong(11);
					int deliveryType = rs.getInt(12);
					int uid = rs.getInt(13);
					int gid = rs.getInt(14);
					int priority = rs.getInt(15);
					int buildState = rs.getInt(16);
					Object lastQueuedIdObj = JDBCUtils.bytesToObject(rs.getBytes(17));
					String lastQueuedID = null;
					if (lastQueuedIdObj != null)
						lastQueuedID = lastQueuedIdObj.toString();
					Content content = (Content) JDBCUtils.bytesToObject(rs
							.getBytes(18));
					Query query = (Query) JDBCUtils.bytesToObject(rs
							.getBytes(19));
					int parentID = rs.getInt(20);
					String subject = rs.getString(21);
					boolean includeHeader = rs.getBoolean(22);
					boolean includeFooter = rs.getBoolean(23);
					String replyTo = rs.getString(24);
					String personalName = rs.getString(25);
					int categoryId = rs.getInt(26);
					int defaultListID = rs.getInt(27);
					if (rs.wasNull())
						defaultListID = -1;

					
					Distribution dist = new Distribution(did, name, datasourceID, start, end, flags, totalCount, deliveryType,
							uid, gid, priority, buildState, content, query,
							parentID, subject, includeHeader, includeFooter, replyTo, personalName);
					dist.setAddressErrorCount(failCount);
					dist.setContentErrorCount(contentErrorCount);
					dist.setQueuedCount(queuedCount);
					dist.setSentCount(sentCount);
					dist.setLastQueuedId(lastQueuedID);
					dist.setCategory(categoryId);
					dist.setDefaultListID(defaultListID);
					v.addElement(dist);
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
			
			// No distribution in this state gives null.
			if (v.size() == 0) {
				return null;
			} else {
				d = new Distribution[v.size()];
				v.copyInto(d);
			}
			return d;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2800,
					"getDistributionsWithStatus():unable to get distribution list for status "
							+ status, e);
		} catch (IOException e2) {
			throw new KernelDatabaseException(
					2800,
					"getDistributionsWithStatus():unable to get distribution list for status "
							+ status, e2);
		} catch (ClassNotFoundException e3) {
			throw new KernelDatabaseException(
					2800,
					"getDistributionsWithStatus():unable to get distribution list for status "
							+ status, e3);
		}
	}

	/**
	 * Returns the ids of the distributions marked as deleted.
	 *
	 * @return <code> int[] </code> array of distribution ids
	 */
	public int[] getDeletedDistributions() throws KernelDatabaseException {
		Statement stmt = null;
		ResultSet rs = null;
		int[] dArray = null;

		try {
			Vector<Integer> v = new Vector<Integer>();
			stmt = conn.createStatement();
			// State 5 is the value deleteDistribution writes.
			rs = stmt
					.executeQuery("SELECT D_ID FROM DISTRIBUTION WHERE D_BUILD_STATE="
							+ 5);

			while (rs.next())
				v.addElement(new Integer(rs.getInt(1)));

			// Unlike most readers, this returns an empty array rather than null when nothing is
			// marked deleted.
			dArray = new int[v.size()];
			for (int i = 0; i < dArray.length; i++)
				dArray[i] = v.elementAt(i).intValue();

			return dArray;
		} catch (SQLException e) {
			throw new KernelDatabaseException(
					2800,
					"getDeletedDistrubutions():unable to get deleted distribution list",
					e);
		} finally {
			// Closing the Statement also closes its ResultSet, so no separate close is needed.
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException sqle) {
			}
		}
	}

	/**
	 * Returns the approved or processing distributions whose run window
	 * contains the current time, ordered by priority.
	 *
	 * @return <code> Distribution[] </code> array of distributions, or null
	 *         if none
	 */
	public Distribution[] getBuildableDistributions()
			throws KernelDatabaseException {
		ResultSet rs = null;

		try {
			Vector<Distribution> v = new Vector<Distribution>();
			Distribution[] d = null;

			// Rows come in ascending D_PRIORITY, so the smallest priority number is first in the
			// array.
			rs = retrieveBuildableDistributions.executeQuery();

			try {
				while (rs.next()) {
					int did = rs.getInt(1);
					String name = rs.getString(2);
					int datasourceID = rs.getInt(3);
					Calendar start = Calendar.getInstance();
					start.setTime(rs.getTimestamp(4));
					Calendar end = Calendar.getInstance();
					end.setTime(rs.getTimestamp(5));
					int flags = rs.getInt(6);
					long totalCount = rs.getLong(7);
					long addressErrorCount = rs.getLong(8);
					long contentErrorCount = rs.getLong(9);
					long queuedCount = rs.getLong(10);
					long sentCount = rs.getLong(11);
					int deliveryType = rs.getInt(12);
					int uid = rs.getInt(13);
					int gid = rs.getInt(14);
					int priority = rs.getInt(15);
					int buildState = rs.getInt(16);
					Object lastQueuedIdObj = JDBCUtils.bytesToObject(rs.getBytes(17));
					String lastQueuedID = null;
					if (lastQueuedIdObj != null)
						lastQueuedID = lastQueuedIdObj.toString();
					Content content = (Content) JDBCUtils.bytesToObject(rs
							.getBytes(18));
					Query query = (Query) JDBCUtils.bytesToObject(rs
							.getBytes(19));
					int parentID = rs.getInt(20);
					String subject = rs.getString(21);
					boolean includeHeader = rs.getBoolean(22);
					boolean includeFooter = rs.getBoolean(23);
					String replyTo = rs.getString(24);
					// Only 25 columns are selected here, so category and default list are never
					// set on these objects.
					String personalName = rs.getString(25);

					Distribution dist = new Distribution(did, name, datasourceID, start, end, flags, totalCount, deliveryType,
							uid, gid, priority, buildState, content, query,
							parentID, subject, includeHeader, includeFooter, replyTo, personalName);
					dist.setAddressErrorCount(addressErrorCount);
					dist.setContentErrorCount(contentErrorCount);
					dist.setQueuedCount(queuedCount);
					dist.setSentCount(sentCount);
					dist.setLastQueuedId(lastQueuedID);

					v.addElement(dist);
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
			
			// d stays null when nothing is buildable.
			if (v.size() > 0) {
				d = new Distribution[v.size()];
				v.copyInto(d);
			}
			return d;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2840,
					"getBuildableDistributions():unable to get buildable distributions",
					e);
		} catch (IOException e2) {
			throw new KernelDatabaseException(
					2840,
					"getBuildableDistributions():unable to get buildable distributions",
					e2);
		} catch (ClassNotFoundException e3) {
			throw new KernelDatabaseException(
					2840,
					"getBuildableDistributions():unable to get buildable distributions",
					e3);
		}
	}
	
	/**
	 * Returns a  list of distribution objects according to specified filter criteria, including
	 * archived campaigns
	 *
	 * @param buildStates array of build states included in results
	 * @param filterByUser boolean filter flag for uid
	 * @param uid if filterByUser is true, return values will be from specified user
	 * @param gid user group id
	 * @param from campaigns ending on or after specified date
	 * @param to campaigns starting on or before specified date
	 * @param categoryId filter 
	 * 
	 * @return <code> DistributionInfo[] </code> array of distributions
	 */
	public DistributionInfo[] getDistributionList_incArchived(int[] buildStates, boolean filterByUser, int uid, int gid, Calendar from, Calendar to, int categoryId) 
			throws KernelDatabaseException {
		// Live distributions are fetched first through the filtered getDistributionList. A null
		// result becomes an empty array so that the arraycopy below works.
		DistributionInfo[] distributionInfo = getDistributionList(buildStates, filterByUser, uid, gid, from, to, categoryId);
		if (distributionInfo == null) {
			distributionInfo = new DistributionInfo[0];
		}
		
		ResultSet rs = null;
		PreparedStatement ps = null;

		try {
			Vector<DistributionInfo> v = new Vector<DistributionInfo>();
			DistributionInfo[] di = null;
			StringBuffer sqlBuf = new StringBuffer();
			
			sqlBuf.append("SELECT DA.DA_ID,DA.DA_NAME,DA.DA_BUILD_STATE,U.U_USERNAME,");
			sqlBuf.append("DA.DA_START,DA.DA_END,DA.DA_TOTAL_CNT,DA.DA_QUEUED_CNT,");
			sqlBuf.append("DA.DA_SENT_CNT,DA.DA_ADDR_ERROR_CNT,DA.DA_CONTENT_ERROR_CNT,");
			sqlBuf.append("DA.DA_PRIORITY,DA.DA_CATEGORY,DA_DFLT_LIST FROM DISTRIBUTION_ARCHIVE DA,USERS U ");
			// gid and uid are joined into the SQL text as in the live query. Only the two date
			// bounds are placeholders.
			sqlBuf.append("WHERE DA.DA_UID = U.U_ID AND DA.DA_GID=" + gid + " ");
			
			// The filters match getDistributionList but use DA_ columns. Here the user filter
			// comes before the state filter, which changes only the SQL text, not the rows.
			if (filterByUser)
				sqlBuf.append("AND DA.DA_UID=" + uid + " ");

			if (buildStates.length < 6) {  // filter only when fewer than six states are given
				for(int i=0; i<buildStates.length; i++) {
					if (i==0)
						sqlBuf.append("AND (");
					sqlBuf.append("DA.DA_BUILD_STATE = "); 
					sqlBuf.append(String.valueOf(buildStates[i]));
					if (i!=(buildStates.length-1))
						sqlBuf.append(" OR ");
					if (i==(buildStates.length-1))
						sqlBuf.append(") ");
				}
			}

			// The same category rule as for live rows: above 0 filters on that category, 0 means
			// IS NULL, and a negative value adds no filter.
			if (categoryId > 0)
				sqlBuf.append("AND DA.DA_CATEGORY=" + categoryId + " ");
			else if (categoryId == 0)
				sqlBuf.append("AND DA.DA_CATEGORY IS NULL ");

			if (from != null || to != null) {
				sqlBuf.append("AND ");
				if (from != null) {
					sqlBuf.append("DA.DA_END >= ? ");
				}
				if (from != null && to != null) {
					sqlBuf.append("AND ");
				}
				if (to != null) {
					sqlBuf.append("DA.DA_START <= ? ");
				}
			}

			sqlBuf.append("ORDER BY DA.DA_ID");
			
			System.out.println(sqlBuf.toString());
			ps = conn.prepareStatement(sqlBuf.toString());
			
			int paramIndex = 1;
			
			if (from != null) {
				ps.setTimestamp(paramIndex, 
						new Timestamp(from.getTime().getTime()));
				paramIndex++;
			}
			
			if (to != null) {
				ps.setTimestamp(paramIndex, 
						new Timestamp(to.getTime().getTime()));
			}
			
			rs = ps.executeQuery();
			while (rs.next()) {
				Calendar start = Calendar.getInstance();
				Calendar end = Calendar.getInstance();
				start.setTime(rs.getTimestamp(5));
				end.setTime(rs.getTimestamp(6));
				
				int defaultListId = rs.getInt(14);
				if (rs.wasNull())
					defaultListId = -1;
				
				// true marks each entry as coming from DISTRIBUTION_ARCHIVE.
				v.addElement(new DistributionInfo(rs.getInt(1),
						rs.getString(2),
						rs.getInt(3),
						rs.getString(4),
						start, 
						end, 
						rs.getLong(7),
						rs.getLong(8), 
						rs.getLong(9),
						rs.getLong(10),
						rs.getLong(11),
						rs.getInt(12),
						rs.getInt(13),
						defaultListId,
						true));
			}
			
			// An empty archive result becomes a zero-length array, so the combined length below is
			// always defined.
			if (v.size() > 0) {
				di = new DistributionInfo[v.size()];
				v.copyInto(di);
			} else {
				di = new DistributionInfo[0];
			}
			
			// Combined active & archived distributions
			DistributionInfo[] ret = new DistributionInfo[distributionInfo.length + di.length];
			// Live entries fill the front of ret and archived ones follow. With 3 live and 2
			// archived rows the result has length 5, with archived rows at indexes 3 and 4. With
			// neither, the method returns an empty array, never null.
			System.arraycopy(distributionInfo, 0, 
					         ret, 0, distributionInfo.length);
			if (di.length > 0)
				System.arraycopy(di, 0, 
					             ret, distributionInfo.length, di.length);
			

			return ret;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2800,
					"getDistributionList_IncArchived(filtered):unable to get distribution list for group "
							+ gid, e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
			} catch (SQLException e) {
			}
		}		
	}

	/**
	 * Returns the ids of archived distributions whose group's purge delay
	 * has passed.
	 *
	 * @return <code> int[] </code> array of distribution ids, or null if none
	 */
	public int[] getPurgableDistributions() throws KernelDatabaseException {
		ResultSet rs = null;
		Vector<Integer> v = new Vector<Integer>();
		int[] dids = null;
		try {
			// Returns ids from DISTRIBUTION_ARCHIVE. purgeArchives takes these ids to delete the
			// archive and the rows that hang off it.
			rs = retrievePurgableDistributions.executeQuery();

			while (rs.next()) {
				v.addElement(new Integer(rs.getInt(1)));
			}

			// dids stays null when nothing is due for purging.
			if(v.size() > 0) {
				dids = new int[v.size()];
				for(int i = 0; i < v.size(); i++) {
					dids[i] = v.elementAt(i).intValue();
				}
			}
		} catch (SQLException sqle) {
			setErrored(true);
			throw new KernelDatabaseException(
					2864,
					"getPurgableDistributions(): unable to get purgable distributions",
					sqle);
		}
		return dids;
	}



	/**
	 * Returns the distributions whose archive date has passed, ordered by
	 * priority.
	 *
	 * @return <code> Distribution[] </code> array of distributions, or null
	 *         if none
	 */
	public Distribution[] getArchivableDistributions() throws KernelDatabaseException {
		ResultSet rs = null;

		try {
			Vector<Distribution> v = new Vector<Distribution>();
			Distribution[] d = null;

			// Rows come in ascending priority. Each row's archive date was set by saveDistribution
			// as its end plus the group's archive delay.
			rs = retrieveArchivableDistributions.executeQuery();

			try {
				while (rs.next()) {
					int did = rs.getInt(1);
					String name = rs.getString(2);
					int datasourceID = rs.getInt(3);
					Calendar start = Calendar.getInstance();
					start.setTime(rs.getTimestamp(4));
					Calendar end = Calendar.getInstance();
					end.setTime(rs.getTimestamp(5));
					int flags = rs.getInt(6);
					long totalCount = rs.getLong(7);
					long addressErrorCount = rs.getLong(8);
					long contentErrorCount = rs.getLong(9);
					long queuedCount = rs.getLong(10);
					long sentCount = rs.getLong(11);
					int deliveryType = rs.getInt(12);
					int uid = rs.getInt(13);
					int gid = rs.getInt(14);
					int priority = rs.getInt(15);
					int buildState = rs.getInt(16);
					Object lastQueuedIdObj = JDBCUtils.bytesToObject(rs.getBytes(17));
					String lastQueuedID = null;
					if (lastQueuedIdObj != null)
						lastQueuedID = lastQueuedIdObj.toString();
					Content content = (Content) JDBCUtils.bytesToObject(rs
							.getBytes(18));
					Query query = (Query) JDBCUtils.bytesToObject(rs
							.getBytes(19));
					int parentID = rs.getInt(20);
					String subject = rs.getString(21);
					boolean includeHeader = rs.getBoolean(22);
					boolean includeFooter = rs.getBoolean(23);
					String replyTo = rs.getString(24);
					String personalName = rs.getString(25);

					Distribution dist = new Distribution(did, name, datasourceID, start, end, flags, totalCount, deliveryType,
							uid, gid, priority, buildState, content, query,
							parentID, subject, includeHeader, includeFooter, replyTo, personalName);
					dist.setAddressErrorCount(addressErrorCount);
					dist.setContentErrorCount(contentErrorCount);
					dist.setQueuedCount(queuedCount);
					dist.setSentCount(sentCount);
					dist.setLastQueuedId(lastQueuedID);

					v.addElement(dist);
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
			
			// d stays null when nothing is due for archiving.
			if (v.size() > 0) {
				d = new Distribution[v.size()];
				v.copyInto(d);
			}
			return d;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2842,
					"getArchivableDistributions(): unable to get archivable distributions",
					e);
		} catch (IOException e2) {
			throw new KernelDatabaseException(
					2842,
					"getArchivableDistributions(): unable to get archivable distributions",
					e2);
		} catch (ClassNotFoundException e3) {
			throw new KernelDatabaseException(
					2842,
					"getArchivableDistributions(): unable to get archivable distributions",
					e3);
		}
	}

	/**
	 * Increments delivery engine success counts for a batch submission
	 *
	 */
	public int recordSuccessfulDeliveries(int distID, long successCount)
			throws KernelDatabaseException {
		int rc = 0;
		try {
			// Sent rises and queued falls by the same successCount. With queued 100 and sent 0, a
			// successCount of 40 leaves queued 60 and sent 40.
			recordSuccessfulDeliveries.setLong(1, successCount);
			recordSuccessfulDeliveries.setLong(2, successCount);
			recordSuccessfulDeliveries.setInt(3, distID);

			return recordSuccessfulDeliveries.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2900,
					"recordSuccessfulDeliveries(): unable to record successful deliveries",
					e);
		}
	}

	/**
	 * Decrement queued count and increment address error count
	 *
	 */
	public int recordFailedDelivery(int distID) throws KernelDatabaseException {
		int rc = 0;
		try {
			// One failed recipient per call: queued drops by 1 and the address error count rises
			// by 1.
			recordFailedDelivery.setInt(1, distID);
			return recordFailedDelivery.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2910,
					"recordFailedDelivery(): unable to record failed delivery",
					e);
		}
	}

	/**
	 * Increment queue count and decrement sent count
	 *
	 */
	public int recordForResendDelivery(int distID)
			throws KernelDatabaseException {
		int rc = 0;
		try {
			// One recipient per call goes back from sent to queued.
			recordResendDelivery.setInt(1, distID);
			return recordResendDelivery.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2920,
					"recordForResendDelivery(): unable to record resend delivery",
					e);
		}
	}

	/**
	 * Increment address error count and decrement sent count
	 *
	 */
	public int recordForBouncedDelivery(int distID)
			throws KernelDatabaseException {
		int rc = 0;
		try {
			// One recipient per call: the address error count rises by 1 and sent drops by 1.
			recordBouncedDelivery.setInt(1, distID);
			return recordBouncedDelivery.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2930,
					"recordForBouncedDelivery(): unable to record bounced delivery",
					e);
		}
	}

	/**
	 * Increment content error count
	 *
	 */
	public int recordContentError(int distID)
			throws KernelDatabaseException {
		int rc = 0;
		try {
			// Only the content error counter changes. The queued and sent counts stay as they are.
			recordContentError.setInt(1, distID);
			return recordContentError.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2931,
					"recordContentError(): unable to record content error",
					e);
		}
	}

	/**
	 * Retrieve redirect string given redirect id
	 *
	 */
	public String getRedirect(int rid) throws KernelDatabaseException {
		ResultSet rs = null;
		String url = null;

		try {
			// Looks up the redirect by id alone, with no group or distribution condition.
			retrieveRedirectURL.setInt(1, rid);
			rs = retrieveRedirectURL.executeQuery();

			// url stays null when no redirect has this id.
			if (rs.next())
				url = rs.getString(1);

			return url;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2940,
					"getRedirect(): unable to retrieve redirect URL", e);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Get redirect list for a datasource and group
	 *
	 */
	public RedirectInfo[] getDataSourceRedirects(int dsid, int gid) throws KernelDatabaseException {
                ResultSet rs = null;
                RedirectInfo[] redirectList = null;
                Vector<RedirectInfo> v = new Vector<RedirectInfo>();

                try {
                      // dsid binds to the subquery's D_DSID and gid to its D_GID. Only redirects
                      // of that group's distributions for this data source are returned.
                      retrieveDataSourceRedirects.setInt(1, dsid);
                      retrieveDataSourceRedirects.setInt(2, gid);

                      rs = retrieveDataSourceRedirects.executeQuery();
                      while (rs.next())
                        v.addElement(new RedirectInfo(rs.getInt(1),
                                                          rs.getInt(2),
                                                          rs.getInt(3),
                                                          rs.getString(4),
                                                          rs.getString(5),
                                                          rs.getLong(6),
                                                          rs.getString(7)));
                } catch (SQLException e) {
                      setErrored(true);
                      throw new KernelDatabaseException(2940,
                                                            "getDataSourceRedirects(): unable to retrieve redirects",
                                                            e);
                } finally {
                      try {
                           if (rs != null)
                             rs.close();
                      } catch (SQLException e) {}
                }

                // No redirects gives null.
                if (v.size() == 0) {
                      return null;
                } else {
                      redirectList = new RedirectInfo[v.size()];
                      v.copyInto(redirectList);
                      return redirectList;
                }
	}

	/**
	 * Get distribution from Redirect ID
	 *
	 */
	public int getRedirectDistribution(int rid) throws KernelDatabaseException {
		ResultSet rs = null;
		int did = 0;

		try {
			retrieveRedirectDistribution.setInt(1, rid);
			rs = retrieveRedirectDistribution.executeQuery();

			// Returns 0 when no redirect has this id.
			if (rs.next())
				did = rs.getInt(1);

			return did;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2940,
					"getRedirectDistribution(): unable to retrieve redirect distribution",
					e);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Get redirect info for a distribution
	 *
	 * @param did Distribution id
	 * @param gid Group id
	 * @return <code> RedirectInfo[] </code> redirect data for distribution
	 */
	public RedirectInfo[] getRedirectInfo(int did, int gid) throws KernelDatabaseException {
		ResultSet rs = null;
		Vector<RedirectInfo> v = new Vector<RedirectInfo>();

		try {
			// Both the distribution id and the group id must match a redirect row for it to be
			// returned.
			retrieveRedirectInfo.setInt(1, did);
			retrieveRedirectInfo.setInt(2, gid);
 
			rs = retrieveRedirectInfo.executeQuery();
			while (rs.next()) {
				int rd_id = rs.getInt(1);
				int rd_did = rs.getInt(2);
				int rd_gid = rs.getInt(3);
				String name = rs.getString(4);
				String url = rs.getString(5);
				long clicks = rs.getLong(6);
				String ctype = rs.getString(7);
				
				v.addElement(new RedirectInfo(rd_id, rd_did, rd_gid, name, url, clicks, ctype));
			}
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(2940,
											  "getRedirectCounts(): unable to retrieve redirects", e);
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) { }
		}

		// No redirects for the distribution gives null.
		if (v.size() == 0) {
			return null;
		} else {
			RedirectInfo[] info = new RedirectInfo[v.size()];
			v.copyInto(info);
			return info;
		}
	}

	/**
	 * Saves a redirect.
	 *
	 * @param did distribution ID
	 * @param gid group ID
	 * @param name redirect name
	 * @param url clickthru redirect URL
	 * @param ctype MIME type of URL
	 * @return int Redirect ID
	 */
	public int saveRedirect(int did, int gid, String name, String url, String ctype) throws KernelDatabaseException {
		int rid = 0;

		try {
			saveRedirect.setInt(1, did);
			saveRedirect.setInt(2, gid);
			saveRedirect.setString(3, name);
			saveRedirect.setString(4, url);
			saveRedirect.setString(5, ctype);

			saveRedirect.executeUpdate();

			// Same identity read as the other inserts. rid stays 0 if the insert count is not 1.
			if (saveRedirect.getUpdateCount() == 1) {
				saveRedirect.getMoreResults();
				ResultSet rs = saveRedirect.getResultSet();
				rs.next();
				rid = rs.getInt(1);
				rs.close();
			}

			return rid;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(2960,
			                                  "saveRedirect(): unable to save redirect for distribution " + did, e);
		}
	}

	/**
	 * Update content object stored with Distribution instance
	 * with dynamic Content for query campaign.
	 *
	 * @param did
	 *            distribution id
	 * @param c
	 *            Content object
	 * @return int number of records updated
	 */
	public int updateDistributionContent (int did, Content c)
			throws KernelDatabaseException {
		try {
			// Replaces only the serialized D_CONTENT blob. Redirect rows and other columns are
			// left unchanged.
			updateDistributionContent.setBytes(1, JDBCUtils.objectToBytes(c));
			updateDistributionContent.setInt(2, did);

			return updateDistributionContent.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2950,
					"updateDistributionContent(): unable to update distribution "
							+ did + " content", e);
		} catch (IOException ioe) {
			throw new KernelDatabaseException(
					2950,
					"updateDistributionContent(): unable to update distribution "
							+ did + " content", ioe);
		}
	}

	/**
	 * Updates clickthru count for a redirect
	 *
	 * @param redirectID
	 * @return int number of rows updated
	 */
	public int incrementClickthru(int redirectID)
	 throws KernelDatabaseException {
		try {
			// The server raises the count within one UPDATE, so the current value is never read
			// here first.
			incrementClickthru.setInt(1, redirectID);
						
			return incrementClickthru.executeUpdate();
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2970,
					"updateClickthru(): unable to update redirect " +
					 redirectID, e);
		}
	}

	/**
	 * Copies one DISTRIBUTION row into DISTRIBUTION_ARCHIVE with a single INSERT ... SELECT. The
	 * current time becomes the archive date, and the given opened, opt-in and opt-out counts are
	 * inserted as literals. There is no column list, so the SELECT order has to match the archive
	 * table's column order. The row in DISTRIBUTION is left in place.
	 */
	public int moveDistributionToArchive(int did, long openedCount, long optInCount, long optOutCount)
			throws KernelDatabaseException {
		Statement stmt = null;
		int rc = 0;
		try {
			stmt = conn.createStatement();
		  	// For did 42 and openedCount 10, the SQL ends
		  	// "...CURRENT_TIMESTAMP,10,D_CATEGORY,D_DFLT_LIST,<optIn>,<optOut> FROM DISTRIBUTION
		  	// WHERE D_ID=42". It returns 1 when the row exists and 0 otherwise.
		  	rc = stmt.executeUpdate("INSERT INTO DISTRIBUTION_ARCHIVE " +
		  	       "SELECT D_ID,D_NAME,D_DSID,D_START,D_END,D_FLAGS," +
		  	       "D_TOTAL_CNT,D_ADDR_ERROR_CNT,D_CONTENT_ERROR_CNT,D_QUEUED_CNT," +
		  	       "D_SENT_CNT,D_DELIVERY_TYPE, D_UID," +
		  	       "D_GID,D_PRIORITY,D_BUILD_STATE,D_LAST_QUEUED_ID," +
		  	       "D_CONTENT,D_QUERY, D_PARENT, D_SUBJECT," +
		  	       "D_INCLUDE_HDR,D_INCLUDE_FTR,D_REPLY_TO,D_PERSONAL_NAME,CURRENT_TIMESTAMP," +
		  	       openedCount + ",D_CATEGORY," +
		  	       "D_DFLT_LIST," + optInCount + "," + optOutCount +
		  	       " FROM DISTRIBUTION WHERE D_ID=" + did);
		  	return rc;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(
					2867,
					"moveDistributionToArchive(): unable to archive distribution " + did, e);
		} finally {
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException sqle) {}
		}
	}

	/**
	 * Deletes an archived distribution with its archived redirects and archived subscriptions. All
	 * three deletes use the same id joined into the SQL text.
	 */
	public int purgeArchives(int did)
	 throws KernelDatabaseException {
		Statement stmt = null;
		int rc = 0;
		try {
		  stmt = conn.createStatement();
		  // Only the DISTRIBUTION_ARCHIVE count is returned. The two deletes that follow report
		  // nothing.
		  rc = stmt.executeUpdate("DELETE FROM DISTRIBUTION_ARCHIVE " +
		                          "WHERE DA_ID=" + did);
		  stmt.executeUpdate("DELETE FROM REDIRECT_ARCHIVE WHERE RDA_DID=" + did);
		  stmt.executeUpdate("DELETE FROM SUBSCRIPTION_ARCHIVE WHERE SA_DID=" + did);
		  return rc;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(2869,
			                                  "purgeArchives(): unable to purge distribution " + did, e);
		} finally {
		    try {
		        if (stmt != null) stmt.close();
		    } catch (SQLException sqle) {}
		}
	}
	
	/**
	 * Copies one redirect row into REDIRECT_ARCHIVE, with uniqueClicks added as the last column.
	 * Both the redirect id and the distribution id must match, so a redirect of another
	 * distribution copies nothing and the method returns 0.
	 */
	public int moveRedirectToArchive(int did, int rid, long uniqueClicks) throws KernelDatabaseException {
			Statement stmt = null;
			int rc = 0;
			try {
				stmt = conn.createStatement();
			  	rc = stmt.executeUpdate("INSERT INTO REDIRECT_ARCHIVE " +
			  							"SELECT RD_ID,RD_DID,RD_GID,RD_NAME,RD_URL,RD_CLICKS,RD_CTYPE," + uniqueClicks +
									    " FROM REDIRECT WHERE RD_ID=" + rid +
									    " AND RD_DID=" + did);
			  	return rc;
			} catch (SQLException e) {
				setErrored(true);
				throw new KernelDatabaseException(
						2867,
						"moveRedirectToArchive(): unable to archive redirect " + did + "/" + rid, e);
			} finally {
				try {
					if (stmt != null) stmt.close();
				} catch (SQLException sqle) {}
			}
	}

	/**
	 * Lists a group's categories through a one-off Statement with the group id joined into the
	 * SQL.
	 */
	public DistributionCategory[] getDistributionCategories(int groupID) throws KernelDatabaseException {
		Statement stmt = null;
		ResultSet rs = null;
		DistributionCategory[] list = null;
		Vector<DistributionCategory> v = new Vector<DistributionCategory>();
		
		try {
			stmt = conn.createStatement();
			// No ORDER BY, so the order is whatever the server returns.
			rs = stmt.executeQuery("SELECT DC_ID,DC_NAME FROM DISTRIBUTION_CATEGORY WHERE DC_GID=" + groupID);
			
			while (rs.next()) {
				v.addElement(new DistributionCategory(rs.getInt(1),
						                              rs.getString(2)));
			}
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(2993,
                    						  "getDistributionCategories(): unable to retrieve distribution categories", e);
		} finally {
			// Closing the Statement also closes the ResultSet it produced.
			try { if (stmt != null) stmt.close(); } catch (SQLException se) {}
		}

		// No categories for the group gives null.
		if (v.size() == 0) {
			return null;
		} else {
			list = new DistributionCategory[v.size()];
			v.copyInto(list);
			return list;
		}
	}
	
	/**
	 * Finds one category only if it belongs to the given group.
	 */
	public DistributionCategory getDistributionCategory(int groupID, int id) throws KernelDatabaseException {
		Statement stmt = null;
		ResultSet rs = null;
		DistributionCategory category = null;
		
		try {
			stmt = conn.createStatement();
			// Both ids are integers joined into the SQL. A category of another group returns null.
			rs = stmt.executeQuery("SELECT DC_ID,DC_NAME FROM DISTRIBUTION_CATEGORY WHERE DC_GID=" + groupID + " AND DC_ID=" + id);
			
			if (rs.next()) {
				category = new DistributionCategory(rs.getInt(1), rs.getString(2));
			}
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(2993,
                    						  "getDistributionCategory(): unable to retrieve distribution category", e);
		} finally {
			try { if (stmt != null) stmt.close(); } catch (SQLException se) {}
		}
		
		return category;
	}
	
	/**
	 * Inserts a category with the same identity batch used by the prepared inserts, but prepares
	 * the statement on each call.
	 */
	public DistributionCategory saveDistributionCategory(int groupID, String name) throws KernelDatabaseException {
		PreparedStatement ps = null;
		int id = 0;
		DistributionCategory ret = null;
		
		try {
			ps = conn.prepareStatement("INSERT INTO DISTRIBUTION_CATEGORY VALUES (?,?) SELECT @@IDENTITY");
			
			ps.setInt(1, groupID);
			ps.setString(2, name);
			
			ps.executeUpdate();
			
			// id stays 0 if the insert count is not 1. The returned category then carries id 0.
			if (ps.getUpdateCount() == 1) {
				ps.getMoreResults();
				ResultSet rs = ps.getResultSet();
				rs.next();
				id = rs.getInt(1);
				rs.close();
			}
			
			ret = new DistributionCategory(id, name);
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(2990,
                    						  "saveDistributionCategory(): unable to save distribution category", e);
		} finally {
			try { if (ps != null) ps.close(); } catch (SQLException se) {}
		}

		return ret;
	}
	
	/**
	 * Overload of the distribution-level updateDistributionCategory. This one renames the category
	 * row itself, within its group.
	 */
	public int updateDistributionCategory(int groupID, int id, String name) throws KernelDatabaseException {
		PreparedStatement ps = null;
		
		int rc = 0;
		try {
			ps = conn.prepareStatement("UPDATE DISTRIBUTION_CATEGORY SET DC_NAME=? WHERE DC_ID=? AND DC_GID=?");
			ps.setString(1, name);
			ps.setInt(2, id);
			ps.setInt(3,groupID);
			
			rc = ps.executeUpdate();
		}  catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(2992,
                    						  "updateDistributionCategory(): unable to update distribution category", e);
		} finally {
			 try { if (ps != null) ps.close(); } catch (SQLException se) {}
		}	
		
		return rc;
	}
	
	/**
	 * Removes a category after clearing every reference to it.
	 */
	public int deleteDistributionCategory(int groupID, int id) throws KernelDatabaseException {
		Statement stmt = null;
		int rc = 0;
		
		try {
			stmt = conn.createStatement();
			
			// References are cleared in live and archived distributions before the row is deleted,
			// so no distribution keeps the removed id. These two updates match on the category id
			// alone and run even when the final delete finds no row for this group.
			stmt.executeUpdate("UPDATE DISTRIBUTION SET D_CATEGORY = NULL WHERE D_CATEGORY=" + id);
			stmt.executeUpdate("UPDATE DISTRIBUTION_ARCHIVE SET DA_CATEGORY = NULL WHERE DA_CATEGORY=" + id);

			// The returned count comes only from this delete, which needs both the category id and
			// the group id to match.
			rc = stmt.executeUpdate("DELETE FROM DISTRIBUTION_CATEGORY WHERE DC_ID=" + id + " AND DC_GID=" + groupID);
			
		}  catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(2991,
                    						  "deleteDistributionCategory(): unable to delete distribution category", e);
		} finally {
			 try { if (stmt != null) stmt.close(); } catch (SQLException se) {}
		}
		
		return rc;
	}

	/**
	 * Inserts one SUBSCRIPTION_ARCHIVE row for a distribution, carrying maid, the address and the
	 * opt-in and opt-out counts. purgeArchives deletes these rows by SA_DID.
	 */
	public int saveSubscription(int did, int maid, String email, long optins, long optouts) throws KernelDatabaseException {
		int rc = 0;
		PreparedStatement ps = null;
		
		try {
			// Five values in the table's column order, with no identity read.
			ps = conn.prepareStatement("INSERT INTO SUBSCRIPTION_ARCHIVE VALUES (?,?,?,?,?)");
			ps.setInt(1, did);
			ps.setInt(2, maid);
			ps.setString(3, email);
			ps.setLong(4, optins);
			ps.setLong(5, optouts);
			rc = ps.executeUpdate();
						
		} catch (SQLException e) {
			throw new KernelDatabaseException(2991,
											  "saveSubscription(): unable to save subscription", e);
		} finally {
			try { if (ps != null) ps.close(); } catch (SQLException sqle) {}
		}
		
		return rc;
	}
	
	/**
	 * Reads back the archived subscription rows for one distribution, written by saveSubscription.
	 */
	public SubscriptionMetrics[] getSubscriptionRequests(int did) throws KernelDatabaseException {
		Statement stmt = null;
		ResultSet rs = null;
		SubscriptionMetrics[] metrics = null;
		
		Vector<SubscriptionMetrics> v = new Vector<SubscriptionMetrics>();
		
		try {
			stmt = conn.createStatement();
			// The distribution id is joined into the SQL.
			rs = stmt.executeQuery("SELECT SA_ID,SA_NAME,SA_OPTINS,SA_OPTOUTS FROM SUBSCRIPTION_ARCHIVE WHERE SA_DID = " + did);
						
			while (rs.next()) {
				v.addElement(new SubscriptionMetrics(rs.getInt(1),
						rs.getString(2),
						rs.getInt(3),
						rs.getInt(4)));
			}
			
			// No rows leaves metrics null. With rows, the array is returned from inside the try,
			// and the finally still closes the statement.
			if (v.size() == 0) {
				metrics = null;
			} else {
				metrics = new SubscriptionMetrics[v.size()];
				v.copyInto(metrics);
				return metrics;
			}
		} catch (SQLException e) {
			throw new KernelDatabaseException(2991,
											  "getSubscriptionMetrics(): unable to retrieve subscription metrics", e);
		} finally {
			try { if (stmt != null) stmt.close(); } catch (SQLException sqle) {}
		}
		
		return metrics;
	}
	
	/**
	 * Builds one report from archived and live metrics for a list of distribution ids within a
	 * group.
	 */
	public DistributionReport getDistributionReport(int gid, int[] dids) throws KernelDatabaseException {
		Statement stmt = null;
		DistributionReport report = new DistributionReport();
		
		StringBuffer didBuf = new StringBuffer();
		
		// Joins the ids with commas for the IN lists below, so {12, 15, 20} becomes "12,15,20".
		for (int i=0; i<dids.length; i++) {
			didBuf.append(dids[i]);

			if (i!=(dids.length-1))
				didBuf.append(",");
		}
		
		String didStr = didBuf.toString();
		
		try {			
			// Retrieve archived distribution metrics
			Vector<DistributionMetrics> metricsVector = new Vector<DistributionMetrics>();
			stmt = conn.createStatement();
			// Archived distributions are read first, with their stored opened count in column 7.
			ResultSet rs = stmt.executeQuery(
					"SELECT DA_ID,DA_GID,DA_DSID,DA_NAME,DA_TOTAL_CNT,DA_SENT_CNT," + 
					"DA_OPENED_CNT, DA_ADDR_ERROR_CNT, DA_CONTENT_ERROR_CNT, " +
					"DA_START, DA_END, DA_BUILD_STATE " +
					"FROM DISTRIBUTION_ARCHIVE WHERE DA_ID IN (" + didStr + ") " +
				    "AND DA_GID = " + gid + " ORDER BY DA_ID");
			
			while (rs.next()) {							
				// The final true marks these metrics as archived.
				metricsVector.addElement(new DistributionMetrics(rs.getInt(1), rs.getInt(2), 
						                 			             rs.getInt(3), rs.getString(4),
						                 			             rs.getInt(5), rs.getInt(6),
						                 			             rs.getInt(7), rs.getInt(8), 
						                 			             rs.getInt(9), rs.getDate(10),
						                 			             rs.getDate(11), rs.getInt(12), true));
			}
			// Each Statement is closed before stmt is assigned again, so every query below runs on
			// a new Statement. The finally block closes whichever one was assigned last.
			rs.close();
			stmt.close();
			
			// Retrieve detailed redirect metrics for all archived distributions
			for (Enumeration<DistributionMetrics> iter = metricsVector.elements();
		         iter.hasMoreElements();) {
		    	DistributionMetrics aMetrics = iter.nextElement();
		    	int did = aMetrics.getID();
		    	
		    	stmt = conn.createStatement();
		    	
		    	ResultSet rsub = stmt.executeQuery(
		    				 "SELECT RDA_ID,RDA_URL,RDA_CLICKS, RDA_UNIQUE_CLICKS, RDA_CTYPE FROM REDIRECT_ARCHIVE " +
		    				 "WHERE RDA_DID=" + did + " ORDER BY RDA_ID");
					while (rsub.next()) {
						RedirectMetrics rMetrics = new RedirectMetrics(rsub.getInt(1),
								                          			   rsub.getString(2),
								                          		       rsub.getInt(3),
								                          		       rsub.getInt(4));
						
						String ctype = rsub.getString(5);

						// Redirects whose content type is exactly text/html go to the HTML list.
						// Every other type, including NULL, counts as text.
						if (ctype != null && ctype.equals("text/html"))
							aMetrics.addHTMLRedirectMetrics(rMetrics);
						else
							aMetrics.addTextRedirectMetrics(rMetrics);
					}
					stmt.close();
		    }
			
			// Retrieve active distribution metrics
			Vector<DistributionMetrics> liveMetricsVector = new Vector<DistributionMetrics>();
			// Live distributions are read the same way from DISTRIBUTION, and the results are
			// marked false.
			stmt = conn.createStatement();
			// The literal -1 fills the opened-count column, because DISTRIBUTION has no opened
			// column to select.
			ResultSet rs2 = stmt.executeQuery(
					"SELECT D_ID,D_GID,D_DSID,D_NAME,D_TOTAL_CNT,D_SENT_CNT,-1, " +
					"D_ADDR_ERROR_CNT, D_CONTENT_ERROR_CNT, " +
					"D_START, D_END, D_BUILD_STATE " +
					"FROM DISTRIBUTION WHERE D_ID IN (" + didStr + ") " +
				    "AND D_GID = " + gid + " ORDER BY D_ID");
			
			while (rs2.next()) {							
				liveMetricsVector.addElement(new DistributionMetrics(rs2.getInt(1), rs2.getInt(2), 
						                 			             rs2.getInt(3), rs2.getString(4),
						                 			             rs2.getInt(5), rs2.getInt(6),
						                 			             rs2.getInt(7), rs2.getInt(8), 
						                 			             rs2.getInt(9), rs2.getDate(10),
						                 			             rs2.getDate(11), rs2.getInt(12), false));
			}
			rs2.close();
			stmt.close();
			
			// Retrieve detailed redirect metrics for all active distributions
			for (Enumeration<DistributionMetrics> iter = liveMetricsVector.elements();
		         iter.hasMoreElements();) {
		    	DistributionMetrics aMetrics = iter.nextElement();
		    	int did = aMetrics.getID();
		    	
		    	stmt = conn.createStatement();
		    	
		    	// The literal -1 fills the unique-click column, because REDIRECT has no such
		    	// column. The ctype split below is the same as for archived redirects.
		    	ResultSet rsub = stmt.executeQuery(
		    				 "SELECT RD_ID,RD_URL,RD_CLICKS, -1, RD_CTYPE FROM REDIRECT " +
		    				 "WHERE RD_DID=" + did + " ORDER BY RD_ID");
					while (rsub.next()) {
						RedirectMetrics rMetrics = new RedirectMetrics(rsub.getInt(1),
								                          			   rsub.getString(2),
								                          		       rsub.getInt(3),
								                          		       rsub.getInt(4));
						
						String ctype = rsub.getString(5);

						if (ctype != null && ctype.equals("text/html"))
							aMetrics.addHTMLRedirectMetrics(rMetrics);
						else
							aMetrics.addTextRedirectMetrics(rMetrics);
					}
					stmt.close();
		    }

			
			// Add archived metrics to report
			for (Enumeration<DistributionMetrics> iter = metricsVector.elements(); iter.hasMoreElements();)
				report.addDistributionMetrics(iter.nextElement());

			// Add active metrics to report
			for (Enumeration<DistributionMetrics> iter = liveMetricsVector.elements(); iter.hasMoreElements();)
				report.addDistributionMetrics(iter.nextElement());

			// The report holds archived metrics first and live ones after, each in ascending id
			// order. A requested id found in neither table is simply missing from the report.
			return report;
		} catch(SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(2995,
				 						 "getDistributionReport(): unable to retrieve distribution report", e);
		} finally {
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {	}
		}
	}
	
	/**
	 * Returns the distribution name, group name, owner user name and owner id for a live or
	 * archived distribution.
	 */
	public CampaignReportInfo getCampaignReportInfo(int did) throws KernelDatabaseException {
		Statement stmt = null;
		CampaignReportInfo cr = null;
		
		try {
			stmt = conn.createStatement();
			
			// Looks in DISTRIBUTION first and joins the owner and the owner's group. The group
			// comes from the user's U_GID, not from the distribution's own group column.
			ResultSet rs = stmt.executeQuery("SELECT D.D_NAME,G.G_NAME,U.U_USERNAME,D.D_UID FROM DISTRIBUTION D, " +
								 			 "GROUP_INFO G, USERS U WHERE D.D_ID = " + did + " AND D.D_UID = U.U_ID " + 
								 			 "AND U.U_GID = G.G_ID");
			
			if (rs.next()) {

				cr = new CampaignReportInfo(rs.getString(1),
						rs.getString(2), rs.getString(3), rs.getInt(4));
			} else {
				// Only when no live row matches does it try DISTRIBUTION_ARCHIVE with the same
				// join. The first result set is closed before the Statement is reused.
				rs.close();
				
				rs = stmt.executeQuery("SELECT D.DA_NAME,G.G_NAME,U.U_USERNAME,D.DA_UID FROM DISTRIBUTION_ARCHIVE D, " +
				  					   	  "GROUP_INFO G, USERS U WHERE D.DA_ID = " + did + " AND D.DA_UID = U.U_ID " +	
				                       	  "AND U.U_GID = G.G_ID");
				
				if (rs.next()) {
					cr = new CampaignReportInfo(rs.getString(1),
							       				rs.getString(2),
							       				rs.getString(3),
							       				rs.getInt(4));
				}
			}
		} catch(SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(2995,
				 						      "getCampaignReportInfo(): unable to retrieve campaign report", e);
		} finally {
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {	}
		}
		
		// null when the id is in neither table or its owner has no USERS row.
		return cr;
	}
	
	/**
	 * Decides whether a failure came from a key clash. saveUser and updateUser use the answer to
	 * report code 2070 instead of a general failure.
	 */
	private boolean duplicateKeyError(SQLException se) {
		boolean retVal = false;

		SQLException e = se;

		while (e != null) {
			// Returns true as soon as any exception in the chain carries SQL state 23500.
			if (e.getSQLState().equals("23500")) {
				retVal = true;
				break;
			}

			// Moves to the next exception chained by getNextException. The loop ends when the
			// chain runs out, and the method then returns false.
			e = e.getNextException();
		}

		return retVal;
	}
}
