package com.valneno.database;

import com.valneno.common.DataSourceInfo;
import com.valneno.common.DataSourceProperties;
import com.valneno.common.Distribution;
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
import java.sql.Types;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;

public class OracleDatabaseResource extends DatabaseResource {

	/**
	 * Hands out datasource ids from DATASOURCE_ID_SEQUENCE. It is synchronized per instance, so it
	 * only orders callers that share one object.
	 */
	class DataSourceIdSequence {
		Connection conn;
		private int num;
		public DataSourceIdSequence(Connection conn) {
			super();
			this.conn = conn;
		}
    
		private boolean gotTheMax = false;

		public synchronized int nextDataSourceIdNumber() throws SQLException {
			if (!gotTheMax) {
				getTheMax();
			}
			// The first call stores the sequence value and returns it incremented. Later calls on
			// the same object count upward in memory without reading the sequence again.
			return ++num;
		}

		/**
		 * Sets the num field from the next value of the datasource id sequence.
		 */
		private void getTheMax() throws SQLException {
			Statement stmt = conn.createStatement();
			stmt.setQueryTimeout(iTimeout);
			ResultSet rs =
			stmt.executeQuery("SELECT DATASOURCE_ID_SEQUENCE.NEXTVAL FROM DUAL");
			try {
				if (rs.next()) {
					num = rs.getInt(1);
				}
				// Marked as fetched even when no row came back. In that case num stays 0 and the
				// first id returned is 1.
				gotTheMax = true;
			} finally {
				if (rs != null){
					rs.close();
				}
			}
		}
	}

	/**
	 * Same scheme as DataSourceIdSequence, reading DISTRIBUTION_ID_SEQUENCE.
	 */
	class DistributionIdSequence {
		Connection conn;
		private int num;
		public DistributionIdSequence(Connection conn) {
			super();
			this.conn = conn;
		}
    
		private boolean gotTheMax = false;

		public synchronized int nextDistributionIdNumber() throws SQLException {
			if (!gotTheMax) {
				getTheMax();
			}
			return ++num;
		}

		/**
		 * Sets the num field from the next value of the distribution id sequence.
		 */
		private void getTheMax() throws SQLException {
			Statement stmt = conn.createStatement();
			stmt.setQueryTimeout(iTimeout);
			ResultSet rs =
			stmt.executeQuery("SELECT DISTRIBUTION_ID_SEQUENCE.NEXTVAL FROM DUAL");
			try {
				if (rs.next()) {
					num = rs.getInt(1);
				}
				gotTheMax = true;
			} finally {
				if (rs != null){
					rs.close();
				}
			}
		}
	}

	/**
	 * Query timeout in seconds, the unit JDBC's setQueryTimeout takes. It is static, so every
	 * instance shares it.
	 */
	private static int iTimeout = 120;
	private Connection conn;
	
/**
 * Delete the group delivery type for the group
 *
 * @param gid   the group id
 * @param type  the delivery type to delete
 *
 * @return number of rows deleted
 */
   PreparedStatement deleteGroupDeliveryType;

   public int deleteGroupDeliveryType( int gid, int type )
     throws KernelDatabaseException
   {
      try {
         // Both group and type must match for a row to be deleted. The return is the number of
         // rows removed, possibly 0.
         deleteGroupDeliveryType.setInt( 1, gid );
         deleteGroupDeliveryType.setInt( 2, type );
         return deleteGroupDeliveryType.executeUpdate();
      }
      catch( SQLException e ){
         // Marks this resource as errored before wrapping the SQL failure. Every data method here
         // follows this pattern.
         setErrored( true );
         throw new KernelDatabaseException( 2540, "deleteGroupDeliveryTypeList: delete of group delivery for group " + gid + " failed", e );
      }
   }


/* statements for datasources */

  PreparedStatement retrieveDataSourceInfo;
  /**
   * These statements belong to the instance and are rebound on each call, so calls on one instance
   * must not overlap.
   */
  PreparedStatement retrieveDataSourceInfoList;
  PreparedStatement retrieveDataSourceProperties;
  PreparedStatement retrieveAllDataSourceProperties;
  PreparedStatement deleteDataSourceProperties;
  PreparedStatement saveDataSourceProperties;
  PreparedStatement updateDataSourceProperties;

	/**
	 * Get all datasource info for all datasources for the specified group
	 *
	 * @param gid        the id of the group whose datasources you want to retrieve
	 *
	 * @return           array of datasource info, null if none
	 *
	 * @see              DataSourceInfo
	 */

