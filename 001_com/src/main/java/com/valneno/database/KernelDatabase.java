package com.valneno.database;

import com.valneno.common.DataSourceInfo;
import com.valneno.common.DataSourceProperties;
import com.valneno.common.DeliveryType;
import com.valneno.common.Distribution;
import com.valneno.common.Group;
import com.valneno.common.GroupDeliveryType;
import com.valneno.common.User;
import com.valneno.content.Content;
import com.valneno.datasource.Query;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Properties;

/**
 * The KernelDatabase interface defines the core data access services the
 * kernel can perform with its data store.  All database accessors used by
 * the kernel must implement this interface.  The following tables are local
 * to the kernel and do NOT use the 'tenant' model.  All kernel tables use
 * auto incrementing primary keys to uniquely identity records.
 * <ul>
 * <li>Users
 * <li>Groups
 * <li>Queries
 * <li>Content
 * <li>Distributions
 * <li>DataSources
 * <li>DeliveryTypes
 * </ul>
 * Use of this interface will insure that any database accessor used by
 * the kernel implement the required methods needed to 'run'.
 */
public interface KernelDatabase
{
	/**
	 * Get a list of DataSource definitions.  If a customer ID is passed,
	 * only valid definitions (associated with this customer) will be returned.
	 * If customer ID is <= 0, all definitions are returned.
	 * @param pCustID int
	 * @return DataSourceInfo[]
	 * @throws KernelDatabaseException
	 */
	public DataSourceInfo[] getDataSourceInfoList(int pCustID) throws KernelDatabaseException;
	
	/**
	 * Search for the DataSourceInfo record using the DataSource ID.
	 * @param pCustID int
	 * @param pDataSourceID int
	 * @return DataSourceInfo
	 */
	public DataSourceInfo getDataSourceInfo(int pCustID, int pDataSourceID) throws KernelDatabaseException;
	
	/**
	 * Search for the DataSourceProperties using the DataSource ID.
	 * This method must return null if no properties could be found.
	 * @param pCustID DataSource Customer ID.
	 * @param pDataSourceID DataSource ID associated with this properties object.
	 * @return DataSourceProperties
	 * @throws KernelDatabaseException
	 */
	public DataSourceProperties getDataSourceProperties(int pCustID, int pDataSourceID) throws KernelDatabaseException;
	
	/**
	 * Get a list of DataSource properties.  If a customer ID is passed,
	 * only valid properties (associated with this customer) will be returned.
	 * If customer ID is <= 0, all properties are returned.
	 * @param pCustID int
	 * @return DataSourceProperties[]
	 * @throws KernelDatabaseException
	 */
	public DataSourceProperties[] getDataSourcePropertiesList(int pCustID) throws KernelDatabaseException;
	
	/**
	 * Save a new DataSource Properties record.  Assumes that each property in
	 * the specified Properties is unique - then combines each property into
	 * a delimited string.
	 * @param pCustID int
	 * @param pClassFqn String
	 * @param pProps Properties
	 * @return DataSourceProperties
	 * @throws KernelDatabaseException
	 */
	public DataSourceProperties saveDataSourceProperties(int pCustID, String pClassFqn, Properties pProps) throws KernelDatabaseException;
	
	/**
	 * Delete the associated DataSource Properties record or records.
	 * @param pDSID DataSource ID
	 * @return int
	 * @throws KernelDatabaseException
	 */
	public int deleteDataSourceProperties(int pDSID) throws KernelDatabaseException;
	
	/**
	 * Update an existing Datasource Properties record.
	 * @param pProps DataSourceProperties
	 * @return int
	 * @throws KernelDatabaseException
	 */
	public int updateDataSourceProperties(DataSourceProperties pProps) throws KernelDatabaseException;
	
	
	/**
	 * Set the build state of a distribution.  Build states range from
	 * distribution.build.state.ok to distribution.build.state.error - as defined
	 * by Constants.BUILD_STATE_OK through Constants.BUILD_STATE_ERROR.
	 * @param pDistID Distribution ID
	 * @param pState Build state
	 * @return int
	 * @throws KernelDatabaseException
	 */
	public int setDistributionBuildState(int pDistID, int pState) throws KernelDatabaseException;
	
	/**
	 * Set a distribution's status to approved and store the approval user ID.
	 * @param pDistID Distribution ID.
	 * @param pUserId Approval user ID.
	 * @return int
	 * @throws KernelDatabaseException
	 */
	public int approveDistribution(int pDistID, int pUserId) throws KernelDatabaseException;


	/**
	 * Update the "queued count" on the specified distribution.
	 * @param pDistID Distribution ID.
	 * @param pAddCount int Offset.
	 * @return int
	 * @throws KernelDatabaseException
	 */
	public int updateQueuedCount(int pDistID, int pAddCount) throws KernelDatabaseException;
	
