/*
 * Serves a group manager's remote calls on top of a user session: reading the group and its users,
 * creating, updating and deleting users and distribution categories, and approving distributions.
 * Each method borrows a DatabaseResource from the shared pool, passes the current user's group ID
 * into the database call, and hands the resource back in a finally block. Write methods commit
 * before returning and roll back when a KernelDatabaseException is caught, while read methods
 * never commit. Logging goes through the inherited log method, at the read or write level held by
 * the parent session.
 */
package com.valneno.clientcomms.server;

import com.valneno.build.BuildManager;
import com.valneno.clientcomms.common.CommsException;
import com.valneno.clientcomms.common.ManagerSession;
import com.valneno.common.ValnenoException;
import com.valneno.common.DistributionCategory;
import com.valneno.common.Group;
import com.valneno.common.User;
import com.valneno.database.DatabaseResource;
import com.valneno.database.KernelDatabaseException;
import com.valneno.listener.AgentCommander;
import com.valneno.logging.LogController;
import com.valneno.logging.LogMessage;
import com.valneno.messaging.MessagingProvider;
import com.valneno.resource.ResourcePool;

import java.rmi.RemoteException;
import java.util.Properties;

public class ManagerSessionImpl extends UserSessionImpl implements ManagerSession {

	/**
	 * Only forwards to UserSessionImpl; dbPool, currentUser, readLogLevel and writeLogLevel used
	 * below are all inherited, not declared in this class.
	 */
	public ManagerSessionImpl(User user, ResourcePool dbPool, LogController logger, AgentCommander commander,
	                          BuildManager buildManager, MessagingProvider messagingProvider, String logPrefix,
	                          String authFilePath, long authTimeout)
		throws RemoteException
	{
		super(user, dbPool, logger, commander, buildManager, messagingProvider, logPrefix, authFilePath, authTimeout);
	}

	
	public Group getGroup()
		throws RemoteException, ValnenoException
	{
		log(readLogLevel, " getGroup()");

		DatabaseResource db = null;

		try {
			db = (DatabaseResource)dbPool.lockResource();
			// No group parameter is taken, so a manager can only fetch the group of the session's
			// own user.
			return db.getGroup(currentUser.getGroupID());
		} catch (ValnenoException e) {
			log(LogMessage.ERROR, " - getGroup()", e);
			throw e;
		} finally {
			// db can still be null here when lockResource itself threw.
			dbPool.freeResource(db);
		}
	}
	

	public User getUser(int userID)
		throws RemoteException, ValnenoException
	{
		log(readLogLevel, " getUser()");

		DatabaseResource db = null;

		try {
			db = (DatabaseResource)dbPool.lockResource();
			// The session's group ID goes along with userID, so the lookup is never made by user
			// ID alone.
			return db.getUser(currentUser.getGroupID(), userID);
		} catch (ValnenoException e) {
			log(LogMessage.ERROR, new StringBuffer(" - getUser(").append(userID).append(")").toString(), e);
			throw e;
		} finally {
			dbPool.freeResource(db);
		}
	}
	

	public User[] getUserList()
		throws RemoteException, ValnenoException
	{
		log(readLogLevel, " getUserList()");

		DatabaseResource db = null;

		try {
			db = (DatabaseResource)dbPool.lockResource();
			return db.getUserList(currentUser.getGroupID());
		} catch (ValnenoException e) {
			log(LogMessage.ERROR, " - getUserList()", e);
			throw e;
		} finally {
			dbPool.freeResource(db);
		}
	}


	/**
	 * Only a KernelDatabaseException rolls back. Other ValnenoExceptions pass through with no
	 * explicit rollback. The log line follows the commit, so it appears only for committed
	 * changes.
	 */
	public int updateUser(User user)
		throws RemoteException, ValnenoException
	{
		int result = 0;
		DatabaseResource db = null;

		try {
			db = (DatabaseResource)dbPool.lockResource();

			// The group ID comes from the session, not from the User argument, so a caller cannot
			// aim the update at another group by editing the User.
			result = db.updateUser(currentUser.getGroupID(), user);

			db.commit();
			log(writeLogLevel, new StringBuffer(" updated user ").append(user.getUsername()).toString());
		} catch (KernelDatabaseException e) {
			// The message carries the user's ID, for example " - updateUser(42)", while the
			// success line logs the username.
			log(LogMessage.ERROR, new StringBuffer(" - updateUser(").append(user.getID()).append(")").toString(), e);
			db.rollback();
			throw e;
		} finally {
			dbPool.freeResource(db);
		}
		return result;
	}


	public User saveUser(String username, String password, String firstName, String lastName,
	       String email, String phone, String pager, String fax, boolean isManager, 
		   String grplst, Properties userProps)
		   throws RemoteException, ValnenoException
	{
		User result = null;
		DatabaseResource db = null;

		//throw exception if the isManager flag is set [there should be only one]
		if(isManager)
		    throw new CommsException("Only one manager is allowed for each group", 2025);

		// Requests with isManager set were already refused with CommsException code 2025, before
		// any pool resource is locked.
		try {
			db = (DatabaseResource)dbPool.lockResource();

			result = db.saveUser(currentUser.getGroupID(), username, password, 
		       firstName, lastName, email, phone, pager, fax, isManager, grplst, userProps);

			db.commit();
		} catch (KernelDatabaseException e) {
			log(LogMessage.ERROR, " - saveUser()", e);
			db.rollback();
			throw e;
		} finally {
			dbPool.freeResource(db);
		}
		// This log sits after the finally block, so it runs only when the save and commit both
		// finished without throwing.
		log(writeLogLevel, new StringBuffer(" saved user ").append(result.getUsername()).toString());

		return result;
	}


