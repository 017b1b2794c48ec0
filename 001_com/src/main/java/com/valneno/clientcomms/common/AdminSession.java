package com.valneno.clientcomms.common;

import com.valneno.common.ValnenoException;
import com.valneno.common.DataSourceProperties;
import com.valneno.common.DeliveryType;
import com.valneno.common.DistributionCategory;
import com.valneno.common.Group;
import com.valneno.common.GroupDeliveryType;
import com.valneno.common.User;
import com.valneno.common.report.agency.AgencyReport;
import com.valneno.logging.LogSubscriber;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This interface provides a set of common methods for Administrators
 *   of the Valneno.
 */

public interface AdminSession extends ServerSession {


    /**
     * Safely shuts down the kernel.
     * @param stopOtherServers if true shuts down all servers in the
     *   cluster.
     */

    public void shutdownKernel(boolean stopOtherServers) throws RemoteException;

    /**
     * Saves a new group.
     * <br><b>Remote Role: Administrator.</b><br>
     * @param name the group name.
     * @param description the group description.
     * @param code the short group code.
     * @param expireDate the expiration date of the group.
     * @param activeFlag the active flag for the group.
     * @param dailyDeliveryLimit the daily delivery limit for the group, or
     *    -1 to indicate no limit. 
     * @param dailyFailedDeliveryLimit the daily failed delivery limit for 
     *    the group, or -1 to indicate no limit.
     * @param dailyExpiredLimit the daily expired delivery limit for the 
     *    group, or -1 to indicate no limit.
     * @param totalEmailLimit the total e-mail address limit for the group, 
     *    or -1 to indicate no limit.
     * @param totalUserLimit the total user limit for the group, or -1 to 
     *    indicate no limit.
     * @return the saved group.
     */

    public Group saveGroup(
        String name, 
        String description, 
        String code,
        Calendar expireDate, boolean activeFlag, 
        int dailyDeliveryLimit,
        int dailyFailedDeliveryLimit,
        int dailyExpiredLimit,
        int totalEmailLimit,
        int totalUserLimit
    ) throws RemoteException, ValnenoException;

    /**
     * Get a group record by group ID.
     * <br><b>Remote Role: Administrator.</b>
     * @param groupId the ID number of the group.
     * @return the group record.
     */

    public Group getGroup(
        int groupId
    ) throws RemoteException, ValnenoException;

    /**
     * Delete a group by group ID.
     * <br><b>Remote Role: Administrator.</b><br><br>
     * <b>Remote Role: Manager.</b><br>This role can
     *  delete the group that they have been assigned to.
     * <br><b>Note: If the group is associated with any distributions
     *  for any period of time, then the request to delete the group
     *  is ignored.
     * </b>
     * @param groupId the ID number of the group to remove.
     * @return the result of the delete request.
     */

    public int deleteGroup(
        int groupId
    ) throws RemoteException, ValnenoException;


    /**
     * Updates an existing group.
     * <br><b>Remote Role: Administrator.</b><br><br>
     * <b>Remote Role: Manager.</b><br>This role can
     *  update the group that they have been assigned to.
     * @param group information about a group to be modified
     * @return the number of rows that were modified or -1 if the
     *    ID was not found.
     */
    public int updateGroup(
        Group group
    ) throws RemoteException, ValnenoException;

    /**
     * Gets the list of groups.
     * <br><b>Remote Role: Administrator.</b><br>
     * @return the list of groups.
     */

    public Group[] getGroupList(
    ) throws RemoteException, ValnenoException;

    /**
     * Gets a list of users.
     * <br><b>Remote Role: Administrator.</b><br><br>                                                                                                 
     * <b>Remote Role: Manager.</b><br>This role can                                                                                                
     *  get a list of users for the selected group.
     * <br><br>
     * @param groupId the group ID to return a user list for.
     * @return a list of all users for the group.
     */

    public User[] getUserList(
        int groupId
    ) throws RemoteException, ValnenoException;

    /**
     * Gets the manager of the given group.
     * <br><b>Remote Role: Administrator.</b>
     * @param groupId the ID number of the group.
     * @return the manager user record.
     */

    public User getManager(
        int groupId
    ) throws RemoteException, ValnenoException;

    /**
     * Gets a list of all delivery types.
     * <br><b>Remote Role: Administrator.</b>
     * @return a list of delivery type records.
     */

    public DeliveryType[] getDeliveryTypeList(
    ) throws RemoteException, ValnenoException;

