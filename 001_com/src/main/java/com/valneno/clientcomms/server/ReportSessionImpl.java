/*
 * Serves report queries for one user's group to remote clients. Each method borrows a
 * DatabaseResource from the pool, queries it using the session user's group ID (and, for lists,
 * the user ID), and frees it in a finally block. getDistributionReport then fills in each
 * DistributionMetrics with read-receipt, subscription, open-count and per-link unique-response
 * figures taken from the data source that metric names. It keeps one data source open while
 * consecutive metrics share its ID, and closes it when done. ValnenoException and
 * NullPointerException are logged with the group ID and rethrown unchanged.
 */
package com.valneno.clientcomms.server;

import com.valneno.clientcomms.common.ReportSession;
import com.valneno.common.ValnenoException;
import com.valneno.common.DataSourceProperties;
import com.valneno.common.DistributionInfo;
import com.valneno.common.User;
import com.valneno.common.report.DistributionMetrics;
import com.valneno.common.report.DistributionReport;
import com.valneno.common.report.RedirectMetrics;
import com.valneno.common.report.SubscriptionMetrics;
import com.valneno.database.DatabaseResource;
import com.valneno.datasource.DataSource;
import com.valneno.datasource.DataSourceMetaData;
import com.valneno.logging.LogController;
import com.valneno.logging.LogMessage;
import com.valneno.resource.ResourcePool;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

public class ReportSessionImpl extends UnicastRemoteObject implements ReportSession, Unreferenced {

    /**
     * Tag passed with every log message from this session.
     */
    private String IDENT = "REPORT";

    /**
     * Set once in the constructor; its group ID scopes every query this session makes.
     */
    private User _currentUser;
    /**
     * Each method locks one resource from this pool for the length of the call and returns it in
     * finally.
     */
    private ResourcePool _dbPool;
    private LogController _logger;

    public ReportSessionImpl(User user, ResourcePool pool, LogController logger) throws RemoteException {
        super();
        _currentUser = user;
        _dbPool = pool;
        _logger = logger;
    }