   public DataSourceInfo[] getDataSourceInfoList( int gid )
	   throws KernelDatabaseException
   {
      try
      {
         Vector info = new Vector();
         retrieveDataSourceInfoList.setInt( 1, gid );
         ResultSet rs = retrieveDataSourceInfoList.executeQuery();
			try {
				while( rs.next() )
				{
					info.addElement( new DataSourceInfo( rs.getInt( 1 ), rs.getString( 2 ) ) );
				}
			} finally {
				if( rs != null ) {
					rs.close();
				} 
			}
         // An empty result gives null, not an empty array, so callers must check for null.
         if( info.size() == 0 )
         {
            return null;
         }
         else
         {
            DataSourceInfo[] results = new DataSourceInfo[info.size()];
            info.copyInto( results );
            return results;
         }
      }
      catch( SQLException e )
      {
         setErrored( true );
         throw new KernelDatabaseException( 2600, "getDataSourceInfoList():unable to retrieve datasource info for group" + gid, e );
      }
   }

	/**
	 * Get the datasource info of the specified group and datasource
	 *
	 * @param gid        the id of the group whose datasources you want to retrieve
	 * @param dsid       the id of the datasource
	 * @return           the datasource info
	 *
	 * @see              DataSourceInfo
	 */
	public DataSourceInfo getDataSourceInfo( int gid, int dsid )
		throws KernelDatabaseException
	{
		try
		{
			DataSourceInfo info = null;
			retrieveDataSourceInfo.setInt( 1, gid );
			retrieveDataSourceInfo.setInt( 2, dsid );
			ResultSet rs = retrieveDataSourceInfo.executeQuery();
			try {
				// If several rows match, the last one read wins. With none, null is returned.
				while( rs.next() )
				{
					info = new DataSourceInfo( rs.getInt( 1 ), rs.getString( 2 ) );
				}
				return info;
			} finally {
				if ( rs != null ) {
					rs.close();
				} 
			}
		}
		catch( SQLException e )
		{
			setErrored( true );
			throw new KernelDatabaseException( 2610, "getDataSourceInfo():unable to retrieve datasource info " + dsid + "for group" + gid, e );
		}
	}

	public DataSourceProperties getDataSourceProperties( 
          int gid, int dsid )
     throws KernelDatabaseException
   {
      try
      {
         DataSourceProperties ds = null;
         retrieveDataSourceProperties.setInt( 1, gid );
         retrieveDataSourceProperties.setInt( 2, dsid );
         ResultSet rs = retrieveDataSourceProperties.executeQuery();
			try {
				// Only the first matching row is read.
				if( rs.next() )
				{
					// The third column must deserialize to a Properties object. Otherwise the cast
					// throws ClassCastException, which neither catch block handles.
					ds =  new DataSourceProperties
					( rs.getInt( 1 ), rs.getString( 2 ), (Properties) blobToObject( rs, 3 ) );
				}
			} finally {
				if( rs != null ) {
					rs.close();
				} 
			}
			return ds;
      }
      catch( IOException e )
      {
			setErrored( true );
         throw new KernelDatabaseException( 2710, 
             "getDataSourceProperties(): IO exception for group " + gid, e );
      }
      catch( SQLException e )
      {
			setErrored( true );
         throw new KernelDatabaseException( 2710, 
             "getDataSourceProperties(): unable to get datasource " + dsid +"for group" + gid, e );
      }
   }

	/**
	 * Get all datasource properties and IDs for this group
	 *
	 * @param gid            the id of the group
	 *
	 * @return               array of datasource properties. null if none.
	 *
	 * @see                  DataSourceProperties
	 */

   public DataSourceProperties[] getDataSourcePropertiesList( int gid )
     throws KernelDatabaseException
   {
      try
      {
         Vector vDataSource = new Vector();
         retrieveAllDataSourceProperties.setInt( 1, gid );
         ResultSet rs = retrieveAllDataSourceProperties.executeQuery();
			try {
				while( rs.next() )
				{
					vDataSource.addElement( new DataSourceProperties
					( rs.getInt( 1 ), rs.getString( 2 ), (Properties) blobToObject( rs, 3 ) ) );
				}
			} finally {
				if( rs != null ) {
					rs.close();
				} 
			}
         // As above, no rows gives null rather than an empty array.
         if( vDataSource.size() == 0 )
            return null;
         else
         {
            DataSourceProperties[] results = new DataSourceProperties[vDataSource.size()];
            vDataSource.copyInto( results );
            return results;
         }
      }
      catch( IOException e )
      {
			setErrored( true );
         throw new KernelDatabaseException( 2700, 
             "getDataSourcePropertiesList(): IO exception for group" + gid, e );
      }
      catch( SQLException e )
      {
			setErrored( true );
         throw new KernelDatabaseException( 2700, 
             "getDataSourcePropertiesList(): unable to get datasources for group" + gid, e );
      }
   }

