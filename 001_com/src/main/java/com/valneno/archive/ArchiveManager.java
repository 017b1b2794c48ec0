package com.valneno.archive;

import com.valneno.common.ValnenoException;
import com.valneno.common.Distribution;
import com.valneno.common.RedirectInfo;
import com.valneno.common.report.SubscriptionMetrics;
import com.valneno.database.DatabaseResource;
import com.valneno.database.KernelDatabaseException;
import com.valneno.datasource.DataSource;
import com.valneno.datasource.DataSourceException;
import com.valneno.datasource.DataSourceFactory;
import com.valneno.datasource.DataSourceMetaData;
import com.valneno.datasource.RecordIterator;
import com.valneno.logging.LogController;
import com.valneno.logging.LogMessage;
import com.valneno.resource.ResourceException;
import com.valneno.resource.ResourcePool;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Archives the distributions returned by DatabaseResource.getArchivableDistributions()
 * and purges those returned by DatabaseResource.getPurgableDistributions().
 * Archiving a campaign involves:<br>
 * <br>
 * - Saving the read count and subscription statistics<br>
 * - Moving the campaign to the archive table<br>
 * - Moving its redirects to the archive table<br>
 * - Deleting the campaign from the working tables<br>
 * - Getting recipient, response and subscription records from the datasource and writing them to the filesystem<br>
 * - Deleting the campaign detail records from the datasource
 * 
 */

public class ArchiveManager implements Runnable
{
	private static final String IDENT = "ARCHIVE";
	private static final String pathSep = System.getProperty("file.separator");

	/**
	 * This is used to stop the run loop.
	 */
	private volatile boolean _bDie = false;

	/**
	 * Handle to the resource pool for my working space.
	 */
	private ResourcePool _resPool = null;

	/**
	 * The path to write campaigns to.
	 */
	private String _strArchivePath = null;

	/**
	 * The output for the logging messages.
	 */
	private LogController _logController = null;
	
	/**
	 * The number of milliseconds to sleep between successive runs of the clean cycle.
	 */
	private long _lRunInterval = 0;

	/**
	 * Constructs an ArchiveManager
	 * 
	 * @param resPool
	 *          Handle to the resource pool for my working space.
	 * @param strArchivePath
	 *          The path to write archived campaigns to.
	 * @param logController
	 *          The controller that handles output to the logging stream.
	 * @param lRunInterval
	 *          The number of milliseconds to sleep between successive runs of the
	 *          clean cycle.
	 */
	public ArchiveManager(ResourcePool resPool, String strArchivePath, LogController logController, long lRunInterval)
	{
		_resPool = resPool;
		_strArchivePath = strArchivePath;
		_logController = logController;
		_lRunInterval = lRunInterval;
	}

	/**
	 * Called to start the ArchiveManager running.
	 */
	public void run()
	{
		// _bDie is only checked between cycles, so die() takes effect after the current cycle and
		// its sleep.
		while (_bDie == false)
		{
			DatabaseResource resource = null;

			int[] arrDistIDs = null;
			Distribution[] arrDistribs = null;

			try
			{
				// If locking fails, the whole cycle is skipped and the finally block runs with
				// resource still null.
				resource = (DatabaseResource) _resPool.lockResource();

				_logController.log(new LogMessage(LogMessage.VERBOSE, "Archiving campaigns", IDENT));

				// Archiving and purging have separate try blocks, so a database failure in one
				// still lets the other run.
				try
				{
					arrDistribs = resource.getArchivableDistributions();
					if ((arrDistribs != null) && (arrDistribs.length > 0))
					{
						_logController.log(new LogMessage(LogMessage.VERBOSE,
								"Found " + arrDistribs.length + " campaigns for archiving",
								IDENT));
						archiveDistributions(resource, arrDistribs);
					}
				}
				catch (KernelDatabaseException e)
				{
					_logController.log(new LogMessage(LogMessage.VERBOSE,
							"Exception archiving campaigns",
							IDENT, e));
				}

				_logController.log(new LogMessage(LogMessage.VERBOSE, "Purging campaigns", IDENT));

				try
				{
					arrDistIDs = resource.getPurgableDistributions();
					if ((arrDistIDs != null) && (arrDistIDs.length > 0))
					{
						_logController.log(new LogMessage(LogMessage.NOTIFY,
								"Purging " + arrDistIDs.length + " campaigns",
								IDENT));
						purgeDistributions(resource, arrDistIDs);
					}
				}
				catch (KernelDatabaseException e)
				{
					_logController.log(new LogMessage(LogMessage.VERBOSE,
							"Exception purging campaigns",
							IDENT, e));
				}
			}
			catch (ResourceException e)
			{
				// logged, the next cycle tries again.
				_logController.log(new LogMessage(LogMessage.ERROR,
						"Resource error in archive cycle: " + e.toString(),
						IDENT));
			}
			finally
			{
				// return our resource to the resource pool.
				_resPool.freeResource(resource);

				try
				{
					// Every cycle ends with this sleep, including failed ones. Interrupts are
					// swallowed, so only die() ends the loop.
					Thread.sleep(_lRunInterval);
				}
				catch (InterruptedException e)
				{}
			}
		}
	}

