package com.valneno.database;
import com.valneno.common.Distribution;
import com.valneno.common.DistributionInfo;
import com.valneno.common.Group;
import com.valneno.common.RedirectInfo;
import com.valneno.content.Content;
import com.valneno.datasource.Query;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Oracle-backed DatabaseResource. The PreparedStatement fields are reused across calls: each
 * method rebinds their parameters and closes only its own ResultSet, never the shared statements.
 * Ad hoc statements built here are closed before returning.
 */
public class OracleDatabaseResource extends DatabaseResource {

	private Connection conn;
	
	//
	//	Query execution timeout in seconds.
	//
	private static int iTimeout = 120;

	PreparedStatement retrieveBuildableDistributions;
	PreparedStatement retrieveArchivableDistributions;
	PreparedStatement recordSuccessfulDeliveries;
	PreparedStatement recordFailedDelivery;
	PreparedStatement recordResendDelivery;
	PreparedStatement recordBouncedDelivery;
	PreparedStatement recordContentError;
	PreparedStatement retrieveRedirectURL;
	PreparedStatement retrieveDataSourceRedirects;

	
	//******************************************
	//*											
	//* METHOD: getDistributionList_incArchived
	//*		   DESCRIPTION: gets the whole
	//*		   distribution list, but archived
	//*		   distributions are gathered from
	//*		   a table titled DISTRIBUTION_ARCHIVE
	//*
	//******************************************
	public DistributionInfo[]
	getDistributionList_incArchived(int a_iBuildStatuses[], boolean a_bFilterByUser, int a_iUser, int a_iGroup, Calendar a_oEndAfter, Calendar a_oStartBefore, int a_iCategory) throws KernelDatabaseException {

		// Get the non-archived list
		DistributionInfo _oInitList[] = this.getDistributionList(a_iBuildStatuses, a_bFilterByUser, a_iUser, a_iGroup, a_oEndAfter, a_oStartBefore, a_iCategory);
		// A null active list is treated as empty so the length sum and arraycopy below always have
		// an array to work on.
		if (_oInitList == null)
			_oInitList = new DistributionInfo[0];

		// Statement and results
		PreparedStatement _oQuery = null;
		ResultSet _oRS = null;
			
		// dynamic array of all the distributions
		Vector _oDists = new Vector();
		DistributionInfo _oDistInfo = null;
			
		StringBuffer _oQueryStr = new StringBuffer();
		_oQueryStr.append("SELECT DA.DA_ID,DA.DA_NAME,DA.DA_BUILD_STATE,U.U_USERNAME,");
		_oQueryStr.append("DA.DA_START,DA.DA_END,DA.DA_TOTAL_CNT,DA.DA_QUEUED_CNT,");
		_oQueryStr.append("DA.DA_SENT_CNT,DA.DA_ADDR_ERROR_CNT,DA.DA_CONTENT_ERROR_CNT,");
		_oQueryStr.append("DA.DA_PRIORITY,DA.DA_CATEGORY,DA.DA_DFLT_LIST FROM DISTRIBUTION_ARCHIVE DA,USERS U ");
			
		// Filter by group
		_oQueryStr.append("WHERE DA.DA_UID = U.U_ID AND DA.DA_GID=");
		// Group, user and category ids are appended as integer literals. Only the two dates use
		// placeholders, so the binding code below must follow the same end-then-start order.
		_oQueryStr.append(a_iGroup).append(" ");
			
		// Apply user filter
		if (a_bFilterByUser) {
			_oQueryStr.append("AND DA.DA_UID=");
			_oQueryStr.append(a_iUser).append(" ");
		}
			
		// Optionally display by distribution category 
		if (a_iCategory > 0) {
			_oQueryStr.append("AND DA.DA_CATEGORY=");
			_oQueryStr.append(a_iCategory).append(" ");
		} else if (a_iCategory == 0) {
			_oQueryStr.append("AND DA.DA_CATEGORY IS NULL ");
		}
			
		// Filter by build status
		_oQueryStr.append("AND DA.DA_BUILD_STATE IN (");
		// a_iBuildStatuses must hold at least one value. An empty array leaves "IN ()" in the SQL,
		// which the database rejects. Example: {2,3} appends "IN (2,3) ".
		for (int i = 0; i < a_iBuildStatuses.length; i++) {
			if (i != 0)
				_oQueryStr.append(",");
			_oQueryStr.append(String.valueOf(a_iBuildStatuses[i]));
		}
		// End of build statuses
		_oQueryStr.append(") ");
			
		// Each bound that is given adds one placeholder, joined by AND. With both bounds the text
		// is "AND DA.DA_END >= ? AND DA.DA_START <= ? ".
		if (a_oEndAfter != null || a_oStartBefore != null) {
			_oQueryStr.append("AND ");
			// Ending on or after the given date
			if (a_oEndAfter != null) {
				_oQueryStr.append("DA.DA_END >= ? ");
			}
			// Both bounds given
			if (a_oEndAfter != null && a_oStartBefore != null) {
				_oQueryStr.append("AND ");
			}
			// Starting on or before the given date
			if (a_oStartBefore != null) {
				_oQueryStr.append("DA.DA_START <= ? ");
			}
		}
			
		// Order by ID
		_oQueryStr.append("ORDER BY DA.DA_ID");
			
		try {
			// The placeholder index moves on only after the end date is bound, so the start date
			// takes index 2 when both are given and index 1 when it is alone.
			int _iInd = 1;

			// Initialize the query
			_oQuery = conn.prepareStatement(_oQueryStr.toString());
			
			_oQuery.setQueryTimeout(iTimeout);
			
			// Insert all the date values
			if (a_oEndAfter != null) {
				_oQuery.setTimestamp(_iInd, 
						new Timestamp(a_oEndAfter.getTime().getTime()));
				_iInd++;
				
			}
			
			if (a_oStartBefore != null) {
				_oQuery.setTimestamp(_iInd, 
						new Timestamp(a_oStartBefore.getTime().getTime()));
			}
			
			// And finally execute the damn thing!
			_oRS = _oQuery.executeQuery();

			// Loop through the whole 9 yards
			while (_oRS.next()) {
			

				// Creates its calendar objects from timestamps
				Calendar _oStart = Calendar.getInstance(),
				_oEnd = Calendar.getInstance();
				_oStart.setTime(_oRS.getTimestamp(5));
				_oEnd.setTime(_oRS.getTimestamp(6));

				// Get the default list, -1 when not set
				int _iDefaultList = _oRS.getInt(14);
				// wasNull reports on the most recent getter, so it must follow getInt(14)
				// directly. getInt returns 0 for SQL NULL, and -1 is used to mark "no default
				// list".
				if (_oRS.wasNull()) {
					_iDefaultList = -1;
				}

				// Create the distribution info object
				_oDistInfo = new DistributionInfo(_oRS.getInt(1),
						_oRS.getString(2),
						_oRS.getInt(3),
						_oRS.getString(4),
						_oStart,
						_oEnd,
						_oRS.getLong(7),
						_oRS.getLong(8),
						_oRS.getLong(9),
						_oRS.getLong(10),
						_oRS.getLong(11),
						_oRS.getInt(12), 
						_oRS.getInt(13),
						_iDefaultList,
						true);
			
				// Add it to the list
				_oDists.addElement(_oDistInfo);
			}
			
			// Convert to normal array
			DistributionInfo _oArchiveInfos[] = null;
			if (_oDists.size() > 0) {
				_oArchiveInfos = new DistributionInfo[_oDists.size()];
				_oDists.copyInto(_oArchiveInfos);
			} else {
				// Return an empty array is no info
				_oArchiveInfos = new DistributionInfo[0];
			}
			
			// Combine both lists into one list
			DistributionInfo _oFinalList[] =
				new DistributionInfo[_oInitList.length + _oArchiveInfos.length];
			// Active distributions come first and archived ones after. Each part keeps its own ID
			// order, but the combined array is not sorted by ID as a whole.
			System.arraycopy(_oInitList, 0, _oFinalList, 0, _oInitList.length);
			if (_oArchiveInfos.length > 0) {
				System.arraycopy(_oArchiveInfos, 0, _oFinalList, _oInitList.length,
					_oArchiveInfos.length);
			}
			
			return _oFinalList;
		} catch (SQLException _oExcep) {
			// The resource is marked errored before the SQLException is wrapped, so the caller
			// sees both the flag and the cause.
			setErrored(true);
			throw new KernelDatabaseException(
					2800,
					"getDistributionList_IncArchived(filtered):" +
					"unable to get distribution list for group " +
					a_iGroup, _oExcep);
		} finally {
			// Close failures are swallowed so they cannot hide the result or the original
			// exception.
			try {
				if (_oRS != null) _oRS.close();
				if (_oQuery != null) _oQuery.close();
			}  catch (SQLException _oExcep) { }
		}
	}

	
	//*************************************
	//*										
	//* METHOD: getPurgableDistributions
	//*		   DESCRIPTION: gets the ids of
	//*		   archived distributions whose
	//*		   group purge delay has passed
	//*
	//*************************************
	public int[]
	getPurgableDistributions() throws KernelDatabaseException {
	
		// Purgable ID vector
		Vector _oIds = new Vector();
		
		// statement object
		Statement _oQuery = null;
		
		int i;
		int _iDistID, _iGroupID;
		Calendar _oArchiveDate;

		try {

			_oQuery = conn.createStatement();
			
			_oQuery.setQueryTimeout(iTimeout);
			
			// Read from the distribution archive table
			ResultSet _oRS = _oQuery.executeQuery(
					"SELECT DA_ID,DA_GID,DA_ARCHIVE_DATE FROM DISTRIBUTION_ARCHIVE");

			// Every archive row is read into holders before any getGroup lookup runs, so no lookup
			// happens while this result set is being iterated.
			Vector _oPurgeInfos = new Vector();
			while (_oRS.next()) {
			
				// Get the info, from the distribution
				_iDistID = _oRS.getInt(1);
				_iGroupID = _oRS.getInt(2);
				
				_oArchiveDate = Calendar.getInstance();
				_oArchiveDate.setTime(_oRS.getTimestamp(3));
				
				_oPurgeInfos.addElement(new PurgeInfoHolder(_iDistID, _iGroupID,
							_oArchiveDate));
			}

			for (i = 0; i < _oPurgeInfos.size(); i++) {
			
				PurgeInfoHolder _oHolder = (PurgeInfoHolder)_oPurgeInfos.elementAt(i);
			
				// Get the purge delay date
				Group _oGroup = getGroup(_oHolder.getGroupID());
			
				_oArchiveDate = _oHolder.getArchiveDate();
				
				// This shifts the holder's own calendar in place to archive date plus the group's
				// purge delay in days. Example: archived on the 1st at 10:00 with a delay of 30
				// gives a purge point of the 31st at 10:00.
				_oArchiveDate.add(Calendar.DATE, _oGroup.getPurgeDelay());
			
				// Purge distribution
				if (Calendar.getInstance(TimeZone.getDefault()).after(_oArchiveDate)) {
					_oIds.addElement(new Integer(_oHolder.getDistributionID()));
				}
			}
			
			// Create the id array
			int _IDs[] = null;
			// When nothing is purgable this returns null rather than an empty array, so callers
			// must check for null.
			if (_oIds.size() > 0) {
				_IDs = new int[_oIds.size()];
				for (int j = 0; j < _oIds.size(); j++) {
					_IDs[j] = ((Integer)_oIds.elementAt(j)).intValue();
				}
			}
			
			// Boom
			return _IDs;
		} catch (SQLException _oExcep) {
			setErrored(true);
			throw new KernelDatabaseException(2864,
					"getPurgableDistributions(): unable to get purgable distributions",
					_oExcep);
		} finally {
			// Closing the Statement also closes the ResultSet it produced, under the JDBC
			// contract.
			if (_oQuery != null) {
				try {
					_oQuery.close();
				} catch (Exception _oIgnore) {
				}
			}
			
		}
	}

