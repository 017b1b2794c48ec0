package com.valneno.database;

import com.valneno.common.Distribution;
import com.valneno.common.DistributionInfo;
import com.valneno.content.Content;
import com.valneno.datasource.Query;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Vector;

/**
 * Oracle-backed DatabaseResource that reads distribution rows. The PreparedStatement fields are
 * reused on every call, and their parameters are rebound each time. Readers that build a full
 * Distribution share one 27-column layout, so a change to it must be made in all of them.
 */
public class OracleDatabaseResource extends DatabaseResource {
    // Database connection
    private Connection conn;
    
    // Database Access time out (in seconds)
    private static int iTimeout = 120;
    
	/**
	 * Desc: 
	 * Retrieves a distribution from the database.
	 * Param: groupId 
	 * Param: distributionId
	 * Return: A Distribution object or null if the distribution doesn't exist. 
	 */
    PreparedStatement retrieveDistribution;
	/**
	 * Binds groupId to parameter 1 and distributionId to parameter 2. Only the first row is read.
	 * Returns null when no row matches.
	 */
	public Distribution getDistribution(int groupId, int distributionId) 
        throws KernelDatabaseException {
        
        // Get information for this distribution:
        Distribution distribution = null;
        try {
            retrieveDistribution.setInt(1, groupId);
            retrieveDistribution.setInt(2, distributionId);
            ResultSet result = retrieveDistribution.executeQuery();
            // The inner finally closes the ResultSet even when blobToObject throws IOException.
            // The shared statement itself is left open for the next call.
            try {
                if (result.next()) {
                    // NOTE: first column is 1 (not 0)
                    int id = result.getInt(1);
                    String name = result.getString(2);
                    int buildState = result.getInt(3);
            
                    // Grab and convert the Timestamps
                    Calendar startTime = Calendar.getInstance();
                    // The start and end columns are expected to be non-NULL.
                    // Calendar.setTime(null) throws NullPointerException, and the catch blocks
                    // below do not wrap it.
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
                    // Columns 17 to 19 go through blobToObject. An IOException from it is reported
                    // as error 2810 with its own message.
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
                    int defaultListId = result.getInt(27);
                    // wasNull reports on the last column read, so it must come straight after
                    // getInt(27). getInt returns 0 for SQL NULL, so -1 is what tells "no default
                    // list" apart from a real id of 0.
                    if (result.wasNull()) {
                        defaultListId = -1;
                    }
                    // Counts, last queued id, category and default list are not constructor
                    // arguments, so they are applied by setters afterwards. Column 8 is stored as
                    // the address error count.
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
            // The resource is marked errored before the failure is rethrown. Single-distribution
            // reads use code 2810, whether the cause is IO or SQL.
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
        // Still null if the query returned no row.
        return distribution;
    }
	
	/** 
	 * Desc: 
	 * Retrieves a distribution from the database.
	 * Param: distributionId 
	 * Return: A Distribution object or null if the distribution doesn't exist. 
	 */	
    PreparedStatement retrieveDistribution2;
	/**
	 * Same column layout and null-on-miss rule as getDistribution(int, int), but the lookup binds
	 * only distributionId as parameter 1.
	 */
	public Distribution getDistribution(int distributionId) 
        throws KernelDatabaseException {
        
        // Get information for this distribution:
        Distribution distribution = null;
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
    PreparedStatement retrieveDistributionList;
	/**
	 * Binds groupId as parameter 1. Returns null rather than an empty array when the group has no
	 * rows.
	 */
	public DistributionInfo [] getDistributionList(int groupId) 
        throws KernelDatabaseException {

        DistributionInfo [] distributionList = null;
        ResultSet result = null;
        try {
            Vector distributions = new Vector();
            
            retrieveDistributionList.setInt(1,groupId);
            result = retrieveDistributionList.executeQuery();
            
            // In this layout column 4 is the username, so the times sit at 5 and 6, one position
            // later than in getDistribution.
            while (result.next()) {
                // NOTE: first column is 1 (not 0)
                
                // Grab and convert Timestamp
                Calendar startTime = Calendar.getInstance();
                Calendar endTime = Calendar.getInstance();
                startTime.setTime(result.getTimestamp(5));
                endTime.setTime(result.getTimestamp(6));

                int category = result.getInt(14);
                // wasNull refers to getInt(14) only, so it has to stay directly after that read. A
                // NULL there becomes -1 rather than getInt's 0.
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
            // An empty result leaves distributionList null, so callers must test for null, not for
            // length 0.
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
            // A close failure is swallowed so it cannot replace an exception already thrown from
            // the try, or the list being returned.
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
    PreparedStatement retrieveDatasourceDistributionList;
	/**
	 * Binds groupId as parameter 1 and datasourceId as parameter 2. It shares the 14-column layout
	 * and the null-on-empty rule with getDistributionList(int).
	 */
	public DistributionInfo [] getDistributionList(int groupId,
                                                   int datasourceId)                                                
        throws KernelDatabaseException {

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
            // groupId, userId, categoryId and the build states are ints, so they go into the text
            // as numeric literals. Only the two times are bind parameters, which is why
            // parameterIndex below counts only them.
            statement.append(
                    "WHERE D.D_UID = U.U_ID AND D.D_GID=" + groupId + " ");
            
            // If filtering by user:
            if (byUser) {
                statement.append("AND D.D_UID=" + userId + " ");
            }
            if (categoryId > 0) {
                statement.append("AND D.D_CATEGORY=" + categoryId + " ");
            } else if (categoryId == 0) {
                statement.append("AND D.D_CATEGORY IS NULL ");
            }
            
            statement.append("AND D.D_BUILD_STATE IN ("); 
            // buildStates must hold at least one value: an empty array leaves "IN () ", which is
            // not valid SQL and fails as error 2800. A null array throws NullPointerException
            // here, before any query runs. Example: {1,3} appends "AND D.D_BUILD_STATE IN (1,3) ".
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
            
            // The returned array is in ascending distribution id order.
            statement.append("ORDER BY D.D_ID");                
            
            // Prepare the statement:
            ppStmt = conn.prepareStatement(statement.toString());
            // Limits the query to iTimeout seconds, which is 120 unless the static field is
            // changed.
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
                // As in the other list readers, the NULL check must stay directly after
                // getInt(14). A NULL becomes -1.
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
            try {
                if (result != null) result.close();
                // The ResultSet is closed before the statement that produced it.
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
	PreparedStatement retrieveDistributionsWithStatus;
    /**
     * Reads every row with the same 27-column layout as getDistribution. Status is bound as
     * parameter 1. List reads report failures as code 2800, while single reads use 2810.
     */
    public Distribution[] getDistributionsWithStatus(int status)
        throws KernelDatabaseException {
        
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
                    int category = result.getInt(26);
                    int defaultListId = result.getInt(27);
                    if (result.wasNull()) {
                        // The NULL check follows getInt(27) directly, since wasNull reports only
                        // on the most recent read. A NULL becomes -1.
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
                // The ResultSet is closed before the Vector is converted, including when a blob
                // column throws partway through the rows.
                if (result != null) result.close();
            }
            // Null, not an empty array, when no distribution has this status.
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
    
}