	/**
	 * Delete the specified datasource
	 *
	 * @param dsid        the id of datasource to delete
	 *
	 * @return            > 0 if success
	 */

   public int deleteDataSourceProperties( int dsid )
	   throws KernelDatabaseException
   {
      try
      {
         deleteDataSourceProperties.setInt( 1, dsid );
         return deleteDataSourceProperties.executeUpdate();
      }
      catch( SQLException e )
      {
			setErrored( true );
         throw new KernelDatabaseException( 2740, "deleteDataSourceProperties():unable to delete datasource " + dsid, e );
      }
   }

	public DataSourceProperties saveDataSourceProperties(int gid, String name, Properties dsprops) throws KernelDatabaseException {
    try {
      // A new sequence object is made on each call, so its cached value never carries over and
      // every saved datasource costs one NEXTVAL read. The id used is one past the value read,
      // e.g. NEXTVAL 41 gives datasource id 42.
      int dsid = new DataSourceIdSequence(conn).nextDataSourceIdNumber();
      DataSourceProperties ds = new DataSourceProperties(dsid,name,dsprops);
      saveDataSourceProperties.setInt(1,dsid);
      saveDataSourceProperties.setInt(2,gid);
      JDBCUtils.setString(saveDataSourceProperties,3,name);
      saveDataSourceProperties.executeUpdate();
      // The BLOB is keyed on both DS_ID and DS_GID, matching the row just inserted with dsid and
      // gid.
      storeBLOB("DATA_SOURCE","DS_ID",dsid,"DS_GID",gid,"DS_PROPS",dsprops);
      return ds;
    } catch (IOException e) {
			setErrored(true);
      throw new KernelDatabaseException( 2720, "saveDataSourceProperties(): IO exception saving datasource for group" + gid, e );
    } catch (SQLException e) {
			setErrored(true);
      throw new KernelDatabaseException( 2720, "saveDataSourceProperties():unable to save datasources for group" + gid, e );
    }
	}

	/**
	 * Update an existing data source
	 *
	 * @param dsp        new properties object associated with existing datasource
	 *
	 */

	public int updateDataSourceProperties(DataSourceProperties dsp) throws KernelDatabaseException {
		try {
			JDBCUtils.setString(updateDataSourceProperties,1,dsp.getName());
			updateDataSourceProperties.setInt(2,dsp.getID());
			updateDataSourceProperties.executeUpdate();
			// The method's result is what storeBLOB returns, not the row count of the name update
			// above.
			return storeBLOB("DATA_SOURCE","DS_ID","DS_PROPS",dsp.getID(),dsp.getProperties());
		} catch (IOException e) {
			setErrored(true);
			throw new KernelDatabaseException( 2730, "updateDataSourceProperties(): IO exception saving datasource " + dsp.getID(), e );
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException( 2730, "updateDataSourceProperties():unable to save datasource " + dsp.getID(), e );
		}
	}

	/**
	 * Expire distributions whose end date has passed and which are
	 * not already in state 4 or 5.
	 *
	 * @return           number of distributions expired
	 *
	 */
	
	public int expireDistributions() throws KernelDatabaseException {

		PreparedStatement  expireStatement   = null;

		try {
			// Sets state 4 on every distribution past its end date. Rows already in state 4 or 5
			// are left alone, so a repeated run counts only newly expired ones.
			String sExpire =
				"UPDATE DISTRIBUTION SET D_BUILD_STATE="+4+
				" WHERE D_END < SYSDATE AND D_BUILD_STATE NOT IN ("+4+","+5+")";

			int iResult =0;
			expireStatement = conn.prepareStatement( sExpire );
			expireStatement.setQueryTimeout(iTimeout);
			iResult = expireStatement.executeUpdate();

			return iResult;

		} catch ( SQLException sqle ) {

			setErrored( true );
			throw new KernelDatabaseException( 2866, 
		             "expireDistributions(): Unable to expire", sqle );

		} finally {
 
			// close the expire statement

			if ( expireStatement != null ) {
				// A failure while closing is ignored so it cannot replace the result or the
				// original exception.
				try {
					expireStatement.close();
				} catch ( SQLException sqle ) {
				}
			}
		}
	}

