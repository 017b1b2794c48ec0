package com.valneno.datasource;

import com.valneno.common.DeliveryType;
import com.valneno.common.ListInfo;
import com.valneno.common.report.SubscriptionMetrics;
import com.valneno.util.Expirable;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

/**
 * The DataSource interface is considered to be a core part of the API and 
 * defines how the Valneno server accesses recipient and response information.
 * A developer who wishes to create a new DataSource implementation should look
 * at several existing implementations to see - in real-world examples - how
 * classes implementing this interface should work.
 */
public interface DataSource extends Expirable
{
	/**
	 * Create a new instance of the Query class used by the specific implementation
	 * of this DataSource interface.
	 * <b>Note: Sometimes this method wont be needed and is better suited for
	 * kernel access.</b>
	 * @return Query
	 */
	public Query createQuery();
	
	
	/**
	 * Get a list of delivery types (TypeDefinitions) that the DataSource implementation
	 * supports.
	 * @return DeliveryType[]
	 */
	public DeliveryType[] getDeliveryTypes();
	
	
	/**
	 * Get the flag items that this DataSource instance has defined for use with
	 * the supported delivery types and flags.  Implementors of this class should
	 * know which delivery types and flags it supports and what makes sense for
	 * the application.
	 * @return String
	 */
	public String getFlagItems(int deliveryTypeId, int flagId, int itemId);
	
	/**
	 * Does this DataSource support the specified flag for the given delivery type?
	 * @return boolean
	 */
	public boolean supportsFlag(int deliveryTypeId, int flagId);
	
	
	/**
	 * Get this DataSource instances metadata object.  This object is a container
	 * that stores information about this DataSource implementation.
	 * @return DataSourceMetaData
	 */
	public DataSourceMetaData getMetaData();
	
	
	/**
	 * Search for the specified table in this DataSource instance by its name.
	 * @param name Table name
	 * @return Table
	 */
	public Table getTable(String name);
	
	/**
	 * Get a list of all Tables referenced by this DataSource.
	 * @return Table[]
	 */
	public Table[] getTables();
	
	
	/**
	 * Get a Table reference to this DataSource's CUSTOMER table.
	 * @return Table
	 */
	public Table getCustomerTable();
	
	
	/**
	 * Get a Table reference to this DataSource's RECIPIENT table.
	 * @return Table
	 */
	public Table getRecipientTable();
	
	
	/**
	 * Get a Table reference to this DataSource's RESPONSE table.
	 * @return Table
	 */
	public Table getResponseTable();
	

	/**
	 * Get a Table reference to this DataSource's SUBSCRIPTION table.
	 * @return Table
	 */
	public Table getSubscriptionTable();
	
	/**
	 * Get the table field that stores campaign/distribution IDs.
	 * This is important in order to support editing and deleting of distributions.
	 * @return String Table field.
	 */
	public String getDistributionIDField();
	
	/**
	 * Get the address (Field) name for the specified delivery type from the empty 
	 * recipient record.  Implementors of this method should (with the help of the
	 * developer) know which fields in the recipient table correspond with what
	 * delivery type.
	 * @param deliveryTypeID Delivery type ID
	 * @return String
	 */
	public String getAddressFieldByDeliveryType(int deliveryTypeID);
	
	
	/**
	 * Lookup and return the recipient record for the given primary key.
	 * The input is the primary key type for this use of DataSource.
	 * @param recordID Serializable
	 * @return Hashtable
	 * @throws DataSourceException
	 */
	public Hashtable getRecordByID(Serializable recordID) throws DataSourceException;
	
	
	/**
	 * Lookup and return the recipient record for the given primary key.
	 * The input is the primary key type for this use of DataSource.
	 * @param recordID Serializable
	 * @param fields Requested recipient field names.
	 * @return Hashtable
	 * @throws DataSourceException
	 */
	public Hashtable getRecordByID(Serializable recordID, String[] fields) throws DataSourceException;
	
	/**
	 * Get the number of records targeted by the given query.
	 * @param query Query object.
	 * @return int
	 * @throws DataSourceException
	 */
	public int getRecordCount(Query query) throws DataSourceException;

	
	/**
	 * Get records for the given query.  Users of the DataSource object should
	 * run this method in a loop calling methods on the RecordIterator to extract
	 * field names and values for each record.
	 * @param query Query object.
	 * @return RecordIterator
	 * @throws DataSourceException
	 */
	public RecordIterator getRecords(Query query) throws DataSourceException;
	
	
	/**
	 * Get records for the given query.  Users of the DataSource object should
	 * run this method in a loop calling methods on the RecordIterator to extract
	 * field names and values for each record.
	 * @param query Query object.
	 * @param fields Requested recipient fields.
	 * @return RecordIterator
	 * @throws DataSourceException
	 */
	public RecordIterator getRecords(Query query, String[] fields) throws DataSourceException;
	
	
	/**
	 * Fetch a small number of records based on the specified start ID.
	 * @param query Query object.
	 * @param fields Array of fields to include with the resulting record.
	 * @param startID Record ID to start from.
	 * @param count Number of records to return.
	 * @return Hashtable[]
	 * @throws DataSourceException
	 */
	public Hashtable[] getSampleRecords(Query query, String[] fields, java.io.Serializable startID, int count) throws DataSourceException;
	
	
	/**
	 * Build a list of records based on the given query.  The list's group ID
	 * will help distinguish one list from another.  A DataSource implementation
	 * must build this list in a temporary location that will persist for the
	 * entire session.  Once a session is over, the list must be purged AND
	 * the results must NOT be available to another DataSource object (accross
	 * sessions) (the constraints will be set by the query).
	 * @param distributionID int
	 * @param query Query
	 * @return long
	 * @throws DataSourceException
	 */
	public long buildRecipientList(int distributionID, Query query) throws DataSourceException;
	