	//*************************************************************
	//*																	
	//* METHOD: getArchivableDistribution							 
	//*																	
	//* DESCRIPTION: Gets all distributions that can be archived.
	//*																	
	//*************************************************************
	public Distribution[]
	getArchivableDistributions() throws KernelDatabaseException {
	
		// List of useable items
		Vector _oDistributions = new Vector();
		
		int _iID, _iBuildState, _iPriority;
		int _iScheduleID, _iStatus, _iDataSourceID;
		int _iCategory, _iOwnerID;
		int _iSourceDistributionID;
		String _sName, _sOwnerName, _sEmailComment, _oConnectedDistributions;
		long _lAddressErrorCount, _lContentErrorCount, _lQueuedCount, _lSentCount, _lTotalCount;
		boolean _bIsActive, _bIsArchived;

		Calendar _oStartTime, _oEndTime;
		
		Serializable _oQueuedRange;
		
		Content _oContent;
		Query _oQuery;
		Distribution _oDistribution = null;
		
		// Field counter
		int i = 1;

		try {
			ResultSet _oRS = retrieveArchivableDistributions.executeQuery();
			try {
				// Read each distribution row
				while (_oRS.next()) {
				
					_iID = _oRS.getInt(i++);
					_sName = _oRS.getString(i++);
					_iBuildState = _oRS.getInt(i++);
					
					_oStartTime = Calendar.getInstance();
					_oStartTime.setTime(_oRS.getTimestamp(i++));
					_oEndTime = Calendar.getInstance();
					_oEndTime.setTime(_oRS.getTimestamp(i++));
					
					_iPriority = _oRS.getInt(i++);
					
					_lTotalCount = _oRS.getLong(i++);
					_lAddressErrorCount = _oRS.getLong(i++);
					_lContentErrorCount = _oRS.getLong(i++);
					_lQueuedCount = _oRS.getLong(i++);
					_lSentCount = _oRS.getLong(i++);
					_iCategory = _oRS.getInt(i++);
					_iDataSourceID = _oRS.getInt(i++);
					_iScheduleID = _oRS.getInt(i++);
					_iSourceDistributionID = _oRS.getInt(i++);
					_iStatus = _oRS.getInt(i++);
					
					// Load from blob
					_oQueuedRange = (Serializable)blobToObject(_oRS, i++);
					_oContent = (Content)blobToObject(_oRS, i++);
					_oQuery = (Query)blobToObject(_oRS, i++);

					_iOwnerID = _oRS.getInt(i++);
					_sOwnerName = _oRS.getString(i++);
					_bIsActive = _oRS.getBoolean(i++);
					_bIsArchived = _oRS.getBoolean(i++);
					
					_sEmailComment = _oRS.getString(i++);
					_oConnectedDistributions = _oRS.getString(i++);
					
					_oDistribution = new Distribution(_iID, _sName,
						_iBuildState, _oStartTime, _oEndTime, _iPriority,
						_lTotalCount, _iCategory, _iDataSourceID, _iScheduleID,
						_iSourceDistributionID, _iStatus,
						_oContent, _oQuery,  _iOwnerID, _sOwnerName,
						_bIsActive, _bIsArchived, _sEmailComment, _oConnectedDistributions);
					
					// The error, queued and sent counts and the last queued id are not constructor
					// arguments, so they are applied after construction.
					_oDistribution.setAddressErrorCount(_lAddressErrorCount);
					_oDistribution.setContentErrorCount(_lContentErrorCount);
					_oDistribution.setQueuedCount(_lQueuedCount);
					_oDistribution.setSentCount(_lSentCount);
					_oDistribution.setLastQueuedId(_oQueuedRange);
					_oDistributions.addElement(_oDistribution);
					// The reset must come last in the loop body. Without it the next row would
					// start reading past the final column.
					i = 1;
				}
			} finally {
				// Make sure we close the record set
				if (_oRS != null) _oRS.close();
			}
			
			//Convert to array of distributions
			Distribution _oDistributions_array[] = null;
			// With no rows this returns null, not an empty array.
			if (_oDistributions.size() > 0) {
				_oDistributions_array = new Distribution[_oDistributions.size()];
				
				_oDistributions.copyInto(_oDistributions_array);
			}
			
			return _oDistributions_array;
		} catch (IOException _oException) {
			setErrored(true);
			throw new KernelDatabaseException(2842,"getArchivableDistributions(): IO exception getting " +
			"archivable distributions", _oException);
		} catch (SQLException _oException) {
			setErrored(true);
			throw new KernelDatabaseException(2842,"getArchivableDistributions(): unable to get " +
			"archivable distributions",_oException);
		}
	}
	
