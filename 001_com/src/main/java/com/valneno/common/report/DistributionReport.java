/*
 * Gathers DistributionMetrics in insertion order and derives figures across all of them on demand.
 * These are the largest number of text or HTML redirects any single distribution has, and the
 * distinct redirect URLs for each kind. Each call rescans every distribution, and nothing is
 * cached.
 */
package com.valneno.common.report;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An instance of this class holds all the metrics for some number
 * of distributions.  This object is used to offer up the information
 * for a "full" report.
 * 
 */
public class DistributionReport implements Serializable {
	
	private Vector _vDistributionMetrics = new Vector();

	/**
	 * Default constructor - does nothing!
	 */
	public DistributionReport() {
	}
	
	public int getDistributionMetricsCount() {
		return _vDistributionMetrics.size();
	}
	
	public Enumeration getDistributionMetrics() {
		return _vDistributionMetrics.elements();
	}

	public void addDistributionMetrics(DistributionMetrics metrics) {
		_vDistributionMetrics.addElement(metrics);
	}
		
	/**
	 * Takes the largest per-distribution count. For example, counts 2, 5 and 3 give 5, and an
	 * empty report gives 0.
	 */
	public int getMaximumTextRedirects() {
		int maxCount = 0;
		
		// Get the largest count over all distributions
		Enumeration dmEnum = _vDistributionMetrics.elements();
		while (dmEnum.hasMoreElements()) {
			DistributionMetrics dm = (DistributionMetrics)dmEnum.nextElement();
			int thisCount = dm.getTextRedirectMetricsCount();
			maxCount = thisCount > maxCount ? thisCount : maxCount;
		}
		return maxCount;
	}
	
	/**
	 * The Hashtable keys give each distinct URL once, with Boolean.TRUE only as a placeholder
	 * value. Distributions with URLs {A,B} and {B,C} yield A, B and C, in Hashtable order rather
	 * than insertion order. A null URL makes Hashtable.put throw NullPointerException.
	 */
	public Enumeration getUniqueTextRedirects() {
		Hashtable h = new Hashtable();
		
		Enumeration dmEnum = _vDistributionMetrics.elements();
		while (dmEnum.hasMoreElements()) {
			DistributionMetrics dm = (DistributionMetrics)dmEnum.nextElement();
			Enumeration rmEnum = dm.getTextRedirectMetrics();
			while (rmEnum.hasMoreElements()) {
				RedirectMetrics rm = (RedirectMetrics)rmEnum.nextElement();
				h.put(rm.getURL(),Boolean.TRUE);
			}
		}
		return h.keys();
	}

	public int getMaximumHTMLRedirects() {
		int maxCount = 0;
		
		// Get the largest count over all distributions
		Enumeration dmEnum = _vDistributionMetrics.elements();
		while (dmEnum.hasMoreElements()) {
			DistributionMetrics dm = (DistributionMetrics)dmEnum.nextElement();
			int thisCount = dm.getHTMLRedirectMetricsCount();
			maxCount = thisCount > maxCount ? thisCount : maxCount;
		}
		return maxCount;
	}
	
	/**
	 * Scans only the HTML lists, so a URL present in both text and HTML appears in each method's
	 * result.
	 */
	public Enumeration getUniqueHTMLRedirects() {
		Hashtable h = new Hashtable();
		
		Enumeration dmEnum = _vDistributionMetrics.elements();
		while (dmEnum.hasMoreElements()) {
			DistributionMetrics dm = (DistributionMetrics)dmEnum.nextElement();
			Enumeration rmEnum = dm.getHTMLRedirectMetrics();
			while (rmEnum.hasMoreElements()) {
				RedirectMetrics rm = (RedirectMetrics)rmEnum.nextElement();
				h.put(rm.getURL(),Boolean.TRUE);
			}
		}
		return h.keys();
	}
}
