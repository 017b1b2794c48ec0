package com.valneno.client;

import com.valneno.clientcomms.common.ManagerSession;
import com.valneno.clientcomms.common.QuerySession;
import com.valneno.clientcomms.common.ReportSession;
import com.valneno.clientcomms.common.UserSession;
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
import com.valneno.logging.LogController;
import com.valneno.logging.LogMessage;
import com.valneno.util.ExpiringHashtable;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Client-side wrapper over a UserSession that caches per-data-source lists and single objects in
 * ExpiringHashtables. Manager-only calls go through msession, which is set only when the session
 * object also implements ManagerSession.
 */
public class Application implements UserSession, ManagerSession {
	public UserSession session;
	public ManagerSession msession;
	public ResourceBundle bundle;
	public User currentUser;
	public Group currentGroup;
	private Properties sysProps;
	private String[] statusNames;
	private DataSourceInfo[] dataSourceInfo;
	private ExpiringHashtable dataSources;
	private ExpiringHashtable contentInfo;
	private ExpiringHashtable contents;
	private ExpiringHashtable queryInfo;
	private ExpiringHashtable queries;
	private ExpiringHashtable distInfo;
	private ExpiringHashtable redirectInfo;
	private ExpiringHashtable listInfo;
	long serverTimeOffset;
	private boolean profiling=false;
	private LogController logger;
	int lastPendingDistributionCount;
	long lastPendingDistributionCountTime;
		long ms;
	boolean running;

	public Application(UserSession session, ResourceBundle bundle) {
		this.session=session;
		this.bundle=bundle;
		dataSources=new ExpiringHashtable(120000);
		contentInfo=new ExpiringHashtable(120000);
		contents=new ExpiringHashtable(120000);
		queryInfo=new ExpiringHashtable(120000);
		queries=new ExpiringHashtable(120000);
		distInfo=new ExpiringHashtable(120000);
		redirectInfo=new ExpiringHashtable(120000);
		listInfo=new ExpiringHashtable(300000);
		// init reads session and bundle, so both must be assigned before this call.
		init();
	}

	/**
	 * Runs only when the garbage collector reclaims this object, so the caches are cleaned up at
	 * no set time.
	 */
	public void finalize() {
		log(LogMessage.VERBOSE, "finalize()");
		dataSources.cleanup();
		contentInfo.cleanup();
		contents.cleanup();
		queryInfo.cleanup();
		queries.cleanup();
		distInfo.cleanup();
		redirectInfo.cleanup();
		listInfo.cleanup();
	}

	/**
	 * Sets the logger for this application
	 * @param	logger	The <code>LogController</code> to use for logging
	 */
	public void setLogger(LogController logger) {
		this.logger=logger;
	}

	/**
	 * Replaces only the session. msession, currentUser, currentGroup, the system properties and
	 * the time offset keep the values read at construction, because init is not run again.
	 */
	public void setSession(UserSession session) {
		this.session=session;
	}

	/**
	 * Initializes this object, sets some session params, such as the
	 * <code>User</code> that logged in, their <code>Group</code>, 
	 * system properties, and other "global" values.
	 * @see	User
	 * @see	Group
	 */
	private void init() {
			// Any failure here is only printed. Fields assigned before the failing call keep their
			// values, and later ones stay null (for example statusNames, which makes every status
			// name UNKNOWN).
			try {
				dataSourceInfo=session.getDataSourceInfoList();
				currentUser=session.getSelf();
				currentGroup=session.getSelfGroup();
				sysProps=session.getSystemProperties();
				// Measured once, at connect time, and reused by getServerTime. Example: server
				// reports 1000500 while the local clock reads 1000000, giving an offset of 500, so
				// later server times are the local time plus 500. The time the remote call takes
				// is folded into the offset.
				serverTimeOffset = session.getServerTime() - System.currentTimeMillis();
				// isManager depends on this: msession is non-null exactly when the session can do
				// manager work.
				if(session instanceof ManagerSession) {
					msession=(ManagerSession)session;
				}
				// getStatusName indexes this array by status code, so the order must match the
				// status numbers: 0 PENDING, 1 SCHEDULED, 2 and 3 both IN_PROGRESS, 4 COMPLETED, 5
				// DELETED.
				statusNames=new String[] {
					bundle.getString("PENDING"),
					bundle.getString("SCHEDULED"),
					bundle.getString("IN_PROGRESS"),
					bundle.getString("IN_PROGRESS"),
					bundle.getString("COMPLETED"),
					bundle.getString("DELETED")
				};
			}
			catch(Exception e){
				e.printStackTrace();
		}
	}