	//*****************************************
	//*											
	//* METHOD: getDeletedDistributions
	//*		   DESCRIPTION: gets deleted
	//*		   distributions and returns
	//*		   their ids
	//*
	//*****************************************
	public int[]
	getDeletedDistributions() throws KernelDatabaseException {
		
		Vector _oDists = new Vector();
		Statement _oQuery = null;
		try {
				
			_oQuery = conn.createStatement();
			
			_oQuery.setQueryTimeout(iTimeout);
		
			StringBuffer _oSQL = new StringBuffer();
		
			_oSQL.append("SELECT D_ID FROM DISTRIBUTION");
			_oSQL.append(" WHERE D_BUILD_STATE=").append(5);
		
			ResultSet _oRS = _oQuery.executeQuery(_oSQL.toString());
			while (_oRS.next())
				_oDists.addElement(new Integer(_oRS.getInt(1)));
		
			// Int array method
			int _oDeletedIDs[] = new int[_oDists.size()];
			// Unlike the purge and archive lookups, this returns an empty array when no rows
			// match.
			for (int i = 0; i < _oDeletedIDs.length; i++) {
				_oDeletedIDs[i] = ((Integer)_oDists.elementAt(i)).intValue();
			}
			
			return _oDeletedIDs;
		} catch (SQLException _oExcep) {
			throw new KernelDatabaseException(2800,
					"getDeletedDistrubutions():unable to get deleted distribution list",
					_oExcep);
		} finally {
			if (_oQuery != null) {
				try {
					_oQuery.close();
				} catch (SQLException _oIgnore) { }
			}
		}
	}
	