	PreparedStatement updateDistributionBuildState;
	PreparedStatement approveDistribution;
	PreparedStatement countPendingDistribution;

	/**
	 * Set the distribution's build state
	 *
	 * @param dno             distribution id
	 * @param nBuildState     new state
	 *
	 * @return                1 if successful
	 */

	public int setDistributionBuildState(int dno, int nBuildState) throws KernelDatabaseException {
		try {
			int result = 0;
			// Parameter order is state first, then distribution id.
			updateDistributionBuildState.setInt(1, nBuildState);
			updateDistributionBuildState.setInt(2, dno);
			result = updateDistributionBuildState.executeUpdate();
			return result;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException(2860, "setDistributionBuildState():unable to set state for distribution " + dno, e);
		}
	}
	
	/**
	 * Updates a distribution category
	 *
	 * @param iGroupId    group id
	 * @param iDistno     distribution number
	 * @param iCategno    new category number
	 *
	 * @return            1 if succeeded
	 */
	public int updateDistributionCategory(int iGroupId, int iDistno,  int iCategno) 
		throws KernelDatabaseException
   {
   	PreparedStatement prepStmtUpdateCategId = null;
   	try
      {
	      int iResult = 0;
         // The update matches on both distribution id and group id. A distribution of another
         // group is left unchanged and 0 is returned.
         prepStmtUpdateCategId = conn.prepareStatement( "UPDATE DISTRIBUTION SET D_CATEGORY=? WHERE D_ID=? AND D_GID=?" );
         prepStmtUpdateCategId.setQueryTimeout(iTimeout);
         // A non-positive category is stored as NULL, meaning no category.
         if ( iCategno <= 0 )
         {
         	prepStmtUpdateCategId.setNull( 1, Types.INTEGER ); // non-positive indicates no category
			}
         else
         {
         	prepStmtUpdateCategId.setInt( 1, iCategno );
         }
         prepStmtUpdateCategId.setInt( 2, iDistno );
         prepStmtUpdateCategId.setInt( 3, iGroupId ); 
         iResult = prepStmtUpdateCategId.executeUpdate();
         return iResult;
      }
      catch( SQLException e )
      {
			setErrored( true );
         throw new KernelDatabaseException( 2861, 
             "updateDistributionCategory(): Unable to update distribution category " + iDistno, e );
      }
      finally
      {
      	if ( prepStmtUpdateCategId != null )
         {
         	try{ prepStmtUpdateCategId.close(); } catch ( java.sql.SQLException sqle ) {}
         }
      }
   }
   /** approve the given pending distribution
    *
    * @param distno                 distribution number
    * @param iGroupId               group id
    *
    * @return              		1 if successfully updated
    */
   public int approveDistribution(int distno, int iGroupId) 
     throws KernelDatabaseException 
   {
      try {
         int result = 0;
         // The first parameter is the fixed value 1 written by the approval. Only the distribution
         // and group vary.
         approveDistribution.setInt(1,1);
         approveDistribution.setInt(2,distno);
         approveDistribution.setInt(3,iGroupId);
         result =approveDistribution.executeUpdate();
         return result;
      } catch (SQLException e) {
         setErrored(true);
         throw new KernelDatabaseException
         (2865, 
          "approveDistribution():unable to approve distribution "+distno,
          e);
      }
   }   
   /**
    *  Count all distributions of the group pending approval. 
    *
    *  @param groupId  group id
    *
    *  @return count
    */
   public int getPendingDistributionCount( int groupId)
   throws KernelDatabaseException
   {
      try {
         int count = 0;
         countPendingDistribution.setInt(1,groupId);
         ResultSet rs = countPendingDistribution.executeQuery();
         // With no row the count stays 0.
         if (rs.next()) {
            count = rs.getInt(1);
         }
         return count;
      } catch (SQLException e) {
         setErrored(true);
         throw new KernelDatabaseException(2868, 
          "getPendingDistributionCount():unable to calculate for group "+groupId,
          e);
      }
   }

	PreparedStatement updateLastQueuedID;
	PreparedStatement updateQueuedCount;
	PreparedStatement deleteDistribution;
	PreparedStatement trulyDeleteDistribution;
	PreparedStatement deleteRedirects;
	PreparedStatement saveDistribution;