	public int deleteUser(int userID)
		throws RemoteException, ValnenoException
	{
		int result = 0;
		DatabaseResource db = null;

		try {
			db = (DatabaseResource)dbPool.lockResource();

			result = db.deleteUser(currentUser.getGroupID(), userID);

			db.commit();
		} catch (KernelDatabaseException e) {
			log(LogMessage.ERROR, new StringBuffer(" - deleteUser(").append(userID).append(")").toString(), e);
			db.rollback();
			throw e;
		} finally {
			dbPool.freeResource(db);
		}
		// Logged only once the commit has succeeded; the row count is returned as-is, even when it
		// is zero.
		log(writeLogLevel, new StringBuffer(" deleted user ID ").append(userID).toString());

		return result;
	}
	
	
	public int approveDistribution(int distID)
		throws RemoteException, ValnenoException
	{
		int result = 0;
		DatabaseResource db = null;

		try {
			db = (DatabaseResource)dbPool.lockResource();
			
			// The argument order here is distribution ID first, then group ID, unlike the other
			// database calls in this class.
			result = db.approveDistribution( distID, currentUser.getGroupID() );
			db.commit();
		} catch (KernelDatabaseException e) {
			log(LogMessage.ERROR, new StringBuffer(" - approveDistribution(").append(distID).append(")").toString(), e);
			db.rollback();
			throw e;
		} finally {
			dbPool.freeResource(db);
		}
		// A result of 0 is still returned to the caller, but with no log line.
		if (result > 0)
			log(writeLogLevel, new StringBuffer(" approved distribution ").append(distID).toString());
		return result;
	}


	public int getPendingDistributionCount()
		throws RemoteException, ValnenoException
	{
		int result = 0;
		DatabaseResource db = null;

		// The group ID is read once and used in both log lines and the query.
		int groupID = currentUser.getGroupID();
		log(readLogLevel, new StringBuffer(" getPendingDistributionCount(").append(groupID).append(")").toString());

		try {
			db = (DatabaseResource)dbPool.lockResource();

			return db.getPendingDistributionCount(groupID);
		} catch (KernelDatabaseException e) {
			log(LogMessage.ERROR, new StringBuffer(" - getPendingDistributionCount(").append(groupID).append(")").toString(), e);
			// Even this read-only count rolls back its resource on a KernelDatabaseException
			// before rethrowing.
			db.rollback();
			throw e;
		} finally {
			dbPool.freeResource(db);
		}
	}
	

	public int deleteDistributionCategory(int distCatID)
		throws RemoteException, ValnenoException

	{
		DatabaseResource db = null;
		int result = 0;

		try {
			db = (DatabaseResource)dbPool.lockResource();
			result = db.deleteDistributionCategory(currentUser.getGroupID(), distCatID);
			db.commit();
		} catch (KernelDatabaseException dbe) {
			log(LogMessage.ERROR, " - deleteDistributionCategory()", dbe);
			db.rollback();
			throw dbe;
		} catch (ValnenoException e) {
			log(LogMessage.ERROR, " - deleteDistributionCategory()", e);
			if (db != null)
				db.rollback();
			throw e;
		} catch (RuntimeException e) {
			log(LogMessage.ERROR, " - deleteDistributionCategory()", e);
			if (db != null)
				db.rollback();
			throw e;
		} finally {
			dbPool.freeResource(db);
		}
		// Logs at NOTIFY rather than writeLogLevel, and only when the delete reported at least one
		// affected row.
		if (result > 0)
			log(LogMessage.NOTIFY, new StringBuffer("deleted category ").append(distCatID).toString());
		return result;
	}


	public DistributionCategory saveDistributionCategory(String name)
		throws RemoteException, ValnenoException
	{
		// The category methods log their entry at NOTIFY, where the user reads above use
		// readLogLevel.
		log(LogMessage.NOTIFY, "saveDistributionCategory()");

		DatabaseResource db = null;
		DistributionCategory dc = null;

		try {
			db = (DatabaseResource)dbPool.lockResource();
			dc = db.saveDistributionCategory(currentUser.getGroupID(), name);
			db.commit();
		} catch (KernelDatabaseException dbe) {
			log(LogMessage.ERROR, " - saveDistributionCategory()", dbe);
			db.rollback();
			throw dbe;
		} catch (ValnenoException e) {
			log(LogMessage.ERROR, " - saveDistributionCategory()", e);
			throw e;
		} finally {
			dbPool.freeResource(db);
		}
		// Logs the ID of the category the database returned, for example "created distribution
		// category 7".
		log(LogMessage.NOTIFY, new StringBuffer("created distribution category ").append(dc.getID()).toString());
		return dc;	
	}
	

	public int updateDistributionCategory(DistributionCategory distCat)
		throws RemoteException, ValnenoException
	{
		log(LogMessage.NOTIFY, "updateDistributionCategory()");
		DatabaseResource db = null;
		int result = 0;

		try {
			db = (DatabaseResource)dbPool.lockResource();
			// Only the category's ID and name reach the database; the session's group ID is passed
			// instead of any group the object might hold.
			result = db.updateDistributionCategory(currentUser.getGroupID(), distCat.getID(), distCat.getName());
			db.commit();
		} catch (KernelDatabaseException dbe) {
			log(LogMessage.ERROR, " - updateDistributionCategory()", dbe);
			db.rollback();
			throw dbe;
		} catch (ValnenoException e) {
			log(LogMessage.ERROR, " - updateDistributionCategory()", e);
			throw e;
		} finally {
			dbPool.freeResource(db);
		}
		// Runs after the commit whatever the result, so a zero-row update is still logged as
		// updated.
		log(LogMessage.NOTIFY, new StringBuffer("updated distribution category ").append(distCat.getID()).toString());
		return result;
	}

}