	//*****************************************************************
	//*																	
	//* METHOD: getBuildableDistributions						 
	//*																	
	//* DESCRIPTION: Gets all distributions that need to be built.
	//*																	
	//*****************************************************************
	public Distribution[]
	getBuildableDistributions() throws KernelDatabaseException {
	
		// List of useable items
		Vector _oDistributions = new Vector();
		
		int _iID, _iBuildState, _iPriority;
		int _iScheduleID, _iStatus, _iDataSourceID;
		int _iCategory, _iOwnerID;
		int _iSourceDistributionID;
		String _sName, _sOwnerName, _sEmailComment, _oConnectedDistributions;
		long _lAddressErrorCount, _lContentErrorCount, _lQueuedCount, _lSentCount, _lTotalCount;
		boolean _bIsActive, _bIsArchived;

		Calendar _oStartTime, _oEndTime;
		
		Serializable _oQueuedRange;
		
		Content _oContent;
		Query _oQuery;
		Distribution _oDistribution = null;
		
		// Field counter
		int i = 1;

		try {
			ResultSet _oRS = retrieveBuildableDistributions.executeQuery();
			try {
				// Read each distribution row
				while (_oRS.next()) {
				
					// This reads the same column layout as getArchivableDistributions, in the same
					// order, with i reset to 1 after each row. Both methods must change together
					// if the select list changes.
					_iID = _oRS.getInt(i++);
					_sName = _oRS.getString(i++);
					_iBuildState = _oRS.getInt(i++);
					
					_oStartTime = Calendar.getInstance();
					_oStartTime.setTime(_oRS.getTimestamp(i++));
					_oEndTime = Calendar.getInstance();
					_oEndTime.setTime(_oRS.getTimestamp(i++));
					
					_iPriority = _oRS.getInt(i++);
					
					_lTotalCount = _oRS.getLong(i++);
					_lAddressErrorCount = _oRS.getLong(i++);
					_lContentErrorCount = _oRS.getLong(i++);
					_lQueuedCount = _oRS.getLong(i++);
					_lSentCount = _oRS.getLong(i++);
					_iCategory = _oRS.getInt(i++);
					_iDataSourceID = _oRS.getInt(i++);
					_iScheduleID = _oRS.getInt(i++);
					_iSourceDistributionID = _oRS.getInt(i++);
					_iStatus = _oRS.getInt(i++);
					
					// Load from blob
					_oQueuedRange = (Serializable)blobToObject(_oRS, i++);
					_oContent = (Content)blobToObject(_oRS, i++);
					_oQuery = (Query)blobToObject(_oRS, i++);
					
					_iOwnerID = _oRS.getInt(i++);
					_sOwnerName = _oRS.getString(i++);
					_bIsActive = _oRS.getBoolean(i++);
					_bIsArchived = _oRS.getBoolean(i++);
					
					_sEmailComment = _oRS.getString(i++);
					_oConnectedDistributions = _oRS.getString(i++);
					
					_oDistribution = new Distribution(_iID, _sName,
				  		_iBuildState, _oStartTime, _oEndTime, _iPriority,
				  		_lTotalCount, _iCategory, _iDataSourceID, _iScheduleID,
				  		_iSourceDistributionID, _iStatus,
				  		_oContent, _oQuery, _iOwnerID, _sOwnerName, 
						_bIsActive, _bIsArchived, _sEmailComment, _oConnectedDistributions);
				  		
					_oDistribution.setAddressErrorCount(_lAddressErrorCount);
					_oDistribution.setContentErrorCount(_lContentErrorCount);
					_oDistribution.setQueuedCount(_lQueuedCount);
					_oDistribution.setSentCount(_lSentCount);
					_oDistribution.setLastQueuedId(_oQueuedRange);
					_oDistributions.addElement(_oDistribution);
					i = 1;
				}
			} finally {
				// Make sure we close the record set
				if (_oRS != null) _oRS.close();
			}
			
			//Convert to array of distributions
			Distribution _oDistributions_array[] = null;
			// With no rows this returns null, not an empty array.
			if (_oDistributions.size() > 0) {
				_oDistributions_array = new Distribution[_oDistributions.size()];
				
				_oDistributions.copyInto(_oDistributions_array);
			}
			
			return _oDistributions_array;
		} catch (IOException _oException) {
			setErrored(true);
			throw new KernelDatabaseException(2840,
			"getBuildableDistributions(): IO exception getting " +
			"buildable distributions", _oException);
		} catch (SQLException _oException) {
			setErrored(true);
			throw new KernelDatabaseException(2840,
			"getBuildableDistributions(): unable to get " +
			"buildable distributions",_oException);
		}
	}
	
	
	//*********************************************
	//*											
	//* METHOD: recordSuccessfulDeliveries
	//*		   DESCRIPTION: records distributions
	//*		   for successful delivery
	//*
	//*********************************************
	public int
	recordSuccessfulDeliveries(int a_iReplicatorID, long a_lSwipedAmount)
		throws KernelDatabaseException {
		
		try {
			// The swiped amount is bound to both of the first two placeholders and the replicator
			// ID to the third. The order must match the prepared SQL.
			recordSuccessfulDeliveries.setLong(1, a_lSwipedAmount);
			
			recordSuccessfulDeliveries.setLong(2, a_lSwipedAmount);
			
			// And the replicator ID
			recordSuccessfulDeliveries.setInt(3, a_iReplicatorID);
			
			// What did we change?
			return recordSuccessfulDeliveries.executeUpdate();
		} catch (SQLException _oExcep) {
			setErrored(true);
			throw new KernelDatabaseException(2900,
					"recordSuccessfulDeliveries(): unable to record successful deliveries",
					_oExcep);
		}
	}
	
