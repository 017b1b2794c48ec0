/*
 * Declares, as abstract methods only, the persistence operations a concrete database resource must
 * supply. They cover data source properties, distributions and their build, queue, delivery and
 * archive state, redirects and click counts, group delivery types, delivery types, queries,
 * content, users, groups, distribution categories, subscriptions and reports. Every method
 * declares KernelDatabaseException. The save methods return the stored object, except saveRedirect
 * and saveSubscription, which return an int; every update and delete method returns an int.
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
import com.valneno.common.report.DistributionReport;
import com.valneno.common.report.SubscriptionMetrics;
import com.valneno.common.report.agency.CampaignReportInfo;
import com.valneno.content.Content;
import com.valneno.datasource.Query;
import com.valneno.resource.Resource;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Properties;

/**
 * DatabaseResource is the base class for the database specific resource classes.
 * 
 */
public abstract class DatabaseResource extends Resource {

    public abstract DataSourceInfo[] getDataSourceInfoList(int ownerID)throws KernelDatabaseException;
    public abstract DataSourceInfo getDataSourceInfo(int ownerID,int dataSourceID)throws KernelDatabaseException;
    public abstract DataSourceProperties getDataSourceProperties(int ownerID,int dataSourceID)throws KernelDatabaseException;
    public abstract DataSourceProperties[] getDataSourcePropertiesList(int ownerID)throws KernelDatabaseException;
    public abstract DataSourceProperties saveDataSourceProperties(int ownerID,String name,Properties dsProperties)throws KernelDatabaseException;
    /**
     * Unlike the getters and saveDataSourceProperties, delete takes only the data source ID and
     * update only the object, with no ownerID.
     */
    public abstract int deleteDataSourceProperties(int dataSourceID)throws KernelDatabaseException;    
    public abstract int updateDataSourceProperties(DataSourceProperties dataSource)throws KernelDatabaseException;
    public abstract int  setDistributionBuildState(int distributionID,int buildState) throws KernelDatabaseException;    
    /**
     * This shares its name with updateDistributionCategory(int, int, String) further down: both
     * start with two ints, and only the type of the third argument decides which one is called.
     */
    public abstract int updateDistributionCategory(int ownerID,int distributionID, int categoryID)throws KernelDatabaseException;
    
    /**
     * Expire distributions that are overdue
     * @throws KernelDatabaseException
     */
    public abstract int expireDistributions()throws KernelDatabaseException;
    public abstract int approveDistribution(int distID,int userID)throws KernelDatabaseException;
    public abstract int getPendingDistributionCount(int kernelUserID)throws KernelDatabaseException;
    public abstract int updateQueuedCount(int distributionID,int queuedCount)throws KernelDatabaseException;
    /**
     * Takes a Serializable rather than an int, so any serializable ID type can be passed.
     */
    public abstract int updateLastQueuedID(int distributionID,Serializable lastQueuedID)throws KernelDatabaseException;
    public abstract DistributionInfo[] getDistributionList(int kernelUserID) throws  KernelDatabaseException;
    public abstract DistributionInfo[] getDistributionList(int kernelUserID,int distState)throws KernelDatabaseException;
    /**
     * num and startIndex are adjacent ints and start and end adjacent Calendars, so swapping
     * either pair still compiles.
     */
    public abstract DistributionInfo[] getDistributionList(int[] groupIDs,boolean desc,int num,int startIndex,Calendar start,Calendar end,int finalState) throws  KernelDatabaseException;
    /**
     * It has the same parameter list as the overload above, so only the method name tells the two
     * apart.
     */
    public abstract DistributionInfo[] getDistributionList_incArchived(int[] groupIDs,boolean desc,int num,int startIndex,Calendar start,Calendar end,int finalState) throws  KernelDatabaseException;
    