	/**
	 * Assists in archiving campaigns
	 * 
	 * @param arrDistribs
	 *          the distributions to archive
	 * @throws ResourceException
	 *           if the rollback or commit fails
	 */
	private void archiveDistributions(DatabaseResource resource, Distribution[] arrDistribs) throws ResourceException
	{
		// Each distribution is committed on its own, so one failure does not stop the rest. On a
		// caught failure the rollback runs first and the finally commit still follows.
		for (int idx = 0; idx < arrDistribs.length; idx++)
		{
			try
			{
				archiveDistribution(resource, arrDistribs[idx].getID());
			}
			catch (ValnenoException e)
			{
				_logController.log(new LogMessage(LogMessage.ERROR,
						"Unable to archive campaign " + arrDistribs[idx].getID(),
						IDENT, e));

				resource.rollback();
			}
			finally
			{
				resource.commit();
			}
		}
	}

	/**
	 * Starts the ArchiveManager shutting down.
	 */
	public void die()
	{
		_bDie = true;
	}

	/**
	 * This method is used to archive a campaign.
	 * 
	 * @param resource
	 *          The resource object to use for database connections.
	 * @param iid
	 *          The id of the distribution to archive.
	 * @return The value returned by moveDistributionToArchive, or 0 if the distribution was not found.
	 * @throws KernelDatabaseException
	 *           In case of a database error
	 * @throws DataSourceException
	 *           In case of an error dealing with the CI DB
	 * @throws ArchiveException
	 *           If the records cannot be written to the filesystem
	 */
	public int archiveDistribution(DatabaseResource resource, int iid) 
			throws 
				KernelDatabaseException, 
				DataSourceException,
				ArchiveException
	{
		// Stays 0 when the distribution is not found.
		int id = 0;
		Distribution distrib = null;
		long lReadCount = 0;
		long lRedirectUniqueOpeners = 0;
		SubscriptionMetrics[] arrMetrics = null;
		long lOptIn = 0, lOptOut = 0;
		DataSource source = null;
		DataSourceMetaData metaData = null;
		int[] arrRedirectIDs = null;
		RedirectInfo[] arrRedirects = null;
		Hashtable hshUniqueOpenersCount = null;
		File fiRecipientList = null;
		File fiResponseList = null;
		File fiSubscriptionList = null;

		_logController.log(new LogMessage(LogMessage.NOTIFY, "Archiving campaign " + iid, IDENT));

		distrib = resource.getDistribution(iid);
		if (distrib == null)
		{
			return id;
		}

		source = DataSourceFactory.getDataSource(resource.getDataSourceProperties(
				distrib.getGroupID(), distrib.getDataSourceID()).getProperties(),
				resource.getDeliveryTypeList());
		metaData = source.getMetaData();

		// grab read count and subscription requests

		if (metaData.returnsReadCount() == true)
		{
			lReadCount = source.getReadCount(iid);
		}

		if (metaData.returnsSubscriptions() == true)
		{
			arrMetrics = source.getSubscriptionRequests(iid);
			if (arrMetrics != null)
			{
				// Each list's counts are saved separately and also summed. For example, lists with
				// 3/1 and 2/0 give lOptIn 5 and lOptOut 1.
				for (int redirIdx = 0; redirIdx < arrMetrics.length; redirIdx++)
				{
					lOptIn += arrMetrics[redirIdx].getOptInCount();
					lOptOut += arrMetrics[redirIdx].getOptOutCount();

					resource.saveSubscription(iid,
							arrMetrics[redirIdx].getListID(),
							arrMetrics[redirIdx].getListName(),
							arrMetrics[redirIdx].getOptInCount(),
							arrMetrics[redirIdx].getOptOutCount());
				}
			}
		}

		// The statistics must be gathered before this move, because the totals are stored with the
		// archived campaign.
		id = resource.moveDistributionToArchive(iid, lReadCount, lOptIn, lOptOut);
		_logController.log(new LogMessage(LogMessage.NOTIFY, "Campaign " + iid + " moved to archive table", IDENT));

		// Move the redirects
		arrRedirectIDs = new int[0];
		long lTotalReceivedCount = 0;

		arrRedirects = resource.getRedirectInfo(iid, distrib.getGroupID());
	    if (arrRedirects != null && arrRedirects.length > 0)
		{
			arrRedirectIDs = new int[arrRedirects.length];
			for (int redirIdx = 0; redirIdx < arrRedirects.length; redirIdx++)
			{
				arrRedirectIDs[redirIdx] = arrRedirects[redirIdx].getID();
			}

			if (metaData.returnsUniqueResponses() == true)
			{
				hshUniqueOpenersCount = source.getUniqueResponses(arrRedirectIDs);
			}
		}
				
		if (arrRedirectIDs != null)
		{
			for (int redirIdx = 0; redirIdx < arrRedirectIDs.length; redirIdx++)
			{
				// Passes -1 when unique-response counts are unavailable. Once the map is
				// non-empty, every redirect ID needs a Long entry, or the unboxing throws.
				if ((metaData.returnsUniqueResponses() == true)
						&& (hshUniqueOpenersCount != null)
						&& (hshUniqueOpenersCount.isEmpty() == false))
				{
					lRedirectUniqueOpeners = ((Long) hshUniqueOpenersCount.get(new Integer(arrRedirectIDs[redirIdx]))).longValue();
					lTotalReceivedCount += ((Long) hshUniqueOpenersCount.get(new Integer(arrRedirectIDs[redirIdx]))).longValue();
					resource.moveRedirectToArchive(iid,	arrRedirectIDs[redirIdx], 
							lRedirectUniqueOpeners);
				}
				else
				{
					resource.moveRedirectToArchive(iid,	arrRedirectIDs[redirIdx], -1);
				}
			}
		}

		_logController.log(new LogMessage(LogMessage.NOTIFY, 
				lTotalReceivedCount
				 + " Redirects for campaign " + iid + " moved to archive table", IDENT));

		// delete the distribution from its working tables.

		if (resource.trulyDeleteDistribution(iid) >= 1)
		{
			_logController.log(new LogMessage(LogMessage.NOTIFY, "Campaign " + iid + " deleted from working tables", IDENT));
		}
		else
		{
			_logController.log(new LogMessage(LogMessage.NOTIFY, "Campaign " + iid + " not found in working tables", IDENT));
		}

		// Files are named "<archive path><separator><iid>-<table name>". For example, campaign 42
		// gives "42-" followed by the table name.
		try
		{
			// This vector is reused for all three exports.
			Vector vTemp = new Vector(100);
			RecordIterator rsetData = null;
	
			if (metaData.supportsRecipientLists() == true)
			{
				// write the recipients out to a file.
				fiRecipientList = new File(_strArchivePath + pathSep + iid + "-"
						+ metaData.getRecipientTable().getName());
				FileWriter fWriter = new FileWriter(fiRecipientList);
				BufferedWriter bWriter = new BufferedWriter(fWriter);
				try
				{
				
				rsetData = source.getRecipientRecords(iid);
				// The header is written only before the first record, so a campaign with no
				// recipients leaves an empty file.
				for (int n = 0; rsetData.getNext(vTemp); n += vTemp.size())
				for (int idx = 0; idx < vTemp.size(); idx++)
				{
					Hashtable rec = (Hashtable) vTemp.elementAt(idx);
					
					if (n + idx == 0)
					{	
						bWriter.write("RC_D_ID,RC_C_ID,RC_DATE,RC_READ,RC_ADDR_ERR,RC_CONT_ERR");
						bWriter.newLine();
					}
					
					String rcd_id = null;
					String rc_c_id = null;
					String rc_date = null;
					String rc_read = null;
					String rc_addr_err = null;
					String rc_cont_err = null;
					StringBuffer sb = new StringBuffer();
					
					Object o = rec.get("RC_D_ID");
					
					if (o  != null)
					{
						rcd_id = o.toString();
					}
					
					o = rec.get("RC_C_ID");
					if (o != null)
					{
						rc_c_id = o.toString();
					}
					
					o = rec.get("RC_DATE");
					if (o != null)
					{
						rc_date = o.toString();
					}
					
					o = rec.get("RC_READ");
					if (o != null)
					{
						rc_read = o.toString();
					}

					o = rec.get("RC_ADDR_ERR");
					if (o != null)
					{
						rc_addr_err = o.toString();
					}

					o = rec.get("RC_CONT_ERR");
					if (o != null)
					{
						rc_cont_err = o.toString();
					}
					
					// A null column becomes an empty field between commas. Values are written
					// unquoted, so a comma inside a value shifts the later columns.
					if (rcd_id != null)
					{
						sb.append(rcd_id);
					}
					
					sb.append(",");
					
					if (rc_c_id != null)
					{
						sb.append(rc_c_id);
					}
					
					sb.append(",");
					
					if (rc_date != null)
					{
						sb.append(rc_date);
					}
					
					sb.append(",");
					
					if (rc_read != null)
					{
						sb.append(rc_read);
					}
					
					sb.append(",");
					
					if (rc_addr_err != null)
					{
						sb.append(rc_addr_err);
					}
					
					sb.append(",");
					
					if (rc_cont_err != null)
					{
						sb.append(rc_cont_err);
					}

					bWriter.write(sb.toString());
					bWriter.newLine();
				}
				}
				finally
				{
					bWriter.close();
				}
			}
	
			if (metaData.supportsResponseLists() == true)
			{
				// write the responses out to a file.
				fiResponseList = new File(_strArchivePath + pathSep + iid + "-"
						+ metaData.getResponseTable().getName());
				FileWriter fWriter = new FileWriter(fiResponseList);
				BufferedWriter bWriter = new BufferedWriter(fWriter);
				try
				{
	
				// Response records are fetched per redirect. getKeys is written before the first
				// record of every batch, so the file can hold several header lines.
				for (int redirectIdx = 0; redirectIdx < arrRedirectIDs.length; redirectIdx++)
				{
					rsetData = source.getResponseRecords(arrRedirectIDs[redirectIdx]);
					while (rsetData.getNext(vTemp) == true)
					{
						for (int idx = 0; idx < vTemp.size(); idx++)
						{
							Hashtable rec = (Hashtable) vTemp.elementAt(idx);
							if (idx == 0)
							{
								bWriter.write(getKeys(rec));
								bWriter.newLine();
							}
	
							bWriter.write(getValues(rec));
							bWriter.newLine();
						}
	
						// The vector is cleared after each batch so the next getNext starts from
						// an empty vector.
						vTemp.removeAllElements();
					}
				}
				}
				finally
				{
					bWriter.close();
				}
			}
			
			if (metaData.storesSubscriptions() == true)
			{
				// write the subscriptions out to a file.
				fiSubscriptionList = new File(_strArchivePath + pathSep + iid + "-" + metaData.getSubscriptionTable().getName());
				FileWriter fWriter = new FileWriter(fiSubscriptionList);
				BufferedWriter bWriter = new BufferedWriter(fWriter);
				try
				{
	
				rsetData = source.getSubscriptionRecords(iid);
				// As with recipients, there is no header when there are no subscription records.
				for (int n = 0; rsetData.getNext(vTemp) == true; n += vTemp.size())
				for (int idx = 0; idx < vTemp.size(); idx++)
				{
					Hashtable rec = (Hashtable) vTemp.elementAt(idx);
					
					if (n + idx == 0)
					{
						bWriter.write("S_D_ID,S_C_ID,S_L_ID,S_TYPE,S_DATE");
						bWriter.newLine();
					}
					
					String sd_id = null;
					String sc_id = null;
					String st_type = null;
					String sl_id = null;
					String sl_date = null;
					
					StringBuffer sb = new StringBuffer();
					
					Object o = rec.get("S_D_ID");
					
					if (o  != null)
					{
						sd_id = o.toString();
					}
					
					o = rec.get("S_C_ID");
					if (o != null)
					{
						sc_id = o.toString();
					}
					
					o = rec.get("S_L_ID");
					if (o != null)
					{
						sl_id = o.toString();
					}
					
					o = rec.get("S_TYPE");
					if (o != null)
					{
						st_type = o.toString();
					}

					o = rec.get("S_DATE");
					if (o != null)
					{
						sl_date = o.toString();
					}
					 					
					if (sd_id != null)
					{
						sb.append(sd_id);
					}
					
					sb.append(",");
					
					if (sc_id != null)
					{
						sb.append(sc_id);
					}
					
					sb.append(",");
					
					if (sl_id != null)
					{
						sb.append(sl_id);
					}
					
					sb.append(",");
					
					if (st_type != null)
					{
						sb.append(st_type);
					}
					
					sb.append(",");
					
					if (sl_date != null)
					{
						sb.append(sl_date);
					}
					
					bWriter.write(sb.toString());
					bWriter.newLine();
				}

				}
				finally
				{
					bWriter.close();
				}
			}
		}
		catch (IOException e)
		{
			// Every file created so far is deleted, including one whose writer failed to open,
			// because each File is assigned before its writer. Delete failures are ignored.
			try
			{
				if (fiRecipientList != null)
				{
					fiRecipientList.delete();
				}
	
				if (fiResponseList != null)
				{
					fiResponseList.delete();
				}
	
				if (fiSubscriptionList != null)
				{
					fiSubscriptionList.delete();
				}
			}
			catch (Exception ex)
			{}
			finally
			{}
	
			// The error is rethrown so the caller rolls back the database work done above.
			throw new ArchiveException(2867, "Unable to write recipient or response records to filesystem", e);
		}
		catch (DataSourceException e)
		{
			// Same cleanup as for IOException, but the original DataSourceException is rethrown
			// unchanged.
			try
			{
				if (fiRecipientList != null)
				{
					fiRecipientList.delete();
				}
	
				if (fiResponseList != null)
				{
					fiResponseList.delete();
				}
	
				if (fiSubscriptionList != null)
				{
					fiSubscriptionList.delete();
				}
			}
			catch (Exception ex)
			{}
			finally
			{}
			
			throw e;
		}
			
		_logController.log(new LogMessage(LogMessage.NOTIFY, "Campaign " + iid + " archived to files", IDENT));

		// Detail records are deleted only after all files are written. Any earlier throw leaves
		// them in the datasource. This needs the redirect IDs gathered before the working-table
		// delete.
		source.deleteCampaignDetailRecords(iid, arrRedirectIDs);

		_logController.log(new LogMessage(LogMessage.NOTIFY, "Campaign " + iid + " detail records deleted", IDENT));

		return id;
	}