	//*************************************
	//*										
	//* METHOD: recordFailedDelivery
	//*		   DESCRIPTION: records a failed
	//*		   delivery for a distribution
	//*
	//*************************************
	public int
	recordFailedDelivery(int a_iDistribution) throws KernelDatabaseException {
		try {
			recordFailedDelivery.setInt(1, a_iDistribution);
			
			// Returns the number of rows updated, which is 0 when no distribution has that id.
			return recordFailedDelivery.executeUpdate();
		} catch (SQLException _oExcep) {
			setErrored(true);
			throw new KernelDatabaseException(2910,
					"recordFailedDelivery(): unable to record failed delivery",
					_oExcep);
		}
	}
	
	//*********************************************
	//*											
	//* METHOD: recordForResendDelivery
	//*		   DESCRIPTION: records a delivery
	//*		   to be resent
	//*
	//*********************************************
	public int
	recordForResendDelivery(int a_iDistributionID) throws KernelDatabaseException {
		
		try {
			// Set the distribution ID
			recordResendDelivery.setInt(1, a_iDistributionID);
			
			// What did we do?
			return recordResendDelivery.executeUpdate();
		} catch (SQLException _oExcep) {
			setErrored(true);
			throw new KernelDatabaseException(2920,
					"recordForResendDelivery(): unable to record " +
					"resend delivery", _oExcep);
		}
	}
	
