/*
 * Stores and loads the mail-distribution system's records in an Oracle database over JDBC: users,
 * groups, saved queries, content, delivery types, data sources, distributions, redirects,
 * categories, subscriptions and report data. initialize() opens one connection with auto-commit
 * off and prepares most statements once; the public methods reuse those statements, so callers
 * must call commit() or rollback() to end each unit of work. New ids come from database sequences
 * through small inner classes that read NEXTVAL once. Serializable objects live in BLOB columns: a
 * row is inserted with EMPTY_BLOB(), storeBLOB then serializes the object into it, and
 * blobToObject reads it back. Most failures call the inherited setErrored(true) and are rethrown
 * as KernelDatabaseException with a numeric code. Distributions move between integer build states
 * (0, 1, 2, 4 and 5 appear in the SQL) and can be copied into archive tables, which the reporting
 * methods read alongside the live tables.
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
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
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
import java.util.TimeZone;
import java.util.Vector;
import oracle.jdbc.driver.OracleResultSet;

/**
 * Extends DatabaseResource, which supplies setErrored; most methods here call setErrored(true)
 * before wrapping a failure, so the errored state is recorded on the resource itself.
 */
public class OracleDatabaseResource extends DatabaseResource {
    /**
     * The one connection on which every statement in this class is created; initialize() closes
     * and replaces it, then prepares the statement fields again on the new connection.
     */
    private Connection conn;

    /**
     * Hands out user ids from USER_ID_SEQUENCE. The first call reads NEXTVAL once and later calls
     * only add one locally. saveUser builds a fresh instance for every call, so each id is the
     * fetched value plus one: if NEXTVAL yields 41, nextUserIdNumber returns 42.
     */
    class UserIdSequence {
        Connection conn;

        public UserIdSequence(Connection conn) {
            this.conn = conn;
        }

        /**
         * Set after the sequence has been read, even when the query returned no row; in that case
         * counting starts from 0 and the first id handed out is 1.
         */
        private boolean gotTheMax = false;
        private int empNo;

        /**
         * Synchronized so threads sharing one instance cannot both read the sequence or hand out
         * the same number; because of the pre-increment, the fetched value itself is never
         * returned.
         */
        public synchronized int nextUserIdNumber() throws SQLException {
            if (!gotTheMax) {
                getTheMax();
            }

            return ++empNo;
        }

        /**
         * Runs the sequence query with the shared iTimeout and closes the result set and statement
         * once the value has been read.
         */
        private void getTheMax() throws SQLException {
            Statement st = conn.createStatement();
            st.setQueryTimeout(iTimeout);
            ResultSet cs = st.executeQuery("SELECT USER_ID_SEQUENCE.NEXTVAL FROM DUAL");

            try {
                if (cs.next())
                    empNo = cs.getInt(1);
                gotTheMax = true;
            } finally {
                if (cs != null)
                    cs.close();
                st.close();
            }
        }
    }

    /**
     * Same read-once-then-count pattern as UserIdSequence, for GROUP_ID_SEQUENCE; saveGroup
     * creates one per call, so each new group id is the fetched NEXTVAL plus one.
     */
    class GroupIdSequence {
        Connection conn;

        public GroupIdSequence(Connection conn) {
            this.conn = conn;
        }

        private boolean gotTheMax = false;
        private int grpNo;

        /**
         * Synchronized pre-increment: the first call fetches the sequence value and returns it
         * plus one, and later calls on the same instance return consecutive numbers.
         */
        public synchronized int nextGroupIdNumber() throws SQLException {
            if (!gotTheMax) {
                getTheMax();
            }

            return ++grpNo;
        }

        /**
         * Reads GROUP_ID_SEQUENCE.NEXTVAL; with no row returned, grpNo stays 0 and the first group
         * id handed out is 1.
         */
        private void getTheMax() throws SQLException {
            Statement st = conn.createStatement();
            st.setQueryTimeout(iTimeout);
            ResultSet cs = st.executeQuery("SELECT GROUP_ID_SEQUENCE.NEXTVAL FROM DUAL");

            try {
                if (cs.next())
                    grpNo = cs.getInt(1);
                gotTheMax = true;
            } finally {
                if (cs != null)
                    cs.close();
                st.close();
            }
        }
    }

    /**
     * Id source for delivery types, built on DELTYPE_ID_SEQUENCE with the same read-once-and-count
     * behavior as the other sequence classes.
     */
    class DeliveryTypeIdSequence {
        Connection conn;

        public DeliveryTypeIdSequence(Connection conn) {
            this.conn = conn;
        }

        private boolean gotTheMax = false;
        private int num;

        /**
         * A fresh instance per saveDeliveryType call means this is called once per instance,
         * returning the fetched sequence value plus one.
         */
        public synchronized int nextDeliveryTypeIdNumber() throws SQLException {
            if (!gotTheMax) {
                getTheMax();
            }

            return ++num;
        }

        /**
         * Reads DELTYPE_ID_SEQUENCE once; the flag is set even when no row comes back, leaving the
         * counter at 0.
         */
        private void getTheMax() throws SQLException {
            Statement st = conn.createStatement();
            st.setQueryTimeout(iTimeout);
            ResultSet cs = st.executeQuery("SELECT DELTYPE_ID_SEQUENCE.NEXTVAL FROM DUAL");

            try {
                if (cs.next())
                    num = cs.getInt(1);
                gotTheMax = true;
            } finally {
                if (cs != null)
                    cs.close();
                st.close();
            }
        }
    }

    /**
     * Id source for distributions, read from DISTRIBUTION_ID_SEQUENCE; saveDistribution takes one
     * number from a new instance for each distribution.
     */
    class DistributionIdSequence {
        Connection conn;

        public DistributionIdSequence(Connection conn) {
            this.conn = conn;
        }

        private boolean gotTheMax = false;
        private int num;

        /**
         * Returns the fetched DISTRIBUTION_ID_SEQUENCE value plus one on the first call, then
         * consecutive values from the same instance.
         */
        public synchronized int nextDistributionIdNumber() throws SQLException {
            if (!gotTheMax) {
                getTheMax();
            }

            return ++num;
        }

        /**
         * Fetches NEXTVAL under the shared statement timeout and closes its handles after reading
         * the single value.
         */
        private void getTheMax() throws SQLException {
            Statement st = conn.createStatement();
            st.setQueryTimeout(iTimeout);
            ResultSet cs = st.executeQuery("SELECT DISTRIBUTION_ID_SEQUENCE.NEXTVAL FROM DUAL");

            try {
                if (cs.next())
                    num = cs.getInt(1);
                gotTheMax = true;
            } finally {
                if (cs != null)
                    cs.close();
                st.close();
            }
        }
    }

    /**
     * Id source for data sources from DATASOURCE_ID_SEQUENCE, used by saveDataSourceProperties
     * with a new instance each time.
     */
    class DataSourceIdSequence {
        Connection conn;

        public DataSourceIdSequence(Connection conn) {
            this.conn = conn;
        }

        private boolean gotTheMax = false;
        private int num;

        /**
         * First call reads the sequence and returns that value plus one; later calls count upward
         * locally without touching the database.
         */
        public synchronized int nextDataSourceIdNumber() throws SQLException {
            if (!gotTheMax) {
                getTheMax();
            }

            return ++num;
        }

        /**
         * Reads DATASOURCE_ID_SEQUENCE.NEXTVAL; a missing row leaves num at 0.
         */
        private void getTheMax() throws SQLException {
            Statement st = conn.createStatement();
            st.setQueryTimeout(iTimeout);
            ResultSet cs = st.executeQuery("SELECT DATASOURCE_ID_SEQUENCE.NEXTVAL FROM DUAL");

            try {
                if (cs.next())
                    num = cs.getInt(1);
                gotTheMax = true;
            } finally {
                if (cs != null)
                    cs.close();
                st.close();
            }
        }
    }

    /**
     * Id source for content objects from CONTENT_ID_SEQUENCE; saveContent creates one per save and
     * takes a single value.
     */
    class ContentIdSequence {
        Connection conn;

        public ContentIdSequence(Connection conn) {
            this.conn = conn;
        }

        private boolean gotTheMax = false;
        private int num;

        /**
         * Synchronized read-once counter: returns the fetched sequence value plus one, then
         * consecutive numbers.
         */
        public synchronized int nextVal() throws SQLException {
            if (!gotTheMax) {
                getTheMax();
            }

            return ++num;
        }

        /**
         * Fetches CONTENT_ID_SEQUENCE.NEXTVAL and closes the statement after the value is read.
         */
        private void getTheMax() throws SQLException {
            Statement st = conn.createStatement();
            st.setQueryTimeout(iTimeout);
            ResultSet cs = st.executeQuery("SELECT CONTENT_ID_SEQUENCE.NEXTVAL FROM DUAL");

            try {
                if (cs.next())
                    num = cs.getInt(1);
                gotTheMax = true;
            } finally {
                if (cs != null)
                    cs.close();
                st.close();
            }
        }
    }

    /**
     * Id source for saved queries from QUERY_ID_SEQUENCE; saveQuery uses a new instance for each
     * query.
     */
    class QueryIdSequence {
        Connection conn;

        public QueryIdSequence(Connection conn) {
            this.conn = conn;
        }

        private boolean gotTheMax = false;
        private int num;

        /**
         * Returns the fetched QUERY_ID_SEQUENCE value plus one on first use, then counts upward
         * locally.
         */
        public synchronized int nextVal() throws SQLException {
            if (!gotTheMax) {
                getTheMax();
            }

            return ++num;
        }

        /**
         * Reads QUERY_ID_SEQUENCE.NEXTVAL once; gotTheMax is set whether or not a row came back.
         */
        private void getTheMax() throws SQLException {
            Statement st = conn.createStatement();
            st.setQueryTimeout(iTimeout);
            ResultSet cs = st.executeQuery("SELECT QUERY_ID_SEQUENCE.NEXTVAL FROM DUAL");

            try {
                if (cs.next())
                    num = cs.getInt(1);
                gotTheMax = true;
            } finally {
                if (cs != null)
                    cs.close();
                st.close();
            }
        }
    }

	/**
	 * Id source for redirect rows from REDIRECT_ID_SEQUENCE; saveRedirect creates one per redirect
	 * and stores the returned number as RD_ID.
	 */
	class RedirectIdSequence
	{
		Connection conn;
		private int num;
	
		public RedirectIdSequence(Connection conn)
		{
			this.conn = conn;
		}
		private boolean gotTheMax = false;
		
		/**
		 * Synchronized so one instance never returns the same number twice; the first value
		 * returned is the fetched sequence value plus one.
		 */
		public synchronized int nextVal() throws SQLException
		{
			
			if (!gotTheMax)
				getTheMax();
			return ++num;
		}
	
		/**
		 * Reads the next value of REDIRECT_ID_SEQUENCE as the starting point.
		 */
		private void getTheMax() throws SQLException
		{
			// Both handles start null and are created inside the try, so the finally block closes
			// only what was actually opened, even if createStatement or the query fails.
			Statement stmt = null;
			ResultSet rs = null;
			try
			{
				stmt = conn.createStatement();	
				stmt.setQueryTimeout(iTimeout);
				rs = stmt.executeQuery("SELECT REDIRECT_ID_SEQUENCE.NEXTVAL FROM DUAL");
				if (rs.next())
				{
					num = rs.getInt(1);
				}
				
				gotTheMax = true;
			}
			finally
			{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
		}
	}

	/**
	 * Id source for distribution categories from CATEGORY_ID_SEQUENCE, used by
	 * saveDistributionCategory with one instance per new category.
	 */
	class CategoryIdSequence {
		Connection conn;
		private int grpNo;

		public CategoryIdSequence(Connection conn) {
			this.conn = conn;
		}
		private boolean gotTheMax = false;
		
		/**
		 * Returns the fetched CATEGORY_ID_SEQUENCE value plus one on the first call, then
		 * consecutive values from the same instance.
		 */
		public synchronized int nextCategoryIdNumber() throws SQLException {
			
			if (!gotTheMax) {
				getTheMax();
			}
			return ++grpNo;
		}

		/**
		 * Reads the next value of CATEGORY_ID_SEQUENCE as the starting point.
		 */
		private void getTheMax() throws SQLException
		{
			// Handles are created inside the try so the finally block can close whichever of them
			// exist when the query throws.
			Statement stmt = null;
			ResultSet rs = null;
			try
			{
				stmt = conn.createStatement();	
				stmt.setQueryTimeout(iTimeout);
				rs = stmt.executeQuery("SELECT CATEGORY_ID_SEQUENCE.NEXTVAL FROM DUAL");
				if (rs.next())
				{
					grpNo = rs.getInt(1);
				}
				
				gotTheMax = true;
			}
			finally
			{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
		}
	}

    /**
     * Statement timeout in seconds, static and so shared by all instances and the inner sequence
     * classes. initialize() may overwrite it from the statement.timeout system property;
     * prepareStatements applies it when statements are prepared, so a later change only reaches
     * statements prepared afterwards. Example: -Dstatement.timeout=30 gives 30-second limits,
     * while a non-numeric value keeps the current one.
     */
    private static int iTimeout = 120;

    /**
     * Reusable statements prepared once per connection by prepareStatements. They keep bound
     * parameters between uses, so every method binds all of a statement's placeholders before
     * executing it.
     */
    PreparedStatement saveUser;
    PreparedStatement deleteUser;
    PreparedStatement authenticateUser;
    PreparedStatement retrieveUser;
    PreparedStatement retrieveManager;
    PreparedStatement retrieveUserList;
    PreparedStatement updateUser;
    PreparedStatement incrementFailedLogin;
    PreparedStatement resetFailedLogin;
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
    PreparedStatement saveQuery;
    PreparedStatement retrieveContent;
    PreparedStatement retrieveContentList;
    PreparedStatement deleteContent;
    PreparedStatement saveContent;

    /**
     * Delivery type statements, keyed by DT_ID; the list form is ordered by DT_NAME.
     */
    PreparedStatement retrieveAllDeliveryTypes;
    PreparedStatement retrieveDeliveryType;
    PreparedStatement deleteDeliveryType;
    PreparedStatement saveDeliveryType;
    PreparedStatement updateDeliveryType;

    /**
     * Per-group delivery settings, keyed by the pair G_ID and DT_ID; header and footer are BLOB
     * columns written through storeBLOB.
     */
    PreparedStatement retrieveAllGroupDeliveryTypes;
    PreparedStatement retrieveGroupDeliveryType;
    PreparedStatement deleteGroupDeliveryType;
    PreparedStatement saveGroupDeliveryType;
    PreparedStatement updateGroupDeliveryType;

    /* statements for datasources */
    PreparedStatement retrieveDataSourceInfo;
    /**
     * Data source statements; DS_PROPS is a BLOB holding a serialized Properties object.
     */
    PreparedStatement retrieveDataSourceInfoList;
    PreparedStatement retrieveDataSourceProperties;
    PreparedStatement retrieveAllDataSourceProperties;
    PreparedStatement deleteDataSourceProperties;
    PreparedStatement saveDataSourceProperties;
    PreparedStatement updateDataSourceProperties;

    /**
     * Distribution statements; the build state literals 0, 1, 2, 4 and 5 are written into some of
     * these SQL strings, so a change to a state value must be made in the SQL too.
     */
    PreparedStatement updateDistributionBuildState;
    PreparedStatement approveDistribution;
    PreparedStatement countPendingDistribution;
    PreparedStatement updateLastQueuedID;
    PreparedStatement updateQueuedCount;
    PreparedStatement deleteDistribution;
    PreparedStatement trulyDeleteDistribution;
    PreparedStatement deleteRedirects;
    PreparedStatement saveDistribution;
    PreparedStatement retrieveDistribution;
    PreparedStatement retrieveDistribution2;
    PreparedStatement retrieveDistributionList;
    PreparedStatement retrieveDatasourceDistributionList;
    PreparedStatement retrieveDistributionsWithStatus;
    PreparedStatement retrieveBuildableDistributions;
    PreparedStatement retrieveArchivableDistributions;

    /**
     * Counter adjustments applied as deliveries complete; each one moves counts between
     * D_QUEUED_CNT, D_SENT_CNT and the two error counters of one distribution.
     */
    PreparedStatement recordSuccessfulDeliveries;
    PreparedStatement recordFailedDelivery;
    PreparedStatement recordResendDelivery;
    PreparedStatement recordBouncedDelivery;
    PreparedStatement recordContentError;

    /**
     * Redirect statements; RD_CLICKS is the running clickthrough count incremented per click.
     */
    PreparedStatement retrieveRedirectURL;
    PreparedStatement retrieveDataSourceRedirects;
    PreparedStatement retrieveRedirectDistribution;
    PreparedStatement saveRedirect;
    PreparedStatement retrieveRedirectInfo;
    PreparedStatement incrementClickthru;

    /**
     * Connection URL and credentials, kept so initialize() can open a new connection with the same
     * settings after the first one.
     */
    private String _strServer;
    private String _strUsername;
    private String _strPassword;

    /**
     * Stores the settings and connects at once; a failed connection or statement preparation
     * surfaces here as ResourceException code 1004.
     */
    public OracleDatabaseResource(String server, String username, String password) throws ResourceException {
        _strServer = server;
        _strUsername = username;
        _strPassword = password;
        initialize();
    }