    /**
     * Gets a delivery type by delivery type ID.
     * <br><b>Remote Role: Administrator.</b>
     * @param deliveryTypeId the ID of the delivery type.
     * @return the delivery type record.
     */

    public DeliveryType getDeliveryType(
        int deliveryTypeId
    ) throws RemoteException, ValnenoException;

    /**
     * Saves a new delivery type.
     * <br><b>Remote Role: Administrator.</b>
     * @return the saved delivery type.
     */

    public DeliveryType saveDeliveryType(
        String name, String description, String queueName,
        int supportedFlags, int supportedResponses
    ) throws RemoteException, ValnenoException;

    /**
     * Delete a delivery type by delivery type ID.
     * <br><b>Remote Role: Administrator.</b>
     * @param deliveryTypeId the ID of the delivery type to remove.
     * @return the result of the delete request.
     */

    public int deleteDeliveryType(
        int deliveryTypeId
    ) throws RemoteException, ValnenoException;

    /**
     * Gets a list of delivery types for the given group.
     * <br><b>Remote Role: Administrator.</b>
     * @param groupId the group ID to return delivery types for.
     * @return a list of group delivery type records.
     */

    public GroupDeliveryType[] getGroupDeliveryTypeList(
        int groupId
    ) throws RemoteException, ValnenoException;

    /**
     * Gets a delivery type of the given group.
     * <br><b>Remote Role: Administrator.</b>
     * @param groupId the ID of the group.
     * @param deliveryTypeId the ID of the delivery type.
     * @return the group delivery type record.
     */

    public GroupDeliveryType getGroupDeliveryType(
        int groupId, int deliveryTypeId
    ) throws RemoteException, ValnenoException;

    /**
     * Saves a new delivery type for a group.
     * <br><b>Remote Role: Administrator.</b>
     * @return the saved group delivery type.
     */

    public GroupDeliveryType saveGroupDeliveryType(
        int groupId, int deliveryTypeId, String fromDomain, int retries,
        boolean headerRequired, boolean footerRequired,
        String header, String footer, String replyToDefault,
        String personalName, String clickthruURL
    ) throws RemoteException, ValnenoException;

    /**
     * Updates a delivery type of the given group.
     * <br><b>Remote Role: Administrator.</b>
     * @param groupId the ID of the group.
     * @param groupDeliveryType the group delivery type to be updated.
     * @return the result of the update request.
     */

    public int updateGroupDeliveryType(
        int groupId, GroupDeliveryType groupDeliveryType
    ) throws RemoteException, ValnenoException;

    /**
     * Delete a delivery type of the given group.
     * <br><b>Remote Role: Administrator.</b>
     * @param groupId the ID of the group.
     * @param deliveryTypeId the ID of the delivery type to remove.
     * @return the result of the delete request.
     */

    public int deleteGroupDeliveryType(
        int groupId, int deliveryTypeId
    ) throws RemoteException, ValnenoException;

    /**
     * Gets a specific data source properties record.
     * <br><b>Remote Role: Administrator.</b><br><br>
     * <b>Remote Role: Manager.</b><br>This role can
     *  get any data source for any group, within the restrictions
     *  of the underlying database or other datatype.
     * @param dataSourceId the data source ID for the note to return.
     * @return the data source properties record for the given data 
     *    source.
     */

    public DataSourceProperties getDataSourceProperties(
        int groupId, int dataSourceId
    ) throws RemoteException, ValnenoException;

    /**
     * Gets a list of data source records for the given group.
     * <br><b>Remote Role: Administrator.</b><br><br>
     * <b>Remote Role: Manager.</b><br>This role can
     *  get any data source for any group, within the restrictions
     *  of the underlying database.
     * @param groupId the group to get a data source
     *    list for.
     * @return a list of data sources for the given group.
     */

    public DataSourceProperties[] getDataSourcePropertiesList(
        int groupId
    ) throws RemoteException, ValnenoException;

    /**
     * Tests a data source propeties record for validity.
     * <br><b>Remote Role: Administrator.</b>
     * @param dataSourceProperties a data source properties object 
     *    for the data source to generate a data source for.
     * @return true if the datsource is accepted, or false if the 
     *    data source is not accepted.
     */

    public boolean testDataSourceProperties(
        Properties dataSourceProperties, int[] groupIdList
    ) throws RemoteException, ValnenoException;

    /**
     * Saves a new data source record.
     * <br><b>Remote Role: Administrator.</b>
     * @param dataSourceProperties the data source properties
     *   object.
     * @throws ValidationException if a database connection cannot be
     *    established
     * @return if successful the saved properties
     *    object representing the data source.
     */

