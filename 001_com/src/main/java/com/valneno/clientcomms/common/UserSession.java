package com.valneno.clientcomms.common;

import com.valneno.common.ValnenoException;
import com.valneno.common.ContentInfo;
import com.valneno.common.DataSourceInfo;
import com.valneno.common.DeliveryType;
import com.valneno.common.Distribution;
import com.valneno.common.DistributionAdditionalInfo;
import com.valneno.common.DistributionCategory;
import com.valneno.common.DistributionInfo;
import com.valneno.common.Group;
import com.valneno.common.GroupDeliveryType;
import com.valneno.common.ListInfo;
import com.valneno.common.QueryInfo;
import com.valneno.common.RedirectInfo;
import com.valneno.common.User;
import com.valneno.content.Content;
import com.valneno.datasource.DataSourceMetaData;
import com.valneno.datasource.Query;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * This interface provides a set of common methods for Users
 *   of the Valneno.
 */

public interface UserSession extends ServerSession {

    /**
     * Update the user associated with this session.
     * <br><b>Remote Role: User.</b><br>This role 
     *  can only update itself.
     * @param user information about a user within the session group.
     * @return on success, the number of modified rows, or -1 if the
     *   user to update could not be found.
     */

    public int updateSelf(
         User user
    ) throws RemoteException, ValnenoException;

    /**
     * Gets a data source record by data source ID.
     * <br><b>Remote Role: User.</b>
     * @param dataSourceId the ID of the data source.
     * @return the data source record.
     */

    public DataSourceInfo getDataSourceInfo(
        int dataSourceId
    ) throws RemoteException, ValnenoException;

    /**
     * Gets a list of data source records.
     * <br><b>Remote Role: User.</b>
     * @return a list of data sources.
     */

    public DataSourceInfo[] getDataSourceInfoList(
    ) throws RemoteException, ValnenoException;

    /**
     * Gets a specific data source metadata record.
     * @param dataSourceId the data source ID for the note to return.
     * @return DataSourceMetaData the database meta data for the data source.
     */

    public DataSourceMetaData getDataSourceMetaData(
        int dataSourceId
    ) throws RemoteException, ValnenoException;

    /**
     * Gets a list of Query records for the given
     *     data source ID.
     * <br><b>Remote Role: User.</b>
     * @param dataSourceId the data source ID to return a query
     *   list for.
     * @return a list of queries for the given data source.
     */

    public QueryInfo[] getQueryList(
        int dataSourceId
    ) throws RemoteException, ValnenoException;

    /**
     * Gets a Query record for the given query record
     *    ID.
     * @param queryId the query ID to acquire.
     * @return the entire query record for the given ID value.
     */

    public Query getQuery(
        int queryId
    ) throws RemoteException, ValnenoException;

    /**
     * Gets the number of records which match the given query.
     * <br><b>Remote Role: User.</b>
     * @param query the query to count records for.
     * @return the number of records matched by the query.
     */

    public int getRecordCount(
        Query query
    ) throws RemoteException, ValnenoException;

    /**
     * Gets a list of sample records as hash table objects which match
     *   the given query.
     * <br><br>
     * <b>Remote Role: User.</b>
     * @param recordFieldValues the record field values to attempt to
     *   return a sample set of data.
     * @param recordCount the maximum number of records to return.
     * @return a list of records for the given criteria.
     */

    public Hashtable[] getSampleRecords(
        Query query, String[] recordFieldValues,
        Serializable endItem, int recordCount
    ) throws RemoteException, ValnenoException;

    /**
     * Creates a new, un-saved query.
     * <br><b>Remote Role: User.</b>
     * @param dataSourceId the data source ID to create a new query for.
     */
    
    public Query createNewQuery(
        int dataSourceId
    ) throws RemoteException, ValnenoException;


    /**
     * Saves a new query.
     * <br><b>Remote Role: User.</b>
     * <br>This role can only insert a new query
     *   into the system.
     * @param queryRecord the query to save.
     * @return the saved query.
     */

    public Query saveQuery(
        Query queryRecord
    ) throws RemoteException, ValnenoException;

    /**
     * Updates an existing query with the information given by
     *   queryInfo.
     * <br><b>Remote Role: User.</b><br>This role can only update
     *   a query record that is associated with the users
     *   associated group, or is public for all users.
     * @param queryInfo updated information about the given query.
     * @return the number of modified rows, or -1 if the note 
     *  to update could not be found.
     */

    public int updateQuery(
        Query queryInfo 
    ) throws RemoteException, ValnenoException;

    /**
     * Delete a query record.
     * <br><b>Remote Role: User.</b>
     * @param queryId the query ID value for the record to delete.
     * @return the result of the delete request.
     */
    public int deleteQuery(
        int queryId
    ) throws RemoteException, ValnenoException;

    /**
     * Get a list of content records.
     * <br><b>Remote Role: User.</b>
     * @return a list of content records.
     */