    /**
     * Sends COMMIT through a plain statement with a fixed 60-second timeout, independent of
     * iTimeout. Because initialize() turns auto-commit off, nothing written by the methods below
     * is permanent until this succeeds; failure marks the resource errored and throws code 1008.
     */
    public void commit() throws ResourceException {
        Statement st = null;
        try {
            st = conn.createStatement();
            st.setQueryTimeout(60);
            st.executeQuery("commit");
        } catch (SQLException sqle) {
            setErrored(true);
            throw new ResourceException("Unable to commit changes", 1008, sqle);
        } finally {
            try {
                // A failure while closing the statement is ignored so it cannot hide the result of
                // the commit itself.
                if (st != null)
                    st.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Discards everything done on this connection since the last commit, including inserted rows
     * and BLOB writes; failure throws code 1009.
     */
    public void rollback() throws ResourceException {
        try {
            conn.rollback();
        } catch (SQLException sqle) {
            setErrored(true);
            throw new ResourceException("Unable to rollback changes", 1009, sqle);
        }
    }

    /**
     * Probes the connection by reading its metadata and running a one-row query against DUAL. The
     * return value is true when any step throws and false when the probe succeeds.
     */
    public boolean test() {
        boolean bFail = false;
        Statement pstmt = null;
        try {
            conn.getMetaData();
            pstmt = conn.createStatement();
            pstmt.setQueryTimeout(iTimeout);

            pstmt.executeQuery("SELECT USER FROM DUAL");
        } catch (Exception e) {
            bFail = true;
        } finally {
            try {
                if (pstmt != null)
                    pstmt.close();
            } catch (SQLException e) {
                // eat it!
            }
        }

        return (bFail);
    }

    /**
     * Closes the connection and ignores any SQLException, so close never reports a failure.
     */
    public void close() {
        try {
            conn.close();
        } catch (SQLException sqle) { // who cares!
        }
    }

    /**
     * Can be called again to reconnect: it closes any existing connection, rereads the timeout
     * property, opens a fresh connection with auto-commit off and prepares every statement on it.
     * Any SQLException while connecting or preparing marks the resource errored and becomes
     * ResourceException 1004.
     */
    public void initialize() throws ResourceException {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException sqle) {
            }
        }

        // The property is read before the statements are prepared so the new timeout is the one
        // they receive; an empty or unparsable value leaves iTimeout unchanged.
        String strTimeout = System.getProperty("statement.timeout");
        if (strTimeout != null && !strTimeout.equals("")) {
            try {
                iTimeout = Integer.parseInt(strTimeout);
            } catch (NumberFormatException nfe) {
            }
        }

        try {
            conn = DriverManager.getConnection(_strServer, _strUsername, _strPassword);
            // With auto-commit off, writes that belong together, such as an insert followed by its
            // BLOB write, share one transaction, and storeBLOB's SELECT ... FOR UPDATE holds its
            // row lock until commit() or rollback().
            conn.setAutoCommit(false);
            prepareStatements();
        } catch (SQLException sqle) {
            setErrored(true);
            throw new ResourceException("Unable to initialize OracleDatabaseResource",
                    1004, sqle);
        }
    }

  /**
   * Prepares every reusable statement on the current connection with the current iTimeout, so it
   * must run after conn has been assigned. Several INSERTs give no column list and bind values by
   * position, so they depend on the table's column order.
   */
  private void prepareStatements() throws SQLException
  {
    // Positional insert: twelve bound values, then U_PREFERENCES as an empty BLOB for storeBLOB to
    // fill, SYSDATE, and two more placeholders (13 and 14), which saveUser fills with a null
    // timestamp and 0.
    saveUser = conn.prepareStatement("INSERT INTO USERS " +
                                     "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,EMPTY_BLOB(),SYSDATE,?,?)");
    saveUser.setQueryTimeout(iTimeout);

    // U_MANAGER = '0' limits deletion to non-manager rows, so this statement never removes a
    // group's manager.
    deleteUser = conn.prepareStatement("DELETE FROM USERS WHERE U_ID=? AND U_GID=? AND U_MANAGER = '0'");
    deleteUser.setQueryTimeout(iTimeout);

    // Joins GROUP_INFO so the group's expiration comes back as column 14 and U_FAILED_LOGINS as
    // column 15; a user whose group row is missing cannot authenticate, because the join yields no
    // row.
    authenticateUser = conn.prepareStatement("SELECT U_ID,U_GID,U_FNAME,U_LNAME,U_PHONE,U_EMAIL," +
                                             "U_COMMENT,U_USERNAME,U_PASSWORD,U_PASSPHRASE,U_MANAGER,U_LANGUAGE, U_PREFERENCES," +
                                             " G_EXPIRATION, U_FAILED_LOGINS " +
                                             "FROM USERS,GROUP_INFO" +
                                             " WHERE U_USERNAME=? AND U_PASSWORD=? AND G_ID=U_GID");
    authenticateUser.setQueryTimeout(iTimeout);

    // Same column layout as the manager and list queries: column 13 is the preferences BLOB and
    // column 16 the failed-login count that callers read.
    retrieveUser = conn.prepareStatement("SELECT U_ID,U_GID,U_FNAME,U_LNAME,U_PHONE,U_EMAIL," +
                                         "U_COMMENT,U_USERNAME,U_PASSWORD,U_PASSPHRASE,U_MANAGER,U_LANGUAGE, U_PREFERENCES," +
                                         "U_CREATION_DATE,U_LAST_LOGIN,U_FAILED_LOGINS " +
                                         "FROM USERS " +
                                         "WHERE U_ID=? AND U_GID=?");
    retrieveUser.setQueryTimeout(iTimeout);

    // Callers take only the first row, so if a group had several managers the one returned would
    // be whichever row the database yields first.
    retrieveManager = conn.prepareStatement("SELECT U_ID,U_GID,U_FNAME,U_LNAME,U_PHONE,U_EMAIL," +
                                            "U_COMMENT,U_USERNAME,U_PASSWORD,U_PASSPHRASE,U_MANAGER,U_LANGUAGE, U_PREFERENCES," +
                                            "U_CREATION_DATE,U_LAST_LOGIN,U_FAILED_LOGINS " +
                                            "FROM USERS WHERE U_MANAGER=1 AND U_GID=?");
    retrieveManager.setQueryTimeout(iTimeout);

    // Managers sort first (descending manager flag), then users by username.
    retrieveUserList = conn.prepareStatement("SELECT U_ID,U_GID,U_FNAME,U_LNAME,U_PHONE,U_EMAIL," +
                                             "U_COMMENT,U_USERNAME,U_PASSWORD,U_PASSPHRASE,U_MANAGER,U_LANGUAGE, U_PREFERENCES," +
                                             "U_CREATION_DATE,U_LAST_LOGIN,U_FAILED_LOGINS " +
                                             "FROM USERS WHERE U_GID=? ORDER BY U_MANAGER DESC,U_USERNAME");
    retrieveUserList.setQueryTimeout(iTimeout);

    updateUser = conn.prepareStatement("UPDATE USERS SET U_FNAME=?,U_LNAME=?,U_PHONE=?,U_EMAIL=?," +
                                       "U_COMMENT=?,U_USERNAME=?,U_PASSWORD=?,U_PASSPHRASE=?,U_MANAGER=?," +
                                       " U_LANGUAGE=? WHERE U_ID=? AND U_GID=?");
    updateUser.setQueryTimeout(iTimeout);

    // Keyed by username because a failed login has no user id to work with; an unknown name
    // updates no row.
    incrementFailedLogin = conn.prepareStatement("UPDATE USERS SET U_FAILED_LOGINS = U_FAILED_LOGINS+1 WHERE U_USERNAME=?");
    incrementFailedLogin.setQueryTimeout(iTimeout);

    resetFailedLogin = conn.prepareStatement("UPDATE USERS SET U_FAILED_LOGINS = 0 WHERE U_ID=?");
    resetFailedLogin.setQueryTimeout(iTimeout);

    // Ordered by G_ID so the group list comes back in id order.
    retrieveGroupList = conn.prepareStatement("SELECT G_ID,G_NAME,G_ORG,G_EXPIRATION," +
                                              "G_ADMIN_APPROVAL,G_LOW_PRIORITY,G_NORMAL_PRIORITY, " +
                                              "G_HIGH_PRIORITY, G_ARCHIVE_DELAY, G_PURGE_DELAY FROM GROUP_INFO ORDER BY G_ID");
    retrieveGroupList.setQueryTimeout(iTimeout);

    groupCount = conn.prepareStatement("SELECT COUNT(*) FROM GROUP_INFO");
    groupCount.setQueryTimeout(iTimeout);

    retrieveGroup = conn.prepareStatement("SELECT G_ID,G_NAME,G_ORG,G_EXPIRATION, " +
                                          "G_ADMIN_APPROVAL,G_LOW_PRIORITY,G_NORMAL_PRIORITY, " +
                                          "G_HIGH_PRIORITY, G_ARCHIVE_DELAY, G_PURGE_DELAY FROM GROUP_INFO WHERE G_ID=?");
    retrieveGroup.setQueryTimeout(iTimeout);

    deleteGroup = conn.prepareStatement("DELETE FROM GROUP_INFO WHERE G_ID=?");
    deleteGroup.setQueryTimeout(iTimeout);

    // Removes every user of the group, managers included, unlike the deleteUser statement.
    deleteGroupUsers = conn.prepareStatement("DELETE FROM USERS WHERE U_GID=?");
    deleteGroupUsers.setQueryTimeout(iTimeout);

    updateGroup = conn.prepareStatement("UPDATE GROUP_INFO SET G_NAME=?, G_ORG=?," +
                                        "G_EXPIRATION=?,G_ADMIN_APPROVAL=?,G_LOW_PRIORITY=?," +
                                        "G_NORMAL_PRIORITY=?,G_HIGH_PRIORITY=?, G_ARCHIVE_DELAY=?, G_PURGE_DELAY=? WHERE G_ID=?");
    updateGroup.setQueryTimeout(iTimeout);

    // Positional insert of all ten GROUP_INFO columns, in the same order the retrieve statements
    // select them.
    saveGroup = conn.prepareStatement("INSERT INTO GROUP_INFO VALUES (?,?,?,?,?,?,?,?,?,?)");

    saveGroup.setQueryTimeout(iTimeout);
    // Query and content rows hold the serialized object in a BLOB; the matching INSERTs store an
    // EMPTY_BLOB placeholder that storeBLOB overwrites.
    retrieveQuery = conn.prepareStatement("SELECT QUERY_OBJ FROM QUERY WHERE Q_ID=? AND Q_GID =?");
    retrieveQuery.setQueryTimeout(iTimeout);
    retrieveQueryList = conn.prepareStatement("SELECT QUERY_OBJ,Q_ID FROM QUERY WHERE Q_GID=? ORDER BY Q_ID");
    retrieveQueryList.setQueryTimeout(iTimeout);
    saveQuery = conn.prepareStatement("INSERT INTO QUERY VALUES(?,?,EMPTY_BLOB())");
    saveQuery.setQueryTimeout(iTimeout);
    deleteQuery = conn.prepareStatement("DELETE FROM QUERY WHERE Q_ID = ? AND Q_GID=?");
    deleteQuery.setQueryTimeout(iTimeout);
    retrieveContent = conn.prepareStatement(
        "SELECT CONTENT_OBJ FROM CONTENT WHERE C_ID=? AND C_GID=?");
    retrieveContent.setQueryTimeout(iTimeout);
    retrieveContentList = conn.prepareStatement("SELECT CONTENT_OBJ,C_ID FROM CONTENT WHERE C_GID=? ORDER BY C_ID");
    retrieveContentList.setQueryTimeout(iTimeout);
    saveContent = conn.prepareStatement("INSERT INTO CONTENT VALUES(?,?,EMPTY_BLOB())");
    saveContent.setQueryTimeout(iTimeout);
    deleteContent = conn.prepareStatement("DELETE FROM CONTENT WHERE C_ID=? AND C_GID=?");
    deleteContent.setQueryTimeout(iTimeout);
    // Delivery type list ordered by name, not by id.
    retrieveAllDeliveryTypes = conn.prepareStatement("SELECT DT_ID,DT_NAME,DT_DESC,DT_QNAME,DT_FLAGS,DT_RESPONSES FROM DELIVERY_TYPE ORDER BY DT_NAME");
    retrieveAllDeliveryTypes.setQueryTimeout(iTimeout);
    retrieveDeliveryType = conn.prepareStatement("SELECT DT_ID,DT_NAME,DT_DESC,DT_QNAME,DT_FLAGS,DT_RESPONSES FROM DELIVERY_TYPE WHERE DT_ID=?");
    retrieveDeliveryType.setQueryTimeout(iTimeout);
    deleteDeliveryType = conn.prepareStatement("DELETE FROM DELIVERY_TYPE WHERE DT_ID=?");
    deleteDeliveryType.setQueryTimeout(iTimeout);
    saveDeliveryType = conn.prepareStatement("INSERT INTO DELIVERY_TYPE VALUES(?,?,?,?,?,?)");
    saveDeliveryType.setQueryTimeout(iTimeout);
    updateDeliveryType = conn.prepareStatement("UPDATE DELIVERY_TYPE SET DT_NAME=?,DT_DESC=?,DT_QNAME=?,DT_FLAGS=?," +
                                               "DT_RESPONSES=? WHERE DT_ID=?");
    updateDeliveryType.setQueryTimeout(iTimeout);
    deleteGroupDeliveryType = conn.prepareStatement("DELETE FROM GROUP_DELIVERY_TYPE WHERE G_ID=? AND DT_ID=?");
    deleteGroupDeliveryType.setQueryTimeout(iTimeout);
    // Columns 5 and 6 are the header and footer BLOB placeholders, so placeholders 5 to 9 land in
    // the five columns that follow them.
    saveGroupDeliveryType = conn.prepareStatement(
        "INSERT INTO GROUP_DELIVERY_TYPE VALUES(?,?,?,?,EMPTY_BLOB(),EMPTY_BLOB(),?,?,?,?,?)");
    saveGroupDeliveryType.setQueryTimeout(iTimeout);
    retrieveAllGroupDeliveryTypes = conn.prepareStatement(
        "SELECT G_ID, DT_ID, GDT_FROM, GDT_RETRIES, GDT_HEADER," +
        "GDT_FOOTER,GDT_HEADER_REQD, GDT_FOOTER_REQD," +
        "GDT_REPLY_TO_DFLT,GDT_PERSONAL_NAME_DFLT,GDT_CLICKTHRU_URL " +
        "FROM GROUP_DELIVERY_TYPE WHERE G_ID=? ORDER BY DT_ID");
    retrieveAllGroupDeliveryTypes.setQueryTimeout(iTimeout);
    retrieveGroupDeliveryType = conn.prepareStatement("SELECT G_ID,DT_ID,GDT_FROM,GDT_RETRIES," +
                                                      "GDT_HEADER,GDT_FOOTER,GDT_HEADER_REQD, GDT_FOOTER_REQD,GDT_REPLY_TO_DFLT,GDT_PERSONAL_NAME_DFLT,GDT_CLICKTHRU_URL " +
                                                      "FROM GROUP_DELIVERY_TYPE WHERE G_ID=? AND DT_ID=?");
    retrieveGroupDeliveryType.setQueryTimeout(iTimeout);
    updateGroupDeliveryType = conn.prepareStatement("UPDATE GROUP_DELIVERY_TYPE " +
                                                    "SET GDT_FROM=?,GDT_RETRIES=?,GDT_HEADER_REQD=?,GDT_FOOTER_REQD=?" +
                                                    ",GDT_REPLY_TO_DFLT=?,GDT_PERSONAL_NAME_DFLT=?,GDT_CLICKTHRU_URL=?" +
                                                    " WHERE G_ID=? AND DT_ID=?");
    updateGroupDeliveryType.setQueryTimeout(iTimeout);
    retrieveDataSourceInfo = conn.prepareStatement(
        "SELECT DS_ID,DS_NAME FROM DATA_SOURCE WHERE DS_GID=? AND DS_ID=?");
    retrieveDataSourceInfo.setQueryTimeout(iTimeout);
    retrieveDataSourceInfoList = conn.prepareStatement(
        "SELECT DS_ID,DS_NAME FROM DATA_SOURCE WHERE DS_GID=? " +
        "ORDER BY DS_ID");
    retrieveDataSourceInfoList.setQueryTimeout(iTimeout);


    //DataSourceProperties table interactions
    retrieveDataSourceProperties = conn.prepareStatement("SELECT DS_ID,DS_NAME," +
                                                         " DS_PROPS FROM DATA_SOURCE WHERE DS_GID=?" +
                                                         " AND DS_ID=?");
    retrieveDataSourceProperties.setQueryTimeout(iTimeout);

    retrieveAllDataSourceProperties = conn.prepareStatement("SELECT DS_ID,DS_NAME," +
                                                            " DS_PROPS FROM DATA_SOURCE WHERE DS_GID=?");
    retrieveAllDataSourceProperties.setQueryTimeout(iTimeout);

    // Deletes by DS_ID alone, with no group condition.
    deleteDataSourceProperties = conn.prepareStatement("DELETE FROM DATA_SOURCE" +
                                                       " WHERE DS_ID=?");
    deleteDataSourceProperties.setQueryTimeout(iTimeout);
    // Positional insert of id, group, name and an empty BLOB for the properties, which
    // saveDataSourceProperties fills next.
    saveDataSourceProperties = conn.prepareStatement("INSERT INTO DATA_SOURCE" +
                                                     " VALUES (?,?,?,EMPTY_BLOB())");
    saveDataSourceProperties.setQueryTimeout(iTimeout);
    updateDataSourceProperties = conn.prepareStatement("UPDATE DATA_SOURCE SET" +
                                                       " DS_NAME=? WHERE DS_ID=?");
    updateDataSourceProperties.setQueryTimeout(iTimeout);

    //Distribution table interactions
    updateDistributionBuildState = conn.prepareStatement(
        "UPDATE DISTRIBUTION SET D_BUILD_STATE=? WHERE D_ID=?");
    updateDistributionBuildState.setQueryTimeout(iTimeout);


    // Only a row still in state 0 changes, so approval moves state 0 to the state bound as
    // placeholder 1, and a second approval of the same distribution updates nothing.
    approveDistribution = conn.prepareStatement(
        new StringBuffer("UPDATE DISTRIBUTION SET D_BUILD_STATE=? WHERE ")
        .append("D_ID=? AND D_GID=? AND D_BUILD_STATE=").append(0).toString());
    approveDistribution.setQueryTimeout(iTimeout);

    // Counts the group's distributions still in state 0, the state approveDistribution requires.
    countPendingDistribution = conn.prepareStatement(
        new StringBuffer("SELECT COUNT(*) FROM DISTRIBUTION ")
        .append("WHERE D_BUILD_STATE=").append(0)
        .append(" AND D_GID=?").toString());
    countPendingDistribution.setQueryTimeout(iTimeout);

    // Adds the bound amount to D_QUEUED_CNT rather than replacing it, so a negative amount lowers
    // the count.
    updateQueuedCount = conn.prepareStatement(
        "UPDATE DISTRIBUTION SET D_QUEUED_CNT=D_QUEUED_CNT+? WHERE D_ID=?");
    updateQueuedCount.setQueryTimeout(iTimeout);

    // Soft delete: the row stays and only moves to state 5, which expireDistributions skips and
    // getDeletedDistributions looks for.
    deleteDistribution = conn.prepareStatement(
        new StringBuffer("UPDATE DISTRIBUTION SET D_BUILD_STATE = ")
        .append(5)
        .append(" WHERE D_GID=? AND D_ID=?").toString());
    deleteDistribution.setQueryTimeout(iTimeout);

    // Hard delete of the distribution row; trulyDeleteDistribution removes its REDIRECT rows
    // first.
    trulyDeleteDistribution = conn.prepareStatement(
        "DELETE FROM DISTRIBUTION WHERE D_ID=?");
    trulyDeleteDistribution.setQueryTimeout(iTimeout);

    deleteRedirects = conn.prepareStatement("DELETE FROM REDIRECT WHERE RD_DID=?");
    deleteRedirects.setQueryTimeout(iTimeout);
    retrieveRedirectInfo = conn.prepareStatement(
        "SELECT RD_ID,RD_DID,RD_GID,RD_NAME,RD_URL,RD_CLICKS,RD_CTYPE FROM REDIRECT WHERE RD_DID=? AND RD_GID=? ORDER BY RD_ID");
    retrieveRedirectInfo.setQueryTimeout(iTimeout);

    retrieveRedirectDistribution = conn.prepareStatement(
        "SELECT RD_DID FROM REDIRECT WHERE RD_ID=?");
    retrieveRedirectDistribution.setQueryTimeout(iTimeout);
    // Increments in SQL, so concurrent clicks each add one without reading the count first.
    incrementClickthru = conn.prepareStatement(
        "UPDATE REDIRECT SET RD_CLICKS=RD_CLICKS+1 WHERE RD_ID=?");
    incrementClickthru.setQueryTimeout(iTimeout);

    // Sixteen placeholders, then empty BLOBs for D_LAST_QUEUED_ID, D_CONTENT and D_QUERY, then
    // nine more; placeholder 17 therefore binds D_PARENT and 25 binds D_DFLT_LIST.
    saveDistribution = conn.prepareStatement("INSERT INTO DISTRIBUTION (" +
                                             "D_ID,D_NAME,D_DSID,D_START,D_END,D_FLAGS,D_TOTAL_CNT," +
                                             "D_QUEUED_CNT,D_ADDR_ERROR_CNT,D_CONTENT_ERROR_CNT," +
                                             "D_SENT_CNT,D_DELIVERY_TYPE," +
                                             "D_UID,D_GID,D_PRIORITY,D_BUILD_STATE,D_LAST_QUEUED_ID," +
                                             "D_CONTENT,D_QUERY,D_PARENT,D_SUBJECT, D_INCLUDE_HDR," +
                                             "D_INCLUDE_FTR,D_REPLY_TO,D_PERSONAL_NAME,D_ARCHIVE_DATE,D_CATEGORY,D_DFLT_LIST) " +
                                             "VALUES " +
                                             "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,EMPTY_BLOB(),EMPTY_BLOB(),EMPTY_BLOB(),?,?,?,?,?,?,?,?,?)");

    saveDistribution.setQueryTimeout(iTimeout);
    // Twenty-seven columns: 17 to 19 are the BLOBs (last queued id, content, query), 26 is
    // D_CATEGORY and 27 is D_DFLT_LIST.
    retrieveDistribution = conn.prepareStatement("SELECT " +
                                                 "D_ID,D_NAME,D_DSID,D_START,D_END,D_FLAGS,D_TOTAL_CNT," +
                                                 "D_ADDR_ERROR_CNT,D_CONTENT_ERROR_CNT,D_QUEUED_CNT,D_SENT_CNT,D_DELIVERY_TYPE," +
                                                 "D_UID,D_GID,D_PRIORITY,D_BUILD_STATE,D_LAST_QUEUED_ID," +
                                                 "D_CONTENT,D_QUERY,D_PARENT,D_SUBJECT,D_INCLUDE_HDR," +
                                                 "D_INCLUDE_FTR,D_REPLY_TO,D_PERSONAL_NAME,D_CATEGORY,D_DFLT_LIST " +
                                                 "FROM DISTRIBUTION WHERE D_GID=? AND D_ID=?");
    retrieveDistribution.setQueryTimeout(iTimeout);

    // Identical column list to retrieveDistribution but with no group condition, for callers that
    // only know the distribution id.
    retrieveDistribution2 = conn.prepareStatement("SELECT " +
                                                  "D_ID,D_NAME,D_DSID,D_START,D_END,D_FLAGS,D_TOTAL_CNT," +
                                                  "D_ADDR_ERROR_CNT,D_CONTENT_ERROR_CNT,D_QUEUED_CNT,D_SENT_CNT,D_DELIVERY_TYPE," +
                                                  "D_UID,D_GID,D_PRIORITY,D_BUILD_STATE,D_LAST_QUEUED_ID," +
                                                  "D_CONTENT,D_QUERY,D_PARENT,D_SUBJECT,D_INCLUDE_HDR," +
                                                  "D_INCLUDE_FTR,D_REPLY_TO,D_PERSONAL_NAME,D_CATEGORY,D_DFLT_LIST " +
                                                  "FROM DISTRIBUTION WHERE D_ID=?");
    retrieveDistribution2.setQueryTimeout(iTimeout);

    // Joins USERS for the owner's username; a distribution whose owner row no longer exists drops
    // out of this list, which is why deleteUser reassigns distributions before deleting.
    retrieveDistributionList = conn.prepareStatement(
        "SELECT D_ID,D_NAME,D_BUILD_STATE,U_USERNAME,D_START,D_END,D_TOTAL_CNT,D_QUEUED_CNT," +
        "D_SENT_CNT,D_ADDR_ERROR_CNT,D_CONTENT_ERROR_CNT,D_PRIORITY,D_CATEGORY,D_DFLT_LIST FROM DISTRIBUTION,USERS " +
        "WHERE D_UID = U_ID AND D_GID=? ORDER BY D_ID");
    retrieveDistributionList.setQueryTimeout(iTimeout);

    retrieveDatasourceDistributionList = conn.prepareStatement(
        "SELECT D_ID,D_NAME,D_BUILD_STATE,U_USERNAME,D_START,D_END,D_TOTAL_CNT,D_QUEUED_CNT," +
        "D_SENT_CNT,D_ADDR_ERROR_CNT,D_CONTENT_ERROR_CNT,D_PRIORITY,D_CATEGORY,D_DFLT_LIST FROM DISTRIBUTION,USERS " +
        "WHERE D_UID = U_ID AND D_GID=? AND D_DSID=? ORDER BY D_ID");
    retrieveDatasourceDistributionList.setQueryTimeout(iTimeout);

    // Full 27-column layout for every distribution in one build state, across all groups.
    retrieveDistributionsWithStatus = conn.prepareStatement("SELECT D_ID,D_NAME,D_DSID," +
                                                            "D_START,D_END,D_FLAGS,D_TOTAL_CNT,D_ADDR_ERROR_CNT,D_CONTENT_ERROR_CNT,D_QUEUED_CNT,D_SENT_CNT,D_DELIVERY_TYPE," +
                                                            "D_UID,D_GID,D_PRIORITY,D_BUILD_STATE,D_LAST_QUEUED_ID," +
                                                            "D_CONTENT,D_QUERY,D_PARENT,D_SUBJECT,D_INCLUDE_HDR," +
                                                            "D_INCLUDE_FTR,D_REPLY_TO,D_PERSONAL_NAME,D_CATEGORY,D_DFLT_LIST " +
                                                            "FROM DISTRIBUTION WHERE D_BUILD_STATE=? ORDER BY D_ID");
    retrieveDistributionsWithStatus.setQueryTimeout(iTimeout);
    // Buildable means SYSDATE lies between D_START and D_END and the state is 1 or 2; rows come
    // back by ascending D_PRIORITY and carry 25 columns, without category or default list.
    retrieveBuildableDistributions = conn.prepareStatement(
        new StringBuffer("SELECT D_ID,D_NAME,D_DSID,D_START,D_END,D_FLAGS,D_TOTAL_CNT,D_ADDR_ERROR_CNT,")
        .append("D_CONTENT_ERROR_CNT,D_QUEUED_CNT,D_SENT_CNT,D_DELIVERY_TYPE,D_UID,D_GID,D_PRIORITY,")
        .append("D_BUILD_STATE,D_LAST_QUEUED_ID,D_CONTENT,D_QUERY,D_PARENT,D_SUBJECT,D_INCLUDE_HDR,D_INCLUDE_FTR,")
        .append("D_REPLY_TO,D_PERSONAL_NAME ")
        .append("FROM DISTRIBUTION WHERE SYSDATE BETWEEN D_START AND D_END ")
        .append("AND D_BUILD_STATE IN (").append(1).append(",").append(2)
        .append(") ORDER BY D_PRIORITY").toString());
    retrieveBuildableDistributions.setQueryTimeout(iTimeout);

    // A NULL D_ARCHIVE_DATE never satisfies the comparison, so distributions saved without an
    // archive delay never appear here.
    retrieveArchivableDistributions = conn.prepareStatement("SELECT D_ID,D_NAME,D_DSID,D_START,D_END,D_FLAGS,D_TOTAL_CNT,D_ADDR_ERROR_CNT," +
                                                            "D_CONTENT_ERROR_CNT,D_QUEUED_CNT,D_SENT_CNT,D_DELIVERY_TYPE,D_UID,D_GID,D_PRIORITY,D_BUILD_STATE,D_LAST_QUEUED_ID," +
                                                            "D_CONTENT,D_QUERY,D_PARENT,D_SUBJECT,D_INCLUDE_HDR,D_INCLUDE_FTR,D_REPLY_TO,D_PERSONAL_NAME " +
                                                            "FROM DISTRIBUTION WHERE D_ARCHIVE_DATE <= SYSDATE ORDER BY D_PRIORITY");
    retrieveArchivableDistributions.setQueryTimeout(iTimeout);

    // The same count is bound twice, added to D_SENT_CNT and subtracted from D_QUEUED_CNT.
    recordSuccessfulDeliveries = conn.prepareStatement(
        "UPDATE DISTRIBUTION SET D_SENT_CNT=D_SENT_CNT+?," +
        "D_QUEUED_CNT=D_QUEUED_CNT-? WHERE D_ID=?");
    recordSuccessfulDeliveries.setQueryTimeout(iTimeout);

    // One failure moves one message from queued to the address-error count.
    recordFailedDelivery = conn.prepareStatement(
        "UPDATE DISTRIBUTION SET D_QUEUED_CNT=D_QUEUED_CNT-1," +
        "D_ADDR_ERROR_CNT=D_ADDR_ERROR_CNT+1 WHERE D_ID=?");
    recordFailedDelivery.setQueryTimeout(iTimeout);

    // A resend moves one message back from sent to queued.
    recordResendDelivery = conn.prepareStatement(
        "UPDATE DISTRIBUTION SET D_QUEUED_CNT=D_QUEUED_CNT+1," +
        "D_SENT_CNT=D_SENT_CNT-1 WHERE D_ID=?");
    recordResendDelivery.setQueryTimeout(iTimeout);

    // A bounce moves one message from sent to the address-error count.
    recordBouncedDelivery = conn.prepareStatement(
        "UPDATE DISTRIBUTION SET D_ADDR_ERROR_CNT=D_ADDR_ERROR_CNT+1," +
        "D_SENT_CNT=D_SENT_CNT-1 WHERE D_ID=?");
    recordBouncedDelivery.setQueryTimeout(iTimeout);

    recordContentError = conn.prepareStatement(
        "UPDATE DISTRIBUTION SET D_CONTENT_ERROR_CNT=D_CONTENT_ERROR_CNT+1 WHERE D_ID=?");
    recordContentError.setQueryTimeout(iTimeout);

    retrieveRedirectURL = conn.prepareStatement(
        "SELECT RD_URL FROM REDIRECT WHERE RD_ID=?");
    retrieveRedirectURL.setQueryTimeout(iTimeout);

    // The sixth column, RD_CLICKS, is the literal 0, so every new redirect starts with no clicks.
    saveRedirect = conn.prepareStatement(
        "INSERT INTO REDIRECT VALUES (?,?,?,?,?,0,?)");
    saveRedirect.setQueryTimeout(iTimeout);

    // Finds redirects through their distributions: every distribution of the data source in the
    // group contributes its REDIRECT rows.
    retrieveDataSourceRedirects = conn.prepareStatement(
        "SELECT RD_ID, RD_DID, RD_GID, RD_NAME," +
        "RD_URL,RD_CLICKS,RD_CTYPE" +
        " FROM REDIRECT WHERE RD_DID IN " +
        "(SELECT D_ID FROM DISTRIBUTION WHERE D_DSID=?"+
        " AND D_GID=?)");
    retrieveDataSourceRedirects.setQueryTimeout(iTimeout);
  }

    /**
     * Reads every user of a group, managers first, deserializing preferences from column 13 and
     * the failed-login count from column 16; returns null, not an empty array, when the group has
     * no users.
     */
    public User[] getUserList(int groupId) throws KernelDatabaseException {
        ResultSet rs = null;
        try {
            User[] ul = null;
            Vector userList = new Vector();

            retrieveUserList.setInt(1, groupId);
            rs = retrieveUserList.executeQuery();

            try {
                while(rs.next()) {
                    User u = new User(
                            rs.getInt(1),
                            rs.getInt(2),
                            rs.getString(3),
                            rs.getString(4),
                            rs.getString(5),
                            rs.getString(6),
                            rs.getString(7),
                            rs.getString(8),
                            rs.getString(9),
                            rs.getString(10),
                            rs.getBoolean(11),
                            rs.getString(12),
                            (Properties)blobToObject(rs, 13));
                    u.setFailedLoginCount(rs.getInt(16));
                    userList.addElement(u);
                }
            } finally {
                // The result set is closed here even when building a User throws, before the outer
                // handlers wrap the error as code 2000.
                if(rs != null) { rs.close(); }
            }

            // No rows gives null, so callers must test for null before using the result.
            if(userList.size() == 0) {
                return null;
            }

            ul = new User[userList.size()];
            userList.copyInto(ul);

            return ul;
        } catch (IOException ioe) {
            setErrored(true);
            throw new KernelDatabaseException(
                2000,
                "getUserList(): IO exception for group " + groupId,
                ioe);
        } catch (SQLException sqle) {
            setErrored(true);
            throw new KernelDatabaseException(
                2000,
                "getUserList(): retrieval failed for group " + groupId,
                sqle);
        }
    }
    
    /**
     * Both ids must match, so a user id that belongs to another group yields null rather than that
     * user.
     */
    public User getUser(int groupId, int userId) throws KernelDatabaseException {
        try {
            User u = null;

            retrieveUser.setInt(1, userId);
            retrieveUser.setInt(2, groupId);
            ResultSet rs = retrieveUser.executeQuery();

            try {
                if(rs.next()) {
                    u = new User(
                            rs.getInt(1),
                            rs.getInt(2),
                            rs.getString(3),
                            rs.getString(4),
                            rs.getString(5),
                            rs.getString(6),
                            rs.getString(7),
                            rs.getString(8),
                            rs.getString(9),
                            rs.getString(10),
                            rs.getBoolean(11),
                            rs.getString(12),
                            (Properties)blobToObject(rs, 13));
                    u.setFailedLoginCount(rs.getInt(16));
                }
            } finally {
                if(rs != null) { rs.close(); }
            }

            return u;
        } catch (IOException ioe) {
            setErrored(true);
            throw new KernelDatabaseException(
                2010,
                "getUser(): IO exception for userid " + userId,
                ioe);
        } catch (SQLException sqle) {
            setErrored(true);
            throw new KernelDatabaseException(
                2010,
                "getUser(): retrieval failed for userid " + userId,
                sqle);
        }
    }

    /**
     * Returns the first manager row for the group, or null when the group has none; deleteUser
     * relies on that null to refuse the delete.
     */
    public User getManager(int groupId) throws KernelDatabaseException {
        try {
            User u = null;

            retrieveManager.setInt(1, groupId);
            ResultSet rs = retrieveManager.executeQuery();

            try {
                if(rs.next()) { 
                    u = new User(
                            rs.getInt(1),
                            rs.getInt(2),
                            rs.getString(3),
                            rs.getString(4),
                            rs.getString(5),
                            rs.getString(6),
                            rs.getString(7),
                            rs.getString(8),
                            rs.getString(9),
                            rs.getString(10),
                            rs.getBoolean(11),
                            rs.getString(12),
                            (Properties)blobToObject(rs, 13));
                    u.setFailedLoginCount(rs.getInt(16));
                }
            } finally {
                if(rs != null) { rs.close(); }
            }

            return u;
        } catch (IOException ioe) {
            setErrored(true);
            throw new KernelDatabaseException(
                2050,
                "getUser(): IO exception for manager for group " + groupId,
                ioe);
        } catch (SQLException sqle) {
            setErrored(true);
            throw new KernelDatabaseException(
                2050,
                "getManager():Unable to retrieve manager for group " + groupId,
                sqle);
        }
    }

    /**
     * Removes a non-manager user after handing all their live and archived distributions to the
     * group manager, so listings that join DISTRIBUTION to USERS keep those rows. Returns the
     * number of USERS rows deleted: 0 when the id is unknown, in another group, or is the manager.
     * Nothing is committed here.
     */
    public int deleteUser(int groupId, int userId) throws KernelDatabaseException {
        Statement updStmt = null;
        String updSql;
        int rc;
 
        try {
            updStmt = conn.createStatement();
            updStmt.setQueryTimeout(iTimeout);

            // Looked up first because the distributions need a new owner; with no manager, code
            // 2040 is thrown before any row changes.
            User manager = getManager(groupId);
            if (manager == null) {
                throw new KernelDatabaseException(
                    2040,
                    "deleteUser(): group " + groupId + " has no manager",
                    new SQLException("no manager for group " + groupId));
            }
            
            // Hand the user's distributions over to the group manager
            updSql = "UPDATE DISTRIBUTION" +
                " SET D_UID=" + manager.getID() +
                " WHERE D_UID=" + userId;
            // Ids are concatenated as integer text: manager 5 and user 12 give UPDATE DISTRIBUTION
            // SET D_UID=5 WHERE D_UID=12.
            updStmt.executeUpdate(updSql);

            // Archived distributions are reassigned too, so archive listings that join USERS still
            // find their owner.
            updSql = "UPDATE DISTRIBUTION_ARCHIVE" +
                " SET DA_UID=" + manager.getID() + 
                " WHERE DA_UID=" + userId;
            updStmt.executeUpdate(updSql);

            deleteUser.setInt(1, userId);
            deleteUser.setInt(2, groupId);

            // Runs in the same transaction as the two reassignments, so a rollback restores the
            // user and the distribution ownership together.
            rc = deleteUser.executeUpdate();
        } catch (SQLException sqle) {
            setErrored(true);
            throw new KernelDatabaseException(
                2040,
                "deleteUser(): deletion of userid " + userId + " failed",
                sqle);
        } finally {
            if(updStmt != null) { try { updStmt.close(); } catch (SQLException sqle2) {} }
        }

        return rc;
    }

    /**
     * Creates a user under a new sequence id: inserts the row with an empty preferences BLOB, then
     * serializes prefs into it. A unique-key violation becomes code 2070 without calling
     * setErrored; other failures call it and use code 2020. The returned User is built before the
     * insert and carries the new id.
     */
    public User saveUser(
        int groupId,
        String fname,
        String lname,
        String phone,
        String email,
        String comment,
        String username,
        String password,
        String passPhrase,
        boolean manager,
        String language,
        Properties prefs
    ) throws KernelDatabaseException {

        User u;

        try {
            // A new sequence object per call, so the id is the fetched NEXTVAL plus one.
            UserIdSequence seq = new UserIdSequence(conn);
            int userId = seq.nextUserIdNumber();

            u = new User(userId, groupId, fname, lname, phone, email, comment, username, password, passPhrase, manager, language, prefs);

            saveUser.setInt(1, userId);
            saveUser.setInt(2, groupId);
            JDBCUtils.setString(saveUser, 3, fname);
            JDBCUtils.setString(saveUser, 4, lname);
            JDBCUtils.setString(saveUser, 5, phone);
            JDBCUtils.setString(saveUser, 6, email);
            JDBCUtils.setString(saveUser, 7, comment);
            JDBCUtils.setString(saveUser, 8, username);
            JDBCUtils.setString(saveUser, 9, password);
            JDBCUtils.setString(saveUser, 10, passPhrase);
            saveUser.setBoolean(11, manager);
            JDBCUtils.setString(saveUser, 12, language);
            // Placeholders 13 and 14 follow SYSDATE in the insert and start as a null timestamp
            // and a zero count.
            saveUser.setNull(13, Types.TIMESTAMP);
            saveUser.setInt(14, 0);

            try {
                saveUser.executeUpdate();
            } catch(SQLException sqle) {
                // duplicateKeyError walks the exception chain for vendor code 1, so only a key
                // clash becomes the 2070 "already exists" error.
                if(duplicateKeyError(sqle)) {
                    throw new KernelDatabaseException(2070,
                        "saveUser(): user " + username + " already exists", sqle);
                } else {
                    setErrored(true);
                    throw sqle;
                }
            }

            // If prefs is null, storeBLOB resets the column to an empty BLOB, which blobToObject
            // later reads back as null.
            storeBLOB("USERS", "U_ID", "U_PREFERENCES", u.getID(), prefs); 
        } catch (IOException ioe) {
            setErrored(true);
            throw new KernelDatabaseException(
                2020,
                "saveUser(): IO error saving user for group" + groupId,
                ioe);
        } catch(SQLException sqle) {
            setErrored(true);
            throw new KernelDatabaseException(
                2020,
                "saveUser():save of user in group " + groupId + " failed",
                sqle);
        }

        return u;
    }
    
    /**
     * Overwrites the editable columns of the user matched by id and group and returns the rows
     * updated. Preferences are rewritten only when non-null, so passing null keeps the stored
     * ones.
     */
    public int updateUser(int groupId, User user) throws KernelDatabaseException {
        try {
            JDBCUtils.setString(updateUser, 1, user.getFname());
            JDBCUtils.setString(updateUser, 2, user.getLname());
            JDBCUtils.setString(updateUser, 3, user.getPhone());
            JDBCUtils.setString(updateUser, 4, user.getEmail());
            JDBCUtils.setString(updateUser, 5, user.getComment());
            JDBCUtils.setString(updateUser, 6, user.getUsername());
            JDBCUtils.setString(updateUser, 7, user.getPassword());
            JDBCUtils.setString(updateUser, 8, user.getPassPhrase());
            updateUser.setBoolean(9, user.isManager());
            JDBCUtils.setString(updateUser, 10, user.getLanguage());
            updateUser.setInt(11, user.getID());
            updateUser.setInt(12, groupId);
    
            int rtn = 0;
            
            // IO failures become 2030 here, key clashes become 2070, and any other SQLException is
            // rethrown to the outer handler, which wraps it as 2030.
            try {
                rtn = updateUser.executeUpdate();
                
                if(user.getPreferences() != null) {
                    storeBLOB("USERS", "U_ID", "U_PREFERENCES", user.getID(), user.getPreferences());
                }
            } catch(IOException ioe) {
                setErrored(true);
                throw new KernelDatabaseException(
                    2030,
                    "updateUser(): IO error updating user " + user.getID(),
                    ioe);
            } catch(SQLException sqle) {
                if(duplicateKeyError(sqle)) {
                    throw new KernelDatabaseException(2070,
                        "updateUser():user " + user.getUsername() + " already exists", sqle);
                } else {
                    setErrored(true);
                    throw sqle;
                }
            }
                
            return rtn;
        } catch(SQLException sqle) {
            setErrored(true);
            throw new KernelDatabaseException(
                2030,
                "updateUser():Unable to update user " + user.getID(),
                sqle);
        }
    }

    /**
     * Looks up a user by username and password together. On a match it copies the group expiration
     * and failed-login count onto the User and clears the stored count only while it is under
     * loginLimit; on no match it bumps the count for that username. The User is returned even when
     * the limit is reached, so the caller must check its failed-login count.
     */
    public User authenticateUser(String username, String password, int loginLimit) throws KernelDatabaseException {
        ResultSet rs = null;
    
        try {
            User u = null;

            // The password is compared to U_PASSWORD by equality in SQL, so the caller must pass
            // it in the same form it was stored.
            JDBCUtils.setString(authenticateUser, 1, username);
            JDBCUtils.setString(authenticateUser, 2, password);
            rs = authenticateUser.executeQuery();
            try {
                if(rs.next()) {
                    u = new User(
                            rs.getInt(1),
                            rs.getInt(2),
                            rs.getString(3),
                            rs.getString(4),
                            rs.getString(5),
                            rs.getString(6),
                            rs.getString(7),
                            rs.getString(8),
                            rs.getString(9),
                            rs.getString(10),
                            rs.getBoolean(11),
                            rs.getString(12),
                            (Properties)blobToObject(rs, 13));

                    // Column 14 is the group's expiration from the join; a null timestamp leaves
                    // the user's expiration unset.
                    Timestamp expirationTs = rs.getTimestamp(14);
                    if(expirationTs != null) {
                        Calendar expirationCal = Calendar.getInstance();
                        expirationCal.setTime(expirationTs);
                        u.setExpiration(expirationCal);
                    }

                    // With loginLimit 3: a stored count of 2 is reset to 0 in the table while the
                    // returned User still reports 2; a count of 3 is not reset and is returned as
                    // 3.
                    int lc = rs.getInt(15);
                    u.setFailedLoginCount(lc);
                    if(lc < loginLimit) {
                        resetFailedLoginCount(u.getID());
                    }
                } else {
                    // An unknown username updates no row.
                    incrementFailedLoginCount(username);
                }
            } finally {
                if(rs != null) { rs.close(); }
            }

            return u;
        } catch(IOException ioe) {
            setErrored(true);
            throw new KernelDatabaseException(
                2060,
                "authenticateUser(): IO exception for user " + username,
                ioe);
        } catch(SQLException sqle) {
            setErrored(true);
            throw new KernelDatabaseException(
                2060,
                "authenticateUser():Unable to authenticate user " + username,
                sqle);
        }
    }

    /**
     * Sets the stored failed-login count to zero and returns the rows changed, 0 for an unknown
     * id; failures reuse code 2060.
     */
    public int resetFailedLoginCount(int userId) throws KernelDatabaseException {
        try {
            resetFailedLogin.setInt(1, userId);
            return resetFailedLogin.executeUpdate();
        } catch(SQLException sqle) {
            setErrored(true);
            throw new KernelDatabaseException(
                2060,
                "authenticateUser():Unable to authenticate user " + userId,
                sqle);
        }
    }

    /**
     * Private and throws SQLException directly, so authenticateUser's handler wraps any failure as
     * code 2060.
     */
    private int incrementFailedLoginCount(String username) throws SQLException {
        JDBCUtils.setString(incrementFailedLogin, 1, username);
        return incrementFailedLogin.executeUpdate();
    }

    /**
     * Reads every group in id order; the expiration in column 4 is applied after construction, and
     * an empty table yields null.
     */
    public Group[] getGroupList() throws KernelDatabaseException {
        ResultSet rs = null;

        try {
            Group[] gl = null;
            Vector groupList = new Vector();

            rs = retrieveGroupList.executeQuery();
            try {
                while(rs.next()) {
                    Group g = new Group(
                            rs.getInt(1),
                            rs.getString(2),	//GROUP_NAME
                            rs.getString(3),	//GROUP_ORGANIZATION
                            rs.getBoolean(5),	//GROUP_APPROVAL REQUIRED
                            rs.getInt(6),		//GROUP_PRIORITY_LOW
                            rs.getInt(7),		//GROUP_PRIORITY_NORMAL
                            rs.getInt(8),		//GROUP_PRIORITY_HIGH
                            rs.getInt(9),		//GROUP_ARCHIVE_DELAY
                            rs.getInt(10)		//GROUP_PURGE_DELAY
                            );

                    Timestamp expirationTs = rs.getTimestamp(4);
                    if(expirationTs != null) {
                        Calendar expirationCal = Calendar.getInstance();
                        expirationCal.setTime(expirationTs);
                        g.setExpiration(expirationCal);
                    }

                    groupList.addElement(g);
                }
            } finally {
                if(rs != null) { rs.close(); }
            }

            if(groupList.size() == 0) {
                return null;
            }

            gl = new Group[groupList.size()];
            groupList.copyInto(gl);

            return gl;
        } catch(SQLException sqle) {
            setErrored(true);
            throw new KernelDatabaseException(
                2100,
                "getGroupList(): retrieval failed for group list",
                sqle);
        }
    }

    /**
     * COUNT(*) yields exactly one row, so the loop simply keeps its single value.
     */
    public int getGroupCount() throws KernelDatabaseException {
        ResultSet rs = null;
        try {
            int cnt = 0;

            rs = groupCount.executeQuery();
            
            while(rs.next()) {
                cnt = rs.getInt(1);
            }

            return cnt;
        } catch(SQLException sqle) {
            setErrored(true);
            throw new KernelDatabaseException(
                2101,
                "getGroupCount(): exception getting group count",
                sqle);
        } finally {
            if(rs != null) { try { rs.close(); } catch(SQLException sqle2) {} }
        }
    }

    /**
     * Returns null when no group has the id; saveDistribution and getPurgableDistributions call
     * this to read a group's archive and purge delays.
     */
    public Group getGroup(int groupId) throws KernelDatabaseException {
        try {
            Group g = null;

            retrieveGroup.setInt(1, groupId);
            ResultSet rs = retrieveGroup.executeQuery();

            if(rs.next()) { 
                g = new Group( 
                        rs.getInt(1),
                        rs.getString(2),	//GROUP_NAME
                        rs.getString(3),	//GROUP_ORGANIZATION
                        rs.getBoolean(5),	//GROUP_APPROVAL REQUIRED
                        rs.getInt(6),		//GROUP_PRIORITY_LOW
                        rs.getInt(7),		//GROUP_PRIORITY_NORMAL
                        rs.getInt(8),		//GROUP_PRIORITY_HIGH
                        rs.getInt(9),		//GROUP_ARCHIVE_DELAY
                        rs.getInt(10)		//GROUP_PURGE_DELAY
                        );

                Timestamp expirationTs = rs.getTimestamp(4);
                if(expirationTs != null) {
                    Calendar expirationCal = Calendar.getInstance();
                    expirationCal.setTime(expirationTs);
                    g.setExpiration(expirationCal);
                }
            }
            return g;
        } catch(SQLException sqle) {
            setErrored(true);
            throw new KernelDatabaseException(
                2110,
                "getGroup(): retrieval failed for group " + groupId,
                sqle);
        }
    }

    /**
     * Deletes the group's users first, then the group row, in one transaction, and returns the
     * group rows removed. Queries, content and distributions of the group are not touched here.
     */
    public int deleteGroup(int groupId) throws KernelDatabaseException {
        try {
            // clear out associations with users first
            deleteGroupUsers.setInt(1, groupId);
            deleteGroupUsers.executeUpdate();
             
            deleteGroup.setInt(1, groupId);
            return deleteGroup.executeUpdate();
        } catch (SQLException sqle) {
            setErrored(true);
            throw new KernelDatabaseException(
                2140,
                "deleteGroup():deletion of group " + groupId + " failed",
                sqle);
        }
    }

    /**
     * Writes every group column from the object, keyed by its id; a null expiration becomes SQL
     * NULL.
     */
    public int updateGroup(Group group) throws KernelDatabaseException {
        try {
            JDBCUtils.setString(updateGroup, 1, group.getName());
            JDBCUtils.setString(updateGroup, 2, group.getOrganization());
            if(group.getExpiration() != null) {
                // Converts the Calendar to a java.sql.Timestamp through its epoch milliseconds.
                updateGroup.setTimestamp(3, new java.sql.Timestamp(group.getExpiration().getTime().getTime()));
            } else {
                updateGroup.setNull(3, Types.TIMESTAMP);
            }

            updateGroup.setBoolean(4, group.getAdminApprovalRequired());
            updateGroup.setInt(5, group.getLowPriority());
            updateGroup.setInt(6, group.getNormalPriority());
            updateGroup.setInt(7, group.getHighPriority());
            updateGroup.setInt(8, group.getArchiveDelay());
            updateGroup.setInt(9, group.getPurgeDelay());
            updateGroup.setInt(10, group.getID());
            return updateGroup.executeUpdate();
        } catch(SQLException sqle) {
            setErrored(true);
            throw new KernelDatabaseException(
                2130,
                "updateGroup():Unable to update group " + group.getID(),
                sqle);
        }
    }

    /**
     * Inserts a group under a new sequence id and returns the Group built from the arguments; the
     * expiration goes only to the table, as NULL when absent.
     */
    public Group saveGroup(
        String name,
        String organization,
        Calendar expiration,
        boolean adminApprovalRequired,
        int lowPriority,
        int normalPriority,
        int highPriority,
        int archiveDelay,
        int purgeDelay
    ) throws KernelDatabaseException {

        Group g;

        try {
            GroupIdSequence seq = new GroupIdSequence(conn);
            int groupId = seq.nextGroupIdNumber();

            g = new Group(
                groupId, name,
                organization,
                adminApprovalRequired,
                lowPriority, normalPriority, highPriority,
                archiveDelay, purgeDelay);

            // The nine column values after the id are bound from the newly built Group object,
            // except the expiration, which comes straight from the argument.
            saveGroup.setInt(1, groupId);
            JDBCUtils.setString(saveGroup, 2, name);
            JDBCUtils.setString(saveGroup, 3, organization);
            if(expiration != null) {
                saveGroup.setTimestamp(4, new java.sql.Timestamp(expiration.getTime().getTime()));
            } else {
                saveGroup.setNull(4, Types.TIMESTAMP);
            }
            saveGroup.setBoolean(5, g.getAdminApprovalRequired());
            saveGroup.setInt(6, g.getLowPriority());
            saveGroup.setInt(7, g.getNormalPriority());
            saveGroup.setInt(8, g.getHighPriority());
            saveGroup.setInt(9, g.getArchiveDelay());
            saveGroup.setInt(10, g.getPurgeDelay());

            saveGroup.executeUpdate();
        } catch (SQLException sqle) {
            setErrored(true);
            throw new KernelDatabaseException(
                2120,
                "saveGroup(): save of group " + name + " failed",
                sqle);
        }

        return g;
    }

    /**
     * Retrieve a list of all valid queries for the given group
     */
    public Query[] getQueryList(int gid) throws KernelDatabaseException {

	// Returns every saved query of a group in Q_ID order, each deserialized from its BLOB; null
	// when the group has none. An empty BLOB deserializes to null, so the array can hold null
	// entries.
	try 
	{ 		
	    Query[] q = null;
	    Vector v = new Vector();

	    //get the set of query's for the group
	    retrieveQueryList.setInt(1, gid);
	    ResultSet rs = retrieveQueryList.executeQuery();

	    try {
		while (rs.next()) 
		{
		    Query oQuery = (Query) blobToObject(rs, 1);
		    v.addElement(oQuery);
		}
	    }
	    finally 
	    {
		if (rs != null) { rs.close(); }
	    }

	    if (v.size() == 0) { 
		return q; 
	    }	
        
	    q = new Query[v.size()];
	    v.copyInto(q);

	    return q;
	}
	catch (IOException ioe) 
	{
	    setErrored(true); 
	    throw new KernelDatabaseException(2200,"getQueryList(): IO exception for group "+gid,ioe); 
	}
	catch (SQLException sqe) 
	{
	    setErrored(true);
	    throw new KernelDatabaseException(2200,"getQueryList():Unable to retrieve query list for group "+gid,sqe); 
	}
    }

    /**
     * Retrieve a specific query for the given group
     */
    public Query getQuery(int gid, int qid) throws KernelDatabaseException {

	// Deserializes one query matched by both query id and group id; returns null when no row
	// matches.
	try 
	{ 
	    Query iQuery = null;

	    //get the query for the group
	    retrieveQuery.setInt(1, qid);
	    retrieveQuery.setInt(2, gid);

	    ResultSet rs = retrieveQuery.executeQuery();

	    try 
	    {
		if (rs.next()) 
		{
		    iQuery = (Query) blobToObject(rs, 1);
		}
	    }
	    finally 
	    {
		if (rs != null) { rs.close(); }
	    }

	    return iQuery;
	}
	catch (IOException ioe) 
	{
	    setErrored(true); 
	    throw new KernelDatabaseException(2210,"getQuery(): IO exception for query "+qid+", group "+gid,ioe); 
	}
	catch (SQLException sqe) 
	{
	    setErrored(true);
	    throw new KernelDatabaseException(2210,"getQuery():Unable to retrieve query "+qid+" for group "+gid,sqe); 
	}
    }


    /**
     * Save a new query to the dbms, update the query object's id with 
     * the new id generated and return the updated query object.
     */
    public Query saveQuery(int gid, Query iQuery) throws KernelDatabaseException {
	// Inserts the row with an empty BLOB, sets the new id on the Query before serializing it, and
	// then writes it keyed by Q_ID and Q_GID, so the stored object already carries its own id.
	try 
	{
	    // One NEXTVAL read per save; the id is the fetched value plus one.
	    int qid = new QueryIdSequence(conn).nextVal();
	    iQuery.setID(qid);

	    saveQuery.setInt(1, qid);
	    saveQuery.setInt(2, gid);
	    saveQuery.executeUpdate();

	    storeBLOB("QUERY","Q_ID",qid,"Q_GID",gid,"QUERY_OBJ",iQuery);    

	    return iQuery;
	}
	catch (IOException ioe) { 
	    setErrored(true); 
	    throw new KernelDatabaseException(2220,"saveQuery(): IO Error saving query for group "+gid,ioe);	
	}
	catch (SQLException sqe) 
	{
	    setErrored(true);
	    throw new KernelDatabaseException(2220,"saveQuery():save of query for group "+gid+" failed",sqe); 
	}
    }

    /**
     * Delete the specified query
     */
    public int deleteQuery(int gid, int qid) throws KernelDatabaseException {
	// Returns the rows deleted, 0 when the id does not belong to the group.
	try 
	{
	    deleteQuery.setInt(1, qid);
	    deleteQuery.setInt(2, gid);

	    return deleteQuery.executeUpdate();
	}
	catch (SQLException sqe) 
	{
	    setErrored(true);
	    throw new KernelDatabaseException(2240,"deleteQuery():delete of query "+qid+" for group "+gid+" failed",sqe); 
	}
    }

    /**
     * Update the specified query
     */
    public int updateQuery(int gid, Query iQuery) throws KernelDatabaseException {
	// Rewrites only the BLOB of the row matching the query's own id and the group; returns 1 after
	// a write, 0 when no row matches, and for a null query the row count from resetting it to an
	// empty BLOB.
	try 
	{
	    return storeBLOB("QUERY","Q_ID",iQuery.getID(),"Q_GID",gid,"QUERY_OBJ",iQuery);   
	}
	catch (IOException ioe) 
	{
	    setErrored(true); 
	    throw new KernelDatabaseException(2230,"updateQuery(): IO exception for group "+gid,ioe); 
	}
	catch (SQLException sqe) 
	{
	    setErrored(true);
	    throw new KernelDatabaseException(2230,"updateQuery(): update of query for group "+gid+" failed",sqe); 
	}
    }


    /**
     * Retrieve a list of all valid content for the given group
     */
    public Content[] getContentList(int gid) throws KernelDatabaseException {

	// Returns every content object of a group in C_ID order, each deserialized from its BLOB; null
	// when the group has none.
	try 
	{ 		
	    Content[] c = null;
	    Vector v = new Vector();

	    //get the list content for the group
	    retrieveContentList.setInt(1, gid);

	    ResultSet rs = retrieveContentList.executeQuery();

	    try {
		while (rs.next()) 
		{
		    Content oContent = (Content) blobToObject(rs, 1);
		    v.addElement(oContent);
		}
	    }
	    finally 
	    {
		if (rs != null) { rs.close(); }
	    }

	    if (v.size() == 0) { 
		return c; 
	    }	
        
	    c = new Content[v.size()];
	    v.copyInto(c);

	    return c;
	}
	catch (IOException ioe) 
	{
	    setErrored(true); 
	    throw new KernelDatabaseException(2300,"getContentList(): IO exception for group "+gid,ioe); 
	}
	catch (SQLException sqe) 
	{
	    setErrored(true);
	    throw new KernelDatabaseException(2300,"getContentList():Unable to retrieve content list for group "+gid,sqe); 
	}
    }

    /**
     * Retrieve a specific content for the given group
     */
    public Content getContent(int gid, int cid) throws KernelDatabaseException {

	// Deserializes one content object matched by content id and group; null when no row matches.
	try 
	{ 
	    Content iContent = null;

	    //get the content for the group
	    retrieveContent.setInt(1, cid);
	    retrieveContent.setInt(2, gid);

	    ResultSet rs = retrieveContent.executeQuery();

	    try 
	    {
		if (rs.next()) 
		{
		    iContent = (Content) blobToObject(rs, 1);
		}
	    }
	    finally 
	    {
		if (rs != null) { rs.close(); }
	    }

	    return iContent;
	}
	catch (IOException ioe) 
	{ 
	    setErrored(true); 
	    throw new KernelDatabaseException(2310,"getContent(): IO exception for group "+gid,ioe); 
	}
	catch (SQLException sqe) 
	{
	    setErrored(true);
	    throw new KernelDatabaseException(2310,"getContent():Unable to retrieve content "+cid+" for group "+gid,sqe); 
	}
    }


    /**
     * Save a new content to the dbms, update the content object's id with 
     * the new id generated and return the updated content object.
     */
    public Content saveContent(int gid, Content iContent) throws KernelDatabaseException {
	// Same insert-then-serialize order as saveQuery: the new id is set on the object before it is
	// written, so the stored copy carries the id.
	try 
	{
    	    int cid = new ContentIdSequence(conn).nextVal();
	    iContent.setID(cid);

	    saveContent.setInt(1, cid);
	    saveContent.setInt(2, gid);
	    saveContent.executeUpdate();

	    storeBLOB("CONTENT","C_ID",iContent.getID(),"C_GID",gid,"CONTENT_OBJ",iContent);    

	    return iContent;
	}
	catch (IOException ioe) { 
	    setErrored(true); 
	    throw new KernelDatabaseException(2320,"saveContent(): IO exception for group "+gid,ioe);	
	}
	catch (SQLException sqe) 
	{
	    setErrored(true);
	    throw new KernelDatabaseException(2320,"saveContent():save of content for group "+gid+" failed",sqe); 
	}
    }

    /**
     * Delete the specified content
     */
    public int deleteContent(int gid, int cid) throws KernelDatabaseException {
	// Removes the content row matched by both ids and returns the rows deleted.
	try 
	{
	    deleteContent.setInt(1, cid);
	    deleteContent.setInt(2, gid);

	    return deleteContent.executeUpdate();
	}
	catch (SQLException sqe) 
	{
	    setErrored(true);
	    throw new KernelDatabaseException(2340,"deleteContent():delete of content "+cid+" for group "+gid+" failed",sqe); 
	}
    }

    /**
     * Update the specified content
     */
    public int updateContent(int gid, Content iContent) throws KernelDatabaseException {
	// Rewrites the stored object for the content's own id within the group; returns 0 when no row
	// matches.
	try 
	{
	    return storeBLOB("CONTENT","C_ID",iContent.getID(),"C_GID",gid,"CONTENT_OBJ",iContent);   
	}
	catch (IOException ioe) { 
	    setErrored(true); 
	    throw new KernelDatabaseException(2330,"updateContent(): IO exception for group "+gid,ioe); 
	}
	catch (SQLException sqe) { 
	setErrored(true);
	    throw new KernelDatabaseException(2330,"updateContent():update of content for group "+gid+" failed",sqe); 
	}
    }


    /**
     * Retrieve a list of all valid delivery types
     */
    public DeliveryType[] getDeliveryTypeList() throws KernelDatabaseException {

	// Lists every delivery type ordered by name; returns null when the table is empty.
	try {
	    DeliveryType[] d = null;
	    Vector v = new Vector();

	    ResultSet rs = retrieveAllDeliveryTypes.executeQuery();

	    try 
	    {
		while (rs.next()) 
		{
		    DeliveryType iDeliveryType = new DeliveryType(
			rs.getInt(1),
			rs.getString(2),
			rs.getString(3),
			rs.getString(4),
			rs.getInt(5),
			rs.getInt(6)
			);

		    v.addElement(iDeliveryType);
		}
	    }
	    finally 
	    {
		if (rs != null) { rs.close(); }
	    }

	    if (v.size() == 0) { 
		return d; 
	    }	
        
	    d = new DeliveryType[v.size()];
	    v.copyInto(d);

	    return d;
	}
	catch (SQLException sqe) 
	{
	    setErrored(true);
	    throw new KernelDatabaseException(2410,"getDeliveryTypeList():unable to retrieve list of all valid delivery types",sqe); 
	}

    }

    /**
     * Retrieve a valid delivery type
     */
    public DeliveryType getDeliveryType(int dtid) throws KernelDatabaseException {

	// The loop keeps the last matching row, so with several rows for one id the last one read
	// wins; null when none match.
	try {
	    DeliveryType iDeliveryType = null;

	    retrieveDeliveryType.setInt(1, dtid);
	    ResultSet rs = retrieveDeliveryType.executeQuery();

	    try 
	    {
		while (rs.next()) 
		{
		    iDeliveryType = new DeliveryType(
			rs.getInt(1),
			rs.getString(2),
			rs.getString(3),
			rs.getString(4),
			rs.getInt(5),
			rs.getInt(6)
			);
		}
	    }
	    finally 
	    {
		if (rs != null) { rs.close(); }
	    }

	    return iDeliveryType;
	}
	catch (SQLException sqe) 
	{
	    setErrored(true);
	    throw new KernelDatabaseException(2410,"getDeliveryType():unable to retrieve delivery type "+dtid,sqe); 
	}
    }

    /**
     * Save a delivery type
     */
    public DeliveryType saveDeliveryType(
        String name,
        String desc,
        String queue,
        int supportedFlags,
        int supportedResponses)
        throws KernelDatabaseException
    {

	// Inserts a delivery type under a new sequence id and returns the object built from the
	// arguments; the table row and the object carry the same six values.
	try {

	    int dtid = new DeliveryTypeIdSequence(conn).nextDeliveryTypeIdNumber();

	    DeliveryType iDeliveryType = new DeliveryType(
		dtid,
		name,
		desc,
		queue,
		supportedFlags,
		supportedResponses
		);

	    saveDeliveryType.setInt(1, dtid);
	    JDBCUtils.setString(saveDeliveryType,2, name);
	    JDBCUtils.setString(saveDeliveryType,3, desc);
	    JDBCUtils.setString(saveDeliveryType,4, queue);
	    saveDeliveryType.setInt(5, supportedFlags);
	    saveDeliveryType.setInt(6, supportedResponses);
	    saveDeliveryType.executeUpdate();

	    return iDeliveryType;

	}
	catch (SQLException sqe) 
	{
	    setErrored(true);
	    throw new KernelDatabaseException(2420,"saveDeliveryType():unable to save delivery type",sqe); 
	}
    }

    /**
     * Delete a delivery type
     */
    public int deleteDeliveryType(int dtid)
	throws KernelDatabaseException
	{

	    // Deletes by id only and returns the rows removed; group delivery settings that use the
	    // type are not touched here.
	    try {

		deleteDeliveryType.setInt(1, dtid);
		return deleteDeliveryType.executeUpdate();
	    }
	    catch (SQLException sqe) 
	    {
		setErrored(true);
		throw new KernelDatabaseException(2440,"deleteDeliveryType():unable to delete delivery type",sqe); 
	    }
	}

    /**
     * Update the delivery type
     */
    public int updateDeliveryType(DeliveryType iDeliveryType)
	throws KernelDatabaseException
	{
	    // Rewrites name, description, queue name, flags and responses for the type's id and
	    // returns the rows updated.
	    try {

		JDBCUtils.setString(updateDeliveryType,1,iDeliveryType.getName());
		JDBCUtils.setString(updateDeliveryType,2,iDeliveryType.getDescription());
		JDBCUtils.setString(updateDeliveryType,3,iDeliveryType.getQueueName());
		updateDeliveryType.setInt(4,iDeliveryType.getSupportedFlags());
		updateDeliveryType.setInt(5,iDeliveryType.getSupportedResponses());
		updateDeliveryType.setInt(6,iDeliveryType.getID());
		int retval = updateDeliveryType.executeUpdate();

		return retval;
	    }
	    catch (SQLException sqe) 
	    {
		setErrored(true);
		throw new KernelDatabaseException(2430,"updateDeliveryType():unable to update delivery type",sqe); 
	    }   
	}


    /**
     * Retrieve all group delivery information for the given group
     */
    public GroupDeliveryType[] getGroupDeliveryTypeList(int gid) 
	throws KernelDatabaseException 
	{

	    // Returns a group's delivery settings ordered by DT_ID; header and footer are Strings
	    // deserialized from BLOB columns 5 and 6, and an empty BLOB reads back as null. Null when
	    // the group has none.
	    try {
		GroupDeliveryType[] g = null;
		Vector v = new Vector();

		retrieveAllGroupDeliveryTypes.setInt(1, gid);
		ResultSet rs = retrieveAllGroupDeliveryTypes.executeQuery();

		try 
		{
		    while (rs.next()) 
		    {		    
			GroupDeliveryType iGroupDeliveryType = new GroupDeliveryType(
			    rs.getInt(1),
			    rs.getInt(2),
			    rs.getString(3),
			    rs.getInt(4),
			    (String) blobToObject(rs, 5),
			    (String) blobToObject(rs, 6),
			    rs.getBoolean(7),
			    rs.getBoolean(8),
			    rs.getString(9),
			    rs.getString(10),
			    rs.getString(11)
			    );

			v.addElement(iGroupDeliveryType);
		    }
		}
		finally 
		{
		    if (rs != null) { rs.close(); }
		}

		if (v.size() == 0) { 
		    return g; 
		}	
        
		g = new GroupDeliveryType[v.size()];
		v.copyInto(g);

		return g;
	    }
	    catch (IOException ioe) 
	    {
		setErrored(true); 
		throw new KernelDatabaseException(2500,"getGroupDeliveryTypeList(): IO exception for group "+gid,ioe); 
	    }
	    catch (SQLException sqe) 
	    {
		setErrored(true);
	    throw new KernelDatabaseException(2500,"getGroupDeliveryTypeList(): retrieval of group delivery lists for group "+gid+" failed",sqe); 
	    }
	}

    /**
     * Get the delivery type for a specific group
     */
    public GroupDeliveryType getGroupDeliveryType(int gid, int dtid)
	throws KernelDatabaseException 
	{

	    // Loads the settings for one group and delivery type; if several rows matched, the last
	    // one read would win, and null means none.
	    try {

		GroupDeliveryType g = null;

		retrieveGroupDeliveryType.setInt(1, gid);
		retrieveGroupDeliveryType.setInt(2, dtid);
		ResultSet rs = retrieveGroupDeliveryType.executeQuery();

		try 
		{
		    while (rs.next()) 
		    {		    
			g = new GroupDeliveryType(
			    rs.getInt(1),
			    rs.getInt(2),
			    rs.getString(3),
			    rs.getInt(4),
			    (String) blobToObject(rs, 5),
			    (String) blobToObject(rs, 6),
			    rs.getBoolean(7),
			    rs.getBoolean(8),
			    rs.getString(9),
			    rs.getString(10),
			    rs.getString(11)
			    );

		    }
		}
		finally 
		{
		    if (rs != null) { rs.close(); }
		}

		return g;
	    }
	    catch (IOException ioe) 
	    {
		setErrored(true);
		throw new KernelDatabaseException(2510,"getGroupDeliveryType(): IO exception for group "+gid,ioe); 
	    }
	    catch (SQLException sqe) 
	    {
		setErrored(true);
		throw new KernelDatabaseException(2510,"getGroupDeliveryType(): retrieval of group delivery for group "+gid+" failed",sqe); 
	    }
	}

    /**
     * Update the specified group delivery type
     */
    public int updateGroupDeliveryType(int gid, GroupDeliveryType iGroupDeliveryType)
	throws KernelDatabaseException
	{
	    // Updates the plain columns and then rewrites the header and footer BLOBs for the same
	    // key. The returned value is the update count; the BLOB writes run even when it is 0 and
	    // then change nothing, since no row matches.
	    try
	    {
		JDBCUtils.setString(updateGroupDeliveryType,1, iGroupDeliveryType.getFromDomain());
		updateGroupDeliveryType.setInt(2,iGroupDeliveryType.getRetries());
		updateGroupDeliveryType.setBoolean(3, iGroupDeliveryType.isHeaderRequired());
		updateGroupDeliveryType.setBoolean(4, iGroupDeliveryType.isFooterRequired());
		JDBCUtils.setString(updateGroupDeliveryType,5, iGroupDeliveryType.getReplyToDefault());
		JDBCUtils.setString(updateGroupDeliveryType,6, iGroupDeliveryType.getPersonalName());
		JDBCUtils.setString(updateGroupDeliveryType,7, iGroupDeliveryType.getClickthruURL());
		updateGroupDeliveryType.setInt(8,gid);
		updateGroupDeliveryType.setInt(9,iGroupDeliveryType.getDeliveryTypeID());

		int retval = updateGroupDeliveryType.executeUpdate();

		//update the header & footer blob's
		storeBLOB("GROUP_DELIVERY_TYPE","DT_ID",iGroupDeliveryType.getDeliveryTypeID(),
		    "G_ID",gid,"GDT_HEADER",iGroupDeliveryType.getHeader());
		// The seven-argument storeBLOB takes key column, key value, second key column, second key
		// value, then the BLOB column; the five-argument form orders its arguments differently.
		storeBLOB("GROUP_DELIVERY_TYPE","DT_ID",iGroupDeliveryType.getDeliveryTypeID(),
		    "G_ID",gid,"GDT_FOOTER",iGroupDeliveryType.getFooter());

		return retval;
	    }
	    catch (IOException ioe)
	    {
		setErrored(true); 
		throw new KernelDatabaseException(2530,"updateGroupDeliveryType: IO exception updating group delivery type for group "+gid, ioe);
	    }
	    catch (SQLException sqe)
	    {
		setErrored(true);
		throw new KernelDatabaseException(2530,"updateGroupDeliveryType: update of group delivery type for group "+gid+" failed",sqe);
	    }
	}


    /**
     * Save a delivery type for a specific group
     */
    public GroupDeliveryType saveGroupDeliveryType(
	int gid,
	int dtid,
	String fromDomain,
	int retries,
	boolean headerRequired,
	boolean footerRequired,
	String header,
	String footer,
	String replyToDefault,
	String personalName,
	String clickthruURL) 
	throws KernelDatabaseException
	{

	    // Inserts the row with empty header and footer BLOBs, then serializes each String into its
	    // column; a null header or footer leaves that column as an empty BLOB.
	    try {

		GroupDeliveryType iGroupDeliveryType = new GroupDeliveryType(
		    gid,
		    dtid,
		    fromDomain,
		    retries,
		    header,
		    footer,
		    headerRequired,
		    footerRequired,
		    replyToDefault,
		    personalName,
		    clickthruURL
		    );

		// Placeholders 5 to 9 fall after the two EMPTY_BLOB columns in the insert, so the booleans
		// and strings bound here go to the columns following the BLOBs.
		saveGroupDeliveryType.setInt(1, gid);
		saveGroupDeliveryType.setInt(2, dtid);
		JDBCUtils.setString(saveGroupDeliveryType,3, fromDomain);
		saveGroupDeliveryType.setInt(4, retries);
		saveGroupDeliveryType.setBoolean(5,headerRequired);
		saveGroupDeliveryType.setBoolean(6,footerRequired);
		JDBCUtils.setString(saveGroupDeliveryType,7, replyToDefault);
		JDBCUtils.setString(saveGroupDeliveryType,8, personalName);
		JDBCUtils.setString(saveGroupDeliveryType,9, clickthruURL);
		saveGroupDeliveryType.executeUpdate();

		//update the header & footer blob's
		storeBLOB("GROUP_DELIVERY_TYPE","DT_ID",dtid,
		    "G_ID",gid,"GDT_HEADER",header);
		storeBLOB("GROUP_DELIVERY_TYPE","DT_ID",dtid,
		    "G_ID",gid,"GDT_FOOTER",footer);

		return iGroupDeliveryType;
	    }
	    catch (IOException ioe)
	    {
		setErrored(true); 
		throw new KernelDatabaseException(2520,"saveGroupDeliveryType(): IO exception saving group delivery type for group "+gid,ioe); 
	    }
	    catch (SQLException sqe)
	    {
		setErrored(true);
	throw new KernelDatabaseException(2520,"saveGroupDeliveryType(): save of group delivery for group "+gid+" failed",sqe);
	    }


	}

/**
 * Delete the group delivery type for the group
 *
 * @param gid   the group id
 * @param type  the delivery type to delete
 *
 * @return number of rows deleted
 */

   public int deleteGroupDeliveryType( int gid, int type )
     throws KernelDatabaseException
   {
      // Removes the settings row for one group and delivery type and returns the rows deleted.
      try {
         deleteGroupDeliveryType.setInt( 1, gid );
         deleteGroupDeliveryType.setInt( 2, type );
         return deleteGroupDeliveryType.executeUpdate();
      }
      catch( SQLException e ){
         setErrored( true );
         throw new KernelDatabaseException( 2540, "deleteGroupDeliveryTypeList: delete of group delivery for group " + gid + " failed", e );
      }
   }

	/**
	 * Get all datasource info for all datasources for the specified group
	 *
	 * @param gid        the id of the group whose datasources you want to retrieve
	 *
	 * @return           array of datasource info, null if none
	 *
	 * @see              DataSourceInfo
	 */

   public DataSourceInfo[] getDataSourceInfoList( int gid )
	   throws KernelDatabaseException
   {
      // Reads id and name of each data source in the group, ordered by id; the Properties BLOB is
      // not read here.
      try
      {
         Vector info = new Vector();
         retrieveDataSourceInfoList.setInt( 1, gid );
         ResultSet rs = retrieveDataSourceInfoList.executeQuery();
			try {
				while( rs.next() )
				{
					info.addElement( new DataSourceInfo( rs.getInt( 1 ), rs.getString( 2 ) ) );
				}
			} finally {
				if( rs != null ) {
					rs.close();
				} 
			}
         if( info.size() == 0 )
         {
            return null;
         }
         else
         {
            DataSourceInfo[] results = new DataSourceInfo[info.size()];
            info.copyInto( results );
            return results;
         }
      }
      catch( SQLException e )
      {
         setErrored( true );
         throw new KernelDatabaseException( 2600, "getDataSourceInfoList():unable to retrieve datasource info for group" + gid, e );
      }
   }

	/**
	 * Get the datasource info of the specified group and datasource
	 *
	 * @param gid        the id of the group whose datasources you want to retrieve
	 * @param dsid       the id of the datasource
	 * @return           the datasource info
	 *
	 * @see              DataSourceInfo
	 */
	public DataSourceInfo getDataSourceInfo( int gid, int dsid )
		throws KernelDatabaseException
	{
		// The loop keeps the last row read; null when no data source matches both the group and
		// the id.
		try
		{
			DataSourceInfo info = null;
			retrieveDataSourceInfo.setInt( 1, gid );
			retrieveDataSourceInfo.setInt( 2, dsid );
			ResultSet rs = retrieveDataSourceInfo.executeQuery();
			try {
				while( rs.next() )
				{
					info = new DataSourceInfo( rs.getInt( 1 ), rs.getString( 2 ) );
				}
				return info;
			} finally {
				if ( rs != null ) {
					rs.close();
				} 
			}
		}
		catch( SQLException e )
		{
			setErrored( true );
			throw new KernelDatabaseException( 2610, "getDataSourceInfo():unable to retrieve datasource info " + dsid + "for group" + gid, e );
		}
	}

	/**
	 * Loads one data source with its deserialized Properties; null when no row matches the group
	 * and id, and null properties when the BLOB is empty.
	 */
	public DataSourceProperties getDataSourceProperties( 
          int gid, int dsid )
     throws KernelDatabaseException
   {
      try
      {
         DataSourceProperties ds = null;
         retrieveDataSourceProperties.setInt( 1, gid );
         retrieveDataSourceProperties.setInt( 2, dsid );
         ResultSet rs = retrieveDataSourceProperties.executeQuery();
			try {
				if( rs.next() )
				{
					ds =  new DataSourceProperties
					( rs.getInt( 1 ), rs.getString( 2 ), (Properties) blobToObject( rs, 3 ) );
				}
			} finally {
				if( rs != null ) {
					rs.close();
				} 
			}
			return ds;
      }
      catch( IOException e )
      {
			setErrored( true );
         throw new KernelDatabaseException( 2710, 
             "getDataSourceProperties(): IO exception for group " + gid, e );
      }
      catch( SQLException e )
      {
			setErrored( true );
         throw new KernelDatabaseException( 2710, 
             "getDataSourceProperties(): unable to get datasource " + dsid +"for group" + gid, e );
      }
   }

	/**
	 * Get all datasource properties and IDs for this group
	 *
	 * @param gid            the id of the group
	 *
	 * @return               array of datasource properties. null if none.
	 *
	 * @see                  DataSourceProperties
	 */

   public DataSourceProperties[] getDataSourcePropertiesList( int gid )
     throws KernelDatabaseException
   {
      // Loads every data source of the group with its Properties; null when the group has none.
      try
      {
         Vector vDataSource = new Vector();
         retrieveAllDataSourceProperties.setInt( 1, gid );
         ResultSet rs = retrieveAllDataSourceProperties.executeQuery();
			try {
				while( rs.next() )
				{
					vDataSource.addElement( new DataSourceProperties
					( rs.getInt( 1 ), rs.getString( 2 ), (Properties) blobToObject( rs, 3 ) ) );
				}
			} finally {
				if( rs != null ) {
					rs.close();
				} 
			}
         if( vDataSource.size() == 0 )
            return null;
         else
         {
            DataSourceProperties[] results = new DataSourceProperties[vDataSource.size()];
            vDataSource.copyInto( results );
            return results;
         }
      }
      catch( IOException e )
      {
			setErrored( true );
         throw new KernelDatabaseException( 2700, 
             "getDataSourcePropertiesList(): IO exception for group" + gid, e );
      }
      catch( SQLException e )
      {
			setErrored( true );
         throw new KernelDatabaseException( 2700, 
             "getDataSourcePropertiesList(): unable to get datasources for group" + gid, e );
      }
   }

	/**
	 * Delete the specified datasource
	 *
	 * @param dsid        the id of datasource to delete
	 *
	 * @return            > 0 if success
	 */

   public int deleteDataSourceProperties( int dsid )
	   throws KernelDatabaseException
   {
      // Deletes by data source id only and returns the rows removed, so no group check is made
      // here.
      try
      {
         deleteDataSourceProperties.setInt( 1, dsid );
         return deleteDataSourceProperties.executeUpdate();
      }
      catch( SQLException e )
      {
			setErrored( true );
         throw new KernelDatabaseException( 2740, "deleteDataSourceProperties():unable to delete datasource " + dsid, e );
      }
   }

	/**
	 * Inserts the row with an empty properties BLOB, then serializes dsprops keyed by DS_ID and
	 * DS_GID; a null dsprops leaves the empty BLOB. Returns an object holding the new id.
	 */
	public DataSourceProperties saveDataSourceProperties(int gid, String name, Properties dsprops) throws KernelDatabaseException {
    try {
      int dsid = new DataSourceIdSequence(conn).nextDataSourceIdNumber();
      DataSourceProperties ds = new DataSourceProperties(dsid,name,dsprops);
      saveDataSourceProperties.setInt(1,dsid);
      saveDataSourceProperties.setInt(2,gid);
      JDBCUtils.setString(saveDataSourceProperties,3,name);
      saveDataSourceProperties.executeUpdate();
      storeBLOB("DATA_SOURCE","DS_ID",dsid,"DS_GID",gid,"DS_PROPS",dsprops);
      return ds;
    } catch (IOException e) {
			setErrored(true);
      throw new KernelDatabaseException( 2720, "saveDataSourceProperties(): IO exception saving datasource for group" + gid, e );
    } catch (SQLException e) {
			setErrored(true);
      throw new KernelDatabaseException( 2720, "saveDataSourceProperties():unable to save datasources for group" + gid, e );
    }
	}

	/**
	 * Update an existing data source
	 *
	 * @param dsp        new properties object associated with existing datasource
	 *
	 */

	public int updateDataSourceProperties(DataSourceProperties dsp) throws KernelDatabaseException {
		// Updates the name, then writes the properties keyed by DS_ID alone. The returned value
		// comes from storeBLOB, not from the name update: 1 after a write, 0 when no row exists.
		try {
			JDBCUtils.setString(updateDataSourceProperties,1,dsp.getName());
			updateDataSourceProperties.setInt(2,dsp.getID());
			updateDataSourceProperties.executeUpdate();
			return storeBLOB("DATA_SOURCE","DS_ID","DS_PROPS",dsp.getID(),dsp.getProperties());
		} catch (IOException e) {
			setErrored(true);
			throw new KernelDatabaseException( 2730, "updateDataSourceProperties(): IO exception saving datasource " + dsp.getID(), e );
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException( 2730, "updateDataSourceProperties():unable to save datasource " + dsp.getID(), e );
		}
	}

	/**
	 * Expire distributions whose end date has passed and which are
	 * not already in state 4 or 5.
	 *
	 * @return           number of distributions expired
	 *
	 */
	
	public int expireDistributions() throws KernelDatabaseException {

		// Marks every distribution whose end time has passed as state 4, skipping rows already in
		// state 4 or state 5, so soft-deleted distributions keep state 5. Returns the number of
		// rows changed.
		PreparedStatement  expireStatement   = null;

		try {
			// With the literals inserted the SQL reads UPDATE DISTRIBUTION SET D_BUILD_STATE=4
			// WHERE D_END < SYSDATE AND D_BUILD_STATE NOT IN (4,5).
			String sExpire =
				"UPDATE DISTRIBUTION SET D_BUILD_STATE="+4+
				" WHERE D_END < SYSDATE AND D_BUILD_STATE NOT IN ("+4+","+5+")";

			int iResult =0;
			expireStatement = conn.prepareStatement( sExpire );
			expireStatement.setQueryTimeout(iTimeout);
			iResult = expireStatement.executeUpdate();

			return iResult;

		} catch ( SQLException sqle ) {

			setErrored( true );
			throw new KernelDatabaseException( 2866, 
		             "expireDistributions(): Unable to expire", sqle );

		} finally {
 
			// close the expire statement

			if ( expireStatement != null ) {
				try {
					expireStatement.close();
				} catch ( SQLException sqle ) {
				}
			}
		}
	}

	/**
	 * Set the distribution's build state
	 *
	 * @param dno             distribution id
	 * @param nBuildState     new state
	 *
	 * @return                1 if successful
	 */

	public int setDistributionBuildState(int dno, int nBuildState) throws KernelDatabaseException {
		// Sets any build state on the distribution id with no check of the current state or group;
		// returns 1 when the row exists and 0 otherwise.
		try {
			int result = 0;
			updateDistributionBuildState.setInt(1, nBuildState);
			updateDistributionBuildState.setInt(2, dno);
			result = updateDistributionBuildState.executeUpdate();
			return result;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(2860, "setDistributionBuildState():unable to set state for distribution " + dno, e);
		}
	}
	
	/**
	 * Updates a distribution category
	 *
	 * @param iGroupId    group id
	 * @param iDistno     distribution number
	 * @param iCategno    new category number
	 *
	 * @return            1 if succeeded
	 */
	public int updateDistributionCategory(int iGroupId, int iDistno,  int iCategno) 
		throws KernelDatabaseException
   {
   	// Assigns or clears a distribution's category within its group; a non-positive category number
   	// stores NULL, which the filtered list queries select when given category 0.
   	PreparedStatement prepStmtUpdateCategId = null;
   	try
      {
	      int iResult = 0;
         // Prepared per call and closed in finally, unlike the shared statements.
         prepStmtUpdateCategId = conn.prepareStatement( "UPDATE DISTRIBUTION SET D_CATEGORY=? WHERE D_ID=? AND D_GID=?" );
         prepStmtUpdateCategId.setQueryTimeout(iTimeout);
         if ( iCategno <= 0 )
         {
         	prepStmtUpdateCategId.setNull( 1, Types.INTEGER ); // non-positive indicates no category
			}
         else
         {
         	prepStmtUpdateCategId.setInt( 1, iCategno );
         }
         prepStmtUpdateCategId.setInt( 2, iDistno );
         prepStmtUpdateCategId.setInt( 3, iGroupId ); 
         iResult = prepStmtUpdateCategId.executeUpdate();
         return iResult;
      }
      catch( SQLException e )
      {
			setErrored( true );
         throw new KernelDatabaseException( 2861, 
             "updateDistributionCategory(): Unable to update distribution category " + iDistno, e );
      }
      finally
      {
      	if ( prepStmtUpdateCategId != null )
         {
         	try{ prepStmtUpdateCategId.close(); } catch ( java.sql.SQLException sqle ) {}
         }
      }
   }
   /** approve the given pending distribution
    *
    * @param distno                 distribution number
    * @param iGroupId               group id
    *
    * @return              		1 if successfully updated
    */
   public int approveDistribution(int distno, int iGroupId) 
     throws KernelDatabaseException 
   {
      // Moves a distribution from state 0 to state 1 within its group; returns 0 when it is not
      // pending, not in the group, or unknown.
      try {
         int result = 0;
         // Placeholder 1 is the new build state; the prepared SQL itself restricts the change to
         // rows currently in state 0.
         approveDistribution.setInt(1,1);
         approveDistribution.setInt(2,distno);
         approveDistribution.setInt(3,iGroupId);
         result =approveDistribution.executeUpdate();
         return result;
      } catch (SQLException e) {
         setErrored(true);
         throw new KernelDatabaseException
         (2865, 
          "approveDistribution():unable to approve distribution "+distno,
          e);
      }
   }   
   /**
    *  Count all distributions of the group pending approval. 
    *
    *  @param groupId  group id
    *
    *  @return count
    */
   public int getPendingDistributionCount( int groupId)
   throws KernelDatabaseException
   {
      // Returns the number of the group's distributions in state 0, or 0 when there are none.
      try {
         int count = 0;
         countPendingDistribution.setInt(1,groupId);
         ResultSet rs = countPendingDistribution.executeQuery();
         if (rs.next()) {
            count = rs.getInt(1);
         }
         return count;
      } catch (SQLException e) {
         setErrored(true);
         throw new KernelDatabaseException(2868, 
          "getPendingDistributionCount():unable to calculate for group "+groupId,
          e);
      }
   }

	/**
	 * Update the last queued count for a distribution
	 *
	 * @param dno          distribution id
	 * @param cnt          new queued count value
	 *
	 * @return             1 if success
	 */

	public int updateQueuedCount(int dno, int cnt) throws KernelDatabaseException { 
		// Adds cnt to the current queued count of the distribution; with a count of 100 and cnt 25
		// the new value is 125. Returns the rows changed.
		try {
			int result = 0;
			updateQueuedCount.setInt(1, cnt);
			updateQueuedCount.setInt(2, dno);
			result = updateQueuedCount.executeUpdate();
			return result;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException( 2870, "updateQueuedCount():unable to update queued count for distribution " + dno, e );
		}
	}

	/**
	 * Update the last queued id for a distribution
	 *
	 * @param dno          distribution id
	 * @param lid          new queued id value BLOB
	 *
	 * @return             1 if success
	 */

	public int updateLastQueuedID( int dno, Serializable lid) throws KernelDatabaseException { 
    // Serializes lid into D_LAST_QUEUED_ID; a null lid resets it to an empty BLOB, which reads
    // back as null.
    try {
      return storeBLOB("DISTRIBUTION","D_ID","D_LAST_QUEUED_ID",dno,lid);
    } catch (IOException e) {
			setErrored(true);
      throw new KernelDatabaseException( 2880, "updateLastQueuedID(): IO exception updating id for distribution "+ dno, e );
    } catch (SQLException e) {
			setErrored(true);
      throw new KernelDatabaseException( 2880, "updateLastQueuedID():unable to update last queued id for distribution " + dno, e );
    }
   }

	/**
	 * Delete the distribution of this group
	 *
	 * @param gno         group id
	 * @param dno         distribution id
	 *
	 * @return            1 if success, 0 if failure
	 *
	 */

	public int deleteDistribution( int gno, int dno ) throws KernelDatabaseException {
		// Soft delete within the group: the row moves to state 5 and stays in the table; returns 0
		// when no row matches the group and id.
		try	{
			int result = 0;
			deleteDistribution.setInt( 1, gno );
			deleteDistribution.setInt( 2, dno );
			result = deleteDistribution.executeUpdate();
			return result;
		} catch( SQLException e ) {
			setErrored( true );
			throw new KernelDatabaseException( 2830, "deleteDistribution():unable to delete distribution " + dno, e );
		}
	}

	/**
	 * Actually delete the distribution record and its redirects
	 *
	 * @param d_id        distribution id
	 *
	 * @return            1 if success
	 *
	 */

	public int trulyDeleteDistribution( int d_id ) throws KernelDatabaseException {
		// Deletes the distribution's redirects first and then the distribution row, in one
		// transaction; returns only the distribution rows deleted.
		try	{
			int result = 0;
			trulyDeleteDistribution.setInt( 1, d_id );
			deleteRedirects.setInt(1,d_id);
			deleteRedirects.executeUpdate();
			result = trulyDeleteDistribution.executeUpdate();
			return result;
		} catch( SQLException e ) {
			setErrored( true );
			throw new KernelDatabaseException( 2830, "trulyDeleteDistribution(): unable to delete distribution " + d_id, e );
		}
	}

	/**
	 * Save a new distribution
	 *
	 * @param name               distribution name
	 * @param start              starting date
	 * @param end                ending date
	 * @param priority           priority
	 * @param size_limit         application-specific size limit
	 * @param min_byte_rate      minimum byte rate
	 * @param max_byte_rate      maximum byte rate
	 * @param fc_gid             group id
	 * @param fc_priority        group priority
	 * @param interval_seconds   interval in seconds
	 * @param content_src        content source
	 * @param query              query stored with the distribution
	 * @param ds_id              datasource id to which to limit use to, 0 for none
	 * @param comments           informational on who created, why, on what
	 * @param label              short label
	 * @param alt_name           alternative name (as in a foreign system)
	 * @param cat_id             category id to associate to 
	 * @param defaultListID		  default delivery list ID.
	 */
	
   public Distribution saveDistribution(  String name,
											              int start_date,
											              Calendar start,
											              Calendar end,
											              int priority,
											              long size_limit,
											              int min_byte_rate,
											              int max_byte_rate,
											              int fc_gid,
										                	int fc_priority,
											              int interval_seconds,
											              Content content_src,
											              Query query,
                                                int ds_id,
                                                String comments,
											              boolean auth_flg,
                                                boolean unauth_flg,
											              String label,
											              String alt_name,
											              int cat_id,
											              int defaultListID)
	
		throws KernelDatabaseException
	{
		// Inserts a distribution under a new sequence id, binds every placeholder of the
		// positional insert, then serializes content and query into their BLOBs. The archive date
		// is derived from the end time and the group's archive delay, so fc_gid must name an
		// existing group. Returns the Distribution built from the arguments plus category and
		// default list.
		try {
			// add the current distribution
      int next = (new DistributionIdSequence(conn)).nextDistributionIdNumber();
			Distribution ret = new Distribution(next,
																		name, 
																		start_date, 
																		start, 
																		end, 
																		priority, 
																		size_limit, 
																		min_byte_rate, 
																		max_byte_rate, 
																		fc_gid, 
																		fc_priority, 
																		interval_seconds, 
																		content_src, 
																		query,
                                                ds_id,
                                                comments,
											              auth_flg,
                                                unauth_flg,
											              label,
											              alt_name);
			ret.setCategory(cat_id);
			ret.setDefaultListID(defaultListID);
			// for all those fields not accounted for, they are set
			// to a default value
			saveDistribution.setInt(1,next);
			JDBCUtils.setString(saveDistribution,2,name);
			saveDistribution.setInt(3,start_date);
			saveDistribution.setTimestamp(4,new Timestamp(start.getTime().getTime()));
			saveDistribution.setTimestamp(5,new Timestamp(end.getTime().getTime()));
			saveDistribution.setInt(6,priority);
			saveDistribution.setLong(7,size_limit);
			saveDistribution.setLong(8,0);
		  	saveDistribution.setLong(9,0);
			saveDistribution.setLong(10,0);
			saveDistribution.setLong(11,0);
			saveDistribution.setInt(12,min_byte_rate);
			saveDistribution.setInt(13,max_byte_rate);
			saveDistribution.setInt(14,fc_gid);
			saveDistribution.setInt(15,fc_priority);
			saveDistribution.setInt(16,interval_seconds);
			// Placeholder 17 is D_PARENT; an id of 0 is stored as NULL.
			if ( ds_id != 0 )
          saveDistribution.setInt(17,ds_id);
      else
          saveDistribution.setNull(17, java.sql.Types.INTEGER);
   
			JDBCUtils.setString(saveDistribution,18,comments);
			saveDistribution.setBoolean(19,auth_flg);
			saveDistribution.setBoolean(20,unauth_flg);
			JDBCUtils.setString(saveDistribution,21,label);
			JDBCUtils.setString(saveDistribution,22,alt_name);
			// The group's archive delay, in days, decides D_ARCHIVE_DATE and so when
			// getArchivableDistributions will pick this distribution up.
			Group grp = getGroup(fc_gid);
			int archive_delay = grp.getArchiveDelay();
			if (archive_delay <= 0) {
				saveDistribution.setNull(23,Types.TIMESTAMP);
			} else {
				// Days are converted to milliseconds in long arithmetic, so large delays do not
				// overflow: a delay of 7 days adds 604,800,000 ms to the end time. A delay of 0 or
				// less stores NULL, which never becomes archivable.
				long millisperday = 86400000;
				Timestamp thestamp =
					new Timestamp(end.getTime().getTime()+(archive_delay * millisperday));
				saveDistribution.setTimestamp(23, thestamp);
			}
			// set D_CATEGORY, non-positive implies no category ID
			if ( cat_id > 0 )
			{
				saveDistribution.setInt( 24, cat_id );
			}
			else
			{
				saveDistribution.setNull( 24, Types.INTEGER );
			}
			// Zero is a valid default list id and is stored; only negative values become NULL,
			// which the getDistribution methods turn back into -1.
			if ( defaultListID>= 0 )
			{
				saveDistribution.setInt( 25, defaultListID );
			}
			else
			{
				saveDistribution.setNull( 25, Types.INTEGER );
			}
			// The three BLOB columns are still empty here; D_LAST_QUEUED_ID stays empty and reads
			// back as null until updateLastQueuedID writes it.
			saveDistribution.executeUpdate();

			// Writes happen after the insert so the row exists for the SELECT ... FOR UPDATE
			// inside storeBLOB.
			storeBLOB("DISTRIBUTION","D_ID","D_CONTENT",next,content_src);
			storeBLOB("DISTRIBUTION","D_ID","D_QUERY",next,query);
			
			return ret;
		} catch (IOException e) {
			setErrored(true);
			throw new KernelDatabaseException( 2820, "saveDistribution(): IO error saving distribution for group "+fc_gid, e );
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException( 2820, "saveDistribution(): unable to save distribution for group "+fc_gid, e );
		}
	}

	/**
	 * Desc: 
	 * Retrieves a distribution from the database.
	 * Param: groupId 
	 * Param: distributionId
	 * Return: A Distribution object or null if the distribution doesn't exist. 
	 */
	public Distribution getDistribution(int groupId, int distributionId) 
        throws KernelDatabaseException {
        
        // Get information for this distribution:
        Distribution distribution = null;
        // Loads a distribution matched by group and id, reading the 27 columns by position;
        // columns 17 to 19 are deserialized from BLOBs. Returns null when no row matches.
        try {
            retrieveDistribution.setInt(1, groupId);
            retrieveDistribution.setInt(2, distributionId);
            ResultSet result = retrieveDistribution.executeQuery();
            try {
                if (result.next()) {
                    // NOTE: first column is 1 (not 0)
                    int id = result.getInt(1);
                    String name = result.getString(2);
                    int buildState = result.getInt(3);
            
                    // Grab and convert the Timestamps
                    Calendar startTime = Calendar.getInstance();
                    // Start and end come back as Timestamps and are wrapped into fresh Calendars
                    // in the default time zone.
                    startTime.setTime(result.getTimestamp(4));
                    Calendar endTime = Calendar.getInstance();
                    endTime.setTime(result.getTimestamp(5));
            
                    int priority = result.getInt(6);
                    long totalCount = result.getLong(7);
                    long totalErrorCount = result.getLong(8);
                    long contentErrorCount = result.getLong(9);
                    long queuedCount = result.getLong(10);
                    long sentCount = result.getLong(11);
                    int type = result.getInt(12);
                    int mode = result.getInt(13);
                    int state = result.getInt(14);
                    int rate = result.getInt(15);
                    int batchSize = result.getInt(16);
                    Serializable lastQueuedID =
                        (Serializable) blobToObject(result, 17);
                    Content content = (Content) blobToObject(result, 18);
                    Query query = (Query) blobToObject(result, 19);
            
                    int datasourceId = result.getInt(20);
                    String subject = result.getString(21);
                    boolean write = result.getBoolean(22);
                    boolean test = result.getBoolean(23);
                    String fromAddress = result.getString(24);
                    String replyTo = result.getString(25);
                    int category = result.getInt(26);
                    // wasNull refers to the column just read, 27 (D_DFLT_LIST), so a NULL default
                    // list becomes -1, the reverse of saveDistribution storing negatives as NULL.
                    int defaultListId = result.getInt(27);
                    if (result.wasNull()) {
                        defaultListId = -1;
                    }
                    distribution = new Distribution(id, name, buildState, 
                                                    startTime, endTime, 
                                                    priority, totalCount, 
                                                    type, mode, state, 
                                                    rate, batchSize,
                                                    content, query, 
                                                    datasourceId, subject, 
                                                    write, test, fromAddress, 
                                                    replyTo);
                    // The four counters are set after construction because the constructor takes
                    // only the total count.
                    distribution.setAddressErrorCount(totalErrorCount);
                    distribution.setContentErrorCount(contentErrorCount);
                    distribution.setQueuedCount(queuedCount);
                    distribution.setSentCount(sentCount);
                    distribution.setLastQueuedId(lastQueuedID);
                    distribution.setCategory(category);
                    distribution.setDefaultListID(defaultListId);
                }
            } finally {
                if (result != null) result.close();
            }
        } catch (IOException e) {
            setErrored(true);
            throw new KernelDatabaseException(
                                   2810,
                                   "getDistribution(): IO exception getting distribution " + distributionId,
                                   e);
        } catch (SQLException e) {
            setErrored(true);
            throw new KernelDatabaseException(
                                   2810,
                                   "getDistribution():unable to get distribution " + distributionId,
                                   e);
        }
        return distribution;
    }
	
	/** 
	 * Desc: 
	 * Retrieves a distribution from the database.
	 * Param: distributionId 
	 * Return: A Distribution object or null if the distribution doesn't exist. 
	 */	
	public Distribution getDistribution(int distributionId) 
        throws KernelDatabaseException {
        
        // Get information for this distribution:
        Distribution distribution = null;
        // Same column handling as the group-scoped overload, but the lookup is by distribution id
        // alone, across all groups.
        try {
            retrieveDistribution2.setInt(1, distributionId);
            ResultSet result = retrieveDistribution2.executeQuery();
            try {
                if (result.next()) {
                    // NOTE: first column is 1 (not 0)
                    int id = result.getInt(1);
                    String name = result.getString(2);
                    int buildState = result.getInt(3);
            
                    // Grab and convert the Timestamps
                    Calendar startTime = Calendar.getInstance();
                    startTime.setTime(result.getTimestamp(4));
                    Calendar endTime = Calendar.getInstance();
                    endTime.setTime(result.getTimestamp(5));
            
                    int priority = result.getInt(6);
                    long totalCount = result.getLong(7);
                    long totalErrorCount = result.getLong(8);
                    long contentErrorCount = result.getLong(9);
                    long queuedCount = result.getLong(10);
                    long sentCount = result.getLong(11);
                    int type = result.getInt(12);
                    int mode = result.getInt(13);
                    int state = result.getInt(14);
                    int rate = result.getInt(15);
                    int batchSize = result.getInt(16);
                    Serializable lastQueuedID =
                        (Serializable) blobToObject(result, 17);
                    Content content = (Content) blobToObject(result, 18);
                    Query query = (Query) blobToObject(result, 19);
            
                    int datasourceId = result.getInt(20);
                    String subject = result.getString(21);
                    boolean write = result.getBoolean(22);
                    boolean test = result.getBoolean(23);
                    String fromAddress = result.getString(24);
                    String replyTo = result.getString(25);
                    int category = result.getInt(26);
                    // Column 27 is D_DFLT_LIST; a NULL value becomes -1.
                    int defaultListId = result.getInt(27);
                    if (result.wasNull()) {
                        defaultListId = -1;
                    }
                    distribution = new Distribution(id, name, buildState, 
                                                    startTime, endTime, 
                                                    priority, totalCount, 
                                                    type, mode, state, 
                                                    rate, batchSize,
                                                    content, query, 
                                                    datasourceId, subject, 
                                                    write, test, fromAddress, 
                                                    replyTo);
                    distribution.setAddressErrorCount(totalErrorCount);
                    distribution.setContentErrorCount(contentErrorCount);
                    distribution.setQueuedCount(queuedCount);
                    distribution.setSentCount(sentCount);
                    distribution.setLastQueuedId(lastQueuedID);
                    distribution.setCategory(category);
                    distribution.setDefaultListID(defaultListId);
                }
            } finally {
                if (result != null) result.close();
            }
        } catch (IOException e) {
            setErrored(true);
            throw new KernelDatabaseException(
                                   2810,
                                   "getDistribution(): IO exception getting distribution " + distributionId,
                                   e);
        } catch (SQLException e) {
            setErrored(true);
            throw new KernelDatabaseException(
                                   2810,
                                   "getDistribution():unable to get distribution " + distributionId,
                                   e);
        }
        return distribution;
    }	
    
    /** 
     * Gets a list of all of the distributions of a group.
     *
	 * Param: groupId 
     * Return: An array of DistributionInfo object or null if there are no 
     * distributions in this group
     */	    
	public DistributionInfo [] getDistributionList(int groupId) 
        throws KernelDatabaseException {

        // Lists a group's distributions in id order, joined with USERS for the owner's username;
        // returns null when none.
        DistributionInfo [] distributionList = null;
        ResultSet result = null;
        try {
            Vector distributions = new Vector();
            
            retrieveDistributionList.setInt(1,groupId);
            result = retrieveDistributionList.executeQuery();
            
            while (result.next()) {
                // NOTE: first column is 1 (not 0)
                
                // Grab and convert Timestamp
                Calendar startTime = Calendar.getInstance();
                Calendar endTime = Calendar.getInstance();
                startTime.setTime(result.getTimestamp(5));
                endTime.setTime(result.getTimestamp(6));

                // Column 14 is D_DFLT_LIST in this query; its value, -1 when NULL, is what goes
                // into the constructor's category argument.
                int category = result.getInt(14);
                if (result.wasNull()) {
                    category = -1;
                }
                
                // The final false is passed for every row of this live-table query, while
                // getDistributionList_incArchived passes true for rows from the archive table.
                DistributionInfo dBean = 
                    new DistributionInfo(result.getInt(1), // ID
                                     result.getString(2), // Name
                                     result.getInt(3), // Build State
                                     result.getString(4), // Username
                                     startTime, endTime,
                                     result.getLong(7), // TotalCount
                                     result.getLong(8), // QueuedCount
                                     result.getLong(9), // SentCount
                                     result.getLong(10), // TotalErrCnt
                                     result.getLong(11), // ContentErrCnt
                                     result.getInt(12), // Type
                                     result.getInt(13), // Priority
                                     category, // Category
                                     false);
                                     
                distributions.addElement(dBean);
            }
            if (distributions.size() > 0) {
                // Convert the Vector to an array
                distributionList = 
                    new DistributionInfo[distributions.size()];
                distributions.copyInto(distributionList);
            }
        } catch (SQLException e) {
            setErrored(true);
            throw new KernelDatabaseException(
                                   2800,
                                   "getDistributionList():unable to get distribution list for group " + groupId,
                                   e);
        } finally {
            try {
                if (result != null) result.close();
            } catch (SQLException e) {
                // Failures when closing the ResultSet are ignored.
            }
        }
        return distributionList;
    }
    
    
    /** 
     * Gets a list of all of the distributions assigned to belong to a
     * particular datasource.
     *
	 * Param: groupId 
     * Param: datasourceId
     * Return: An array of DistributionInfo object or null if there are no 
     * distributions assigned to this datasource or if the passed in datasource
     * doesn't exist.
     */	    
	public DistributionInfo [] getDistributionList(int groupId,
                                                   int datasourceId)                                                
        throws KernelDatabaseException {

        // Same as the group list but also restricted to one data source through D_DSID; null when
        // none match or the data source has no distributions.
        DistributionInfo [] distributionList = null;
        ResultSet result = null;
        try {
            Vector distributions = new Vector();
            
            retrieveDatasourceDistributionList.setInt(1,groupId);
            retrieveDatasourceDistributionList.setInt(2,datasourceId);
            result = retrieveDatasourceDistributionList.executeQuery();
            
            while (result.next()) {
                // NOTE: first column is 1 (not 0)
                
                // Grab and convert Timestamp
                Calendar startTime = Calendar.getInstance();
                Calendar endTime = Calendar.getInstance();
                startTime.setTime(result.getTimestamp(5));
                endTime.setTime(result.getTimestamp(6));

                // Column 14 is D_DFLT_LIST, mapped to -1 when NULL before it is passed as the
                // category argument.
                int category = result.getInt(14);
                if (result.wasNull()) {
                    category = -1;
                }
                DistributionInfo dBean = 
                    new DistributionInfo(result.getInt(1), // ID
                                     result.getString(2), // Name
                                     result.getInt(3), // Build State
                                     result.getString(4), // Username
                                     startTime, endTime,
                                     result.getLong(7), // TotalCount
                                     result.getLong(8), // QueuedCount
                                     result.getLong(9), // SentCount
                                     result.getLong(10), // TotalErrCnt
                                     result.getLong(11), // ContentErrCnt
                                     result.getInt(12), // Type
                                     result.getInt(13), // Priority
                                     category, // Category
                                     false);

                distributions.addElement(dBean);
            }
            if (distributions.size() > 0) {
                // Convert the Vector to an array
                distributionList = 
                    new DistributionInfo[distributions.size()];
                distributions.copyInto(distributionList);
            }
        } catch (SQLException e) {
            setErrored(true);
            throw new KernelDatabaseException(
                                   2800,
                                   "getDatasourceDistributionList():unable to get distribution list for group " + groupId,
                                   e);
        } finally {
            try {
                if (result != null) result.close();
            } catch (SQLException e) {
                // Failures when closing the ResultSet are ignored.
            }
        }
        return distributionList;
    }
    
	/** 
	 * Desc: 
	 * Used to get an array of distributions that have a build state 
	 * in the passed in array. 
	 * 
	 * Param: buildStates
	 * Param: byUser - if true, the results are further filtered by user 
	 * Param: userId
	 * Param: groupId 
	 * Param: fromTime - includes any distributions that were sent or are to 
	 * be sent at or after this time.
	 * Param: toTime - includes any distributions that were sent or are to 
	 * be sent at or before this time.
	 * Param: categoryId - if greater than 0, only that category is selected;
	 *  if 0, only distributions without a category are selected; if
	 *  negative, the category is not considered.
	 * Return: An array of DistributionInfo objects or null if none match.
	 */	
    public DistributionInfo [] 
        getDistributionList(int [] buildStates,
                            boolean byUser,
                            int userId,
                            int groupId,
                            Calendar fromTime,
                            Calendar toTime,
                            int categoryId) 
        throws KernelDatabaseException {
        
        // Builds the SQL per call: the group, user, category and build-state filters are written
        // in as integers, and the optional time bounds become placeholders bound afterwards in the
        // same order. buildStates must hold at least one value so the IN list is not empty.
        DistributionInfo [] distributionList = null;
        PreparedStatement ppStmt = null;
        ResultSet result = null;
        try {
            Vector distributions = new Vector();
           
            // Build the statement:
            StringBuffer statement = new StringBuffer();
            
            // Common Portion:
            statement.append("SELECT D.D_ID,D.D_NAME,D.D_BUILD_STATE,U.U_USERNAME,");
            statement.append("D.D_START,D.D_END,D.D_TOTAL_CNT,D.D_QUEUED_CNT,");
            statement.append("D.D_SENT_CNT,D.D_ADDR_ERROR_CNT,D.D_CONTENT_ERROR_CNT,");
            statement.append("D_PRIORITY,D_CATEGORY, D_DFLT_LIST FROM DISTRIBUTION D,USERS U ");
            statement.append(
                    "WHERE D.D_UID = U.U_ID AND D.D_GID=" + groupId + " ");
            
            // If filtering by user:
            if (byUser) {
                // Only applied when byUser is true; otherwise userId is ignored.
                statement.append("AND D.D_UID=" + userId + " ");
            }
            // Category above 0 selects that category, exactly 0 selects rows without one, and a
            // negative value adds no condition.
            if (categoryId > 0) {
                statement.append("AND D.D_CATEGORY=" + categoryId + " ");
            } else if (categoryId == 0) {
                statement.append("AND D.D_CATEGORY IS NULL ");
            }
            
            statement.append("AND D.D_BUILD_STATE IN ("); 
            // Commas go between values: buildStates {1, 2} produces D.D_BUILD_STATE IN (1,2).
            for (int i=0; i<buildStates.length; i++) {
                if (i != 0) {
                    statement.append(",");
                }
                statement.append(String.valueOf(buildStates[i]));
            }
            statement.append(") ");
            
            // Add clauses for the time constraints (if present)
            if (fromTime != null || toTime != null) {
                statement.append("AND ");
                
                if (fromTime != null) {
                    statement.append("D.D_END >= ? ");
                }
                if (fromTime != null && toTime != null) {
                    statement.append("AND ");
                }
                if (toTime != null) {
                    statement.append("D.D_START <= ? ");
                }
            }
            
            statement.append("ORDER BY D.D_ID");                
            
            // Prepare the statement:
            ppStmt = conn.prepareStatement(statement.toString());
            ppStmt.setQueryTimeout(iTimeout);
            
            // Now set the parameters:            
            int parameterIndex = 1;
            if (fromTime != null) {
                ppStmt.setTimestamp(parameterIndex,
                                    new Timestamp(fromTime.getTime().getTime()));
                parameterIndex++;
            }
            if (toTime != null) {
                ppStmt.setTimestamp(parameterIndex,
                                    new Timestamp(toTime.getTime().getTime()));
            }
            
            result = ppStmt.executeQuery();
            
            while (result.next()) {
                // NOTE: first column is 1 (not 0)
                
                // Grab and convert Timestamp
                Calendar startTime = Calendar.getInstance();
                Calendar endTime = Calendar.getInstance();
                startTime.setTime(result.getTimestamp(5));
                endTime.setTime(result.getTimestamp(6));
                // Column 14 is D_DFLT_LIST; NULL becomes -1 before it is passed as the category
                // argument.
                int category = result.getInt(14);
                if (result.wasNull()) {
                    category = -1;
                }
                
                DistributionInfo dBean = 
                    new DistributionInfo(result.getInt(1), // ID
                                     result.getString(2), // Name
                                     result.getInt(3), // Build State
                                     result.getString(4), // Username
                                     startTime, endTime, 
                                     result.getLong(7), // TotalCount
                                     result.getLong(8), // QueuedCount
                                     result.getLong(9), // SentCount
                                     result.getLong(10), // TotalErrCnt
                                     result.getLong(11), // ContentErrCnt
                                     result.getInt(12), // Type
                                     result.getInt(13), // Priority
                                     category, // Category
                                     false);                                   
                distributions.addElement(dBean);
            }
            if (distributions.size() > 0) {
                // Convert the Vector to an array
                distributionList = 
                    new DistributionInfo[distributions.size()];
                distributions.copyInto(distributionList);
            }
        } catch (SQLException e) {
            setErrored(true);
            throw new KernelDatabaseException(
                                   2800,
                                   "getDistributionList(filtered):unable to get distribution list for group " + groupId,
                                   e);
        } finally {
            // The per-call statement is closed here along with its result set, since it is not one
            // of the shared statements.
            try {
                if (result != null) result.close();
                if (ppStmt != null) ppStmt.close();                
            } catch (SQLException e) {
                // Failures when closing the ResultSet or Statement are ignored.
            }
        }
        return distributionList;
    }
	
	/** 
	 * Desc: 
	 * Used to get an array of distributions that have the passed in 
	 * status. 
	 * 
	 * Param: status
	 * Return: An array of Distribution objects or null if none match.
	 */	
    public Distribution[] getDistributionsWithStatus(int status)
        throws KernelDatabaseException {
        
        // Loads full distributions in one build state across all groups, ordered by id; returns
        // null when none are in that state.
        Distribution [] distributionList = null;
        try {
            Vector distributions = new Vector();
            
            retrieveDistributionsWithStatus.setInt(1,status);
            ResultSet result = retrieveDistributionsWithStatus.executeQuery();
            try {
                while (result.next()) {
                    // NOTE: first column is 1 (not 0)   
                    int id = result.getInt(1);
                    String name = result.getString(2);
                    int buildState = result.getInt(3);
                    
                    // Grab and convert the Timestamps
                    Calendar startTime = Calendar.getInstance();
                    startTime.setTime(result.getTimestamp(4));
                    Calendar endTime = Calendar.getInstance();
                    endTime.setTime(result.getTimestamp(5));
                    
                    int priority = result.getInt(6);
                    long totalCount = result.getLong(7);
                    result.getLong(8);
                    long totalErrorCount = result.getLong(8);
                    long contentErrorCount = result.getLong(9);
                    long queuedCount = result.getLong(10);
                    long sentCount = result.getLong(11);
                    int type = result.getInt(12);
                    int mode = result.getInt(13);
                    int state = result.getInt(14);
                    int rate = result.getInt(15);
                    int batchSize = result.getInt(16);
                    Serializable lastQueuedID = 
                        (Serializable)blobToObject(result,17);
                    Content content =
                        (Content)blobToObject(result,18);
                    Query query =
                        (Query)blobToObject(result,19);
                    int datasourceId = result.getInt(20);
                    String subject = result.getString(21);
                    boolean write = result.getBoolean(22);
                    boolean test = result.getBoolean(23);
                    String fromAddress = result.getString(24);
                    String replyTo = result.getString(25);
                    // Column 26 is D_CATEGORY and 27 is D_DFLT_LIST; only the latter is mapped
                    // from NULL to -1.
                    int category = result.getInt(26);
                    int defaultListId = result.getInt(27);
                    if (result.wasNull()) {
                        defaultListId = -1;
                    }
                    Distribution dist = 
                        new Distribution(id, name, buildState, 
                                         startTime, endTime, 
                                         priority, totalCount, 
                                         type, mode, state, 
                                         rate, batchSize,
                                         content, query,
                                         datasourceId,
                                         subject, write, test,
                                         fromAddress, replyTo);
                    dist.setAddressErrorCount(totalErrorCount);
                    dist.setContentErrorCount(contentErrorCount);
                    dist.setQueuedCount(queuedCount);
                    dist.setSentCount(sentCount);
                    dist.setLastQueuedId(lastQueuedID);
                    dist.setCategory(category);
                    dist.setDefaultListID(defaultListId);
                    distributions.addElement(dist);
                }
            } finally {
                if (result != null) result.close();
            }
            if (distributions.size() > 0) {
                // Convert the Vector to an array
                distributionList = 
                    new Distribution[distributions.size()];
                distributions.copyInto(distributionList);
            }
        } catch (IOException e) {
            setErrored(true);
            throw new KernelDatabaseException(
                                   2800,
                                   "getDistributionsWithStatus(): IO exception getting distribution list for status " + status,
                                   e);
        } catch (SQLException e) {
            setErrored(true);
            throw new KernelDatabaseException(
                                   2800,
                                   "getDistributionsWithStatus(): unable to get distribution list for status " + status,
                                   e);
        }
        return distributionList;
    }

	//******************************************
	//*											
	//* METHOD: getDistributionList_incArchived
	//*		   DESCRIPTION: gets the whole
	//*		   distribution list, but archived
	//*		   distributions are gathered from
	//*		   a table titled DISTRIBUTION_ARCHIVE
	//*
	//******************************************
	public DistributionInfo[]
	getDistributionList_incArchived(int a_iBuildStatuses[], boolean a_bFilterByUser, int a_iUser, int a_iGroup, Calendar a_oEndAfter, Calendar a_oStartBefore, int a_iCategory) throws KernelDatabaseException {

		// Get the non-archived list
		DistributionInfo _oInitList[] = this.getDistributionList(a_iBuildStatuses, a_bFilterByUser, a_iUser, a_iGroup, a_oEndAfter, a_oStartBefore, a_iCategory);
		// Returns the filtered live list followed by archived distributions matching the same
		// filters from DISTRIBUTION_ARCHIVE. A null live list is replaced by an empty array so the
		// two can be joined, and the result is never null: with 3 live and 2 archived matches the
		// array holds 5, live ones first.
		if (_oInitList == null)
			_oInitList = new DistributionInfo[0];

		// Statement and results
		PreparedStatement _oQuery = null;
		ResultSet _oRS = null;
			
		// dynamic array of all the distributions
		Vector _oDists = new Vector();
		DistributionInfo _oDistInfo = null;
			
		StringBuffer _oQueryStr = new StringBuffer();
		// Same column order as the live list query, read from DA_ columns and joined to USERS
		// through DA_UID.
		_oQueryStr.append("SELECT DA.DA_ID,DA.DA_NAME,DA.DA_BUILD_STATE,U.U_USERNAME,");
		_oQueryStr.append("DA.DA_START,DA.DA_END,DA.DA_TOTAL_CNT,DA.DA_QUEUED_CNT,");
		_oQueryStr.append("DA.DA_SENT_CNT,DA.DA_ADDR_ERROR_CNT,DA.DA_CONTENT_ERROR_CNT,");
		_oQueryStr.append("DA.DA_PRIORITY,DA.DA_CATEGORY,DA.DA_DFLT_LIST FROM DISTRIBUTION_ARCHIVE DA,USERS U ");
			
		// Filter by group
		_oQueryStr.append("WHERE DA.DA_UID = U.U_ID AND DA.DA_GID=");
		_oQueryStr.append(a_iGroup).append(" ");
			
		// Apply user filter
		if (a_bFilterByUser) {
			_oQueryStr.append("AND DA.DA_UID=");
			_oQueryStr.append(a_iUser).append(" ");
		}
			
		// Optionally display by distribution category 
		if (a_iCategory > 0) {
			_oQueryStr.append("AND DA.DA_CATEGORY=");
			_oQueryStr.append(a_iCategory).append(" ");
		} else if (a_iCategory == 0) {
			_oQueryStr.append("AND DA.DA_CATEGORY IS NULL ");
		}
			
		// Filter by build status
		_oQueryStr.append("AND DA.DA_BUILD_STATE IN (");
		// buildStates must be non-empty here as well; {1, 4} yields DA.DA_BUILD_STATE IN (1,4).
		for (int i = 0; i < a_iBuildStatuses.length; i++) {
			if (i != 0)
				_oQueryStr.append(",");
			_oQueryStr.append(String.valueOf(a_iBuildStatuses[i]));
		}
		// End of build statuses
		_oQueryStr.append(") ");
			
		// Same overlap test as the live query: the archived distribution must end at or after
		// a_oEndAfter and start at or before a_oStartBefore.
		if (a_oEndAfter != null || a_oStartBefore != null) {
			_oQueryStr.append("AND ");
			// Ending on or after the given date
			if (a_oEndAfter != null) {
				_oQueryStr.append("DA.DA_END >= ? ");
			}
			// Both bounds given
			if (a_oEndAfter != null && a_oStartBefore != null) {
				_oQueryStr.append("AND ");
			}
			// Starting on or before the given date
			if (a_oStartBefore != null) {
				_oQueryStr.append("DA.DA_START <= ? ");
			}
		}
			
		// Order by ID
		_oQueryStr.append("ORDER BY DA.DA_ID");
			
		try {
			// Placeholders are numbered in the order the clauses were appended, so the end bound
			// is always first when present.
			int _iInd = 1;

			// Initialize the query
			_oQuery = conn.prepareStatement(_oQueryStr.toString());
			
			_oQuery.setQueryTimeout(iTimeout);
			
			// Insert all the date values
			if (a_oEndAfter != null) {
				_oQuery.setTimestamp(_iInd, 
						new Timestamp(a_oEndAfter.getTime().getTime()));
				_iInd++;
				
			}
			
			if (a_oStartBefore != null) {
				_oQuery.setTimestamp(_iInd, 
						new Timestamp(a_oStartBefore.getTime().getTime()));
			}
			
			// And finally execute the damn thing!
			_oRS = _oQuery.executeQuery();

			// Loop through the whole 9 yards
			while (_oRS.next()) {
			

				// Creates its calendar objects from timestamps
				Calendar _oStart = Calendar.getInstance(),
				_oEnd = Calendar.getInstance();
				_oStart.setTime(_oRS.getTimestamp(5));
				_oEnd.setTime(_oRS.getTimestamp(6));

				// Get the default list, -1 when not set
				int _iDefaultList = _oRS.getInt(14);
				if (_oRS.wasNull()) {
					_iDefaultList = -1;
				}

				// Create the distribution info object
				_oDistInfo = new DistributionInfo(_oRS.getInt(1),
						_oRS.getString(2),
						_oRS.getInt(3),
						_oRS.getString(4),
						_oStart,
						_oEnd,
						_oRS.getLong(7),
						_oRS.getLong(8),
						_oRS.getLong(9),
						_oRS.getLong(10),
						_oRS.getLong(11),
						_oRS.getInt(12), 
						_oRS.getInt(13),
						_iDefaultList,
						true);
			
				// Add it to the list
				_oDists.addElement(_oDistInfo);
			}
			
			// Convert to normal array
			DistributionInfo _oArchiveInfos[] = null;
			// An empty archive result becomes a zero-length array so the arraycopy below needs no
			// null check.
			if (_oDists.size() > 0) {
				_oArchiveInfos = new DistributionInfo[_oDists.size()];
				_oDists.copyInto(_oArchiveInfos);
			} else {
				// Return an empty array is no info
				_oArchiveInfos = new DistributionInfo[0];
			}
			
			// Combine both lists into one list
			DistributionInfo _oFinalList[] =
				new DistributionInfo[_oInitList.length + _oArchiveInfos.length];
			// Live entries first, then archived ones, each block keeping its own id order.
			System.arraycopy(_oInitList, 0, _oFinalList, 0, _oInitList.length);
			if (_oArchiveInfos.length > 0) {
				System.arraycopy(_oArchiveInfos, 0, _oFinalList, _oInitList.length,
					_oArchiveInfos.length);
			}
			
			return _oFinalList;
		} catch (SQLException _oExcep) {
			setErrored(true);
			throw new KernelDatabaseException(
					2800,
					"getDistributionList_IncArchived(filtered):" +
					"unable to get distribution list for group " +
					a_iGroup, _oExcep);
		} finally {
			try {
				if (_oRS != null) _oRS.close();
				if (_oQuery != null) _oQuery.close();
			}  catch (SQLException _oExcep) { }
		}
	}

	
	//*************************************
	//*										
	//* METHOD: getPurgableDistributions
	//*		   DESCRIPTION: gets the ids of
	//*		   archived distributions whose
	//*		   group purge delay has passed
	//*
	//*************************************
	public int[]
	getPurgableDistributions() throws KernelDatabaseException {
	
		// Purgable ID vector
		Vector _oIds = new Vector();
		
		// statement object
		Statement _oQuery = null;
		
		// Returns the ids of archived distributions whose archive date plus their group's purge
		// delay has passed; null when none qualify. All archive rows are read into holders first,
		// and the group lookups run afterwards.
		int i;
		int _iDistID, _iGroupID;
		Calendar _oArchiveDate;

		try {

			_oQuery = conn.createStatement();
			
			_oQuery.setQueryTimeout(iTimeout);
			
			// Read from the distribution archive table
			ResultSet _oRS = _oQuery.executeQuery(
					"SELECT DA_ID,DA_GID,DA_ARCHIVE_DATE FROM DISTRIBUTION_ARCHIVE");

			Vector _oPurgeInfos = new Vector();
			// Each row is copied into a holder so the group lookups below use a separate prepared
			// statement and do not interleave with this result set.
			while (_oRS.next()) {
			
				// Get the info, from the distribution
				_iDistID = _oRS.getInt(1);
				_iGroupID = _oRS.getInt(2);
				
				_oArchiveDate = Calendar.getInstance();
				_oArchiveDate.setTime(_oRS.getTimestamp(3));
				
				_oPurgeInfos.addElement(new PurgeInfoHolder(_iDistID, _iGroupID,
							_oArchiveDate));
			}

			for (i = 0; i < _oPurgeInfos.size(); i++) {
			
				PurgeInfoHolder _oHolder = (PurgeInfoHolder)_oPurgeInfos.elementAt(i);
			
				// Get the purge delay date
				Group _oGroup = getGroup(_oHolder.getGroupID());
				if (_oGroup == null) {
					continue;
				}
			
				_oArchiveDate = _oHolder.getArchiveDate();
				
				// The purge delay is added in days to the stored archive date: a delay of 30 makes
				// the distribution purgeable once the current time is after the archive date plus
				// 30 days.
				_oArchiveDate.add(Calendar.DATE, _oGroup.getPurgeDelay());
			
				// Purge distribution
				if (Calendar.getInstance(TimeZone.getDefault()).after(_oArchiveDate)) {
					_oIds.addElement(new Integer(_oHolder.getDistributionID()));
				}
			}
			
			// Create the id array
			int _IDs[] = null;
			// No purgeable ids leaves the array null rather than empty.
			if (_oIds.size() > 0) {
				_IDs = new int[_oIds.size()];
				for (int j = 0; j < _oIds.size(); j++) {
					_IDs[j] = ((Integer)_oIds.elementAt(j)).intValue();
				}
			}
			
			// Boom
			return _IDs;
		} catch (SQLException _oExcep) {
			setErrored(true);
			throw new KernelDatabaseException(2864,
					"getPurgableDistributions(): unable to get purgable distributions",
					_oExcep);
		} finally {
			if (_oQuery != null) {
				try {
					_oQuery.close();
				} catch (Exception _oIgnore) {
				}
			}
			
		}
	}

	//*************************************************************
	//*																	
	//* METHOD: getArchivableDistribution							 
	//*																	
	//* DESCRIPTION: Gets all distributions that can be archived.
	//*																	
	//*************************************************************
	public Distribution[]
	getArchivableDistributions() throws KernelDatabaseException {
	
		// List of useable items
		Vector _oDistributions = new Vector();
		
		// Loads every distribution whose archive date has passed, ordered by priority, whatever
		// its build state. Each row's 25 columns are read by position with a counter,
		// deserializing columns 17 to 19, and passed to the twenty-argument Distribution
		// constructor in that order; returns null when none are archivable.
		int _iID, _iBuildState, _iPriority;
		int _iScheduleID, _iStatus, _iDataSourceID;
		int _iCategory, _iOwnerID;
		int _iSourceDistributionID;
		String _sName, _sOwnerName, _sEmailComment, _oConnectedDistributions;
		long _lAddressErrorCount, _lContentErrorCount, _lQueuedCount, _lSentCount, _lTotalCount;
		boolean _bIsActive, _bIsArchived;

		Calendar _oStartTime, _oEndTime;
		
		Serializable _oQueuedRange;
		
		Content _oContent;
		Query _oQuery;
		Distribution _oDistribution = null;
		
		// Field counter
		int i = 1;

		try {
			// The counter i starts at 1 and is advanced by each read, so the order of reads below
			// must match the SELECT column order exactly.
			ResultSet _oRS = retrieveArchivableDistributions.executeQuery();
			try {
				// Read each distribution row
				while (_oRS.next()) {
				
					_iID = _oRS.getInt(i++);
					_sName = _oRS.getString(i++);
					_iBuildState = _oRS.getInt(i++);
					
					_oStartTime = Calendar.getInstance();
					_oStartTime.setTime(_oRS.getTimestamp(i++));
					_oEndTime = Calendar.getInstance();
					_oEndTime.setTime(_oRS.getTimestamp(i++));
					
					_iPriority = _oRS.getInt(i++);
					
					_lTotalCount = _oRS.getLong(i++);
					_lAddressErrorCount = _oRS.getLong(i++);
					_lContentErrorCount = _oRS.getLong(i++);
					_lQueuedCount = _oRS.getLong(i++);
					_lSentCount = _oRS.getLong(i++);
					_iCategory = _oRS.getInt(i++);
					_iDataSourceID = _oRS.getInt(i++);
					_iScheduleID = _oRS.getInt(i++);
					_iSourceDistributionID = _oRS.getInt(i++);
					_iStatus = _oRS.getInt(i++);
					
					// Load from blob
					_oQueuedRange = (Serializable)blobToObject(_oRS, i++);
					_oContent = (Content)blobToObject(_oRS, i++);
					_oQuery = (Query)blobToObject(_oRS, i++);

					_iOwnerID = _oRS.getInt(i++);
					_sOwnerName = _oRS.getString(i++);
					_bIsActive = _oRS.getBoolean(i++);
					_bIsArchived = _oRS.getBoolean(i++);
					
					_sEmailComment = _oRS.getString(i++);
					_oConnectedDistributions = _oRS.getString(i++);
					
					_oDistribution = new Distribution(_iID, _sName,
						_iBuildState, _oStartTime, _oEndTime, _iPriority,
						_lTotalCount, _iCategory, _iDataSourceID, _iScheduleID,
						_iSourceDistributionID, _iStatus,
						_oContent, _oQuery,  _iOwnerID, _sOwnerName,
						_bIsActive, _bIsArchived, _sEmailComment, _oConnectedDistributions);
					
					_oDistribution.setAddressErrorCount(_lAddressErrorCount);
					_oDistribution.setContentErrorCount(_lContentErrorCount);
					_oDistribution.setQueuedCount(_lQueuedCount);
					_oDistribution.setSentCount(_lSentCount);
					_oDistribution.setLastQueuedId(_oQueuedRange);
					_oDistributions.addElement(_oDistribution);
					// Resetting the counter is required: after a row i stands at 26, and without
					// the reset the next row would start reading past the 25 selected columns.
					i = 1;
				}
			} finally {
				// Make sure we close the record set
				if (_oRS != null) _oRS.close();
			}
			
			//Convert to array of distributions
			Distribution _oDistributions_array[] = null;
			if (_oDistributions.size() > 0) {
				_oDistributions_array = new Distribution[_oDistributions.size()];
				
				_oDistributions.copyInto(_oDistributions_array);
			}
			
			return _oDistributions_array;
		} catch (IOException _oException) {
			setErrored(true);
			throw new KernelDatabaseException(2842,"getArchivableDistributions(): IO exception getting " +
			"archivable distributions", _oException);
		} catch (SQLException _oException) {
			setErrored(true);
			throw new KernelDatabaseException(2842,"getArchivableDistributions(): unable to get " +
			"archivable distributions",_oException);
		}
	}
	
	//*****************************************
	//*											
	//* METHOD: getDeletedDistributions
	//*		   DESCRIPTION: gets deleted
	//*		   distributions and returns
	//*		   their ids
	//*
	//*****************************************
	public int[]
	getDeletedDistributions() throws KernelDatabaseException {
		
		// Returns the ids of distributions in state 5, the soft-deleted state set by
		// deleteDistribution. When there are none the array is empty, not null, unlike most list
		// methods here.
		Vector _oDists = new Vector();
		Statement _oQuery = null;
		try {
				
			_oQuery = conn.createStatement();
			
			_oQuery.setQueryTimeout(iTimeout);
		
			StringBuffer _oSQL = new StringBuffer();
		
			_oSQL.append("SELECT D_ID FROM DISTRIBUTION");
			// Builds SELECT D_ID FROM DISTRIBUTION WHERE D_BUILD_STATE=5.
			_oSQL.append(" WHERE D_BUILD_STATE=").append(5);
		
			ResultSet _oRS = _oQuery.executeQuery(_oSQL.toString());
			while (_oRS.next())
				_oDists.addElement(new Integer(_oRS.getInt(1)));
		
			// Int array method
			int _oDeletedIDs[] = new int[_oDists.size()];
			for (int i = 0; i < _oDeletedIDs.length; i++) {
				_oDeletedIDs[i] = ((Integer)_oDists.elementAt(i)).intValue();
			}
			
			return _oDeletedIDs;
		} catch (SQLException _oExcep) {
			throw new KernelDatabaseException(2800,
					"getDeletedDistrubutions():unable to get deleted distribution list",
					_oExcep);
		} finally {
			if (_oQuery != null) {
				try {
					_oQuery.close();
				} catch (SQLException _oIgnore) { }
			}
		}
	}
	
	//*****************************************************************
	//*																	
	//* METHOD: getBuildableDistributions						 
	//*																	
	//* DESCRIPTION: Gets all distributions that need to be built.
	//*																	
	//*****************************************************************
	public Distribution[]
	getBuildableDistributions() throws KernelDatabaseException {
	
		// List of useable items
		Vector _oDistributions = new Vector();
		
		// Loads the distributions the build step should work on: inside their start and end window
		// and in state 1 or 2, ordered by priority. Columns are read by position with the same
		// 25-column layout and counter as getArchivableDistributions; null when none.
		int _iID, _iBuildState, _iPriority;
		int _iScheduleID, _iStatus, _iDataSourceID;
		int _iCategory, _iOwnerID;
		int _iSourceDistributionID;
		String _sName, _sOwnerName, _sEmailComment, _oConnectedDistributions;
		long _lAddressErrorCount, _lContentErrorCount, _lQueuedCount, _lSentCount, _lTotalCount;
		boolean _bIsActive, _bIsArchived;

		Calendar _oStartTime, _oEndTime;
		
		Serializable _oQueuedRange;
		
		Content _oContent;
		Query _oQuery;
		Distribution _oDistribution = null;
		
		// Field counter
		int i = 1;

		try {
			// Every column read below advances i, so reads must stay in the same order as the
			// SELECT list.
			ResultSet _oRS = retrieveBuildableDistributions.executeQuery();
			try {
				// Read each distribution row
				while (_oRS.next()) {
				
					_iID = _oRS.getInt(i++);
					_sName = _oRS.getString(i++);
					_iBuildState = _oRS.getInt(i++);
					
					_oStartTime = Calendar.getInstance();
					_oStartTime.setTime(_oRS.getTimestamp(i++));
					_oEndTime = Calendar.getInstance();
					_oEndTime.setTime(_oRS.getTimestamp(i++));
					
					_iPriority = _oRS.getInt(i++);
					
					_lTotalCount = _oRS.getLong(i++);
					_lAddressErrorCount = _oRS.getLong(i++);
					_lContentErrorCount = _oRS.getLong(i++);
					_lQueuedCount = _oRS.getLong(i++);
					_lSentCount = _oRS.getLong(i++);
					_iCategory = _oRS.getInt(i++);
					_iDataSourceID = _oRS.getInt(i++);
					_iScheduleID = _oRS.getInt(i++);
					_iSourceDistributionID = _oRS.getInt(i++);
					_iStatus = _oRS.getInt(i++);
					
					// Load from blob
					_oQueuedRange = (Serializable)blobToObject(_oRS, i++);
					_oContent = (Content)blobToObject(_oRS, i++);
					_oQuery = (Query)blobToObject(_oRS, i++);
					
					_iOwnerID = _oRS.getInt(i++);
					_sOwnerName = _oRS.getString(i++);
					_bIsActive = _oRS.getBoolean(i++);
					_bIsArchived = _oRS.getBoolean(i++);
					
					_sEmailComment = _oRS.getString(i++);
					_oConnectedDistributions = _oRS.getString(i++);
					
					_oDistribution = new Distribution(_iID, _sName,
				  		_iBuildState, _oStartTime, _oEndTime, _iPriority,
				  		_lTotalCount, _iCategory, _iDataSourceID, _iScheduleID,
				  		_iSourceDistributionID, _iStatus,
				  		_oContent, _oQuery, _iOwnerID, _sOwnerName, 
						_bIsActive, _bIsArchived, _sEmailComment, _oConnectedDistributions);
				  		
					_oDistribution.setAddressErrorCount(_lAddressErrorCount);
					_oDistribution.setContentErrorCount(_lContentErrorCount);
					_oDistribution.setQueuedCount(_lQueuedCount);
					_oDistribution.setSentCount(_lSentCount);
					_oDistribution.setLastQueuedId(_oQueuedRange);
					_oDistributions.addElement(_oDistribution);
					// Reset for the next row; without it reading would start at column 26.
					i = 1;
				}
			} finally {
				// Make sure we close the record set
				if (_oRS != null) _oRS.close();
			}
			
			//Convert to array of distributions
			Distribution _oDistributions_array[] = null;
			if (_oDistributions.size() > 0) {
				_oDistributions_array = new Distribution[_oDistributions.size()];
				
				_oDistributions.copyInto(_oDistributions_array);
			}
			
			return _oDistributions_array;
		} catch (IOException _oException) {
			setErrored(true);
			throw new KernelDatabaseException(2840,
			"getBuildableDistributions(): IO exception getting " +
			"buildable distributions", _oException);
		} catch (SQLException _oException) {
			setErrored(true);
			throw new KernelDatabaseException(2840,
			"getBuildableDistributions(): unable to get " +
			"buildable distributions",_oException);
		}
	}
	
	
	//*********************************************
	//*											
	//* METHOD: recordSuccessfulDeliveries
	//*		   DESCRIPTION: records distributions
	//*		   for successful delivery
	//*
	//*********************************************
	public int
	recordSuccessfulDeliveries(int a_iDistributionID, long a_lSuccessCount)
		throws KernelDatabaseException {
		
		// With D_SENT_CNT 10 and D_QUEUED_CNT 5, a success count of 3 leaves them at 13 and 2.
		// Returns the rows changed, 0 for an unknown distribution.
		try {
			// The success count is bound to both of the first two placeholders and the
			// distribution ID to the third. The order must match the prepared SQL.
			recordSuccessfulDeliveries.setLong(1, a_lSuccessCount);
			
			recordSuccessfulDeliveries.setLong(2, a_lSuccessCount);
			
			// And the distribution ID
			recordSuccessfulDeliveries.setInt(3, a_iDistributionID);
			
			// What did we change?
			return recordSuccessfulDeliveries.executeUpdate();
		} catch (SQLException _oExcep) {
			setErrored(true);
			throw new KernelDatabaseException(2900,
					"recordSuccessfulDeliveries(): unable to record successful deliveries",
					_oExcep);
		}
	}
	
	//*************************************
	//*										
	//* METHOD: recordFailedDelivery
	//*		   DESCRIPTION: records a failed
	//*		   delivery for a distribution
	//*
	//*************************************
	public int
	recordFailedDelivery(int a_iDistribution) throws KernelDatabaseException {
		// Takes one message off the queued count and adds one address error; returns 0 when the id
		// does not exist.
		try {
			recordFailedDelivery.setInt(1, a_iDistribution);
			
			return recordFailedDelivery.executeUpdate();
		} catch (SQLException _oExcep) {
			setErrored(true);
			throw new KernelDatabaseException(2910,
					"recordFailedDelivery(): unable to record failed delivery",
					_oExcep);
		}
	}
	
	//*********************************************
	//*											
	//* METHOD: recordForResendDelivery
	//*		   DESCRIPTION: records a delivery
	//*		   to be resent
	//*
	//*********************************************
	public int
	recordForResendDelivery(int a_iDistributionID) throws KernelDatabaseException {
		
		// Moves one message from sent back to queued; returns the rows changed.
		try {
			// Set the distribution ID
			recordResendDelivery.setInt(1, a_iDistributionID);
			
			// What did we do?
			return recordResendDelivery.executeUpdate();
		} catch (SQLException _oExcep) {
			setErrored(true);
			throw new KernelDatabaseException(2920,
					"recordForResendDelivery(): unable to record " +
					"resend delivery", _oExcep);
		}
	}
	
	//*************************************
	//*										
	//* METHOD: recordForBouncedDelivery
	//*		   DESCRIPTION: records a bounced
	//*		   delivery
	//*
	//*************************************
	public int
	recordForBouncedDelivery(int a_iDistributionID) throws KernelDatabaseException {
		// Moves one message from sent to the address-error count; returns the rows changed.
		try {
			//set distributionID
			recordBouncedDelivery.setInt(1, a_iDistributionID);
			
			return recordBouncedDelivery.executeUpdate();
		} catch (SQLException _oExcep) {
			setErrored(true);
			throw new KernelDatabaseException(2930, "recordForBouncedDelivery(): unable to " +
			"record bounced delivery", _oExcep);
		}
	}
	
	//******************************************************
	//*											
	//* METHOD: recordContentError
	//*		   DESCRIPTION: records a content error
	//*
	//******************************************************
	public int
	recordContentError(int a_iDistributionID) throws KernelDatabaseException {
	
		// Adds one to the content-error count only; the queued and sent counts are unchanged.
		try {
			// Set the ID
			recordContentError.setInt(1, a_iDistributionID);
			
			// Update
			return recordContentError.executeUpdate();
		} catch (SQLException _oException) {
			setErrored(true);
			throw new KernelDatabaseException(2931,
				"recordContentError(): unable to record content error", _oException);
		}
	}
	
	//********************************************
	//*											
	//* METHOD: getRedirect
	//*		   DESCRIPTION: returns the redirect
	//*		   URL for an id, or null
	//*
	//********************************************
	public String
	getRedirect(int a_iRedirectID) throws KernelDatabaseException {
		
		// Returns the target URL for a redirect id, or null when no redirect has that id.
		ResultSet _oRS = null;
		String _sURL = null;
		try {
			retrieveRedirectURL.setInt(1, a_iRedirectID);
			
			_oRS = retrieveRedirectURL.executeQuery();
			if (_oRS.next()) {
				_sURL = _oRS.getString(1);
			}
		} catch (SQLException _oExcep) {
			setErrored(true);
			throw new KernelDatabaseException(2940,
					"getRedirect(): unable to retrieve redirect URL", _oExcep);
		} finally {
			try {
				if (_oRS != null) _oRS.close();
			} catch (SQLException _oExcep) {	}
		}
		return _sURL;
	}
		
	
	//***************************************
	//*										
	//* METHOD: getDataSourceRedirects
	//*		   DESCRIPTION: returns the redirects
	//*		   of a data source for a group,
	//*		   or null when there are none
	//*
	//***************************************
	public RedirectInfo[]
	getDataSourceRedirects(int a_iDataSourceID, int a_iGroupID) throws KernelDatabaseException {
		
		// Returns every redirect of the data source's distributions in the group, or null when
		// there are none; the result set is closed before the array is built.
		ResultSet _oRS = null;
		RedirectInfo _oInfos[] = null;
		Vector _oRedInfos = new Vector();
		try {
			retrieveDataSourceRedirects.setInt(1, a_iDataSourceID);
			retrieveDataSourceRedirects.setInt(2, a_iGroupID);

			_oRS = retrieveDataSourceRedirects.executeQuery();
			while (_oRS.next()) {
				_oRedInfos.addElement(new RedirectInfo(_oRS.getInt(1), _oRS.getInt(2),
						_oRS.getInt(3), _oRS.getString(4), _oRS.getString(5),
						_oRS.getLong(6), _oRS.getString(7)));
			}
		} catch (SQLException _oExcep) {
			setErrored(true);
			throw new KernelDatabaseException(2940, 
					"getDataSourceRedirects(): unable to retrieve redirects",
					_oExcep);
		} finally {
			try {
				if (_oRS != null) _oRS.close();
			} catch (SQLException _oExcep) { }
		}
		
		// Make sure we have a result
		if (_oRedInfos.size() == 0)
			return null;
			
		// Convert to array
		_oInfos = new RedirectInfo[_oRedInfos.size()];
		_oRedInfos.copyInto(_oInfos);
			
		return _oInfos;
	}

/**
 * Returns 0 when no row matches redirectId.
 */
public int getRedirectDistribution(int redirectId) throws KernelDatabaseException
{
	// Returns the distribution id that owns the redirect; 0 also means no row matched.
	ResultSet rs = null;
	int distId = 0;
	
	try
	{
		retrieveRedirectDistribution.setInt(1, redirectId);
		rs = retrieveRedirectDistribution.executeQuery();
		if (rs.next())
		{
			distId = rs.getInt(1);
		}
	}
	catch (SQLException e)
	{
		setErrored(true);
		throw new KernelDatabaseException(2940,
			"getRedirectDistribution(): unable to retrieve redirect distribution", e);		
	}
	finally
	{
		try
		{
			if (rs != null)
				rs.close();
		}
		catch (SQLException e)
		{
			;		// Ignore exception
		}
	}
	
	return distId;
}				
/**
 * Lists the redirects of one distribution within a group in RD_ID order, or null when there are
 * none.
 */
public RedirectInfo[] getRedirectInfo(int distributionId, int groupId) throws KernelDatabaseException 
{
	ResultSet rs = null;
	Vector redirectInfo = new Vector();
	
	try
	{
		// Extract all redirect info
		retrieveRedirectInfo.setInt(1, distributionId);	
		retrieveRedirectInfo.setInt(2, groupId);
		rs = retrieveRedirectInfo.executeQuery();
		while (rs.next())
		{
			int id = rs.getInt(1);
			int did = rs.getInt(2);
			int gid = rs.getInt(3);
			String name = rs.getString(4);
			String url = rs.getString(5);
			long clicks = rs.getLong(6);
			String ctype = rs.getString(7);
			redirectInfo.addElement(new RedirectInfo(id, did, gid, name, url, clicks, ctype));
		}
	}
	catch (SQLException e)
	{	
		setErrored(true);
		throw new KernelDatabaseException(2940,
			"getRedirectCounts(): unable to retrieve redirects", e);
	}
	finally
	{
		try
		{
			if (rs != null)
				rs.close();	
		}
		catch (SQLException e)
		{
			;	// Ignore exception
		}
	}
	
	if (redirectInfo.size() == 0)
		return null;
	else
	{
		RedirectInfo[] redirects = new RedirectInfo[redirectInfo.size()];
		redirectInfo.copyInto(redirects);
		return redirects;
	}

}			
/**
 * Inserts a redirect under a new sequence id with a click count of 0 and returns that id, which
 * the redirect URL lookups and click counting use as their key.
 */
public int saveRedirect(int distributionId, int groupId, String name, String redirectURL, String redirectType) throws KernelDatabaseException
{
	int redirectId = 0; 
	
	try
	{
		RedirectIdSequence idSequence = new RedirectIdSequence(conn);
		redirectId = idSequence.nextVal();
		
		saveRedirect.setInt(1, redirectId);
		saveRedirect.setInt(2, distributionId);
		saveRedirect.setInt(3, groupId);
		JDBCUtils.setString(saveRedirect, 4, name);
		JDBCUtils.setString(saveRedirect, 5, redirectURL);
		JDBCUtils.setString(saveRedirect, 6, redirectType);
		saveRedirect.executeUpdate();
	}
	catch (SQLException e)
	{	
		setErrored(true);
		throw new KernelDatabaseException(2960,
			"saveRedirect(): unable to save redirect for distribution " +distributionId, e);
	}
	
	return redirectId;
	
}

/**
 * Rewrites the distribution's content BLOB keyed by D_ID alone; returns 1 after a write, 0 when no
 * row exists, or the reset count when distContent is null.
 */
public int updateDistributionContent(int distributionId, Content distContent) 
	throws KernelDatabaseException
{
	int rows = 0;
	
	try
	{
		rows = storeBLOB("DISTRIBUTION", "D_ID", "D_CONTENT", distributionId, distContent);
	}
	catch (IOException e)
	{	
		setErrored(true);
		throw new KernelDatabaseException(
			2950, 
			"updateDistributionContent(): IO exception updated distribution "+distributionId+" content",
			e);
	}
	catch (SQLException e)
	{	
		setErrored(true);
		throw new KernelDatabaseException(
			2950, 
			"updateDistributionContent(): unable to update distribution "+distributionId+" content",
			e);
	}
	
	return rows;
}
/**
 * Adds one click to the redirect and returns the rows changed, 0 for an unknown id.
 */
public int incrementClickthru(int redirectId) throws KernelDatabaseException
{
	int rows = 0;

	try
	{
		incrementClickthru.setInt(1, redirectId);
		rows = incrementClickthru.executeUpdate();
	}
	catch (SQLException e)
	{	
		setErrored(true);
		throw new KernelDatabaseException(
			2970, 
			"updateClickthru(): unable to update redirect "+redirectId, e);
	}
		
	return rows;
}

/**
 * Copies one distribution row into DISTRIBUTION_ARCHIVE with an archive time and the supplied
 * opened, opt-in and opt-out counts; the live row is left in place. Returns the rows inserted, 0
 * when the id does not exist.
 */
public int moveDistributionToArchive(int distributionId, 
		long openedCount, long optInCount, long optOutCount) throws KernelDatabaseException
{
	Statement stmt = null;
	int rows = 0;

	try
	{
		stmt = conn.createStatement();
		stmt.setQueryTimeout(iTimeout);
		StringBuffer archiveQuery = new StringBuffer();
		// The INSERT names no target columns, so the SELECT list must follow
		// DISTRIBUTION_ARCHIVE's column order exactly. That includes SYSDATE, then openedCount,
		// then the opt-in and opt-out counts.
		archiveQuery.append("INSERT INTO DISTRIBUTION_ARCHIVE (");
		// The counts are written into the SQL as literals: opened 120, opt-in 4 and opt-out 1 for
		// distribution 57 give ...,SYSDATE,120,D_CATEGORY,D_DFLT_LIST,4,1 FROM DISTRIBUTION WHERE
		// D_ID=57).
		archiveQuery.append("SELECT D_ID,D_NAME,D_DSID,D_START,D_END,D_FLAGS,");
		archiveQuery.append("D_TOTAL_CNT,D_ADDR_ERROR_CNT,D_CONTENT_ERROR_CNT,");
		archiveQuery.append("D_QUEUED_CNT,D_SENT_CNT,D_DELIVERY_TYPE, ");
		archiveQuery.append("D_UID,D_GID,D_PRIORITY,D_BUILD_STATE,D_LAST_QUEUED_ID,");
		archiveQuery.append("D_CONTENT,D_QUERY, D_PARENT, D_SUBJECT,");
		archiveQuery.append("D_INCLUDE_HDR,D_INCLUDE_FTR,D_REPLY_TO,D_PERSONAL_NAME,");
		archiveQuery.append("SYSDATE,");
		archiveQuery.append(openedCount);
		archiveQuery.append(",D_CATEGORY,D_DFLT_LIST,");
		archiveQuery.append(optInCount);
		archiveQuery.append(",");
		archiveQuery.append(optOutCount);
		archiveQuery.append(" FROM DISTRIBUTION WHERE D_ID=");
		archiveQuery.append(distributionId);
		archiveQuery.append(")");
  
		rows = stmt.executeUpdate(archiveQuery.toString());
	
	}
	catch (SQLException e)
	{	
		setErrored(true);
		throw new KernelDatabaseException(
			2867, 
			"moveDistributionToArchive(): unable to archive distribution "+distributionId, e);
	}
	finally
	{
		try
		{
			if (stmt != null)
				stmt.close();
		}
		catch (SQLException e)
		{
			 ;	// Ignore exception
		}
	}
	
	return rows;
}

/**
 * Copies one redirect, matched by redirect and distribution id, into REDIRECT_ARCHIVE with the
 * unique click count appended; the live REDIRECT row stays. Returns the rows inserted.
 */
public int moveRedirectToArchive(int distributionId, int redirectId, long uniqueClicks) 
	throws KernelDatabaseException
{
	Statement stmt = null;
	int rows = 0;
	
	try
	{
		stmt = conn.createStatement();	
		stmt.setQueryTimeout(iTimeout);
		StringBuffer redirectArchiveQuery = new StringBuffer();
		redirectArchiveQuery.append("INSERT INTO REDIRECT_ARCHIVE (");
		// Positional as well: the REDIRECT_ARCHIVE columns end with the unique click count after
		// RD_CTYPE.
		redirectArchiveQuery.append("SELECT RD_ID,RD_DID,RD_GID,RD_NAME,RD_URL,RD_CLICKS,RD_CTYPE,");
		redirectArchiveQuery.append(uniqueClicks);
		redirectArchiveQuery.append(" FROM REDIRECT ");
		redirectArchiveQuery.append("WHERE RD_ID=");
		redirectArchiveQuery.append(redirectId);
		redirectArchiveQuery.append(" AND RD_DID=");
		redirectArchiveQuery.append(distributionId);
		redirectArchiveQuery.append(")");
		
		rows = stmt.executeUpdate(redirectArchiveQuery.toString());

	}
	catch (SQLException e)
	{	
		setErrored(true);
		throw new KernelDatabaseException(
			2867, 
			"moveRedirectToArchive(): unable to archive redirect "+distributionId+"/"+redirectId, e);
	}
	finally
	{
		try
		{
			if (stmt != null)
				stmt.close();
		}
		catch (SQLException e)
		{
			 ;	// Ignore exception
		}
	}
	
	return rows;
}

/**
 * Deletes a distribution's rows from the archive, redirect archive and subscription archive tables
 * in one transaction; the return value counts only the DISTRIBUTION_ARCHIVE rows removed.
 */
public int purgeArchives(int distributionId) throws KernelDatabaseException
{
	Statement stmt = null;
	int rDelete = 0;
	
	try
	{
		stmt = conn.createStatement();	
		stmt.setQueryTimeout(iTimeout);
		rDelete = stmt.executeUpdate("DELETE FROM DISTRIBUTION_ARCHIVE WHERE DA_ID="+distributionId);
		stmt.executeUpdate("DELETE FROM REDIRECT_ARCHIVE WHERE RDA_DID="+distributionId);
		stmt.executeUpdate("DELETE FROM SUBSCRIPTION_ARCHIVE WHERE SA_DID="+distributionId);
	}
	catch (SQLException e)
	{	
		setErrored(true);
		throw new KernelDatabaseException(
			2869,
			"purgeArchives(): unable to purge distribution "+distributionId, e);
	}
	finally
	{
		try
		{
			if (stmt != null)
				stmt.close();
		}
		catch (SQLException e)
		{
			 ;	// Ignore exception
		}
	}
	
	return rDelete;
}

/**
 * Lists the categories of one group, or null when it has none; closing the statement in finally
 * also closes its result set.
 */
public DistributionCategory[] getDistributionCategories(int ownerId) throws KernelDatabaseException
{
	Statement stmt = null;
	ResultSet rs = null;
	Vector<DistributionCategory> categories = new Vector<DistributionCategory>();
	
	try
	{
		stmt = conn.createStatement();	
		stmt.setQueryTimeout(iTimeout);
		rs = stmt.executeQuery("SELECT DC_ID,DC_NAME FROM DISTRIBUTION_CATEGORY WHERE DC_GID="+ownerId);
		while (rs.next())
		{
			categories.addElement(new DistributionCategory(rs.getInt(1), rs.getString(2)));
		}
	}
	catch (SQLException e)
	{
		setErrored(true);
		throw new KernelDatabaseException(
			2993,
			"getDistributionCategories(): unable to retrieve distribution categories",		
			e);
	}
	finally
	{
		try
		{
			if (stmt != null)
				stmt.close();
		}
		catch (SQLException e)
		{
			 ;	// Ignore exception
		}
	}
	
	if (categories.size() == 0)
	{
		return null;
	}
	else
	{
		DistributionCategory[] distributionCategories = new DistributionCategory[categories.size()];
		categories.copyInto(distributionCategories);
		return distributionCategories;
	}
}

/**
 * Returns the category when both the group and the category id match, otherwise null.
 */
public DistributionCategory getDistributionCategory(int ownerId, int categoryId) throws KernelDatabaseException {
    Statement stmt = null;
    ResultSet rs = null;
    DistributionCategory distCategory = null;
    
    try {
        stmt = conn.createStatement();
        stmt.setQueryTimeout(iTimeout);
        rs = stmt.executeQuery("SELECT DC_ID,DC_NAME FROM DISTRIBUTION_CATEGORY WHERE DC_GID="
                        + ownerId + " AND DC_ID=" + categoryId);
        if (rs.next()) {
            distCategory = new DistributionCategory(rs.getInt(1), rs.getString(2));
        }
    } catch (SQLException e) {
        setErrored(true);
        throw new KernelDatabaseException(
                2993,
                "getDistributionCategory(): unable to retrieve distribution category",
                e);
    } finally {
        try {
            if (stmt != null)
                stmt.close();
        } catch (SQLException e) {
            ; // Ignore exception
        }
    }
    
    return distCategory;
}

/**
 * Inserts a category under a new sequence id and returns it; the positional insert stores id,
 * group and name in that order.
 */
public DistributionCategory saveDistributionCategory(int ownerId, String name) 
	throws KernelDatabaseException
{
	PreparedStatement ps = null;
	DistributionCategory distributionCategory = null;
	
	try
	{
        CategoryIdSequence idGenerator = new CategoryIdSequence(conn);
		int categoryId = idGenerator.nextCategoryIdNumber();
		
		ps = conn.prepareStatement("INSERT INTO DISTRIBUTION_CATEGORY VALUES (?,?,?)");	
		ps.setQueryTimeout(iTimeout);
		ps.setInt(1, categoryId);
		ps.setInt(2, ownerId);
		JDBCUtils.setString(ps, 3, name);
		ps.executeUpdate();
		distributionCategory = new DistributionCategory(categoryId, name);
	}
	catch (SQLException e)
	{
		setErrored(true);		
		throw new KernelDatabaseException(
			2990,
			"saveDistributionCategory(): unable to save distribution category",
			e);
	}
	finally
	{
		try
		{
			if (ps != null)
				ps.close();			
		}
		catch (SQLException e)
		{
			 ;	// Ignore exception
		}
	}
	
	return distributionCategory;
}

/**
 * Renames a category within its group; this overload differs from the distribution-category
 * assignment above only by its String third argument. Returns the rows updated.
 */
public int updateDistributionCategory(int ownerId, int categoryId, String name) 
	throws KernelDatabaseException
{
	PreparedStatement ps = null;
	int rows = 0;
	
	try
	{
		ps = conn.prepareStatement("UPDATE DISTRIBUTION_CATEGORY SET DC_NAME=? " +
			"WHERE DC_ID=? AND DC_GID=?");
		ps.setQueryTimeout(iTimeout);
		JDBCUtils.setString(ps, 1, name);
		ps.setInt(2, categoryId);
		ps.setInt(3, ownerId);
		rows = ps.executeUpdate();
	}
	catch (SQLException e)
	{
		setErrored(true);
		throw new KernelDatabaseException(
			2992,
			"updateDistributionCategory(): unable to update distribution category",
			e);
	}
	finally
	{
		try
		{
			if (ps != null)
				ps.close();
		}
		catch (SQLException e)
		{
			;	// Ignore exception
		}
	}

	return rows;
}

	/**
	 * remove shared references to category
	 */
	public int deleteDistributionCategory(int groupID, int categoryID)
			throws KernelDatabaseException {

        	// Clears the category from live and archived distributions, then deletes the category
        	// row for the group, all in one transaction. The clearing matches on category id
        	// alone, while the delete also requires the group; the return value is the category
        	// rows deleted.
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

        	// Inserts one subscription record into SUBSCRIPTION_ARCHIVE by position and returns
        	// the rows inserted; a failure is wrapped as 2991 without calling setErrored.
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

        	// Reads the archived subscription records of one distribution, or null when there are
        	// none; closing the statement also closes the result set.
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

		// Builds a report for the given distribution ids in the group: archived metrics from the
		// archive tables first, then metrics for ids still in the live table, each with its
		// redirect metrics attached. distrIDs must be non-empty so the IN lists are valid; a
		// distribution found in both tables appears twice.
		Statement stmt = null;
		DistributionReport report = new DistributionReport();
		StringBuffer sb = new StringBuffer();
		int i = 0;

		// Commas go between ids only: {7, 9} becomes 7,9, used in both IN lists below.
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
	
			rs.close();
			stmt.close();

			// now gather information for each redirect
			DistributionMetrics distrMetrics = null;
			int distrID = 0;
			Enumeration en = vec.elements();

			while(en.hasMoreElements()){
				distrMetrics = (DistributionMetrics)en.nextElement();
				distrID = distrMetrics.getID(); 
				// A new statement per distribution; each one is closed after its redirects are
				// read, and the finally block closes the last statement opened.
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

					// Only the exact type text/html is filed as HTML; any other type, including
					// null, counts as a text redirect.
					if(contentType != null && contentType.equals("text/html")){
						distrMetrics.addHTMLRedirectMetrics(redirectMetrics);
					} else {
						distrMetrics.addTextRedirectMetrics(redirectMetrics);
					}
				}
				rs.close();
				stmt.close();
			}

			// now get information for all distributions that are still in the
			// distribution table and haven't been archived
			Vector vecUnarchived = new Vector();
			stmt = conn.createStatement();
			stmt.setQueryTimeout(iTimeout);

			// The -1 stands in the opened-count position because live distributions have no opened
			// count; the redirect query below puts -1 in the unique-clicks position for the same
			// reason.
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
				rs.close();
				stmt.close();
			}

