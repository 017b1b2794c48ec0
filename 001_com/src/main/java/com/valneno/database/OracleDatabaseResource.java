package com.valneno.database;
import com.valneno.resource.ResourceException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class OracleDatabaseResource extends DatabaseResource {
    private Connection conn;

    /**
     * Hands out user ids starting just above one USER_ID_SEQUENCE value. The other sequence
     * classes below follow the same pattern for their own sequences.
     */
    class UserIdSequence {
        Connection conn;

        public UserIdSequence(Connection conn) {
            this.conn = conn;
        }

        private boolean gotTheMax = false;
        private int empNo;

        /**
         * Only the first call reaches the database. After that, ids are counted up in memory under
         * this lock, so two callers on the same instance never get the same number. If NEXTVAL
         * returns 500, calls return 501, 502, 503 and so on.
         */
        public synchronized int nextUserIdNumber() throws SQLException {
            if (!gotTheMax) {
                getTheMax();
            }

            return ++empNo;
        }

        private void getTheMax() throws SQLException {
            Statement st = conn.createStatement();
            st.setQueryTimeout(iTimeout);
            // Reads the next sequence value once and keeps it as the base for the in-memory
            // counter.
            ResultSet cs = st.executeQuery("SELECT USER_ID_SEQUENCE.NEXTVAL FROM DUAL");

            try {
                if (cs.next())
                    empNo = cs.getInt(1);
                // The flag is set even when no row comes back. The counter then starts from 0, so
                // the first id handed out is 1.
                gotTheMax = true;
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
    }

    class GroupIdSequence {
        Connection conn;

        public GroupIdSequence(Connection conn) {
            this.conn = conn;
        }

        private boolean gotTheMax = false;
        private int grpNo;

        public synchronized int nextGroupIdNumber() throws SQLException {
            if (!gotTheMax) {
                getTheMax();
            }

            return ++grpNo;
        }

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
            }
        }
    }

    class DeliveryTypeIdSequence {
        Connection conn;

        public DeliveryTypeIdSequence(Connection conn) {
            this.conn = conn;
        }

        private boolean gotTheMax = false;
        private int num;

        public synchronized int nextDeliveryTypeIdNumber() throws SQLException {
            if (!gotTheMax) {
                getTheMax();
            }

            return ++num;
        }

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
            }
        }
    }

    class DistributionIdSequence {
        Connection conn;

        public DistributionIdSequence(Connection conn) {
            this.conn = conn;
        }

        private boolean gotTheMax = false;
        private int num;

        public synchronized int nextDistributionIdNumber() throws SQLException {
            if (!gotTheMax) {
                getTheMax();
            }

            return ++num;
        }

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
            }
        }
    }

    class DataSourceIdSequence {
        Connection conn;

        public DataSourceIdSequence(Connection conn) {
            this.conn = conn;
        }

        private boolean gotTheMax = false;
        private int num;

        public synchronized int nextDataSourceIdNumber() throws SQLException {
            if (!gotTheMax) {
                getTheMax();
            }

            return ++num;
        }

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
            }
        }
    }

    class ContentIdSequence {
        Connection conn;

        public ContentIdSequence(Connection conn) {
            this.conn = conn;
        }

        private boolean gotTheMax = false;
        private int num;

        public synchronized int nextVal() throws SQLException {
            if (!gotTheMax) {
                getTheMax();
            }

            return ++num;
        }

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
            }
        }
    }

    class QueryIdSequence {
        Connection conn;

        public QueryIdSequence(Connection conn) {
            this.conn = conn;
        }

        private boolean gotTheMax = false;
        private int num;

        public synchronized int nextVal() throws SQLException {
            if (!gotTheMax) {
                getTheMax();
            }

            return ++num;
        }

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
            }
        }
    }

    class RedirectIdSequence {
        Connection conn;

        public RedirectIdSequence(Connection conn) {
            this.conn = conn;
        }

        private boolean gotTheMax = false;
        private int num;

        public synchronized int nextVal() throws SQLException {
            if (!gotTheMax) {
                getTheMax();
            }

            return ++num;
        }

        private void getTheMax() throws SQLException {
            Statement st = conn.createStatement();
            st.setQueryTimeout(iTimeout);
            ResultSet cs = st.executeQuery("SELECT REDIRECT_ID_SEQUENCE.NEXTVAL FROM DUAL");

            try {
                if (cs.next())
                    num = cs.getInt(1);
                gotTheMax = true;
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
    }

    class CategoryIdSequence {
        Connection conn;

        public CategoryIdSequence(Connection conn) {
            this.conn = conn;
        }

        private boolean gotTheMax = false;
        private int grpNo;

        public synchronized int nextCategoryIdNumber() throws SQLException {
            if (!gotTheMax) {
                getTheMax();
            }

            return ++grpNo;
        }

        private void getTheMax() throws SQLException {
            Statement st = conn.createStatement();
            st.setQueryTimeout(iTimeout);
            ResultSet cs = st.executeQuery("SELECT CATEGORY_ID_SEQUENCE.NEXTVAL FROM DUAL");

            try {
                if (cs.next())
                    grpNo = cs.getInt(1);
                gotTheMax = true;
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
    }

    /**
     * Query timeout in seconds, shared by every instance and every sequence class. initialize()
     * may overwrite it for all of them.
     */
    private static int iTimeout = 120;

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

    PreparedStatement retrieveDataSourceInfo;
    PreparedStatement retrieveDataSourceInfoList;
    PreparedStatement retrieveDataSourceProperties;
    PreparedStatement retrieveAllDataSourceProperties;
    PreparedStatement deleteDataSourceProperties;
    PreparedStatement saveDataSourceProperties;
    PreparedStatement updateDataSourceProperties;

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

    PreparedStatement recordSuccessfulDeliveries;
    PreparedStatement recordFailedDelivery;
    PreparedStatement recordResendDelivery;
    PreparedStatement recordBouncedDelivery;
    PreparedStatement recordContentError;

    PreparedStatement retrieveRedirectURL;
    PreparedStatement retrieveDataSourceRedirects;
    PreparedStatement retrieveRedirectDistribution;
    PreparedStatement saveRedirect;
    PreparedStatement retrieveRedirectInfo;
    PreparedStatement incrementClickthru;

    private String _strServer;
    private String _strUsername;
    private String _strPassword;

    /**
     * The credentials are stored before initialize() because it reads them to open the connection.
     * A connection failure makes construction throw ResourceException.
     */
    public OracleDatabaseResource(String server, String username, String password) throws ResourceException {
        _strServer = server;
        _strUsername = username;
        _strPassword = password;
        initialize();
    }

    /**
     * Commits the open transaction by sending COMMIT as a statement with a fixed 60-second
     * timeout, not iTimeout. On failure the resource is marked errored and error code 1008 is
     * reported.
     */
    public void commit() throws ResourceException {
        Statement st = null;
        try {
            st = conn.createStatement();
            // Commit uses its own fixed timeout, separate from the shared iTimeout.
            st.setQueryTimeout(60);
            st.executeQuery("commit");
        } catch (SQLException sqle) {
            setErrored(true);
            throw new ResourceException("Unable to commit changes", 1008, sqle);
        } finally {
            try {
                if (st != null)
                    st.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * On failure the resource is marked errored and error code 1009 is reported.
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
     * Returns true when the connection fails the check and false when it works. Any exception,
     * including one from getMetaData, counts as a failure.
     */
    public boolean test() {
        boolean bFail = false;
        Statement pstmt = null;
        try {
            conn.getMetaData();
            pstmt = conn.createStatement();
            pstmt.setQueryTimeout(iTimeout);

            // A trivial round trip to the database to show the connection still answers queries.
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
     * Errors while closing are ignored, so this never throws.
     */
    public void close() {
        try {
            conn.close();
        } catch (SQLException sqle) { // who cares!
        }
    }

    /**
     * Can be called again to reconnect. Any existing connection is closed first, and close errors
     * are ignored so a dead connection does not block the new one.
     */
    public void initialize() throws ResourceException {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException sqle) {
            }
        }

        // A non-numeric value is ignored and the previous timeout stays in force. An empty or
        // missing property also leaves it unchanged.
        String strTimeout = System.getProperty("statement.timeout");
        if (strTimeout != null && !strTimeout.equals("")) {
            try {
                iTimeout = Integer.parseInt(strTimeout);
            } catch (NumberFormatException nfe) {
            }
        }

        try {
            conn = DriverManager.getConnection(_strServer, _strUsername, _strPassword);
            // With auto-commit off, nothing is persisted until commit() is called. rollback()
            // discards everything since the last commit.
            conn.setAutoCommit(false);
            // Prepared statements belong to the connection, so they must be prepared again after
            // each new connection. That is why this comes after getConnection.
            prepareStatements();
        } catch (SQLException sqle) {
            // The resource is marked as errored before the exception goes to the caller.
            setErrored(true);
            throw new ResourceException("Unable to initialize OracleDatabaseResource",
                    1004, sqle);
        }
    }

}