	/**
	 * Update the last queued recipient ID on the specified distribution.
	 * @param pDistID Distribution ID.
	 * @param pRecipientID Recipient ID.
	 * @return int
	 * @throws KernelDatabaseException
	 */
	public int updateLastQueuedID(int pDistID, Serializable pRecipientID) throws KernelDatabaseException;
	
	
	/**
	 * Get all distributions associated with the given customer ID.
	 * @param customerID int
	 * @return Distribution[]
	 * @throws KernelDatabaseException
	 */
	public Distribution[] getDistributionList(int customerID) throws KernelDatabaseException;
	/**
	 * Search for distributions that are in the specified state
	 * @param status Distribution status.
	 * @return Distribution[]
	 * @throws KernelDatabaseException
	 */
	public Distribution[] getDistributionsWithStatus(int status) throws KernelDatabaseException;
	
	
	/**
	 * Search for a Distribution using the customer and distribution ID.
	 * @param customerID int
	 * @param distributionID int
	 * @return Distribution
	 * @throws KernelDatabaseException
	 */
	public Distribution getDistribution(int customerID, int distributionID) throws KernelDatabaseException;
	/**
	 * Search for a Distribution using the distribution ID only.
	 * @param pDistibutionID Distribution ID.
	 * @return Distribution
	 * @throws KernelDatabaseException
	 */
	public Distribution getDistribution(int pDistibutionID) throws KernelDatabaseException;
	
	
	/**
	 * Delete a Distribution from the system associated with the given
	 * customer and distribution ID.
	 * @param customerID int
	 * @param distributionID int
	 * @return int
	 * @throws KernelDatabaseException
	 */
	public int deleteDistribution(int customerID, int distributionID) throws KernelDatabaseException;
	
	
	/**
	 * Save a new Distribution.
	 * @param name String
	 * @param pCustID int
	 * @param startDate Calendar
	 * @param endDate Calendar
	 * @param priority int
	 * @param recipientLimit long
	 * @param groupID int
	 * @param pListID int
	 * @param deliveryTypeID int
	 * @param scheduleID int
	 * @param templateID int
	 * @param content Content
	 * @param query Query
	 * @param dataSourceID int
	 * @param approvalRef Approval reference
	 * @return Distribution
	 * @throws KernelDatabaseException
	 */
	public Distribution saveDistribution(String name, 
										int pCustID,
										Calendar startDate, 
										Calendar endDate,
										int priority,
										long recipientLimit,
										int groupID,
										int pListID,
										int deliveryTypeID,
										int scheduleID,
										int templateID,
										Content content,
										Query query,
										int dataSourceID,
										int approvalRef) throws KernelDatabaseException;
	
	
	/**
	 * Set the success status on the specified delivery.
	 * @param deliveryID int
	 * @return int
	 * @throws KernelDatabaseException
	 */
	public int recordSuccessfulDelivery(int deliveryID) throws KernelDatabaseException;
	
	/**
	 * Set the fail status on the specified delivery.
	 * @param deliveryID int
	 * @return int
	 * @throws KernelDatabaseException
	 */
	public int recordFailedDelivery(int deliveryID) throws KernelDatabaseException;
	
	/**
	 * Set the failed resend status on the specified delivery.
	 * @param deliveryID int
	 * @return int
	 * @throws KernelDatabaseException
	 */
	public int recordForResendDelivery(int deliveryID) throws KernelDatabaseException;
    
    /**
     * Set the bounced status on the specified delivery.
     * @param deliveryID int
     * @return int
     * @throws KernelDatabaseException
     */
    public int recordForBouncedDelivery(int deliveryID) throws KernelDatabaseException;
    
	/**
	 * Get a list of Distributions that are available for building.
	 * @return Distribution[]
	 * @throws KernelDatabaseException
	 */
	public Distribution[] getBuildableDistributions() throws KernelDatabaseException;
	
	/**
	 * Search for a URL redirection for the given distribution ID.
	 * @param pDistID Distribution ID.
	 * @return String
	 * @throws KernelDatabaseException
	 */
	public String getRedirect(int pDistID) throws KernelDatabaseException;
    
    /**
     * Get the distribution ID of the campaign that the specified distribution redirects to.
     * @param pDistID Distribution ID.
     * @return int
     * @throws KernelDatabaseException
     */
    public int getRedirectDistribution(int pDistID) throws KernelDatabaseException;
	
	
	
	/**
	 * Get all delivery types that the given group has available.
	 * This list may contain multiple instances of a DeliveryType and each 
	 * instance may contain delivery specific information (address, priority,
	 * default status, etc.).
	 * @param groupID int
	 * @return GroupDeliveryType[]
	 * @throws KernelDatabaseException
	 */
	public GroupDeliveryType[] getGroupDeliveryTypeList(int groupID) throws KernelDatabaseException;
	