    public ContentInfo[] getContentList(
        int groupId
    ) throws RemoteException, ValnenoException;

    /**
     * Get a full content object for the given contentId.
     * <br><b>Remote Role: User.</b>
     * @return the given content, or null if the
     *    content could not be found.
     */

    public Content getContent(
        int contentId
    ) throws RemoteException, ValnenoException;

    /**
     * Saves a new content and returns the saved content.
     * <br><b>Remote Role: User.</b>
     * @param content the content to be saved.
     * @return the saved content.
     */

    public Content saveContent(
        Content content
    ) throws RemoteException, ValnenoException;

    /**
     * Update a content with the information given by
     *   the content object.
     * <br><b>Remote Role: User.</b>
     * <br>This role can only update body for
     *   content record that is associated with the users
     *   associated group, or is public for all users.
     * @param content updated info and body for a given 
     *   content record.
     * @return the number of modified rows, or -1 if the note
     *   to update could not be found.
     */

    public int updateContent(
        Content content
    ) throws RemoteException, ValnenoException;

    /**
     * Delete a content record.
     * <br><b>Remote Role: User.</b>
     * @param contentId the content ID for the content to delete.
     * @return the result of the delete request.
     */
    public int deleteContent(
        int contentId
    ) throws RemoteException, ValnenoException;


    /**
     * Gets a list of mailing list associated with the given group.
     * @param groupId the group ID to return mailing lists for.
     * <br><b>Remote Role: User.</b><br>Returns all
     *  mailing lists for the given group.
     * @return a list of mailing lists for the given group.
     */

    public ListInfo[] getMailingLists(
        int groupId
    ) throws RemoteException, ValnenoException;

    /**
     * Gets a list of delivery type records.
     * @param groupId the group ID to return delivery types for.
     * <br><b>Remote Role: User.</b>
     *   This role can get any delivery type for
     *   its related group.
     * @return a list of delivery type records for the same
     *    group of the call.
     */

    public DeliveryType[] getDeliveryTypeList(
        int groupId
    ) throws RemoteException, ValnenoException;

    /**
     * Gets a list of distributions.
     * <br><b>Remote Role: User.</b><br>
     *   This role can get any distribution for
     *   its related group.
     * @return a list of distributions
     */

    public DistributionInfo[] getDistributionList(
    ) throws RemoteException, ValnenoException; 

    /**
     * Gets a list of distributions for the given group.
     * <br><b>Remote Role: User.</b><br>
     *   This role can get any distribution for
     *   its related group.
     * @return a list of distributions
     */

    public DistributionInfo[] getDistributionList(
        int groupId
    ) throws RemoteException, ValnenoException; 

    /**
     * Gets a distribution for the specified distribution ID.
     * @return the distribution record.
     */

    public Distribution getDistribution(
        int distributionId
    ) throws RemoteException, ValnenoException; 
    
    /**
     * Gets a list of the distribution categories for the associated
     *   group.
     * <br><b>Remote Role: User.</b>
     * @return a list of distribution categories for a given group.
     */
    
    public DistributionCategory[] getDistributionCategories(
    ) throws RemoteException, ValnenoException;

    /**
     * Gets a distribution category for the specified distribution 
     *  category ID.
     * <br><b>Remote Role: User.</b>
     * @param distributionCategoryId the ID of the distirbution category to get.
     * @return the distribution category record.
     */

    public DistributionCategory getDistributionCategory(
        int distributionCategoryId
    ) throws RemoteException, ValnenoException;

    /**
     * Update the distribution category for a given distribution.
     * <br><b>Remote Role: User.</b>
     * @param distributionCategoryId the ID of the distribution category to set.
     * @return the number of updated records, or 0 if the distribution ID or 
     *   distribution type could not be located.
     */   
     public int updateDistributionDistributionCategory(
         int distributionId, int distributionCategoryId
     ) throws RemoteException, ValnenoException;
   

    /**
     * Gets a list of distributions.
     * <br><b>Remote Role: User.</b><br>
     *   This role can get any distribution for
     *   its related group, filtered by the date parameters.
     * @param filterGroupIdValues filters the result by a list of group ID numbers listed in this array.
     * @param activeFlag if true include records which remain active after the given start date,
     *    if false only include records which are finished.
     * @param start the starting date to get a distribution list for, inclusive.
     * @param end the ending date to get a distribution list for, inclusive.
     * @return a list of distributions that satisfy the given criteria.
     */

    public DistributionInfo[] getDistributionList(
        int[] filterGroupIdValues, boolean activeFlag,
        Calendar start, Calendar end, int deliveryTypeId
    ) throws RemoteException, ValnenoException;
        

    /**
     * Deletes a distribution from the server with the specified
     *     distribution ID.
     * <br><b>Remote Role: User.</b>
     * <br>This role may only delete distributions
     *  from the group with which it is assigned.
     * @return on success, on the distribution ID is returned on success
     *   or -1 if the distribution could not be deleted.
     */