	/**
	 * Get the lists associated with the specified customer.
	 * @return ListInfo[]
	 * @throws DataSourceException
	 */
	public ListInfo[] getLists() throws DataSourceException;
	
	/**
	 * Get the number of read receipts received for the specified distribution.
	 * @param distributionID Distribution ID.
	 * @return long
	 * @throws DataSourceException
	 */
	public long getReadCount(int distributionID) throws DataSourceException;
	
	/**
	 * Get a list of unique responses for the given campaigns.
	 * @param distributionIDs Distribution IDs.
	 * @return Hashtable
	 * @throws DataSourceException
	 */
	public Hashtable getUniqueResponses(int[] distributionIDs) throws DataSourceException;
	
	/**
	 * Get a list of subscription requests for the specified distribution.
	 * This method does not get response URLs or URL redirects.
	 * @return SubscriptionMetrics[]
	 * @throws DataSourceException
	 */
	public SubscriptionMetrics[] getSubscriptionRequests(int distributionID) throws DataSourceException;
	
	
	/**
	 * Get records representing recipients who received the specified distribution.
	 * @param distributionID Distribution ID.
	 * @return RecordIterator
	 * @throws DataSourceException
	 */
	public RecordIterator getRecipientRecords(int distributionID) throws DataSourceException;
	
	
	/**
	 * Get response records for the specified distribution.
	 * @param distributionID Distribution ID.
	 * @return RecordIterator
	 * @throws DataSourceException
	 */
	public RecordIterator getResponseRecords(int distributionID) throws DataSourceException;
	
	
	/**
	 * Get subscription records for the specified distribution.
	 * @param distributionID Distribution ID.
	 * @return RecordIterator
	 * @throws DataSourceException
	 */
	public RecordIterator getSubscriptionRecords(int distributionID) throws DataSourceException;
	
	
	/**
	 * Define a response for the given recipient after processing a response URL.
	 * @param recipID Recipient ID.
	 * @param distID Distribution ID.
	 * @param redirectID Redirect ID.
	 * @param responseDate Date.
	 * @return int
	 * @throws DataSourceException
	 */
	public int setResponse(java.io.Serializable recipID, int distID, int redirectID, Date responseDate) throws DataSourceException;
	
	
	/**
	 * Set a flag defining if the desired distribution was read by the
	 * specified recipient.
	 * @param recipientID Recipient ID.
	 * @param distributionID Distribution ID.
	 * @return int
	 * @throws DataSourceException
	 */
	public int setReadReceipt(java.io.Serializable recipientID, int distributionID) throws DataSourceException;
	
	
	/**
	 * Flag an address error for the specified recipient using the supplied DataSource
	 * delivery address field name.
	 * @param recipientID Recipient ID.
	 * @param distributionID Distribution ID.
	 * @param error Addess error.
	 * @return int
	 * @throws DataSourceException
	 */
	public int setAddressError(java.io.Serializable recipientID, int distributionID, boolean error) throws DataSourceException;
	
	
	/**
	 * Flag a content error for the specified recipient.  This method works similarly
	 * to setAddressError() - it search the record specified by the recipientID
	 * field in the recipient table for it content error field name.
	 * @param recipientID Recipient ID.
	 * @param distributionID Distribution/campaign ID.
	 * @param error Flag to indicate a content error.
	 * @return int
	 * @throws DataSourceException
	 */
	public int setContentError(java.io.Serializable recipientID, int distributionID, boolean error) throws DataSourceException;
	
	/**
	 * Set the membership status of the specified recipient for a giving data source
	 * valneno defined list.  This information will be stored as a PROPERTY record in the 
	 * database using the following specifications:  Property ID = CUSTOMER_ID, 
	 * Property KEY = the recipient's ID in the data source, Property TYPE = DATASOURCE_ID.
	 * <u>The following information must be parameters in the developer defined data source!</u>
	 * @param recipientID Recipient ID.
	 * @param distributionID Distribution ID.
	 * @param listID List ID.
	 * @param member Membership flag.
	 * @return int
	 * @throws DataSourceException
	 */
	public int setListMembership(java.io.Serializable recipientID, int distributionID, int listID, boolean member) throws DataSourceException;
	
	
	
	/**
	 * Set the specified flag to the given state for the given recipient.
	 * @param recipientID Recipient ID.
	 * @param deliveryTypeID Delivery type ID.
	 * @param flag Flag to set.
	 * @param mode State of the flag.
	 * @return int
	 * @throws DataSourceException
	 * @see com.valneno.common.Constants#FLAG_READ_UNKNOWN Example
	 */
	public int setFlag(java.io.Serializable recipientID, int deliveryTypeID, int flag, int mode) throws DataSourceException;


	/**
	 * Delete campaign detail table records found for each unique recipient in the
	 * given primary key array.  The primary key array may be limited to 255.
	 * The resulting array of primary keys that could _NOT_ be deleted will be set
	 * by the data source.
	 * @param campaignID Campaign ID.
	 * @param detailsIDs Details record primary keys to delete.
	 * @return int[]
	 * @throws DataSourceException
	 */
	public int[] deleteCampaignDetailRecords(int campaignID, int[] detailsIDs) throws DataSourceException;


	/**
	 * Validate this DataSource instance (make sure the pool isnt bung).
	 * @return boolean
	 * @throws DataSourceException
	 */
	public boolean validate() throws DataSourceException;
	
	/**
	 * Close references to all open resources held by this DataSource interface.
	 * @throws DataSourceException
	 */
	public void close() throws DataSourceException;
	
	/**
	 * Mark this DataSource instance as expired.
	 */
	public void expire();
}