	/**
	 * Search for a GroupDeliveryType using the given group and delivery type ID.
	 * @param groupID int
	 * @param deliveryTypeID int
	 * @return GroupDeliveryType
	 * @throws KernelDatabaseException
	 */
	public GroupDeliveryType getGroupDeliveryType(int groupID, int deliveryTypeID) throws KernelDatabaseException;
	
	
	/**
	 * Save a new GroupDeliveryType.  Delivery types have to be
	 * associated with a group to be used in a distribution.
	 * @param groupID int
	 * @param deliveryTypeID int
	 * @return GroupDeliveryType
	 * @throws KernelDatabaseException
	 */
	public GroupDeliveryType saveGroupDeliveryType(int groupID, 
						int deliveryTypeID,
						String address, 
						String gatewayAddr, 
						int priority, 
						boolean isDefault, 
						boolean mergeable, 
						String mergeListName, 
						String mergeListAddress)  throws KernelDatabaseException;
						
	/**
	 * Disassociate a given delivery type from the specified group.  This does not
	 * delete the delivery type itself.
	 * @param groupID int
	 * @param deliveryTypeID int
	 * @return int
	 * @throws KernelDatabaseException
	 */
	public int deleteGroupDeliveryType(int groupID, int deliveryTypeID) throws KernelDatabaseException;
	
	/**
	 * Update an existing GroupDeliveryType.  A delivery type association with a group
	 * is defined by a group ID and a delivery type ID.
	 * @param groupID int
	 * @param groupDeliveryType GroupDeliveryType
	 * @return int
	 * @throws KernelDatabaseException
	 */
	public int updateGroupDeliveryType(int groupID, GroupDeliveryType groupDeliveryType) throws KernelDatabaseException;
	
	
	/**
	 * Get all delivery types.
	 * @return DeliveryType[]
	 * @throws KernelDatabaseException
	 */
	public DeliveryType[] getDeliveryTypeList() throws KernelDatabaseException;
	
	/**
	 * Search for a delivery type using the given delivery type ID.
	 * @param deliveryTypeID int
	 * @return DeliveryType
	 * @throws KernelDatabaseException
	 */
	public DeliveryType getDeliveryType(int deliveryTypeID) throws KernelDatabaseException;
	
	/**
	 * Save a new DeliveryType
	 * @param name String
	 * @param description String
	 * @param comment String
	 * @param deliveryTypeCode int
	 * @param flags int
	 * @return DeliveryType
	 * @throws KernelDatabaseException
	 */
	public DeliveryType saveDeliveryType(	String name,
											String description,
											String comment,
											int deliveryTypeCode,
											int flags)  throws KernelDatabaseException;
	
