/*
 * Holds one redirect URL's ID, total count and unique count, all replaceable through setters.
 * DistributionMetrics keeps these in separate text and HTML lists, and DistributionReport
 * deduplicates them by getURL.
 */
package com.valneno.common.report;

import java.io.Serializable;

/**
 * An instance of this class holds the report metrics for
 * a single redirect URL.
 * 
 */
public class RedirectMetrics implements Serializable {

	private int _iID;
	private String _strURL;
	private long _lTotal;
	private long _lUnique;

	/**
	 * Standard constructor.
	 */
	public RedirectMetrics(int id, String url, long totalCount, long uniqueCount) {
		_iID = id;
		_strURL = url;
		_lTotal = totalCount;
		_lUnique = uniqueCount;
	}

	public int getID() {
		return _iID;
	}

	public String getURL() {
		return _strURL;
	}

	public long getTotalCount() {
		return _lTotal;
	}

	public long getUniqueCount() {
		return _lUnique;
	}

	public void setID(int id) {
		_iID = id;
	}

	/**
	 * DistributionReport matches redirects across distributions by this URL, so changing it
	 * changes which distinct entry the redirect falls under.
	 */
	public void setURL(String url) {
		_strURL = url;		
	}

	public void setTotalCount(long totalCount) {
		_lTotal = totalCount;
	}

	public void setUniqueCount(long uniqueCount) {
		_lUnique = uniqueCount;
	}
	
}