	/**
	 * Update the last queued count for a distribution
	 *
	 * @param dno          distribution id
	 * @param cnt          new queued count value
	 *
	 * @return             1 if success
	 */

	public int updateQueuedCount(int dno, int cnt) throws KernelDatabaseException { 
		try {
			int result = 0;
			// The count is bound first, then the distribution id.
			updateQueuedCount.setInt(1, cnt);
			updateQueuedCount.setInt(2, dno);
			result = updateQueuedCount.executeUpdate();
			return result;
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException( 2870, "updateQueuedCount():unable to update queued count for distribution " + dno, e );
		}
	}

	/**
	 * Update the last queued id for a distribution
	 *
	 * @param dno          distribution id
	 * @param lid          new queued id value BLOB
	 *
	 * @return             1 if success
	 */

	public int updateLastQueuedID( int dno, Serializable lid) throws KernelDatabaseException { 
    try {
      return storeBLOB("DISTRIBUTION","D_ID","D_LAST_QUEUED_ID",dno,lid);
    } catch (IOException e) {
			setErrored(true);
      throw new KernelDatabaseException( 2880, "updateLastQueuedID(): IO exception updating id for distribution "+ dno, e );
    } catch (SQLException e) {
			setErrored(true);
      throw new KernelDatabaseException( 2880, "updateLastQueuedID():unable to update last queued id for distribution " + dno, e );
    }
   }

	/**
	 * Delete the distribution of this group
	 *
	 * @param gno         group id
	 * @param dno         distribution id
	 *
	 * @return            1 if success, 0 if failure
	 *
	 */

	public int deleteDistribution( int gno, int dno ) throws KernelDatabaseException {
		try	{
			int result = 0;
			deleteDistribution.setInt( 1, gno );
			deleteDistribution.setInt( 2, dno );
			result = deleteDistribution.executeUpdate();
			return result;
		} catch( SQLException e ) {
			setErrored( true );
			throw new KernelDatabaseException( 2830, "deleteDistribution():unable to delete distribution " + dno, e );
		}
	}

	/**
	 * Actually delete the distribution record and its redirects
	 *
	 * @param d_id        distribution id
	 *
	 * @return            1 if success
	 *
	 */

	public int trulyDeleteDistribution( int d_id ) throws KernelDatabaseException {
		try	{
			int result = 0;
			trulyDeleteDistribution.setInt( 1, d_id );
			// Redirects are deleted first. If that fails, the exception is thrown before the
			// distribution row is touched. Both statements use the same d_id.
			deleteRedirects.setInt(1,d_id);
			deleteRedirects.executeUpdate();
			// Returns only the distribution row count. The number of redirects removed is
			// discarded.
			result = trulyDeleteDistribution.executeUpdate();
			return result;
		} catch( SQLException e ) {
			setErrored( true );
			throw new KernelDatabaseException( 2830, "trulyDeleteDistribution(): unable to delete distribution " + d_id, e );
		}
	}

	/**
	 * Save a new distribution
	 *
	 * @param name               distribution name
	 * @param start              starting date
	 * @param end                ending date
	 * @param priority           priority
	 * @param size_limit         application-specific size limit
	 * @param min_byte_rate      minimum byte rate
	 * @param max_byte_rate      maximum byte rate
	 * @param fc_gid             group id
	 * @param fc_priority        group priority
	 * @param interval_seconds   interval in seconds
	 * @param content_src        content source
	 * @param query              query stored with the distribution
	 * @param ds_id              datasource id to which to limit use to, 0 for none
	 * @param comments           informational on who created, why, on what
	 * @param label              short label
	 * @param alt_name           alternative name (as in a foreign system)
	 * @param cat_id             category id to associate to 
	 * @param defaultListID		  default delivery list ID.
	 */
	
   public Distribution saveDistribution(  String name,
											              int start_date,
											              Calendar start,
											              Calendar end,
											              int priority,
											              long size_limit,
											              int min_byte_rate,
											              int max_byte_rate,
											              int fc_gid,
										                	int fc_priority,
											              int interval_seconds,
											              Content content_src,
											              Query query,
                                                int ds_id,
                                                String comments,
											              boolean auth_flg,
                                                boolean unauth_flg,
											              String label,
											              String alt_name,
											              int cat_id,
											              int defaultListID)
	
