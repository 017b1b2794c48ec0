/*
 * Holds one subscription list's ID, name, opt-in count and opt-out count. DistributionMetrics
 * gathers these per distribution. The getters use list-specific names, the constructor takes the
 * opt-in count before the opt-out count, and every value can be replaced through a setter.
 */
package com.valneno.common.report;

import java.io.Serializable;

/**
 * 
 * An instance of this class holds the metrics for a single
 * subscription list.
 * 
 */
public class SubscriptionMetrics implements Serializable {
	
	private int _iID;
	private String _strName;
	/**
	 * The two counts are kept separately, and nothing here derives a net figure from them.
	 */
	private long _lOptIn;
	private long _lOptOut;

	/**
	 * Standard constructor.
	 */
	public SubscriptionMetrics(int id, String name, long optInCount, long optOutCount) 
	{
		_iID = id;
		_strName = name;
		_lOptIn = optInCount;
		_lOptOut = optOutCount;
	}
	
	public int getListID() {
		return _iID;
	}

	public String getListName() {
		return _strName;
	}

	public long getOptInCount() {
		return _lOptIn;
	}
	
	public long getOptOutCount() {
		return _lOptOut;
	}
	
	public void setListID(int listID) {
		_iID = listID;
	}
	
	public void setListName(String listName) {
		_strName = listName;
	}
	
	public void setOptInCount(long optInCount) {
		_lOptIn = optInCount;
	}
	
	public void setOptOutCount(long optOutCount) {
		_lOptOut = optOutCount;
	}
	
}
