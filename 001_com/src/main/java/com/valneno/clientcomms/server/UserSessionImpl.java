/*
 * Handles a signed-in user's remote requests for data sources, queries, content, distributions,
 * redirects and test sends. Every database call is scoped to the group ID read from the user at
 * construction. Most methods borrow a DatabaseResource from the pool, call it, commit or roll back
 * when they write, and return the resource in a finally block. Methods that need live recipient
 * data build a DataSource from the stored properties and close it in the same finally.
 * saveDistribution and sendTestMessage combine the database, the data source and, for test sends,
 * a JMS queue.
 */
package com.valneno.clientcomms.server;

import com.valneno.build.BuildManager;
import com.valneno.clientcomms.common.QuerySession;
import com.valneno.clientcomms.common.ReportSession;
import com.valneno.clientcomms.common.UserSession;
import com.valneno.common.ValnenoException;
import com.valneno.common.ContentContainer;
import com.valneno.common.ContentInfo;
import com.valneno.common.DataSourceInfo;
import com.valneno.common.DataSourceProperties;
import com.valneno.common.DeliveryRequest;
import com.valneno.common.DeliveryType;
import com.valneno.common.Distribution;
import com.valneno.common.DistributionAdditionalInfo;
import com.valneno.common.DistributionCategory;
import com.valneno.common.DistributionInfo;
import com.valneno.common.Group;
import com.valneno.common.Flags;
import com.valneno.common.GroupDeliveryType;
import com.valneno.common.LicenseKeyException;
import com.valneno.common.ListInfo;
import com.valneno.common.Payload;
import com.valneno.common.QueryInfo;
import com.valneno.common.RedirectInfo;
import com.valneno.common.User;
import com.valneno.content.Content;
import com.valneno.content.RedirectToken;
import com.valneno.content.TextToken;
import com.valneno.content.Token;
import com.valneno.database.DatabaseResource;
import com.valneno.database.KernelDatabaseException;
import com.valneno.datasource.DataSource;
import com.valneno.datasource.DataSourceException;
import com.valneno.datasource.DataSourceFactory;
import com.valneno.datasource.DataSourceMetaData;
import com.valneno.datasource.Query;
import com.valneno.listener.AgentCommander;
import com.valneno.logging.LogController;
import com.valneno.logging.LogMessage;
import com.valneno.messaging.MessagingProvider;
import com.valneno.resource.ResourcePool;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

public class UserSessionImpl extends ServerSessionImpl implements UserSession {
	/**
	 * Level passed to log() by the read-only methods, while writeLogLevel is used by the methods
	 * that write. Both can be changed at runtime through the setters. getDistributionCategory and
	 * updateDistributionDistributionCategory log at LogMessage.VERBOSE instead, so these settings
	 * do not affect them.
	 */
	protected short readLogLevel = 3;
	protected short writeLogLevel = 2;
	public void setReadLogLevel(short readLogLevel) {
		this.readLogLevel = readLogLevel;
	}
	public void setWriteLogLevel(short writeLogLevel) {
		this.writeLogLevel = writeLogLevel;
	}
	/**
	 * Copied once from user.getGroupID() in the constructor and passed to almost every
	 * DatabaseResource call, so a session only sees and changes rows of its own group. updateSelf
	 * also compares against it to reject edits to other groups.
	 */
	protected int group;
	protected MessagingProvider msgProvider;
	protected ResourcePool dbPool;
	protected AgentCommander cmdr;
	protected BuildManager bldManager;
	/**
	 * Recipient limit checked in saveDistribution. A value of zero or below turns the check off.
	 */
	private long _lMaxDistributionSize;
	
	public UserSessionImpl(
		User user, 
		ResourcePool dbPool,
		LogController logger,
		AgentCommander cmdr,
		BuildManager bldManager,
		MessagingProvider msgProvider,
		String strClickthruURL, 
		String address, 
		long lMaxDistributionSize)
		throws RemoteException
	{
		// The superclass takes the user, pool, logger, clickthrough URL and address. The
		// currentUser, logger and _strClickthruURL fields used later in this class are inherited
		// from it.
		super(user, dbPool, logger, strClickthruURL, address);
		// The pool is kept here as well as in the superclass. Every method below locks and frees
		// resources through this field.
		this.dbPool = dbPool;
		this.cmdr = cmdr;	
		this.bldManager = bldManager;
		this.msgProvider = msgProvider;
		_lMaxDistributionSize = lMaxDistributionSize;
		// The group is fixed for the session's lifetime. Changing the user's group elsewhere does
		// not change what this session is scoped to.
		group = user.getGroupID();
	}
	