    /**
	 * Fetches full distributions based on status.
	 */
	public abstract Distribution[] getDistributionsWithStatus(int status) throws KernelDatabaseException;
	/**
	 * getDeletedDistributions and getPurgableDistributions return int arrays, while
	 * getArchivableDistributions returns full Distribution objects.
	 */
	public abstract int[] getDeletedDistributions() throws KernelDatabaseException;    
	public abstract Distribution[] getArchivableDistributions() throws KernelDatabaseException;
	public abstract int[] getPurgableDistributions() throws KernelDatabaseException;
	/**
	 * One overload is scoped by kernelUserID; the next takes the distribution ID alone.
	 */
	public abstract Distribution getDistribution(int kernelUserID,int distributionID) throws  KernelDatabaseException;
    public abstract Distribution getDistribution(int distributionID) throws  KernelDatabaseException;
    /**
     * deleteDistribution takes a kernelUserID, while trulyDeleteDistribution takes only the
     * distribution ID.
     */
    public abstract int deleteDistribution(int kernelUserID,int distributionID)throws KernelDatabaseException;
    public abstract int trulyDeleteDistribution(int distributionID)throws KernelDatabaseException;
    /**
     * This takes twenty-one parameters. fileType through reportingMode are five ints in a row, and
     * maxRetries and timeoutDays are two more. fromName and fromEmail are adjacent Strings, and
     * the two booleans and two Calendars also sit side by side, so a swapped argument still
     * compiles. The query is passed both as a Query object and as queryID.
     */
    public abstract Distribution saveDistribution(
    		String name,int kernelUserID,
            Calendar deliveryTime,Calendar endTime,
            int groupID,long expectedDeliveries, int fileType,
            int priority,int buildStateID, int deliveryTypeID,
            int reportingMode, Content cont,Query query,
            int queryID,String subject,boolean persistentContent, boolean active, 
            String fromName, String fromEmail, int maxRetries, int timeoutDays
            )
            throws KernelDatabaseException;
    /**
     * Takes an int ID and a long count; each of the four record methods below takes one int named
     * deliveryStatus, and they differ only in name.
     */
    public abstract  int recordSuccessfulDeliveries(int distributionID,long numberDeliveries)throws KernelDatabaseException;
    public abstract int recordFailedDelivery(int deliveryStatus)throws KernelDatabaseException;
    public abstract int recordForResendDelivery(int deliveryStatus)throws KernelDatabaseException;
    public abstract int recordForBouncedDelivery(int deliveryStatus)throws KernelDatabaseException;
    public abstract int recordContentError(int deliveryStatus)throws KernelDatabaseException;
    
    /**
     * Return all distributions that need to be streamed including all details ( plain and html content)
     * @throws KernelDatabaseException
     */
    public abstract Distribution[] getBuildableDistributions()throws KernelDatabaseException;
    public abstract String getRedirect(int redirectID)throws KernelDatabaseException;    
    public abstract int getRedirectDistribution(int redirectID)throws KernelDatabaseException;
    /**
     * Both methods here take (int, int groupID); the first argument is named distributionID in one
     * and dataSourceID in the other.
     */
    public abstract RedirectInfo[] getRedirectInfo(int distributionID,int groupID)throws KernelDatabaseException;
    public abstract RedirectInfo[] getDataSourceRedirects(int dataSourceID,int groupID)throws KernelDatabaseException;
    /**
     * Returns an int rather than a RedirectInfo, and name, url and redirectType are three Strings
     * in a row, so a swapped argument still compiles.
     */
    public abstract int saveRedirect(int distributionID,int groupID,String name,String url,String redirectType) throws KernelDatabaseException;

    public abstract int incrementClickthru(int redirectID)
            throws KernelDatabaseException;
    