			// append archived distribution metrics to report
			en = vec.elements();

			// Archived metrics are added before unarchived ones, and each block keeps its id order
			// from the queries.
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

		// Returns the distribution name, group name, owner username and owner id, looking in the
		// live table first and then in the archive; null when neither has the id. The group comes
		// from the owner's row, not from the distribution's own group column.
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

			if (rs.next()) {
				reportInfo = new CampaignReportInfo(rs.getString(1),
					rs.getString(2), rs.getString(3), rs.getInt(4));
			} else {
				// Closed before the statement runs its second query on the same Statement object.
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
      	// Walks the whole SQLException chain because the driver may link several exceptions;
      	// Oracle's unique-constraint violation (ORA-00001) carries vendor code 1, and any link
      	// with that code counts.
      	boolean bUpdate = false;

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

		// Writes obj into the BLOB column of the row whose single key equals keyValue. A non-null
		// object is serialized through the locked row's BLOB stream and returns 1, or 0 when no
		// row exists; null resets the column to an empty BLOB and returns the rows updated. The
		// column must already hold a BLOB, which is why the inserts use EMPTY_BLOB().
		ResultSet rs = null;
		Statement stmt = null; 

		// Attempt counter: an IOException whose message contains ORA-22990 is retried while
		// loadCount is 1 or 2, so there are at most three attempts with 250 ms waits between them;
		// any other IOException, or a third failure, is rethrown.
		int loadCount = 1;
		while (true){

			try{
				if(obj != null){

					// get the blob column value for row with specified key
					stmt = conn.createStatement();
					stmt.setQueryTimeout(iTimeout);
					// FOR UPDATE locks the row until the transaction ends, so the write below
					// cannot interleave with another writer of the same row.
					rs = stmt.executeQuery("SELECT " + strBLOBCol + " FROM " + strTable +
							" WHERE " + strKeyCol + " = " + keyValue + " FOR UPDATE");

					if(!rs.next()){
						rs.close();
						stmt.close();
						return 0;
					}

					// Uses the Oracle driver's BLOB API, so the result set must come from the
					// Oracle JDBC driver.
					OutputStream os = (((OracleResultSet)rs).getBLOB(1)).getBinaryOutputStream();
	
					// serialize object into blob stream
					ObjectOutputStream oos = new ObjectOutputStream(os);
					oos.writeObject(obj);
					oos.flush();
					// Closing the object stream also closes the BLOB output stream, which
					// completes the write before the handles are released.
					oos.close();
					rs.close();
					stmt.close();

					return 1;
				} else {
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

				// Trace: first failure with loadCount 1 retries and sets it to 2; the second
				// failure retries and sets it to 3; the third sees 3 > 2 and rethrows.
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

		// Same write-or-reset behavior as the single-key storeBLOB, but the row is matched on two
		// key columns, as the query, content, data source and group delivery rows need.
		ResultSet rs = null;
		Statement stmt = null;
		// Same retry budget as the single-key form: up to three attempts on ORA-22990 with 250 ms
		// waits.
		int loadCount = 1;
			
		while (true){
			try{
				if(obj != null){

					// get the blob column value for row with specified key
					stmt = conn.createStatement();
					stmt.setQueryTimeout(iTimeout);
					// Both key values are integers concatenated into the SQL, and FOR UPDATE locks
					// the matched row until commit or rollback.
					rs = stmt.executeQuery("SELECT " + strBLOBCol + " FROM " + strTable +
							" WHERE " + strKeyCol1 + " = " + keyValue1 + " AND " +
							strKeyCol2 + " = " + keyValue2 + " FOR UPDATE");
					if(!rs.next()){
						rs.close();
						stmt.close();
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

				// Only IOExceptions are retried; SQLExceptions from the queries leave the loop at
				// once.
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

		// Deserializes the BLOB at the given column of the current row. An empty BLOB ends the
		// stream before the object header, giving EOFException and a null result;
		// ClassNotFoundException is rethrown as IOException; IO and SQL errors propagate; any
		// other Throwable is swallowed and also yields null.
		InputStream is = null;
		ObjectInputStream ois = null;
		Object obj = null;

		try {

			is = (((OracleResultSet) rs).getBLOB(iColLocation)).getBinaryStream();

			// Constructing the stream reads the serialization header, so this is where an empty
			// BLOB raises the EOFException that becomes a null result.
			ois = new ObjectInputStream(is);

			obj = ois.readObject();
			ois.close();

		} catch (EOFException eof) {
			
		} catch (IOException ioe) {
			throw ioe;
		} catch (SQLException sqle) {
			throw sqle;
		} catch (ClassNotFoundException cnfe) {
			throw new IOException(cnfe.toString());
		}catch(Throwable e) {
		}
	
 
		return obj;
	}

}