    public DataSourceProperties saveDataSourceProperties(
        int groupId, String name, 
        Properties dataSourceProperties, int[] updateFlags
    ) throws RemoteException, ValnenoException;

    /**
     * Unlike saveDataSourceProperties, this takes no group ID, name or raw Properties. Whatever
     * identifies and describes the row must come from the DataSourceProperties record itself. The
     * updateFlags array has the same type as on save, so a change to what the flags mean has to be
     * made for both calls together. No return contract is declared here. Do not assume the
     * rows-or-minus-one rule that updateGroup documents.
     */
    public int updateDataSourceProperties(
         DataSourceProperties dataSourceProperties, int[] updateFlags
    ) throws RemoteException, ValnenoException;

    /**
     * Delete a data source record from the server.
     * <br><b>Remote Role: Administrator.</b>
     * @param dataSourceId the ID number of the data source to be
     *   deleted.
     * @return the result of the delete request.
     */

    public int deleteDataSourceProperties(
        int dataSourceId
    ) throws RemoteException, ValnenoException;

    /**
     * Reset the failed login attempt count for the given user.
     * <br><b>Remote Role: Administrator.</b>
     * @param userId the ID of the user to reset failed login
     *  count for.
     * @return the result of the reset request.
     */
    public int resetFailedLoginAttempts(
        int userId
    ) throws RemoteException, ValnenoException;

	/**
     * Register an object to receive log entry events.
     * <br><b>Remote Role: Administrator.</b>
     * @param logSubscriber the object to receive log
     *   events.
     */

    public void registerLogSubscriber(
        LogSubscriber logSubscriber
    ) throws RemoteException, ValnenoException;

	/**
     * Deregister an object to receive log entry events.
     * <br><b>Remote Role: Administrator.</b>
     * @param logSubscriber the object to receive log
     *   events.
     */

    public void deregisterLogSubscriber(
        LogSubscriber logSubscriber
    ) throws RemoteException, ValnenoException;

    /**
     * Removes a passive and aged distribution from the current list
     *   to the archive list.
     * <br><b>Remote Role: Administrator.</b><br><br>
     * <b>Remote Role: Manager.</b><br>This role may
     *  only archive a completed distribution for the selected group.
     * @param distributionId the ID of the distribution to archive.
     * @return on success, the archived distribution ID is returned on success 
     *  or -1 if the distribution could not be found.
     */

    public int archiveDistribution(
        int distributionId
    ) throws RemoteException, ValnenoException;

    /**
     * Removes a passive and aged distribution from the archive list.
     * <br><b>Remote Role: Administrator.</b><br><br>
     * <b>Remote Role: Manager.</b><br> This role may
     *  only purge a distribution from the archive list for the selected
     *  group.
     * @param distributionId the ID of the distribution to remove.
     * @return on success, the archived distribution ID is returned on success
     *  or -1 if the distribution could not be found in the archive.
     */

    public int purgeDistribution(
        int distributionId
    ) throws RemoteException, ValnenoException;

    /**
     * Gets a list of the distribution category records.
     * <br><b>Remote Role: Administrator.</b>
     * <br><b>Remote Role: User.</b><br>This role can
     *  get any distribution category for the new or duplicate listing
     *  of an existing distribution record.
     * <br><b>Remote Role: Manager.</b><br>This role can
     *  get any distribution category that they are assigned to.
     * @return a list of distribution category records.
     */

    public DistributionCategory[] getDistributionCategories(
        int groupId
    ) throws RemoteException, ValnenoException;

    /**
     * Gets a distribution category for the specified distribution 
     *  category ID.
     * <br><b>Remote Role: Administrator.</b>
     * <br><b>Remote Role: User.</b><br>This role can
     *  get any distribution category for the new or duplicate listing
     *  of an existing distribution record.
     * <br><b>Remote Role: Manager.</b><br>This role can
     *  get any distribution category that they are assigned to.
     * @return the distribution category record.
     */

    public DistributionCategory getDistributionCategory(
        int groupId, int distributionCategoryId
    ) throws RemoteException, ValnenoException;

    /**
     * Delete a distribution category by distribution category ID.
     * <br><b>Remote Role: Administrator.</b><br><br>
     * <b>Remote Role: Manager.</b><br>This role can
     *  delete the distribution category that they have been assigned to.
     * <br><b>Note: If the distribution category is associated with any distributions
     *  then the request to delete the distribution category
     *  is ignored.
     * </b>
     * @param distributionCategoryId the ID number of the distribution 
     *    category to remove.
     * @return the result of the delete request.
     */

