package com.valneno.database;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

// Oracle database resource. Declares the prepared statement fields for users, groups, queries, content,
// delivery types, data sources, distributions and redirects, and prepares each of them with a query timeout.
public class OracleDatabaseResource extends DatabaseResource
{
  /**
   * JDBC query timeouts are in seconds. Every statement below gets this limit, so a statement
   * running longer than 120 seconds fails with an SQLException.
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

  /**
   * Every statement is prepared on this connection, so closing it closes them all too.
   */
  private Connection conn;

  /**
   * conn must be open before this runs. If any prepare throws, the statements prepared before it
   * stay assigned and the ones after it stay null.
   */
  private void prepareStatements() throws SQLException
  {
    // This positional insert has no column list, so it depends on the USERS column order: 14 bound
    // values, with EMPTY_BLOB() at column 13 and SYSDATE from the database clock at column 14.
    saveUser = conn.prepareStatement("INSERT INTO USERS " +
                                     "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,EMPTY_BLOB(),SYSDATE,?,?)");
    saveUser.setQueryTimeout(iTimeout);

    // Only rows with U_MANAGER equal to '0' are deleted, so deleting a manager affects 0 rows.
    deleteUser = conn.prepareStatement("DELETE FROM USERS WHERE U_ID=? AND U_GID=? AND U_MANAGER = '0'");
    deleteUser.setQueryTimeout(iTimeout);

    // Username and password are both matched in SQL, and the join to GROUP_INFO supplies
    // G_EXPIRATION, so a user without a matching group row gets no result.
    authenticateUser = conn.prepareStatement("SELECT U_ID,U_GID,U_FNAME,U_LNAME,U_PHONE,U_EMAIL," +
                                             "U_COMMENT,U_USERNAME,U_PASSWORD,U_PASSPHRASE,U_MANAGER,U_LANGUAGE, U_PREFERENCES," +
                                             " G_EXPIRATION, U_FAILED_LOGINS " +
                                             "FROM USERS,GROUP_INFO" +
                                             " WHERE U_USERNAME=? AND U_PASSWORD=? AND G_ID=U_GID");
    authenticateUser.setQueryTimeout(iTimeout);

    retrieveUser = conn.prepareStatement("SELECT U_ID,U_GID,U_FNAME,U_LNAME,U_PHONE,U_EMAIL," +
                                         "U_COMMENT,U_USERNAME,U_PASSWORD,U_PASSPHRASE,U_MANAGER,U_LANGUAGE, U_PREFERENCES," +
                                         "U_CREATION_DATE,U_LAST_LOGIN,U_FAILED_LOGINS " +
                                         "FROM USERS " +
                                         "WHERE U_ID=? AND U_GID=?");
    retrieveUser.setQueryTimeout(iTimeout);

    retrieveManager = conn.prepareStatement("SELECT U_ID,U_GID,U_FNAME,U_LNAME,U_PHONE,U_EMAIL," +
                                            "U_COMMENT,U_USERNAME,U_PASSWORD,U_PASSPHRASE,U_MANAGER,U_LANGUAGE, U_PREFERENCES," +
                                            "U_CREATION_DATE,U_LAST_LOGIN,U_FAILED_LOGINS " +
                                            "FROM USERS WHERE U_MANAGER=1 AND U_GID=?");
    retrieveManager.setQueryTimeout(iTimeout);

    // Managers sort first because of U_MANAGER DESC, then users sort by username.
    retrieveUserList = conn.prepareStatement("SELECT U_ID,U_GID,U_FNAME,U_LNAME,U_PHONE,U_EMAIL," +
                                             "U_COMMENT,U_USERNAME,U_PASSWORD,U_PASSPHRASE,U_MANAGER,U_LANGUAGE, U_PREFERENCES," +
                                             "U_CREATION_DATE,U_LAST_LOGIN,U_FAILED_LOGINS " +
                                             "FROM USERS WHERE U_GID=? ORDER BY U_MANAGER DESC,U_USERNAME");
    retrieveUserList.setQueryTimeout(iTimeout);

    // U_PREFERENCES, the creation date, the last login and the failed login count are not changed
    // by this update.
    updateUser = conn.prepareStatement("UPDATE USERS SET U_FNAME=?,U_LNAME=?,U_PHONE=?,U_EMAIL=?," +
                                       "U_COMMENT=?,U_USERNAME=?,U_PASSWORD=?,U_PASSPHRASE=?,U_MANAGER=?," +
                                       " U_LANGUAGE=? WHERE U_ID=? AND U_GID=?");
    updateUser.setQueryTimeout(iTimeout);

    // This is keyed by username while resetFailedLogin is keyed by U_ID; an unknown username
    // updates 0 rows.
    incrementFailedLogin = conn.prepareStatement("UPDATE USERS SET U_FAILED_LOGINS = U_FAILED_LOGINS+1 WHERE U_USERNAME=?");
    incrementFailedLogin.setQueryTimeout(iTimeout);

    resetFailedLogin = conn.prepareStatement("UPDATE USERS SET U_FAILED_LOGINS = 0 WHERE U_ID=?");
    resetFailedLogin.setQueryTimeout(iTimeout);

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

    // This removes only the GROUP_INFO row; users of the group are removed separately by
    // deleteGroupUsers.
    deleteGroup = conn.prepareStatement("DELETE FROM GROUP_INFO WHERE G_ID=?");
    deleteGroup.setQueryTimeout(iTimeout);

    deleteGroupUsers = conn.prepareStatement("DELETE FROM USERS WHERE U_GID=?");
    deleteGroupUsers.setQueryTimeout(iTimeout);

    updateGroup = conn.prepareStatement("UPDATE GROUP_INFO SET G_NAME=?, G_ORG=?," +
                                        "G_EXPIRATION=?,G_ADMIN_APPROVAL=?,G_LOW_PRIORITY=?," +
                                        "G_NORMAL_PRIORITY=?,G_HIGH_PRIORITY=?, G_ARCHIVE_DELAY=?, G_PURGE_DELAY=? WHERE G_ID=?");
    updateGroup.setQueryTimeout(iTimeout);

    // This positional insert depends on the GROUP_INFO column order: 10 bound values.
    saveGroup = conn.prepareStatement("INSERT INTO GROUP_INFO VALUES (?,?,?,?,?,?,?,?,?,?)");

    saveGroup.setQueryTimeout(iTimeout);
    retrieveQuery = conn.prepareStatement("SELECT QUERY_OBJ FROM QUERY WHERE Q_ID=? AND Q_GID =?");
    retrieveQuery.setQueryTimeout(iTimeout);
    retrieveQueryList = conn.prepareStatement("SELECT QUERY_OBJ,Q_ID FROM QUERY WHERE Q_GID=? ORDER BY Q_ID");
    retrieveQueryList.setQueryTimeout(iTimeout);
    // The BLOB column starts empty, so the query object is not written by this insert; only Q_ID
    // and Q_GID are bound.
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
    // This is a positional insert of 11 columns: 9 are bound and the 5th and 6th (GDT_HEADER and
    // GDT_FOOTER in the select order) start as empty BLOBs.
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
    // The header and footer BLOBs are not changed by this update.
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

    // Rows are matched on DS_ID alone, whatever their DS_GID.
    deleteDataSourceProperties = conn.prepareStatement("DELETE FROM DATA_SOURCE" +
                                                       " WHERE DS_ID=?");
    deleteDataSourceProperties.setQueryTimeout(iTimeout);
    // Three values are bound and DS_PROPS starts as an empty BLOB; updateDataSourceProperties
    // below changes only DS_NAME.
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


    // The update only applies while the row is still in build state 0, so an update count of 0
    // means the distribution was missing, belonged to another group or had already left that
    // state.
    approveDistribution = conn.prepareStatement(
        new StringBuffer("UPDATE DISTRIBUTION SET D_BUILD_STATE=? WHERE ")
        .append("D_ID=? AND D_GID=? AND D_BUILD_STATE=").append(0).toString());
    approveDistribution.setQueryTimeout(iTimeout);

    countPendingDistribution = conn.prepareStatement(
        new StringBuffer("SELECT COUNT(*) FROM DISTRIBUTION ")
        .append("WHERE D_BUILD_STATE=").append(0)
        .append(" AND D_GID=?").toString());
    countPendingDistribution.setQueryTimeout(iTimeout);

    // The bound delta is added, so a negative value lowers the queued count.
    updateQueuedCount = conn.prepareStatement(
        "UPDATE DISTRIBUTION SET D_QUEUED_CNT=D_QUEUED_CNT+? WHERE D_ID=?");
    updateQueuedCount.setQueryTimeout(iTimeout);

    // This sets build state 5 and keeps the row; only trulyDeleteDistribution removes it, and
    // neither statement touches REDIRECT rows, which deleteRedirects removes by RD_DID.
    deleteDistribution = conn.prepareStatement(
        new StringBuffer("UPDATE DISTRIBUTION SET D_BUILD_STATE = ")
        .append(5)
        .append(" WHERE D_GID=? AND D_ID=?").toString());
    deleteDistribution.setQueryTimeout(iTimeout);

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
    incrementClickthru = conn.prepareStatement(
        "UPDATE REDIRECT SET RD_CLICKS=RD_CLICKS+1 WHERE RD_ID=?");
    incrementClickthru.setQueryTimeout(iTimeout);

    // The column list fixes the bind order: indexes 1 to 16 run D_ID through D_LAST_QUEUED_ID,
    // D_CONTENT, D_QUERY and D_PARENT get empty BLOBs, and indexes 17 to 25 run D_SUBJECT through
    // D_DFLT_LIST. Here D_QUEUED_CNT comes before D_ADDR_ERROR_CNT, which is the reverse of the
    // SELECT statements below, so an index used to read a row cannot be reused to bind one.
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
    retrieveDistribution = conn.prepareStatement("SELECT " +
                                                 "D_ID,D_NAME,D_DSID,D_START,D_END,D_FLAGS,D_TOTAL_CNT," +
                                                 "D_ADDR_ERROR_CNT,D_CONTENT_ERROR_CNT,D_QUEUED_CNT,D_SENT_CNT,D_DELIVERY_TYPE," +
                                                 "D_UID,D_GID,D_PRIORITY,D_BUILD_STATE,D_LAST_QUEUED_ID," +
                                                 "D_CONTENT,D_QUERY,D_PARENT,D_SUBJECT,D_INCLUDE_HDR," +
                                                 "D_INCLUDE_FTR,D_REPLY_TO,D_PERSONAL_NAME,D_CATEGORY,D_DFLT_LIST " +
                                                 "FROM DISTRIBUTION WHERE D_GID=? AND D_ID=?");
    retrieveDistribution.setQueryTimeout(iTimeout);

    // Same columns as retrieveDistribution, but without the D_GID filter.
    retrieveDistribution2 = conn.prepareStatement("SELECT " +
                                                  "D_ID,D_NAME,D_DSID,D_START,D_END,D_FLAGS,D_TOTAL_CNT," +
                                                  "D_ADDR_ERROR_CNT,D_CONTENT_ERROR_CNT,D_QUEUED_CNT,D_SENT_CNT,D_DELIVERY_TYPE," +
                                                  "D_UID,D_GID,D_PRIORITY,D_BUILD_STATE,D_LAST_QUEUED_ID," +
                                                  "D_CONTENT,D_QUERY,D_PARENT,D_SUBJECT,D_INCLUDE_HDR," +
                                                  "D_INCLUDE_FTR,D_REPLY_TO,D_PERSONAL_NAME,D_CATEGORY,D_DFLT_LIST " +
                                                  "FROM DISTRIBUTION WHERE D_ID=?");
    retrieveDistribution2.setQueryTimeout(iTimeout);

    // This is an inner join on D_UID = U_ID, so a distribution whose D_UID has no USERS row is
    // left out.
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

    // D_BUILD_STATE is selected twice, at columns 6 and 16, and D_FLAGS is not selected, so column
    // indexes here do not line up with retrieveDistribution.
    retrieveDistributionsWithStatus = conn.prepareStatement("SELECT D_ID,D_NAME,D_DSID," +
                                                            "D_START,D_END,D_BUILD_STATE,D_TOTAL_CNT,D_ADDR_ERROR_CNT,D_CONTENT_ERROR_CNT,D_QUEUED_CNT,D_SENT_CNT,D_DELIVERY_TYPE," +
                                                            "D_UID,D_GID,D_PRIORITY,D_BUILD_STATE,D_LAST_QUEUED_ID," +
                                                            "D_CONTENT,D_QUERY,D_PARENT,D_SUBJECT,D_INCLUDE_HDR," +
                                                            "D_INCLUDE_FTR,D_REPLY_TO,D_PERSONAL_NAME,D_CATEGORY,D_DFLT_LIST " +
                                                            "FROM DISTRIBUTION WHERE D_BUILD_STATE=? ORDER BY D_ID");
    retrieveDistributionsWithStatus.setQueryTimeout(iTimeout);
    // The states 1 and 2 are fixed in the SQL text when the statement is prepared. BETWEEN
    // includes both D_START and D_END, and rows with equal D_PRIORITY come back in no fixed order.
    retrieveBuildableDistributions = conn.prepareStatement(
        new StringBuffer("SELECT D_ID,D_NAME,D_DSID,D_START,D_END,D_FLAGS,D_TOTAL_CNT,D_ADDR_ERROR_CNT,")
        .append("D_CONTENT_ERROR_CNT,D_QUEUED_CNT,D_SENT_CNT,D_DELIVERY_TYPE,D_UID,D_GID,D_PRIORITY,")
        .append("D_BUILD_STATE,D_LAST_QUEUED_ID,D_CONTENT,D_QUERY,D_PARENT,D_SUBJECT,D_INCLUDE_HDR,D_INCLUDE_FTR,")
        .append("D_REPLY_TO,D_PERSONAL_NAME ")
        .append("FROM DISTRIBUTION WHERE SYSDATE BETWEEN D_START AND D_END ")
        .append("AND D_BUILD_STATE IN (").append(1).append(",").append(2)
        .append(") ORDER BY D_PRIORITY").toString());
    retrieveBuildableDistributions.setQueryTimeout(iTimeout);

    // A NULL D_ARCHIVE_DATE never satisfies the comparison, so such rows are never returned.
    retrieveArchivableDistributions = conn.prepareStatement("SELECT D_ID,D_NAME,D_DSID,D_START,D_END,D_FLAGS,D_TOTAL_CNT,D_ADDR_ERROR_CNT," +
                                                            "D_CONTENT_ERROR_CNT,D_QUEUED_CNT,D_SENT_CNT,D_DELIVERY_TYPE,D_UID,D_GID,D_PRIORITY,D_BUILD_STATE,D_LAST_QUEUED_ID," +
                                                            "D_CONTENT,D_QUERY,D_PARENT,D_SUBJECT,D_INCLUDE_HDR,D_INCLUDE_FTR,D_REPLY_TO,D_PERSONAL_NAME " +
                                                            "FROM DISTRIBUTION WHERE D_ARCHIVE_DATE <= SYSDATE ORDER BY D_PRIORITY");
    retrieveArchivableDistributions.setQueryTimeout(iTimeout);

    // Parameter 1 is added to D_SENT_CNT and parameter 2 is taken from D_QUEUED_CNT, so binding 5,
    // 5 and the id moves five messages from queued to sent.
    recordSuccessfulDeliveries = conn.prepareStatement(
        "UPDATE DISTRIBUTION SET D_SENT_CNT=D_SENT_CNT+?," +
        "D_QUEUED_CNT=D_QUEUED_CNT-? WHERE D_ID=?");
    recordSuccessfulDeliveries.setQueryTimeout(iTimeout);

    // Moves one message from queued to address errors; recordResendDelivery below moves one from
    // sent back to queued, and recordBouncedDelivery moves one from sent to address errors.
    recordFailedDelivery = conn.prepareStatement(
        "UPDATE DISTRIBUTION SET D_QUEUED_CNT=D_QUEUED_CNT-1," +
        "D_ADDR_ERROR_CNT=D_ADDR_ERROR_CNT+1 WHERE D_ID=?");
    recordFailedDelivery.setQueryTimeout(iTimeout);

    recordResendDelivery = conn.prepareStatement(
        "UPDATE DISTRIBUTION SET D_QUEUED_CNT=D_QUEUED_CNT+1," +
        "D_SENT_CNT=D_SENT_CNT-1 WHERE D_ID=?");
    recordResendDelivery.setQueryTimeout(iTimeout);

    recordBouncedDelivery = conn.prepareStatement(
        "UPDATE DISTRIBUTION SET D_ADDR_ERROR_CNT=D_ADDR_ERROR_CNT+1," +
        "D_SENT_CNT=D_SENT_CNT-1 WHERE D_ID=?");
    recordBouncedDelivery.setQueryTimeout(iTimeout);

    // Only the content error count rises; the queued and sent counts are left as they are.
    recordContentError = conn.prepareStatement(
        "UPDATE DISTRIBUTION SET D_CONTENT_ERROR_CNT=D_CONTENT_ERROR_CNT+1 WHERE D_ID=?");
    recordContentError.setQueryTimeout(iTimeout);

    retrieveRedirectURL = conn.prepareStatement(
        "SELECT RD_URL FROM REDIRECT WHERE RD_ID=?");
    retrieveRedirectURL.setQueryTimeout(iTimeout);

    // RD_CLICKS starts at 0 in the sixth position, so 6 values are bound and the SQL depends on
    // the REDIRECT column order.
    saveRedirect = conn.prepareStatement(
        "INSERT INTO REDIRECT VALUES (?,?,?,?,?,0,?)");
    saveRedirect.setQueryTimeout(iTimeout);

    // D_DSID is bound first and D_GID second, the reverse of retrieveRedirectInfo; with no ORDER
    // BY the row order is not defined.
    retrieveDataSourceRedirects = conn.prepareStatement(
        "SELECT RD_ID, RD_DID, RD_GID, RD_NAME," +
        "RD_URL,RD_CLICKS,RD_CTYPE" +
        " FROM REDIRECT WHERE RD_DID IN " +
        "(SELECT D_ID FROM DISTRIBUTION WHERE D_DSID=?"+
        " AND D_GID=?)");
    retrieveDataSourceRedirects.setQueryTimeout(iTimeout);
  }
}