	public DataSourceInfo getDataSourceInfo(int iDataSourceID) throws RemoteException, ValnenoException {
		log(readLogLevel, " getDataSourceInfo(" + iDataSourceID + ")");
		DatabaseResource res = null;
		try {
			// The finally block returns the resource to the pool on every path, whether the lookup
			// succeeds or throws. Only ValnenoException is logged here; any other exception
			// propagates without a log entry.
			res = (DatabaseResource)dbPool.lockResource();
			DataSourceInfo info = res.getDataSourceInfo(group, iDataSourceID);
			return info;
		}
		catch(ValnenoException ex) {
			log(LogMessage.ERROR, " - getDataSourceInfo(" + iDataSourceID + ")", ex);
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
		}
	}
	public DataSourceInfo[] getDataSourceInfoList() throws RemoteException, ValnenoException {
		log(readLogLevel, " getDataSourceInfoList()");
		DatabaseResource res = null;
		try {
			res = (DatabaseResource)dbPool.lockResource();
			DataSourceInfo[] info = res.getDataSourceInfoList(group);
			return info;
		}
		catch(ValnenoException ex) {
			log(LogMessage.ERROR, " - getDataSourceInfoList()", ex);
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
		}
	}
	public QueryInfo[] getQueryList(int iDataSourceID) throws RemoteException, ValnenoException {
		log(readLogLevel, " getQueryList(" + iDataSourceID + ")");
		QueryInfo[] infoArray = null;
		Query[] array = null;
		DatabaseResource res = null;
		try {
			res = (DatabaseResource) dbPool.lockResource();
			// Loads every query of the group and filters in memory by data source. For example,
			// with stored queries on sources 4, 7 and 4 and a request for source 4, the result
			// holds the two matching entries in their original order.
			array = res.getQueryList(group);
			Vector vector = new Vector();
			// When the resource returns null the method returns null, not an empty array. When
			// nothing matches, it returns an empty array.
			if (array != null) {
				for (int i = 0; i < array.length; i++) {
					if (array[i].getDataSourceID() == iDataSourceID) {
						vector.addElement(new QueryInfo(array[i].getName(), array[i].getID()));
					}
				}
				infoArray = new QueryInfo[vector.size()];
				vector.copyInto(infoArray);
			}
			return infoArray;
		}
		catch(ValnenoException ex) {
			log(LogMessage.ERROR, " - getQueryList(" + iDataSourceID + ")", ex);
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
		}
	}
	public Query getQuery(int iQueryID) throws RemoteException, ValnenoException {
		log(readLogLevel, " getQuery(" + iQueryID + ")");
		DatabaseResource res = null;
		try {
			res = (DatabaseResource) dbPool.lockResource();
			Query query = res.getQuery(group, iQueryID);
			return query;
		}
		catch(ValnenoException ex) {
			log(LogMessage.ERROR, " - getQuery(" + iQueryID + ")", ex);
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
		}
	}
	
