package com.valneno.database;

import com.valneno.common.Group;
import com.valneno.common.User;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;

public class OracleDatabaseResource extends DatabaseResource {

    private Connection conn;

    //
    // UserID
    //
    class UserIdSequence {
        Connection conn;
        public UserIdSequence(Connection conn) { this.conn = conn; }

        private int empNo;
        private boolean gotTheMax = false;

        public synchronized int nextUserIdNumber() throws SQLException {
            if(!gotTheMax) {
                getTheMax();
            }
            return ++empNo;
        }

        private void getTheMax() throws SQLException {
            Statement stmt = conn.createStatement();
            stmt.setQueryTimeout(iTimeout);
            ResultSet rs = stmt.executeQuery("SELECT USER_ID_SEQUENCE.NEXTVAL FROM DUAL");
            try {
                if(rs.next()) { empNo = rs.getInt(1); }
                gotTheMax = true;
            } finally {
                if(rs != null) { rs.close(); }
            }
        }
    }

    //
    // GroupID
    //
    class GroupIdSequence {
        Connection conn;
        public GroupIdSequence(Connection conn) { this.conn = conn; }

        private int grpNo;
        private boolean gotTheMax = false;

        public synchronized int nextGroupIdNumber() throws SQLException {
            if(!gotTheMax) {
                getTheMax();
            }
            return ++grpNo;
        }

        private void getTheMax() throws SQLException {
            Statement stmt = conn.createStatement();
            stmt.setQueryTimeout(iTimeout);
            ResultSet rs = stmt.executeQuery("SELECT GROUP_ID_SEQUENCE.NEXTVAL FROM DUAL");
            try {
                if(rs.next()) { grpNo = rs.getInt(1); }
                gotTheMax = true;
            } finally {
                if(rs != null) { rs.close(); }
            }
        }
    }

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
                if(rs != null) { rs.close(); }
            }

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

    public int deleteUser(int groupId, int userId) throws KernelDatabaseException {
        Statement updStmt = null;
        String updSql;
        int rc;
 
        try {
            updStmt = conn.createStatement();
            updStmt.setQueryTimeout(iTimeout);

            User manager = getManager(groupId);
            
            // Hand the user's distributions over to the group manager
            updSql = "UPDATE DISTRIBUTION" +
                " SET D_UID=" + manager.getID() +
                " WHERE D_UID=" + userId;
            updStmt.executeUpdate(updSql);

            updSql = "UPDATE DISTRIBUTION_ARCHIVE" +
                " SET DA_UID=" + manager.getID() + 
                " WHERE DA_UID=" + userId;
            updStmt.executeUpdate(updSql);

            deleteUser.setInt(1, userId);
            deleteUser.setInt(2, groupId);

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
            saveUser.setNull(13, Types.TIMESTAMP);
            saveUser.setInt(14, 0);

            try {
                saveUser.executeUpdate();
            } catch(SQLException sqle) {
                if(duplicateKeyError(sqle)) {
                    throw new KernelDatabaseException(2070,
                        "saveUser(): user " + username + " already exists", sqle);
                } else {
                    setErrored(true);
                    throw sqle;
                }
            }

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

    public User authenticateUser(String username, String password, int loginLimit) throws KernelDatabaseException {
        ResultSet rs = null;
    
        try {
            User u = null;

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

                    Timestamp expirationTs = rs.getTimestamp(14);
                    if(expirationTs != null) {
                        Calendar expirationCal = Calendar.getInstance();
                        expirationCal.setTime(expirationTs);
                        u.setExpiration(expirationCal);
                    }

                    int lc = rs.getInt(15);
                    u.setFailedLoginCount(lc);
                    if(lc < loginLimit) {
                        resetFailedLoginCount(u.getID());
                    }
                } else {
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

    private int incrementFailedLoginCount(String username) throws SQLException {
        JDBCUtils.setString(incrementFailedLogin, 1, username);
        return incrementFailedLogin.executeUpdate();
    }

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

    public int updateGroup(Group group) throws KernelDatabaseException {
        try {
            JDBCUtils.setString(updateGroup, 1, group.getName());
            JDBCUtils.setString(updateGroup, 2, group.getOrganization());
            if(group.getExpiration() != null) {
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
}