		throws KernelDatabaseException
	{
		// As with datasources, a fresh sequence object per call means one NEXTVAL read per
		// distribution, and the id is that value plus one, e.g. 1007 becomes 1008.
		try {
			// add the current distribution
      int next = (new DistributionIdSequence(conn)).nextDistributionIdNumber();
			Distribution ret = new Distribution(next,
																		name, 
																		start_date, 
																		start, 
																		end, 
																		priority, 
																		size_limit, 
																		min_byte_rate, 
																		max_byte_rate, 
																		fc_gid, 
																		fc_priority, 
																		interval_seconds, 
																		content_src, 
																		query,
                                                ds_id,
                                                comments,
											              auth_flg,
                                                unauth_flg,
											              label,
											              alt_name);
			// The returned object is filled in before any database write and is handed back only
			// when every write succeeds.
			ret.setCategory(cat_id);
			ret.setDefaultListID(defaultListID);
			// for all those fields not accounted for, they are set
			// to a default value
			saveDistribution.setInt(1,next);
			JDBCUtils.setString(saveDistribution,2,name);
			saveDistribution.setInt(3,start_date);
			// start and end must be non-null. They are converted to timestamps through their epoch
			// milliseconds.
			saveDistribution.setTimestamp(4,new Timestamp(start.getTime().getTime()));
			saveDistribution.setTimestamp(5,new Timestamp(end.getTime().getTime()));
			saveDistribution.setInt(6,priority);
			saveDistribution.setLong(7,size_limit);
			// Parameters 8 through 11 always start at 0 for a new distribution. No argument sets
			// them.
			saveDistribution.setLong(8,0);
		  	saveDistribution.setLong(9,0);
			saveDistribution.setLong(10,0);
			saveDistribution.setLong(11,0);
			saveDistribution.setInt(12,min_byte_rate);
			saveDistribution.setInt(13,max_byte_rate);
			saveDistribution.setInt(14,fc_gid);
			saveDistribution.setInt(15,fc_priority);
			saveDistribution.setInt(16,interval_seconds);
			// A ds_id of 0 means no datasource restriction and is stored as NULL.
			if ( ds_id != 0 )
          saveDistribution.setInt(17,ds_id);
      else
          saveDistribution.setNull(17, java.sql.Types.INTEGER);
   
			JDBCUtils.setString(saveDistribution,18,comments);
			saveDistribution.setBoolean(19,auth_flg);
			saveDistribution.setBoolean(20,unauth_flg);
			JDBCUtils.setString(saveDistribution,21,label);
			JDBCUtils.setString(saveDistribution,22,alt_name);
			Group grp = getGroup(fc_gid);
			int archive_delay = grp.getArchiveDelay();
			// A non-positive archive delay on the group leaves the archive date NULL.
			if (archive_delay <= 0) {
				saveDistribution.setNull(23,Types.TIMESTAMP);
			} else {
				// Days are counted as fixed 24-hour spans. archive_delay is widened to long before
				// multiplying, so a delay of 30 adds 30 * 86400000 = 2,592,000,000 ms to the end
				// date without int overflow.
				long millisperday = 86400000;
				Timestamp thestamp =
					new Timestamp(end.getTime().getTime()+(archive_delay * millisperday));
				saveDistribution.setTimestamp(23, thestamp);
			}
			// set D_CATEGORY, non-positive implies no category ID
			if ( cat_id > 0 )
			{
				saveDistribution.setInt( 24, cat_id );
			}
			else
			{
				saveDistribution.setNull( 24, Types.INTEGER );
			}
			// Unlike ds_id and cat_id, zero is kept as a real value here. Only negative list ids
			// are stored as NULL.
			if ( defaultListID>= 0 )
			{
				saveDistribution.setInt( 25, defaultListID );
			}
			else
			{
				saveDistribution.setNull( 25, Types.INTEGER );
			}
			saveDistribution.executeUpdate();

			// The BLOB columns are written in separate steps after the insert has run. A failure
			// here is reported after the row insert was already executed.
			storeBLOB("DISTRIBUTION","D_ID","D_CONTENT",next,content_src);
			storeBLOB("DISTRIBUTION","D_ID","D_QUERY",next,query);
			
			return ret;
		} catch (IOException e) {
			setErrored(true);
			throw new KernelDatabaseException( 2820, "saveDistribution(): IO error saving distribution for group "+fc_gid, e );
		} catch (SQLException e) {
			setErrored(true);
			throw new KernelDatabaseException( 2820, "saveDistribution(): unable to save distribution for group "+fc_gid, e );
		}
	}
}