	//*************************************
	//*										
	//* METHOD: recordForBouncedDelivery
	//*		   DESCRIPTION: records a bounced
	//*		   delivery
	//*
	//*************************************
	public int
	recordForBouncedDelivery(int a_iDistributionID) throws KernelDatabaseException {
		try {
			//set distributionID
			recordBouncedDelivery.setInt(1, a_iDistributionID);
			
			// Returns the number of rows updated, which is 0 when no distribution has that id.
			return recordBouncedDelivery.executeUpdate();
		} catch (SQLException _oExcep) {
			setErrored(true);
			throw new KernelDatabaseException(2930, "recordForBouncedDelivery(): unable to " +
			"record bounced delivery", _oExcep);
		}
	}
	
	//******************************************************
	//*											
	//* METHOD: recordContentError
	//*		   DESCRIPTION: records a content error
	//*
	//******************************************************
	public int
	recordContentError(int a_iDistributionID) throws KernelDatabaseException {
	
		try {
			// Set the ID
			recordContentError.setInt(1, a_iDistributionID);
			
			// Update
			return recordContentError.executeUpdate();
		} catch (SQLException _oException) {
			setErrored(true);
			throw new KernelDatabaseException(2931,
				"recordContentError(): unable to record content error", _oException);
		}
	}
	
