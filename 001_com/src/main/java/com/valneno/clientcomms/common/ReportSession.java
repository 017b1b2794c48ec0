package com.valneno.clientcomms.common;

import com.valneno.common.ValnenoException;
import com.valneno.common.DistributionInfo;
import com.valneno.common.report.DistributionReport;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Calendar;

/**
 * Obtained through UserSession.getReportSession rather than being a ServerSession itself. As a
 * Remote interface, every method must declare RemoteException. getDistributionReport may return
 * null when nothing matches, so callers must check before use.
 */
public interface ReportSession extends Remote {

    /**
     * Gets a simple report based on a set of distribution ID
     *   values.
     * <br><b>Remote Role: User.</b>
     * <br>This role can only acquire a report for 
     *   distributions originating from the group 
     *   associated with the user.
     * @param filterDistributionIdValues list of distirbution ID values
     *   to return a report for.
     * @return a report for the distributions, or null if no distributions
     *   were found.
     */

    public DistributionReport getDistributionReport(
        int[] filterDistributionIdValues
    ) throws ValnenoException, RemoteException;

    /**
     * Gets a list of distributions for the given date range.
     * <br><b>Remote Role: Manager.</b><br>
     * <br>This role can only acquire a report for 
     *   distributions originating from the group 
     *   associated with the manager.
     * @param start the starting date to get a distribution list for, inclusive.
     * @param end the ending date to get a distribution list for, exclusive.
     * @param filterGroupIdValues filters the result by a list of group ID numbers listed in this array.
     * @param scheduledFlag sets the active or archive filter.
     * @return the distribution list.
     */

    public DistributionInfo[] getDistributionList(
        int[] filterGroupIdValues, boolean checkAge, 
        Calendar start, Calendar end, int scheduledFlag
    ) throws RemoteException, ValnenoException;
}