	public int getRecordCount(Query query) throws RemoteException, ValnenoException {
		log(readLogLevel, " getRecordCount()");
		int count = 0;
		DataSourceProperties dsProperties = null;
		DataSource source = null;
		DatabaseResource res = null;
		try {
			res = (DatabaseResource)dbPool.lockResource();
			dsProperties = res.getDataSourceProperties(group, query.getDataSourceID());
			// Builds a live DataSource from the stored connection properties and the full list of
			// delivery types known to the database. The count comes from the external source, not
			// from the kernel database.
			source = DataSourceFactory.getDataSource(dsProperties.getProperties(), res.getDeliveryTypeList());
			count = source.getRecordCount(query);
			return count;
		}
		catch(ValnenoException ex) {
			log(LogMessage.ERROR, " - getRecordCount(" + query + ")", ex);
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
			// The data source is closed after the pool resource is freed. A close failure is
			// swallowed so that it cannot replace the result or the original exception.
			try {
				if ( source != null )
					source.close();
			}
			catch (DataSourceException ex) {}
		}
	}
	public Hashtable[] getSampleRecords(Query query, String[] fields, Serializable idValue, int count) throws RemoteException, ValnenoException {
		log(readLogLevel, " getSampleRecords(query, " + idValue + ", " + count + ")");
		Hashtable[] table = null;
		DataSourceProperties dsProperties = null;
		DataSource source = null;
		DatabaseResource res = null;
		try {
			res = (DatabaseResource)dbPool.lockResource();
			dsProperties = res.getDataSourceProperties(group, query.getDataSourceID());
			source = DataSourceFactory.getDataSource(dsProperties.getProperties(), res.getDeliveryTypeList());
			table = source.getSampleRecords(query, fields, idValue, count);
			return table;
		}
		catch(Throwable t) {
			if (t instanceof Exception) {
				log(LogMessage.ERROR, " - getSampleRecords()", (Exception)t);
			}
			throw new ValnenoException(t.getMessage(), -1, t);
		}
		finally {
			dbPool.freeResource(res);
			try {
				if ( source != null )
					source.close();
			}
			catch (DataSourceException ex) {}
		}
	}
	public Query saveQuery(Query query) throws RemoteException, ValnenoException {
		log(writeLogLevel, " saveQuery(query)");
		DatabaseResource res = null;
		try {
			res = (DatabaseResource)dbPool.lockResource();
			// The query returned by the resource replaces the argument, so the caller gets back
			// the stored form. The log line in the catch block prints the query as it stood before
			// the failed save.
			query = res.saveQuery(group, query);
			res.commit();
		}
		catch(KernelDatabaseException ex) {
			res.rollback();
			log(LogMessage.ERROR, " - saveQuery(" + query + ")", ex);
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
		}
		log(writeLogLevel, " query saved");
		return query;
	}
	public int updateQuery(Query query) throws RemoteException, ValnenoException {
		int result = 0;
		log(writeLogLevel, " updateQuery(query)");
		DatabaseResource res = null;
		try {
			res = (DatabaseResource)dbPool.lockResource();
			// The returned int is whatever the resource reports for the update, and it is passed
			// back to the caller unchanged.
			result = res.updateQuery(group, query);
			res.commit();
		}
		catch(KernelDatabaseException ex) {
			res.rollback();
			log(LogMessage.ERROR, " - updateQuery(" + query + ")", ex);
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
		}
		// Runs only after a successful commit, because a failure rethrows from the catch block
		// first.
		log(writeLogLevel, " query saved");
		
		return result;
	}
	public int deleteQuery(int queryID) throws RemoteException, ValnenoException {
		int result = 0;
		log(writeLogLevel, " deleteQuery(" + queryID + ")");
		DatabaseResource res = null;
		try {
			res = (DatabaseResource)dbPool.lockResource();
			// The resource's result is returned as is. The method does not check it to tell a
			// missing query from a deleted one.
			result = res.deleteQuery(group, queryID);
			res.commit();
		}
		catch(KernelDatabaseException ex) {
			log(LogMessage.ERROR, " - deleteQuery(" + queryID + ")", ex);
			res.rollback();
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
		}
		log(writeLogLevel, " query " + queryID + " deleted");
		return result;
	}
	public ContentInfo[] getContentList(int dataSourceID) throws RemoteException, ValnenoException {
		log(readLogLevel, " getContentList(" + dataSourceID + ")");
		ContentInfo[] infoArray = null;
		Content[] array = null;
		DatabaseResource res = null;
		try {
			res = (DatabaseResource) dbPool.lockResource();
			// As in getQueryList, fetches the whole group list and keeps only the entries on the
			// requested data source. A null list gives null and no matches give an empty array.
			array = res.getContentList(group);
			Vector vector = new Vector();
			if (array != null) {
				for (int i = 0; i < array.length; i++) {
					if (array[i].getDataSourceID() == dataSourceID) {
						// Builds a summary rather than returning the full Content. Name, ID,
						// content types, attachments and size are copied, but the token trees are
						// not.
						ContentInfo c = new ContentInfo(array[i].getName(), array[i].getID());
						c.setContentTypes(array[i].getContentTypes());
						c.setAttachments(array[i].getAttachments());
						c.setSizeInBytes(array[i].getSizeInBytes());
						vector.addElement(c);
					}
				}
				infoArray = new ContentInfo[vector.size()];
				vector.copyInto(infoArray);
			}
			return infoArray;
		}
		catch(ValnenoException ex) {
			log(LogMessage.ERROR, " - getContentList(" + dataSourceID + ")", ex);
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
		}		
	}
	public Content getContent(int contentID) throws RemoteException, ValnenoException {
		log(readLogLevel, " getContent(" + contentID + ")");
		DatabaseResource res = null;
		try {
			res = (DatabaseResource) dbPool.lockResource();
			Content content = res.getContent(group, contentID);
			return content;
		}
		catch(ValnenoException ex) {
			log(LogMessage.ERROR, " - getContent(" + contentID + ")", ex);
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
		}
	}
	public int updateContent(Content content) throws RemoteException, ValnenoException {
		int contentID = 0;
		log(writeLogLevel, " updateContent()");
		DatabaseResource res = null;
		try {
			res = (DatabaseResource) dbPool.lockResource();
			// Returns the ID reported by the resource. The log line after the finally block uses
			// the ID from the caller's Content object instead.
			contentID = res.updateContent(group, content);
			res.commit();
		}
		catch(KernelDatabaseException ex) {
			log(LogMessage.ERROR, " - updateContent(" + content.getID() + ")", ex);
			res.rollback();
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
		}
		log(writeLogLevel, " Content " + content.getID() + " updated");
		return contentID;
	}
	public Content saveContent(Content content) throws RemoteException, ValnenoException {
		Content savedContent = null;
		log(writeLogLevel, " saveContent()");
		DatabaseResource res = null;
		try {
			res = (DatabaseResource)dbPool.lockResource();
			// Keeps the Content returned by the resource. The log line reads its ID, so it
			// reflects the stored record rather than the argument.
			savedContent = res.saveContent(group, content);
			res.commit();
		}
		catch(KernelDatabaseException ex) {
			log(LogMessage.ERROR, " - saveContent()", ex);
			res.rollback();
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
		}
		log(writeLogLevel, " content " + savedContent.getID() + " saved");
		return savedContent;
	}
	public int deleteContent(int contentID) throws RemoteException, ValnenoException {
		int result = 0;
		log(writeLogLevel, " deleteContent(" + contentID + ")");
		DatabaseResource res = null;
		try {
			res = (DatabaseResource) dbPool.lockResource();
			result = res.deleteContent(group, contentID);
			res.commit();
		}
		catch(KernelDatabaseException ex) {
			log(LogMessage.ERROR, " - deleteContent(" + contentID + ")", ex);
			res.rollback();
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
		}
		log(writeLogLevel, " content " + contentID + " deleted");
		return result;
	}
	public DistributionInfo[] getDistributionList() throws RemoteException, ValnenoException {
		DatabaseResource res = null;
		log(readLogLevel, " getDistributionList()");
		try {
			res = (DatabaseResource) dbPool.lockResource();
			DistributionInfo[] info = res.getDistributionList(group);
			return info;
		}
		catch(ValnenoException ex) {
			log(LogMessage.ERROR, " - getDistributionList()", ex);
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
		}
	}
	public DistributionInfo[] getDistributionList(int groupID) throws RemoteException, ValnenoException {
		DatabaseResource res = null;
		log(readLogLevel, " getDistributionList(" + groupID + ")");
		try {
			res = (DatabaseResource) dbPool.lockResource();
			// Passes both the session's own group and the requested groupID to the resource, which
			// decides how the two combine.
			DistributionInfo[] info = res.getDistributionList(group, groupID);
			return info;
		}
		catch(ValnenoException ex) {
			log(LogMessage.ERROR, " - getDistributionList(" + groupID + ")", ex);
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
		}
	}
	public DistributionInfo[] getDistributionList(int[] statusArray, boolean myGroup, Calendar start, Calendar end, int maxRows) throws RemoteException, ValnenoException {
		DatabaseResource res = null;
		log(readLogLevel, " getDistributionList(filtered)");
		try {
			res = (DatabaseResource) dbPool.lockResource();
			// Adds the current user's ID to the caller's filters (statuses, own-group flag, date
			// range, row cap), so the resource can restrict by user when myGroup asks for it.
			DistributionInfo[] info = res.getDistributionList(statusArray, myGroup, currentUser.getID(), group, start, end, maxRows);
			return info;
		}
		catch(ValnenoException ex) {
			log(LogMessage.ERROR, " - getDistributionList(filtered)", ex);
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
		}
	}
	public Distribution getDistribution(int distributionID) throws RemoteException, ValnenoException {
		log(readLogLevel, " getDistribution(" + distributionID + ")");
		DatabaseResource res = null;
		try {
			res = (DatabaseResource) dbPool.lockResource();
			Distribution dist = res.getDistribution(group, distributionID);
			return dist;
		}
		catch(ValnenoException ex) {
			log(LogMessage.ERROR, " - getDistribution(" + distributionID + ")", ex);
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
		}
	}
	public DistributionCategory[] getDistributionCategories() throws RemoteException, ValnenoException {
		log(readLogLevel, " getDistributionCategories()");
		DatabaseResource res = null;
		try {
			res = (DatabaseResource) dbPool.lockResource();
			DistributionCategory[] dCats = res.getDistributionCategories(group);
			return dCats;
		}
		catch(ValnenoException ex) {
			log(LogMessage.ERROR, " - getDistributionCategories()", ex);
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
		}
	}
	public DistributionCategory getDistributionCategory(int categoryID) throws RemoteException, ValnenoException {
		log(LogMessage.VERBOSE, " getDistributionCategory()");
		DatabaseResource res = null;
		try {
			res = (DatabaseResource) dbPool.lockResource();
			DistributionCategory dCat = res.getDistributionCategory(group, categoryID);
			return dCat;
		}
		catch(ValnenoException ex) {
			log(LogMessage.ERROR, " - getDistributionCategory()", ex);
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
		}
	}
	public int updateDistributionDistributionCategory(int distributionID, int dCatID) throws RemoteException, ValnenoException {
		log(LogMessage.VERBOSE, " updateDistributionDistributionCategory()");
		DatabaseResource res = null;
		try {
			res = (DatabaseResource) dbPool.lockResource();
			// Unlike the other write methods, this one rolls back on any ValnenoException, not
			// only a kernel database failure. The commit happens before the return so that the
			// category change is kept.
			int distID = res.updateDistributionCategory(group, distributionID, dCatID);
			res.commit();
			return distID;
		}
		catch(ValnenoException ex) {
			res.rollback();
			log(LogMessage.ERROR, " - updateDistributionDistributionCategory()", ex);
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
		}
	}
	public Distribution saveDistribution(
		String name, 
		int dataSourceID, 
		Calendar sendStartDate, 
		Calendar sendEndDate, 
		int deliveryTypeID, 
		Content content, 
		Query query, 
		int sendStartTime, 
		String fromDomain, 
		boolean addHeader, 
		boolean addFooter, 
		String replyTo, 
		String personalName, 
		int priority,
		int sendWindowStartTime,
		int sendWindowEndTime)
		throws RemoteException, ValnenoException
	{
		log(writeLogLevel, " saveDistribution(\"" + name + "\",...)");
		Distribution distribution = null;
		DatabaseResource res = null;
		Group userGroup = null;
		DataSourceProperties dsProperties = null;
		DataSource source = null;
		try {
			res = (DatabaseResource) dbPool.lockResource();
			// Looks up the stored connection properties for the data source the distribution will
			// draw recipients from.
			dsProperties = res.getDataSourceProperties(group, dataSourceID);
			source = DataSourceFactory.getDataSource(dsProperties.getProperties(), res.getDeliveryTypeList());
			
			// The recipient count is taken before anything is written. The same count is stored on
			// the distribution and checked against the licence limit.
			long recordCount = source.getRecordCount(query);
			// For example, with a limit of 5000, a query matching 5001 records throws a
			// LicenseKeyException with code 1102 and nothing is saved. With a limit of 0 any count
			// passes.
			if((_lMaxDistributionSize > 0) && (recordCount > _lMaxDistributionSize)) {
				throw new LicenseKeyException("License key restricts distribution to " + _lMaxDistributionSize + " recipients", 1102);
			}
			// The group's settings for this delivery type supply the required header and footer
			// flags, the header and footer text, and the defaults used below.
			GroupDeliveryType groupDeliveryType = res.getGroupDeliveryType(group, deliveryTypeID);
			if(groupDeliveryType != null) {
				// if group header/footer is required, override what the user set
				if(groupDeliveryType.isHeaderRequired()) {
					addHeader = true;
				}
				if(groupDeliveryType.isFooterRequired()) {
					addFooter = true;
				}
			}
			// A null reply-to or personal name from the caller is replaced by the group delivery
			// type's default. An empty string is kept as given.
			if ( replyTo == null )
				replyTo  = groupDeliveryType.getReplyToDefault();
			if ( personalName == null )
				personalName = groupDeliveryType.getPersonalName();
			
			// add the group header/footer to each content tree, wrapped in <PRE> for HTML
			Enumeration ms = content.getContentTypes();
			while(ms.hasMoreElements()){
				String t = (String)ms.nextElement();
				Token tok = content.getTree(t);
				if(tok != null){
					if(addHeader){
						Token temp = tok;
						if(t.equals("text/html")){	
							tok = new TextToken("<PRE>\n"+groupDeliveryType.getHeader()+"</PRE>\n");
						}else{
							tok = new TextToken(groupDeliveryType.getHeader()+"\n");
						}
						tok.appendToken(temp);
					}
					if(addFooter){
						if(t.equals("text/html")){
							tok.appendToken(new TextToken("<PRE>\n" + groupDeliveryType.getFooter()+"</PRE>\n"));
						}else{
							tok.appendToken(new TextToken("\n" + groupDeliveryType.getFooter()));
						}
					}
					// Writes the changed tree back, so both the saved distribution and the
					// redirect pass below see the header and footer.
					content.setTree(t, tok);
				}
			}			
			
			// calculate approval required, priority...
			int approvalRequired = 0;
			// The stored approval value is 0 when the group's admin-approval flag is set and 1
			// when it is not.
			userGroup = res.getGroup(group);
			if(userGroup.getAdminApprovalRequired()){
				approvalRequired = 0;
			}else{
				approvalRequired = 1;
			}
			// Clamps the requested priority into the group's range. For example, with a low of 2
			// and a high of 8, a request of 10 becomes 8, a request of 1 becomes 2, and 5 stays 5.
			if(priority > userGroup.getHighPriority()){
				priority = userGroup.getHighPriority();
			}else if (priority < userGroup.getLowPriority()){
				priority = userGroup.getLowPriority();
			}
			
			// Passes the header and footer flags after any group override, and the reply-to and
			// personal name after defaulting, along with the current user, group, clamped priority
			// and record count.
			distribution = res.saveDistribution(
				name, dataSourceID, sendStartDate, sendEndDate, 0, recordCount,
				deliveryTypeID, currentUser.getID(), group, priority, approvalRequired, content, query,
				sendStartTime, fromDomain, addHeader, addFooter, replyTo, personalName,
				sendWindowStartTime,
				sendWindowEndTime);
			// This pass must come after saveDistribution because each redirect row needs the new
			// distribution's ID. Redirect tokens are collected from each tree and saved with the
			// token's NAME parameter, URL and content type. The returned ID is set back on the
			// token.
			Vector v = new Vector();
			ms = content.getContentTypes();
			while(ms.hasMoreElements()) {
				String contentType = (String)ms.nextElement();
				Token tok = content.getTree(contentType);
				if(tok != null) {
					tok.getRedirects(v);
					int upper = v.size();
					for(int i=0 ; i<upper ; i++) {
						RedirectToken actToken = (RedirectToken)v.elementAt(i);
						actToken.setId(res.saveRedirect(
							distribution.getID(), group, actToken.getParam("NAME"), actToken.getUrl(), contentType));
					}
					// Clears the collected tokens after each content type, so tokens from one tree
					// are not saved again under the next content type.
					v.removeAllElements();
				}
			}
			// Stores the content again so that the trees now carrying redirect IDs are persisted.
			// The single commit after this makes the distribution, its redirects and its content
			// one transaction.
			res.updateDistributionContent(distribution.getID(), content);
			res.commit();
		}
		catch(ValnenoException ex) {
			log(LogMessage.ERROR, " - saveDistribution()", ex);
			res.rollback();
			throw ex;
		}
		catch(java.lang.Throwable e) {
			if(e instanceof Exception) {
				log(LogMessage.ERROR, " - saveDistribution()", (Exception)e);
			}
			res.rollback();
			throw new ValnenoException(e.getMessage(), 9999);
		}
		finally {
			dbPool.freeResource(res);
			try {
				if (source != null) {
					source.close();
				}
			} catch (DataSourceException ex) {}
		}
		// Runs only when the try block completed, so distribution is set at this point.
		log(writeLogLevel, " distribution " + distribution.getID() + " saved");
		return distribution;
	}
	public DeliveryType[] getDeliveryTypeList(int dataSourceID) throws RemoteException, ValnenoException {
		DataSourceProperties dsProperties = null;
		DataSource source = null;
		DeliveryType[] types = null;
		DatabaseResource res = null;
		log(readLogLevel, " getDeliveryTypeList(" + dataSourceID + ")");
		try {
			res = (DatabaseResource) dbPool.lockResource();
			dsProperties = res.getDataSourceProperties(group, dataSourceID);
			source = DataSourceFactory.getDataSource(dsProperties.getProperties(), res.getDeliveryTypeList());
			// The delivery types come from the live data source, while the database's full list is
			// only handed to the factory to build that source.
			types = source.getDeliveryTypes();
			return types;
		}
		catch(ValnenoException ex) {
			log(LogMessage.ERROR, " - getDeliveryTypeList(" + dataSourceID + ")", ex);
			throw ex;
		} finally {
			dbPool.freeResource(res);
			try {
				if ( source != null )
					source.close();
			}
			catch (DataSourceException ex) {}
		}
	}
	public int deleteDistribution(int distributionID) throws RemoteException, ValnenoException {
		int result = 0;
		DatabaseResource res = null;
		log(writeLogLevel, " deleteDistribution(" + distributionID + ")");
		try {
			res = (DatabaseResource) dbPool.lockResource();
			result = res.deleteDistribution(group, distributionID);
			// The builder for this distribution is stopped only when the delete removed something.
			// If stopping it throws, the delete is rolled back and 0 is returned. The commit below
			// still runs after that rollback.
			if ( result > 0 ) {
				try {
					bldManager.killDistributionBuilder(distributionID);
				} catch (Exception ex) {
					res.rollback();
					result = 0;
				}
			}
			res.commit();
			// Agents are notified after the commit, even when nothing was deleted. A JMS failure
			// here is logged and surfaces as a ValnenoException with code -1.
			this.cmdr.broadcastDeletedDistributions();
		}
		catch(JMSException ex) {
			log(LogMessage.ERROR, " - deleteDistribution(" + distributionID + ")", ex);
			res.rollback();
			throw new ValnenoException("Unable to notify agents", -1);
		}
		catch(KernelDatabaseException ex) {
			log(LogMessage.ERROR, " - deleteDistribution(" + distributionID + ")", ex);
			res.rollback();
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
		}
		log(writeLogLevel, " deleted distribution " + distributionID);
		return result;
	}