    public int deleteDistribution(
        int distributionId
    ) throws RemoteException, ValnenoException;

    /**
     * Get the list of distirbution redirects for a give
     *   distribution ID.
     * <br><b>Remote Role: User.</b><br>
     * <br>This role can only get redirects for
     *   a distribution that was inserted by this user,
     *  where the group of this user matches the group
     *  associated with the distribution.
     * @param distributionId the distribution to expand.
     * @return the list of redirects for a give distribution.
     */

    public RedirectInfo[] getRedirectInfo(
        int distributionId
    ) throws ValnenoException, RemoteException;
    
    
    /**
     * Get the distribution additional information values for the given
     *  distribution ID.
     * @param distributionId the distribution to return a distribution
     *   additional info value for.
     * @return a list of values for the given distribution ID.
     */

    public DistributionAdditionalInfo getDistributionAdditionalInfo(
        int distributionId
    ) throws ValnenoException, RemoteException;

    /**
     * Sends a test copy of a message to the requested destination.
     * <br><b>Remote Role: User.</b>
     * @param recipientType one of IndividualType, GroupType,
     *   UnknownType.
     * @param recipientId the destination to localize the message for.
     * @param dataSourceFileName the data source file name identifying
     *   one of the data sources
     *   available for the given message list.
     * @param messageText the content of the message.
     * @param optionalSubject the subject if the delivery mechanism
     *     supports a subject line.
     */

    public void sendTestMessage(
       int recipientType, int recipientId, String dataSourceFileName,
       Content messageText, String optionalSubject
    ) throws RemoteException, ValnenoException;

    /**
     * Saves a distirbution and returns the saved distribution.
     * <br><b>Remote Role: User.</b>
     * @param name the name of the distribution.
     * @param groupId the group ID of the new distribution.
     * @param scheduledDate the date the distribution is expected to run at.
     * @param expirationDate the expiration date for the distribution.
     * @param distributionContent the distribution details.
     * @param maximumTries the maximum attempt count for each delivery.
     * @param activeFlag if true, the distribution is active, otherwise it should not run.
     * @return the saved distribution, or null
     *   if a distribution could not be returned.
     */

    public Distribution saveDistribution(
        String name,  
        int groupId, Calendar scheduledDate, 
        Calendar expirationDate, int prioritySlotCount, 
        Content distributionContent, Query distributionQuery, 
        int maximumTries, String statusClass, 
        boolean activeFlag, boolean isPersonalized, 
        String dataSourceEventListenerName, 
        String dataSourceEventListenerMessageText, 
        int deliveryConfirmationCount, int updateFlags, 
        int distributionCategoryId
    ) throws RemoteException, ValnenoException;

    /**
     * Get a list of delivery types for the user's group.
     * <br><b>Remote Role: User.</b><br>
     *   This role can get any delivery type for
     *   its related group.
     * @return a list of delivery types for the user's group.
     */

    public GroupDeliveryType[] getGroupDeliveryTypeList(
    ) throws ValnenoException, RemoteException;

    /**
     * Get the user associated with this session.
     * <br><b>Remote Role: User.</b><br>This role 
     *  can only return information for itself.
     * @return the user associated with this session.
     */

    public User getSelf(
    ) throws RemoteException, ValnenoException;

    /**
     * Get the group associated with this session.
     * <br><b>Remote Role: User.</b><br>This role 
     *  can only return information for itself.
     * @return the group associated with this session.
     */

    public Group getSelfGroup(
    ) throws RemoteException, ValnenoException;

    /**
     * Gets a list of redirect information for the given
     *   data source.
     * <br><b>Remote Role: User.</b><br>This role can
     *   return redirect records for the given data source
     *   that is associated with the group of the session.
     * @throws RemoteException if the method call could not be completed.
     * @throws ValnenoException for all other exceptions.
     */

    public RedirectInfo[] getDataSourceRedirects(
        int dataSourceId
    ) throws RemoteException, ValnenoException;

    /**
     * Get a remote query session for the given query.
     * @param query the query to open a session for.
     * @param fieldNames the field names to acquire, or null to acquire 
     *     all fields.
     * @throws RemoteException if the call could not be completed.
     * @throws ValnenoException for all other exceptions.
     */
    
    public QuerySession getQuerySession(
        Query query, String[] fieldNames
    ) throws ValnenoException, RemoteException;
    
    /**
     * Get a report session for the user.
     * @throws RemoteException if the call could not be completed.
     * @throws ValnenoException for all other exceptions.
     */
     
    public ReportSession getReportSession(
    ) throws ValnenoException, RemoteException;
    
    /**
     * Get the current server time.
     */
    public long getServerTime() throws ValnenoException, RemoteException;
	
}