    //
    // **** ReportSession Implementation ****
    //
    /**
     * Retrieves all DistributionMetrics for the specified criteria.
     *
     * @return DistributionReport object.
     */
    public DistributionReport getDistributionReport(int[] distID) throws ValnenoException, RemoteException {
        _logger.log(LogMessage.VERBOSE, "getDistributionReport()", IDENT);
        DistributionReport report = null;
        
        DatabaseResource dbRes = null;
        //TODO:  Cache this as well?
        DataSourceProperties dsProps = null;
        DataSource ds = null;
        DataSourceMetaData metaData = null;
        
        try {
            dbRes = (DatabaseResource)_dbPool.lockResource();
            // The report holds only distributions belonging to the user's group among the
            // requested IDs.
            report = dbRes.getDistributionReport(_currentUser.getGroupID(), distID);

            //for each distribution in the report
            // 1. open the data source it uses
            // 2. get subscription requests based on MessageID (metrics.getID())
            // 3. add subscription objects to metrics

            DistributionMetrics metrics = null;
            for (Enumeration dists = report.getDistributionMetrics(); dists.hasMoreElements(); ) {
                metrics = (DistributionMetrics)dists.nextElement();
                //Reuse the open data source while consecutive metrics share it
                if (dsProps == null || ds == null || metaData == null ||
                    (metaData.getID() != metrics.getDataSourceID())) {
                    // The source in hand belongs to another data source, so it is closed before
                    // the next one opens, and at most one is open at a time. For example, metrics
                    // with data source IDs 4, 4, 7 open source 4 once, reuse it for the second
                    // metric, then close it and open 7.
                    if (ds != null) {
                        ds.close();
                    }
                    dsProps = dbRes.getDataSourceProperties(metrics.getGroupID(), metrics.getDataSourceID());
                    ds = com.valneno.datasource.DataSourceFactory.getDataSource(dsProps.getProperties(), dbRes.getDeliveryTypeList());
                    metaData = ds.getMetaData();	
                    // The ID is stamped onto the metadata by hand because the reuse check above
                    // compares against metaData.getID().
                    metaData.setID(metrics.getDataSourceID());
                }
                
                // Set for archived and live metrics alike, so the data source is opened even for
                // archived ones.
                metrics.setStoresReadReceipts(metaData.storesReadReceipts());

                // Live metrics take figures from the data source; archived ones only take
                // subscription records, from the database.
                if (!metrics.isArchived()) {
                    //Only get subscription (opt-out) reply info if it is returned.
                    if (metaData.returnsSubscriptions()) {
                        SubscriptionMetrics[] subMetrics = ds.getSubscriptionRequests(metrics.getID());
                        if (subMetrics != null) {
                            for (int i = 0; i < subMetrics.length; i++) {
                                metrics.addSubscriptionMetrics(subMetrics[i]);
                            }
                        }	
                    }

                    // Text link IDs are placed first, then HTML IDs, so a single
                    // getUniqueResponses call covers every link of this distribution.
                    int[] allRedirIDs = new int[metrics.getTextRedirectMetricsCount() + metrics.getHTMLRedirectMetricsCount()];
                    Enumeration textRedirects = metrics.getTextRedirectMetrics();
                    Enumeration htmlRedirects = metrics.getHTMLRedirectMetrics();
                    int index = 0;
                    while (textRedirects.hasMoreElements()) {
                        allRedirIDs[index++] = ((RedirectMetrics)textRedirects.nextElement()).getID();
                    }
                    while (htmlRedirects.hasMoreElements()) {
                        allRedirIDs[index++] = ((RedirectMetrics)htmlRedirects.nextElement()).getID();
                    }
                    
                    if (dsProps == null || ds == null || metaData == null ||
                        (metaData.getID() != metrics.getDataSourceID())) {
                        if (ds != null) {
                            ds.close();
                        }
                        dsProps = dbRes.getDataSourceProperties(metrics.getGroupID(), metrics.getDataSourceID());
                        ds = com.valneno.datasource.DataSourceFactory.getDataSource(dsProps.getProperties(), dbRes.getDeliveryTypeList());
                        metaData = ds.getMetaData();	
                        metaData.setID(metrics.getDataSourceID());
                    }

                    //Only run ds related calls if they return useful information.
                    if (metaData.returnsReadCount())
                        metrics.setOpenedCount(ds.getReadCount(metrics.getID()));

                    // Starts empty, so links get 0 when the source supports unique responses but
                    // there were no link IDs to ask about.
                    Hashtable uniqueResponses = new Hashtable();
                    if (metaData.returnsUniqueResponses()) {
                        if (allRedirIDs != null && allRedirIDs.length > 0)
                            uniqueResponses = ds.getUniqueResponses(allRedirIDs);
                    }

                    Long tmp;
                    long uniqueCount;
                    RedirectMetrics redirMetrics;
                    for (Enumeration redirs = metrics.getTextRedirectMetrics(); redirs.hasMoreElements(); ) {
                        redirMetrics = (RedirectMetrics)redirs.nextElement();

                        uniqueCount = 0;
                        // -1 means the data source cannot report unique responses, unlike 0, which
                        // means it can but had no entry. With a map {12→5}, link 12 gets 5 and
                        // link 13 gets 0.
                        if (!metaData.returnsUniqueResponses()) {
                            uniqueCount = -1;
                        } else {
                            // The map is keyed by Integer link ID and holds Long counts; a key of
                            // another type would miss and yield 0.
                            tmp = ((Long)uniqueResponses.get(new Integer(redirMetrics.getID())));
                            if (tmp != null)
                                uniqueCount = tmp.longValue();
                        }
                        redirMetrics.setUniqueCount(uniqueCount);
                    }

                    // HTML links follow the same -1 / looked-up / 0 rule as the text links above.
                    for (Enumeration redirs = metrics.getHTMLRedirectMetrics(); redirs.hasMoreElements(); ) {
                        redirMetrics = (RedirectMetrics)redirs.nextElement();

                        uniqueCount = 0;
                        if (!metaData.returnsUniqueResponses()) {
                            uniqueCount = -1;
                        } else {
                            tmp = ((Long)uniqueResponses.get(new Integer(redirMetrics.getID())));
                            if (tmp != null)
                                uniqueCount = tmp.longValue();
                        }
                        redirMetrics.setUniqueCount(uniqueCount);
                     }
                } else {
                    //Only get subscription (opt-out) reply info if it is returned.
                    if (metaData.returnsSubscriptions()) {
                        // For archived metrics the records come from the database, though the data
                        // source's returnsSubscriptions flag still decides whether they are
                        // fetched.
                        SubscriptionMetrics[] subMetrics =dbRes.getSubscriptionRequests(metrics.getID());

                        if (subMetrics != null) {
                            for (int i = 0; i < subMetrics.length; i++) {
                                metrics.addSubscriptionMetrics(subMetrics[i]);
                            }
                        }	
                    }
                }
            }
        } catch(ValnenoException ae) {
            // Logged with the group ID and rethrown as is, so the client receives the original
            // exception.
            _logger.log(LogMessage.ERROR, " - getDistributionReport("+ _currentUser.getGroupID() +")", IDENT, ae);
            throw ae;
        } catch(NullPointerException npe) {
            // Null pointer failures are logged the same way; other runtime exceptions pass through
            // unlogged.
            _logger.log(LogMessage.ERROR, " - getDistributionReport("+ _currentUser.getGroupID() +")", IDENT, npe);
            throw npe;
        } finally {
            // Runs on every exit path, returning the pooled resource and closing whichever data
            // source is still open.
            _dbPool.freeResource(dbRes);
            if (ds!= null) {
                ds.close();
            }
        }
        
        return report;
    }


    /**
     * Lists distributions, including archived ones, filtered by type, archive flag, date range and
     * smartCatID, scoped to both the user's ID and group ID.
     */
    public DistributionInfo[] getDistributionList(int[] distTypes, boolean archivedOnly,
                                                  Calendar startDate, Calendar endDate,
                                                  int smartCatID) throws RemoteException, ValnenoException {
        DatabaseResource dbRes = null;
        _logger.log(LogMessage.VERBOSE, "getDistributionList(report)", IDENT);
        DistributionInfo[] distributions = null;
        
        try {
            dbRes = (DatabaseResource)_dbPool.lockResource();  
            distributions = dbRes.getDistributionList_incArchived(distTypes, archivedOnly, _currentUser.getID(), _currentUser.getGroupID(), startDate, endDate, smartCatID);
        } catch(ValnenoException ae) {
            _logger.log(LogMessage.ERROR, " - getDistributionList("+ _currentUser.getGroupID() +")", IDENT, ae);
            throw ae;
        } finally {
            // Returned to the pool even when the query throws.
            _dbPool.freeResource(dbRes);
        }
        return distributions;
    }
    
    /**
     * Called by the RMI runtime once no client holds a reference; nothing is released here.
     */
    public void unreferenced() {
    }

}