	/**
	 * Returns the user object held by the session, with no database lookup.
	 */
	public User getSelf() throws RemoteException, ValnenoException {
		log(readLogLevel, " getSelf()");
		return currentUser;
	}
	public Group getSelfGroup() throws RemoteException, ValnenoException {
		DatabaseResource res = null;
		log(readLogLevel, " getSelfGroup()");
		try {
			res = (DatabaseResource) dbPool.lockResource();
			// Reads the group through currentUser.getGroupID() rather than the cached field. The
			// local variable shadows the field of the same name.
			Group group = res.getGroup(currentUser.getGroupID());
			return group;
		}
		catch(ValnenoException ex) {
			log(LogMessage.ERROR, " - getGroup(" + currentUser.getGroupID() + ")", ex);
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
		}
	}
	
	public DataSourceMetaData getDataSourceMetaData(int iDataSourceID) throws RemoteException, ValnenoException {
		log(readLogLevel, " getDataSourceMetaData(" + iDataSourceID + ")");
		DatabaseResource res = null;
		DataSourceProperties dsProperties = null;
		DataSource source = null;
		try {
			res = (DatabaseResource)dbPool.lockResource();
			dsProperties = res.getDataSourceProperties(group, iDataSourceID);
			// Unlike the other data source methods, this one checks for missing properties and
			// reports them with code 3152 instead of failing later.
			if(dsProperties == null) {
				throw new ValnenoException("Invalid Data Source ID - " + iDataSourceID, 3152);
			}
			source = DataSourceFactory.getDataSource(dsProperties.getProperties(), res.getDeliveryTypeList());
			DataSourceMetaData metaData = source.getMetaData();
			// Sets the stored data source ID on the metadata returned by the live source.
			metaData.setID(dsProperties.getID());
			return metaData;
		}
		catch(ValnenoException ex) {
			log(LogMessage.ERROR, " - getDataSourceMetaData(" + iDataSourceID + ")", ex);
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
			try {
				if ( source != null )
				source.close();
			}
			catch (DataSourceException ex) {}
		}
	}