	//********************************************
	//*											
	//* METHOD: getRedirect
	//*		   DESCRIPTION: returns the redirect
	//*		   URL for an id, or null
	//*
	//********************************************
	public String
	getRedirect(int a_iRedirectID) throws KernelDatabaseException {
		
		ResultSet _oRS = null;
		String _sURL = null;
		try {
			retrieveRedirectURL.setInt(1, a_iRedirectID);
			
			_oRS = retrieveRedirectURL.executeQuery();
			// Only the first row is used. The URL stays null when no redirect has this id.
			if (_oRS.next()) {
				_sURL = _oRS.getString(1);
			}
		} catch (SQLException _oExcep) {
			setErrored(true);
			throw new KernelDatabaseException(2940,
					"getRedirect(): unable to retrieve redirect URL", _oExcep);
		} finally {
			try {
				// Only the result set is closed here; retrieveRedirectURL stays open for reuse.
				if (_oRS != null) _oRS.close();
			} catch (SQLException _oExcep) {	}
		}
		return _sURL;
	}
		
	
	//***************************************
	//*										
	//* METHOD: getDataSourceRedirects
	//*		   DESCRIPTION: returns the redirects
	//*		   of a data source for a user,
	//*		   or null when there are none
	//*
	//***************************************
	public RedirectInfo[]
	getDataSourceRedirects(int a_iDataSourceID, int a_iUserID) throws KernelDatabaseException {
		
		ResultSet _oRS = null;
		RedirectInfo _oInfos[] = null;
		Vector _oRedInfos = new Vector();
		try {
			// The data source id is bound first and the user id second, in the placeholder order
			// of the prepared SQL.
			retrieveDataSourceRedirects.setInt(1, a_iDataSourceID);
			retrieveDataSourceRedirects.setInt(2, a_iUserID);

			_oRS = retrieveDataSourceRedirects.executeQuery();
			while (_oRS.next()) {
				_oRedInfos.addElement(new RedirectInfo(_oRS.getInt(1), _oRS.getInt(2),
						_oRS.getInt(3), _oRS.getString(4), _oRS.getString(5),
						_oRS.getLong(6), _oRS.getString(7)));
			}
		} catch (SQLException _oExcep) {
			setErrored(true);
			throw new KernelDatabaseException(2940, 
					"getDataSourceRedirects(): unable to retrieve redirects",
					_oExcep);
		} finally {
			try {
				if (_oRS != null) _oRS.close();
			} catch (SQLException _oExcep) { }
		}
		
		// Make sure we have a result
		if (_oRedInfos.size() == 0)
			return null;
			
		// Convert to array
		_oInfos = new RedirectInfo[_oRedInfos.size()];
		_oRedInfos.copyInto(_oInfos);
			
		return _oInfos;
	}

}