	/**
	 * Assists in purging campaigns
	 * 
	 * @param arrDistIDs
	 *          the distributions to purge
	 * @throws ResourceException
	 *           if the rollback or commit fails
	 */
	private void purgeDistributions(DatabaseResource resource, int[] arrDistIDs) throws ResourceException
	{
		// Same per-item rollback-then-commit pattern as archiveDistributions.
		for (int idx = 0; idx < arrDistIDs.length; idx++)
		{
			try
			{
				purgeDistribution(resource, arrDistIDs[idx]);
				_logController.log(
						new LogMessage(LogMessage.NOTIFY, "Campaign " + arrDistIDs[idx] + " purged",IDENT));
			}
			catch (ValnenoException e)
			{
				_logController.log(
						new LogMessage(
								LogMessage.ERROR, "Unable to archive campaign "
										+ arrDistIDs[idx], IDENT, e));

				resource.rollback();
			}
			finally
			{
				resource.commit();
			}
		}
	}

	/**
	 * This procedure is used to purge a campaign from the archive.
	 * 
	 * @param iid
	 *          The campaign id to purge.
	 * @return The value returned by DatabaseResource.purgeArchives.
	 */
	public int purgeDistribution(DatabaseResource resource, int iid) throws KernelDatabaseException
	{
		return resource.purgeArchives(iid);
	}

	/**
	 * getKeys and getValues both walk rec.keys(), so for an unchanged record the headers and
	 * values come out in the same column order.
	 */
	private String getKeys(Hashtable rec)
	{
		StringBuffer sb = new StringBuffer();
		Enumeration e = rec.keys();

		while (e.hasMoreElements())
		{
			sb.append(e.nextElement());
			if (e.hasMoreElements())
			{
				sb.append(",");
			}
		}

		return sb.toString();
	}

	/**
	 * A null value is appended as the text "null".
	 */
	private String getValues(Hashtable rec)
	{
		StringBuffer sb = new StringBuffer();
		Enumeration e = rec.keys();

		while (e.hasMoreElements())
		{
			sb.append(rec.get(e.nextElement().toString()));
			if (e.hasMoreElements())
			{
				sb.append(",");
			}
		}

		return sb.toString();
	}
}