	/**
	 * @param iDataSourceID
	 * @return ListInfo[]
	 * @throws RemoteException
	 * @throws ValnenoException
	 */
	public ListInfo[] getMailingLists(int iDataSourceID)
		throws RemoteException, ValnenoException {
		log(readLogLevel, " getMailingLists(" + iDataSourceID + ")");
		DatabaseResource res = null;
		DataSourceProperties dsProperties = null;
		DataSource source = null;
		try {
			res = (DatabaseResource)dbPool.lockResource();
			dsProperties = res.getDataSourceProperties(group, iDataSourceID);
			source = DataSourceFactory.getDataSource(dsProperties.getProperties(), res.getDeliveryTypeList());
			// Returns the lists as the external data source reports them. The kernel database is
			// only used to find the connection properties.
			return source.getLists();
		}
		catch(ValnenoException ex) {
			log(LogMessage.ERROR, " - getMailingLists(" + iDataSourceID + ")", ex);
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
			try {
				if ( source != null )
				source.close();
			}
			catch (DataSourceException ex) {}
		}
	}

	/**
	 * @param iDataSourceID
	 * @return Query
	 * @throws RemoteException
	 * @throws ValnenoException
	 */
	public Query createNewQuery(int iDataSourceID) throws RemoteException, ValnenoException {
		log(writeLogLevel, " createNewQuery(" + iDataSourceID + ")");
		DatabaseResource res = null;
		DataSourceProperties dsProperties = null;
		DataSource source = null;
		try {
			res = (DatabaseResource)dbPool.lockResource();
			dsProperties = res.getDataSourceProperties(group, iDataSourceID);
			source = DataSourceFactory.getDataSource(dsProperties.getProperties(), res.getDeliveryTypeList());
			// The data source builds the new query. Nothing is written here even though the call
			// is logged at the write level; storing it is left to a later saveQuery.
			return source.createQuery();
		}
		catch(ValnenoException ex) {
			log(LogMessage.ERROR, " - createNewQuery(" + iDataSourceID + ")", ex);
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
			try {
				if ( source != null )
				source.close();
			}
			catch (DataSourceException ex) {}
		}
	}