    public int deleteDistributionCategory(
        int groupId, int distributionCategoryId
    ) throws RemoteException, ValnenoException;

    /**
     * Inserts a new distribution
     *   category and returns the inserted distribution category.
     * <br><b>Remote Role: Administrator.</b>
     * <br><br>
     * <b>Remote Role: Manager.</b>
     * <br><br>
     * @param name the name of the distribution category.
     * @return the inserted distribution category.
     */

    public DistributionCategory saveDistributionCategory(
        int groupId, String name
    ) throws RemoteException, ValnenoException;

    /**
     * Updates an existing distribution category.
     * <br><b>Remote Role: Administrator.</b>
     * <br><br>
     * <b>Remote Role: Manager.</b>
     * <br><br>
     * @param distributionCategory the distribution category to be updated.
     * @return the result of the update request.
     */

    public int updateDistributionCategory(
        int groupId, DistributionCategory distributionCategory
    ) throws RemoteException, ValnenoException;

	/**
	 * Gets the current number of loggedin users.
	 * <br><b>Remote Role: Administrator.</b><br>
	 * Returns the number of loggged in users.
	 */
	public int getLoggedInUserCount() throws RemoteException,
		ValnenoException;

    /**
     * Gets a list of agent names.
     * <br><b>Remote Role: Administrator.</b> 
     * @return a list of agent names.
     */  

    public String[] getAgentNames(
    ) throws RemoteException, ValnenoException;

    /**
     * Gets a list of service names for the specified agent.
     * <br><b>Remote Role: Administrator.</b> 
     * @param agentName the agent to return service names for.
     * @return a list of service names for an agent.
     */
        
    public String[] getServiceNames(
        String agentName
    ) throws RemoteException, ValnenoException;

    /**
     * Sets the current debug flag for the specified agent.
     * <br><b>Remote Role: Administrator.</b> 
     * @param agentName the agent to set the debug flag for.
     * @param onFlag on if true, off if false.
     * @return the debug flag.
     */
    
    public boolean setDebugMode(
        String agentName, boolean onFlag
    ) throws RemoteException, ValnenoException;

    /**
     * Shuts down the specified agent.
     * <br><b>Remote Role: Administrator.</b> 
     * @param agentName the agent kernel to shut down.
     * @return true if shutdown of the agent is successful or
     *    false if shutdown fails.
     */
    
    public boolean shutdownAgent(
        String agentName
    ) throws RemoteException, ValnenoException;
    
   /**
    * This declares only RemoteException, unlike almost every other call here. A server-side
    * failure therefore cannot reach the caller as an ValnenoException. Adding that checked
    * exception later would break every client compiled against this signature. The result is a
    * long, even though group IDs elsewhere in this interface are int.
    */
   public long getMaxGroups() throws RemoteException;
    
   /**
    * This declares only RemoteException, like getMaxGroups, so callers handle transport failure
    * alone. The result is a long, while resetFailedLoginAttempts takes an int user ID. A caller
    * that compares this limit with a per-user count should widen the count, not narrow the limit.
    */
   public long getMaxLoginAttempts() throws RemoteException;    
    
   /**
     * Gets a report for the given start and end date.
     * <br><b>Remote Role: Administrator.</b><br>
     * @param start the starting date to get a report for, inclusive
     * @param end the ending date to get a report for, exclusive
     * @param filterGroupIdValues filters the result by a list of group ID numbers listed in this array.
     * @return the agency report.
     */
   
   public AgencyReport getAgencyReport(
           Calendar start, Calendar end, int[] filterGroupIdValues
        ) throws RemoteException, ValnenoException;
   
    /**
     * The connection details are passed directly instead of a dataSourceId, so no saved data
     * source record is needed for this call. The result is a raw Hashtable, so the signature fixes
     * neither key nor value types. Callers must cast, and a change to its contents shows up only
     * at run time, never at compile time. Hashtable rejects null keys and values, so a missing
     * entry is seen as get returning null, never as a stored null.
     */
    public Hashtable getDatabaseMetaData(
            String dataSourceType, String nodeName, String userName,
            String password, String hostName, String databaseName,
            String[] filterFlags
        ) throws RemoteException, ValnenoException;
    
    /**
     * The argument is the kind of name passed as dataSourceEventListenerName to
     * UserSession.saveDistribution. The result is a plain String array, so any meaning attached to
     * its order or contents is set by the server, not by this signature.
     */
    public String[] getDataSourceEventListenerProperties(
		String dataSourceEventListenerName
	) throws RemoteException, ValnenoException;
    
}