	/**
	 * Update an existing delivery type record.
	 * @param type DeliveryType
	 * @return int
	 * @throws KernelDatabaseException
	 */
	public int updateDeliveryType(DeliveryType type)  throws KernelDatabaseException;
	
	
	/**
	 * Delete a given delivery type.
	 * @param deliveryTypeID int
	 * @return int
	 * @throws KernelDatabaseException
	 */
	public int deleteDeliveryType(int deliveryTypeID) throws KernelDatabaseException;
	
	
	/**
	 * Get a list of queries that the given customer has created.
	 * @param customerID int
	 * @return Query[]
	 * @throws KernelDatabaseException
	 */
	public Query[] getQueryList(int customerID) throws KernelDatabaseException;
	/**
	 * Get a specific query associated with the given customer.
	 * @param customerID int
	 * @param queryID int
	 * @return Query
	 * @throws KernelDatabaseException
	 */
	public Query getQuery(int customerID, int queryID) throws KernelDatabaseException;
	/**
	 * Delete a query from the system.
	 * @param customerID int
	 * @param queryID int
	 * @return int
	 * @throws KernelDatabaseException
	 */
	public int deleteQuery(int customerID, int queryID) throws KernelDatabaseException;
	/**
	 * Save a new Query.
	 * @param customerID int
	 * @param query Query
	 * @return Query
	 * @throws KernelDatabaseException
	 */
	public Query saveQuery(int customerID, Query query) throws KernelDatabaseException;
	/**
	 * Updates an existing Query (will throw an exception if it cannot find a matching record).
	 * @param customerID int
	 * @param query Query
	 * @return int
	 * @throws KernelDatabaseException
	 */
	public int updateQuery(int customerID, Query query) throws KernelDatabaseException;
	
	
	/**
	 * Get a list of content objects that the given customer has stored.
	 * @param customerID int
	 * @return Content[]
	 * @throws KernelDatabaseException
	 */
	public Content[] getContentList(int customerID) throws KernelDatabaseException;
	/**
	 * Get a specific content object.
	 * @param customerID int
	 * @param contentID int
	 * @return Content
	 * @throws KernelDatabaseException
	 */
	public Content getContent(int customerID, int contentID) throws KernelDatabaseException;
	/**
	 * Delete a content object from the database.
	 * @param customerID int
	 * @param contentID int
	 * @return int
	 * @throws KernelDatabaseException
	 */
	public int deleteContent(int customerID, int contentID) throws KernelDatabaseException;
	/**
	 * Save a new content object.
	 * @param customerID int
	 * @param content Content
	 * @return Content
	 * @throws KernelDatabaseException
	 */
	public Content saveContent(int customerID, Content content) throws KernelDatabaseException;
	/**
	 * Update an existing content object.
	 * @param customerID int
	 * @param content Content
	 * @return int
	 * @throws KernelDatabaseException
	 */
	public int updateContent(int customerID, Content content) throws KernelDatabaseException; 
	
	
	/**
	 * Get a list of all Kernel users associated with the given customer.
	 * @param customerID int
	 * @return User[]
	 * @throws KernelDatabaseException
	 * @see com.valneno.common.User
	 */
	public User[] getUserList(int customerID) throws KernelDatabaseException;
	/**
	 * Search for a specific User using the customer and user ID.
	 * @param customerID int
	 * @param userID int
	 * @return User
	 * @throws KernelDatabaseException
	 * @see com.valneno.common.User
	 */
	public User getUser(int customerID, int userID) throws KernelDatabaseException;
	/**
	 * Delete a user record associated with the given customer and user ID.
	 * @param customerID int
	 * @param userID int
	 * @return int
	 * @throws KernelDatabaseException
	 * @see com.valneno.common.User
	 */
	public int deleteUser(int customerID, int userID) throws KernelDatabaseException;
	/**
	 * Save a new User object.
	 * @param customerID int
	 * @param username String
	 * @param password String
	 * @param firstName String
	 * @param lastName String
	 * @param email String
	 * @param phone String
	 * @param company String
	 * @param department String
	 * @param admin boolean
	 * @param language String
	 * @return User
	 * @throws KernelDatabaseException
	 * @see com.valneno.common.User
	 */
	public User saveUser(int customerID, 
						String username, 
						String password, 
						String firstName,
						String lastName, 
						String email, 
						String phone, 
						String company,
						String department,
						boolean admin, 
						String language) throws KernelDatabaseException;
	
	/**
	 * Update an existing user record with the specified user information.
	 * @param customerID int
	 * @param user User
	 * @return int
	 * @throws KernelDatabaseException
	 * @see com.valneno.common.User
	 */
	public int updateUser(int customerID, User user) throws KernelDatabaseException;
	
	
	/**
	 * Search for a valid user based on the given username and password.
	 * @param username String
	 * @param password String
	 * @return User
	 * @throws KernelDatabaseException
	 */
	public User authenticateUser(String username, String password) throws KernelDatabaseException;
	
	
	/**
	 * Get the Manager user of the system.  This user is defined by the CUSTOMER_ID value
	 * in the USER table and/or the 'property_key' field in the PROPERTY table with a 
	 * matching value.
	 * @param customerID int
	 * @return User
	 * @throws KernelDatabaseException
	 */
	public User getManager(int customerID) throws KernelDatabaseException;
	
	
	/**
	 * Get a list of Groups stored in the system.
	 * @return Group[]
	 * @throws KernelDatabaseException
	 * @see com.valneno.common.Group
	 */
	public Group[] getGroupList() throws KernelDatabaseException;
	/**
	 * Get a specific Group based on the given group ID.
	 * @param groupID int
	 * @return Group
	 * @throws KernelDatabaseException
	 * @see com.valneno.common.Group
	 */
	public Group getGroup(int groupID) throws KernelDatabaseException;
	/**
	 * Delete a group from the system.
	 * @param groupID int
	 * @return int
	 * @throws KernelDatabaseException
	 * @see com.valneno.common.Group
	 */
	public int deleteGroup(int groupID) throws KernelDatabaseException;
	/**
	 * Save a new Group to the system.
	 * @param name String
	 * @param description String
	 * @param createdDate Calendar
	 * @return Group
	 * @throws KernelDatabaseException
	 * @see com.valneno.common.Group
	 */
	public Group saveGroup(String name, String description, Calendar createdDate) throws KernelDatabaseException;
	/**
	 * Update an existing group in the system.
	 * @param group Group
	 * @return int
	 * @throws KernelDatabaseException
	 * @see com.valneno.common.Group
	 */
	public int updateGroup(Group group) throws KernelDatabaseException;
	
	
	
	/**
	 * Release the resources held by this database accessor.
	 */
	public void shutdown();
}