	public RedirectInfo[] getDataSourceRedirects(int iDataSourceID) throws RemoteException, ValnenoException {
		log(readLogLevel, " getDataSourceRedirects(" + iDataSourceID + ")");
		RedirectInfo[] ri = null;
		DatabaseResource res = null;
		try {
			res = (DatabaseResource)dbPool.lockResource();
			// This resource call takes the data source ID first and the group second, the reverse
			// of most calls in this class.
			ri =  res.getDataSourceRedirects(iDataSourceID, this.group);
			return ri;
		}
		catch(ValnenoException ex) {
			log(LogMessage.ERROR, " - getDataSourceRedirects(" + iDataSourceID + ")", ex);
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
		}
	}

	/**
	 * @return long
	 * @throws RemoteException
	 */
	public long getServerTime() throws RemoteException {
		log(readLogLevel, " getServerTime()");
		// Server wall-clock time in milliseconds since the epoch, so clients can compare it with
		// their own clock.
		return System.currentTimeMillis();
	}

	/**
	 * @param dataSourceID
	 * @param deliveryTypeID
	 * @param recordID
	 * @param fullContent
	 * @param subject
	 * @throws RemoteException
	 * @throws ValnenoException
	 */
	public void sendTestMessage(
		int dataSourceID,
		int deliveryTypeID,
		String recordID,
		Content fullContent,
		String subject) throws RemoteException, ValnenoException {

		ContentContainer contentContainer = new ContentContainer();
		DeliveryRequest request = new DeliveryRequest();
		DatabaseResource res = null;
		DeliveryType deliveryType = null;
		DataSourceProperties dsProperties = null;
		DataSource source = null;
		Hashtable table = null;
		QueueSession queueSession = null;
		QueueSender queueSender = null;

		log(writeLogLevel, " Sending test message to " + recordID);
		try {
			res = (DatabaseResource)dbPool.lockResource();
			// The delivery type is looked up globally, and its queue name later picks the JMS
			// queue. The group's configuration of that type must also exist, or the send is
			// refused with code 6001.
			deliveryType = res.getDeliveryType(deliveryTypeID);
			GroupDeliveryType gdt = res.getGroupDeliveryType(group, deliveryTypeID);
			if (gdt == null) {
				throw new ValnenoException("Unable to send test message", 6001);
			}
			dsProperties = res.getDataSourceProperties(group, dataSourceID);
			source = DataSourceFactory.getDataSource(dsProperties.getProperties(), res.getDeliveryTypeList());
			DataSourceMetaData metaData = source.getMetaData();

			contentContainer.setContent(fullContent);

			contentContainer.setDeliveryTypeID(deliveryTypeID);
			// Uses the group's clickthrough URL when it is set and non-empty. Otherwise it falls
			// back to the session-wide _strClickthruURL.
			if(gdt.getClickthruURL() == null || gdt.getClickthruURL().equals("")){
				contentContainer.setRedirectURL(_strClickthruURL);
			}else{
				contentContainer.setRedirectURL(gdt.getClickthruURL());
			}
			contentContainer.setFromDomain(gdt.getFromDomain());
			contentContainer.setPersonalName(gdt.getPersonalName());
			// Reply-to, default reply-to, sender name and from-domain all come from the group
			// delivery type defaults, since a test send has no saved distribution.
			contentContainer.setReplyToAddress(gdt.getReplyToDefault());
			contentContainer.setDefaultReplyToAddress(gdt.getReplyToDefault());
			contentContainer.setSubject(subject);
			contentContainer.setGroupID(group);
			// Uses the full name of the customer table's first ID field, so it depends on the
			// metadata reporting at least one ID field.
			contentContainer.setIDField(metaData.getCustomerTable().getIDFields()[0].getFullName());
			contentContainer.setAddressField(metaData.getAddressFieldByDeliveryType(deliveryTypeID));
			contentContainer.tokSubject = new TextToken(subject);
			contentContainer.tokPersonalName = new TextToken(gdt.getPersonalName());
			contentContainer.tokReplyTo = new TextToken(gdt.getReplyToDefault());

			request.setContentContainer(contentContainer);

			// Fetches only the fields the content references for the given record. A null result
			// stops the send with code 6005.
			table = source.getRecordByID(recordID, fullContent.getRelevantFields());
			if (table == null) {
				throw new ValnenoException("No record found with ID [" + recordID + "]", 6005);
			}
			// Reads from the metadata which record field and which values mark the rich-content
			// setting for this delivery type.
			String htmlField = metaData.getFlagItems(deliveryTypeID, Flags.RICH_CONTENT, Flags.FV_FIELD);
			String htmlNoValue = metaData.getFlagItems(deliveryTypeID, Flags.RICH_CONTENT, Flags.FV_TEXT);
			String htmlYesValue = metaData.getFlagItems(deliveryTypeID, Flags.RICH_CONTENT, Flags.FV_HTML);
			Object o = null;
			// If the record's value equals the configured text value the request gets 4, if it
			// equals the HTML value it gets 5, and otherwise it gets 3. When no field is
			// configured, setContentSupported is not called at all.
			if(htmlField != null) {
				o = table.get(htmlField);
				if(o!=null && o.toString().equals(htmlNoValue))
					request.setContentSupported(4);
				else if(o!=null && o.toString().equals(htmlYesValue))
					request.setContentSupported(5);
				else
					request.setContentSupported(3);
			}

			request.setValues(table);
			// A send count of 0 and distribution ID -1 are used because no distribution row exists
			// for a test message.
			request.setCurrentSendCount(0);
			request.setDistributionID(-1);
		
			Queue queue = msgProvider.getQueue(deliveryType.getQueueName());		
			// The session is transacted, so the message only reaches the queue when it is
			// committed below. Under JMS a transacted session ignores the acknowledge mode
			// argument.
			queueSession = msgProvider.getQueueSession(true, Session.CLIENT_ACKNOWLEDGE);
		
			try {
				queueSender = queueSession.createSender(queue);
				ObjectMessage msg = queueSession.createObjectMessage();
				
				Payload payload = new Payload(-1, 1);
				// The one request is wrapped in a Payload before being set as the object of the
				// ObjectMessage.
				payload.push(request);
				msg.setObject(payload);
				log(LogMessage.VERBOSE, "Sending test message");
				// persistent delivery, priority 0, one hour time to live
				queueSender.send(msg, 2, 0, 3600000L);
				queueSession.commit();
				log(LogMessage.VERBOSE, "Test message sent successfully");
			} catch(JMSException jex) {
				log(LogMessage.ERROR, "Error sending test message", jex);
				throw new ValnenoException("Unable to send test message", 6001, jex);
			}
			
		}
	 catch(ValnenoException ex) {
			log(LogMessage.ERROR, " - sendTestMessage(" + dataSourceID + ") - " + ex.getMessage());
			throw ex;
		}
		finally {
			// Releases the pool resource, data source, sender and session in that order. Each
			// close failure is swallowed so that it neither prevents the later closes nor replaces
			// the original exception.
			dbPool.freeResource(res);
			try {
				if ( source != null )
				source.close();
			}
			catch (DataSourceException ex) {}
			try{
				if(queueSender != null){
					queueSender.close();	
				}
			} catch (Exception e){}
			try{
			if(queueSession != null){
				queueSession.close();	
			}
			} catch (Exception e){}
			
		}
	}
	public GroupDeliveryType[] getGroupDeliveryTypeList()
		throws ValnenoException, RemoteException {
		log(readLogLevel, " getGroupDeliveryTypeList()");
		GroupDeliveryType[] infoArray = null;
		DatabaseResource res = null;
		try {
			res = (DatabaseResource) dbPool.lockResource();
			// Returns the delivery types configured for this session's group, as the resource
			// stores them.
			infoArray = res.getGroupDeliveryTypeList(group);
			return infoArray;
		} catch (ValnenoException ex) {
			log(LogMessage.ERROR, " - getGroupDeliveryTypeList()", ex);
			throw ex;
		} finally {
			dbPool.freeResource(res);
		}
	}	
	public RedirectInfo[] getRedirectInfo(int distributionID) throws ValnenoException, RemoteException {
		log(readLogLevel, " getRedirectCounts()");
		RedirectInfo[] ri = null;
		DatabaseResource res = null;
		try {
			res = (DatabaseResource)dbPool.lockResource();
			// Passes the distribution ID with the session group, so only redirects visible to this
			// group are returned.
			ri =  res.getRedirectInfo(distributionID, this.group);
			return ri;
		}
		catch(ValnenoException ex) {
			log(LogMessage.ERROR, " - getRedirectInfo(" + distributionID + ")", ex);
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
		}
	}
	public QuerySession getQuerySession(Query query, String fields[]) throws ValnenoException, RemoteException {
		log(readLogLevel, " getQuerySession()");
		try {
			// Each call builds a new query session for the current user that shares this session's
			// pool and logger. Constructor failures are logged before being rethrown.
			return new QuerySessionImpl(currentUser, dbPool, logger, query, fields);
		}
		catch(ValnenoException ex) {
			log(LogMessage.ERROR, " - getQuerySession()", ex);
			throw ex;
		}
	}
	public ReportSession getReportSession() throws RemoteException {
		log(readLogLevel, " getReportSession()");
		// Like getQuerySession, each call returns a new report session for the current user.
		return new ReportSessionImpl(currentUser, dbPool, logger);
	}
	public DistributionAdditionalInfo getDistributionAdditionalInfo(int distributionID) 
	throws ValnenoException, RemoteException 
	{
		log(readLogLevel, " getDistributionAdditionalInfo(" + distributionID + ")");
		DatabaseResource res = null;
		Distribution dist = null;
		DataSourceProperties dsProperties = null;
		DataSource source = null;
		RedirectInfo[] ri = null;
		Hashtable userResponses = null;
		// Stays -1 when the data source cannot report a read count, because that failure is
		// swallowed below.
		long readCount = -1;
		
		try {
			res = (DatabaseResource)dbPool.lockResource();
			dist = res.getDistribution(group, distributionID);
			
			dsProperties = res.getDataSourceProperties(group, dist.getDataSourceID());
			source = DataSourceFactory.getDataSource(dsProperties.getProperties(), res.getDeliveryTypeList());
			try{
				readCount = source.getReadCount(distributionID);
			} catch(java.lang.Exception e){
			}
			// Unique responses are requested only when the distribution has redirects. For
			// example, redirects with IDs 11 and 12 give the array {11, 12}. With none, or on a
			// swallowed failure, userResponses stays null.
			ri =  res.getRedirectInfo(distributionID, this.group);
			if( (ri != null) && (ri.length > 0) ) {
				int[] redirectIds = new int[ri.length];
				for (int i = 0; i < ri.length; i++) {
					redirectIds[i] = ri[i].getID();
				}
				try{
					userResponses = source.getUniqueResponses(redirectIds);
				} catch(java.lang.Exception e){
				}
			}
			// Either part can hold its fallback value (-1 or null) while the call still succeeds.
			// Callers have to check for them.
			DistributionAdditionalInfo detail = new DistributionAdditionalInfo(readCount, userResponses);
				
			return detail;
		}
		catch(ValnenoException ex) {
			log(LogMessage.ERROR, " - getDistributionAdditionalInfo(" + distributionID + ")", ex);
			throw ex;
		}
		finally {
			dbPool.freeResource(res);
			try {
				if ( source != null )
				source.close();
			}
			catch (DataSourceException ex) {}
		}
		
	}
	public int updateSelf(User user) throws RemoteException, ValnenoException {
		int result = 0;      
		log(writeLogLevel, " updateSelf(" + user.getID() + ")");
        // Allows updating only the session's own user record within its own group. Any mismatch
        // throws code 500 without touching the database.
        if((user.getID() == currentUser.getID()) && (user.getGroupID() == group)){
			DatabaseResource res = null;
			try {
				res = (DatabaseResource) dbPool.lockResource();
				// The group passed to the resource comes from currentUser, which the check above
				// has already required to match the user being saved.
				result = res.updateUser(currentUser.getGroupID(), user);
				res.commit();
				log(writeLogLevel, " updated user " + user.getUsername());
			}
			catch(KernelDatabaseException ex) {
				log(LogMessage.ERROR, " - updateSelf(" + user.getID() + ")", ex);
				res.rollback();
				throw ex;
			}
			finally {
				dbPool.freeResource(res);
			}
        }else{
            throw new ValnenoException("User Identity mismatch", 500);      
        }
		return result;
	}
}