	/**
	 * Gets a system property of the specified name from the system
	 * property list.
	 * @param	key	String representing the requested property.
	 * @return	The value as a String
	 */
	public String getSystemProperty(String key) {
		log(LogMessage.VERBOSE, "getSystemProperty()");
		String property=null;
		if(sysProps!=null) {
			property=sysProps.getProperty(key);
		}
		return property;
	}

	/**
	 * Returns the complete set of system properties.
	 * @return	<code>Properties</code> representing the list.
	 */
	public Properties getSystemProperties() {
		log(LogMessage.VERBOSE, "getSystemProperties()");
		return sysProps;
	}

	/**
	 * Returns the URL to the online help.
	 * @return	URL representing the online help file corrext for
	 * the language of this application client
	 */
	public String getHelpDocURL() {
		log(LogMessage.VERBOSE, "getHelpDocURL()");
		String language=null, base=null;
		// With language "en" the result is base + "/en/". If the property is absent,
		// String.valueOf turns null into the text "null".
		if(currentUser!=null && ((language=currentUser.getLanguage())!=null)) {
			base=new StringBuffer(String.valueOf(getSystemProperty("document.base.url"))).append("/").append(language).append("/").toString();
		}
		else {
			base=new StringBuffer(String.valueOf(getSystemProperty("document.base.url"))).append("/").toString();
		}
		return base;
	}

	/**
	 * Returns the <code>User</code> object associated with this session
	 * @return	<code>User</code> representing this user
	 */
	public User getSelf() {
		return currentUser;
	}

	/**
	 * Returns the <code>Properties</code> preferences of this user.
	 * @return	<code>Properties</code>
	 */
	public Properties getPreferences() {
		// Requires currentUser, which init loads from the session.
		return currentUser.getPreferences();
	}

	public int updateSelf(User self) throws RemoteException, ValnenoException {
		log(LogMessage.VERBOSE, "updateSelf()");
		// The local copy is replaced only when the server answers 1. Any other answer leaves the
		// old User in place.
		int response=session.updateSelf(self);
		if(response==1) {
			this.currentUser=self;
		}
		return response;
	}
	/**
	 * Returns a <code>DataSourceInfo[]</code> representing the list of data sources
	 * available to us.
	 * @return	<code>DataSourceInfo[]</code>
	 */
	public DataSourceInfo[] getDataSourceInfoList() {
		log(LogMessage.VERBOSE, "getDataSourceInfoList()");
		return dataSourceInfo;
	}

	public DataSourceInfo getDataSourceInfo(int ds) {
		log(LogMessage.VERBOSE, "getDataSourceInfo()");
		DataSourceInfo dsi=null;
		// Returns null when no ID matches. If IDs repeat, the last match wins.
		for(int i=0; i<dataSourceInfo.length; i++) {
			if(dataSourceInfo[i].getID()==ds) {
				dsi=dataSourceInfo[i];
			}
		}
		return dsi;
	}