    /**
     * Takes a distribution ID with the Content, whereas updateContent takes a kernelUserID with
     * the Content.
     */
    public abstract int updateDistributionContent(int distributionId,Content content)throws KernelDatabaseException; 
    public abstract GroupDeliveryType[] getGroupDeliveryTypeList(int grpID) throws KernelDatabaseException;
    public abstract GroupDeliveryType getGroupDeliveryType(int grpID, int grpTypeID) throws KernelDatabaseException;
    /**
     * Six String params, five of them in a row, so a swapped argument still compiles.
     */
    public abstract GroupDeliveryType saveGroupDeliveryType(int groupID,int deliveryTypeID,String fromDomain,int retries,boolean headerRequired, boolean footerRequired,String header, String footer, String replyToDefault, String personalName, String clickthruURL)throws KernelDatabaseException;    
    /**
     * Delete takes two IDs and update takes grpID plus the object.
     */
    public abstract int deleteGroupDeliveryType(int grpID,int grpTypeID)throws KernelDatabaseException;
    public abstract int updateGroupDeliveryType(int grpID,GroupDeliveryType gdt)throws KernelDatabaseException;   
    public abstract DeliveryType[] getDeliveryTypeList()throws KernelDatabaseException;
    public abstract DeliveryType getDeliveryType(int delTypeID)throws KernelDatabaseException;
    /**
     * name, description and queueName are three Strings in a row, followed by two ints, so a
     * swapped argument still compiles.
     */
    public abstract DeliveryType saveDeliveryType(String name,String description, String queueName,int supportedFlags, int supportedResponses)throws KernelDatabaseException;    
    public abstract int updateDeliveryType(DeliveryType deliveryType)throws KernelDatabaseException;     
    public abstract int deleteDeliveryType(int deliveryTypeID)throws KernelDatabaseException;
    /**
     * Queries and content each have five methods, each taking kernelUserID first: list, get by ID,
     * delete by ID, save returning the object and update returning an int.
     */
    public abstract Query[] getQueryList(int kernelUserID)throws KernelDatabaseException;
    public abstract Query getQuery(int kernelUserID,int queryID) throws KernelDatabaseException;
    public abstract int deleteQuery(int kernelUserID,int queryID) throws KernelDatabaseException;
    public abstract Query saveQuery(int kernelUserID,Query query)throws KernelDatabaseException;
    public abstract int updateQuery(int kernelUserID,Query query)throws KernelDatabaseException;
    public abstract Content[] getContentList(int kernelUserID) throws KernelDatabaseException;
    public abstract Content getContent(int kernelUserID,int contentID)throws KernelDatabaseException;
    public abstract int deleteContent(int kernelUserID,int contentID)throws KernelDatabaseException;
    public abstract Content saveContent(int kernelUserID,Content content) throws  KernelDatabaseException;
    public abstract int updateContent(int kernelUserID,Content content) throws  KernelDatabaseException;
    public abstract User[] getUserList(int kernelUserID) throws KernelDatabaseException;
    /**
     * getUser and deleteUser take groupID first, while updateUser takes a kernelUserID.
     */
    public abstract User getUser(int groupID,int userID) throws KernelDatabaseException;
    public abstract int deleteUser(int groupID,int userID) throws KernelDatabaseException;
    /**
     * firstName through passPhrase are eight Strings in a row, so a swapped argument still
     * compiles.
     */
    public abstract User saveUser(
            int groupID,
            String firstName,
            String lastName,
            String phone,
            String email,
            String comment,
            String loginName,
            String password,
            String passPhrase, 
            boolean manager, 
            String language,
            Properties preferences) throws KernelDatabaseException;
    public abstract int updateUser(int kernelUserID, User user)throws KernelDatabaseException;
	/**
	 * loginName and password are adjacent Strings, followed by an int authID.
	 */
	public abstract User authenticateUser(String loginName, String password, int authID)throws KernelDatabaseException;
	public abstract User getManager(int kernelUserID)throws KernelDatabaseException;
	public abstract int resetFailedLoginCount(int kernelUserID)throws KernelDatabaseException;
    public abstract Group[] getGroupList() throws KernelDatabaseException;
    public abstract int getGroupCount()throws KernelDatabaseException;
    public abstract Group getGroup(int groupId)throws KernelDatabaseException;
    public abstract int deleteGroup(int groupID)throws KernelDatabaseException;
    /**
     * Five ints in a row follow adminApprovalRequired, so a swapped argument still compiles.
     */
    public abstract Group saveGroup(String name,String organization, Calendar expiration, boolean adminApprovalRequired, int lowPriority, int normalPriority, int highPriority,int archiveDelay,int purgeDelay) throws KernelDatabaseException;
	public abstract int updateGroup(Group group)throws KernelDatabaseException;
    /**
     * The three counts are adjacent longs, so nothing but the caller checks their order.
     */
    public abstract int moveDistributionToArchive(int distributionID,long openedCount,long optInCount,long optOutCount) throws KernelDatabaseException;
    /**
     * The distribution and redirect IDs are adjacent ints, followed by a long count.
     */
    public abstract int moveRedirectToArchive(int distributionID,int redirectID,long uniqueClicks) throws KernelDatabaseException;
    public abstract int purgeArchives(int distributionID) throws KernelDatabaseException;
    public abstract DistributionCategory[] getDistributionCategories(int groupID) throws KernelDatabaseException;
    /**
     * Categories are listed and saved under a groupID, but fetched, renamed and deleted with a
     * userID first.
     */
    public abstract DistributionCategory getDistributionCategory(int userID,int distributionCatID) throws KernelDatabaseException;
    public abstract DistributionCategory saveDistributionCategory(int groupID,String name) throws KernelDatabaseException;
    public abstract int updateDistributionCategory(int userID,int distributionCatID,String catName) throws KernelDatabaseException;
    public abstract int deleteDistributionCategory(int userID,int distributionCatID) throws KernelDatabaseException;
    /**
     * distributionID and listID are adjacent ints, and the opt-in and opt-out counts are adjacent
     * longs.
     */
    public abstract int saveSubscription(int distributionID,int listID,String listName,long optInCount, long optOutCount) throws KernelDatabaseException;
    public abstract SubscriptionMetrics[] getSubscriptionRequests(int distributionID) throws KernelDatabaseException;    
    /**
     * Takes an array of distribution IDs and returns a single DistributionReport.
     */
    public abstract DistributionReport getDistributionReport(int kernelUserID, int[] distID)throws KernelDatabaseException;
    public abstract CampaignReportInfo getCampaignReportInfo(int distributionID)throws KernelDatabaseException;

}