	/**
	 * Gets the <code>DataSourceMetaData</code> for the given data source
	 * @param	datasourceID	An <code>int</code> representing the data
	 * source being queried
	 * @return	<code>DataSourceMetaData</code> representing the data source
	 */
	public DataSourceMetaData getDataSourceMetaData(int datasourceID) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "getDataSourceMetaData()");
		// Cache-aside lookup: a null from the server is not stored, so a missing data source is
		// asked for again on every call.
		DataSourceMetaData dsmd=(DataSourceMetaData)dataSources.get(new Integer(datasourceID));
		if(dsmd==null && ((dsmd=session.getDataSourceMetaData(datasourceID))!=null)) {
			dataSources.put(new Integer(datasourceID), dsmd);
		}
		return dsmd;
	}

	/**
	 * Returns the list of <code>DeliveryType[]</code> objects for the given data source
	 * @param	datasourceID	An <code>int</code> representing the data
	 * source being queried
	 * @return	<code>DeliveryType[]</code>
	 */
	public DeliveryType[] getDeliveryTypeList(int datasourceID) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "getDeliveryTypeList()");
		return session.getDeliveryTypeList(datasourceID);
	}

	/**
	 * Returns the <code>GroupDeliveryType[]</code> for this user's group
	 * @return	<code>GroupDeliveryType[]</code>
	 * @see	Group
	 */
	public GroupDeliveryType[] getGroupDeliveryTypeList() throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "getGroupDeliveryTypeList()");
		return session.getGroupDeliveryTypeList();
	}

	public GroupDeliveryType getGroupDeliveryType(int dtID) throws ValnenoException, RemoteException {
		// Not cached: every lookup fetches the whole list from the server.
		GroupDeliveryType[] gdtl=getGroupDeliveryTypeList();
		for(int i=0; i<gdtl.length; i++) {
			if(gdtl[i].getDeliveryTypeID()==dtID) {
				return gdtl[i];
			}
		}
		return null;
	}
	/**
	 * Returns the <code>ContentInfo[]</code> list of content available
	 * for the given data source.
	 * @param	datasourceID	An <code>int</code> representing the data
	 * source being queried
	 * @return	<code>ContentInfo[]</code>
	 * @see	ContentInfo
	 */
	public ContentInfo[] getContentList(int datasourceID) throws ValnenoException, RemoteException {
		ContentInfo[] ci=null;
		//If list was retrieved successfully, store it for future use
		log(LogMessage.VERBOSE, "getContentList()");
		// Only null is treated as a miss here, so an empty array from the server stays cached.
		if((ci=(ContentInfo[])contentInfo.get(new Integer(datasourceID)))==null) {
			ci=session.getContentList(datasourceID);
			if(ci!=null)	contentInfo.put(new Integer(datasourceID), ci);
		}
		return ci;
	}

	/**
	 * Clears only single Content objects. The per-data-source ContentInfo lists are kept.
	 */
	public void flushContentCache() {
		contents.clear();
	}

	/**
	 * Returns the <code>Content</code> with the given contentID
	 * @param	contentID	An <code>int</code> representing the <code>Content</code>
	 * object to be retrieved
	 * @return	<code>Content</code> containing the content retrieved
	 * from the server
	 * @see	Content
	 */
	public Content getContent(int contentID) throws ValnenoException, RemoteException {
		Content c=(Content)contents.get(new Integer(contentID));
		log(LogMessage.VERBOSE, "getContent()");
		if(c==null) {
			c=session.getContent(contentID);
			if(c!=null)
				contents.put(new Integer(contentID), c);
		}
		return c;
	}

	public int updateContent(Content content) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "updateContent()");
		// Returns 1 whenever saveContent returns an object. Server failures arrive as exceptions,
		// not as 0.
		if((content=saveContent(content))==null) {
			return 0;
		} else {
			return 1;
		}
	}
	/**
	 * Saves/updates the supplied <code>Content</code> object on the
	 * server
	 * @return	<code>Content</code> containing the content retrieved
	 * from the server
	 * @see	Content
	 */
	public Content saveContent(Content content) throws ValnenoException, RemoteException {

		int response=0;
		log(LogMessage.VERBOSE, "saveContent()");
		// An ID above zero means the content already exists on the server. Otherwise the server
		// assigns the ID, and the returned object replaces the argument, so later lines use the
		// new ID.
		if(content.getID()>0) {
			response=session.updateContent(content);
			if(response!=1) {
				// Any reply other than 1 counts as a failure, reported as a ClientException with
				// code 11001.
				throw new ClientException(bundle.getString("NO_CONTENT_UPDATED"), 11001);
			}
		} else {
			content=session.saveContent(content);
		}
		// Keeps the cached list for this data source in step without refetching it, and only when
		// a list is already cached. A match is replaced inside the cached array. A new entry needs
		// a longer array, which is put back under the same key.
		ContentInfo[] ci=(ContentInfo[])contentInfo.get(new Integer(content.getDataSourceID()));
		if(ci!=null) {
			ContentInfo[] newci=null;
			boolean found=false;
			// Shadows the contentInfo field, which is why the put below uses this.contentInfo.
			ContentInfo contentInfo=new ContentInfo(content.getName(), content.getID());
			contentInfo.setContentTypes(content.getContentTypes());
			contentInfo.setAttachments(content.getAttachments());
			contentInfo.setSizeInBytes(content.getSizeInBytes());
			for(int i=0; i<ci.length; i++) {
				if(ci[i].getID()==content.getID()) {
					ci[i]=contentInfo;
					found=true;
					log(LogMessage.DEBUG, "Content updated");
					break;
				}
			}
			if(!found) {
				newci=new ContentInfo[ci.length+1];
				for(int i=0; i<ci.length; i++) {
					newci[i]=ci[i];
				}
				newci[ci.length]=contentInfo;
				log(LogMessage.DEBUG, "Content inserted");
				this.contentInfo.put(new Integer(content.getDataSourceID()), newci);
			}
		}
		// Cached under the ID the content has after saving, which is the new server ID for new
		// content.
		contents.put(new Integer(content.getID()), content);
		return content;
	}

	/**
	 * Deletes the <code>Content</code> with the given
	 * contentID from the server
	 * @param	contentID	An <code>int</code> representing the <code>Content</code>
	 * object to be retrieved
	 * @return	int representing success (1) or failure (0)
	 */
	public int deleteContent(int contentID) throws ValnenoException, RemoteException {
		int response=0;
		log(LogMessage.VERBOSE, "deleteContent()");

		// May call the server just to learn the data source. When the content is not found,
		// nothing is deleted and 0 is returned.
		Content c=getContent(contentID);
		if(c!=null) {
			response=deleteContent(c.getDataSourceID(), contentID);
		}
		return response;
	}

	public int deleteContent(int dataSourceID, int contentID) throws ValnenoException, RemoteException {
		int response=0;
		log(LogMessage.VERBOSE, "deleteContent()");

		// The server delete comes first. If it throws, the caches are left as they were. The cache
		// is updated whatever response value comes back.
		response=session.deleteContent(contentID);
		ContentInfo[] ci=(ContentInfo[])contentInfo.get(new Integer(dataSourceID));
		ContentInfo[] newci=null;
		int index=0;
		if(ci!=null) {
			newci=new ContentInfo[ci.length];
			
			//Note that this is a really bad way of doing this, but its the easiest (not the best):
			//The newci array is a long array:  the size of ci rather than size-1, as we'd typically
			//expect.  We then bring over content that isnt the one removed, and update final
			//array contentInfo array accordingly.
			for(int i=0; i<ci.length; i++) {
				ContentInfo content=ci[i];
				// Null slots are copied across, and only entries whose ID equals contentID are
				// dropped. Example: [a, target, c] gives newci [a, c, null] and index 2, which is
				// then trimmed to a length-2 array.
				if(content==null || content.getID()!=contentID) {
					newci[index]=ci[i];
					index++;
				}
			}
		}
		// Shadows the contentInfo field, hence this.contentInfo below. When no list was cached,
		// nothing is stored, so getContentList asks the server on its next call.
		ContentInfo[] contentInfo=new ContentInfo[index];
		for(int i=0; i<index; i++) {
			contentInfo[i]=newci[i];
		}
		if(ci!=null) this.contentInfo.put(new Integer(dataSourceID), contentInfo);
		contents.remove(new Integer(contentID));
		return response;
	}

	public QueryInfo[] getQueryList(int datasourceID) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "getQueryList()");
		QueryInfo[] qi=null;
		if((qi=(QueryInfo[])queryInfo.get(new Integer(datasourceID)))==null) {
			qi=session.getQueryList(datasourceID);
			if(qi!=null)
			queryInfo.put(new Integer(datasourceID), qi);
		}
		return qi;
	}

	public Query getQuery(int queryID) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "getQuery()");
		Query query=(Query)queries.get(new Integer(queryID));
		if(query==null && ((query=session.getQuery(queryID))!=null)) {
			queries.put(new Integer(queryID), query);
		}
		return query;
	}

	public int testQuery(Query query) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "testQuery()");
		//Test query by retrieving aggregate recordcount from a particular query
		return session.getRecordCount(query);	
	}

	public int getRecordCount(Query query) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "getRecordCount()");
		return session.getRecordCount(query);	
	}

	public Hashtable[] getSampleRecords(Query query, String[] fieldsToRetrieve, Serializable params, int numRecs) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "getSampleRecords()");
		return session.getSampleRecords(query, fieldsToRetrieve, params, numRecs);	
	}

	public int updateQuery(Query query) throws ValnenoException, RemoteException {
		//Call saveQuery here, retrieve result
		log(LogMessage.VERBOSE, "updateQuery()");
		if((query=saveQuery(query))==null) {
			return 0;
		} else {
			return 1;
		}
	}

	public Query saveQuery(Query query) throws ValnenoException, RemoteException {
		//Save query here, retrieve result
		log(LogMessage.VERBOSE, "saveQuery()");
		int response=0;
		if(query.getID()>0) {
			response=session.updateQuery(query);
			// Same rule as saveContent, but the failure is an ValnenoException with code 10999.
			if(response!=1) throw new ValnenoException(bundle.getString("NO_QUERY_UPDATED"), 10999);
		} else {
			query=session.saveQuery(query);
		}
		// Same list upkeep as saveContent: replace in place when the ID is found, otherwise append
		// and store a new array.
		QueryInfo[] qi=(QueryInfo[])queryInfo.get(new Integer(query.getDataSourceID()));
		if(qi!=null) {
			QueryInfo[] newqi=null;
			boolean found=false;
			for(int i=0; i<qi.length; i++) {
				if(qi[i].getID()==query.getID()) {
					qi[i]=new QueryInfo(query.getName(), query.getID());
					found=true;
					break;
				}
			}
			if(!found) {
				newqi=new QueryInfo[qi.length+1];
				for(int i=0; i<qi.length; i++) {
					newqi[i]=qi[i];
				}
				newqi[qi.length]=new QueryInfo(query.getName(), query.getID());
				queryInfo.put(new Integer(query.getDataSourceID()), newqi);
			}
		}
		queries.put(new Integer(query.getID()), query);
		return query;
	}

	public int deleteQuery(int queryID) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "deleteQuery()");
		//Delete query here, retrieve result
		Query q=getQuery(queryID);
		// When the query is not found, nothing is deleted and 0 is returned.
		if(q==null) return 0;
		return deleteQuery(q.getDataSourceID(), queryID);
	}

	public int deleteQuery(int dataSourceID, int queryID) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "deleteQuery()");
		int response=session.deleteQuery(queryID);
		QueryInfo[] qi=null;
		QueryInfo[] newqi=null;
		int index=0;
		qi=(QueryInfo[])queryInfo.get(new Integer(dataSourceID));
		if(qi!=null) {
			newqi=new QueryInfo[qi.length];
			
			//Note that this is a really bad way of doing this, but its the easiest (not the best):
			//The newqi array is a long array:  the size of qi rather than size-1, as we'd typically
			//expect.  We then bring over queries that arent the one removed, and update final
			//array queryInfo array accordingly.
			for(int i=0; i<qi.length; i++) {
				QueryInfo query=qi[i];
				if(query==null || query.getID()!=queryID) {
					newqi[index]=qi[i];
					index++;
				}
			}
		}
		// Same trimming as deleteContent, and nothing is stored when no list was cached.
		QueryInfo[] queryInfo=new QueryInfo[index];
		for(int i=0; i<index; i++) {
			queryInfo[i]=newqi[i];
		}
		if(qi!=null) this.queryInfo.put(new Integer(dataSourceID), queryInfo);
		queries.remove(new Integer(queryID));
		return response;
	}

	public Query createNewQuery(int datasourceID) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "createNewQuery()");
		return session.createNewQuery(datasourceID);
	}

	public DistributionInfo[] getDistributionList() throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "getDistributionList()");
		return session.getDistributionList();
	}

	public DistributionInfo[] getDistributionList(int[] distID, boolean canceled, Calendar startDate, Calendar endDate, int status) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "getDistributionList()");
		return session.getDistributionList(distID, canceled, startDate, endDate, status);
	}

	public DistributionInfo[] getDistributionList(int datasourceID) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "getDistributionList()");
		DistributionInfo[] di=(DistributionInfo[])distInfo.get(new Integer(datasourceID));
		// Unlike the content and query lists, an empty array counts as a miss here. Empty results
		// are never cached, so they are fetched again on every call.
		if(di==null || di.length==0) {
			di=session.getDistributionList(datasourceID);
			if(di!=null && di.length>0)
				distInfo.put(new Integer(datasourceID), di);
		}
		return di;
	}

	public Distribution getDistribution(int distID) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "getDistribution()");
		return session.getDistribution(distID);
	}

	public DistributionAdditionalInfo getDistributionAdditionalInfo(int distID) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "getDistributionAdditionalInfo()");
		return session.getDistributionAdditionalInfo(distID);
	}

	public int updateDistributionDistributionCategory(int distID, int categoryID) throws RemoteException, ValnenoException {
		log(LogMessage.VERBOSE, "updateDistributionDistributionCategory()");
		return session.updateDistributionDistributionCategory(distID, categoryID);
	}

	public Distribution saveDistribution(String name, int dataSourceID, Calendar startTime, Calendar endTime, int deliveryTypeID, Content content, Query query, int status, String subject, boolean header, boolean footer, String replyTo, String replyTitle, int priority, int category, int listID) throws RemoteException, ValnenoException {
		log(LogMessage.VERBOSE, "saveDistribution()");
		// Resetting the timestamp to 0 makes the next getPendingDistributionCount ask the server,
		// because the current time minus 0 is always over 15000.
		lastPendingDistributionCountTime=0;
		flushContentCache();
		return session.saveDistribution(name, dataSourceID, startTime, endTime, deliveryTypeID, content, query, status, subject, header, footer, replyTo, replyTitle, priority, category, listID);
	}

	public Distribution saveDistribution(Distribution dist) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "saveDistribution()");
		// The status is always sent as 0, whatever dist holds, and index 0 of statusNames is
		// PENDING.
		dist=session.saveDistribution(dist.getName(), dist.getDataSourceID(),
			dist.getStartTime(), dist.getEndTime(), dist.getDeliveryType(),
			dist.getContent(), dist.getQuery(), 0, dist.getSubject(),
			dist.isHeaderIncluded(), dist.isFooterIncluded(), dist.getReplyTo(),
			dist.getPersonalName(), dist.getPriority(),dist.getCategory(), dist.getDefaultListID());
		lastPendingDistributionCountTime=0;
		flushContentCache();
		return dist;
	}
	public int approveDistribution(int distID) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "approveDistribution()");
		if(!isManager()) throw new ValnenoException("This function reserved for managers", 10003);
		lastPendingDistributionCountTime=0;
		return msession.approveDistribution(distID);
	}
	public int deleteDistribution(int distID) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "deleteDistribution()");
		return session.deleteDistribution(distID);
	}

	public String getStatusName(int status) {
		String name=null;
		try {
			// A status outside 0 to 5, or a statusNames array left null by init, falls through to
			// UNKNOWN.
			name=statusNames[status];
		} catch (Exception e) {
			name=bundle.getString("UNKNOWN");
		}
		return name;
	}

	public DistributionCategory[] getDistributionCategories() throws RemoteException, ValnenoException {
		log(LogMessage.VERBOSE, "getDistributionCategories()");
		return session.getDistributionCategories();
	}

	public DistributionCategory getDistributionCategory(int categoryID) throws RemoteException, ValnenoException {
		log(LogMessage.VERBOSE, "getDistributionCategory()");
		return session.getDistributionCategory(categoryID);
	}

	public int deleteDistributionCategory(int categoryID) throws RemoteException, ValnenoException {
		log(LogMessage.VERBOSE, "deleteDistributionCategory()");
		if(!isManager()) throw new ValnenoException("This function reserved for managers", 10003);
		return msession.deleteDistributionCategory(categoryID);
	}

	public DistributionCategory saveDistributionCategory(String name) throws RemoteException, ValnenoException {
		log(LogMessage.VERBOSE, "saveDistributionCategory()");
		if(!isManager()) throw new ValnenoException("This function reserved for managers", 10003);
		return msession.saveDistributionCategory(name);
	}

	public int updateDistributionCategory(DistributionCategory category) throws RemoteException, ValnenoException {
		log(LogMessage.VERBOSE, "updateDistributionCategory()");
		if(!isManager()) throw new ValnenoException("This function reserved for managers", 10003);
		return msession.updateDistributionCategory(category);
	}

	public RedirectInfo[] getDataSourceRedirects(int datasourceID) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "getDataSourceRedirects()");
		RedirectInfo[] redirectList=(RedirectInfo[])redirectInfo.get(new Integer(datasourceID));
		// Empty or null lists are not cached and are refetched on each call.
		if(redirectList==null || redirectList.length==0) {
			redirectList=session.getDataSourceRedirects(datasourceID);
			if(redirectList!=null && redirectList.length>0)
				redirectInfo.put(new Integer(datasourceID), redirectList);
		}
		return redirectList;
	}

	public RedirectInfo[] getRedirectInfo(int datasourceID) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "getRedirectInfo()");
		return session.getRedirectInfo(datasourceID);
	}

	public ListInfo[] getMailingLists(int datasourceID) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "getMailingLists()");
		ListInfo[] lists=(ListInfo[])listInfo.get(new Integer(datasourceID));
		// Same miss rule. This cache was built with 300000 rather than the 120000 used by the
		// others.
		if(lists==null || lists.length==0) {
			lists=session.getMailingLists(datasourceID);
			if(lists!=null && lists.length>0)
				listInfo.put(new Integer(datasourceID), lists);
		}
		return lists;
	}

	public User[] getUserList() throws ValnenoException, RemoteException{
		log(LogMessage.VERBOSE, "getUserList()");
		if(!isManager()) throw new ValnenoException("This function reserved for managers", 10003);
		return msession.getUserList();
	}

	public User getUser(int userID) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "getUser()");
		if(!isManager()) throw new ValnenoException("This function reserved for managers", 10003);
		return msession.getUser(userID);
	}

	public int updateUser(User us) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "updateUser()");
		return saveUser(us);
	}

	public User saveUser(String firstName, String lastName, String phone, String email, String title, String username, String password, String challenge, boolean manager, String lang, Properties props) throws RemoteException, ValnenoException {
		log(LogMessage.VERBOSE, "saveUser()");
		if(!isManager()) throw new ValnenoException("This function reserved for managers", 10003);
		return msession.saveUser(firstName, lastName, phone,  email,  title,  username,  password,  challenge,  manager, lang, props);
	}

	/**
	 * Creating a user discards the server result, so this returns -1 for a new user and 1 for a
	 * successful update.
	 */
	public int saveUser(User us) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "saveUser()");
		int response=-1;
		if(!isManager()) throw new ValnenoException("This function reserved for managers", 10003);
		if(us.getID()>0) {
			// Casts session directly. It is the same object as msession once isManager has passed.
			response=((ManagerSession)session).updateUser(us);
			if(response!=1) throw new ClientException(bundle.getString("NO_USER_UPDATED"), 11002);
		} else {
			((ManagerSession)session).saveUser(us.getFname(), us.getLname(), us.getPhone(), us.getEmail(), us.getComment(), us.getUsername(), us.getPassword(), us.getPassPhrase(), us.isManager(), us.getLanguage(), new Properties());
		}
		return response;
	}

	public int deleteUser(int userID) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "deleteUser()");
		if(!isManager()) throw new ValnenoException("This function reserved for managers", 10003);
		return msession.deleteUser(userID);
	}

	public Group getSelfGroup() {
		return currentGroup;
	}

	public Group getGroup() {
		return currentGroup;
	}

	public QuerySession getQuerySession(Query query, String[] fieldsToRetrieve) throws com.valneno.common.ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "getQuerySession()");
		return session.getQuerySession(query, fieldsToRetrieve);
	}

	public void sendTestMessage(int dataSourceID, int deliveryType, String messageType, Content content, String subject) throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "sendTestMessage()");
		session.sendTestMessage(dataSourceID, deliveryType, messageType, content, subject);
	}

	public long getServerTime() throws ValnenoException, RemoteException {
		log(LogMessage.VERBOSE, "getServerTime()");
		return System.currentTimeMillis()+serverTimeOffset;					// No need to query the server: uses the offset measured when we connected.
	}

	/**
	 * While running, ms holds the start time. After stopwatchStop it holds the elapsed time.
	 * Starting again measures from zero.
	 */
	public void stopwatchStart() {
		ms=System.currentTimeMillis();
		running=true;
	}

	public void stopwatchStop() {
		ms=System.currentTimeMillis()-ms;
		running=false;
	}

	public long stopwatchValue() {
		if(running)
			return System.currentTimeMillis()-ms;
		else
			return ms;
	}

	public void logout() throws RemoteException {
		session.logout();
	}
	
	/**
	 * Logging does nothing until setLogger has been called. Every message is tagged "APPL".
	 */
	public void log(short level, String message) {
		if(logger!=null) logger.log(level, message, "APPL");
	}
	
	public void log(short level, String message, Throwable t) {
		if(logger!=null) logger.log(level, message, "APPL", t);
	}

	public boolean isManager() {
		if(msession==null) {
			return false;
		} else {
			return true;
		}
	}

	public int getPendingDistributionCount() throws ValnenoException, RemoteException {
		if(!isManager()) throw new ValnenoException("This function reserved for managers", 10003);
		//Only ask server for new info every 15 seconds
		if((System.currentTimeMillis()-lastPendingDistributionCountTime)>15000) {
			lastPendingDistributionCount=msession.getPendingDistributionCount();
			lastPendingDistributionCountTime=System.currentTimeMillis();
		}
		return lastPendingDistributionCount;
	}
	public ReportSession getReportSession() throws ValnenoException, RemoteException  {
		log(LogMessage.VERBOSE, "getReportSession()");
		return session.getReportSession();
	}

}
